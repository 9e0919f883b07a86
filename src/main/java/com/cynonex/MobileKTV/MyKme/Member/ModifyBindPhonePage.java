/*
 * Lets a user replace the phone number bound to their account. The user retypes the currently
 * bound number, enters a new one, requests a verification code and then submits it. Button clicks
 * send RequestParam messages through DataProxy, and replies arrive in mDataListener, which is
 * registered only between onResume and onPause. The click handlers and the listener share
 * mPhoneNumber and mIsPhoneBindSuccess, and onDestroy passes both to the caller's
 * OnBindResultListener. A Handler-driven countdown keeps the code button unclickable for a while
 * after a code is sent.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvStringUtil;

public class ModifyBindPhonePage extends AppPage
{
    private static final String TAG = ModifyBindPhonePage.class.getSimpleName();
    /**
     * Tick interval of the resend countdown; TIMEOUT_S ticks of this length lock the code button
     * for about a minute.
     */
    private static final int PERIOD_MS = 1000;
    private static final int TIMEOUT_S = 60;
    
    /**
     * Stays null when onCreate receives any other parameter type, and then no bind result is
     * reported to anyone.
     */
    private ModifyBindPhonePageParam mParam;
    
    /**
     * Becomes true only when the server accepts the new number, either straight from the code
     * request or after submitting the code; onDestroy reports it.
     */
    private boolean mIsPhoneBindSuccess = false;
    /**
     * Set just before each request so that the reply handler can save the number the server
     * accepted.
     */
    private String mPhoneNumber;
    
    private EditText mCurBindPhoneText;
    private TextView mInputHintText;
    private EditText mNewBindPhoneText;
    private EditText mVerifyCodeText;
    private Button mGetVerifyCodeBtn;
    private Button mSubmitBtn;

    /**
     * Handles replies to the two request types this page sends and ignores every other message ID.
     * An nEvent of 0 means success; any other value shows the server's error message.
     */
    private IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            if (recvInfo.mMsgID.equals("D004"))
            {   
                if (nEvent == 0)
                {
                    EvToast.show(getContext(), "发送成功", Toast.LENGTH_SHORT);
                    String checkFlag = recvInfo.mXmlInfo.getBodyAttribute("checkflag");
                    // An empty or "0" checkflag means a code was sent, so the countdown starts.
                    // Any other value means no code is needed and the number is already bound, so
                    // the page saves it and closes.
                    if (EvStringUtil.isEmpty(checkFlag) || EvStringUtil.isEqual(checkFlag, "0", false))
                    {
                        startTimer();
                    }
                    else
                    {
                        EvLog.i(TAG, "不需要短信验证");
                        mIsPhoneBindSuccess = true;
                        EvLog.i(TAG, "set phone num:" + mPhoneNumber);
                        EvCustomerState.setPhoneNumber(getContext(), mPhoneNumber);
                        finish();
                    }
                    
                }
                else
                {
                    // Lets the user ask for a code again right away after a failed request.
                    mGetVerifyCodeBtn.setClickable(true);
                    EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
            }
            else if (recvInfo.mMsgID.equals("D110"))
            {
                // The submit click makes the button unclickable while its request is pending; any
                // reply, success or failure, makes it clickable again.
                mSubmitBtn.setClickable(true);
                if (nEvent == 0)
                {
                    EvToast.show(getContext(), "绑定成功", Toast.LENGTH_SHORT);
                    
                    mIsPhoneBindSuccess = true;
                    EvLog.i(TAG, "set phone num:" + mPhoneNumber);
                    EvCustomerState.setPhoneNumber(getContext(), mPhoneNumber);
                    finish();
                }
                else
                {
                    EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
            }
        }
    };
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        
        // The null check is redundant, because instanceof is already false for null.
        if (param != null && param instanceof ModifyBindPhonePageParam)
        {
            mParam = (ModifyBindPhonePageParam)param;
        }
        
        setBottomViewVisible(false);
        setContentView(R.layout.page_modify_bindphone);
        initView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        
        // Replies that arrive while the page is paused never reach this page's listener.
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }
    
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        super.onPause(reason);
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }

    @Override
    protected void onDestroy()
    {
        // Cancels pending countdown ticks first. The result is then reported on every destruction,
        // so closing without binding reports false together with the last number attempted, which
        // is null if no request was made.
        stopTimer();
        if (mParam != null && mParam.onBindResultListener != null)
        {
            mParam.onBindResultListener.onBindResult(mIsPhoneBindSuccess, mPhoneNumber);
        }
        super.onDestroy();
    }
    
    private void initView()
    {
        mCurBindPhoneText = (EditText)findViewById(R.id.cur_bind_phone);
        mInputHintText = (TextView)findViewById(R.id.input_phone_hint);
        mNewBindPhoneText = (EditText)findViewById(R.id.new_bind_phone);
        mVerifyCodeText = (EditText)findViewById(R.id.verify_code);
        mGetVerifyCodeBtn = (Button)findViewById(R.id.get_verify_code);
        mSubmitBtn = (Button)findViewById(R.id.submit);
        
        mCurBindPhoneText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus only refreshes the hint next to the field; the dialog appears only
                // on button clicks.
                if (!hasFocus)
                {
                    checkInputPhonenumber(false);
                }
            }
        });
        
        mGetVerifyCodeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both buttons first require the retyped current number to match the stored one;
                // on a mismatch a dialog is shown and nothing is sent.
                if (checkInputPhonenumber(true))
                {
                    String phoneNumber = mNewBindPhoneText.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber))
                    {
                        EvToast.show(getContext(), "手机号不能为空");
                        mNewBindPhoneText.requestFocus();
                        return;
                    }
                    if (!EvStringUtil.isPhoneNumber(phoneNumber))
                    {
                        EvToast.show(getContext(), R.string.invaild_phone_num_hint);
                        mNewBindPhoneText.requestFocus();
                        return;
                    }
                    
                    // No countdown starts until the reply arrives, so the button stays clickable
                    // while this request is pending.
                    mPhoneNumber = phoneNumber;
                    
                    RequestParam param = new RequestParam();
                    param.mMsgID = "D004";
                    param.mRequestMap.put("phoneno", phoneNumber);
                    DataProxy.getInstance().requestData(param);
                }
            }
        });
        
        mSubmitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkInputPhonenumber(true))
                {
                    String phoneNumber = mNewBindPhoneText.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber))
                    {
                        EvToast.show(getContext(), "手机号不能为空");
                        mNewBindPhoneText.requestFocus();
                        return;
                    }
                    if (!EvStringUtil.isPhoneNumber(phoneNumber))
                    {
                        EvToast.show(getContext(), R.string.invaild_phone_num_hint);
                        mNewBindPhoneText.requestFocus();
                        return;
                    }
                    
                    String phoneBindCode = mVerifyCodeText.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneBindCode))
                    {
                        EvToast.show(getContext(), "验证码不能为空");
                        // Focus moves to the get-code button, not to the code input field.
                        mGetVerifyCodeBtn.requestFocus();
                        return;
                    }
                    
                    mPhoneNumber = phoneNumber;
                    
                    mSubmitBtn.setClickable(false);

                    RequestParam param = new RequestParam();
                    param.mMsgID = "D110";
                    param.mRequestMap.put("phoneno", phoneNumber);
                    param.mRequestMap.put("phonevalidcode", phoneBindCode);
                    // A user who is not logged in sends "-1" as the customer id.
                    if (EvAppState.getInstance().getCustomerState().isLogin())
                    {
                        param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
                    }
                    else
                    {
                        param.mRequestMap.put("customerid", "-1");
                    }
                    DataProxy.getInstance().requestData(param);
                }
            }
        });
    }

    /**
     * Compares the stored bound number with the trimmed text of the current-number field. A match
     * turns the hint green with the correct icon; a mismatch turns it red with the error icon. The
     * message box appears only when showMsgBox is true and the numbers differ. Returns true only
     * on a match.
     */
    private boolean checkInputPhonenumber(boolean showMsgBox)
    {
        boolean isRight = false;
        if (EvStringUtil.isEqual(EvCustomerState.getPhoneNumber(getContext()), 
                mCurBindPhoneText.getText().toString().trim(), false))
        {
            mInputHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_phone_hint_icon_right, 0, 0, 0);
            mInputHintText.setTextColor(Color.rgb(50, 190, 130));
            mInputHintText.setText("手机号正确");
            
            isRight = true;
        }
        else
        {
            mInputHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_phone_hint_icon_error, 0, 0, 0);
            mInputHintText.setTextColor(Color.rgb(230, 22, 58));
            mInputHintText.setText("请输入正确的手机号");
            
            isRight = false;
        }
        
        if(!isRight && showMsgBox)
        {
            final EvMessageBox msgBox = new EvMessageBox(getContext());
            msgBox.setTitleText("提示");
            msgBox.setContentText("请正确输入之前绑定的手机号");
            msgBox.addButton("我知道了", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    msgBox.hide();
                }
            });
            msgBox.show();
        }

        return isRight;
    }
    
    private Handler mHandler = new Handler();
    private int mTimeOut = TIMEOUT_S;
    
    private void startTimer()
    {
        // Resets to the full value so that each new code request gets a complete countdown.
        mTimeOut = TIMEOUT_S;
        mGetVerifyCodeBtn.setClickable(false);
        mHandler.postDelayed(mRunnable, PERIOD_MS);
    }
    
    private void stopTimer()
    {
        // Drops any queued tick. The button label reset is posted to the button's own queue
        // instead of being set directly.
        mHandler.removeCallbacks(mRunnable);
        mGetVerifyCodeBtn.setClickable(true);
        mGetVerifyCodeBtn.post(new Runnable()
        {
            public void run()
            {
                mGetVerifyCodeBtn.setText("获取验证码");
            }
        });
    }
    
    // Counts down once per second on the verify-code button until the resend is allowed again
    private Runnable mRunnable = new Runnable()
    {
        public void run()
        {
            // Worked example: startTimer sets 60. Each tick at one-second spacing shows a number
            // and decrements, so the 60th tick takes the counter from 1 to 0. The 61st tick, about
            // 61 s after the start, reaches this branch and restores the button.
            if (mTimeOut <= 0)
            {
                stopTimer();
            }
            else
            {
                mGetVerifyCodeBtn.post(new Runnable()
                {
                    public void run()
                    {
                        // The label reads mTimeOut when this posted Runnable runs, not at the
                        // moment it is posted.
                        mGetVerifyCodeBtn.setText(mTimeOut + " 重新发送");
                    }
                });
                
                --mTimeOut;
                // Each tick reschedules itself; only stopTimer, or the counter reaching zero, ends
                // the chain.
                mHandler.postDelayed(this, PERIOD_MS);
            }
        }
    };
    
    @Override
    protected String getTitleText()
    {
        return "修改手机号";
    }
    
    /**
     * Built by the caller to open this page; the listener is optional and defaults to null.
     */
    public static class ModifyBindPhonePageParam extends AppPageParam
    {
        public OnBindResultListener onBindResultListener = null;
        
        public ModifyBindPhonePageParam(int tabIndex)
        {
            super(tabIndex);
        }
    }
    
    public interface OnBindResultListener
    {
        /**
         * Invoked from onDestroy with the success flag and the last number sent, which can be null
         * if the user never made a request.
         */
        void onBindResult(boolean bindSuccess, String phoneNumber);
    }
}
