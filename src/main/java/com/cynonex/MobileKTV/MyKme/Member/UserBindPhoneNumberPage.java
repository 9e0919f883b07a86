/*
 * Collects a phone number, sends it to the server as a "D004" request through DataProxy, and acts
 * on the reply. onCreate keeps the page parameter, builds the views and wires the listeners. The
 * next-step button becomes clickable only when the field is non-empty and the agreement box is
 * checked. A click validates the number, stores it in mPhoneNumber, disables the button and sends
 * the request. The reply listener is registered only between onResume and onPause. On reply the
 * page either saves the number and ends through finishPage, or opens the SMS validation page and
 * sets a flag that onResume uses to reset the input.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvInputMethodManager;
import com.cynonex.common.utils.EvStringUtil;

/**
 * 绑定手机号页面
 * 
 */
public class UserBindPhoneNumberPage extends AppPage {

    private static final String TAG = UserBindPhoneNumberPage.class.getSimpleName();
    private UserBindPhoneNumberPageParam mParam;
    /**
     * Passed to the bind result listener as the outcome; it starts false and only the
     * no-SMS-needed reply sets it true.
     */
    private boolean mIsPhoneBindSuccess = false;
    private CheckBox mAgreeCheckBox;
    private TextView mStatement;
    /**
     * Mirrors the checkbox so that both the checkbox listener and the text watcher can gate the
     * next-step button without reading the widget.
     */
    private boolean mAgreeChecked = true;
    /**
     * Set just before the validation page is opened, then read and cleared by onResume, so the
     * field is emptied once when the user comes back.
     */
    private boolean mNeedToClearInputAndShowInputMethod = false;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();

        // A parameter of another type is logged and the page asked to finish, but setup below
        // still runs.
        if (param instanceof UserBindPhoneNumberPageParam) {
            mParam = (UserBindPhoneNumberPageParam) param;
        } else {
            EvLog.e(TAG, "param is not instance of " + UserBindPhoneNumberPageParam.class.getName());
            this.finish();
        }
        setContentView(R.layout.page_user_bind_phone_number);
        initView();
        setListener();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // Listening only while resumed means a "D004" reply that arrives while another page is in
        // front is not handled here; onPause removes this same listener.
        DataProxy.getInstance().addDataEventListener(mDataListener, "D004");

        if (mNeedToClearInputAndShowInputMethod) {
            mNeedToClearInputAndShowInputMethod = false;
            mPhone.setText("");
            // Clearing focus before requesting it again makes sure focus moves back to the field
            // before the soft keyboard is shown.
            mPhone.clearFocus();
            mPhone.requestFocus();
            EvInputMethodManager.showInputMethod(mContext);
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Context mContext = null;
    private EvButton mNextStepBtn;
    private EditText mPhone;
    private TextView mHint;
    /**
     * The number as it was when the request was sent, so edits made while waiting do not change
     * what gets saved or forwarded.
     */
    private String mPhoneNumber;

    private IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Any other message id is ignored, even though the listener is registered for "D004"
            // only.
            if (recvInfo.mMsgID.equals("D004")) {
                // The button was disabled when the request was sent, so it is re-enabled for every
                // "D004" reply, success or failure.
                mNextStepBtn.setClickable(true);
                if (nEvent == 0) {
                    String isVaildPhone = recvInfo.mXmlInfo.getBodyAttribute("checkflag");

                    // A checkflag that is present and not "0" means no SMS check is needed and the
                    // number is saved at once; for example "1" binds directly, while "0" or a
                    // missing value goes to the validation page.
                    if ((!EvStringUtil.isEmpty(isVaildPhone))
                            && (!EvStringUtil.isEqual(isVaildPhone, "0", false))) {
                        EvLog.i(TAG, "不需要短信验证");
                        mIsPhoneBindSuccess = true;
                        EvLog.i(TAG, "set phone num:" + mPhoneNumber);
                        EvCustomerState.setPhoneNumber(mContext, mPhoneNumber);
                        finishPage();
                    } else {
                        // 跳到短信验证页
                        EvToast.show(mContext, "发送成功", EvToast.LENGTH_SHORT);
                        // The validation page gets this page in mPrePagesToClose plus the caller's
                        // listener and parameter, so the final bind result comes from that page
                        // instead of this one.
                        UserBindPhoneNumberValidatePage.UserBindPhoneNumberValidatePageParam param = new UserBindPhoneNumberValidatePage.UserBindPhoneNumberValidatePageParam(
                                getTabIndex());
                        param.mPrePagesToClose.add(UserBindPhoneNumberPage.this);
                        param.onBindResultListener = mParam.onBindResultListener;
                        param.onBindResultParam = mParam.onBindResultParam;
                        param.phoneNum = mPhoneNumber;
                        // Set before the new page is requested so that the flag is already in
                        // place when this page resumes.
                        mNeedToClearInputAndShowInputMethod = true;
                        getOwnerController().requestCreate(
                                UserBindPhoneNumberValidatePage.class,
                                param);
                    }
                } else {
                    // A non-zero event code is a failure; the server's error text is shown and the
                    // user stays on the page.
                    EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * The Handler is bound to the current thread's looper, so the callback runs after the current
     * message ends, which is after finish() below has been called.
     */
    private void finishPage() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                invokeOnBindResultListener();
            }
        });

