/*
 * Runs the login screen, which offers account-and-password login and third-party login through
 * Sina Weibo or QQ. Requests go out through the DataProxy singleton, and replies come back to
 * mDataListener. That listener fills the global customer state and the stored preferences, then
 * posts to mHandler, whose mCallback closes the page or resets state. onCreate must build the
 * handler and views first; onResume registers the listener unless the user is already logged in,
 * and onPause removes it. onDestroy reports mIsLoginSuccess, mIsNewRegister and mParam.extObj to
 * the caller's OnLoginResultListener through a posted Runnable.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.MD5Convert;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.PushUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户登录及第三方登陆页面
 * 
 */
public class UserLoginPage extends AppPage {

    /**
     * Gates the verbose log calls; because it is constant true, every guarded log runs.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = UserLoginPage.class.getSimpleName();

    /**
     * Message codes for mHandler. EVENT_LOGIN_FINISH carries a third-party login outcome, with
     * VALUE_SUCCESS or VALUE_FAIL in arg2 and the WeiboInfo in obj. The two KME codes report the
     * server's answer to a login request.
     */
    private static final int EVENT_LOGIN_FINISH = 40;
    private static final int EVENT_LOGIN_KME_SUCCESS = 44;
    private static final int EVENT_LOGIN_KME_FAIL = 45;
    private static final int VALUE_SUCCESS = 1;
    private static final int VALUE_FAIL = 0;

    public static final int REGISTER_FIRST_TIME = 1;
    public static final int REGISTER_USED_BEFORE = 2;
    /** 登陆按钮 */
    private Button mLogin;
    /** 微博分享方式 */
    private EvShare.EvWeiboType mWeiBoType = EvShare.EvWeiboType.WEIBO_TYPE_NONE;
    /** 用户名 */
    private EditText mLoginUsername;
    /** 密码 */
    private EditText mLoginPasssord;
    private Button mFindPasswordBtn;
    private Context mContext;
    private Handler mHandler = null;
    /**
     * Set true only by EVENT_LOGIN_KME_SUCCESS or by the post-registration path in onResume.
     * onDestroy reads it to start the heartbeat and passes it to the result listener.
     */
    private boolean mIsLoginSuccess;
    /**
     * Set true only in onResume when the post-registration auto-login flag is consumed; otherwise
     * it is reset to false on each resume.
     */
    private boolean mIsNewRegister;
    /**
     * mAccessToken and mGrantType are added to the D102 request only when mWeiBoType is not
     * WEIBO_TYPE_NONE.
     */
    private String mAccessToken;
    private String mGrantType;
    /**
     * Assigned in onCreate only when the start param has the right type; finishPage checks it for
     * null before closing pages.
     */
    UserLoginPageParam mParam;

    /** 用户登录页面要取得的状态和要传进来的参数 */
    public interface OnLoginResultListener {
        /**
         * onLoginResult： 在登录页面销毁后调用
         * 
         * @param result
         *            用户登录结果
         */
        void onLoginResult(LoginResult result);

        /**
         * Only the two flags cross a Parcel, each written as byte 1 or 0; extobj is not written,
         * so a LoginResult rebuilt from a Parcel has extobj null.
         */
        class LoginResult implements Parcelable {
            public boolean isLoginSuccess;
            /** isNewRegister 用户是否是新注册 true：新用户 false：老用户 (非第三方登录 默认false) */
            public boolean isNewRegister;

            /** 外部传入的参数 */
            public Object extobj;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeByte(isLoginSuccess ? (byte) 1 : (byte) 0);
                dest.writeByte(isNewRegister ? (byte) 1 : (byte) 0);
            }

            public LoginResult() {
            }

            /**
             * Reads the bytes in the same order writeToParcel writes them, and treats any nonzero
             * byte as true.
             */
            private LoginResult(Parcel in) {
                isLoginSuccess = in.readByte() != 0;
                isNewRegister = in.readByte() != 0;
            }

            /**
             * Required by the Parcelable contract so the framework can rebuild LoginResult objects
             * and arrays.
             */
            public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
                @Override
                public LoginResult createFromParcel(Parcel source) {
                    return new LoginResult(source);
                }

