/*
 * Shows the logged-in customer's avatar, name and bound phone number so the user can confirm them
 * before joining a match. The caller passes a param object that holds the match id, the match type
 * and a next-step callback. onCreate keeps the param, inflates the layout and then wires the views
 * and listeners. onResume reloads the avatar and refreshes the name and phone each time the page
 * returns. The top-bar next button passes this page to the caller's callback, and the change-phone
 * button opens the bind-phone page and re-reads the number when binding succeeds.
 */
package com.cynonex.MobileKTV.Match.MatchOnline;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.MyKme.Member.UserBindPhoneNumberPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;

public class BindedPhoneNumberConfirmPage extends AppPage {
    private static final String TAG = BindedPhoneNumberConfirmPageParam.class.getSimpleName();
    /**
     * Set only when onCreate receives the matching param type. Both click handlers read it: the
     * callback comes from it, and the match id and type are forwarded to the bind-phone page.
     */
    private BindedPhoneNumberConfirmPageParam mParam;
    private boolean mFirstPageIn = true;

    private boolean mIsConfirmed;
    private Button mChangePhone;

    private ImageView mLogo;
    private TextView mName;
    private TextView mPhone;

    private EvButton mNextStepBtn;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // The instanceof test also rejects null. Any other param type logs an error and asks the
        // page to finish.
        if(param != null && param instanceof BindedPhoneNumberConfirmPageParam) {
            mParam = (BindedPhoneNumberConfirmPageParam) param;
        } else {
            EvLog.e(TAG, "param is not instance of " + BindedPhoneNumberConfirmPageParam.class.getName());
            finish();
        }
        // The layout must be inflated before initView, because the findViewById calls there
        // resolve against it.
        setContentView(R.layout.page_binded_phonenumber_confirm);

        initView();
        initListener();

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // The avatar is fetched again on every resume, not once in onCreate, so it follows the
        // current customer state after other pages have been on top.
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.url = EvAppState.getInstance().getCustomerState().getIconUrl();
        imageLoadParam.mRoundRadius = -1; // 圆形
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                // A null or failed result leaves the image view as it was.
                if(result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    mLogo.setImageBitmap(result.bitmap);
                }
            }
        };
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
        // The name and phone are re-read here as well as in initView, so a number bound while this
        // page was covered shows up on return.
        mName.setText(EvAppState.getInstance().getCustomerState().getCustomName());
        mPhone.setText(EvCustomerState.getPhoneNumber(getContext()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setBottomViewVisible(false);
        // The next-step control is the inherited top bar's right button, not a view from this
        // page's layout. The bottom bar is hidden for this page.
        mNextStepBtn = m_topView.getRightButton();
        mNextStepBtn.setText("下一步");

        // The cast is to EvImageView, but the field only needs the ImageView API for
        // setImageBitmap.
        mLogo = (EvImageView)findViewById(R.id.user_logo);
        mName = (TextView)findViewById(R.id.user_name);
        mPhone = (TextView)findViewById(R.id.phone_number);
        mChangePhone = (Button) findViewById(R.id.change_phone_number);

        mName.setText(EvAppState.getInstance().getCustomerState().getCustomName());
        mPhone.setText(EvCustomerState.getPhoneNumber(getContext()));

    }



    private void initListener() {

        // The page does not close itself here. Closing and the rest of the flow are left to the
        // callback, which receives this page.
        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvLog.i(TAG, "here");
                if(mParam.OnConfirmNextStepOnClickListener != null) {
                    EvLog.i(TAG, "here");
                    mParam.OnConfirmNextStepOnClickListener.onConfirmNextStepOnClick(BindedPhoneNumberConfirmPage.this);
                    EvLog.i(TAG, "here");
                }
            }
        });

        mChangePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bind-phone page for the same tab. On success the shown number is read
                // back from customer state; the callback's extra argument is ignored.
                UserBindPhoneNumberPage.UserBindPhoneNumberPageParam param = new UserBindPhoneNumberPage.UserBindPhoneNumberPageParam(getTabIndex());
                param.hint = param.hint = BindedPhoneNumberConfirmPage.this.getContext().getResources().getString(
                        R.string.match_user_bind_phone_page_hint);
                param.onBindResultListener = new UserBindPhoneNumberPage.OnBindResultListener() {
                    @Override
                    public void onBindResult(boolean bSuccess, Object onBindResultParam) {
                        if(bSuccess) {
                            mPhone.setText(EvCustomerState.getPhoneNumber(getContext()));
                        }
                    }
                };

                // The match id and type go to the bind page as its activity id and type only when
                // a param was received.
                if(mParam != null) {
                    param.activityId = mParam.matchId;
                    param.activityType = mParam.matchType;
                }

                getOwnerController().requestCreate(UserBindPhoneNumberPage.class, param);
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "报名参赛";
    }

    /**
     * Filled in by the caller before it requests this page. The callback is needed for the next
     * button to do anything.
     */
    public static class BindedPhoneNumberConfirmPageParam extends AppPage.AppPageParam {

        public String matchId;
        public String matchType;
        public OnConfirmNextStepOnClickListener OnConfirmNextStepOnClickListener;
        public BindedPhoneNumberConfirmPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    /**
     * Receives the confirm page itself, so the caller can decide when to finish it.
     */
    public static interface OnConfirmNextStepOnClickListener {
        void onConfirmNextStepOnClick(AppPage bindedPhoneNumberConfirmPage);
    }


}
