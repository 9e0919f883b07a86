/*
 * Collects a user's ratings and written feedback for a venue and posts them. onCreate reads the
 * company id, inflates the form and wires a done action, either on the plain right button or on
 * the custom right view; both call sendFeedback. sendFeedback shows a progress hint and builds a
 * D582 request from the current time, the company id, four ratings cut to whole numbers and the
 * three text fields. It registers the listener just before sending. On the D582 reply the listener
 * removes itself and hides the hint, then either toasts the error and keeps the form open or
 * toasts success and closes the page.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class KtvFeedbackPage extends AppPage {
    private RatingBar mTotalGradeRating;
    private TextView mTotalGradeText;
    private RatingBar mAcousticsGradeRating;
    private RatingBar mServiceGradeRating;
    private RatingBar mEnvironmentGradeRating;
    private EditText mFeedBackText;
    private EditText mName;
    private EditText mPhone;
    /**
     * Copied from KtvFeedbackPageParam.companyId, a static field, so the value comes from the
     * class rather than from the parameter object passed in.
     */
    private String mCompanyId;
    private Context mContext;
    private static final String TAG = KtvFeedbackPage.class.getSimpleName();

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        if (param instanceof KtvFeedbackPageParam) {
            KtvFeedbackPageParam feedbackPageParam = (KtvFeedbackPageParam) param;
            mCompanyId = feedbackPageParam.companyId;
        } else {
            EvLog.e(TAG, "param is not instance of " + KtvFeedbackPageParam.class.getSimpleName());
            finish();
        }
        setContentView(R.layout.page_ktv_feedback);
        // With no custom left item, the plain left button gets the back label; auto update is
        // turned off before the text is set.
        if (m_topView.getCustomLeftItem() == null) {
            m_topView.setLeftButtonAutoUpdate(false);
            m_topView.getLeftButton().setText(R.string.back);
        }
        // Exactly one done control is wired: the plain right button when no custom right item
        // exists, otherwise the custom view with its complete icon.
        if (m_topView.getCustomRightItem() == null) {
            m_topView.getRightButton().setText(R.string.done);
            m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedback();
                }
            });
        } else {
            // The casts assume the top view is a KTVAppTopView whenever a custom right item is
            // present.
            m_topView.getRightButton().setVisibility(View.GONE);
            m_topView.getCustomRightItem().setVisibility(View.VISIBLE);
            ((KTVAppTopView) m_topView).setCustomRightViewImage(R.drawable.title_complete_icon);
            ((KTVAppTopView) m_topView).setOnClickCustomRightViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedback();
                }
            });
        }
        setBottomViewVisible(false);
        mTotalGradeRating = (RatingBar) findViewById(R.id.total_grade_rating_bar);
        mTotalGradeText = (TextView) findViewById(R.id.totla_grade_text);
        mAcousticsGradeRating = (RatingBar) findViewById(R.id.acoustics_grade_rating_bar);
        mServiceGradeRating = (RatingBar) findViewById(R.id.service_grade_rating_bar);
        mEnvironmentGradeRating = (RatingBar) findViewById(R.id.environment_grade_rating_bar);
        mFeedBackText = (EditText) findViewById(R.id.feedback_edit_text);
        mName = (EditText) findViewById(R.id.name);
        mPhone = (EditText) findViewById(R.id.phone);
        initView();
    }

    private void initView() {
        // Only the total rating shows live text; the other three bars are read only when the
        // feedback is sent.
        mTotalGradeRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated before display: 4.5 shows as 4 followed by the
                // unit character.
                mTotalGradeText.setText(new StringBuilder(String.valueOf((int) rating)).append("分").toString());
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "意见反馈";
    }

    private void sendFeedback() {
        // The hint stays up until the listener hides it on the D582 reply.
        showProcessingHintView("发布中...");
        RequestParam param = new RequestParam();
        param.mMsgID = "D582";
        // The timestamp is formatted with the net_arrive_ktv_time_format string resource.
        param.mRequestMap.put("time", Utils.getFormatCurTime(mContext, R.string.net_arrive_ktv_time_format));
        param.mRequestMap.put("companyid", mCompanyId);
        // Each (int) cast truncates: a 3.5 rating is sent as "3", and an untouched bar at 0.0 is
        // sent as "0".
        param.mRequestMap.put("point", String.valueOf((int) mTotalGradeRating.getRating()));
        param.mRequestMap.put("soundpoint", String.valueOf((int) mAcousticsGradeRating.getRating()));
        param.mRequestMap.put("servicepoint", String.valueOf((int) mServiceGradeRating.getRating()));
        param.mRequestMap.put("evnpoint", String.valueOf((int) mEnvironmentGradeRating.getRating()));
        // The text fields are sent as typed, including empty strings; nothing is checked before
        // the request goes out.
        param.mRequestMap.put("content", mFeedBackText.getText().toString());
        param.mRequestMap.put("phone", mPhone.getText().toString());
        param.mRequestMap.put("name", mName.getText().toString());
        // The listener is added just before each send, so the reply to this send reaches it.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        DataProxy.getInstance().requestData(param);
    }

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Only D582 replies are handled; every other event is ignored.
            if ("D582".equals(recvInfo.mMsgID)) {
                DataProxy.getInstance().removeDataEventListener(mDataListener);
                hideProcessingHintView();
                // On failure the page stays open with the form intact, so the user can tap done
                // again.
                if (nErrorCode != 0) {
                    EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                } else {
                    EvToast.show(mContext, "发布成功", EvToast.LENGTH_SHORT);
                    finish();
                }
            }
        }
    };

    public static class KtvFeedbackPageParam extends AppPageParam {
        /**
         * Static, so one value is shared by every parameter instance; it must be assigned before
         * the page's onCreate reads it.
         */
        public static String companyId = null;

        public KtvFeedbackPageParam(int pageType) {
            super(pageType);
        }
    }
}
