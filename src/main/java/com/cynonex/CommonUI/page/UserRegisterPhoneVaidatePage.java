/*
 * Confirms a phone number during sign-up with a verification code and then registers the account.
 * Opening the page sends a D004 code request. One data listener routes every reply by message ID:
 * a successful D004 starts a 60-second lockout on the resend button, a successful D110 code check
 * at once sends the D100 registration, and a successful D100 saves the login data and closes this
 * page. At each step a failure hides the progress hint and shows the server's error text. The
 * countdown is a Handler repost loop that shares mTimeOut with startTimer and stopTimer.
 */
package com.cynonex.CommonUI.page;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.MD5Convert;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

public class UserRegisterPhoneVaidatePage extends AppPage
{
    private static final String TAG = UserRegisterPhoneVaidatePage.class.getSimpleName();
    /**
     * Countdown length in seconds. The first tick comes one period after start and the tick that
     * finds zero comes one period after the tick showing 1, so the resend button stays disabled
     * for about TIMEOUT_S + 1 seconds.
     */
    private static final int TIMEOUT_S = 60;
    private static final int PERIOD_MS = 1000;
    
    private Context mContext;
    private Button mNextBtn;
    private Button mResendValidateCodeBtn;
    private EditText mValidateCode;
    /**
     * Resend button label without the countdown digits; every timer tick appends the seconds to
     * it, and stopTimer restores it.
     */
    private String mResendBtnDefaultText = null;
    /**
     * Typed page input set in onCreate; every request reads the phone number from it, so it must
     * be set before the first request goes out.
     */
    private UserRegisterPhoneVaidateCodePageParam mPageParam;
    
