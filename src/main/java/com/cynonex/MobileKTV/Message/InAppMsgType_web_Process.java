/*
 * Shows an in-app message's web page inside a dialog and lets that page call native app features
 * through a JavaScript bridge. Construction builds the dialog around a WebView and a hidden close
 * button, fills the command table and creates the bridge. load records the page origin, loads the
 * URL and reports finish or error to the caller; show then displays the dialog and keeps the
 * listener that is told when the dialog is closed. Every call from the page arrives through one
 * bridge method, which checks the current origin and dispatches on the "cmd" field; handlers
 * answer through setResult with the page's callback id. Handlers that open a native page hide the
 * dialog first, and the shared page-result listener shows it again unless the page has sent
 * "quit".
 */
package com.cynonex.MobileKTV.Message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.page.KtvHomePage;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage;
import com.cynonex.MobileKTV.KTVmeRoom.KTVmeRoomPage;
import com.cynonex.MobileKTV.Match.MatchOnline.BindedPhoneNumberConfirmPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchSong.MatchSongPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchUtil;
import com.cynonex.MobileKTV.Match.Talent.TalentSong.TalentSongPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserBindPhoneNumberPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.qrcode.CaptureQrCodeActivity;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.data.Grade.GradeLevel;
import com.cynonex.common.data.Grade.GradeType;
import com.cynonex.common.jsbridge.JavascriptBridge;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息类型 web处理过程.
 */
public class InAppMsgType_web_Process implements IInAppMsgType_web_Process {

    private Context mContext;
    private static final String TAG = InAppMsgType_web_Process.class.getSimpleName();

    /**
     * Set only by show; closing through the button, the back key or the "quit" command reports
     * true to it, and each of those paths skips the call while it is still null.
     */
    private IInAppMsgType_web_Process.EvListener mEvListener = null;
    /**
     * Created during construction; require does nothing while this is null.
     */
    protected JavascriptBridge m_jsb = null;

    private RelativeLayout mMainView;
    private WebView mWebView;
    private EvImageView mCloseButton;
    private EvDialog mDialog;
    /**
     * Used to post work to the UI thread, to find the foreground page and to open native pages.
     */
    private EvPageControllerBase mCtrl;
    private boolean mLoadingFlag;
    /**
     * Maps each "cmd" value the page may send to its handler; filled once during construction and
     * matched by exact string equality.
     */
    protected HashMap<String, JavascriptBridge.Function> mCmdToMethodMap;

    /**
     * Becomes true only when the page sends "quit" and is never reset, so after that no return
     * from a native page or QR scan shows the dialog again.
     */
    private boolean isQuited = false;

    /**
     * Holds scheme and authority of the URL last passed to load, lowercased; null before load or
     * when that URL is null.
     */
    private String mWebOrigin = null; // 消息所指页面的源，只有它能调用本地方法

    /**
     * Width and height are in dp; a zero in either one makes the dialog fill its parent. The
     * bridge and command table exist once this returns, before load is called.
     */
    public InAppMsgType_web_Process(Context context, EvPageControllerBase ctrl, int width, int height) {
        this.mContext = context;
        this.mCtrl = ctrl;
        mCmdToMethodMap = new HashMap<>();
        isQuited = false;
        EvLog.w(TAG, "isQuited>>>" + isQuited);
        init(width, height);
    }