                @Override
                public LoginResult[] newArray(int size) {
                    return new LoginResult[size];
                }
            };
        };
    }

    /** 用户登录页面的启动参数 */
    public static class UserLoginPageParam extends AppPage.AppPageParam {

        /**
         * tabIndex is passed to AppPageParam; the register and find-password pages opened here
         * reuse this page's tab index.
         */
        public UserLoginPageParam(int tabIndex) {
            super(tabIndex);
        }

        /**
         * onLoginResultListener： 在登录页面销毁后回调登录结果
         */
        public OnLoginResultListener onLoginResultListener = null;
        /**
         * Copied unchanged into LoginResult.extobj in onDestroy, so the caller gets its own object
         * back with the result.
         */
        public Object extObj = null;

        /**
         * registerHint: 注册提醒
         */
        public String registerHint = null;

        /**
         * 要关闭的页面
         */
        public Set<AppPage> mPrePagesToClose = new HashSet<AppPage>();
    }

    /**
     * Attached to both fields, so after any edit it rechecks both trimmed values. The login button
     * is enabled only when neither is empty; for example, a password of three spaces keeps it
     * disabled.
     */
    private final TextWatcher mLoginTextChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 用户名 密码 与可登录判断
            String username = mLoginUsername.getText().toString().trim();
            String password = mLoginPasssord.getText().toString().trim();
            if (username.length() == 0 || password.length() == 0) {
                mLogin.setEnabled(false);
            } else {
                mLogin.setEnabled(true);
            }
        }
    };
    /**
     * The enabling check trims, but the request sends the raw username text. The password is
     * MD5-hashed before requireLogin, so the request carries only the digest.
     */
    private final View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = mLoginUsername.getText().toString();
            String password = mLoginPasssord.getText().toString();
            String passwdDigest = MD5Convert.toMd5(password);
            requireLogin(username, passwdDigest);
        }
    };

    /**
     * Opens the quick-register page with the caller's registerHint as its notice. When that flow
     * returns logged in, onResume finishes this page.
     */
    private final View.OnClickListener mRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserQuickRegisterPage.UserQuickRegisterPageParam param =
                    new UserQuickRegisterPage.UserQuickRegisterPageParam(getTabIndex());
            param.pageNotice = mParam.registerHint;
            getOwnerController().requestCreate(UserQuickRegisterPage.class, param);
        }
    };

    private final View.OnClickListener mFindPasswordOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserFindPasswordPage.UserFindPasswordParam param =
                    new UserFindPasswordPage.UserFindPasswordParam(getTabIndex());
            // Pre-fills the find-password page with whatever is typed in the username field, which
            // may be empty.
            param.userName = mLoginUsername.getText().toString();
            getOwnerController().requestCreate(UserFindPasswordPage.class, param);
        }
    };

    /**
     * Logs out of Sina first so each tap starts a fresh authorization; the result arrives in
     * mLoginListener.
     */
    private final View.OnClickListener mSinaWeiboOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EvShare.Logout(EvShare.EvWeiboType.WEIBO_TYPE_SINA);
            EvShare.Login(EvShare.EvWeiboType.WEIBO_TYPE_SINA, mLoginListener);
        }
    };

    private final View.OnClickListener mQQConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EvLog.i(TAG, "click qq icon:" + System.currentTimeMillis());
            EvShare.Logout(EvShare.EvWeiboType.WEIBO_TYPE_QZONE);
            EvLog.i(TAG, "logout qq:" + System.currentTimeMillis());
            // QQ uses the three-argument Login overload with true; the timestamps around each call
            // are logged for timing only.
            EvShare.Login(EvShare.EvWeiboType.WEIBO_TYPE_QZONE, mLoginListener, true);
            EvLog.i(TAG, "login qq:" + System.currentTimeMillis());
        }
    };

    /**
     * On success, records loginType in mWeiBoType before sending EVENT_LOGIN_FINISH, because the
     * P016 request built in mCallback reads mWeiBoType for granttype and the token. On a null
     * WeiboInfo or a failure, it only shows a toast and sends no request.
     */
    private final WeiboLoginListener mLoginListener = new WeiboLoginListener() {

        @Override
        public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType loginType, boolean isSuccess) {
            if (weiboInfo != null && isSuccess) {
                EvLog.d(TAG, "UID = " + weiboInfo.id + ", nickName = " + weiboInfo.name + ", ShareType = " + loginType
                    + ", isSuccess = " + isSuccess);
                mWeiBoType = loginType;
                Message msg = mHandler.obtainMessage(EVENT_LOGIN_FINISH);
                msg.arg2 = isSuccess ? VALUE_SUCCESS : VALUE_FAIL;
                msg.obj = weiboInfo;
                mHandler.sendMessage(msg);
            } else {
                EvLog.v("test", "fail!!!!!!!!!");
                EvToast.show(mContext, "\u5e10\u53f7\u767b\u5f55\u5931\u8d25!");
            }
        }
    };

    /**
     * Receives every DataProxy reply while registered, between onResume and onPause. It branches
     * on mMsgID: D102 is the password login and P016 the third-party login. Any other ID,
     * including the D002 reply to sendDeviceToken, is ignored.
     */
    private final IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // A null packet is only logged; no handler message is posted.
            if (recvInfo == null) {
                if (DEBUG)
                    EvLog.w(TAG, "login fail.......");
                return;
            }
            if (recvInfo.mMsgID.equals("D102")) {
                hideInputMethod();
                // Error code 0 means success. If the reply body is null, nothing is stored and no
                // success message is posted.
                if (nErrorCode == 0) {
                    // 登陆信息
                    if (recvInfo.mXmlInfo != null) {
                        // The stored user name comes from the typed field, not from the reply.
                        String username = mLoginUsername.getText().toString();
                        EvCustomerState.setUserName(mContext, username);
                        String customID = recvInfo.mXmlInfo.getBodyAttribute("customerid");
                        if (customID == null) {
                            // A missing customerid is only reported by an assertion log; the null
                            // is still stored and sent as the device-token owner.
                            EvLog.assertMsg(TAG, "customID == null");
                        }
                        EvAppState.getInstance().getCustomerState().setCustomID(customID);
                        EvAppState.getInstance().getCustomerState().setLogin(true);
                        // Sends the device token as soon as the login flag and ID are set, before
                        // the rest of the profile is stored.
                        sendDeviceToken(customID);
                        // 保存登录时间到全局缓存
                        EvAppState.getInstance().getCustomerState().setLoginTime(System.currentTimeMillis());
                        // 保存用户头像的url
                        String photoUrl = recvInfo.mXmlInfo.getBodyAttribute("photo");
                        EvAppState.getInstance().getCustomerState().setIconUrl(photoUrl);
                        String nickName = recvInfo.mXmlInfo.getBodyAttribute("nickname");
                        // Uses the typed username as the display name when the reply's nickname is
                        // missing or empty. The persisted nickname below still takes the raw reply
                        // value, which may be null.
                        if (nickName != null && nickName.length() > 0) {
                            EvAppState.getInstance().getCustomerState().setCustomName(nickName);
                        } else {
                            EvAppState.getInstance().getCustomerState().setCustomName(username);
                        }

                        // Recomputes the digest from the current password field text and persists
                        // it, together with the phone number from the reply.
                        String passwd = mLoginPasssord.getText().toString();
                        String passwdDigest = MD5Convert.toMd5(passwd);

                        String phoneNum = recvInfo.mXmlInfo.getBodyAttribute("phoneno");
                        EvCustomerState.setPasswdDigest(mContext, passwdDigest);
                        EvCustomerState.setNickName(mContext, nickName);
                        EvLog.i(TAG, "set phone num:" + phoneNum);
                        EvCustomerState.setPhoneNumber(mContext, phoneNum);

                        EvToast.show(getContext(), R.string.UserLoginPage_main_login_success, EvToast.LENGTH_LONG);

                        // Leaves finishing to mCallback rather than doing it inside the data
                        // callback.
                        Message msg = mHandler.obtainMessage(EVENT_LOGIN_KME_SUCCESS);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // On a server error, it hides the spinner and shows the server's mErrorMsg.
                    // The page stays open for another try.
                    hideHintView();
                    EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
            } else if ("P016".equals(recvInfo.mMsgID)) {
                // A failure posts EVENT_LOGIN_KME_FAIL, which clears in-memory and persisted login
                // state.
                if (nErrorCode != 0) {
                    if (DEBUG)
                        EvLog.i(TAG, "NEW_MSG_DC_WEIBO_LOGIN_R, fail");
                    Message msg = mHandler.obtainMessage(EVENT_LOGIN_KME_FAIL);
                    mHandler.sendMessage(msg);

                } else {
                    if (DEBUG)
                        EvLog.i(TAG, "NEW_MSG_DC_WEIBO_LOGIN_R, success");
                    // Unlike D102, this success path sends no device token, sets no login time and
                    // stores no password digest. The reply's loginname becomes the stored user
                    // name, so the next onCreate pre-fills it.
                    EvAppState.getInstance().getCustomerState().setLogin(true);
                    String customerId = recvInfo.mXmlInfo.getBodyAttribute("customerid");
                    EvAppState.getInstance().getCustomerState().setCustomID(customerId);
                    String nickName = recvInfo.mXmlInfo.getBodyAttribute("nickname");
                    EvAppState.getInstance().getCustomerState().setCustomName(nickName);
                    EvCustomerState.setNickName(mContext, nickName);

                    String phoneNum = recvInfo.mXmlInfo.getBodyAttribute("phoneno");
                    EvCustomerState.setPhoneNumber(mContext, phoneNum);

                    String photoUrl = recvInfo.mXmlInfo.getBodyAttribute("photo");
                    EvAppState.getInstance().getCustomerState().setIconUrl(photoUrl);
                    String loginname = recvInfo.mXmlInfo.getBodyAttribute("loginname");
                    EvCustomerState.setUserName(mContext, loginname);

                    Message msg = mHandler.obtainMessage(EVENT_LOGIN_KME_SUCCESS);
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Runs on the looper of the handler created in onCreate. Returning false lets the Handler's
     * own handleMessage run as well, and the plain Handler built here does nothing in it.
     */
    private final Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == EVENT_LOGIN_FINISH) {

                // Shows the spinner before deciding, so every branch below either hides it or
                // leaves it until a KME message hides it.
                showProcessingHintView(getString(R.string.UserLoginPage_main_logining));

                EvShareUtil.WeiboInfo weiboInfo;
                if (msg.obj instanceof EvShareUtil.WeiboInfo) {
                    weiboInfo = (EvShareUtil.WeiboInfo) msg.obj;
                } else {
                    // If obj is not a WeiboInfo, an empty one is used, so the request gets null
                    // name and id instead of throwing.
                    weiboInfo = new EvShareUtil.WeiboInfo();
                }

                if (msg.arg2 == VALUE_SUCCESS) {

                    if (DEBUG)
                        EvLog.i(TAG, "send message to dataCenter");

                    RequestParam weiboLoginParam = new RequestParam();
                    weiboLoginParam.mMsgID = "P016";
                    weiboLoginParam.mRequestMap.put("nickname", weiboInfo.name);
                    weiboLoginParam.mRequestMap.put("grantcode", weiboInfo.id);
                    // Sends the enum's ordinal, so the server value depends on the declaration
                    // order of EvWeiboType; for example, reordering the constants changes what
                    // granttype means on the wire.
                    weiboLoginParam.mRequestMap.put("granttype", String.valueOf(mWeiBoType.ordinal()));
                    weiboLoginParam.mRequestMap.put("accesstoken", EvShare.getWeiboToken(mWeiBoType));
                    weiboLoginParam.mRequestMap.put("oauthconsumerkey", "YOUR_OAUTH_CONSUMER_KEY");
                    DataProxy.getInstance().requestData(weiboLoginParam);
                } else {
                    EvLog.v("test", "fail!!!!!!!!!");
                    hideHintView();
                    EvToast.show(mContext, "\u5e10\u53f7\u767b\u5f55\u5931\u8d25!");
                }

            } else if (msg.what == EVENT_LOGIN_KME_SUCCESS) {
                // Resets the emoticon database helper so it reloads data for the newly logged-in
                // user. finishPage then closes the listed earlier pages and this one.
                EvLog.i(TAG, "Login Success");
                hideHintView();
                mIsLoginSuccess = true;
                // 登录成功，立即执行readFromDb的操作
                EvLog.i(TAG, "then to resetDbHelper");
                EmoticonManager.getInstance().resetDbHelper();
                EvLog.i(TAG, "then to finish Page");
                finishPage();
            } else if (msg.what == EVENT_LOGIN_KME_FAIL) {

                // Undoes a partial login. It clears the login flag, ID and icon, sets the login
                // time to -1, and wipes the persisted digest, nickname and grant-type list.
                EvAppState.getInstance().getCustomerState().setLogin(false);
                EvAppState.getInstance().getCustomerState().setCustomID(null);
                EvAppState.getInstance().getCustomerState().setIconUrl(null);
                EvAppState.getInstance().getCustomerState().setLoginTime(-1L);

                EvCustomerState.setPasswdDigest(getContext(), null);
                EvCustomerState.setNickName(getContext(), null);
                EvCustomerState.setGrantTypeList(getContext(), null);

                hideHintView();
                EvToast.show(mContext, "\u5e10\u53f7\u767b\u5f55\u5931\u8d25!");
            }
            return false;
        }
    };

    @Override
    protected String getTitleText() {
        return getString(R.string.UserLoginPage_main_title);
    }

    @Override
    protected String getPageName() {
        return "\u767b\u5f55";
    }

    /**
     * The handler is created before any listener is attached, because every login callback posts
     * to mHandler.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();        
        mHandler = new Handler(mCallback);

        setBottomViewVisible(false);
        setContentView(R.layout.user_login_page);

        // A start param of the wrong type only logs an assertion and leaves mParam null.
        if (param instanceof UserLoginPageParam) {
            mParam = (UserLoginPageParam) param;
        } else {
            EvLog.assertMsg(TAG, "param must be " + UserLoginPageParam.class.getSimpleName());
        }

        // 初始化各变量
        mIsLoginSuccess = false;

        mLoginUsername = (EditText) findViewById(R.id.login_username);
        // Pre-fills the stored user name. The watcher is attached only after setText, so the
        // explicit check below sets the button's starting state.
        mLoginUsername.setText(EvCustomerState.getUserName(mContext));
        if (DEBUG)
            EvLog.i(TAG, "username=" + EvCustomerState.getUserName(mContext));
        mLoginUsername.addTextChangedListener(mLoginTextChangeListener);
        mLoginPasssord = (EditText) findViewById(R.id.login_password);
        mLoginPasssord.addTextChangedListener(mLoginTextChangeListener);
        mLogin = (Button) findViewById(R.id.login);
        mLogin.setOnClickListener(mLoginOnClickListener);
        // Same rule as the watcher: enabled only when both trimmed fields are non-empty.
        if (mLoginUsername.getText().toString().trim().length() == 0
            || mLoginPasssord.getText().toString().trim().length() == 0) {
            mLogin.setEnabled(false);
        } else {
            mLogin.setEnabled(true);
        }

        mFindPasswordBtn = (Button) findViewById(R.id.find_password_btn);
        mFindPasswordBtn.setOnClickListener(mFindPasswordOnClickListener);

        // 第三方登录：微博和QQ
        RelativeLayout sinaWeibo = (RelativeLayout) findViewById(R.id.sina_weibo);
        sinaWeibo.setOnClickListener(mSinaWeiboOnClickListener);

        RelativeLayout qqConnect = (RelativeLayout) findViewById(R.id.qq_connect);
        qqConnect.setOnClickListener(mQQConnectOnClickListener);

        resetTopView();

        // 设置键盘升起动画
        setupAnimationForMovingUp();
    }

    /**
     * If the user is already logged in, the page closes at once. When the post-registration flag
     * is set, it is cleared so it acts only once, and the visit is treated as a new, successful
     * login: emoticons are reset and a device token is sent. A logged-in resume without the flag
     * closes the page with mIsLoginSuccess still false.
     */
    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {

        super.onResume(reason);
        if (EvAppState.getInstance().getCustomerState().isLogin()) {
            if (EvCustomerState.getAudoLoginAfterReg(mContext)) {
                EvCustomerState.setAutoLoginAfterReg(mContext, false);
                mIsNewRegister = true;
                mIsLoginSuccess = true;
                EmoticonManager.getInstance().resetDbHelper();
                sendDeviceToken(EvAppState.getInstance().getCustomerState().getCustomID());
            }
            finishPage();
        } else {
            if (DEBUG)
                EvLog.i(TAG, "called onResume,addDataEventListener");
            // Registering on every resume pairs with the removal in onPause, so replies are
            // handled only while the page is in front.
            DataProxy.getInstance().addDataEventListener(mDataListener);
            mIsNewRegister = false;
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {

        EvLog.i(TAG, "page pause:" + System.currentTimeMillis());

        if (DEBUG)
            EvLog.i(TAG, "called onPause,removeDataEventListener");
        // Removing the listener here means replies arriving after the page leaves the front are
        // not handled by this page.
        DataProxy.getInstance().removeDataEventListener(mDataListener);

        // Hides the keyboard and clears focus the same way hideInputMethod does, before the base
        // pause runs.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getOwnerController().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            focusView.clearFocus();
        }
        super.onPause(reason);
    }

    /**
     * Starts the heartbeat and new-event request only after a successful login.
     */
    @Override
    protected void onDestroy() {
        if (mIsLoginSuccess) {
            if (DEBUG)
                EvLog.i(TAG, "here sendHeartBeatPacket");
            // 启动一次心跳包
            ActivityUtil.sendHeartBeatPacket();
            AppSyncUtil.requestNewEventPacket();
        }
        // The result callback is posted on a new Handler tied to the current thread's looper, so
        // it runs after this destroy has finished, as the listener's contract says.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mParam.onLoginResultListener != null) {
                    OnLoginResultListener.LoginResult loginResult = new OnLoginResultListener.LoginResult();
                    loginResult.isLoginSuccess = mIsLoginSuccess;
                    loginResult.isNewRegister = mIsNewRegister;
                    loginResult.extobj = mParam.extObj;
                    mParam.onLoginResultListener.onLoginResult(loginResult);
                }
            }
        });

        // Only pending EVENT_LOGIN_FINISH messages are removed before the handler reference is
        // dropped.
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_LOGIN_FINISH);
        }
        mHandler = null;

        super.onDestroy();
    }

    @Override
    protected boolean onBackKeyClick() {
        hideInputMethod();
        finish();
        return true;
    }

    /**
     * Called only on success paths. It finishes each listed page that is non-null and not yet
     * destroyed, then finishes this page.
     */
    private void finishPage() {

        // 关闭之前所有页面
        if (mParam != null && mParam.mPrePagesToClose != null && mParam.mPrePagesToClose.size() > 0) {
            EvLog.i(TAG, "page size = " + mParam.mPrePagesToClose.size());
            for (AppPage page : mParam.mPrePagesToClose) {
                if (page != null && !page.isDestoryed()) {
                    if (DEBUG)
                        EvLog.i(TAG, "page:" + page.getClass().getSimpleName());
                    page.finish();
                }
            }
        }
        finish();
    }

    /**
     * 请求登录
     * 
     * @param userName
     *            用户名
     * @param passwdDigest
     *            已经生成的的passwdDigest
     */
    private void requireLogin(final String userName, final String passwdDigest) {

        showProcessingHintView(getString(R.string.UserLoginPage_main_logining));
        RequestParam param = new RequestParam();
        param.mMsgID = "D102";
        param.mRequestMap.put("phoneno", userName);
        param.mRequestMap.put("loginpsw", passwdDigest);
        if (mWeiBoType != EvShare.EvWeiboType.WEIBO_TYPE_NONE) {
            param.mRequestMap.put("accesstoken", mAccessToken);
            param.mRequestMap.put("oauthconsumerkey", "YOUR_OAUTH_CONSUMER_KEY");
            param.mRequestMap.put("granttype", mGrantType);
        }    
      
        DataProxy.getInstance().requestData(param);
    }

    /**
     * 发送devicetoken
     */
    private void sendDeviceToken(String customID) {
        RequestParam requestParam = new RequestParam();
        String _deviceId = EvAppState.getInstance().getUniqueDeviceTag();
        if (DEBUG)
            EvLog.i(TAG, "D002, UserLoginPage->sendDeviceToken");
        requestParam.mMsgID = "D002";
        requestParam.exMsg = "UserLoginPage->sendDeviceToken";
        requestParam.mRequestMap.put("type", "1");
        requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
        requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
        requestParam.mRequestMap.put("customerid", customID);
        requestParam.mRequestMap.put("devicetoken", _deviceId);

        if (EvAppState.getInstance().getStbState().isBindRoom()
            && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
            requestParam.mRequestMap.put("bindingrescode", String.valueOf(UserTrackManager.BIND_RESULT_SUCCESS));
            requestParam.mRequestMap.put("bindcode", EvAppState.getInstance().getStbState().getRoomBindCode());
        }

        PushUtil.BaiduPushBindInfo bindInfo = PushUtil.getBindInfo(mContext);
        if (bindInfo != null) {
            requestParam.mRequestMap.put("userid", bindInfo.userid);
            requestParam.mRequestMap.put("channelid", bindInfo.channelid);
        }
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * Hides the soft keyboard only when some view holds focus, then clears that focus.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getOwnerController().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            focusView.clearFocus();
        }
    }

    /**
     * resetTopView：重设置topview风格
     */
    private void resetTopView() {
        if (m_topView.getCustomLeftItem() != null) {
            m_topView.getCustomLeftItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            m_topView.getLeftButton().setIcon(null);
            m_topView.getLeftButton().setText(R.string.close);
            m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
        }

        m_topView.getRightButton().setVisibility(View.VISIBLE);
        m_topView.getRightButton().setText("\u6ce8\u518c");
        m_topView.getRightButton().setOnClickListener(mRegisterListener);
    }

    /**
     * Replies can arrive after the page is destroyed, so the spinner is hidden only while the page
     * is alive.
     */
    private void hideHintView() {
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }
}