    /**
     * Registered once for each of the three message IDs in onCreate, so it branches on mMsgID;
     * nEvent 0 means the request succeeded.
     */
    private IDataListener mDataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            if (recvInfo.mMsgID.equals("D004"))
            {
                hideProcessingHintView();
                if (nEvent != 0)
                {
                    EvToast.show(UserRegisterPhoneVaidatePage.this.getContext(), recvInfo.mErrorMsg,
                            0);
                }
                else
                {
                    // A code has been sent, so resending stays blocked until the countdown ends.
                    startTimer();
                }
            }
            else if (recvInfo.mMsgID.equals("D110"))
            {
                if (nEvent == 0)
                {
                    // The D110 hint is not hidden here: a new hint replaces it and registration
                    // starts at once with the same phone number and code, so the user sees one
                    // continuous wait.
                    showProcessingHintView("注册会员...");
                    RequestParam param = new RequestParam();
                    param.mMsgID = "D100";
                    
                    // Only the MD5 digest of the password is sent, and the same digest is stored
                    // after registration succeeds.
                    String passwdString = MD5Convert.toMd5(mPageParam.passwrod);
                    
                    param.mRequestMap.put("loginpsw", passwdString);
                    param.mRequestMap.put("phoneno", mPageParam.phoneNumber);
                    param.mRequestMap.put("phonevalidcode", mValidateCode.getText().toString());
                    param.mRequestMap.put("customerid", "-1");        
                    // The phone number also serves as the member's nickname.
                    param.mRequestMap.put("nickname", mPageParam.phoneNumber); // 用手机号作为会员昵称
                    
                    DataProxy.getInstance().requestData(param);
                }
                else
                {
                    hideProcessingHintView();
                    EvToast.show(UserRegisterPhoneVaidatePage.this.getContext(), recvInfo.mErrorMsg,
                            0);
                }
            }
            else if (recvInfo.mMsgID.equals("D100"))
            {
                if (nEvent == 0)
                {
                       hideProcessingHintView();
                       EvToast.show(getContext(), "注册成功", EvToast.LENGTH_SHORT);
                       
                        // The earlier page is closed only after registration succeeds, so on
                        // failure the user can still go back to it.
                        if (null != mPageParam.prePageToFinish)
                            mPageParam.prePageToFinish.finish();
                        
                       String passwdDigest = MD5Convert.toMd5(mPageParam.passwrod);                 
                       // The phone number is saved as the user name, together with the password
                       // digest and the auto-login flag, before finish(), so they are kept after
                       // this page is gone.
                       EvAppState.setUserName(mContext, mPageParam.phoneNumber);
                       EvAppState.setPasswdDigest(mContext, passwdDigest);  
                       EvAppState.setAutoLoginAfterReg(mContext, true);
                       
                       finish();
                }
                else
                {
                    hideProcessingHintView();
                    EvToast.show(UserRegisterPhoneVaidatePage.this.getContext(), recvInfo.mErrorMsg,
                            0);
                }
            }
        }
    };
    
    /**
     * Page input: the phone number and password entered earlier, plus an optional page to close
     * once registration succeeds.
     */
    public static class UserRegisterPhoneVaidateCodePageParam extends AppPageParam
    {
        public UserRegisterPhoneVaidateCodePageParam(int tabIndex)
        {
            super(tabIndex);
        }
        
        public String phoneNumber = null;
        public String passwrod = null;
        public AppPage prePageToFinish = null;
    }
    
    @Override
    protected String getTitleText()
    {
        return "手机号验证";
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        mContext = getContext();
        
        // Without the typed parameter no request can be built, so the page logs and closes itself
        // before inflating the layout.
        if (param == null || !(param instanceof UserRegisterPhoneVaidateCodePageParam))
        {
            EvLog.e(
                    TAG,
                    "param == null, or param is not instance of "
                            + UserRegisterPhoneVaidatePage.class.getSimpleName());
            finish();
            return;
        }
        mPageParam = (UserRegisterPhoneVaidateCodePageParam) param;
        setContentView(R.layout.user_register_phone_validate_page);
        
        // disable right button & bottom view
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        
        TextView phoneNum = (TextView) findViewById(R.id.user_register_phonenum_text);
        phoneNum.setText(mPageParam.phoneNumber);
        mValidateCode = (EditText) findViewById(R.id.user_register_validate_edit);
        
        mResendValidateCodeBtn = (Button) findViewById(R.id.user_register_resend_validatecode_btn);
        
        mResendValidateCodeBtn.setBackgroundResource(R.drawable.ev_style_button_bg);
        mResendValidateCodeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The old code is cleared because a new one is being requested.
                mValidateCode.setText("");
                showProcessingHintView("发送验证码...");
                requestPhoneBindCode();
            }
        });
        
        mNextBtn = (Button) findViewById(R.id.user_register_next); 
        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProcessingHintView("校验验证码...");
                requestPhoneNumCheck();
            }
        });
        
        // The same listener is added once per message ID and removed as a whole in onDestroy.
        DataProxy.getInstance().addDataEventListener(mDataListener,
                "D004");
        DataProxy.getInstance().addDataEventListener(mDataListener,
                "D110");
        DataProxy.getInstance().addDataEventListener(mDataListener,
                "D100");
        
        // The first code is requested as soon as the page opens, before the user presses anything.
        requestPhoneBindCode();
        
        mResendBtnDefaultText = getContext()
                .getString(R.string.user_register_resend_validate_code);
    }
    
    @Override
    protected void onDestroy()
    {
        // Removing the pending Runnable first stops ticks from touching the views after the page
        // is destroyed.
        stopTimer();
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onDestroy();
    }
    
    /**
     * Sends D004 for the page's phone number; the reply is handled in the D004 branch of
     * mDataListener.
     */
    private void requestPhoneBindCode()
    {
        RequestParam param = new RequestParam();
        param.mMsgID = "D004";
        param.mRequestMap.put("phoneno", mPageParam.phoneNumber);
        DataProxy.getInstance().requestData(param);
    }
    
    /**
     * Sends D110 with the typed code; a successful reply leads straight to the D100 registration.
     */
    private void requestPhoneNumCheck()
    {
        RequestParam param = new RequestParam();
        param.mMsgID = "D110";
        param.mRequestMap.put("phoneno", mPageParam.phoneNumber);
        param.mRequestMap.put("phonevalidcode", mValidateCode.getText().toString());
        param.mRequestMap.put("customerid", "-1");
        
        DataProxy.getInstance().requestData(param);
    }
    
    /**
     * The counter is reset to TIMEOUT_S on each call, so each new code restarts the full
     * countdown.
     */
    private void startTimer()
    {
        mTimeOut = TIMEOUT_S;
        mResendValidateCodeBtn.setEnabled(false);
        mHandler.postDelayed(mRunnable, PERIOD_MS);
    }
    
    private void stopTimer()
    {
        mHandler.removeCallbacks(mRunnable);
        mResendValidateCodeBtn.setEnabled(true);
        mResendValidateCodeBtn.setText(mResendBtnDefaultText);
    }
    
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the page, and
     * the ticks run there.
     */
    private Handler mHandler = new Handler();
    private int mTimeOut = TIMEOUT_S; // 超时时间
    /**
     * Each tick appends the remaining seconds to the label, so the first tick shows default text
     * plus 60, then 59, and so on down to 1. The next tick finds 0 and calls stopTimer instead of
     * reposting.
     */
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mTimeOut <= 0)
            {
                stopTimer();
            }
            else
            {
                mResendValidateCodeBtn.setText(mResendBtnDefaultText + mTimeOut);
                mTimeOut--;
                mHandler.postDelayed(this, PERIOD_MS);
            }
        }
    };
}