    /**
     * 初始化.
     *
     * @param width  宽度
     * @param height 高度
     */
    private void init(int width, int height) {
        mDialog = new EvDialog(mContext);
        mDialog.setDialogBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        // Example: 300 x 400 at density 2.0 gives a 600 x 800 pixel dialog; the int cast truncates
        // fractional pixels. A zero in only one dimension still switches both to MATCH_PARENT.
        if (width == 0 || height == 0) {
            mDialog.setDialogWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            mDialog.setDialogHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            mDialog.setDialogWidth((int) (width * EvUIKit.getScreenDensity()));
            mDialog.setDialogHeight((int) (height * EvUIKit.getScreenDensity()));
        }

        // One zero margin object is shared by content and dialog, so the web content reaches the
        // dialog's edges.
        EvMargin margin = new EvMargin(0);
        mDialog.setDialogContentMargin(margin);
        mDialog.setDialogMargin(margin);

        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setBackgroundResource(0);
        mWebView = new WebView(mContext);

        // setLayerType exists only from API 11, so older releases skip the software-layer switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Background resource and colour are both cleared so the WebView is transparent over the
        // dialog's transparent drawable.
        mWebView.setBackgroundResource(0);
        mWebView.setBackgroundColor(0);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(mWebView, webParams);
        // Close button sits in the top-right corner with a 1 dp margin and starts GONE; its click
        // goes to mOnClickListener.
        mCloseButton = new EvImageView(mContext);
        mCloseButton.setBackgroundResource(R.drawable.inapp_message_logo);
        mCloseButton.setOnClickListener(mOnClickListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout
                .LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = (int) (1 * EvUIKit.getScreenDensity());
        params.rightMargin = (int) (1 * EvUIKit.getScreenDensity());
        mCloseButton.setVisibility(View.GONE);
        layout.addView(mCloseButton, params);

        mDialog.setContentView(layout);
        // The back key is routed to mOnBackClickListener.
        mDialog.setOnBackClickListener(mOnBackClickListener);

        // The table is read at call time, so both steps only need to be done before load is
        // called.
        initCmdToMetchMap();
        initJavascriptBridge(mWebView);
    }

    @Override
    public void load(String url, IInAppMsgType_web_Process.EvListener listener) {
        // The origin is stored before loading so that the first bridge call from the new page
        // already has something to be compared with; each call of load replaces it.
        mWebOrigin = getOrigin(url);
        mWebView.loadUrl(url);
        // The client is installed after loadUrl and captures this call's listener.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // On every finished navigation, every message box still showing is hidden, the
                // listener gets true and the bridge is injected again. A page that navigates or
                // redirects therefore reports more than once.
                List<EvMessageBox> lists = EvMessageBox.allShowingMessageBox();
                int len = lists.size();
                for (int i = 0; i < len; i++) {
                    lists.get(i).hide();
                }
                listener.onResult(true);
                m_jsb.injectJavascriptBridge();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onResult(false);
            }
        });

    }

    @Override
    public void show(IInAppMsgType_web_Process.EvListener listener) {
        // The listener is stored after showing; a later show replaces it.
        mDialog.show();
        mEvListener = listener;
    }

    /**
     * hide rather than dismiss keeps the dialog reusable, so mPageResultListener or a later show
     * can bring it back.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.hide();
            if (mEvListener != null) {
                mEvListener.onResult(true);
            }
        }
    };


    /**
     * Back returns true to mark the key press as consumed after hiding the dialog.
     */
    private EvDialog.OnBackClickListener mOnBackClickListener = new EvDialog.OnBackClickListener() {
        @Override
        public boolean onBackClick(EvDialog dialog) {
            mDialog.hide();
            if (mEvListener != null) {
                mEvListener.onResult(true);
            }
            return true;
        }
    };

    /**
     * 注册命令和方法的处理关系
     */
    private void initCmdToMetchMap() {
        // Commands not listed here fall through to MessageFunction's own execute in
        // initJavascriptBridge.
        mCmdToMethodMap.put("logininfo", handleLoginInfo);
        mCmdToMethodMap.put("logout", handleLogout);
        mCmdToMethodMap.put("bindktv", handleBindKtv);
        mCmdToMethodMap.put("bindphonenum", handleBindPhoneNum);
        mCmdToMethodMap.put("gotopage", handleGotoPage);
        mCmdToMethodMap.put("quit", handleQuit);
        mCmdToMethodMap.put("choosesocial", handleSelectWeiboType);
        mCmdToMethodMap.put("sharetosocial", handleShareToWeibo);
    }


    /**
     * When already logged in it replies at once. Otherwise it opens the login page and replies
     * only on a successful login, so a failed or cancelled login leaves the page's callback
     * unanswered.
     */
    private JavascriptBridge.Function handleLoginInfo = new JavascriptBridge.Function() {
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            EvLog.w(TAG, "handleLoginInfo");
            if (EvAppState.getInstance().getCustomerState().isLogin()) {
                EvLog.i(TAG, "login success, set result:" + callbackId + "," + getLoginResponseJSON());
                jsb.setResult(callbackId, getLoginResponseJSON());
            } else {
                jumpToLoginPage(new UserLoginPage.OnLoginResultListener() {
                    @Override
                    public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult lResult) {
                        if (lResult != null && lResult.isLoginSuccess) {
                            EvLog.i(TAG, "login success, set result:" + callbackId + "," + getLoginResponseJSON());
                            jsb.setResult(callbackId, getLoginResponseJSON());
                        }
                    }
                });
            }
        }
    };

    /**
     * Result shape: {"cmd":"logininfo","data":{"customerid":..,"name":..}}. It returns null if
     * building the object throws JSONException.
     */
    protected JSONObject getLoginResponseJSON() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("cmd", "logininfo");

            JSONObject dataObj = new JSONObject();
            dataObj.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
            dataObj.put("name", EvAppState.getInstance().getCustomerState().getCustomName());
            object.put("data", dataObj);
        } catch (JSONException e) {

            e.printStackTrace();
            object = null;
        }

        return object;
    }

    /**
     * Posts to the UI thread before the dialog is hidden and the login page is created.
     */
    protected void jumpToLoginPage(final UserLoginPage.OnLoginResultListener listener) {
        mCtrl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jumpToLoginPage(listener, null);
            }
        });
    }

    /**
     * The dialog is hidden first; mPageResultListener shows it again when the login page returns,
     * unless the page has sent "quit".
     */
    protected void jumpToLoginPage(UserLoginPage.OnLoginResultListener listener, String registerHint) {
        mDialog.hide();
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getCurrentTabIndex());
        param.registerHint = registerHint;
        param.onLoginResultListener = listener;
        mCtrl.requestCreate(UserLoginPage.class, param, mPageResultListener);
    }

    /**
     * Asks for confirmation before logging out. Cancel replies "1"; confirm replies "0" only when
     * KTVTool.loginOut returns true, so a failed logout sends no reply.
     */
    private JavascriptBridge.Function handleLogout = new JavascriptBridge.Function() {
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            AppMessageBox mb = new AppMessageBox(mContext);
            mb.setTitleText("退出");
            mb.setContentText("确定退出K米帐号？");
            mb.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendLogoutResponseJSON(jsb, callbackId, LOGOUT_RESULT_CANCEL);
                }
            });
            mb.addButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (KTVTool.loginOut(mContext)) {
                        sendLogoutResponseJSON(jsb, callbackId, LOGOUT_RESULT_SUCCESS);
                    }
                }
            });
            mb.show();
        }
    };

    /**
     * Replies {"cmd":"logout","data":{"result":..}} and returns false only when building the JSON
     * throws.
     */
    private boolean sendLogoutResponseJSON(JavascriptBridge jsb, String callbackId, String logoutResult) {

        try {
            JSONObject response = new JSONObject();
            response.put("cmd", "logout");
            JSONObject data = new JSONObject();
            data.put("result", logoutResult);
            response.put("data", data);
            jsb.setResult(callbackId, response);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Result codes are sent to the page as strings, not numbers.
     */
    protected static final String LOGOUT_RESULT_CANCEL = "1";
    protected static final String LOGOUT_RESULT_SUCCESS = "0";
    protected static final String LOGOUT_RESULT_FAILURE = "-1";

    /**
     * A room counts as bound only when isBindRoom is true and no demo is showing. A bound room is
     * answered at once with the company code and "0". Otherwise QR capture is started from the
     * foreground page: RESULT_OK replies with the company code read after the scan and "0", and
     * any other result replies "-1". Either way, the dialog is shown again afterwards unless the
     * page has quit.
     */
    private JavascriptBridge.Function handleBindKtv = new JavascriptBridge.Function() {
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            // Local variable despite the m prefix; it is recomputed on every call.
            boolean mIsBindRoom;
            if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState()
                    .isDemoShowing()) {
                mIsBindRoom = true;
            } else {
                mIsBindRoom = false;
            }
            EvLog.v(TAG, "isBindRoom = " + mIsBindRoom);
            if (!mIsBindRoom) {
                EvLog.v(TAG, "start qrcode");
                mCtrl.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mDialog.hide();
                        Intent intent = new Intent(mCtrl, CaptureQrCodeActivity.class);
                        intent.putExtra("SHOWDEMOFLAG", false);
                        // The foreground page hosts startActivityForResult, so one must exist when
                        // the UI thread runs this.
                        EvPageBase pageBase = mCtrl.getForegroundPage();
                        pageBase.startActivityForResult(intent, 65518,
                                new EvPageControllerBase.OnPageControllerResultListener() {
                                    @Override
                                    public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                                        if (resultCode == Activity.RESULT_OK) {
                                            sendBindInfo(jsb, callbackId, EvAppState.getInstance().getStbState()
                                                    .getCompanyCode(), "0");
                                        } else {
                                            // A null company code here makes org.json drop the
                                            // key, so the page receives only {"result":"-1"} in
                                            // data.
                                            sendBindInfo(jsb, callbackId, null, "-1");
                                        }
                                        if (!isQuited) {
                                            EvLog.w(TAG, "isQuited:" + isQuited);
                                            if (mDialog != null) {
                                                mDialog.show();
                                            }
                                        }
                                    }
                                });
                    }
                });
            } else {
                sendBindInfo(jsb, callbackId, EvAppState.getInstance().getStbState().getCompanyCode(), "0");
            }
        }
    };

    /**
     * Builds {"cmd":"bindktv","data":{"companycode":..,"result":..}} and returns false only when
     * building the JSON throws.
     */
    private boolean sendBindInfo(JavascriptBridge jsb, String callbackId, String companyCode, String bindResult) {
        try {
            JSONObject response = new JSONObject();
            response.put("cmd", "bindktv");
            JSONObject data = new JSONObject();
            data.put("companycode", companyCode);
            data.put("result", bindResult);
            response.put("data", data);
            jsb.setResult(callbackId, response);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Replies with cmd "bindktv" and data holding "phoneno" and "result"; it returns false only on
     * JSONException.
     */
    private boolean sendBindPhoneNum(JavascriptBridge jsb, String callbackId, String phoneNum, String bindResult) {
        try {
            JSONObject response = new JSONObject();
            response.put("cmd", "bindktv");
            JSONObject data = new JSONObject();
            data.put("phoneno", phoneNum);
            data.put("result", bindResult);
            response.put("data", data);
            EvLog.d(TAG, "sendBindPhoneNum = " + response.toString());
            jsb.setResult(callbackId, response);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Needs a "data" object; if it is missing the call ends with no reply. id and type become ""
     * when absent. With no stored phone number, the bind page opens and only a successful bind
     * replies. With a stored number, the confirm page opens and its next-step click replies. Both
     * paths store the match customer id and phone first, and neither hides this dialog.
     */
    private JavascriptBridge.Function handleBindPhoneNum = new JavascriptBridge.Function() {
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            String id, type;
            try {
                JSONObject data = params.getJSONObject("data");
                id = data.optString("id");
                type = data.optString("type");
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
                return;
            }

            if (TextUtils.isEmpty(EvCustomerState.getPhoneNumber(mContext))) {
                UserBindPhoneNumberPage.UserBindPhoneNumberPageParam param = new UserBindPhoneNumberPage.UserBindPhoneNumberPageParam(getCurrentTabIndex());
                param.hint = mContext.getResources().getString(R.string.match_user_bind_phone_page_hint);
                param.activityId = id;
                param.activityType = type;
                param.onBindResultListener = new UserBindPhoneNumberPage.OnBindResultListener() {
                    @Override
                    public void onBindResult(boolean bSuccess, Object onBindResultParam) {
                        if (bSuccess) {
                            // 设置赛事客户与手机号
                            MatchUtil.setMatchCustomerId(mContext, EvAppState.getInstance().getCustomerState()
                                    .getCustomID());
                            MatchUtil.setMatchPhoneNumber(mContext, EvCustomerState.getPhoneNumber(mContext));

                            sendBindPhoneNum(jsb, callbackId, EvCustomerState.getPhoneNumber(mContext), "0");
                        }
                    }
                };
                mCtrl.requestCreate(UserBindPhoneNumberPage.class, param);
            } else {
                BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam param = new BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam(getCurrentTabIndex());
                param.matchId = id;
                param.matchType = type;
                param.OnConfirmNextStepOnClickListener = new BindedPhoneNumberConfirmPage
                        .OnConfirmNextStepOnClickListener() {

                    @Override
                    public void onConfirmNextStepOnClick(AppPage bindedPhoneNumberConfirmPage) {
                        EvLog.i(TAG, "here");
                        // The confirm page is finished only if it still exists and is not
                        // destroyed; the reply is sent either way.
                        if (bindedPhoneNumberConfirmPage != null && !bindedPhoneNumberConfirmPage.isDestoryed()) {
                            EvLog.i(TAG, "here");
                            bindedPhoneNumberConfirmPage.finish();
                        }
                        EvLog.i(TAG, "here");
                        // 设置赛事客户与手机号
                        MatchUtil.setMatchCustomerId(mContext, EvAppState.getInstance().getCustomerState()
                                .getCustomID());
                        MatchUtil.setMatchPhoneNumber(mContext, EvCustomerState.getPhoneNumber(mContext));

                        sendBindPhoneNum(jsb, callbackId, EvCustomerState.getPhoneNumber(mContext), "0");
                    }
                };
                mCtrl.requestCreate(BindedPhoneNumberConfirmPage.class, param);
            }
        }
    };

    /**
     * Values of data.type for the "gotopage" command, compared as strings, so "9" selects the web
     * page but 9 sent as a number reaches getString as "9" too.
     */
    protected static final String GOTO_TALENT_SELECT_SONG_PAGE = "1";
    protected static final String GOTO_MATCH_SELECT_SONG_PAGE = "2";
    protected static final String GOTO_MYKME_PAGE = "3";
    protected static final String GOTO_RECORD_PAGE = "4";
    protected static final String GOTO_EVENT_DETAIL_PAGE = "5";
    protected static final String GOTO_KTVME_ROOM_PAGE = "6";
    protected static final String GOTO_INTONATION_PAGE = "7";
    protected static final String GOTO_COMPANY_HOME_PAGE = "8";
    protected static final String GOTO_WEB_PAGE = "9";


    /**
     * Sends no reply; the navigation runs on the UI thread.
     */
    private JavascriptBridge.Function handleGotoPage = new JavascriptBridge.Function() {
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            EvLog.w(TAG, "handleGotoPage");
            mCtrl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gotoPageByType(params);
                }
            });
        }
    };

    /**
     * Reports true to the show listener, latches isQuited and hides the dialog; no reply goes back
     * to the page.
     */
    private JavascriptBridge.Function handleQuit = new JavascriptBridge.Function() {
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            mCtrl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EvLog.w(TAG, "handleQuit");
                    if (mEvListener != null) {
                        mEvListener.onResult(true);
                    }

                    isQuited = true;
                    EvLog.w(TAG, "isQuited:" + isQuited);
                    if (mDialog != null) {
                        mDialog.hide();
                    }
                }
            });
        }
    };

    /**
     * data.socialtypes is a comma-separated list of codes. Example: "0,4,x" gives
     * [WEIBO_TYPE_SINA, WEIBO_TYPE_QZONE] because "x" maps to NONE. Codes are not trimmed, so " 4"
     * is dropped. A missing key, an empty string or no known codes leaves the list null when it is
     * handed to the selector. After a choice it replies at once if that platform is logged in,
     * otherwise after a successful login; a failed login sends nothing.
     */
    protected JavascriptBridge.Function handleSelectWeiboType = new JavascriptBridge.Function() {

        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            ArrayList<EvShare.EvWeiboType> weiboTypes = null;
            try {
                // 获取要展示的socialtypes
                String typeString = params.getJSONObject("data").getString("socialtypes");
                EvLog.i(TAG, "socialtypes=" + typeString);
                if (!EvStringUtil.isEmpty(typeString)) {
                    // 将socialtypes转为数组
                    String[] types = typeString.split(",");
                    if (types.length > 0) {
                        // 将类型数据转为weiboTypes Ev自定义类型
                        EvShare.EvWeiboType defaultType = EvShare.EvWeiboType.WEIBO_TYPE_NONE;
                        for (String typeCode : types) {
                            EvShare.EvWeiboType weiboType = getWeiboTypeWithTypeCode(typeCode);
                            EvLog.i(TAG, ",type=" + weiboType);
                            if (weiboType != EvShare.EvWeiboType.WEIBO_TYPE_NONE) {
                                if (weiboTypes == null) {
                                    weiboTypes = new ArrayList<EvShare.EvWeiboType>();
                                }
                                weiboTypes.add(weiboType);
                                EvLog.i(TAG, "size=" + weiboTypes.size());
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                weiboTypes = null;
                e.printStackTrace();
            } catch (Exception e) {
                weiboTypes = null;
            }
            ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_TEXT_PIC, false, weiboTypes, new
                    ShareTypeSelectView.IOnSelectShareTypeListener() {

                        @Override
                        public void onSelected(final EvShare.EvWeiboType type) {
                            EvLog.i(TAG, "select weibo type : " + type.name());
                            // 判断是否已登录此平台
                            if (EvShare.isLogin(type)) {
                                jsb.setResult(callbackId, getWeiboTypeResponseJSON(type));
                            } else {
                                // 进入登录流程
                                EvShare.Login(type, new WeiboLoginListener() {

                                    @Override
                                    public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType loginType,
                                                        boolean isSuccess) {
                                        if (isSuccess) {
                                            // The reply uses the type reported by the login
                                            // callback, not the one selected.
                                            jsb.setResult(callbackId, getWeiboTypeResponseJSON(loginType));
                                        } else {
                                            EvLog.w(TAG, "weibo login fail!");
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    };

    /**
     * Result is always "0". For a type that has no code, socialtype is null and org.json leaves
     * the key out. It returns null on JSONException.
     */
    protected JSONObject getWeiboTypeResponseJSON(EvShare.EvWeiboType type) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("cmd", "choosesocial");

            JSONObject dataObj = new JSONObject();
            dataObj.put("result", "0");


            dataObj.put("socialtype", getTypeCodeWithWeiboType(type));
            object.put("data", dataObj);
        } catch (JSONException e) {

            e.printStackTrace();
            object = null;
        }

        return object;
    }

    /**
     * Inverse of getWeiboTypeWithTypeCode. Codes are not contiguous: 2, 3, 7 and 8 have no type,
     * and NONE or any unlisted type yields null.
     */
    private String getTypeCodeWithWeiboType(EvShare.EvWeiboType type) {
        String typeCode = null;
        if (type == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
            typeCode = "0";
        } else if (type == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT) {
            typeCode = "1";
        } else if (type == EvShare.EvWeiboType.WEIBO_TYPE_QZONE) {
            typeCode = "4";
        } else if (type == EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND) {
            typeCode = "5";
        } else if (type == EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
            typeCode = "9";
        } else if (type == EvShare.EvWeiboType.WEIBO_TYPE_SMS) {
            typeCode = "6";
        } else if (type == EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND) {
            typeCode = "10";
        } else if (type == EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
            typeCode = "11";
        }

        return typeCode;
    }

    /**
     * Exact string match only, so "00" or " 0" give WEIBO_TYPE_NONE, as do null and empty input.
     */
    private EvShare.EvWeiboType getWeiboTypeWithTypeCode(String type) {
        EvShare.EvWeiboType weiboType = EvShare.EvWeiboType.WEIBO_TYPE_NONE;
        if (EvStringUtil.isEmpty(type)) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_NONE;
        } else if (type.equals("0")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_SINA;
        } else if (type.equals("1")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_TENCENT;
        } else if (type.equals("4")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_QZONE;
        } else if (type.equals("5")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND;
        } else if (type.equals("6")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_SMS;
        } else if (type.equals("9")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT;
        } else if (type.equals("10")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND;
        } else if (type.equals("11")) {
            weiboType = EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT;
        }

        return weiboType;
    }

    protected JavascriptBridge.Function handleShareToWeibo = new JavascriptBridge.Function() {

        @Override
        public void execute(JSONObject params, String callbackId, JavascriptBridge jsb) {
            processShareToWeibo(params, callbackId, jsb);
        }
    };

    /**
     * Null params end with no reply. An unknown or empty socialtype shows a toast and also sends
     * no reply. title, content, imageurl and jumpurl are all read with getString, so a missing one
     * throws, is caught below, and nothing is shared.
     */
    private void processShareToWeibo(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
        if (params == null) {
            return;
        }
        JSONObject data;
        try {
            ShareEditPage.ShareEditPageParam pageParam = new ShareEditPage.ShareEditPageParam(getCurrentTabIndex());
            pageParam.appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
            pageParam.shareSrcType = EvShare.ShareDataType.SRC_TYPE_TEXT_PIC;
            data = params.getJSONObject("data");
            EvLog.i(TAG, "data:" + data);
            final String type = data.getString("socialtype");
            pageParam.weiboType = getWeiboTypeWithTypeCode(type);
            if (EvStringUtil.isEmpty(type) || pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_NONE) {
                EvLog.i(TAG, "weibo type error:" + type);
                EvToast.show(mContext, "不支持的微博类型");
                return;
            }
            pageParam.shareTitle = data.getString("title");
            pageParam.shareText = data.getString("content");
            pageParam.picUrl = data.getString("imageurl");
            pageParam.linkUrl = data.getString("jumpurl");

            pageParam.finishListener = new IOnEventListener() {

                @Override
                public void onEvent(Object arg) {
                    // Non-Integer results are ignored. Integers outside -1..1 are clamped to -1: 5
                    // becomes -1, while 0 and 1 pass through. The reply echoes the page's original
                    // code string.
                    if (arg != null && arg instanceof Integer) {
                        int result = (Integer) arg;
                        if (result > 1 || result < -1) {
                            result = -1;
                        }
                        try {
                            // 发送执行结果回给h5
                            JSONObject respObj = new JSONObject();
                            respObj.put("cmd", "sharetosocial");
                            JSONObject dataObj = new JSONObject();
                            dataObj.put("result", String.valueOf(result));
                            dataObj.put("socialtype", type);
                            respObj.put("data", dataObj);
                            jsb.setResult(callbackId, respObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            preProcessShare(pageParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * && binds tighter than ||, so the edit page is used for (WEIBO_TYPE_SINA without the app
     * installed) or for any WEIBO_TYPE_TENCENT share. Example: WEIBO_TYPE_SINA with the app
     * installed goes to SharePreProcessor, like every other type.
     */
    private void preProcessShare(ShareEditPage.ShareEditPageParam pageParam) {
        // 新浪微博未安装或腾讯微博时进入分享编辑页
        if (pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_SINA && !EvShareUtil.isWeiboInstalled(mContext, EvShare
                .EvWeiboType.WEIBO_TYPE_SINA) || pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT) {
            mCtrl.requestCreate(ShareEditPage.class, pageParam);
            return;
        }
        SharePreProcessor.getInstance().preProcessShare(pageParam);
    }

    /**
     * A missing "data" or "type" key, or a missing id for the types that need one, throws
     * JSONException, which is caught and logs only. An unknown or empty type does nothing and
     * leaves the dialog visible.
     */
    private void gotoPageByType(JSONObject params) {
        try {
            JSONObject data = params.getJSONObject("data");
            String type = data.getString("type");
            if (!EvStringUtil.isEmpty(type)) {
                if (GOTO_TALENT_SELECT_SONG_PAGE.equals(type)) {
                    gotoTalentSelectionSongsPage();
                } else if (GOTO_MATCH_SELECT_SONG_PAGE.equals(type)) {
                    String matchid = data.getString("matchid");
                    gotoMatchSelectionSongsPage(matchid);
                } else if (GOTO_MYKME_PAGE.equals(type)) {
                    String customerid = data.getString("customerid");
                    gotoMyKmePage(customerid);
                } else if (GOTO_RECORD_PAGE.equals(type)) {
                    String recordid = data.getString("recordid");
                    gotoRecordPage(recordid);
                } else if (GOTO_EVENT_DETAIL_PAGE.equals(type)) {
                    String dynamicid = data.getString("dynamicid");
                    gotoEventDetailPage(dynamicid);
                } else if (GOTO_KTVME_ROOM_PAGE.equals(type)) {
                    gotoKTVmeRoomPage();
                } else if (GOTO_INTONATION_PAGE.equals(type)) {
                    handleGotoIntonationPage(data);
                } else if (GOTO_COMPANY_HOME_PAGE.equals(type)) {
                    handleGotoCompanyHomePage(data);
                } else if (GOTO_WEB_PAGE.equals(type)) {
                    handleGotoWebPage(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when there is no controller, no foreground page, or that page is not resumed. The
     * cast requires a resumed foreground page to be an AppPage.
     */
    private int getCurrentTabIndex() {
        int currentTabIndex = -1;
        if (mCtrl != null) {
            EvPageBase pagebase = mCtrl.getForegroundPage();
            if (pagebase != null && pagebase.isResume()) {
                currentTabIndex = ((AppPage) pagebase).getTabIndex();
            }
        }
        return currentTabIndex;
    }

    /**
     * Shared by every page this class opens with a result listener; it restores the dialog when
     * such a page reports back, unless the page has sent "quit".
     */
    private EvPageControllerBase.EvPageCreateParam.OnPageResultListener mPageResultListener = new EvPageControllerBase
            .EvPageCreateParam.OnPageResultListener() {
        @Override
        public void onPageResult(Object pageResult) {
            if (!isQuited) {
                EvLog.w(TAG, "isQuited:" + isQuited);
                if (mDialog != null) {
                    mDialog.show();
                }
            }
        }
    };

    /**
     * Each goto helper hides the dialog only when it actually creates a page, so a rejected id
     * leaves the dialog as it was.
     */
    private void gotoTalentSelectionSongsPage() {
        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getCurrentTabIndex());
        param.typeCode = "21";
        param.title = "选歌参赛";
        param.withBottom = false;
        param.searchEnable = true;
        param.searchInCurPage = true;
        mDialog.hide();
        mCtrl.requestCreate(TalentSongPage.class, param, mPageResultListener);
    }

    private void gotoMatchSelectionSongsPage(String matchid) {
        // An empty id skips navigation without any reply or hide.
        if (!EvStringUtil.isEmpty(matchid)) {
            CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getCurrentTabIndex());
            param.title = "选歌参赛";
            param.matchId = matchid;
            param.withBottom = false;
            param.searchEnable = true;
            param.searchInCurPage = true;
            mDialog.hide();
            mCtrl.requestCreate(MatchSongPage.class, param, mPageResultListener);
        }
    }

    private void gotoMyKmePage(String customerid) {
        if (!EvStringUtil.isEmpty(customerid)) {
            KmeHomePage.KmeHomePageParams params = new KmeHomePage.KmeHomePageParams(getCurrentTabIndex());
            params.customerid = customerid;
            mDialog.hide();
            mCtrl.requestCreate(KmeHomePage.class, params, mPageResultListener);
        }
    }

    private void gotoRecordPage(String recordid) {
        if (!EvStringUtil.isEmpty(recordid)) {
            RecordPlayPage.RecordPlayPageParam param = new RecordPlayPage.RecordPlayPageParam(getCurrentTabIndex());
            param.recordId = recordid;
            mDialog.hide();
            mCtrl.requestCreate(RecordPlayPage.class, param, mPageResultListener);
        }
    }

    private void gotoEventDetailPage(String dynamicid) {
        if (!EvStringUtil.isEmpty(dynamicid)) {
            DynamicDetailPage.DynamicDetailPageParams param = new DynamicDetailPage.DynamicDetailPageParams(getCurrentTabIndex());
            param.entranceType = DynamicDetailPage.EDEntranceType.PushMsg;
            param.dynamicID = dynamicid;
            mDialog.hide();
            mCtrl.requestCreate(DynamicDetailPage.class, param, mPageResultListener);
        }
    }

    private void gotoKTVmeRoomPage() {
        mDialog.hide();
        mCtrl.requestCreate(KTVmeRoomPage.class, new KTVmeRoomPage.KTVmeRoomPageParam(getCurrentTabIndex()), mPageResultListener);
    }


    /**
     * All fields come from optString, so missing keys become "". With gradeType 0 and no song id
     * or singer id, the KTVmeRoomPage opens instead. Otherwise the page opens only if
     * IntonationPage.canCreateInstance allows it; if not, nothing happens and the dialog stays.
     * The event id is read from the key "evendid" as written.
     */
    private void handleGotoIntonationPage(JSONObject data) {
        try {
            EvLog.v(TAG, "handleKGe data = " + data.toString());
            final String songId = data.optString("songid");
            String songName = data.optString("songname");
            String singerId = data.optString("singerid");
            String singerName = data.optString("singername");
            String gradeCode = data.optString("gradetype");
            final int gradeType = GradeType.getGradeTypeByStr(gradeCode);
            final int gradeLevel = GradeLevel.getLevelByStr(data.optString("gradelevel"));
            final String stageIndex = data.optString("stageindex");
            final String eventId = data.optString("evendid");
            IntonationPage.IntonationPageParam param = null;
            if (gradeType == 0 && (TextUtils.isEmpty(songId) || TextUtils.isEmpty(singerId))) {
                mDialog.hide();
                mCtrl.requestCreate(KTVmeRoomPage.class, new AppPage.AppPageParam(getCurrentTabIndex()), mPageResultListener);
            } else {
                param = new IntonationPage.IntonationPageParam(getCurrentTabIndex());
                param.gradeType = gradeType;
                param.gradeLevel = gradeLevel;
                param.type = IntonationPage.IntonationPageType.Record;
                param.songId = songId;
                param.songName = songName;
                param.singerId = singerId;
                param.singerName = singerName;
                param.listenerOnFinishKGe = new IntonationPage.OnFinishKGeListener() {
                    @Override
                    public void onFinish(IntonationPage.IntonationResult result) {
                        // A null result sends nothing. A non-null result is pushed to the page
                        // through require as a "graderesult" message with no callback, so the page
                        // gets no callback id for it.
                        if (result != null) {
                            try {
                                JSONObject gradeReuslt = new JSONObject();
                                gradeReuslt.put("cmd", "graderesult");
                                JSONObject data = new JSONObject();
                                data.put("eventid", eventId);
                                data.put("gradelevel", gradeLevel);
                                data.put("gradetype", gradeType);
                                data.put("stageindex", stageIndex);
                                data.put("songid", songId);
                                // recordTime is divided by 1000 before it is sent.
                                data.put("recordtime", result.recordTime / 1000 );
                                data.put("recordscore", result.recordScore);
                                data.put("resid", result.recordResId);
                                data.put("recordstatus", result.recordStatus);
                                gradeReuslt.put("data", data);

                                EvLog.i(TAG, "gradeResult = " + gradeReuslt.toString());

                                require(gradeReuslt, null);
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }
                };
                EvLog.d(TAG, "Intonation canCreateInstance = " + IntonationPage.canCreateInstance());
                if (IntonationPage.canCreateInstance()) {
                    mDialog.hide();
                    mCtrl.requestCreate(IntonationPage.class, param, mPageResultListener);
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

    }

    /**
     * Unlike the other helpers, this takes the tab index and the controller from the foreground
     * page itself, so a foreground AppPage is required whenever mCtrl is set. A missing companyid
     * becomes "".
     */
    private void handleGotoCompanyHomePage(JSONObject data) {
        String companyId = data.optString("companyid");
        KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
        param.id = companyId;

        if (mCtrl != null) {
            AppPage pageBase = (AppPage) mCtrl.getForegroundPage();

            mDialog.hide();
            param.tabIndex = pageBase.getTabIndex();
            pageBase.getOwnerController().requestCreate(KtvHomePage.class, param, mPageResultListener);
        }
    }

    private void handleGotoWebPage(JSONObject data) {
        // A missing url becomes "" and the web page is still opened.
        String url = data.optString("url");
        CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(getCurrentTabIndex());
        param.url = url;
        mDialog.hide();
        mCtrl.requestCreate(CommonWebPage.class, param, mPageResultListener);
    }


    /**
     * Pushes a message from native code to the page under the bridge name "LocalAppToWebCallback".
     */
    public void require(JSONObject params, JavascriptBridge.Callback callback) {
        if (m_jsb != null) {
            m_jsb.require("LocalAppToWebCallback", params, callback);
        }
    }

    private static String getOrigin(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return (uri.getScheme() + "://" + uri.getAuthority()).toLowerCase(Locale.US);
    }

    /**
     * All page-to-native traffic enters through the single method "WebToLocalAppCallback";
     * MessageFunction receives the dialog and handles any cmd missing from the table.
     */
    private void initJavascriptBridge(WebView webView) {
        m_jsb = new JavascriptBridge(webView);

        m_jsb.addJavaMethod("WebToLocalAppCallback", new MessageFunction(mDialog) {
            @Override
            public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
                // Calls are ignored with no reply once the WebView shows a page from a different
                // origin. Before any load, a WebView with no URL gives null on both sides, and the
                // check passes.
                if (!TextUtils.equals(getOrigin(mWebView.getUrl()), mWebOrigin)) {
                    return; // 跳转到别的站点后不再响应
                }

                EvLog.w(TAG, "params = " + params.toString());
                try {
                    // A missing "cmd" throws and is caught below, as are exceptions raised inside
                    // a handler; in both cases the page gets no reply.
                    String cmd = params.getString("cmd");
                    EvLog.w(TAG, "cmd = " + cmd);
                    if (mCmdToMethodMap.containsKey(cmd)) {
                        JavascriptBridge.Function handleFunction = mCmdToMethodMap.get(cmd);
                        handleFunction.execute(params, callbackId, jsb);
                    } else {
                        super.execute(params, callbackId, jsb);
                    }
                } catch (Exception jse) {
                    jse.printStackTrace();
                }

            }

        });
    }


}
