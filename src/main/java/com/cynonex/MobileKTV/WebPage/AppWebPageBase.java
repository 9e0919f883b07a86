/*
 * Hosts a web page inside an app page and lets the page script and native code call each other
 * through a JavaScript bridge. Page requests arrive at the native method WebToLocalAppCallback,
 * which looks up their "cmd" value in a map of handler objects. Those handlers may open native
 * pages, send song operations to a bound room, share, pay or log in, and they usually answer
 * through the bridge with a JSON object holding a cmd and a data object. Native code pushes
 * messages the other way with require(). Each page load carries custom HTTP headers built from the
 * login, room-binding and city state. A download link starts a worker thread that resolves the
 * file name, then posts to a Handler that asks the user before queueing the file with the system
 * download service.
 */
package com.cynonex.MobileKTV.WebPage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.page.BaseWebViewPage;
import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.AppWebView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageController;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.KtvHomePage;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage;
import com.cynonex.MobileKTV.KTVmeRoom.KTVmeRoomPage;
import com.cynonex.MobileKTV.Match.MatchOnline.BindedPhoneNumberConfirmPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchSong.MatchSongPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchUtil;
import com.cynonex.MobileKTV.Match.Talent.TalentSong.TalentSongPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.ModifyBindPhonePage;
import com.cynonex.MobileKTV.MyKme.Member.UserBindPhoneNumberPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.qrcode.CaptureQrCodeActivity;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.Upgrade.AppUpgradeManager;
import com.cynonex.MobileKTV.utils.Upgrade.EvAppDownloadUtil;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.Pay.EvWXAppPay;
import com.cynonex.common.Pay.IOnWXPayListener;
import com.cynonex.common.Pay.PayResult;
import com.cynonex.common.data.Grade.GradeLevel;
import com.cynonex.common.data.Grade.GradeType;
import com.cynonex.common.jsbridge.BaseFunction;
import com.cynonex.common.jsbridge.JavascriptBridge;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses customise it through overridable hooks. isReceivePageMsgEnable, checkLoginInfoEnable
 * and checkCityInfoEnable default to off, and resizeLayoutWhenKeyboardShowEnable defaults to on.
 * Extra bridge commands can be added with addCmdToMetchMap once onCreate has built the map.
 */
public class AppWebPageBase extends BaseWebViewPage {
    /**
     * Maps a bridge "cmd" string to its handler. It is created in onCreate before initPageView
     * fills it. A later put with an existing key replaces the built-in handler, so a subclass can
     * take over a command.
     */
    protected HashMap<String, JavascriptBridge.Function> mCmdToMethodMap;
    private static final String TAG = AppWebPageBase.class.getSimpleName();
    private AppWebView m_webView = null;
    protected String mTitleText = "";
    protected Context m_context = null;
    protected JavascriptBridge m_jsb = null;
    private ProgressBar mProgressBar = null;
    protected ViewFlipper mViewFlipper = null;
    private Button mReloadBtn = null;
    private static final boolean ENABLE_BLOCK_IMAGE = false;
    private static final String HTTP_HEADER_KEY_VERSION = "version";
    private static final String HTTP_HEADER_KEY_NAME = "name";
    private static final String HTTP_HEADER_KEY_CUSTOMERID = "customerid";
    private static final String HTTP_HEADER_KEY_COMPANYCODE = "companycode";
    private static final String HTTP_HEADER_KEY_DEVICETAG = "devicetag";
    private static final String HTTP_HEADER_KEY_DEVICEIMEI = "deviceimei";
    private static final String HTTP_HEADER_KEY_LOCALINFO = "localinfo";
    /**
     * Values placed in the "result" field of the logout reply: "0" after a confirmed logout that
     * succeeded, "1" when the user cancels.
     */
    protected static final String LOGOUT_RESULT_SUCCESS = "0";
    protected static final String LOGOUT_RESULT_CANCEL = "1";
    protected static final String LOGOUT_RESULT_FAILURE = "-1";

    private static final String HTTP_HEADER_KEY_USERAGENT = "KtvmeAgent";

    /**
     * Message ID used both to register the order-detail reply listener and to tag the request, so
     * the listener can pick its own reply out of all data events.
     */
    private static final String CMDID_SEND_ORDER_DETAIL = "DA30";

    /**
     * Close icon beside the back icon. It starts invisible and is shown once the user has moved
     * back within the web history, so the page can then be left in one tap.
     */
    private ImageView mCustomTopCloseView = null;
    /**
     * Child indexes of mViewFlipper: index 0 holds the web view, index 1 the error view with the
     * reload button.
     */
    private static final int WEBVIEW_PATE = 0;
    private static final int ERROR_PAGE = 1;

    /**
     * What codes handled by mCallback. MSG_NOTICE_DOWNLOAD carries a String[] of url, file name
     * and size text. MSG_SHOW_WAIT_VIEW uses arg1 as a show flag and obj as the hint text.
     */
    private static final int MSG_NOTICE_DOWNLOAD = 10;
    private static final int MSG_REFRESH_TITLE = 11;
    private static final int MSG_SHOW_WAIT_VIEW = 12;
    /**
     * True until the first onResume has run. The login and city checks use it, so the first resume
     * records the starting values and later resumes compare against them.
     */
    private boolean mIsFirstPageIn = true;
    /**
     * Last city pushed to the page. It stays null until checkCityInfo first finds a recently
     * visited city.
     */
    private CityInfo mCityInfo = null;
    /**
     * Customer id and name seen at the previous resume, compared by checkLoginInfo to detect a
     * change of user.
     */
    private String mCustomerId = null;
    private String mCustomerName = null;

    // kge page
    protected static final String GOTO_TALENT_SELECT_SONG_PAGE = "1";
    /**
     * Values of data.type accepted by gotoPageByType, along with "1" above. Each maps to one
     * native page, and any other value is ignored.
     */
    protected static final String GOTO_MATCH_SELECT_SONG_PAGE = "2";
    protected static final String GOTO_MYKME_PAGE = "3";
    protected static final String GOTO_RECORD_PAGE = "4";
    protected static final String GOTO_EVENT_DETAIL_PAGE = "5";
    protected static final String GOTO_KTVME_ROOM_PAGE = "6";
    protected static final String GOTO_INTONATION_PAGE = "7";
    protected static final String GOTO_COMPANY_HOME_PAGE = "8";
    protected static final String GOTO_WEB_PAGE = "9";

    /**
     * Runs on the looper of mHandler, so bridge and worker-thread code can change views through
     * messages. Returning false lets the Handler also run its own handleMessage, which does
     * nothing more for a plain Handler.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTICE_DOWNLOAD: {
                    // Array built by GetFileNameThread: index 0 is the url, 1 the resolved file
                    // name, 2 the formatted size text.
                    String[] data = (String[]) msg.obj;
                    // 弹出确认窗口（确认是否下载：文件名，文件大小）
                    mMsgBox = new AppMessageBox(m_context);
                    mMsgBox.setTitleText("提示");
                    mMsgBox.setContentText("确认下载\"" + data[1] + "\"？\n文件大小：" + data[2]);
                    // 取消按钮
                    mMsgBox.addButton("取消", new View.OnClickListener() {

                        // Cancel takes no further action, and nothing is downloaded.
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // 确定按钮
                    mMsgBox.addButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirm passes the url and the file name to downloadFile, which
                            // queues the request with the system DownloadManager.
                            downloadFile(data[0], data[1]);
                        }
                    });

                    mMsgBox.show();
                    break;
                }

                case MSG_REFRESH_TITLE: {
                    // mTitleText is written by the bridge, by the title listener and by the load
                    // callbacks. This message copies it into the top bar on the handler's thread.
                    m_topView.getCenterButton().setText(mTitleText);
                    break;
                }

                case MSG_SHOW_WAIT_VIEW:
                    // arg1 is 1 to show the processing hint with obj as its text, and any other
                    // value hides it. showHintView builds these messages.
                    if (msg.arg1 == 1) {
                        String text = (String) msg.obj;
                        showProcessingHintView(text);
                    } else {
                        hideProcessingHintView();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the page. Messages sent from other threads then run mCallback on that thread.
     */
    private Handler mHandler = new Handler(mCallback);

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        m_context = getContext();
        // The map must exist before initPageView, because initWebView fills it through
        // initCmdToMetchMap. checkLoginUser then decides whether joining a match needs the phone
        // confirmation page.
        mCmdToMethodMap = new HashMap<String, JavascriptBridge.Function>();
        initPageView();
        checkLoginUser();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // Registers by tag on each resume and unregisters on pause, so page messages arrive only
        // between resume and pause.
        if (this.isReceivePageMsgEnable()) {
            EvPageMsgHandler.getInstance().registerListener(this.getTag(), mOnPageMsgListener);
        }

        // With resizing on, the window shrinks when the keyboard opens, which keeps input fields
        // in the page visible. onPause switches back to pan mode.
        if (this.resizeLayoutWhenKeyboardShowEnable()) {
            // 设置新页面，弹出键盘不遮挡控件
            super.getOwnerController().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Both checks read mIsFirstPageIn before it is cleared. The first resume therefore only
        // records state, and later resumes compare against it.
        this.checkCityInfo(mIsFirstPageIn);
        this.checkLoginInfo(mIsFirstPageIn);
        if (mIsFirstPageIn) {
            mIsFirstPageIn = false;
        }
    }

    @Override
    protected String getTitleText() {

        return mTitleText;
    }

    /**
     * @brief 是否处理基类页面抛出的消息
     * @return
     */
    protected boolean isReceivePageMsgEnable() {

        // Off by default. A subclass returning true receives refresh and bottom-tab messages
        // through mOnPageMsgListener.
        return false;
    }

