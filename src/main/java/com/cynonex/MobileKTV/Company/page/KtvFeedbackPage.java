/*
 * Collects a user's star ratings and written feedback about one company and posts them to the
 * server as request "D582". onCreate reads the company id from KtvFeedbackPageParam, binds the
 * views and wires the title bar's right button to sendFeedback. initView recomputes the total
 * rating from the three sub-ratings whenever one of them changes. sendFeedback registers
 * mDataListener with the shared DataProxy before sending; the listener removes itself when the
 * D582 reply arrives, and onDestroy removes it too. On success a behaviour record is uploaded and
 * the page closes.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.UserTrack.UserBehaviourCache;
import com.cynonex.common.UserTrack.UserBehaviourConst;
import com.cynonex.common.UserTrack.UserBehaviourManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeUtil;

public class KtvFeedbackPage extends AppPage {
    private static final String TAG = KtvFeedbackPage.class.getSimpleName();

    private String mCompanyId;

    private RatingBar mTotalGradeRating;
    private TextView mTotalGradeText;
    private RatingBar mAcousticsGradeRating;
    private RatingBar mServiceGradeRating;
    private RatingBar mEnvironmentGradeRating;
    private EditText mFeedBackText;
    private EditText mName;
    private EditText mPhone;

    private Context mContext;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        mContext = getContext();

        // On a wrong param type the page logs and calls finish(), but onCreate does not return, so
        // the layout and listeners below are still set up and mCompanyId stays null.
        if (param instanceof KtvFeedbackPageParam) {
            KtvFeedbackPageParam pageParam = (KtvFeedbackPageParam) param;
            this.mCompanyId = pageParam.companyId;
        } else {
            EvLog.e(TAG, "param is not instance of " + KtvFeedbackPageParam.class.getSimpleName());
            finish();
        }

        setContentView(R.layout.page_ktv_feedback);

        // The right button of the title bar is the only submit action, and each tap starts a new
        // sendFeedback.
        m_topView.getRightButton().setText("提交");
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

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

    @Override
    protected void onDestroy() {
        // Removing the listener here covers a page that is destroyed before the D582 reply comes,
        // so DataProxy no longer calls into it.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onDestroy();
    }

    private void initView() {

        // One listener is shared by the three sub-rating bars and sets the total to their mean
        // whenever any of them changes. Example: 4, 3 and 5 give 12 / 3 = 4.0, shown as "4.0"; 4,
        // 4 and 5 give 4.333…, shown as "4.3".
        RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                float totalGrade = (mAcousticsGradeRating.getRating() + mServiceGradeRating
                        .getRating() + mEnvironmentGradeRating.getRating()) / 3;
                mTotalGradeRating.setRating(totalGrade);
                // String.format without a Locale uses the device's default locale, so the decimal
                // separator can be a comma.
                mTotalGradeText.setText(String.format("%.1f", totalGrade));
            }
        };
        mAcousticsGradeRating.setOnRatingBarChangeListener(ratingBarChangeListener);
        mServiceGradeRating.setOnRatingBarChangeListener(ratingBarChangeListener);
        mEnvironmentGradeRating.setOnRatingBarChangeListener(ratingBarChangeListener);
    }

    private void sendFeedback() {
        // The progress hint stays up until mDataListener hides it on the D582 reply, whether that
        // reply is a success or an error.
        showProcessingHintView("发布中...");

        RequestParam param = new RequestParam();
        // The listener matches replies by this same message id.
        param.mMsgID = "D582";
        param.mRequestMap.put("time",
                Utils.getFormatCurTime(mContext, R.string.net_arrive_ktv_time_format));
        param.mRequestMap.put("companyid", mCompanyId);
        // The int cast truncates each rating toward zero, so a computed total of 4.33 is sent as
        // "4" and 2.5 as "2".
        param.mRequestMap.put("point", String.valueOf((int) mTotalGradeRating.getRating()));
        param.mRequestMap.put("soundpoint", String.valueOf((int) mAcousticsGradeRating.getRating()));
        param.mRequestMap.put("servicepoint", String.valueOf((int) mServiceGradeRating.getRating()));
        param.mRequestMap.put("envpoint", String.valueOf((int) mEnvironmentGradeRating.getRating()));
        param.mRequestMap.put("content", mFeedBackText.getText().toString());
        param.mRequestMap.put("phone", mPhone.getText().toString());
        param.mRequestMap.put("name", mName.getText().toString());

        // The listener is added before requestData so that a reply delivered during or right after
        // the request still reaches it.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        DataProxy.getInstance().requestData(param);
    }

    // 外界的数据事件监听
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Only replies tagged D582 are handled; any other message id is ignored and the
            // listener stays registered.
            if ("D582".equals(recvInfo.mMsgID)) {
                DataProxy.getInstance().removeDataEventListener(mDataListener);
                hideProcessingHintView();
                // A non-zero code is treated as failure: the server's message is shown and the
                // page stays open with its inputs kept, so the user can submit again.
                if (nErrorCode != 0) {
                    EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                } else {
                    uploadUserBehaviour();
                    EvToast.show(mContext, getString(R.string.em_send_success), Toast.LENGTH_SHORT);
                    finish();
                }
            }
        }
    };

    @Override
    protected String getTitleText() {
        return "意见反馈";
    }

    @Override
    protected String getPageName() {
        return "商家意见反馈";
    }

    /**
     * Builds a CompanyFeedBack behaviour record for the current customer. The company code is
     * filled in only when the device state says a room is bound and its company id equals
     * mCompanyId; otherwise it stays null. mCompanyId must be non-null here because equals is
     * called on it.
     */
    private void uploadUserBehaviour() {
        String code = null;

        if (EvAppState.getInstance().getStbState().isBindRoom()
                && mCompanyId.equals(EvAppState.getInstance().getStbState().getCompanyId())) {
            code = EvAppState.getInstance().getStbState().getCompanyCode();
        }

        UserBehaviourCache.UserBehaviourData data = new UserBehaviourCache.UserBehaviourData();
        data.companyCode = code;
        data.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
        data.type = String.valueOf(UserBehaviourConst.UserBehaviourType.CompanyFeedBack);
        data.time = EvTimeUtil.getFormatCurrentTime();
        UserBehaviourManager.uploadUserBehaviour(data);
    }

    /**
     * The caller sets companyId; it is sent as "companyid" and compared against the bound room's
     * company in uploadUserBehaviour.
     */
    public static class KtvFeedbackPageParam extends AppPageParam {
        public String companyId = null;

        public KtvFeedbackPageParam(int tabIndex) {
            super(tabIndex);
        }
    }
}
