/*
 * Lets a user set a new password after their identity has been checked. It shows the nickname
 * passed in its page parameter and enables the top-bar submit button only while both password
 * fields hold non-blank text. On submit it checks that the two entries match, then sends an MD5
 * digest of the password with the customer ID and validation code through the shared DataProxy.
 * Replies arrive on a data listener that is registered only between onResume and onPause, so a
 * reply landing while the page is paused is not seen. A success reply closes the page, and a
 * failure shows the server's error text.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.MD5Convert;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class UserResetPasswordPage extends AppPage {
    
    private EditText mNewPassword;
    
    private EditText mResetNewPassword;
    
    private TextView mUserName;
    
    private Context mContext;

    /**
     * The caller's page parameter, cast without a check in onCreate, so opening this page with any
     * other parameter type throws ClassCastException; its nickName, customID and validateCode feed
     * the greeting and the request.
     */
    private UserResetPasswordParam mParam;
    

    /**
     * Both password fields share this watcher, so an edit in either one re-checks whether submit
     * is allowed; only afterTextChanged does work, so the check sees each field's text after the
     * edit.
     */
    private TextWatcher mPasswordTextChangeListener = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitBtnState();
        }
    };
    
    @Override
    protected String getTitleText() {
        
        return "重置密码";
    }
    
    @Override
    protected void onCreate(EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        setBottomViewVisible(false);
        // The cast must come before initPageView, which reads mParam.nickName for the greeting.
        mParam = (UserResetPasswordParam) param;
        initPageView();
    }
    
    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);
        // Added on each resume and removed in onPause, so DataProxy holds this page's listener
        // only while the page is in front.
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }
    
    @Override
    protected void onPause(PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        // Hides the soft keyboard and clears focus from whichever view holds it, so the keyboard
        // does not stay up after the page pauses; nothing is done if no view has focus.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getOwnerController().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            focusView.clearFocus();
        }
        super.onPause(reason);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initPageView(){
        setContentView(R.layout.user_reset_password_page);
        mUserName=(TextView)findViewById(R.id.reset_username_text);
        mUserName.setText("Hi，"+mParam.nickName);

        mNewPassword=(EditText)findViewById(R.id.reset_change_password_edit);
        mNewPassword.addTextChangedListener(mPasswordTextChangeListener);
        mResetNewPassword=(EditText)findViewById(R.id.reset_password_edit);
        mResetNewPassword.addTextChangedListener(mPasswordTextChangeListener);
        
        m_topView.getRightButton().setText("提交");
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestSubmit();
            }
        });
        // Run once after both fields are wired, so the button starts disabled while the fields are
        // empty.
        updateSubmitBtnState();
    }
    
    private void updateSubmitBtnState() {
        // The blank check uses trimmed text, so a field of spaces counts as empty; for example "
        // " in one field and "abc" in the other leaves the button disabled.
        String newPassword = mNewPassword.getText().toString().trim();
        String resetNewPassword = mResetNewPassword.getText().toString().trim();
        if (newPassword.length() != 0 && resetNewPassword.length() != 0) {
            m_topView.getRightButton().setEnabled(true);
        } else {
            m_topView.getRightButton().setEnabled(false);
        }
    }
    
    private void showHintView(String hint) {
        // The hint is shown only while the page is resumed, but hideHintView hides it on any page
        // that is not destroyed.
        if(isResume()){
            showProcessingHintView(hint);   
        }
    }
    
    private void hideHintView() {
        if (isDestoryed()) {
            return;
        }
        hideProcessingHintView();
    }
    
    private void requestSubmit() {
        // Both values are trimmed before the compare and the hash, so "abc " and "abc" match and
        // the digest is taken of "abc".
        String newPwd = mNewPassword.getText().toString().trim();
        String resetPwd = mResetNewPassword.getText().toString().trim();
        if (!newPwd.equals(resetPwd)) {
            EvToast.show(mContext, "输入的密码不统一", Toast.LENGTH_SHORT);
        } else {
            showHintView("正在提交...");
            // The hint goes up before the request is sent and is taken down in mDataListener when
            // the reply with the same message ID comes back.
            String digestPwd = MD5Convert.toMd5(resetPwd);
            RequestParam param = new RequestParam();
            // The same message ID is matched in mDataListener to pick this request's reply out of
            // all DataProxy events.
            param.mMsgID = "D124";
            param.mRequestMap.put("customerid", mParam.customID);
            param.mRequestMap.put("newpassword", digestPwd);
            param.mRequestMap.put("validatecode", mParam.validateCode);
            DataProxy.getInstance().requestData(param);
        }
    }
    
    private IDataListener mDataListener = new IDataListener() {
        
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // DataProxy delivers events for other messages too, so only packets with this message
            // ID are handled; a null packet is ignored and the hint stays up.
            if (recvInfo != null && recvInfo.mMsgID.equals("D124")) {
                hideHintView();
                // An error code of zero means success, which shows a toast and closes the page;
                // any other code shows the packet's error text and keeps the page open for another
                // try.
                if (nErrorCode == 0) {
                    EvToast.show(mContext, "重置密码成功", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                }
            }
        }
    };
    
    /**
     * All fields start as null and must be filled by the caller before the page opens; a null
     * nickName shows as the text null after the greeting.
     */
    public static class UserResetPasswordParam extends AppPageParam{
        public UserResetPasswordParam(int tabIndex) {
            super(tabIndex);
        }
        
        public String nickName=null;
        public String customID=null;
        public String validateCode=null;
    }
}
