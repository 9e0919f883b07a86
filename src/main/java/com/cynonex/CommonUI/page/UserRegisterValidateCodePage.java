/*
 * Checks the verification code sent to a phone number, then either ends a phone-number rebind or
 * continues registration on the password page. The OK button sends a D110 check with the typed
 * code and the resend button sends a new D004 request, both using the shared mParam. The data
 * listener is attached only while the page is resumed. A sent code restarts the 60-second resend
 * countdown. A passed check either closes every page in mParam.mRegisterPages plus this one
 * (rebind mode), or records this page and the code in mParam and opens UserRegisterPasswdPage.
 */
package com.cynonex.CommonUI.page;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * 验证码页面
 */
public class UserRegisterValidateCodePage extends UserRegisterBasePage
{
    private static final int TIMEOUT_S = 60;
    private static final int PERIOD_MS = 1000;
    
    private Button mOKButton = null;
    private EditText mValidateText = null;
    private TextView mPhoneNumView = null;
    private Button mResendButton = null;
    /**
     * Resend label without countdown digits; it is set before startTimer so the first tick can
     * append the seconds to it.
     */
    private String mResendBtnDefaultText = null;
    
    /**
     * 页面创建回调函数
     * 
     * @param param
     *            默认参数
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        // disable right button
        m_topView.getRightButton().setVisibility(View.GONE);
        
        setContentView(R.layout.user_register_validate_page);
        
        mOKButton = (Button) findViewById(R.id.user_register_ok_btn);
        mResendButton = (Button) findViewById(R.id.user_register_resend_validatecode_btn);
        mValidateText = (EditText) findViewById(R.id.user_register_validate_edit);
        mPhoneNumView = (TextView) findViewById(R.id.user_register_phonenum_text);
        // mParam carries the phone number, customer ID, bind mode and the list of pages opened in
        // this flow, all used by the requests and the D110 reply.
        mPhoneNumView.setText(mParam.mPhoneNumString);
        
        mResendButton.setBackgroundResource(R.drawable.ev_style_button_bg);
        
        // The OK button's label and green background are set here rather than taken from the
        // layout.
        mOKButton.setText(getContext().getString(R.string.modify_info));
        mOKButton.setBackgroundResource(R.drawable.btn_light_green);
        
        mOKButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RequestParam param = new RequestParam();
                param.mMsgID = "D110";
                param.mRequestMap.put("phoneno", mParam.mPhoneNumString);
                param.mRequestMap.put("phonevalidcode", mValidateText.getText().toString());
                // Unlike the sign-up phone page, which sends -1, the customer ID comes from
                // mParam.
                param.mRequestMap.put("customerid", mParam.mCustomIDString);
                
                DataProxy.getInstance().requestData(param);
            }
        });
        
        mResendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RequestParam param = new RequestParam();
                param.mMsgID = "D004";
                param.mRequestMap.put("phoneno", mParam.mPhoneNumString);
                
                // No progress hint is shown and the field is not cleared; the reply only shows a
                // toast and restarts the countdown.
                DataProxy.getInstance().requestData(param);
            }
        });
        mResendBtnDefaultText = getContext().getString(R.string.user_register_resend_validate_code);
        
        // No code request is sent when the page is created; the resend button is simply locked for
        // the first countdown.
        startTimer();
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        
        // The listener is attached only while the page is resumed, so it is detached in onPause
        // whenever another page, such as UserRegisterPasswdPage, covers this one.
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        
        super.onPause(reason);
    }
    
    @Override
    protected void onDestroy()
    {
        stopTimer();
        super.onDestroy();
    }
    
    @Override
    protected String getTitleText()
    {
        return "手机号验证";
    }
    
    /**
     * 请求数据回调
     */
    private IDataListener mDataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            
            if (recvInfo.mMsgID.equals("D004"))
            {
                if (nEvent == 0)
                {
                    EvToast.show(getContext(), "发送成功", EvToast.LENGTH_SHORT);
                    startTimer();
                }
                else
                {
                    EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
            }
            
            if (recvInfo.mMsgID.equals("D110"))
            {
                if (nEvent == 0)
                {
                    // In rebind mode a passed check ends the whole flow: every collected page and
                    // this one are closed, and the password step is skipped.
                    if (mParam.mBindMode.equals(BindMode.BM_RebindPhoneNum))
                    {
                        EvToast.show(getContext(), "手机号修改成功", EvToast.LENGTH_SHORT);
                        for (AppPage page : mParam.mRegisterPages)
                        {
                            page.finish();
                        }
                        finish();
                        
                        return;
                    }
                    
                    // This page is added to the list before moving on so a later step can close it
                    // with the rest of the flow; the accepted code goes to the next page through
                    // mValidString.
                    mParam.mRegisterPages.add(UserRegisterValidateCodePage.this);
                    mParam.mValidString = mValidateText.getText().toString();
                    getOwnerController().requestCreate(UserRegisterPasswdPage.class, mParam);
                }
                else
                {
                    EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
            }
        }
    };
    private Handler mHandler = new Handler();
    private int mTimeOut = TIMEOUT_S; // 超时时间
    /**
     * Ticks once per PERIOD_MS and shows the label with 60 down to 1 appended; the tick after the
     * one showing 1 calls stopTimer.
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
                mResendButton.setText(mResendBtnDefaultText + mTimeOut);
                mTimeOut--;
                mHandler.postDelayed(this, PERIOD_MS);
            }
        }
    };
    
    /**
     * Always restarts from TIMEOUT_S, and resend stays disabled until stopTimer runs.
     */
    private void startTimer()
    {
        mTimeOut = TIMEOUT_S;
        mResendButton.setEnabled(false);
        mHandler.postDelayed(mRunnable, PERIOD_MS);
    }
    
    /**
     * onDestroy also calls this to drop a pending tick before the page goes away.
     */
    private void stopTimer()
    {
        mHandler.removeCallbacks(mRunnable);
        mResendButton.setEnabled(true);
        mResendButton.setText(mResendBtnDefaultText);
    }
}