    /**
     * Messages are dispatched through the shared EvPageMsgHandler, and the tag test drops any
     * message addressed to another page.
     */
    private CustomListeners.IOnPageMsgListener mOnPageMsgListener = new CustomListeners.IOnPageMsgListener() {

        @Override
        public void onPageMsg(String tag, int msgType) {
            if (EvStringUtil.isEqual(tag, getTag(), false)) {
                switch (msgType) {
                    case EvPageMsgHandler.MSG_REFRESH_PAGE:
                        processPageMsgRefresh();
                        break;
                    case EvPageMsgHandler.MSG_CLICK_BOTTOM_TAB:
                        processPageMsgClickBottomTab();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Pushes the current city and login JSON to the page without a callback. Either argument is
     * null if building its JSON failed.
     */
    protected void processPageMsgRefresh() {
        require(getCurrentCityResponseJson(), null);
        require(getCurrentLoginJson(), null);
    }

    /**
     * Empty hook for subclasses. It is called when a bottom-tab click message is addressed to this
     * page.
     */
    protected void processPageMsgClickBottomTab() {

    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        if (this.isReceivePageMsgEnable()) {
            EvPageMsgHandler.getInstance().unregisterListener(this.getTag());
        }

        if (this.resizeLayoutWhenKeyboardShowEnable()) {
            // Pan mode is set back before the page pauses, so pages shown afterwards do not
            // inherit the resize behaviour.
            super.getOwnerController().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        super.onPause(reason);
    }
    @Override
    protected void onDestroy() {

        // 停服务
        StbSongOptOperation.getInstance().stop(this);

        // sendOrderDetailToDC adds the order-detail listener lazily. The flag avoids removing a
        // listener that was never added.
        if (isDataListenerAdded) {
            DataProxy.getInstance().removeDataEventListener(mSendOrderDetailDataListener);
            isDataListenerAdded = false;
        }

        if (m_webView != null) {
            // Listeners are detached before destroy, so the wrapper and the web view no longer
            // hold callbacks into this page.
            m_webView.setOnReceiveWebTitleListener(null);
            m_webView.getWebView().setDownloadListener(null);
            m_webView.destroy();

            // 释放webview
            m_webView.removeAllViews();

            m_webView = null;
        }

        // 释放线程
        if (mGetFileNameThread != null) {
            // Cancelling only clears the thread's active flag. Its network request still finishes,
            // but it posts no download prompt.
            mGetFileNameThread.cancel();
            mGetFileNameThread = null;
        }

        // 移除事件
        mHandler.removeMessages(MSG_NOTICE_DOWNLOAD);
        // Pending download prompts and title refreshes are dropped, so they cannot touch the views
        // of a destroyed page.
        mHandler.removeMessages(MSG_REFRESH_TITLE);

        // 移除下载监听
        EvAppDownloadUtil.removeFinishListener(mDownloadFinishListener);

        // Hides any open download prompt so it does not outlive the page.
        if (mMsgBox != null) {
            mMsgBox.hide();
            mMsgBox = null;
        }

        // The base class is destroyed last, after this class has released what it registered.
        super.onDestroy();
    }
    protected void initPageView() {

        // Builds the view tree once from onCreate. The flipper starts on the web view child, the
        // reload button sits on the error child, and the web view is set up before the top bar.
        this.setBottomViewVisible(false);

        this.setContentView(R.layout.page_base_webview_page_layout);
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mViewFlipper.setDisplayedChild(WEBVIEW_PATE);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mReloadBtn = (Button) findViewById(R.id.btn_reload);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no connection, a toast is shown and the error view stays. Otherwise the
                // current URL is reloaded with freshly built headers and the web view child is
                // shown again.
                if (NetState.getInstance().getNetworkType() == NetState.NETWORK_NOT_CONNECT) {
                    EvLog.i(TAG, "网络未连接");
                    EvToast.show(m_context, "网络未连接");
                } else {
                    reloadPage();
                    mViewFlipper.setDisplayedChild(WEBVIEW_PATE);
                }
            }
        });

        this.initWebView();

        this.initTopView();
    }

    /**
     * @brief 初始化标题
     */
    protected void initTopView() {

        // Replaces the top bar's left item with a back icon and a close icon, and turns the right
        // button into a reload button. The weights 1:2:1 give the centre title twice the width of
        // each side.
        LinearLayout mCustomTopLeftView = new LinearLayout(m_context);
        mCustomTopLeftView.setOrientation(LinearLayout.HORIZONTAL);
        mCustomTopLeftView.setGravity(Gravity.CENTER_VERTICAL);
        ImageView mCustomTopBackView = new ImageView(m_context);
        mCustomTopBackView.setImageResource(R.drawable.title_back_icon);
        mCustomTopBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the web history first. Only when there is no history entry does it
                // send quitweb to the page and close the native page, which matches
                // onBackKeyClick.
                if (m_webView.canGoBack()) {
                    EvLog.i(TAG, "canGoBack");
                    m_webView.goBack();
                    mViewFlipper.setDisplayedChild(WEBVIEW_PATE);
                    if (mCustomTopCloseView != null) {
                        mCustomTopCloseView.setVisibility(View.VISIBLE);
                    }
                } else {

                    notifyQuitWeb();

                    AppWebPageBase.this.finish();
                }
            }
        });
        mCustomTopLeftView.addView(mCustomTopBackView);
        mCustomTopCloseView = new ImageView(m_context);
        mCustomTopCloseView.setImageResource(R.drawable.title_close_icon);
        // Close skips the web history and leaves at once, after sending quitweb to the page.
        mCustomTopCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notifyQuitWeb();

