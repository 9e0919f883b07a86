/*
 * Handles the first step of registration. It takes an 11-character phone number and requires the
 * privacy checkbox to be ticked before sending the number as a D004 request through DataProxy. The
 * checkbox starts ticked, and the link text opens a dialog whose OK button ticks it again. The
 * D004 reply arrives on mDataListener, attached only while the page is resumed; on success the
 * number is stored in the shared mParam, this page is added to mParam.mRegisterPages, and
 * UserRegisterValidateCodePage is created with the same mParam. The page also starts the
 * registration timing event and shows the soft keyboard on resume, hiding it on pause.
 */
package com.cynonex.CommonUI.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.R;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class UserRegisterPhoneNumberPage extends UserRegisterBasePage
{
    private Button mNextStepBtn = null;
    private EditText mPhoneNumEditText = null;
    private CheckBox mReadDeclareBox = null;
    private TextView mReadDeclareBtn = null;
    
    /**
     * Only the length is checked, not the characters, so any 11-character string passes and a
     * 10-character entry gets the error toast.
     */
    private boolean isValidPhoneNum(String phoneNum)
    {
        boolean isValid = false;
        if (phoneNum.length() != 11)
        {
            EvToast.show(getContext(), "手机号码输入有误", EvToast.LENGTH_SHORT);
        }
        else
        {
            isValid = true;
        }
        return isValid;
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        setContentView(R.layout.user_register_phonenum_page);
        mNextStepBtn = (Button) findViewById(R.id.user_register_next_btn);
        mPhoneNumEditText = (EditText) findViewById(R.id.user_register_phone_num_edit);
        mReadDeclareBox = (CheckBox) findViewById(R.id.user_register_readdeclare_checkbox);
        // The box is ticked by default, so the user passes the privacy check unless they untick
        // it.
        mReadDeclareBox.setChecked(true);
        mReadDeclareBtn = (TextView) findViewById(R.id.user_register_read_declare_btn);
        // Size 18 is in scaled pixels, the unit that TextView.setTextSize(float) uses.
        mReadDeclareBtn.setTextColor(Color.BLUE);
        mReadDeclareBtn.setTextSize(18);
        mNextStepBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The number is validated first, and the checkbox is looked at only once the
                // length is right. A short number with an unticked box therefore shows only the
                // number error.
                if (isValidPhoneNum(mPhoneNumEditText.getText().toString()))
                {
                    if (!mReadDeclareBox.isChecked())
                    {
                        // 如果未阅读隐私条款
                        EvToast.show(getContext(), "请先阅读隐私条款", EvToast.LENGTH_SHORT);
                    }
                    else
                    {
                        RequestParam param = new RequestParam();
                        param.mMsgID = "D004";
                        param.mRequestMap.put("phoneno", mPhoneNumEditText.getText().toString());
                        // Nothing moves forward here; the next page is opened only when the D004
                        // reply reports success in mDataListener.
                        DataProxy.getInstance().requestData(param);
                    }
                }
            }
        });
        
        mReadDeclareBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("隐私条例")
                        .setMessage(
                                "隐私条例具体内容如下："
                                        + "\n本应用程序在会员注册时，需要用户输入手机号，该手机号仅用于保证用户的合法性，同时在我们有优惠活动时，方便及时通知您。没有您的允许，我们不会向任何机构和个人透露您的个手机号等个人隐私信息。"
                                        + "本应用程序在会员注册时，需要用户输入手机号，该手机号仅用于保证用户的合法性，同时在我们有优惠活动时，方便及时通知您。没有您的允许，我们不会向任何机构和个人透露您的个手机号等个人隐私信息."
                                        + "本应用程序在会员注册时，需要用户输入手机号，该手机号仅用于保证用户的合法性，同时在我们有优惠活动时，方便及时通知您。没有您的允许，我们不会向任何机构和个人透露您的个手机号等个人隐私信息."
                                        + "本应用程序在会员注册时，需要用户输入手机号，该手机号仅用于保证用户的合法性，同时在我们有优惠活动时，方便及时通知您。没有您的允许，我们不会向任何机构和个人透露您的个手机号等个人隐私信息."
                                        + "本应用程序在会员注册时，需要用户输入手机号，该手机号仅用于保证用户的合法性，同时在我们有优惠活动时，方便及时通知您。没有您的允许，我们不会向任何机构和个人透露您的个手机号等个人隐私信息."
                                        + "本应用程序在会员注册时，需要用户输入手机号，该手机号仅用于保证用户的合法性，同时在我们有优惠活动时，方便及时通知您。没有您的允许，我们不会向任何机构和个人透露您的个手机号等个人隐私信息.")
                        .setCancelable(true)
                        .setPositiveButton(getContext().getString(R.string.button_ok),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Agreeing in the dialog re-ticks the box, while the
                                        // return button leaves it as it was.
                                        mReadDeclareBox.setChecked(true);
                                    }
                                })
                        .setNegativeButton(getContext().getString(R.string.button_return),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        
                                    }
                                });
                AlertDialog dialog = builder.create();
                dialog.show();
                
            }
        });
        
        // This step offers no right-hand action in the top bar. The timing event started below is
        // ended by UserRegisterPasswdPage after a successful D100 reply.
        m_topView.getRightButton().setVisibility(View.GONE);
        
        // 注册计时开始
        StatisticLog.onEventBegin(getOwnerController(), StatisticLog.REGISTER_TIME_EVENT);
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        DataProxy.getInstance().addDataEventListener(mDataListener);
        
        // Focus goes to the phone field first, so the keyboard toggled below types into it.
        mPhoneNumEditText.requestFocus();
        // 打开软件盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        // The listener is detached before the keyboard work and before super.onPause, so replies
        // stop reaching this page from the start of the pause.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        
        // 关闭软件盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The focused view is taken from the owner controller; with no focused view there is no
        // window token to pass, so hiding the keyboard is skipped.
        View focusView = getOwnerController().getCurrentFocus();
        if (null != focusView)
        {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            focusView.clearFocus();
        }
        super.onPause(reason);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    private IDataListener mDataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            // Replies with other message IDs are ignored.
            if (recvInfo.mMsgID.equals("D004"))
            {
                if (nEvent == 0)
                {
                    mParam.mPhoneNumString = mPhoneNumEditText.getText().toString();
                    // Recording this page lets UserRegisterPasswdPage finish it once registration
                    // completes.
                    mParam.mRegisterPages.add(UserRegisterPhoneNumberPage.this);
                    getOwnerController().requestCreate(UserRegisterValidateCodePage.class, mParam);
                }
                else
                {
                    // A non-zero code leaves the user here with the server's message, so the
                    // number can be corrected and sent again.
                    EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
            }
        }
    };
    
    @Override
    protected String getTitleText()
    {
        return "手机号绑定";
    }
    
}
