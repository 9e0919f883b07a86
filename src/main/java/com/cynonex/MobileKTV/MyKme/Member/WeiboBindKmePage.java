/*
 * Binds an account login to the customer who is currently logged in. The user enters a login name
 * and a password, each capped at 20 characters by input filters and required to be at least 6. The
 * page then sends the name, an MD5 digest of the password and the current customer ID through
 * DataProxy. The reply listener is registered for that one message ID while the page is resumed;
 * on success it stores the name and digest in the customer state and closes the page. The optional
 * finish listener from the page parameter receives false when the user leaves by the back key or
 * the top-left button, and true after a successful bind.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.MD5Convert;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;

public class WeiboBindKmePage extends AppPage {
    private static final String	TAG = WeiboBindKmePage.class.getSimpleName();
    
    private Context	mContext = null;
    
    private static final int USER_NAME_LENGTH_MAX = 20;
    
    private static final int USER_NAME_LENGTH_MIN = 6;
    
    private static final int PASSWORD_LENGTH_MAX = 20;

    private static final int PASSWORD_LENGTH_MIN = 6;
    
    /**
     * Taken from WeiboBindKmePageParam in onCreate; it stays null for a null parameter or one of
     * another type, and then leaving or succeeding only closes the page.
     */
    private IOnEventListener mOnFinishListener = null;

    public static class WeiboBindKmePageParam extends AppPageParam {
        public WeiboBindKmePageParam(int tabIdx) {
            super(tabIdx);
        }

        public IOnEventListener onFinishListener = null;
    }

    @Override
    protected String getTitleText() {

        return "绑定K米帐号";
    }

    @Override
    protected void onCreate(EvPageParamBase param) {
        super.onCreate(param);
        // The owner controller serves as the context for toasts and for the customer-state writes
        // in the reply listener.
        mContext = super.getOwnerController();
        if (null != param) {
            if (param instanceof WeiboBindKmePageParam){
                mOnFinishListener = ((WeiboBindKmePageParam) param).onFinishListener;
            }
        }
        
        super.setBottomViewVisible(false);
        
        // Replaces the top-left button's action so that cancelling reports false to the finish
        // listener before the page closes.
        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mOnFinishListener) {
                    mOnFinishListener.onEvent(false);
                }
                finish();
            }
        });
        
        initPageView();
    }

    @Override
    protected boolean onBackKeyClick() {
        if (null != mOnFinishListener) {
            mOnFinishListener.onEvent(false);
        }
        finish();
        return true;
    }

    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);
        // The second argument limits delivery to replies carrying the same message ID that the
        // bind request uses.
        DataProxy.getInstance().addDataEventListener(mDataListener, "P014");
    }
    
    @Override
    protected void onPause(PauseReason reason) {
        super.onPause(reason);
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }

    private void initPageView() {
        super.setContentView(R.layout.weibo_bind_kme_page);
        
        mBindUsername = (EditText)findViewById(R.id.bind_username);
        // The length filter caps typing at 20 characters; the minimum of 6 is checked only when
        // bind is tapped.
        mBindUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(USER_NAME_LENGTH_MAX)});
        mBindPassword = (EditText)findViewById(R.id.bind_password);
        mBindPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH_MAX)});
        mBind = (Button)findViewById(R.id.bind);
        mBind.setOnClickListener(mBindOnClickListener);
    }
    
    private EditText	mBindUsername;
    
    private EditText	mBindPassword;
    
    private Button		mBind;

    private String		username = null;
    
    private String		passwdDigest = null;
    
    private final View.OnClickListener mBindOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Editable name = mBindUsername.getText();
            Editable password = mBindPassword.getText();
            int lname = name.length();
            int lpwd = password.length();
            
            // The lengths are raw and untrimmed, so spaces count; for example a 5-character name
            // fails even with an 8-character password.
            if((lname < USER_NAME_LENGTH_MIN)||(lpwd < PASSWORD_LENGTH_MIN)) {
                EvToast.show(getContext(), "用户名或密码长度不够");
                return;
            }
            
            // The name and digest are kept in fields because the reply listener writes these exact
            // values into the customer state on success.
            username = mBindUsername.getText().toString();
            String passwd = mBindPassword.getText().toString();
            passwdDigest = MD5Convert.toMd5(passwd);
            
            showProcessingHintView(getString(R.string.WeiboBindKmePage_binding));
            
            RequestParam param = new RequestParam();
            param.mMsgID = "P014";
            
            // The account is bound to the customer already held in app state, not to anything
            // typed on this page.
            String customid = EvAppState.getInstance().getCustomerState().
                    getCustomID();
            param.mRequestMap.put("customerid", customid);
            param.mRequestMap.put("loginname", username);
            param.mRequestMap.put("loginpsw", passwdDigest);
            
            DataProxy.getInstance().requestData(param);
        }
        
    };
    
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // The processing hint is removed for every delivered reply, including a null packet.
            hideProcessingHintView();
            if (null == recvInfo) {
                EvToast.show(mContext, "绑定失败！");
            } else {
                // The server's message is shown for success and failure alike; only a zero error
                // code goes on to save the credentials and close the page.
                EvToast.show(mContext, recvInfo.mErrorMsg);
                if (0 == nErrorCode){
                    // The credentials are stored before the finish listener is told, so a listener
                    // that reads the customer state sees the new login.
                    EvCustomerState.setUserName(mContext, username);
                    EvCustomerState.setPasswdDigest(mContext, passwdDigest);
                    if (null != mOnFinishListener) {
                        EvLog.i(TAG, "bind successfully,return ture");
                        mOnFinishListener.onEvent(true);
                    }
                    finish();
                }
            }
        }
    };
}