                AppWebPageBase.this.finish();
            }
        });
        mCustomTopCloseView.setVisibility(View.INVISIBLE);
        mCustomTopLeftView.addView(mCustomTopCloseView);
        m_topView.setCustomLeftItem(mCustomTopLeftView);
        m_topView.setItemWeight(1.0f, 2.0f, 1.0f);

        m_topView.getRightButton().setVisibility(View.VISIBLE);
        m_topView.getRightButton().setIcon(AppWebPageBase.this.getDrawable(R.drawable.title_refresh_icon));
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
    }

    /**
     * Used as the key for page-message registration and for the tag filter. Subclasses can return
     * their own tag so that messages can target them.
     */
    protected String getTag() {

        return TAG;
    }


    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // The order matters here. The command map is filled first and the bridge is built, then
        // the DPOpenJSBridge object, the settings and the load listeners are attached, and the
        // download listener comes last.
        m_webView = (AppWebView) findViewById(R.id.web_view_ctrl);
        m_webView.setVerticalScrollBarEnabled(false);

        initCmdToMetchMap();
        this.initJavascriptBridge(m_webView.getWebView());

        // 加入JS代码
        m_webView.getWebView().addJavascriptInterface(new Object() {

            // Page script calls this as DPOpenJSBridge.setWebTitle. WebView runs such methods on a
            // background thread, so the title is stored here and the top bar is updated through
            // mHandler.
            @JavascriptInterface
            public void setWebTitle(String title) {

                EvLog.i(TAG, "webtitle:" + title);

                mTitleText = title;

                mHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
            }

            // Page script calls this with order details. The description string is built only for
            // the log, while the six raw values go out as a request through sendOrderDetailToDC.
            @JavascriptInterface
            public void setOrder(String orderId, String status, String amount, String quantity, String dealGroupId,
                                 String uid) {
                String description = "订单号：" + orderId + "\u00a0状态：" + status + "\u00a0金额：" + amount
                        + "\u00a0数量：" + quantity + "\u00a0团购ID：" + dealGroupId + "\u00a0第三方用户ID：" + uid;

                EvLog.i(TAG, "order detail:" + description);

                // The index order here must match the keys written in sendOrderDetailToDC:
                // orderid, status, amount, quantity, dealgroupid, uid.
                String[] values = new String[] { orderId, status, amount, quantity, dealGroupId, uid };

                sendOrderDetailToDC(values);
            }
        }, "DPOpenJSBridge");

        // JavaScript and DOM storage are turned on for the bridge and for page scripts. Zoom is
        // supported, but the built-in zoom controls are turned off.
        WebSettings webSettings = m_webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDatabaseEnabled(true);
        // Geolocation data is stored in the app-private directory that getDir returns for the name
        // "database".
        String dir = m_context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);

        m_webView.requestFocus();
        // The wrapper's own control view and progress view are turned off, because this page shows
        // its own progress bar and top bar.
        m_webView.setCtrlViewEnabled(false);
        m_webView.setProgressViewEnabled(false);

        // Load start, stop and error are forwarded to protected methods, so a subclass can change
        // the reaction by overriding them.
        m_webView.setOnLoadStartListener(new EvWebView.OnLoadStartListener() {

            @Override
            public void onLoadStart(EvWebView webView, String url, Bitmap favicon) {
                onLoadWebStart(webView, url, favicon);
            }
        });

        m_webView.setOnLoadStopListener(new EvWebView.OnLoadStopListener() {

            @Override
            public void onLoadStop(EvWebView view, String url) {
                onLoadWebStop(view, url);
            }
        });

        m_webView.setOnReceivedErrorListener(new EvWebView.OnReceivedErrorListener() {

            @Override
            public void onReceivedError(EvWebView view, int errorCode, String description, String failingUrl) {
                onLoadWebError(view, errorCode, description, failingUrl);

            }
        });

        // Title events from the wrapper feed the same mTitleText and MSG_REFRESH_TITLE path as
        // setWebTitle.
        m_webView.setOnReceiveWebTitleListener(new AppWebView.IOnReceiveWebTitleListener() {

            @Override
            public void onReceiveTitle(String title) {

                EvLog.i(TAG, "receive title:" + title);

                mTitleText = title;

                mHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
            }
        });

        // Any link the web view treats as a download starts a file-name lookup in
        // MyWebViewDownLoadListener.
        m_webView.getWebView().setDownloadListener(new MyWebViewDownLoadListener());
    }

    /**
     * @brief 网页开始加载回调
     * @param webView
     * @param url
     * @param favicon
     */
    protected void onLoadWebStart(EvWebView webView, String url, Bitmap favicon) {
        // Shows the progress bar, which onLoadWebStop hides again.
        EvLog.d(TAG, "start url = " + url);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * @brief 网页停止加载回调
     * @param view
     * @param url
     */

    protected void onLoadWebStop(EvWebView view, String url) {

        // The bridge script is injected after each load finishes, so every newly loaded document
        // gets it.
        EvLog.d(TAG, "url = " + url);

        // 页面加载完成后再注入
        m_jsb.injectJavascriptBridge();
        mProgressBar.setVisibility(View.GONE);

        // 再取下页面title一下
        String title = m_webView.getWebView().getTitle();
        // The document title may differ from the one reported by setWebTitle or the title
        // listener. The top bar is refreshed only when the title has changed.
        if (!EvStringUtil.isEqual(title, mTitleText, false)) {
            mTitleText = title;
            mHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
        }
    }

    /**
     * @brief 网页加载错误回调
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    protected void onLoadWebError(EvWebView view, int errorCode, String description, String failingUrl) {
        EvLog.d(TAG, "errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
        // Switches to the error child that holds the reload button. The title is still re-read, so
        // the bar matches what the web view reports.
        mViewFlipper.setDisplayedChild(ERROR_PAGE);

        // 再取下页面title一下
        String title = m_webView.getWebView().getTitle();
        if (!EvStringUtil.isEqual(title, mTitleText, false)) {
            mTitleText = title;
            mHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
        }
    }

    @Override
    protected WebView getWebView() {

        // Returns null once onDestroy has cleared m_webView, so callers must handle a missing
        // view.
        return m_webView != null ? m_webView.getWebView() : null;
    }

    /**
     * Registers the built-in commands. Each key is the "cmd" value that page script sends; for
     * example, a request {"cmd":"quit"} reaches handleQuit.
     */
    private void initCmdToMetchMap() {
        mCmdToMethodMap.put("logininfo", handleLoginInfo);
        mCmdToMethodMap.put("logout", handleLogout);
        mCmdToMethodMap.put("bindktv", handleBindKtv);
        mCmdToMethodMap.put("bindphonenum", handleBindPhoneNum);
        mCmdToMethodMap.put("gotopage", handleGotoPage);
        mCmdToMethodMap.put("quit", handleQuit);
        mCmdToMethodMap.put("choosesocial", handleSelectWeiboType);
        mCmdToMethodMap.put("sharetosocial", handleShareToWeibo);
        mCmdToMethodMap.put("songopt", handleptSongToStb);
        mCmdToMethodMap.put("locateinfo", handleLocateInfo);
        mCmdToMethodMap.put("updatephone", handleUpdatePhone);
        mCmdToMethodMap.put("currentcity", handleCurrentCity);
        mCmdToMethodMap.put("wxpay", handleWXAppPay);
        mCmdToMethodMap.put("joinmatch", handleJoinMatch);
    }

    /**
     * @brief 添加新的CMD命令和处理函数
     * @param cmd
     * @param fun
     */
    protected void addCmdToMetchMap(String cmd, JavascriptBridge.Function fun) {

        // Adds or replaces a command. Call it only after onCreate, because mCmdToMethodMap is
        // created there.
        mCmdToMethodMap.put(cmd, fun);
    }

    /**
     * @brief 通知web端
     * @param params
     * @param callback
     */
    public void require(JSONObject params, JavascriptBridge.Callback callback) {

        // Sends params to the page's LocalAppToWebCallback handler. It does nothing before
        // initJavascriptBridge has created m_jsb.
        if (m_jsb != null) {
            m_jsb.require("LocalAppToWebCallback", params, callback);
        }
    }

    /**
     * @brief 初始化JavascriptBridge完整流程 用于继承的子类使用
     * @param webView
     */
    protected void initJavascriptBridge(WebView webView) {

        // 初始化JS套接字
        m_jsb = new JavascriptBridge(webView);

        // 添加JS调用回调函数
        m_jsb.addJavaMethod("WebToLocalAppCallback", new BaseFunction(this) {

            // This is the single entry point for page requests. It reads "cmd", runs the mapped
            // handler with the same callback id, and passes unknown commands to BaseFunction. A
            // missing cmd or any exception thrown by a handler is only printed, and the request
            // gets no reply from here.
            @Override
            public void execute(JSONObject jsonObject, String callbackId, JavascriptBridge jsBridge) {
                EvLog.v(TAG, "params = " + jsonObject.toString());
                try {
                    String cmd = jsonObject.getString("cmd");
                    EvLog.v(TAG, "cmd = " + cmd);
                    if (mCmdToMethodMap.containsKey(cmd)) {
                        JavascriptBridge.Function handleFunction = mCmdToMethodMap.get(cmd);
                        handleFunction.execute(jsonObject, callbackId, jsBridge);
                    } else {
                        super.execute(jsonObject, callbackId, jsBridge);
                    }

                } catch (Exception jse) {
                    jse.printStackTrace();
                }
            }
        });
    }

    /**
     * Always reports true unless a subclass overrides it.
     */
    protected boolean requestData() {
        return true;
    }

    /**
     * @brief 获取返回的登录信息，标签名<logininfo>
     * @return
     */
    protected JSONObject getLoginResponseJSON() {
        // Builds {"cmd":"logininfo","data":{"customerid":…,"name":…}} from the current customer
        // state, or returns null if building fails.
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
     * Answers at once when the user is logged in. Otherwise it opens the login page and answers
     * only after a successful login, so a cancelled or failed login leaves the callback without a
     * result.
     */
    private JavascriptBridge.Function handleLoginInfo = new JavascriptBridge.Function() {

        @Override
        public void execute(JSONObject params, String callbackId, JavascriptBridge jsb) {
            if (EvAppState.getInstance().getCustomerState().isLogin()) {
                EvLog.i(TAG, "login success, set result:" + callbackId + "," + getLoginResponseJSON());
                jsb.setResult(callbackId, getLoginResponseJSON());
            } else {
                jumpToLoginPage(new UserLoginPage.OnLoginResultListener() {
                    @Override
                    public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                        if (loginResult != null && loginResult.isLoginSuccess) {
                            EvLog.i(TAG, "login success, set result:" + callbackId + "," + getLoginResponseJSON());
                            jsb.setResult(callbackId, getLoginResponseJSON());
                        }
                    }
                });
            }
        }
    };

    /**
     * @brief 注销
     */
    private JavascriptBridge.Function handleLogout = new JavascriptBridge.Function() {
        // Asks the user to confirm. Cancel replies with result "1", and confirm replies with "0"
        // only when KTVTool.loginOut returns true.
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            AppMessageBox mb = new AppMessageBox(getContext());
            mb.setTitleText("退出");
            mb.setContentText("确定退出K米帐号？");

            // 取消按钮
            mb.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendLogoutResponseJSON(jsb, callbackId, LOGOUT_RESULT_CANCEL);
                }
            });

            // 确定按钮
            mb.addButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KTVTool.loginOut(m_context)) {
                        sendLogoutResponseJSON(jsb, callbackId, LOGOUT_RESULT_SUCCESS);
                    }
                }
            });

            mb.show();
        }
    };

    /**
     * Wraps the outcome as {"cmd":"logout","data":{"result":…}}. It returns false only if building
     * the JSON failed.
     */
    private boolean sendLogoutResponseJSON(JavascriptBridge jsb, String callbackId, String logoutResult) {
        boolean result = true;
        try {
            JSONObject response = new JSONObject();
            response.put("cmd", "logout");
            JSONObject data = new JSONObject();
            data.put("result", logoutResult);
            response.put("data", data);
            jsb.setResult(callbackId, response);
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replies {"cmd":"bindktv","data":{"companycode":…,"result":…}}. Result "0" means the room is
     * bound, and "-1" means the scan did not return RESULT_OK.
     */
    private boolean sendBindInfo(JavascriptBridge jsb, String callbackId, String companyCode, String bindResult) {
        boolean result = true;
        try {
            JSONObject response = new JSONObject();
            response.put("cmd", "bindktv");
            JSONObject data = new JSONObject();
            data.put("companycode", companyCode);
            data.put("result", bindResult);
            response.put("data", data);
            jsb.setResult(callbackId, response);
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replies with cmd "bindktv" like sendBindInfo, but its data holds "phoneno" instead of
     * "companycode", so the two replies differ only in their data keys.
     */
    private boolean sendBindPhoneNum(JavascriptBridge jsb, String callbackId, String phoneNum, String bindResult) {
        boolean result = true;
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
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @brief 绑定包厢
     */
    private JavascriptBridge.Function handleBindKtv = new JavascriptBridge.Function() {
        // A room counts as bound only when the device state says bound and no demo is showing. If
        // so, the company code is returned at once; otherwise the QR-code scan activity starts and
        // its result decides the reply.
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {

            boolean mIsBindRoom = EvAppState.getInstance().getStbState().isBindRoom()
                    && !EvAppState.getInstance().getStbState().isDemoShowing();
            EvLog.v(TAG, "isBindRoom = " + mIsBindRoom);
            if (mIsBindRoom == false) {
                EvLog.v(TAG, "start qrcode");
                Intent intent = new Intent(getOwnerController(), CaptureQrCodeActivity.class);
                intent.putExtra("SHOWDEMOFLAG", false);
                // handleJoinMatch uses the same request code, 65518. The listener passed here
                // receives the result of this call.
                startActivityForResult(intent, 65518,
                        new EvPageControllerBase.OnPageControllerResultListener() {
                            @Override
                            public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                                // On RESULT_OK the company code is read again, because the scan
                                // has just changed the binding state.
                                if (resultCode == Activity.RESULT_OK) {
                                    sendBindInfo(jsb, callbackId, EvAppState.getInstance().getStbState()
                                            .getCompanyCode(), "0");
                                } else {
                                    sendBindInfo(jsb, callbackId, null, "-1");
                                }
                            }
                        });
            } else {
                sendBindInfo(jsb, callbackId, EvAppState.getInstance().getStbState().getCompanyCode(), "0");
            }
        }

    };

    /**
     * @brief 绑定手机
     */
    private JavascriptBridge.Function handleBindPhoneNum = new JavascriptBridge.Function() {
        // Reads optional id and type from data; optString returns "" for either when it is absent.
        // A missing data object ends the call with no reply.
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {

            String id = null;
            String type = null;
            try {
                JSONObject data = params.getJSONObject("data");
                id = data.optString("id");
                type = data.optString("type");
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
                return;
            }

            // With no stored phone number, the bind page is opened. A successful bind saves the
            // match customer id and phone, then replies "0"; a failed bind sends no reply.
            if (TextUtils.isEmpty(EvCustomerState.getPhoneNumber(m_context))) {
                UserBindPhoneNumberPage.UserBindPhoneNumberPageParam param = new UserBindPhoneNumberPage.UserBindPhoneNumberPageParam(
                        getTabIndex());
                param.hint = getContext().getResources().getString(R.string.match_user_bind_phone_page_hint);
                param.activityId = id;
                param.activityType = type;
                param.onBindResultListener = new UserBindPhoneNumberPage.OnBindResultListener() {
                    @Override
                    public void onBindResult(boolean bSuccess, Object onBindResultParam) {

                        if (bSuccess) {
                            MatchUtil.setMatchCustomerId(m_context, EvAppState.getInstance().getCustomerState()
                                    .getCustomID());
                            MatchUtil.setMatchPhoneNumber(m_context, EvCustomerState.getPhoneNumber(m_context));
                            sendBindPhoneNum(jsb, callbackId, EvCustomerState.getPhoneNumber(m_context), "0");
                        }
                    }
                };
                getOwnerController().requestCreate(UserBindPhoneNumberPage.class, param);
            } else {
                // With a phone already bound, the confirm page is shown instead. Its next-step
                // click closes the page if it is still alive, saves the match user info and
                // replies with the stored number.
                BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam param = new BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam(
                        getTabIndex());
                param.matchId = id;
                param.matchType = type;
                param.OnConfirmNextStepOnClickListener = new BindedPhoneNumberConfirmPage.OnConfirmNextStepOnClickListener() {
                    @Override
                    public void onConfirmNextStepOnClick(final AppPage bindedPhoneNumberConfirmPage) {
                        EvLog.i(TAG, "here");
                        if (bindedPhoneNumberConfirmPage != null && bindedPhoneNumberConfirmPage.isDestoryed() == false) {
                            EvLog.i(TAG, "here");
                            bindedPhoneNumberConfirmPage.finish();
                        }
                        EvLog.i(TAG, "here");

                        MatchUtil.setMatchCustomerId(m_context, EvAppState.getInstance().getCustomerState()
                                .getCustomID());
                        MatchUtil.setMatchPhoneNumber(m_context, EvCustomerState.getPhoneNumber(m_context));
                        sendBindPhoneNum(jsb, callbackId, EvCustomerState.getPhoneNumber(m_context), "0");
                    }
                };
                getOwnerController().requestCreate(BindedPhoneNumberConfirmPage.class, param);
            }
        }
    };

    /**
     * @brief 切换到各页面的方法
     */
    private JavascriptBridge.Function handleGotoPage = new JavascriptBridge.Function() {
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {

            // Page creation runs on the owner's UI thread, whatever thread the bridge calls on. No
            // reply is sent for this command.
            getOwnerController().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    gotoPageByType(params);
                }
            });
        }
    };

    /**
     * @brief 关闭当前webview页面
     */
    protected JavascriptBridge.Function handleQuit = new JavascriptBridge.Function() {
        // Closes the page without sending quitweb or any reply, unlike the back and close buttons.
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            AppWebPageBase.this.finish();
        }
    };

    /**
     * @brief 地理位置信息
     */
    protected JavascriptBridge.Function handleLocateInfo = new JavascriptBridge.Function() {
        // Replies with the longitude and latitude currently held by EvLocationManager.
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            jsb.setResult(callbackId, getLocateResponseJSON());
        }
    };

    /**
     * @brief 更新手机信息
     */
    protected JavascriptBridge.Function handleUpdatePhone = new JavascriptBridge.Function() {
        // Goes to the bind page when no phone is stored and to the modify page otherwise. Both
        // reply through getUpdatePhoneResponseJSON, which sends "-1" as the new phone when the
        // bind fails.
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {

            if (TextUtils.isEmpty(EvCustomerState.getPhoneNumber(getOwnerController()))) {
                // 未绑定手机，进UserBindPhoneNumberPage页
                UserBindPhoneNumberPage.UserBindPhoneNumberPageParam param = new UserBindPhoneNumberPage.UserBindPhoneNumberPageParam(
                        getTabIndex());
                param.onBindResultListener = new UserBindPhoneNumberPage.OnBindResultListener() {
                    @Override
                    public void onBindResult(boolean bSuccess, Object onBindResultParam) {

                        m_jsb.setResult(callbackId,
                                getUpdatePhoneResponseJSON(bSuccess, EvCustomerState.getPhoneNumber(getOwnerController())));
                    }
                };
                getOwnerController().requestCreate(UserBindPhoneNumberPage.class, param);
            } else {
                // 已绑定手机，进ModifyBindPhonePage页
                ModifyBindPhonePage.ModifyBindPhonePageParam param = new ModifyBindPhonePage.ModifyBindPhonePageParam(
                        getTabIndex());
                param.onBindResultListener = new ModifyBindPhonePage.OnBindResultListener() {
                    @Override
                    public void onBindResult(boolean bSuccess, String newPhoneNumber) {
                        m_jsb.setResult(callbackId, getUpdatePhoneResponseJSON(bSuccess, newPhoneNumber));
                    }
                };
                getOwnerController().requestCreate(ModifyBindPhonePage.class, param);
            }
        }
    };

    /**
     * @brief 当前城市
     */
    protected JavascriptBridge.Function handleCurrentCity = new JavascriptBridge.Function() {
        // A request with both a non-empty id and a non-empty name sets the recent city and echoes
        // the request back. Anything else is a query: {"data":{"id":"12","name":"A"}} sets the
        // city, while {"data":{"id":"12"}} returns the stored city.
        @Override
        public void execute(JSONObject params, String callbackId, JavascriptBridge jsb) {
            String cityId = null;
            String cityName = null;
            JSONObject data = params.optJSONObject("data");
            if (data != null) {
                cityId = data.optString("id");
                cityName = data.optString("name");
            }

            // 判断是否要修改，根据接口传来的字段，如果名称和ID任一无效，则认为是获取
            if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(cityName)) {
                // getCurrent

                jsb.setResult(callbackId, getCurrentCityResponseJson());
            } else {
                // setCurrent
                CityInfo cityInfo = new CityInfo();
                cityInfo.cityId = cityId;
                cityInfo.cityName = cityName;
                // Stores the city as the most recently visited one. getCurrentCityResponseJson,
                // getHeaderLocalInfoJson and checkCityInfo all read this value.
                DataHelper.addRecentlyVisitedCity(getContext(), cityInfo);

                jsb.setResult(callbackId, params);
            }
        }
    };

    /**
     * @brief 选择微博类型
     */
    protected JavascriptBridge.Function handleSelectWeiboType = new JavascriptBridge.Function() {
        // Turns the comma list in data.socialtypes into share types and shows the picker. For
        // "0,5,99", the codes "0" and "5" map to types while "99" maps to WEIBO_TYPE_NONE and is
        // dropped, which gives a two-element list.
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {

            ArrayList<EvShare.EvWeiboType> weiboTypes = null;
            try {
                String typeString = params.getJSONObject("data").getString("socialtypes");
                EvLog.i(TAG, "socialtypes=" + typeString);
                if (!EvStringUtil.isEmpty(typeString)) {

                    String[] types = typeString.split(",");
                    if (types.length > 0) {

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
            } catch (JSONException jsonEx) {
                // On any parse failure the list is null, and the picker is shown with null in
                // place of a filtered list.
                weiboTypes = null;
                jsonEx.printStackTrace();
            } catch (Exception ex) {
                weiboTypes = null;
            }

            ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_TEXT_PIC, false, weiboTypes,
                    new ShareTypeSelectView.IOnSelectShareTypeListener() {
                        @Override
                        public void onSelected(EvShare.EvWeiboType type) {
                            // The chosen type is reported only once it is logged in. An already
                            // logged-in type replies at once; otherwise a login runs first, and a
                            // failed login sends no reply.
                            EvLog.i(TAG, "select weibo type : " + type.name());

                            // 判断是否已经登录
                            if (EvShare.isLogin(type) == false) {
                                EvShare.Login(type, new WeiboLoginListener() {
                                    @Override
                                    public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType type,
                                            boolean bRet) {
                                        if (bRet == true) {
                                            jsb.setResult(callbackId, getWeiboTypeResponseJSON(type));
                                        } else { // 登录失败

                                            EvLog.w(TAG, "weibo login fail!");
                                        }
                                    }
                                });
                            } else {
                                jsb.setResult(callbackId, getWeiboTypeResponseJSON(type));
                            }
                        }
                    });
        }
    };

    /**
     * @brief 分享到微博
     */
    protected JavascriptBridge.Function handleShareToWeibo = new JavascriptBridge.Function() {
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {

            processShareToWeibo(params, callbackId, jsb);
        }
    };

    /**
     * @brief 微信支付
     */
    protected JavascriptBridge.Function handleWXAppPay = new JavascriptBridge.Function() {
        // Requires a data object and passes it unchanged to processWXPay. A missing data object
        // ends the call with no reply.
        @Override
        public void execute(JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            try {

                JSONObject data = params.getJSONObject("data");
                processWXPay(jsb, callbackId, data);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
    };

    /**
     * @brief 送歌
     */
    protected JavascriptBridge.Function handleptSongToStb = new JavascriptBridge.Function() {
        // songid, opttype, pftype and matchid are all read with getString, and detailinfo must be
        // present. Any missing key ends the call with no reply.
        @Override
        public void execute(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {
            try {
                JSONObject data = params.getJSONObject("data");
                String songId = data.getString("songid");
                String opttype = data.getString("opttype");
                String pfFlag = data.getString("pftype");
                String matchId = data.getString("matchid");

                Object obj = data.get("detailinfo");

                // detailinfo becomes a string map when it is a JSON object and null otherwise; for
                // example, {"a":1} gives {"a":"1"}.
                Map<String, String> map = getExtParams(obj);

                processAddSongToStb(jsb, callbackId, songId, opttype, pfFlag, matchId, map);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
    };

    /**
     * Copies each top-level key with its value converted by String.valueOf, so numbers and nested
     * objects become text. Any exception during the copy discards the whole map.
     */
    private Map<String, String> getExtParams(Object obj) {

        Map<String, String> map = null;

        if (obj != null && obj instanceof JSONObject) {
            try {

                JSONObject json = (JSONObject) obj;
                map = new HashMap<String, String>();
                Iterator<?> iter = json.keys();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    String value = String.valueOf(json.get((String) key));
                    if (value != null) {
                        map.put((String) key, value);
                    }
                }

            } catch (Exception e) {
                map = null;
            }

        }
        return map;
    }

    /**
     * Checks run in order: the room must be bound with no demo showing, songid and opttype must be
     * non-empty, and opttype must match one of the three StbMsgConst codes. Each failure shows a
     * toast and sends no reply; only a started operation answers, through
     * OnStbSongOptFinishListener.
     */
    private void processAddSongToStb(JavascriptBridge jsb, String callbackId, String songId, String opttype,
            String pfFlag, String matchId, Map<String, String> info) {
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            if (EvStringUtil.isEmpty(songId)) {
                EvToast.show(m_context, "歌曲编号不能为空");
                EvLog.i(TAG, "songid is empty");
            } else if (EvStringUtil.isEmpty(opttype)) {
                EvToast.show(m_context, "操作类型不能为空");
                EvLog.i(TAG, "opttype is empty");
            } else {
                // 40：点歌 41：置顶 42：删除
                StbSongOptOperation.StbSongOptCtrlType type = StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add;
                if (opttype.equals(String.valueOf(StbMsgConst.Type_OrderSong))) {
                    type = StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add;
                } else if (opttype.equals(String.valueOf(StbMsgConst.Type_TopSong))) {
                    type = StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top;
                } else if (opttype.equals(String.valueOf(StbMsgConst.Type_DelSong))) {
                    type = StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Del;
                } else {
                    EvToast.show(m_context, "操作类型不对");
                    EvLog.i(TAG, "opttype invalid");
                    return;
                }
                // The listener keeps jsb and callbackId, so the reply can be sent when the
                // operation finishes.
                startStbSongOptOperation(type, songId, pfFlag, matchId, info,
                        new OnStbSongOptFinishListener(jsb, callbackId));
            }
        } else {
            EvToast.show(m_context, "请先绑定包厢");
            EvLog.i(TAG, "no bind");
        }
    }

    /**
     * Protected so that subclasses can start the same operation with their own listener. The bind
     * code is read from the current device state at call time.
     */
    protected void startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType type, String ctrlValue,
            String pingfenFlag, String matchId, Map<String, String> info, EvOperation.EvOperationEventListener listener) {
        StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;
        param.matchId = matchId;
        param.extParams = info;
        // setOwner ties the observer to this page, and onDestroy stops the operation for this page
        // through StbSongOptOperation.stop.
        StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = listener;
        StbSongOptOperation.getInstance().start(param, observer);
    }

    /**
     * Reads data.type and calls one page opener. Each branch reads its own id key with getString,
     * so a missing key throws and the request is dropped after printing. For example,
     * {"data":{"type":"4","recordid":"r1"}} opens the record play page for r1.
     */
    protected void gotoPageByType(JSONObject params) {
        try {
            JSONObject data = params.getJSONObject("data");
            String type = data.getString("type");
            if (!EvStringUtil.isEmpty(type)) {
                if (GOTO_TALENT_SELECT_SONG_PAGE.equals(type)) { // 才艺海选选歌页
                    gotoTalentSelectionSongsPage();
                } else if (GOTO_MATCH_SELECT_SONG_PAGE.equals(type)) { // 我的比赛选歌页
                    String matchid = data.getString("matchid");
                    gotoMatchSelectionSongsPage(matchid);
                } else if (GOTO_MYKME_PAGE.equals(type)) { // 我的K米主页
                    String customerid = data.getString("customerid");
                    gotoMyKmePage(customerid);
                } else if (GOTO_RECORD_PAGE.equals(type)) { // 录音播放页
                    String recordid = data.getString("recordid");
                    gotoRecordPage(recordid);
                } else if (GOTO_EVENT_DETAIL_PAGE.equals(type)) { // 跳转到动态详情页
                    String dynamicid = data.getString("dynamicid");
                    gotoEventDetailPage(dynamicid);
                } else if (GOTO_KTVME_ROOM_PAGE.equals(type)) { // 打开KTVme包房管理Tab
                    gotoKTVmeRoomPage();
                } else if (GOTO_INTONATION_PAGE.equals(type)) { // 跳转到练歌房
                    handleGotoIntonationPage(data);
                } else if (GOTO_COMPANY_HOME_PAGE.equals(type)) { // 跳转到KTV主页
                    this.handleGotoCompanyHomePage(data);
                } else if (GOTO_WEB_PAGE.equals(type)) {
                    this.handleGotoWebPage(data);
                }
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
    }

    /**
     * Opens the talent song list with in-page search and no bottom bar.
     */
    private void gotoTalentSelectionSongsPage() {
        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());
        param.typeCode = "21"; // 才艺海选是固定的21
        param.title = "选歌参赛";
        param.withBottom = false;
        param.searchEnable = true;
        param.searchInCurPage = true;
        getOwnerController().requestCreate(TalentSongPage.class, param);
    }

    /**
     * An empty match id opens nothing; otherwise the match song page opens for that match.
     */
    private void gotoMatchSelectionSongsPage(String matchid) {
        if (!EvStringUtil.isEmpty(matchid)) {
            CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());
            param.title = "选歌参赛";
            param.matchId = matchid;
            param.withBottom = false;
            param.searchEnable = true;
            param.searchInCurPage = true;
            getOwnerController().requestCreate(MatchSongPage.class, param);
        }
    }

    /**
     * As with the other openers, an empty id opens nothing.
     */
    private void gotoMyKmePage(String customerid) {
        if (!EvStringUtil.isEmpty(customerid)) {
            KmeHomePage.KmeHomePageParams params = new KmeHomePage.KmeHomePageParams(getTabIndex());
            params.customerid = customerid;
            getOwnerController().requestCreate(KmeHomePage.class, params);
        }
    }

    private void gotoRecordPage(String recordid) {
        if (!EvStringUtil.isEmpty(recordid)) {
            RecordPlayPage.RecordPlayPageParam param = new RecordPlayPage.RecordPlayPageParam(getTabIndex());
            param.recordId = recordid;
            getOwnerController().requestCreate(RecordPlayPage.class, param);
        }
    }

    private void gotoEventDetailPage(String dynamicid) {
        if (!EvStringUtil.isEmpty(dynamicid)) {
            DynamicDetailPage.DynamicDetailPageParams param = new DynamicDetailPage.DynamicDetailPageParams(getTabIndex());
            param.entranceType = DynamicDetailPage.EDEntranceType.PushMsg;
            param.dynamicID = dynamicid;
            getOwnerController().requestCreate(DynamicDetailPage.class, param);
        }
    }

    private void gotoKTVmeRoomPage() {
        getOwnerController().requestCreate(KTVmeRoomPage.class, new KTVmeRoomPage.KTVmeRoomPageParam(getTabIndex()));
    }

    /**
     * Every field is optional and defaults to "". The grade type and level are converted from
     * their string forms by GradeType and GradeLevel.
     */
    private void handleGotoIntonationPage(final JSONObject data) {
        try {
            EvLog.v(TAG, "handleKGe data = " + data.toString());
            final String songId = data.optString("songid");
            final String songName = data.optString("songname");
            final String singerId = data.optString("singerid");
            final String singerName = data.optString("singername");
            final int gradeType = GradeType.getGradeTypeByStr(data.optString("gradetype"));
            final int gradeLevel = GradeLevel.getLevelByStr(data.optString("gradelevel"));
            final String stageIndex = data.optString("stageindex");
            final String eventId = data.optString("evendid");

            // Grade type 0 with a missing song id or singer id opens the room page instead of the
            // intonation page.
            if (gradeType == 0 && (TextUtils.isEmpty(songId) || TextUtils.isEmpty(singerId))) {
                // 歌曲id和歌手id为空,KTVmeRoom页
                getOwnerController().requestCreate(KTVmeRoomPage.class, new AppPage.AppPageParam(getTabIndex()));
            } else {
                IntonationPage.IntonationPageParam param = new IntonationPage.IntonationPageParam(getTabIndex());
                param.gradeType = gradeType;
                param.gradeLevel = gradeLevel;
                param.type = IntonationPage.IntonationPageType.Record;
                param.songId = songId;
                param.songName = songName;
                param.singerId = singerId;
                param.singerName = singerName;
                // When singing finishes with a result, the grade outcome is pushed to the page as
                // a graderesult message with no callback. It uses the values captured from this
                // request.
                param.listenerOnFinishKGe = new IntonationPage.OnFinishKGeListener() {

                    @Override
                    public void onFinish(IntonationPage.IntonationResult result) {
                        // 唱完一首歌,K歌成功,发送结果
                        if (result != null) {
                            try {
                                JSONObject gradeResult = new JSONObject();
                                gradeResult.put("cmd", "graderesult");
                                JSONObject data = new JSONObject();
                                data.put("eventid", eventId);
                                data.put("gradelevel", gradeLevel);
                                data.put("gradetype", gradeType);
                                data.put("stageindex", stageIndex);
                                data.put("songid", songId);
                                // recordTime is divided by 1000 before it is sent; for example,
                                // 185000 becomes 185.
                                data.put("recordtime", result.recordTime / 1000);
                                data.put("recordscore", result.recordScore);
                                data.put("resid", result.recordResId);
                                data.put("recordstatus", result.recordStatus);
                                gradeResult.put("data", data);

                                EvLog.i(TAG, "gradeResult = " + gradeResult.toString());
                                AppWebPageBase.this.require(gradeResult, null);
                            } catch (JSONException jsonEx) {
                                jsonEx.printStackTrace();
                            }
                        }
                    }

                };

                EvLog.d(TAG, "Intonation canCreateInstance = " + IntonationPage.canCreateInstance());
                // The intonation page opens only when IntonationPage allows a new instance.
                // Otherwise the request is dropped with no message.
                if (IntonationPage.canCreateInstance()) {
                    getOwnerController().requestCreate(IntonationPage.class, param);
                }
            }
        } catch (NumberFormatException nbrEx) {
            nbrEx.printStackTrace();
        }
    }

    /**
     * companyid becomes "" when absent and is passed to KtvHomePage.requestCreatePage with no
     * listener.
     */
    private void handleGotoCompanyHomePage(final JSONObject data) {
        final String companyId = data.optString("companyid");
        KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
        param.id = companyId;
        KtvHomePage.requestCreatePage(this, param, null);
    }

    /**
     * Opens the url in a new CommonWebPage. A missing url becomes "".
     */
    private void handleGotoWebPage(final JSONObject data) {
        final String url = data.optString("url");
        CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(getTabIndex());
        param.url = url;
        getOwnerController().requestCreate(CommonWebPage.class, param);

    }

    /**
     * Replies {"cmd":"songopt","data":{"result":…}}, where "0" means success and "-1" failure.
     */
    private boolean sendSongOptResponseJSON(JavascriptBridge jsb, String callbackId, String result) {
        boolean isSuccess = true;
        try {
            JSONObject response = new JSONObject();
            response.put("cmd", "songopt");
            JSONObject data = new JSONObject();
            data.put("result", result);
            response.put("data", data);
            jsb.setResult(callbackId, response);

            EvLog.d(TAG, "songOptResponseJson = " + response.toString());
        } catch (JSONException jsonEx) {
            isSuccess = false;
            jsonEx.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * data stays empty when no recent city is stored, which gives {"cmd":"currentcity","data":{}}.
     * The result is null only if building the JSON fails.
     */
    protected JSONObject getCurrentCityResponseJson() {

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("cmd", "currentcity");
            JSONObject dataObj = new JSONObject();

            CityInfo cityInfo = DataHelper.getRecentlyVisitedCity(getContext());
            if (cityInfo != null) {
                dataObj.put("id", cityInfo.cityId);
                dataObj.put("name", cityInfo.cityName);
            }
            object.put("data", dataObj);

            EvLog.v(TAG, "json response = " + object.toString());
        } catch (JSONException jsonEx) {
            // 对于 JS 代码来说无法解析json
            jsonEx.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Prefers the recently visited city and falls back to the located city. If neither exists, an
     * empty object is returned, so the localinfo header becomes {}. Coordinates are sent as
     * strings.
     */
    private JSONObject getHeaderLocalInfoJson() {

        JSONObject object = null;
        try {

            object = new JSONObject();

            CityInfo cityInfo = DataHelper.getRecentlyVisitedCity(getContext());
            if (cityInfo == null) {
                // 没有选择城市则获取当前定位
                cityInfo = EvLocationManager.getInstance().getLocationCityInfo();
            }

            if (cityInfo != null) {
                object.put("cityid", cityInfo.cityId);
                object.put("cityname", cityInfo.cityName);
                object.put("lon", String.valueOf(cityInfo.longitude));
                object.put("lat", String.valueOf(cityInfo.latitude));
            }
            EvLog.i(TAG, "obj=" + object);
        } catch (JSONException jsonEx) {
            // 对于 JS 代码来说无法解析json
            jsonEx.printStackTrace();
            object = null;
        }
        return object;

    }

    /**
     * On failure, newphone is "-1" whatever number was passed in.
     */
    protected JSONObject getUpdatePhoneResponseJSON(boolean updateSuccess, String newPhone) {

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("cmd", "updatephone");
            JSONObject dataObj = new JSONObject();
            // 修改手机号码
            dataObj.put("newphone", updateSuccess ? newPhone : "-1");
            object.put("data", dataObj);
        } catch (JSONException jsonEx) {
            // 对于 JS 代码来说无法解析json
            jsonEx.printStackTrace();
            object = null;
        }
        return object;

    }

    /**
     * The coordinates come straight from EvLocationManager, and no city is included.
     */
    protected JSONObject getLocateResponseJSON() {

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("cmd", "locateinfo");
            JSONObject dataObj = new JSONObject();
            // 经纬度
            dataObj.put("lon", EvLocationManager.getInstance().getLocationLon());
            dataObj.put("lat", EvLocationManager.getInstance().getLocationLat());
            object.put("data", dataObj);
        } catch (JSONException jsonEx) {
            // 对于 JS 代码来说无法解析json
            jsonEx.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * result is always "0", because the reply is built only once the chosen type is logged in. The
     * socialtype key is left out when the type has no code, since JSONObject.put with a null value
     * removes the key.
     */
    protected JSONObject getWeiboTypeResponseJSON(EvShare.EvWeiboType type) {

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("cmd", "choosesocial");

            JSONObject dataObj = new JSONObject();
            // 选择哪种微博
            dataObj.put("result", "0");
            dataObj.put("socialtype", getTypeCodeWithWeiboType(type));
            object.put("data", dataObj);

        } catch (JSONException jsonEx) {
            // 对于 JS 代码来说无法解析json
            jsonEx.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Inverse of getWeiboTypeWithTypeCode over the same eight pairs. A type mapped from "9" yields
     * "9" again, and any other type yields null.
     */
    private String getTypeCodeWithWeiboType(EvShare.EvWeiboType type) {
        String typeCode = null;

        typeCode = (type == EvShare.EvWeiboType.WEIBO_TYPE_SINA) ? "0"
                : (type == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT) ? "1"
                        : (type == EvShare.EvWeiboType.WEIBO_TYPE_QZONE) ? "4"
                                : (type == EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND) ? "5"
                                        : (type == EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT) ? "9"
                                                : (type == EvShare.EvWeiboType.WEIBO_TYPE_SMS) ? "6"
                                                        : (type == EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND) ? "10"
                                                                : (type == EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT) ? "11"
                                                                        : null;

        return typeCode;
    }

    /**
     * Empty input and codes outside the eight known ones, such as "2" or "7", map to
     * WEIBO_TYPE_NONE. Callers treat that value as unsupported.
     */
    private EvShare.EvWeiboType getWeiboTypeWithTypeCode(String type) {

        if (EvStringUtil.isEmpty(type)) {
            return EvShare.EvWeiboType.WEIBO_TYPE_NONE;
        }

        return (type.equals("0")) ? EvShare.EvWeiboType.WEIBO_TYPE_SINA
                : (type.equals("1")) ? EvShare.EvWeiboType.WEIBO_TYPE_TENCENT
                        : (type.equals("4")) ? EvShare.EvWeiboType.WEIBO_TYPE_QZONE
                                : (type.equals("5")) ? EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND
                                        : (type.equals("6")) ? EvShare.EvWeiboType.WEIBO_TYPE_SMS
                                                : (type.equals("9")) ? EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT
                                                        : (type.equals("10")) ? EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND
                                                                : (type.equals("11")) ? EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT
                                                                        : EvShare.EvWeiboType.WEIBO_TYPE_NONE;
    }

    /**
     * Builds the share parameters from data.socialtype, title, content, imageurl and jumpurl. An
     * unsupported type shows a toast and sends no reply, and a missing field ends the call after
     * printing.
     */
    private void processShareToWeibo(JSONObject params, final String callbackId, final JavascriptBridge jsb) {

        if (params != null) {
            try {
                ShareEditPage.ShareEditPageParam pageParam = new ShareEditPage.ShareEditPageParam(getTabIndex());
                pageParam.appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
                pageParam.shareSrcType = EvShare.ShareDataType.SRC_TYPE_TEXT_PIC;
                // 获取要分享到的微博类型
                // 获取标题
                JSONObject data = params.getJSONObject("data");
                EvLog.i(TAG, "data:" + data);
                final String type = data.getString("socialtype");
                pageParam.weiboType = this.getWeiboTypeWithTypeCode(type);

                // 获取分享到的类型，比如微信
                if (!EvStringUtil.isEmpty(type) && pageParam.weiboType != EvShare.EvWeiboType.WEIBO_TYPE_NONE) {
                    pageParam.shareTitle = data.getString("title");
                    pageParam.shareText = data.getString("content");
                    pageParam.picUrl = data.getString("imageurl");
                    pageParam.linkUrl = data.getString("jumpurl");
                    pageParam.finishListener = new IOnEventListener() {
                        @Override
                        public void onEvent(Object arg) {
                            // Only an Integer result is reported; anything else sends no reply.
                            if (arg != null && arg instanceof Integer) {
                                int result = (Integer) arg;
                                // Results outside -1..1 are reported as -1, so 3 becomes -1 while
                                // 0 and 1 pass through unchanged.
                                if (result > 1 || result < -1) {
                                    result = -1;
                                }

                                try {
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

                    // The parameters are complete here, finishListener included, before they enter
                    // the share flow.
                    preProcessShare(pageParam);
                } else {

                    EvLog.i(TAG, "weibo type error:" + type);
                    EvToast.show(m_context, "不支持的微博类型");
                }
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
    }

    /**
     * Chooses between opening the edit page directly and using SharePreProcessor. The first type
     * checked goes to the edit page only when its app is not installed, the second type checked
     * always goes there, and every other type takes the pre-process path.
     */
    private void preProcessShare(ShareEditPage.ShareEditPageParam pageParam) {

        // 分享到新浪微博但没有安装新浪微博时，直接开启编辑页
        if (pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
            if (EvShareUtil.isWeiboInstalled(m_context, EvShare.EvWeiboType.WEIBO_TYPE_SINA) == false) {

                getOwnerController().requestCreate(ShareEditPage.class, pageParam);
            } else {

                // 走预分享逻辑
                SharePreProcessor.getInstance().preProcessShare(pageParam);

            }
        } else if (pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT) {
            // 分享到腾讯微博，直接进入编辑页
            getOwnerController().requestCreate(ShareEditPage.class, pageParam);
        } else {

            // 走预分享逻辑
            SharePreProcessor.getInstance().preProcessShare(pageParam);

        }
    }

    /**
     * Checks that the app used by EvWXAppPay is installed and supports payment, and replies with
     * errorcode "-1" if not. Otherwise it sets a one-shot pay listener, shows a processing hint
     * and starts the payment with json.
     */
    private void processWXPay(final JavascriptBridge jsb, final String callbackId, JSONObject json) {

        if (EvWXAppPay.getInstance().isWXAppInstalled(m_context) == false) {
            EvLog.i(TAG, "请先安装微信");
            EvToast.show(m_context, "请先安装微信");
            this.onWxPayError(jsb, callbackId, "请先安装微信");
            return;
        }

        if (EvWXAppPay.getInstance().isWXAppPaySupported() == false) {
            EvLog.i(TAG, "当前微信版本不支持支付功能");
            EvToast.show(m_context, "当前微信版本不支持支付功能");
            this.onWxPayError(jsb, callbackId, "当前微信版本不支持支付功能");
            return;
        }

        // 微信支付回调
        EvWXAppPay.getInstance().setOnWXPayListener(new IOnWXPayListener() {

            @Override
            public void onPay(PayResult result) {

                // The hint is hidden through mHandler, which works from whatever thread reports
                // the result.
                AppWebPageBase.this.showHintView(false, null);
                JSONObject respObj = null;
                try {
                    respObj = new JSONObject();
                    respObj.put("cmd", "wxpay");
                    JSONObject dataObj = new JSONObject();
                    // errorcode and errormsg are copied unchanged from PayResult.
                    dataObj.put("errorcode", result.errorCode);
                    dataObj.put("errormsg", result.errorMsg);
                    respObj.put("data", dataObj);
                    EvLog.v(TAG, "json response = " + respObj.toString());
                } catch (JSONException jsonEx) {
                    // 对于 JS 代码来说无法解析json
                    jsonEx.printStackTrace();
                }

                jsb.setResult(callbackId, respObj);

                // 用完后清空支付回调，防止下次支付调用到不对的回调方法
                EvWXAppPay.getInstance().setOnWXPayListener(null);
            }
        });

        // The listener is set before pay() is called, so a result reported during or after the
        // call finds it.
        this.showHintView(true, "正在支付...");
        if (EvWXAppPay.getInstance().pay(json)) {
            EvLog.i(TAG, "调用微信支付：正在支付...");
        } else {

            // When pay() refuses the request, the hint is hidden and the listener cleared, and no
            // reply goes to the page.
            this.showHintView(false, null);
            EvWXAppPay.getInstance().setOnWXPayListener(null);
            EvLog.i(TAG, "调用微信支付失败：参数错误");
        }
    }

    /**
     * Builds the same wxpay reply shape as the pay listener, with errorcode "-1" and the given
     * message.
     */
    private void onWxPayError(JavascriptBridge jsb, String callbackId, String errormsg) {

        JSONObject respObj = null;
        try {
            respObj = new JSONObject();
            respObj.put("cmd", "wxpay");
            JSONObject dataObj = new JSONObject();
            dataObj.put("errorcode", "-1");
            dataObj.put("errormsg", errormsg);
            respObj.put("data", dataObj);
            EvLog.v(TAG, "json response = " + respObj.toString());
        } catch (JSONException jsonEx) {
            // 对于 JS 代码来说无法解析json
            jsonEx.printStackTrace();
        }

        jsb.setResult(callbackId, respObj);
    }

    /**
     * Posts a MSG_SHOW_WAIT_VIEW message instead of touching views, so it can be called from any
     * thread. visible true becomes arg1 1.
     */
    private void showHintView(boolean visible, String text) {

        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_SHOW_WAIT_VIEW);
            msg.arg1 = visible ? 1 : 0;
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Match id from the latest joinmatch request. It keeps its previous value if the new request
     * has no matchid.
     */
    private String mMatchId = null;
    /**
     * Whether the confirm page must be shown before joining. checkLoginUser sets it, and it is
     * cleared once a phone is bound or confirmed.
     */
    private boolean mNeedBindPhoneNumberConfirm = true;

    /**
     * @brief 报名比赛
     */
    JavascriptBridge.Function handleJoinMatch = new JavascriptBridge.Function() {
        // Stores the match id, then walks the join prerequisites with room binding required. When
        // all are met, the match song list opens; no reply is sent.
        @Override
        public void execute(JSONObject params, String callbackId, JavascriptBridge jsb) {

            try {
                JSONObject data = params.getJSONObject("data");
                mMatchId = data.getString("matchid");
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
            AppWebPageBase.this.handleJoinMatch(true, new Runnable() {

                @Override
                public void run() {
                    enterMatchSongListPage();
                }
            });
        }
    };

    /**
     * Checks one prerequisite per call in a fixed order: login, bound phone, phone confirmation,
     * then room binding when needBindRoom is true. Each missing one opens a page whose success
     * callback calls this method again, so the chain resumes at the next unmet step; a failed or
     * cancelled step ends it.
     */
    private void handleJoinMatch(boolean needBindRoom, final Runnable successRunnable) {

        String phoneNumber = EvCustomerState.getPhoneNumber(getContext());
        boolean isBindRoom = EvAppState.getInstance().getStbState().isBindRoom();
        boolean isBindPhoneNumber = !TextUtils.isEmpty(phoneNumber) ? true : false;
        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
            // 未登录先登录
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
            param.registerHint = getContext().getString(R.string.UserQuickRegisterPage_matchHint);
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                    if (loginResult.isLoginSuccess) {
                        handleJoinMatch(needBindRoom, successRunnable);
                    }
                }
            };
            getOwnerController().requestCreate(UserLoginPage.class, param);
        } else if (!isBindPhoneNumber) {
            // 未绑定手机
            UserBindPhoneNumberPage.UserBindPhoneNumberPageParam param = new UserBindPhoneNumberPage.UserBindPhoneNumberPageParam(
                    getTabIndex());
            param.hint = getContext().getResources().getString(R.string.match_user_bind_phone_page_hint);
            param.onBindResultListener = new UserBindPhoneNumberPage.OnBindResultListener() {
                @Override
                public void onBindResult(boolean bSuccess, Object onBindResultParam) {
                    if (bSuccess) {
                        // Binding a new phone counts as confirmation, so the confirm step is
                        // skipped on the re-run.
                        mNeedBindPhoneNumberConfirm = false;
                        MatchUtil.setMatchCustomerId(m_context, EvAppState.getInstance().getCustomerState()
                                .getCustomID());
                        MatchUtil.setMatchPhoneNumber(m_context, EvCustomerState.getPhoneNumber(m_context));
                        handleJoinMatch(needBindRoom, successRunnable);
                    }
                }
            };
            param.activityId = mMatchId;
            getOwnerController().requestCreate(UserBindPhoneNumberPage.class, param);
        } else if (mNeedBindPhoneNumberConfirm) {
            BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam param = new BindedPhoneNumberConfirmPage.BindedPhoneNumberConfirmPageParam(
                    getTabIndex());
            // Closing the confirm page is deferred until the controller reports that a page
            // animation has finished. The re-run then continues with the room-binding step.
            param.OnConfirmNextStepOnClickListener = new BindedPhoneNumberConfirmPage.OnConfirmNextStepOnClickListener() {
                @Override
                public void onConfirmNextStepOnClick(final AppPage bindedPhoneNumberConfirmPage) {

                    EvLog.i(TAG, "here");
                    ((EvPageController) getOwnerController())
                            .addOnPageAnimationFinishedListener(new EvPageController.OnPageAnimationFinishedListener() {
                                @Override
                                public void onPageAnimationFinished(Object extraData) {
                                    EvLog.i(TAG, "here");
                                    if (bindedPhoneNumberConfirmPage != null
                                            && bindedPhoneNumberConfirmPage.isDestoryed() == false) {
                                        EvLog.i(TAG, "here");
                                        bindedPhoneNumberConfirmPage.finish();
                                    }
                                }
                            });
                    EvLog.i(TAG, "here");

                    // Cleared before the re-run, so the recursive call moves past this step
                    // instead of showing the confirm page again.
                    mNeedBindPhoneNumberConfirm = false;
                    MatchUtil.setMatchCustomerId(m_context, EvAppState.getInstance().getCustomerState().getCustomID());
                    MatchUtil.setMatchPhoneNumber(m_context, EvCustomerState.getPhoneNumber(m_context));
                    handleJoinMatch(needBindRoom, successRunnable);
                }
            };
            param.matchId = mMatchId;
            getOwnerController().requestCreate(BindedPhoneNumberConfirmPage.class, param);
        } else if (!isBindRoom && needBindRoom) {
            // 未绑定包厢
            Intent intent = new Intent(getOwnerController(), CaptureQrCodeActivity.class);
            // Uses the same QR-code scan as handleBindKtv with the demo flag off. Only RESULT_OK
            // continues the chain.
            intent.putExtra("SHOWDEMOFLAG", false);
            startActivityForResult(intent, 65518,
                    new EvPageControllerBase.OnPageControllerResultListener() {
                        @Override
                        public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                handleJoinMatch(needBindRoom, successRunnable);
                            }
                        }
                    });
        } else {
            // With all prerequisites met, the success action runs at once on this thread.
            if (successRunnable != null) {
                successRunnable.run();
            }
        }
    }

    /**
     * Opens the match song list for mMatchId with search enabled and no bottom bar.
     */
    private void enterMatchSongListPage() {
        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());
        param.title = "选歌参赛";
        param.matchId = mMatchId;
        param.withBottom = false;
        param.searchEnable = true;
        param.searchInCurPage = true;
        getOwnerController().requestCreate(MatchSongPage.class, param);
    }

    /**
     * Compares the user saved at the last match sign-up with the current one. A different customer
     * clears the saved match user and requires confirmation; the same customer needs it only when
     * the phone number changed. For example, saved id A with phone P and current A with P skips
     * the confirm page.
     */
    private void checkLoginUser() {

        String oldCustomerId = MatchUtil.getMatchCustomerId(m_context);
        String oldPhoneNum = MatchUtil.getMatchPhoneNumber(m_context);
        String newCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();
        String newPhoneNum = EvCustomerState.getPhoneNumber(m_context);

        // 比较CustomerID
        if (!EvStringUtil.isEqual(oldCustomerId, newCustomerId, false)) {
            // 登录用户不一致，清除本地缓存信息
            MatchUtil.clearMatchUserInfo(m_context);
            mNeedBindPhoneNumberConfirm = true;
        } else {
            // 登录用户为同一个，比较手机号码
            if (EvStringUtil.isEqual(oldPhoneNum, newPhoneNum, true)) {
                // 手机号码一致，不需要电话绑定确认页
                mNeedBindPhoneNumberConfirm = false;
            } else {
                // 比较手机号码
                mNeedBindPhoneNumberConfirm = true;
            }
        }
    }

    /**
     * Opens the login page without a register hint.
     */
    protected void jumpToLoginPage(UserLoginPage.OnLoginResultListener listener) {

        this.jumpToLoginPage(listener, null);
    }

    /**
     * registerHint may be null. The listener receives the login outcome.
     */
    protected void jumpToLoginPage(UserLoginPage.OnLoginResultListener listener, String registerHint) {

        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
        param.registerHint = registerHint;
        param.onLoginResultListener = listener;
        getOwnerController().requestCreate(UserLoginPage.class, param);
    }

    /**
     * 订单详情上报结果监听
     */
    private IDataListener mSendOrderDetailDataListener = new IDataListener() {
        // Handles only replies tagged CMDID_SEND_ORDER_DETAIL. The first matching reply removes
        // the listener and clears the flag whatever its error code, and the outcome is only
        // logged.
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if ((recvInfo != null) && (EvStringUtil.isEqual(recvInfo.mMsgID, CMDID_SEND_ORDER_DETAIL, false))) {
                DataProxy.getInstance().removeDataEventListener(mSendOrderDetailDataListener);
                isDataListenerAdded = false;
                if (nErrorCode == 0) {
                    EvLog.i(TAG, "send order detail success:" + recvInfo.mErrorMsg);
                } else {
                    EvLog.i(TAG, "send order detail fail:" + recvInfo.mErrorMsg);
                }
            }
        }
    };

    /**
     * @brief 刷新web端当前页面
     */
    protected void reloadPage() {
        // Reloads the web view's current URL with freshly built headers, so any login or city
        // change since the last load is sent. It does nothing after onDestroy.
        if (m_webView != null) {
            this.loadWebPage(m_webView.getWebView().getUrl());
        }
    }

    /**
     * @brief 使用默认请求头加载页面
     */
    protected void loadWebPage(String url) {
        // Uses getHttpHeader, so each load carries the current login, binding and location state.
        m_webView.loadUrl(url, this.getHttpHeader());
    }

    protected void loadWebPage(String url, Map<String, String> extraHeaders) {
        m_webView.loadUrl(url, extraHeaders);
    }

    /**
     * The flag is passed through unchanged to AppWebView.loadUrl.
     */
    protected void loadWebPage(String url, Map<String, String> extraHeaders, boolean addVersionEnable) {

        m_webView.loadUrl(url, extraHeaders, addVersionEnable);
    }

    /**
     * Builds the header map from the current state. A guest gets customerid "-1" and no name
     * header. companycode is added only for a bound room with no demo showing, and localinfo holds
     * the JSON from getHeaderLocalInfoJson. Every header is logged.
     */
    protected Map<String, String> getHttpHeader() {
        Map<String, String> httpHeader = new HashMap<String, String>(1);

        httpHeader.put(HTTP_HEADER_KEY_VERSION, KTVTool.getAPPVersionInfo(getContext())); // HTTP 版本信息
        if (EvAppState.getInstance().getCustomerState().isLogin()) {
            httpHeader.put(HTTP_HEADER_KEY_CUSTOMERID, EvAppState.getInstance().getCustomerState().getCustomID()); // HTTP 用户ID
            httpHeader.put(HTTP_HEADER_KEY_NAME, EvAppState.getInstance().getCustomerState().getCustomName());
        } else {
            httpHeader.put(HTTP_HEADER_KEY_CUSTOMERID, "-1"); // HTTP 游客
        }

        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()) { // 增加DEMO需求判断
            httpHeader.put(HTTP_HEADER_KEY_COMPANYCODE, EvAppState.getInstance().getStbState().getCompanyCode());
        }

        String device_tag = EvAppState.getInstance().getUniqueDeviceTag();
        httpHeader.put(HTTP_HEADER_KEY_DEVICETAG, device_tag); // HTTP 通用设备ID

        httpHeader.put(HTTP_HEADER_KEY_USERAGENT, EvAppState.getInstance().getWebViewUserAgent());

        // localinfo is left out only when building its JSON failed.
        JSONObject localInfoObj = this.getHeaderLocalInfoJson();
        if (localInfoObj != null) {
            httpHeader.put(HTTP_HEADER_KEY_LOCALINFO, localInfoObj.toString());
        }

        for (String key : httpHeader.keySet()) {
            EvLog.i(TAG, key + ":" + httpHeader.get(key));
        }
        return httpHeader;
    }

    /**
     * Pushes {"cmd":"quitweb"} with no callback just before the native page closes.
     */
    private void notifyQuitWeb() {
        try {

            JSONObject respObj = new JSONObject();
            respObj.put("cmd", "quitweb");

            this.require(respObj, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"cmd":"currentlogin","data":{"id":…,"name":…}}. Unlike logininfo, the id key here is
     * "id".
     */
    protected JSONObject getCurrentLoginJson() {

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("cmd", "currentlogin");
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", EvAppState.getInstance().getCustomerState().getCustomID());
            dataObj.put("name", EvAppState.getInstance().getCustomerState().getCustomName());
            object.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected boolean onBackKeyClick() {

        // Same back logic as the top bar's back icon. It returns true, so this page always
        // consumes the key.
        if (m_webView.canGoBack()) {
            EvLog.i(TAG, "canGoBack");
            m_webView.goBack();
            mViewFlipper.setDisplayedChild(WEBVIEW_PATE);
            if (mCustomTopCloseView != null) {
                mCustomTopCloseView.setVisibility(View.VISIBLE);
            }
        } else {

            notifyQuitWeb();

            this.finish();
        }
        return true;
    }

    /**
     * @brief 是否在页面恢复显示的时候检查登录信息，如果有变化，则通知web端
     * 注意：需要配合getCurrentLoginJson使用，否则检查无任何意义
     * @return 默认为false
     */
    protected boolean checkLoginInfoEnable() {

        // Off by default. A subclass returning true makes each resume after the first push
        // currentlogin when the user changed.
        return false;
    }

    /**
     * @brief 是否在页面恢复显示的时候检查城市信息，如果有变化，则通知web端
     * 注意：需要配合getCurrentCityResponseJson() 和 doUpdateWhenCityChanged(String cityName) 使用，否则
     * 检查无任何意义
     * @return 默认false
     */
    protected boolean checkCityInfoEnable() {

        return false;
    }

    /**
     * The first call records the id and name without notifying. Later calls send currentlogin if
     * either one differs: for example, id "7" at the first resume and "9" after a switch of users
     * triggers one message, and "9" becomes the stored value.
     */
    private void checkLoginInfo(boolean isFirstIn) {
        if (this.checkLoginInfoEnable()) {

            String newCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();
            String newCustomerName = EvAppState.getInstance().getCustomerState().getCustomName();
            if (!isFirstIn) {
                if (!EvStringUtil.isEqual(newCustomerId, mCustomerId, true)
                        || !EvStringUtil.isEqual(newCustomerName, mCustomerName, true)) {

                    require(this.getCurrentLoginJson(), null);
                }
            }

            mCustomerId = newCustomerId;
            mCustomerName = newCustomerName;
        }
    }

    private void checkCityInfo(boolean isFirstIn) {

        if (this.checkCityInfoEnable()) {
            CityInfo cityInfo = DataHelper.getRecentlyVisitedCity(getContext());
            if (cityInfo != null) {
                // The page is notified when no city has been sent yet or when the id changed; a
                // change of name alone is not reported. doUpdateWhenCityChanged runs after the
                // push.
                if (mCityInfo == null || !EvStringUtil.isEqual(mCityInfo.cityId, cityInfo.cityId, true)) {
                    require(getCurrentCityResponseJson(), null);

                    doUpdateWhenCityChanged(cityInfo.cityName);
                }

                // The stored copy is kept apart from the object DataHelper returned, and only id
                // and name are copied into it.
                if (mCityInfo == null) {
                    mCityInfo = new CityInfo();
                }
                mCityInfo.cityId = cityInfo.cityId;
                mCityInfo.cityName = cityInfo.cityName;
            }
        }
    }

    /**
     * @brief 当城市信息变化时候的处理逻辑，子类继承用
     * @param cityName
     */
    protected void doUpdateWhenCityChanged(String cityName) {

    }

    /**
     * True while mSendOrderDetailDataListener is registered. It is set when the first order is
     * sent and cleared by the listener's first matching reply or by onDestroy.
     */
    private boolean isDataListenerAdded = false;

    /**
     * Registers the reply listener if needed, then sends the six values under their request keys.
     * values must hold at least six entries, in the order built by setOrder.
     */
    private void sendOrderDetailToDC(String[] values) {

        if (isDataListenerAdded == false) {

            DataProxy.getInstance().addDataEventListener(mSendOrderDetailDataListener, CMDID_SEND_ORDER_DETAIL);
            isDataListenerAdded = true;
        }
        RequestParam param = new RequestParam();
        param.mMsgID = CMDID_SEND_ORDER_DETAIL;
        param.mRequestMap.put("orderid", values[0]);
        param.mRequestMap.put("status", values[1]);
        param.mRequestMap.put("amount", values[2]);
        param.mRequestMap.put("quantity", values[3]);
        param.mRequestMap.put("dealgroupid", values[4]);
        param.mRequestMap.put("uid", values[5]);

        DataProxy.getInstance().requestData(param);
    }

    /**
     * Each download starts a fresh file-name lookup. A lookup still running from an earlier
     * download is cancelled, so only the newest one can prompt.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {

            EvLog.i("tag", "url=" + url);
            EvLog.i("tag", "userAgent=" + userAgent);
            EvLog.i("tag", "contentDisposition=" + contentDisposition);
            EvLog.i("tag", "mimetype=" + mimetype);
            EvLog.i("tag", "contentLength=" + contentLength);

            // 后台正在获取文件名，则取消
            if (mGetFileNameThread != null) {
                mGetFileNameThread.cancel();
                mGetFileNameThread = null;
            }

            // 获取文件名称
            mGetFileNameThread = new GetFileNameThread(url, contentLength);
            mGetFileNameThread.start();
        }
    }

    /**
     * The current file-name lookup, or null. It is replaced on each download and cancelled in
     * onDestroy.
     */
    private GetFileNameThread mGetFileNameThread = null;

    /**
     * Resolves the download's file name off the UI thread, because getReallyFileName opens a
     * network connection. It then posts the prompt to mHandler.
     */
    private class GetFileNameThread extends Thread {

        private String url = null;
        private long fileSize = 0;
        /**
         * Cleared by cancel() and checked once after the lookup. A cancelled lookup still
         * completes its request but posts nothing.
         */
        private boolean isActive = true;

        public GetFileNameThread(String url, long size) {

            this.url = url;
            this.fileSize = size;
        }

        public void run() {

            String filename = getReallyFileName(this.url);
            // A prompt is posted only while the thread is active and the name is non-empty. A null
            // name from an empty URL posts nothing.
            if (isActive && !EvStringUtil.isEmpty(filename)) {
                String[] data = { this.url, filename, this.getSizeString() };
                Message msg = mHandler.obtainMessage(MSG_NOTICE_DOWNLOAD);
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        }

        public void cancel() {
            isActive = false;
        }

        /**
         * Formats the size in whole steps. 500 gives "500B", 1500 gives 1 and so "1K", and
         * 5,000,000 gives 4882 K, then 4882/1024 ≈ 4.77, so "4.77M". Kilobytes are truncated
         * before the megabyte division, and a length of -1 gives "-1B".
         */
        @SuppressLint("DefaultLocale")
        private String getSizeString() {
            String text;
            long size = this.fileSize;
            if (size < 1024) {
                text = size + "B";
            } else {
                size = size / 1024;
                if (size < 1024) {
                    text = size + "K";
                } else {
                    float fSize = size / 1024f;
                    text = String.format("%.02fM", fSize);
                }
            }

            return text;
        }
    }

    /**
     * Turns a finished song operation into a toast and a songopt reply: "0" for a Success result,
     * "-1" otherwise, including a null result.
     */
    private class OnStbSongOptFinishListener implements EvOperation.EvOperationEventListener {
        private JavascriptBridge mJsb;
        private String mCallbackId;

        public OnStbSongOptFinishListener(JavascriptBridge jsb, String callbackId) {
            mJsb = jsb;
            mCallbackId = callbackId;
        }

        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            StbSongOptOperation.StbSongOptOperationResult appResult = null;
            String msg = null;
            if (operationData.result != null) {
                appResult = (StbSongOptOperation.StbSongOptOperationResult) operationData.result;
                msg = appResult.mErrorMsg;
                // An empty error message is treated as absent, so the default success or failure
                // text is shown instead of a blank toast.
                if (msg != null && msg.length() == 0) {
                    msg = null;
                }
            }

            if (operationData.result != null
                    && operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                if (msg == null) {
                    msg = "操作成功！";
                }
                EvToast.show(m_context, msg, EvToast.LENGTH_SHORT);
                sendSongOptResponseJSON(mJsb, mCallbackId, "0");
            } else {
                // A bind-code error clears the binding through KTVTool.clearBindStatus and shows a
                // fixed message instead of the server text.
                if (appResult != null && appResult.mErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE) {
                    // 绑定码无效，清除绑定状态
                    KTVTool.clearBindStatus();
                    EvToast.show(m_context, "绑定码错误", EvToast.LENGTH_SHORT);
                } else {
                    if (msg == null) {
                        msg = "操作失败！";
                    }
                    EvToast.show(m_context, msg, EvToast.LENGTH_SHORT);
                }
                sendSongOptResponseJSON(mJsb, mCallbackId, "-1");
            }
        }
    }

    /**
     * Opens the package viewer for uri with the APK MIME type. FLAG_ACTIVITY_NEW_TASK allows the
     * start from a context that is not an Activity.
     */
    private static void installApk(Context context, Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Queues url with the system DownloadManager over mobile or Wi-Fi and saves it under filename
     * in the external public root when external storage is present. If the service is missing or
     * enqueue fails, a notice is shown with a separate code for each case: 0 for no service, 1 for
     * an illegal argument, 2 for any other error.
     */
    private void downloadFile(String url, String filename) {

        DownloadManager downloadManager = null;
        try {

            downloadManager = (DownloadManager) m_context.getSystemService(Context.DOWNLOAD_SERVICE);
        } catch (Exception e) {

            EvLog.w(TAG, e.getMessage());
            downloadManager = null;
        }

        if (downloadManager == null) {
            EvLog.w(TAG, "系统下载不可用！");

            AppUpgradeManager.showUpgradeNoticeMsg(m_context, 0);
        } else {

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);

            // 设置下载到的路径
            if (EvFilePath.getSDCardDir() != null) {
                try {

                    request.setDestinationInExternalPublicDir("/", filename);
                } catch (Exception e) {

                    EvLog.w(TAG, e.getMessage());
                    EvLog.w(TAG, "设置保存路径出错");
                }

                // An existing file with the same name is deleted before the request is queued.
                File file = new File(EvFilePath.getSDCardDir() + "/" + filename);
                if (file.exists()) {
                    file.delete();
                }
            }

            // 不在系统下载界面显示
            request.setVisibleInDownloadsUi(false);

            if (!EvStringUtil.isEmpty(filename) && filename.endsWith(".apk")) {
                // 如果下载文件是APK，则添加监听
                EvAppDownloadUtil.addFinishListener(mDownloadFinishListener);
            }

            // 将下载请求加入下载队列
            try {

                downloadManager.enqueue(request);
            } catch (IllegalArgumentException ex) {

                EvLog.w(TAG, ex.getMessage());
                AppUpgradeManager.showUpgradeNoticeMsg(m_context, 1);

                return;
            } catch (Exception e) {

                EvLog.w(TAG, e.getMessage());
                AppUpgradeManager.showUpgradeNoticeMsg(m_context, 2);
                return;
            }
            // The toast appears only after a successful enqueue, because both failure paths return
            // before it.
            EvToast.show(m_context, "在顶部通知栏可以看到下载进度");
        }
    }

    /**
     * Removes itself first, so one registration handles one finished file. The package check runs
     * on a new thread so it does not block the thread that reports the finish.
     */
    private EvAppDownloadUtil.EvAppDownloadFinishListener mDownloadFinishListener = new EvAppDownloadUtil.EvAppDownloadFinishListener() {

        @Override
        public void onFinish(final String filePath) {

            // 移除下载监听
            EvAppDownloadUtil.removeFinishListener(mDownloadFinishListener);

            // An empty path does nothing beyond removing the listener.
            if (!EvStringUtil.isEmpty(filePath)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // apk下载完成，检查是否APK包是否有效，
                        // 如果包有效，则安装
                        boolean valid = KTVTool.getApkInfo(m_context, filePath);
                        if (valid) {
                            EvLog.i(TAG, "install apk:" + filePath);
                            // 安装APK
                            installApk(m_context, Uri.parse("file://" + filePath));
                        } else {
                            // 如果包无效，则删除下载的apk包
                            File file = new File(filePath);
                            if (file.exists()) {
                                EvLog.i(TAG, "exist");

                                file.delete();
                            } else {
                                EvLog.i(TAG, "not exist");
                            }
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * The box shown for the current download prompt. It is replaced on each prompt and hidden in
     * onDestroy.
     */
    private AppMessageBox mMsgBox = null;

    /**
     * Returns the file name the server gives, else the last path segment. Content-Disposition
     * attachment; filename="a b.apk"; x=1 yields "a b.apk". With no header, the redirected URL's
     * path is used, so /d/song.mp3 yields "song.mp3". After a connection error the name stays
     * empty and the last segment of the URL passed in is used; a null or empty URL returns null.
     */
    private String getReallyFileName(String url) {
        String filename = "";
        if (url != null && url.length() >= 1) {
            HttpURLConnection conn = null;
            try {
                URL myURL = new URL(url); // 获得连接
                conn = (HttpURLConnection) myURL.openConnection(); // 跳转地址（会出现302）
                conn.connect();
                // Reading the response code makes the connection follow redirects, so getURL then
                // returns the final address.
                conn.getResponseCode();
                URL absUrl = conn.getURL(); // 取得跳转之后的地址，也就是最终下载的真实地址
                EvLog.i(TAG, "x:" + absUrl);

                String disposition = conn.getHeaderField("Content-Disposition"); // 获取文件名
                filename = null;
                if (!EvStringUtil.isEmpty(disposition)) {
                    // The position is found in a lowercased copy, so "Filename=" also matches. The
                    // name is then cut from the header as the server sent it.
                    int index = disposition.toLowerCase().indexOf("filename=");
                    if (index >= 0) {
                        filename = disposition.substring(index + "filename=".length());
                        int end = filename.indexOf(';');
                        if (end >= 0) {
                            filename = filename.substring(0, end);
                        }
                        filename = filename.replace("\"", "").trim();
                    }
                }
                if (EvStringUtil.isEmpty(filename)) {
                    filename = absUrl.getFile();
                }

                EvLog.i(TAG, "filename=" + filename);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect(); // 完成后中断连接
                }
            }

            if (EvStringUtil.isEmpty(filename)) {
                filename = url.substring(url.lastIndexOf("/") + 1);
                EvLog.i(TAG, "filename=" + filename);
            } else {
                filename = filename.substring(filename.lastIndexOf("/") + 1); // 最后形成文件名
                EvLog.i(TAG, "filename=" + filename);
            }
        } else {
            filename = null;
        }
        return filename;
    }

    /**
     * On by default. A subclass returning false leaves the window's soft input mode unchanged on
     * resume and pause.
     */
    protected boolean resizeLayoutWhenKeyboardShowEnable() {

        return true;
    }
}