        this.finish();
    }

    private void initView() {
        this.setBottomViewVisible(false);
        // The top bar's right button acts as the next-step button, so its clickable state is the
        // only gate on sending the request.
        mNextStepBtn = m_topView.getRightButton();
        mNextStepBtn.setText("下一步");

        mHint = (TextView) findViewById(R.id.hint);
        mHint.setText(mParam.hint);

        mPhone = (EditText) findViewById(R.id.phone);

        mAgreeCheckBox = (CheckBox) findViewById(R.id.agree_check_box);
        // The checkbox starts checked, and mAgreeChecked is set by hand because the change
        // listener is attached later in setListener.
        mAgreeCheckBox.setChecked(true);
        mAgreeChecked = true;
        mStatement = (TextView) findViewById(R.id.statement);
    }

    private void setListener() {
        mAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAgreeChecked = isChecked;
                // The button is clickable only when the field holds text and the box is checked;
                // unchecking always disables it.
                if (EvStringUtil.isEmpty(mPhone.getText().toString()) || !mAgreeChecked) {
                    mNextStepBtn.setClickable(false);
                } else {
                    mNextStepBtn.setClickable(true);
                }
            }
        });

        mNextStepBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneStr = mPhone.getText().toString();
                // Checks run in order, empty and then format; either failure shows a toast and
                // returns focus to the field without sending anything.
                if (TextUtils.isEmpty(phoneStr)) {
                    EvToast.show(getContext(), "手机号不能为空");
                    mPhone.requestFocus();
                } else if (!EvStringUtil.isPhoneNumber(phoneStr)) {
                    EvToast.show(mContext, R.string.invaild_phone_num_hint);
                    mPhone.requestFocus();
                } else {
                    mPhoneNumber = phoneStr;
                    // Disabled until the reply handler re-enables it, which prevents duplicate
                    // requests from repeated taps.
                    mNextStepBtn.setClickable(false);
                    RequestParam param = new RequestParam();
                    param.mMsgID = "D004";
                    param.mRequestMap.put("phoneno", phoneStr);
                    // With a parameter present, "id" and "type" are always put in the map, even
                    // when their values are null.
                    if (mParam != null) {
                        param.mRequestMap.put("id", mParam.activityId);
                        param.mRequestMap.put("type", mParam.activityType);
                    }
                    DataProxy.getInstance().requestData(param);
                }
            }
        });
        // Starts unclickable because the field is empty at first.
        mNextStepBtn.setClickable(false);

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Same rule as the checkbox listener, applied on each edit; for example, deleting
                // the last digit gives length 0 and disables the button.
                if ((s == null) || (s.length() <= 0) || !mAgreeChecked) {
                    mNextStepBtn.setClickable(false);
                } else {
                    mNextStepBtn.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mPhone.addTextChangedListener(textWatcher);

        // Tapping the statement shows the privacy text; OK checks the agreement box, which fires
        // the change listener and may enable the button, while Return leaves everything as it was.
        mStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("隐私条例")
                        .setMessage(
                                "隐私条例具体内容如下：\n本应用程序在会员注册时，需要用户输入手机号，该手机号仅用于保证用户的合法性，同时在我们有优惠活动时，方便及时通知您。没有您的允许，我们不会向任何机构和个人透露您的手机号等个人隐私信息。")
                        .setCancelable(true)
                        .setPositiveButton(getContext().getString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        mAgreeCheckBox.setChecked(true);
                                    }
                                })
                        .setNegativeButton(getContext().getString(R.string.button_return),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "绑定手机号";
    }

    private void onBindedPhonenoWhenBind() {
        EvMessageBox msgBox = new EvMessageBox(getContext());
        msgBox.setTitleText("提示");
        msgBox.setContentText("该手机号已绑定过，是否使用与此手机号绑定的帐号登录？");

        msgBox.addButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPhone.setText("");
                mPhone.clearFocus();
                mPhone.requestFocus();
                EvInputMethodManager.showInputMethod(mContext);
            }
        });

        msgBox.addButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(
                        UserBindPhoneNumberPage.this.getTabIndex());
                param.registerHint = mContext.getString(R.string.UserQuickRegisterPage_matchHint);
                param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                    @Override
                    public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                        if (loginResult.isLoginSuccess) {
                            String phoneNum = EvCustomerState.getPhoneNumber(mContext);

                            if (TextUtils.isEmpty(phoneNum)) {
                                mPhone.setText("");
                                mPhone.clearFocus();
                                mPhone.requestFocus();
                                EvInputMethodManager.showInputMethod(mContext);
                            } else {
                                mIsPhoneBindSuccess = true;
                                finishPage();
                            }
                        } else {
                            mPhone.setText("");
                            mPhone.clearFocus();
                            mPhone.requestFocus();
                            EvInputMethodManager.showInputMethod(mContext);
                        }
                    }
                };
                getOwnerController().requestCreate(UserLoginPage.class, param);
            }
        });
        msgBox.show();
    }

    /**
     * The callback gets the bind outcome and the caller's opaque object, passed through unchanged
     * from the page parameter.
     */
    public interface OnBindResultListener {
        public void onBindResult(boolean isPhoneBindSuccess, Object param);
    }

    /**
     * Without a listener nothing is reported; the page still finishes.
     */
    private void invokeOnBindResultListener() {
        if (mParam.onBindResultListener != null) {
            mParam.onBindResultListener.onBindResult(mIsPhoneBindSuccess, mParam.onBindResultParam);
        }
    }

    /**
     * hint is shown above the field, and activityId and activityType are sent as "id" and "type"
     * with the "D004" request.
     */
    public static class UserBindPhoneNumberPageParam extends AppPage.AppPageParam {
        public String hint;
        public OnBindResultListener onBindResultListener = null;
        public Object onBindResultParam = null;
        public String activityId = null;
        public String activityType = null;

        public UserBindPhoneNumberPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

}
