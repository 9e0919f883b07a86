/*
 * Runs the app's main activity. Startup is a chain of handler messages: global init, an optional
 * introduce page, a start page during the network check, local and network module init, an
 * optional launch ad, and finally the home page behind a bottom tab bar. Data-service replies
 * arrive through one listener keyed by message ID; they update shared app state, show notices, or
 * switch the saved city. mLoadStatus is shared by all of these: it picks which network-result
 * handler runs and holds back resume-time work and dialogs until INIT_FINISH. The class also owns
 * the Baidu push bind retries, the launch-ad overlay window with its countdown, and the bottom-tab
 * badges.
 */
package com.cynonex.MobileKTV.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.cynonex.CommonUI.view.AppBottomView;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.AppPageController;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTipButton;
import com.cynonex.EvFramework.util.AndroidUtil.AndroidLogCatToFile;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageController;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.KmeCompanyListPage;
import com.cynonex.MobileKTV.Company.page.KtvHomePage;
import com.cynonex.MobileKTV.Discover.CustomActivityWebPage;
import com.cynonex.MobileKTV.Discover.DiscoverPage;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.Home.IntroducePage;
import com.cynonex.MobileKTV.Home.StartPage;
import com.cynonex.MobileKTV.KmBuildConfig;
import com.cynonex.MobileKTV.Message.InAppMsg;
import com.cynonex.MobileKTV.MyKme.KmeHome.MyHomePage;
import com.cynonex.MobileKTV.Push.BaiduPushUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.WebPage.CompanyListWebPage;
import com.cynonex.MobileKTV.binding.BindProcessor;
import com.cynonex.MobileKTV.binding.LoadStbDBProcessor;
import com.cynonex.MobileKTV.binding.RoomBindUtil;
import com.cynonex.MobileKTV.fullsong.FullSongPickSong;
import com.cynonex.MobileKTV.jmdns.MDNSService;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.EvCustomTimer;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.NoticeMsgboxManager;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.AppManager.AppManager;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.Load.EvUploadManager;
import com.cynonex.common.Load.Ftp.EvContinueFTP;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Operation.InitOperation.MSTBOperationManager;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserBehaviourManager;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.EvNetworkChecker;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvBreakPointManager;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvPictureUtil;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeStamp;
import com.cynonex.common.utils.PushUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppPageController {
    private static final String LOG_TAG = HomeActivity.class.getSimpleName();
    /**
     * Set as exMsg on the D008, D016 and D024 requests, so it equals the class's simple name.
     * Their reply handlers accept a reply whose extra object is this tag, null or empty, and
     * ignore replies that carry any other tag.
     */
    private static final String REQUEST_FLAG = LOG_TAG;

    /**
     * Bottom tab to switch to after a QR-code bind; -1 means none is pending. onBindSuccess sets
     * it to the PickSong ordinal and resets it to -1 before returning, and the other QR branches
     * only clear it.
     */
    private int mNewTabIndex = -1;
    /**
     * Becomes true only when MSG_BAIDUPUSH_INIT sees bind result 0. Once it is true, the next
     * retry tick stops the timer and startBaiduPushBindTimer no longer arms it.
     */
    private boolean mPushServiceStarted = false;
    /**
     * The version and ad requests each use a need/loading pair. Loading is set when a request goes
     * out and cleared by a tagged reply with XML content. Need is cleared only by a reply with
     * error code 0. So at most one request of each kind is pending, and none is sent after a
     * success.
     */
    private boolean mNeedToRequestNewVersion = true;
    private boolean mLoadingNewVersion = false;
    private boolean mNeedToRequestAppAd = true;
    private boolean mLoadingAppAd = false;
    /**
     * Startup phase. It is INIT_GLOBAL until the first network check resolves, INIT_MODULE while
     * the modules start, and INIT_FINISH once the home page is requested. Only INIT_FINISH lets
     * onResume consume saved push and web data and lets city dialogs show at once instead of being
     * queued.
     */
    private ActivityUtil.ActivityLoadStatus mLoadStatus = ActivityUtil.ActivityLoadStatus.INIT_GLOBAL;
    /**
     * Filled in onCreate from the static AppStartUtil flags. An activity recreated in a process
     * that already finished startup therefore skips global and network init.
     */
    private boolean mNeedToInitGlobal = true;
    private boolean mNeedToInitNetwork = true;

    /**
     * Routes each check result by phase. During INIT_GLOBAL the first init result must continue
     * the startup chain; after that, results only trigger the network-dependent requests.
     */
    private final EvNetworkChecker.INetworkCheckerListener mNetworkCheckerListener = new EvNetworkChecker.INetworkCheckerListener() {

        @Override
        public void onCheckResult(EvNetworkChecker.CheckType checkType, boolean isSucc) {
            if (mLoadStatus == ActivityUtil.ActivityLoadStatus.INIT_GLOBAL) {
                EvLog.i(LOG_TAG, "INIT_GLOBAL");
                processNetworkResult_InitGlobal(checkType, isSucc);
            } else {
                EvLog.i(LOG_TAG, "NOT INIT_GLOBAL");
                processNetworkResult_Normal(checkType, isSucc);
            }
        }
    };

    /**
     * Retry state for the Baidu push bind. The timer fires BAIDU_PUSH_BIND_TIMEOUT units after
     * each arming, and the counter caps how many extra startWork calls the timer makes.
     */
    private EvCustomTimer mBaiduPushBindTimer = null;
    private int mBaiduPushBindCurCount = 0;
    private static final int BAIDU_PUSH_BIND_TIMEOUT = 3;
    private static final int BAIDU_PUSH_BIND_MAX_TIMES = 3;

    private final IOnEventListener mOnTimerListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            if (mPushServiceStarted) {
                stopBaiduPushBindTimer();
            } else {
                if (mBaiduPushBindCurCount >= BAIDU_PUSH_BIND_MAX_TIMES) {
                    EvLog.w(LOG_TAG, "bind count = " + BAIDU_PUSH_BIND_MAX_TIMES);
                    stopBaiduPushBindTimer();
                    return;
                }

                mBaiduPushBindCurCount++;
                startBaiduPush();
            }

        }
    };

    /**
     * Tab keys, used through ordinal(): None 0, Introduce 1, Start 2, PickSong 3, Company 4,
     * Discover 5, CustomActivityTab 6, Mykme 7. The bottom bar registers 3 to 7, and Introduce and
     * Start tag the startup pages. Reordering the constants changes every tab index stored in page
     * parameters.
     */
    public enum TabIndex {
        None, Introduce, Start, PickSong, Company, Discover, CustomActivityTab, Mykme
    }

    /**
     * Passed to KTVAppBottomView and used as the divisor for tab width in initBottomViewTip. Five
     * tabs are added, but this class keeps one of Discover and CustomActivityTab hidden.
     */
    public static final int TAB_NUM = 4;

    /**
     * Umeng online-config key. A value equal to VALUE_ON swaps Discover for CustomActivityTab; any
     * other value, including null, does the reverse.
     */
    private final String CONFIG_ID_1227 = "is_20141227_enable";
    private final String VALUE_ON = "1";
    private final String VALUE_OFF = "0";

    /*
     * 页面跳转监听器
     */
    private final NoticeMsgboxManager.IOnJumpToNewPageListener mJumpToNewPageListener = new NoticeMsgboxManager.IOnJumpToNewPageListener() {

        @Override
        public void onJump(Class<? extends AppPage> page, EvPageBase.EvPageParamBase param) {
            if ((param != null) && (param instanceof EvPage.EvPageParam)) {
                int tabindex = KTVTool.getForePageIndex(HomeActivity.this);
                //错误处理
                if (tabindex < 0) {
                    EvLog.i(LOG_TAG, "tabindex error:" + tabindex);
                    return;
                }
                ((EvPage.EvPageParam) param).tabIndex = tabindex;
            }

            requestCreate(page, param);
        }
    };

    private final IDataListener m_dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo.mMsgID.equals("D506")) {
                /*
                 *开始上传录音文件(单件)
                 */
                processUploadRecordPacket(nEvent, recvInfo);
            } else if (recvInfo.mMsgID.equals("D540")) {
                // Shows the reply's error message as a toast whatever nEvent is.
                EvToast.show(HomeActivity.this, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
            } else if (recvInfo.mMsgID.equals("D008")) {
                processAppNewVersionPacket(nEvent, recvInfo);
            } else if (recvInfo.mMsgID.equals("D608")) {
                processKtvListInCityPacket(nEvent, recvInfo);
            } else if (recvInfo.mMsgID.equals("D518")) {
                // Shows a toast for D518 only when the reply carries no extra object.
                if (recvInfo.mExObject == null) {
                    EvToast.show(HomeActivity.this, recvInfo.mErrorMsg);
                }
            } else if (recvInfo.mMsgID.equals("D816")) { //用户行为数据上报
                // The extra object is the batch of behaviour records that was sent. Anything that
                // is not a List counts as no batch, and then neither branch below touches storage.
                @SuppressWarnings("unchecked")
                List<Object> uploadDataList = (recvInfo.mExObject != null && recvInfo.mExObject instanceof List) ? (List<Object>) recvInfo.mExObject
                        : null;

                if (nEvent != 0) {
                    //上报失败，则保存
                    if (uploadDataList != null) {
                        UserBehaviourManager.saveUserBehaviourData(uploadDataList);
                    }
                } else {
                    //上报成功,则更新状态
                    if (uploadDataList != null) {
                        UserBehaviourManager.updateToSentStatus(uploadDataList);
                    }
                }
            } else if (recvInfo.mMsgID.equals("D016")) { //请求已关联的KTV的信息
                processCompanyConfigPacket(nEvent, recvInfo);
            } else if (recvInfo.mMsgID.equals("D024")) {
                // 请求启动页广告
                processAppAdPacket(nEvent, recvInfo);
            }
        }
    };

    /*
     * Tip
     */
    private boolean bInitBottomViewTipEnable = true;
    /**
     * Each sync-event update refreshes the bottom-bar badges; the first non-null update also lays
     * them out.
     */
    private final AppSyncUtil.IOnEventDataChangedListener mOnEventDataChangedListener = new AppSyncUtil.IOnEventDataChangedListener() {

        @Override
        public void onChange(AppSyncUtil.EvNewEventData data) {
            updateBottomViewTip(data);
        }
    };

    /**
     * Deep-link type and param, plus push description and custom text, captured while startup is
     * unfinished. checkWebMsg and checkPushMsg consume and clear them in the first onResume that
     * runs at INIT_FINISH.
     */
    private String mWebType = null;
    private String mWebParam = null;
    private String mPushDesc = null;
    private String mPushCustom = null;

    /*
     * 百度推送监听器
     */
    private final BaiduPushUtil.IOnNewBaiduMsgListener mOnNewBaiduMsgListener = new BaiduPushUtil.IOnNewBaiduMsgListener() {

        @Override
        public void onNewMsg(boolean isBindMsg, Map<String, String> values) {
            if (isBindMsg) {
                String resultString = values.get("BINDRESULT");
                int result = -1;
                if (!EvStringUtil.isEmpty(resultString)) {
                    try {
                        result = Integer.valueOf(resultString);
                    } catch (NumberFormatException e) {

                    }
                }

                /*
                 * 保存绑定信息并交给handler处理
                 */
                PushUtil.BaiduPushBindInfo info = new PushUtil.BaiduPushBindInfo();
                // The bind info is saved before the handler checks the result, so it is stored
                // even when the bind failed.
                info.apiKey = PushUtil.getBaiduApiKey();
                info.appid = values.get("APPID");
                info.userid = values.get("USERID");
                info.channelid = values.get("CHANNELID");
                PushUtil.saveBindInfo(HomeActivity.this, info);

                // Posted so that the success steps (flag, data-service report, timer stop) run on
                // the handler's thread instead of inside the push callback.
                Message msg = mHandler.obtainMessage(MSG_BAIDUPUSH_INIT);
                msg.obj = info;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Codes handled by mCallback. Each startup step posts the next one instead of calling it, so
     * every step runs as its own message after the current one returns.
     */
    public static final int MSG_DOWNLOAD_USER_ICON = 200;
    public static final int MSG_CREATE_INTRODUCE_PAGE = 201;
    public static final int MSG_CREATE_START_PAGE = 202;
    public static final int MSG_INIT_LOCAL_MODULES = 204;
    public static final int MSG_INIT_GLOBAL_MODULE = 205;
    public static final int MSG_INIT_NETWORK = 206;
    public static final int MSG_BAIDUPUSH_INIT = 207;
    public static final int MSG_AUTO_SWITCH_CITY = 208;
    public static final int MSG_START_BAIDU_PUSH = 209;
    public static final int MSG_UPDATE_APP_AD_INFO = 210;
    public static final int MSG_HIDE_APP_AD_LAYER = 211;
    public static final int MSG_START_APP_AD_LAYER = 212;

    private final Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Returns false only for unknown codes, which lets the Handler fall back to its own
            // handleMessage.
            boolean ret = true;
            switch (msg.what) {
                case MSG_INIT_GLOBAL_MODULE:
                    EvLog.i(LOG_TAG, "MSG_INIT_GLOBAL_MODULE");
                    // If global init already ran in this process, Init() runs every module init in
                    // one go and jumps to the ad/home step. Otherwise global init runs here, and
                    // the chain continues to the introduce page when
                    // ActivityUtil.getShareStartTimeData returns true, or straight to the network
                    // step when it returns false.
                    if (!mNeedToInitGlobal) {
                        Init();
                    } else {
                        InitGlobalModule();
                        if (ActivityUtil.getShareStartTimeData(HomeActivity.this)) {
                            Message msg2 = mHandler.obtainMessage(MSG_CREATE_INTRODUCE_PAGE);
                            mHandler.sendMessage(msg2);
                        } else {
                            Message msg2 = mHandler.obtainMessage(MSG_INIT_NETWORK);
                            mHandler.sendMessage(msg2);
                        }
                    }
                    break;

                case MSG_INIT_NETWORK:
                    EvLog.i(LOG_TAG, "MSG_INIT_NETWORK");
                    // The listener is registered before initNetwork, so the first check result has
                    // a receiver.
                    EvNetworkChecker.getInstance().addCheckerListener(mNetworkCheckerListener);
                    // With a connection, this shows the start page, starts the network check and
                    // stops; the chain resumes when the result reaches
                    // processNetworkResult_InitGlobal. With no connection, or with network init
                    // already done, the chain goes directly to MSG_INIT_LOCAL_MODULES, and the
                    // start page is never shown.
                    if (mNeedToInitNetwork) {
                        NetState netState = NetState.getInstance();
                        if (netState.getNetworkType() != NetState.NETWORK_NOT_CONNECT) {
                            Message msg2 = mHandler.obtainMessage(MSG_CREATE_START_PAGE);
                            mHandler.sendMessage(msg2);
                            EvNetworkChecker.getInstance().initNetwork();
                            break;
                        } else {
                            EvToast.show(getApplicationContext(),
                                    getString(R.string.em_network_init_not_connect), Toast.LENGTH_SHORT);
                            ActivityUtil.setNetworkInitResult(HomeActivity.this, false);
                            mLoadStatus = ActivityUtil.ActivityLoadStatus.INIT_MODULE;
                        }
                    }

                    mLoadStatus = ActivityUtil.ActivityLoadStatus.INIT_MODULE;
                    Message msg3 = mHandler.obtainMessage(MSG_INIT_LOCAL_MODULES);
                    mHandler.sendMessage(msg3);
                    break;

                case MSG_CREATE_INTRODUCE_PAGE:
                    EvLog.i(LOG_TAG, "MSG_CREATE_INTRODUCE_PAGE");
                    createIntroducePage();
                    break;

                case MSG_CREATE_START_PAGE:
                    EvLog.i(LOG_TAG, "MSG_CREATE_START_PAGE");
                    createStartPage();
                    break;

                case MSG_DOWNLOAD_USER_ICON:
                    EvLog.i(LOG_TAG, "download user icon");
                    downloadUserIcon();
                    break;

                // Final startup step. It starts the modules, tries the launch ad, requests the
                // home page on the PickSong tab and drops the start page. The third argument of
                // requestCreate is false while the ad is showing.
                case MSG_INIT_LOCAL_MODULES:
                    EvLog.i(LOG_TAG, "MSG_INIT_LOCAL_MODULES");
                    InitLocalModule();
                    InitNetModule();
                    boolean ret1 = ShowAppAd();

                    AppPage.AppPageParam pagePparam = new AppPage.AppPageParam(TabIndex.PickSong.ordinal());
                    setAnimationForOnce(null, null);
                    requestCreate(AppHomePage.class, pagePparam, !ret1);
                    KTVTool.destroyPage(HomeActivity.this, StartPage.class);
                    mLoadStatus = ActivityUtil.ActivityLoadStatus.INIT_FINISH;
                    // onResume is called directly because the real resume already ran while
                    // mLoadStatus was not INIT_FINISH. This call runs the held-back work once:
                    // saved push and web data, heartbeat, and sync timer.
                    onResume();
                    break;

                case MSG_BAIDUPUSH_INIT:
                    EvLog.i(LOG_TAG, "MSG_BAIDUPUSH_INIT");
                    //errorcode=0时，是成功
                    if (msg.arg1 == 0) {
                        mPushServiceStarted = true;
                        // Only a BaiduPushBindInfo payload reports the ids to the data service and
                        // stops the retry timer. mPushServiceStarted is set either way, so without
                        // a payload the timer stops at its next tick.
                        if ((msg.obj != null) && (msg.obj instanceof PushUtil.BaiduPushBindInfo)) {
                            PushUtil.BaiduPushBindInfo info = (PushUtil.BaiduPushBindInfo) msg.obj;
                            sendBaiduIdToDC(info.userid, info.channelid);
                            stopBaiduPushBindTimer();
                            EvLog.i(LOG_TAG, "Baidu Push Connected Success!" + "\nappid=" + info.appid + "，userid="
                                    + info.userid + "，channelid=" + info.channelid);
                        }
                    } else {
                        EvLog.i(LOG_TAG, "errorcode=" + msg.arg1);
                    }
                    break;

                case MSG_AUTO_SWITCH_CITY:
                    EvLog.i(LOG_TAG, "MSG_AUTO_SWITCH_CITY");
                    // Saves the city as most recently visited and toasts its name. This is posted
                    // by the two city dialogs and by the company-info reply.
                    if ((msg.obj != null) && (msg.obj instanceof CityInfo)) {
                        CityInfo cityInfo = (CityInfo) msg.obj;
                        DataHelper.addRecentlyVisitedCity(HomeActivity.this, cityInfo);
                        EvToast.show(HomeActivity.this, "您的当前城市已切换至" + cityInfo.cityName);
                    }
                    break;

                case MSG_START_BAIDU_PUSH:
                    startBaiduPush();
                    break;

                case MSG_START_APP_AD_LAYER:
                    // Same tail as MSG_INIT_LOCAL_MODULES, but without re-running the module
                    // inits. It is reached from Init() when global init had already run.
                    EvLog.i(LOG_TAG, "MSG_START_APP_AD_LAYER");
                    boolean ret2 = ShowAppAd();

                    AppPage.AppPageParam pagePparam2 = new AppPage.AppPageParam(TabIndex.PickSong.ordinal());
                    setAnimationForOnce(null, null);
                    requestCreate(AppHomePage.class, pagePparam2, !ret2);
                    KTVTool.destroyPage(HomeActivity.this, StartPage.class);
                    mLoadStatus = ActivityUtil.ActivityLoadStatus.INIT_FINISH;
                    onResume();
                    break;

                case MSG_HIDE_APP_AD_LAYER:
                    hideAppAd();
                    break;

                default:
                    ret = false;
                    break;
            }
            return ret;
        }
    };

    /**
     * Built during field initialization, so it uses the Looper of the thread constructing the
     * activity. mCallback is declared above it, so it is already set when passed here.
     */
    private final Handler mHandler = new Handler(mCallback);

    private IOnEventListener mOnIconChangedListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            // An icon URL change becomes MSG_DOWNLOAD_USER_ICON, so downloadUserIcon starts from
            // the handler thread.
            Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_USER_ICON);
            mHandler.sendMessage(msg);
        }
    };

    private IOnEventListener mOnClearBindStatusListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            // Runs when the room bind state is cleared. It resets the FTP data-connection mode and
            // drops pending full-song uploads.
            EvContinueFTP.resetDataConnectionMode();
            FullSongPickSong.removeAllUploadStatusListener();
            FullSongPickSong.removeAllUpload();

            // Rewrites the saved box info with the same name, ip and deviceId but an empty
            // bindCode.
            Map<String, String> oldTemp = MDNSService.getInstance(HomeActivity.this).getKmBoxInfo();
            Map<String, String> tem = new HashMap<String, String>();
            tem.put("name", oldTemp.get("name"));
            tem.put("ip", oldTemp.get("ip"));
            tem.put("bindCode", "");
            tem.put("deviceId", oldTemp.get("deviceId"));
            MDNSService.getInstance(HomeActivity.this).saveKmBoxInfo(tem);
        }
    };

    private boolean checkLogOut() {
        // Always returns true, so every log block guarded by it runs.
        return true;
    };

    /*
     * 启动自动登录线程
     */
    private void startAutoLoginThread() {
        // Auto-login runs on a new thread because newAutoLogin calls requestDataSync, which
        // returns the reply packet itself and so waits for it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (checkLogOut()) {
                    EvLog.v(LOG_TAG, "to auto login===========================");
                }

                newAutoLogin();
                if (checkLogOut()) {
                    EvLog.v(LOG_TAG, "auto login finish===========================");
                }
            }
        }).start();

    }

    /*
     * 自动登录
     */
    private void newAutoLogin() {
        EvLog.i(LOG_TAG, "start auto login...");
        String customId = EvCustomerState.getSavedCustomerId(HomeActivity.this);
        // Auto-login needs a previously saved customer id; with a null or empty id nothing is
        // sent.
        if ((customId != null) && (customId.length() > 0)) {

            // 发送 定制号
            EvAppState.getInstance().getCustomerState().setCustomID(customId);
            // Registers the device as logged in (type 1) before fetching the user data.
            sendDeviceToken(customId, null);

            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID = "D104";
            requestParam.mRequestMap.put("customerid", customId);
            if (checkLogOut()) {
                EvLog.v(LOG_TAG, "requestUserData");
            }

            // 请求用户数据包
            ResultPacket recvPacket = DataProxy.getInstance().requestDataSync(requestParam);
            // Login counts as done only when a packet with XML content and error code 0 arrives.
            // Any other outcome leaves the login state untouched, and nothing here retries.
            if ((recvPacket != null) && (recvPacket.mXmlInfo != null) && (recvPacket.mErrorCode == 0)) {
                // 成功
                EvAppState.getInstance().getCustomerState().setLogin(true);
                EvAppState.getInstance().getCustomerState().setLoginTime(System.currentTimeMillis());
                String userName = recvPacket.mXmlInfo.getBodyAttribute("loginname");
                String nickName = recvPacket.mXmlInfo.getBodyAttribute("nickname");

                EvCustomerState.setUserName(HomeActivity.this, userName);

                // The display name falls back to the login name when the nickname is null or
                // empty.
                if ((nickName != null) && (nickName.length() > 0)) {
                    EvAppState.getInstance().getCustomerState().setCustomName(nickName);
                } else {
                    EvAppState.getInstance().getCustomerState().setCustomName(userName);
                }
                EvLog.i(LOG_TAG, "set phone num:" + recvPacket.mXmlInfo.getBodyAttribute("phoneno"));
                String phoneNo = recvPacket.mXmlInfo.getBodyAttribute("phoneno");

                EvCustomerState.setPhoneNumber(HomeActivity.this, phoneNo);

                String iconUrl = recvPacket.mXmlInfo.getBodyAttribute("photo");
                // An empty photo URL keeps the icon URL stored earlier.
                if ((iconUrl != null) && (iconUrl.length() > 0)) {
                    EvAppState.getInstance().getCustomerState().setIconUrl(iconUrl);
                }

                EvLog.i(LOG_TAG, "userName --- " + userName + "nickName --- " + nickName + "phoneNo --- " + phoneNo
                        + "iconUrl --- " + iconUrl);

                //启动心跳包
                EvLog.i(LOG_TAG, "here sendHeartBeatPacket");
                ActivityUtil.sendHeartBeatPacket();
            }
        } else {
            if (checkLogOut()) {
                EvLog.v(LOG_TAG, "customId is null, not to auto login!");
            }
        }
    }

    private void initShare() {
        EvShare.initEvShare(this, Context.MODE_PRIVATE);
    }

    /*
     * 网络初始化结果InitGlobal
     */
    private void processNetworkResult_InitGlobal(EvNetworkChecker.CheckType checkType, boolean isSucc) {
        // Only the Check_InitNetwork result moves startup on; other check types during INIT_GLOBAL
        // are dropped. On success or failure, the result is recorded and the chain continues with
        // MSG_INIT_LOCAL_MODULES, so a failed check never stalls startup.
        if (checkType == EvNetworkChecker.CheckType.Check_InitNetwork) {
            EvLog.i("end:" + System.currentTimeMillis());
            if (!isSucc) {
                EvToast.show(getApplicationContext(), getString(R.string.em_network_init_failed), Toast.LENGTH_SHORT);
                EvLog.i("network init fail!!!");
            } else {
                EvLog.i("network init success!!!");
            }

            ActivityUtil.setNetworkInitResult(HomeActivity.this, isSucc);
            mLoadStatus = ActivityUtil.ActivityLoadStatus.INIT_MODULE;
            Message msg = mHandler.obtainMessage(MSG_INIT_LOCAL_MODULES);
            mHandler.sendMessage(msg);
        }
    }

    /*
     * 网络初始化结果Normal
     */
    private void processNetworkResult_Normal(EvNetworkChecker.CheckType checkType, boolean isSucc) { //网络初始化结果
        // After startup, both the initial check and any recheck trigger the network-dependent
        // requests on success. A failure only logs and does not record a false result here.
        if ((checkType.equals(EvNetworkChecker.CheckType.Check_InitNetwork))
                || (checkType == EvNetworkChecker.CheckType.Check_RecheckNetwork)) {
            if (!isSucc) {
                EvLog.i(LOG_TAG, "net work fail!!!");
            } else {
                //检查版本更新
                EvLog.i(LOG_TAG, "net work success");
                // On repeated rechecks these two requests are skipped while one is pending and
                // after one has succeeded.
                requestNewestVersion();
                requestAppAdInfo();

                // Posted, so the push start runs after this listener callback returns.
                mHandler.sendEmptyMessage(MSG_START_BAIDU_PUSH);
                // 自动登录
                if (!EvAppState.getInstance().getCustomerState().isLogin()) {
                    startAutoLoginThread();
                }

                ActivityUtil.setNetworkInitResult(HomeActivity.this, isSucc);
            }
        }
    }

    /*
     * CheckNeedToAutoLocating
     */
    private boolean CheckNeedToAutoLocating() {
        // Returns true only when auto-location is enabled and no EvLocationManager exists yet. In
        // that case it also creates the manager, so a second call returns false.
        if (EvLocationManager.getAutoLocationFlag(getApplicationContext())) {
            if (EvLocationManager.getInstance() == null) {
                EvLog.i("need to locating...");
                EvLocationManager.initLocationManager(getApplicationContext());
                return true;
            } else {
                EvLog.i("no need to locating...");
            }
        } else {
            EvLog.w("auto location flag is false!!!");
        }
        return false;
    }

    /*
     * AutoLocating
     */
    private void AutoLocating() {
        if (CheckNeedToAutoLocating() == true) {
            //判断 是否是自动绑，是自动绑 无需定位
            if (!EvBreakPointManager.getAutoBindingFlag(getApplicationContext())) {
                // A successful locate sends one nearby-KTV request for the located city, handled
                // later in processKtvListInCityPacket. A failed locate does nothing more.
                EvLocationManager.getInstance().LocateCity(new EvLocationManager.IOnLocationFinishListener() {

                    @Override
                    public void onFinish(boolean isSucc, CityInfo location) {
                        //ignore auto city switching
                        if (isSucc) {
                            requestKTVListInCurCity();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hooks the data and network listeners. If the network check has not yet succeeded, it only
     * creates the location manager. Otherwise it runs everything that needs the network: locating,
     * anonymous device registration, auto-login, and version and ad checks. Binding recovery
     * starts in both cases.
     */
    private void InitNetModule() {
        //数据监听器
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        //网络监听器
        EvNetworkChecker.getInstance().addCheckerListener(mNetworkCheckerListener);

        if (!EvNetworkChecker.getInstance().isInitNetworkSucc()) {
            EvLocationManager.initLocationManager(getApplicationContext());
        } else {
            //网络连接成功后执行所有操作
            AutoLocating();
            // -1 marks an anonymous device, so sendDeviceToken sends type 0.
            sendDeviceToken("-1", null);
            //自动登录
            startAutoLoginThread();
            checkNewVersion();
            checkRequestAppAd();
        }

        //启动绑定流程
        BindProcessor.getInstance().startRecoverBinding();

        /*
         * 控制mdns启动，自动绑定不用搜索
         */
        if (!BindProcessor.getInstance().isAutoBinding() && (NetState.getInstance().getNetworkType() == NetState.NETWORK_WIFI)) {
            // mDNS discovery starts only on Wi-Fi and only when binding recovery is not
            // auto-binding.
            MDNSService.getInstance(this).startMDNSService(0, null);
        }
    }

    /**
     * Module setup that needs no network. Both callers run it before InitNetModule, which depends
     * on BindProcessor being initialized here before it calls startRecoverBinding.
     */
    private void InitLocalModule() {
        EvLog.i(LOG_TAG, "K米版本号\t:" + getVersionInfo());
        EvLog.i(LOG_TAG, "设备型号\t:" + Build.MODEL);
        EvLog.i(LOG_TAG, "SDK版本\t:" + Build.VERSION.SDK_INT);
        EvLog.i(LOG_TAG, "系统版本\t:" + Build.VERSION.RELEASE);

        // Turns page transition animation back on for pages created from here on.
        EvPageController.disablePageAnimation = false;

        //注册监听器
        EvAppState.getInstance().getCustomerState().setIconChangeListener(mOnIconChangedListener);
        EvAppState.getInstance().getStbState().setOnClearBindStatusListener(mOnClearBindStatusListener);

        //初始化绑定流程
        BindProcessor.initBindProcessor(this);

        //本地模块
        AppStartUtil.InitLocalModule(getApplicationContext());

        //载入小k620数据
        LoadStbDBProcessor.init(this);

        //分享创建
        SharePreProcessor.init(this);

        //分享选择界面
        ShareTypeSelectView.initShareTypeSelectView(this);

        //图片加载器
        EvImageLoader.initInstance(this);

        //菜单
        KTVAppHomeMenuView.init(this);

        //BaiduPush
        InitBaiduPush();
    }

    /**
     * Configures Baidu push from its saved enable switch. When enabled, it starts binding with the
     * retry timer and installs a custom notification layout. When disabled, it stops the push
     * service if that is running.
     */
    private void InitBaiduPush() {
        PushUtil.isBindInfoValid(this);
        PushUtil.setBind(this, false);

        if (PushUtil.isServiceEnabled(this)) {
            EvLog.i(LOG_TAG, "push service is enable");

            Resources resource = this.getResources();
            String pkgName = getPackageName();

            startBaiduPush();

            // 自定义通知
            CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(this, resource.getIdentifier(
                    "notification_custom_builder", "layout", pkgName), resource.getIdentifier("notification_icon", "id",
                    pkgName), resource.getIdentifier("notification_title", "id", pkgName), resource.getIdentifier(
                    "notification_text", "id", pkgName));
            cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
            cBuilder.setNotificationDefaults(Notification.DEFAULT_ALL);
            cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
            cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));

            PushManager.setNotificationBuilder(this, 1, cBuilder);
            PushSettings.enableDebugMode(this, true);
        } else {
            //停止绑定
            if (PushManager.isPushEnabled(getApplicationContext())) {
                EvLog.i(LOG_TAG, "stop bind baiduPush");
                PushManager.stopWork(getApplicationContext());
            }
            EvLog.i(LOG_TAG, "push service is not enable");
        }
    }

    private void startBaiduPush() {
        // Each call issues startWork with the API key and re-arms the retry timer. Nothing happens
        // while the saved push switch is off.
        if (PushUtil.isServiceEnabled(this)) {
            if (!PushManager.isPushEnabled(getApplicationContext())) {
                EvLog.i(LOG_TAG, "push enable :" + false);
            }
            EvLog.i(LOG_TAG, "start bind baiduPush : " + mBaiduPushBindCurCount);
            PushManager.startWork(getApplicationContext(), 0, PushUtil
                    .getBaiduApiKey());
            startBaiduPushBindTimer();
        }
    }

    private void startBaiduPushBindTimer() {
        // Reuses one timer object, and arms nothing once binding has succeeded.
        if (!mPushServiceStarted) {
            if (null == mBaiduPushBindTimer) {
                mBaiduPushBindTimer = new EvCustomTimer(1L);
            }
            mBaiduPushBindTimer.start(mOnTimerListener, BAIDU_PUSH_BIND_TIMEOUT);
        }
    }

    private void stopBaiduPushBindTimer() {
        // With no timer there is nothing to stop. The field is nulled so a later start creates a
        // new timer.
        if (null != mBaiduPushBindTimer) {
            mBaiduPushBindTimer.stop();
        }
        mBaiduPushBindTimer = null;
    }

    /*
     * 初始化友盟
     */
    private void InitUmeng() {
        // Applies the last saved config value first, so the tabs are set at once. It then
        // registers a listener for fresh values and asks for an update; each fresh value runs
        // processUmengOnlineConfig again.
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false);

        // 获取友盟保存的参数
        String value = MobclickAgent.getConfigParams(HomeActivity.this, CONFIG_ID_1227);
        if (checkLogOut()) {
            EvLog.i(LOG_TAG, "get umeng saved param:" + CONFIG_ID_1227 + "=" + value);
        }
        processUmengOnlineConfig(value);

        // 获取友盟的在线参数
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

            @Override
            public void onDataReceived(JSONObject data) {
                if (checkLogOut()) {
                    EvLog.i(LOG_TAG, "umeng OnlineConfig param:" + data);
                }
                try {
                    // A missing key or null data throws here; the exception is swallowed and the
                    // tabs stay as they are.
                    String value = data.getString(CONFIG_ID_1227);
                    processUmengOnlineConfig(value);
                } catch (Exception e) {
                }

            }
        });

        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Picks which of the Discover and CustomActivityTab tabs is visible and destroys the other
     * tab's page. Example: value "1" while the user is on PickSong hides Discover, shows
     * CustomActivityTab and destroys DiscoverPage. If the checked tab is either of the two,
     * nothing changes, so the tab in use is not hidden.
     */
    private void processUmengOnlineConfig(String value) {
        //开启/关闭 "活动"及"发现" 两个页签
        boolean is1227On = false;
        try {
            if (VALUE_ON.equals(value)) {
                is1227On = true;
            }
        } catch (Exception e) {
            if (checkLogOut()) {
                e.printStackTrace();
            }
        }

        int curTabIndex = ((KTVAppBottomView) m_bottomView).getCheckedTabIndex();

        if ((curTabIndex != TabIndex.Discover.ordinal())
                && (curTabIndex != TabIndex.CustomActivityTab.ordinal())) {
            if (is1227On) {
                ((KTVAppBottomView) m_bottomView).hideTab(TabIndex.Discover.ordinal());
                ((KTVAppBottomView) m_bottomView).showTab(TabIndex.CustomActivityTab.ordinal());
                KTVTool.destroyPage(HomeActivity.this, DiscoverPage.class);
            } else {
                ((KTVAppBottomView) m_bottomView).hideTab(TabIndex.CustomActivityTab.ordinal());
                ((KTVAppBottomView) m_bottomView).showTab(TabIndex.Discover.ordinal());
                KTVTool.destroyPage(HomeActivity.this, CustomActivityWebPage.class);
            }
        }
    }

    /**
     * Global modules initialize once per process, but the notice manager is pointed at this
     * activity on every call, so its dialogs and page jumps target the current instance.
     */
    private void InitGlobalModule() {
        if (mNeedToInitGlobal) {
            AppStartUtil.InitGlobalModule(getApplicationContext());
        }
        //页面跳转
        NoticeMsgboxManager.getInstance().setActivity(this);
        NoticeMsgboxManager.getInstance().setJumpToNewPageListener(mJumpToNewPageListener);
    }

    /**
     * Used when the process already finished global init. It runs all module inits in one go, sets
     * INIT_MODULE, then posts MSG_START_APP_AD_LAYER to finish the same way as a fresh start.
     */
    private void Init() {
        InitGlobalModule();
        InitLocalModule();
        InitNetModule();
        EvNetworkChecker.getInstance().addCheckerListener(mNetworkCheckerListener);
        mLoadStatus = ActivityUtil.ActivityLoadStatus.INIT_MODULE;
        Message msg4 = mHandler.obtainMessage(MSG_START_APP_AD_LAYER);
        mHandler.sendMessage(msg4);
    }

    /**
     * The start page is shown while the network check runs. The introduce page, if it was shown,
     * is destroyed once the start page is requested.
     */
    private void createStartPage() {
        AppPage.AppPageParam param = new AppPage.AppPageParam(TabIndex.Start.ordinal());
        setAnimationForOnce(null, null);
        requestCreate(StartPage.class, param);
        KTVTool.destroyPage(HomeActivity.this, IntroducePage.class);
    }

    private void createIntroducePage() {
        IntroducePage.IntroducePageParam param = new IntroducePage.IntroducePageParam(TabIndex.Introduce.ordinal());
        // Network init waits until the introduce page reports that it has finished.
        param.onFinishEventListener = new IOnEventListener() {

            @Override
            public void onEvent(Object arg) {
                Message msg = mHandler.obtainMessage(MSG_INIT_NETWORK);
                mHandler.sendMessage(msg);
            }
        };
        setAnimationForOnce(null, null);
        requestCreate(IntroducePage.class, param);
    }

    /**
     * Sets up shared state and captures launch data, then posts MSG_INIT_GLOBAL_MODULE so the rest
     * of startup runs after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inverted copies of the process-wide flags. They are true on a cold start and false when
        // this process already initialized.
        mNeedToInitGlobal = !AppStartUtil.Global_Inited;
        mNeedToInitNetwork = !AppStartUtil.Network_Inited;

        /*
         * InitGlobal
         */
        if (mNeedToInitGlobal) {
            AppStartUtil.InitGlobalContext(getApplicationContext());
        }
        InteractionUtil.isNeedToShowWifiNotice = true;

        if (KmBuildConfig.SET_LOG_LEVEL_ASSERT_ENABLE) {
            EvLog.setLogLevel(Log.ASSERT);
        }

        setBlockRequestEnabled(true);

        cacheDestroyedPage = false;

        setActivityOrientation(EvPageControllerBase.EvActivityOrientation.Portrait);

        setSplashScreenImage(getResources().getDrawable(R.drawable.start_up_bg));

        Intent intent = getIntent();
        // Push extras and a VIEW deep link from the launching intent are stored for checkPushMsg
        // and checkWebMsg to handle after startup.
        if ((intent != null) && (mLoadStatus != ActivityUtil.ActivityLoadStatus.INIT_FINISH)) {
            EvLog.i(LOG_TAG, "waiting initialize to finish");
            //启动同wait
            mPushDesc = intent.getStringExtra("DESC");
            mPushCustom = intent.getStringExtra("CUSTOM");
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    mWebType = uri.getQueryParameter("type");
                    mWebParam = uri.getQueryParameter("param");
                }
            }
        }

        //初始化友盟
        InitUmeng();
        // Clears saved push bind info at every launch; the bind handlers save fresh info when a
        // bind result arrives.
        PushUtil.clearBindInfo(this);
        /*
         * 如果need to init network,标记为初始化失败
         */
        if (mNeedToInitNetwork) {
            ActivityUtil.setNetworkInitResult(HomeActivity.this, false);
        }

        Message msg = mHandler.obtainMessage(MSG_INIT_GLOBAL_MODULE);
        mHandler.sendMessage(msg);

        //无论在哪个页面，同步数据设为false
        KTVTool.setSyncDataFlag(HomeActivity.this, false);

        AppPage.topViewClass = KTVAppTopView.class;

        KTVTool.clearOptValueOnRoomBinding(this);
        ActivityUtil.initFlowStats(this);

        // Removed again in onDestroy.
        AppSyncUtil.addOnNewEventChangedListener(mOnEventDataChangedListener);
        BaiduPushUtil.addOnNewBaiduMsgListener(mOnNewBaiduMsgListener);

        //全局变量
        ActivityUtil.setActivityState(getApplicationContext(), true);
        ActivityUtil.setAppStarted(true);

        InAppMsg.initInAppMsg(this);

    }

    @Override
    protected void onResume() {
        // Work gated on INIT_FINISH runs only after startup; before that, the startup chain calls
        // onResume itself when it reaches INIT_FINISH.
        super.onResume();

        if (checkLogOut()) {
            EvLog.v(LOG_TAG, "mPushServiceStarted=" + mPushServiceStarted + ",baiduPushConnect:"
                    + PushManager.isConnected(getApplicationContext()));
            EvLog.v(LOG_TAG, "" + mLoadStatus.toString());
            EvLog.v(LOG_TAG, "homeactivity resume," + EvUIKit.getScreenDensity() + "," + EvUIKit.getScreenDensityDpi());
        }

        if (mLoadStatus == ActivityUtil.ActivityLoadStatus.INIT_FINISH) {
            /*
             * onResume时检查，避免因start activity时错过从而无法响应
             */

            //判断从网页是否进入
            checkWebMsg();
            checkPushMsg();

            //启动心跳包
            ActivityUtil.sendHeartBeatPacket();
            ActivityUtil.startHeartBeatTimer();

            //启动tip查询
            AppSyncUtil.requestNewEventPacket();
            AppSyncUtil.startSyncTimer();
        }

        /*
         * StatisticLog
         */
        StatisticLog.onResume(this);

        /*
         * 绑定后时间计时开始
         */
        UserBehaviourUtil.startBindTimer();

        /*
         * 绑定上发送同步包
         */
        if (EvAppState.getInstance().getStbState().isBindRoom()) {
            StbSyncUtil.sendSyncSongPacket();
            StbSyncUtil.startSyncSongTimer();
        }

        KTVTool.getAppHeight(this);

        /*
         * 从后台切到前台也需要查广告
         */
        if (EvNetworkChecker.getInstance().isInitNetworkSucc()) {
            checkRequestAppAd();
        }
    }

    @Override
    protected void onPause() {
        //打印存储流量
        ActivityUtil.printFlowStats();

        /*
         * StatisticLog
         */
        StatisticLog.onPause(this);

        UserBehaviourUtil.stopBindTimer();
        StbSyncUtil.stopSyncSongTimer();

        //停止心跳包
        ActivityUtil.pauseHeartBeatTimer();
        AppSyncUtil.stopSyncTimer();

        if (EvAppState.getInstance().getStbState().isBindRoom()) {
            if (!EvAppState.getInstance().getStbState().isDemoShowing()) {
                EvBreakPointManager.BindedRoomInfo mBindedRoomInfo = new EvBreakPointManager.BindedRoomInfo();
                mBindedRoomInfo.mBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
                mBindedRoomInfo.mBindTime = System.currentTimeMillis();
                EvBreakPointManager.clearBindedRoomInfo(this);
                EvBreakPointManager.saveBindedRoomInfo(mBindedRoomInfo);
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity's listeners, shuts down shared managers and timers, then kills
        // the app's own process.
        BaiduPushUtil.removeOnNewBaiduMsgListener(mOnNewBaiduMsgListener);
        AppSyncUtil.removeOnNewEventChangedListener(mOnEventDataChangedListener);
        AndroidLogCatToFile.logStop();

        //网络处理
        EvNetworkChecker.getInstance().removeCheckerListener(mNetworkCheckerListener);

        // 统计日志
        StatisticLog.saveToFile();

        // Push work is stopped only when the saved push switch is off.
        if (!PushUtil.isServiceEnabled(this)) {
            //停止绑定
            EvLog.i(LOG_TAG, "stop bind baiduPush");
            PushManager.stopWork(getApplicationContext());
        }
        //分享
        EvShare.finiEvShare(this);

        //数据监听器
        DataProxy.getInstance().removeDataEventListener(m_dataListener);

        AppManager.destroyInstance();
        //通知
        NoticeMsgboxManager.getInstance().onAppClosed();

        MSTBOperationManager.getInstance().destroyMSTBOperation();

        EvHintViewFlagManager.finiHintViewFlagManager();

        //关闭Timer
        stopBaiduPushBindTimer();

        //销毁数据
        ActivityUtil.setActivityState(getApplicationContext(), false);
        ActivityUtil.setAppStarted(false);
        KTVAppHomeMenuView.finish();

        //关闭心跳包
        EvLog.i(LOG_TAG, "here stopHeartBeatTimer");
        ActivityUtil.stopHeartBeatTimer();

        InAppMsg.getInstance().finishInAppMsg();

        //关闭MDNS服务
        MDNSService.getInstance(this).closeMDNSService();

        //表情管理器
        EmoticonManager.destoryInstance();

        // Killing the process clears static state such as the AppStartUtil init flags, so the next
        // launch runs full global and network init.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The download and upload managers exist only between onStart and onStop.
        super.onStart();
        EvDownloadManager.initDownloadManager();
        EvUploadManager.initUploadManager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EvDownloadManager.finiDownloadManager();
        EvUploadManager.finiUploadManager();
    }

    @Override
    protected AppBottomView onCreateBottomView() {
        // Builds the bottom bar with five tabs keyed by TabIndex ordinals, with CustomActivityTab
        // hidden until the online config shows it. Tab switches create or resume pages.
        KTVAppBottomView view = new KTVAppBottomView(HomeActivity.this, TAB_NUM, R.drawable.bottom_tab_company_bg_n);
        view.setOnTabChangedListener(new KTVAppBottomView.OnTabChangedListener() {

            @Override
            public void onTabChanged(int newTabIndex, int oldTabIndex) {
                if (checkLogOut()) {
                    EvLog.v(LOG_TAG, "change tab, oldTab: " + oldTabIndex + ", newTab: " + newTabIndex + ","
                            + System.currentTimeMillis());
                }
                if ((newTabIndex == TabIndex.PickSong.ordinal())
                        || (newTabIndex == TabIndex.Company.ordinal())
                        || (newTabIndex == TabIndex.Discover.ordinal())
                        || (newTabIndex == TabIndex.Mykme.ordinal())) {
                } else if (newTabIndex == TabIndex.CustomActivityTab.ordinal()) {
                }

                // set animation
                setAnimationForOnce(null, null);

                // A tab's page stack is created on the first visit and resumed on later visits.
                if (findPageOfTabIndex(newTabIndex) < 0) {
                    createPageWithBottomTabIndex(newTabIndex);
                } else {
                    requestResumeOfTabIndex(newTabIndex);
                }
            }
        });
        // Tapping the tab that is already checked pops it back to its root. The lowest page with
        // that tab index is kept, and every page above it with the same index is finished. Company
        // and PickSong also notify their root page class by name.
        view.setOnCheckedTabClickListener(new KTVAppBottomView.OnCheckedTabClickListener() {

            @Override
            public void onCheckedTabClick(int tabIndex) {
                if (checkLogOut()) {
                    EvLog.v(LOG_TAG, "checked tab clicked, tab: " + tabIndex);
                }
                int indexBottom = findPageOfTabIndex(tabIndex);
                if (indexBottom >= 0) {
                    if (tabIndex == TabIndex.Company.ordinal()) {
                        /*
                         * 第一个Company页面需要特殊处理
                         */
                        Message pageMsg = new Message();
                        pageMsg.what = EvPageMsgHandler.MSG_CLICK_BOTTOM_TAB;
                        pageMsg.obj = CompanyListWebPage.class.getSimpleName();
                        EvPageMsgHandler.getInstance().sendMessage(pageMsg);
                    } else if (tabIndex == TabIndex.PickSong.ordinal()) {
                        Message pageMsg = new Message();
                        pageMsg.what = EvPageMsgHandler.MSG_CLICK_BOTTOM_TAB;
                        pageMsg.obj = AppHomePage.class.getSimpleName();
                        EvPageMsgHandler.getInstance().sendMessage(pageMsg);
                    }

                    // Each later page of the tab is found by searching from the position after the
                    // previous hit. Example: pages of tab 4 at positions 2, 5 and 7 give
                    // indexBottom 2, then 5 and 7 are finished.
                    int indexAbove = findPageOfTabIndex(tabIndex, indexBottom + 1);
                    while (indexAbove >= 0) {
                        getPage(indexAbove).finish();
                        indexAbove = findPageOfTabIndex(tabIndex, indexAbove + 1);
                    }
                }
            }
        });
        createBottomTabPickSong(view);
        createBottomTabCompany(view);
        createBottomTabDiscover(view);
        createBottomTabCustomActivity(view);
        createBottomTabMykme(view);

        // CustomActivityTab starts hidden; processUmengOnlineConfig may swap it with Discover.
        view.hideTab(TabIndex.CustomActivityTab.ordinal());
        return view;
    }

    /**
     * Maps a tab index to the root page of that tab. Indexes without a tab page (None, Introduce,
     * Start) create nothing.
     */
    private void createPageWithBottomTabIndex(int tabIdx) {
        if (tabIdx == TabIndex.Company.ordinal()) {
            Class<CompanyListWebPage> c = CompanyListWebPage.class;
            AppPage.AppPageParam param = new AppPage.AppPageParam(tabIdx);
            requestCreate(c, param);
        } else if (tabIdx == TabIndex.Discover.ordinal()) {
            Class<DiscoverPage> c = DiscoverPage.class;
            AppPage.AppPageParam param = new AppPage.AppPageParam(tabIdx);
            requestCreate(c, param);
        } else if (tabIdx == TabIndex.Mykme.ordinal()) {
            Class<MyHomePage> c = MyHomePage.class;
            AppPage.AppPageParam param = new AppPage.AppPageParam(tabIdx);
            requestCreate(c, param);
        } else if (tabIdx == TabIndex.PickSong.ordinal()) {
            requestCreate(AppHomePage.class, new AppPage.AppPageParam(tabIdx));
        } else if (tabIdx == TabIndex.CustomActivityTab.ordinal()) {
            requestCreate(CustomActivityWebPage.class, new AppPage.AppPageParam(tabIdx));
        }
    }

    /**
     * Each tab helper adds a label plus normal and highlight drawables under the tab's ordinal.
     * The same key is later used by setCheckedTab, hideTab, showTab and findPageOfTabIndex.
     */
    private void createBottomTabCompany(KTVAppBottomView view) {
        KTVAppBottomView.TabStyle style = new KTVAppBottomView.TabStyle();
        style.text = getString(R.string.bottom_tab_company);
        style.drawableIdNormal = R.drawable.bottom_tab_company_bg_n;
        style.drawableIdHighlight = R.drawable.bottom_tab_company_bg_hl;
        view.addTab(TabIndex.Company.ordinal(), style);
    }

    private void createBottomTabDiscover(KTVAppBottomView view) {
        KTVAppBottomView.TabStyle style = new KTVAppBottomView.TabStyle();
        style.text = getString(R.string.bottom_tab_discover);
        style.drawableIdNormal = R.drawable.bottom_tab_discover_bg_n;
        style.drawableIdHighlight = R.drawable.bottom_tab_discover_bg_hl;
        view.addTab(TabIndex.Discover.ordinal(), style);
    }

    private void createBottomTabMykme(KTVAppBottomView view) {
        KTVAppBottomView.TabStyle style = new KTVAppBottomView.TabStyle();
        style.text = getString(R.string.bottom_tab_mykme);
        style.drawableIdNormal = R.drawable.bottom_tab_mykme_bg_n;
        style.drawableIdHighlight = R.drawable.bottom_tab_mykme_bg_hl;
        view.addTab(TabIndex.Mykme.ordinal(), style);
    }

    private void createBottomTabPickSong(KTVAppBottomView view) {
        KTVAppBottomView.TabStyle style = new KTVAppBottomView.TabStyle();
        style.text = getString(R.string.bottom_tab_kge);
        style.drawableIdNormal = R.drawable.bottom_tab_kge_bg_n;
        style.drawableIdHighlight = R.drawable.bottom_tab_kge_bg_hl;
        view.addTab(TabIndex.PickSong.ordinal(), style);
    }

    private void createBottomTabCustomActivity(KTVAppBottomView view) {
        KTVAppBottomView.TabStyle style = new KTVAppBottomView.TabStyle();
        style.text = getString(R.string.bottom_tab_custom_activity);
        style.drawableIdNormal = R.drawable.bottom_tab_custom_activity_bg_n;
        style.drawableIdHighlight = R.drawable.bottom_tab_custom_activity_bg_n;
        view.addTab(TabIndex.CustomActivityTab.ordinal(), style);
    }

    /**
     * 处理二维码扫描的返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only QR-scan results are handled. The scan page reports a type, the scanned string and
        // whether a room got bound during the scan. Each type goes to its ActivityUtil handler,
        // and every type except 0 and quick bind first applies bound-room state when
        // ROOM_IS_BINDED is true.
        if (requestCode == CaptureQrCodeUtil.REQUEST_QRCODE) {
            if (data == null) {
                EvLog.w(LOG_TAG, "intent is null!!!");
                return;
            }

            // A missing type defaults to 0, the plain binding flow.
            int qrCodeType = data.getIntExtra("QRCODETYPE", 0);
            String qrCode = data.getStringExtra("QRCODESTRING");
            boolean isBindedSuccess = data.getBooleanExtra("ROOM_IS_BINDED", false);
            EvLog.i(LOG_TAG, "qrCodeType=" + qrCodeType + ",new tab index is " + mNewTabIndex);

            switch (qrCodeType) {
                case 0: //绑定流程进入
                    mNewTabIndex = -1;
                    /*
                     * 绑定处理
                     */
                    ActivityUtil.processDefaultType(this, data);
                    break;
                // Quick bind decides success from both the result code and ROOM_IS_BINDED, in
                // checkBindResult.
                case CaptureQrCodeUtil.QRCODE_TYPE_BIND_CODE: //快速绑定进入
                    checkBindResult(isBindedSuccess, resultCode, qrCode);
                    break;

                case CaptureQrCodeUtil.QRCODE_TYPE_SHARE_CODE:
                    mNewTabIndex = -1;

                    if (isBindedSuccess) {
                        setGlobalFlagWhenBinded(true);
                    }

                    ActivityUtil.processShareCode(this, data);
                    break;

                case CaptureQrCodeUtil.QRCODE_TYPE_JOIN_TALENT:
                    mNewTabIndex = -1;

                    if (isBindedSuccess) {
                        setGlobalFlagWhenBinded(true);
                    }

                    ActivityUtil.processJoinTalent(this, data);
                    break;

                case CaptureQrCodeUtil.QRCODE_TYPE_TALENT_PAGE:
                    mNewTabIndex = -1;

                    if (isBindedSuccess) {
                        setGlobalFlagWhenBinded(true);
                    }

                    ActivityUtil.processTalentPage(this, data);
                    break;

                case CaptureQrCodeUtil.QRCODE_TYPE_ONLINE_KGE: //在线K歌
                    mNewTabIndex = -1;

                    if (isBindedSuccess) {
                        setGlobalFlagWhenBinded(true);
                    }

                    ActivityUtil.processOnlineKge(this, data);
                    break;

                case CaptureQrCodeUtil.QRCODE_TYPE_DIPLOMA_SHARE: //奖状分享
                    EvLog.i(LOG_TAG, "QRCODE_TYPE_DIPLOMA_SHARE:奖状分享");
                    mNewTabIndex = -1;

                    if (isBindedSuccess) {
                        setGlobalFlagWhenBinded(true);
                    }

                    ActivityUtil.processDiplomaShare(this, data);
                    break;

                default:
                    break;
            }
        }
    }


    private void checkBindResult(boolean isBindedSuccess, int resultCode, String qrCode) {
        EvLog.i(LOG_TAG, "binding in qrcode scaning page...");

        // Success needs a non-zero result code and the bound flag; anything else only clears the
        // pending tab.
        if ((resultCode != 0) && isBindedSuccess) {
            //绑定成功
            onBindSuccess();
        } else {
            /*
             * 处理绑定失败情况
             */
            mNewTabIndex = -1;
        }
    }

    /*
     * requestBindedCompanyInfo
     */
    private void requestBindedCompanyInfo() {
        // Requests the bound company's details. The D016 reply sets the company name and id and
        // may switch the saved city.
        String companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        EvLog.i(LOG_TAG, "request company info , companyCode -- " + companyCode);

        RequestParam param = new RequestParam();
        param.mMsgID = "D016";
        param.exMsg = REQUEST_FLAG;
        param.mRequestMap.put("companycode", companyCode);

        DataProxy.getInstance().requestData(param);
    }

    /*
     * 设置绑定后全局状态
     * 状态：时间，用户行为，用户头像，同步UUID
     * param boolean 是否同时提交用户行为数据
     */
    private void setGlobalFlagWhenBinded(boolean uploadUserBehaviourEnable) {
        //上传数据
        if (uploadUserBehaviourEnable) {
            /*
             * 获取公司信息
             */
            requestBindedCompanyInfo();

            /*
             * 绑定后时间计时开始
             */
            UserBehaviourUtil.startBindTimer();

            /*
             * 绑定后，绑定事件埋点
             */
            UserBehaviourUtil.onBindSuccess();

            // When uploads are enabled, a logged-in user's local icon file is decoded and sent
            // with UploadPictureTask, using argument "4".
            String filePath = EvAppState.getInstance().getCustomerState().getIconImgLocalPath();

            if (EvAppState.getInstance().getCustomerState().isLogin() && EvFile.isFileExistAndNotNull(filePath)) {
                EvLog.i(LOG_TAG, "need to upload user icon");
                //上传用户头像
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                new InteractionUtil.UploadPictureTask(HomeActivity.this, bm, true, "4").start(null);
            }

            /*
             * 检查旧的同步UUID(同步到全局变量)
             */
            EvAppState.getInstance().getStbState().CheckCompanyUUID();
        }

        /*
         * 如果本地没有时间戳，则以当前时间设置
         */
        if (!EvTimeStamp.checkRoomTimeStampValidate(this)) {
            EvTimeStamp.setRoomTimeStamp(this);
        }

        /*
         * 关于绑定后快速绑定的打点
         */
        if (KTVTool.isManualDisconnectRoomBinded(this)) {
            // A manual disconnect logs a rebind event with true; otherwise a leftover binding
            // option logs it with false. The option is then cleared in every case.
            StatisticLog.onReBindEvent(this, true);
        } else if (KTVTool.isExistOptValueOnRoomBinding(this)) {
            StatisticLog.onReBindEvent(this, false);
        }

        KTVTool.clearOptValueOnRoomBinding(this);

    }

    /*
     * 绑定成功时的流程处理
     */
    private void onBindSuccess() {
        // Demo mode skips the toast and bind processing but still switches to the PickSong tab.
        // Passing false here skips the company request and icon upload.
        if (!EvAppState.getInstance().getStbState().isDemoShowing()) {
            EvToast.show(HomeActivity.this, R.string.bind_room_success, Toast.LENGTH_SHORT);
            RoomBindUtil.processBindSuccess(this);
            setGlobalFlagWhenBinded(false);
        }

        mNewTabIndex = TabIndex.PickSong.ordinal();

        ((KTVAppBottomView) m_bottomView).setCheckedTab(mNewTabIndex);

        // On the first visit the PickSong root page is created. Otherwise this does the same
        // pop-to-root as tapping the checked tab, then resumes the root page.
        if (findPageOfTabIndex(mNewTabIndex) < 0) {
            createPageWithBottomTabIndex(mNewTabIndex);
        } else {
            int indexBottom = findPageOfTabIndex(mNewTabIndex);
            if (indexBottom >= 0) {
                int indexAbove = findPageOfTabIndex(mNewTabIndex, indexBottom + 1);
                while (indexAbove >= 0) {
                    getPage(indexAbove).finish();
                    indexAbove = findPageOfTabIndex(mNewTabIndex, indexAbove + 1);
                }
            }
            requestResume(getPage(indexBottom));
        }
        mNewTabIndex = -1;
    }

    /*
     * 检查是否当前定位城市与默认城市不一致，若不一致，则提示是否切换
     */
    private void checkNeedToSwitchToCurrentCity() {
        // Offers a city switch only when both the last visited city and the located city are known
        // and their ids differ.
        CityInfo lastCityInfo = DataHelper.getRecentlyVisitedCity(HomeActivity.this);
        final CityInfo currentCityInfo = EvLocationManager.getInstance().getLocationCityInfo();

        if ((currentCityInfo != null) && (lastCityInfo != null)
                && !EvStringUtil.isEqual(lastCityInfo.cityId, currentCityInfo.cityId, false)) {
            NoticeMsgboxManager.AlertDialogData data = new NoticeMsgboxManager.AlertDialogData();
            data.type = NoticeMsgboxManager.ALERT_DATA_TYPE_LOCATE_IN_KTV;
            data.context = HomeActivity.this;
            data.title = "提示";
            data.content = "您现在在" + currentCityInfo.cityName + "，是否将默认城市切换到" + currentCityInfo.cityName + "？";
            data.confirmListener = new IOnEventListener() {

                @Override
                public void onEvent(Object arg) {
                    // Confirming saves the city through the handler, then asks the Discover page
                    // and both company list pages to refresh.
                    Message msg = mHandler.obtainMessage(MSG_AUTO_SWITCH_CITY);
                    msg.obj = currentCityInfo;
                    mHandler.sendMessage(msg);

                    //通知页面要刷新下列内容
                    Message pageMsg = new Message();
                    pageMsg.what = EvPageMsgHandler.MSG_REFRESH_PAGE;
                    pageMsg.obj = DiscoverPage.class.getSimpleName();
                    EvPageMsgHandler.getInstance().sendMessage(pageMsg);

                    Message pageMsg1 = new Message();
                    pageMsg1.what = EvPageMsgHandler.MSG_REFRESH_PAGE;
                    pageMsg1.obj = KmeCompanyListPage.class.getSimpleName();
                    EvPageMsgHandler.getInstance().sendMessage(pageMsg1);

                    Message pageMsg2 = new Message();
                    pageMsg2.what = EvPageMsgHandler.MSG_REFRESH_PAGE;
                    pageMsg2.obj = CompanyListWebPage.class.getSimpleName();
                    EvPageMsgHandler.getInstance().sendMessage(pageMsg2);
                }
            };

            // The dialog is shown now only after startup and when notices are enabled; otherwise
            // the manager queues it.
            if ((mLoadStatus == ActivityUtil.ActivityLoadStatus.INIT_FINISH) && NoticeMsgboxManager.isShowNoticeEnable()) {
                NoticeMsgboxManager.getInstance().show(data);
            } else {
                NoticeMsgboxManager.getInstance().add(data);
            }
        }
    }

    /*
     * UploadRecord
     */
    private void processUploadRecordPacket(int nEvent, ResultPacket recvInfo) {
        // Maps the record-upload result. nEvent 30 counts as success and any other non-zero code
        // fails. Zero succeeds only if an upload is in progress (resId > 0); that resource then
        // gets the returned record id and the user id. Every path releases the upload semaphore
        // with the outcome.
        boolean isSuccess = true;
        if (nEvent == 30) {
            isSuccess = true;
        } else if (nEvent != 0) {
            isSuccess = false;
        } else {
            DataItem newItem = new DataItem();
            int resId = EvUploadManager.getInstance().getLoadingResId();
            if (resId > 0) {
                newItem.setExtendID(recvInfo.mXmlInfo.getBodyAttribute("soundrecordid"));
                newItem.setUserID(EvAppState.getInstance().getCustomerState().getCustomID());
                //提交详情
                ResManager.getInstance().UpdateResDetail(resId, newItem, true);
            } else {
                isSuccess = false;
            }
        }
        EvUploadManager.getInstance().releaseSemaphore(isSuccess);
    }

    /*
     * processAppAdPacket
     */
    private void processAppAdPacket(int nEvent, ResultPacket recvInfo) {
        // The ad reply applies only with XML content and a matching tag. Any such reply clears the
        // loading flag; only error code 0 clears the need flag, which stops further ad requests
        // from this activity.
        if (recvInfo.mXmlInfo != null) {
            String exMsg = (String) recvInfo.mExObject;
            if ((null == exMsg) || (exMsg.length() <= 0) || (exMsg.equals(REQUEST_FLAG))) {
                mLoadingAppAd = false;
                //成功
                if (recvInfo.mErrorCode == 0) {
                    mNeedToRequestAppAd = false;
                    //content
                    AppAdUtil.AppAdInfo info = new AppAdUtil.AppAdInfo();
                    info.picUrl = recvInfo.mXmlInfo.getBodyAttribute("picurl");
                    info.linkUrl = recvInfo.mXmlInfo.getBodyAttribute("jumpurl");
                    info.timeStamp = recvInfo.mXmlInfo.getBodyAttribute("timestamp");
                    info.expireTime = recvInfo.mXmlInfo.getBodyAttribute("expiredate");
                    //可能会没有图片
                    AppAdUtil.updateAppAd(info);
                }
            }
        }
    }

    /*
     * processCompanyConfigPacket
     */
    private void processCompanyConfigPacket(int nEvent, ResultPacket recvInfo) {
        if (recvInfo.mXmlInfo != null) {
            String exMsg = (String) recvInfo.mExObject;
            // Company details apply only when the error code is 0; other codes just log the
            // message.
            if ((null == exMsg) || (exMsg.length() <= 0) || (exMsg.equals(REQUEST_FLAG))) {
                EvLog.i(LOG_TAG, recvInfo.mErrorMsg);

                //成功
                if (recvInfo.mErrorCode == 0) {
                    String companyName = recvInfo.mXmlInfo.getBodyAttribute("name");
                    EvLog.i(LOG_TAG, "companyname = " + companyName);
                    EvAppState.getInstance().getStbState().setCompanyName(companyName);

                    String companyId = recvInfo.mXmlInfo.getBodyAttribute("companyid");
                    EvAppState.getInstance().getStbState().setCompanyId(companyId);

                    /*
                     * 如果当前KTV与默认城市不一致，则切换默认城市
                     */
                    String cityId = recvInfo.mXmlInfo.getBodyAttribute("cityid");
                    String cityName = recvInfo.mXmlInfo.getBodyAttribute("cityname");
                    CityInfo lastCityInfo = DataHelper.getRecentlyVisitedCity(HomeActivity.this);
                    // Example: if the reply's city id matches the last visited city, nothing
                    // happens. If the id differs, or no city was saved, and both id and name are
                    // non-empty, MSG_AUTO_SWITCH_CITY saves the city without asking.
                    if (!EvStringUtil.isEmpty(cityId) && !EvStringUtil.isEmpty(cityName)
                            && ((lastCityInfo == null) || !EvStringUtil.isEqual(cityId, lastCityInfo.cityId, false))) {
                        //set city info
                        CityInfo cityInfo = new CityInfo();
                        cityInfo.cityId = cityId;
                        cityInfo.cityName = cityName;
                        Message msg = mHandler.obtainMessage(MSG_AUTO_SWITCH_CITY);
                        msg.obj = cityInfo;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /*
     * processAppNewVersionPacket
     */
    private void processAppNewVersionPacket(int nEvent, ResultPacket recvInfo) {
        if (recvInfo.mXmlInfo != null) {
            String exMsg = (String) recvInfo.mExObject;
            // A success stops further version requests. A non-empty newversion opens the update
            // dialog; an empty one clears the stored new-version info.
            if ((null == exMsg) || (exMsg.length() <= 0) || (exMsg.equals(REQUEST_FLAG))) {
                mLoadingNewVersion = false;
                //成功
                if (recvInfo.mErrorCode == 0) {
                    mNeedToRequestNewVersion = false;
                    //content
                    String newVersion = recvInfo.mXmlInfo.getBodyAttribute("newversion");
                    String introduce = recvInfo.mXmlInfo.getBodyAttribute("versiondesc");
                    String url = recvInfo.mXmlInfo.getBodyAttribute("url");
                    String installUrl = recvInfo.mXmlInfo.getBodyAttribute("inurl");
                    if ((newVersion != null) && (newVersion.length() > 0)) {
                        NoticeMsgboxManager.AlertDialogData data = new NoticeMsgboxManager.AlertDialogData();
                        data.context = this;
                        data.title = "软件更新";
                        data.content = introduce;
                        data.url = url;
                        data.installUrl = installUrl;
                        data.version = newVersion;
                        data.resId = NoticeMsgboxManager.UPDATE_RESID_FOR_MANUAL;
                        data.type = NoticeMsgboxManager.ALERT_DATA_TYPE_UPDATE;

                        // Shown immediately, without the INIT_FINISH check that the city dialogs
                        // use.
                        NoticeMsgboxManager.getInstance().show(data);
                    } else {
                        //如果没有，删除原有数据
                        AppSyncUtil.setAppNewVersionInfo(HomeActivity.this, null);
                    }
                }
            }
        }
    }

    /*
     * processKtvListInCityPacket
     */
    private void processKtvListInCityPacket(int nEvent, ResultPacket recvInfo) {
        // Handles only replies to requestKTVListInCurCity, recognized by the exMsg tag. A failed
        // request logs the user as not in a KTV; an empty list does the same and then falls back
        // to the city-switch prompt.
        if ((recvInfo.mXmlInfo != null) && (recvInfo.mExObject != null) && (recvInfo.mExObject instanceof String)) {
            final String exMsg = (String) recvInfo.mExObject;
            if ("AUTO_LOCATE_KTV_REQUEST_TAG".equals(exMsg)) {
                if (nEvent != 0) {
                    StatisticLog.onUserIsInKTVEvent(this, false);
                } else {
                    List<Map<String, String>> ktvlist = recvInfo.mXmlInfo.getRecordList();
                    if ((ktvlist != null) && (ktvlist.size() != 0)) {
                        // The request asked for a single record, and only the first record is
                        // read. A record without an id or shop name produces no dialog and no
                        // event.
                        final String mLocatedCompanyId = ktvlist.get(0).get("id");
                        final String mLocatedCompanyName = ktvlist.get(0).get("shop");

                        if (!EvStringUtil.isEmpty(mLocatedCompanyId) && !EvStringUtil.isEmpty(mLocatedCompanyName)) {
                            NoticeMsgboxManager.AlertDialogData data = new NoticeMsgboxManager.AlertDialogData();
                            data.type = NoticeMsgboxManager.ALERT_DATA_TYPE_LOCATE_IN_KTV;
                            data.context = this;
                            data.title = "提示";
                            data.content = "我猜你是在 " + "【" + mLocatedCompanyName + "】";

                            final Context activity = this;
                            data.confirmListener = new IOnEventListener() {

                                @Override
                                public void onEvent(Object arg) {
                                    // Confirming opens that KTV's home page over the current
                                    // foreground page and switches the saved city to the located
                                    // one.
                                    AppPage page = (AppPage) ((EvPageControllerBase) activity).getForegroundPage();
                                    KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
                                    param.id = mLocatedCompanyId;
                                    param.companyCode = null;
                                    KtvHomePage.requestCreatePage(page, param, (KTVAppBottomView) m_bottomView);

                                    CityInfo cityInfo = EvLocationManager.getInstance().getLocationCityInfo();
                                    Message msg = mHandler.obtainMessage(MSG_AUTO_SWITCH_CITY);
                                    msg.obj = cityInfo;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            if ((mLoadStatus == ActivityUtil.ActivityLoadStatus.INIT_FINISH)
                                    && NoticeMsgboxManager.isShowNoticeEnable()) {
                                NoticeMsgboxManager.getInstance().show(data);
                            } else {
                                NoticeMsgboxManager.getInstance().add(data);
                            }
                        }
                    } else {
                        StatisticLog.onUserIsInKTVEvent(this, false);
                        checkNeedToSwitchToCurrentCity();
                    }
                }
            }
        }
    }

    /*
     * getVersionInfo
     */
    private String getVersionInfo() {
        return KTVTool.getAPPVersionInfo(HomeActivity.this);
    }

    /*
     * 发送设备D002
     */
    private void sendDeviceToken(String customId, String companyCode) {
        RequestParam requestParam = new RequestParam();

        String _deviceId = EvAppState.getInstance().getUniqueDeviceTag();
        EvLog.i(LOG_TAG, "D002, HomeActivity->sendDeviceToken");
        requestParam.mMsgID = "D002";

        //判断登录状态
        if (!EvStringUtil.isEqual("-1", customId, false)) {
            // Example: customId "-1" from InitNetModule sends type 0; a saved id from newAutoLogin
            // sends type 1.
            requestParam.mRequestMap.put("type", "1");
        } else {
            requestParam.mRequestMap.put("type", "0");
        }

        requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
        requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));

        //定制号
        requestParam.mRequestMap.put("customerid", customId);
        requestParam.mRequestMap.put("devicetoken", _deviceId);

        //绑定信息
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            // Room fields are added only while bound outside demo mode.
            requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
            requestParam.mRequestMap.put("bindingrescode", String.valueOf(0));
            requestParam.mRequestMap.put("bindcode", EvAppState.getInstance().getStbState().getRoomBindCode());
        }

        // Push ids are added only when bind info has been saved.
        PushUtil.BaiduPushBindInfo info = PushUtil.getBindInfo(this);
        if (info != null) {
            requestParam.mRequestMap.put("userid", info.userid);
            requestParam.mRequestMap.put("channelid", info.channelid);
        }

        //发请求
        DataProxy.getInstance().requestData(requestParam);
    }

    /*
     * 请求最新版本
     */
    private void requestNewestVersion() {
        // Skipped while a version request is pending or after one has succeeded.
        if ((mNeedToRequestNewVersion == true) && (mLoadingNewVersion == false)) {
            mLoadingNewVersion = true;
            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID = "D008";
            requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
            requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
            requestParam.mRequestMap.put("version", getVersionInfo());
            requestParam.exMsg = REQUEST_FLAG;
            DataProxy.getInstance().requestData(requestParam);
        } else {
            EvLog.v(LOG_TAG, mNeedToRequestNewVersion + "," + mLoadingNewVersion);
        }
    }

    /*
     * 检查最新版本
     */
    private void checkNewVersion() {
        requestNewestVersion();
    }

    /*
     * requestKTVListInCurCity
     */
    private void requestKTVListInCurCity() {
        // Needs a location manager and a located city; without either, no request is made and no
        // dialog follows.
        if (EvLocationManager.getInstance() != null) {
            CityInfo cityInfo = EvLocationManager.getInstance().getLocationCityInfo();
            if (cityInfo != null) {
                RequestParam param = new RequestParam();
                param.mMsgID = "D608";
                // processKtvListInCityPacket ignores D608 replies without this tag.
                param.exMsg = "AUTO_LOCATE_KTV_REQUEST_TAG";
                param.mRequestMap.put("cityid", cityInfo.cityId);
                param.mRequestMap.put("sorttype", "0");
                param.mRequestMap.put("lat", String.valueOf(cityInfo.latitude));
                param.mRequestMap.put("lon", String.valueOf(cityInfo.longitude));
                param.mRequestMap.put("startpos", "0");
                // Asks for one record starting at position 0.
                param.mRequestMap.put("requestnum", "1");
                DataProxy.getInstance().requestData(param);
            }
        }
    }

    /*
     * 向DC发送百度推送的ID(D002)
     */
    private void sendBaiduIdToDC(String userId, String channelId) {
        // Sent only from MSG_BAIDUPUSH_INIT after a successful bind, with whatever customer id is
        // current at that moment.
        RequestParam requestParam = new RequestParam();

        String _deviceId = EvAppState.getInstance().getUniqueDeviceTag();
        EvLog.i(LOG_TAG, "D002, HomeActivity->sendBaiduIdToDC");
        requestParam.mMsgID = "D002";

        //请求类型为百度push信息上报
        requestParam.mRequestMap.put("type", "3");
        requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
        requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));

        //customerid
        requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
        //设备id
        requestParam.mRequestMap.put("devicetoken", _deviceId);
        //baidu push
        requestParam.mRequestMap.put("userid", userId);
        requestParam.mRequestMap.put("channelid", channelId);

        //发请求
        DataProxy.getInstance().requestData(requestParam);
    }

    /*
     * 初始化Tip
     */
    private void initBottomViewTip(KTVAppBottomView bottomView) {
        // Positions each badge relative to its tab. Example: a 1080 px screen gives tabWidth 270;
        // a 120 px tab image at density dpi 480 scales to 120*480/240 = 240, so marginRight = 135
        // - 240*5/12 = 35. A non-positive result keeps the default margin.
        int screenWidth = KTVTool.getScreenWidth();
        int tabPicWidth = KTVTool.getResourceImageWidth(this, R.drawable.bottom_tab_company_bg_n);
        int tabWidth = -1;
        int marginRight = -1;

        if (screenWidth > 0) {
            tabWidth = screenWidth / TAB_NUM;
        }

        if ((tabPicWidth > 0) && (tabWidth > 0)) {
            int realTabPicWidth = tabPicWidth * EvUIKit.getScreenDensityDpi() / 240;
            marginRight = (tabWidth / 2) - (realTabPicWidth * 5 / 12);
        }

        /*
         * 公司
         */
        bottomView.setTabTipBgImage(TabIndex.Company.ordinal(),
                getResources().getDrawable(R.drawable.new_event_tip_icon));
        bottomView.setTabTipText(TabIndex.Company.ordinal(), null);
        bottomView.setTabTipVisible(TabIndex.Company.ordinal(), false);
        if (marginRight > 0) {
            ((EvTipButton) bottomView.getTabView(TabIndex.Company.ordinal())).getTipMargin().right = marginRight;
        }

        /*
         * 发现
         */
        bottomView.setTabTipBgImage(TabIndex.Discover.ordinal(),
                getResources().getDrawable(R.drawable.new_event_tip_icon));
        bottomView.setTabTipText(TabIndex.Discover.ordinal(), null);
        bottomView.setTabTipVisible(TabIndex.Discover.ordinal(), false);
        if ((marginRight > 0) && (bottomView.getTabView(TabIndex.Discover.ordinal()) != null)) {
            ((EvTipButton) bottomView.getTabView(TabIndex.Discover.ordinal())).getTipMargin().right = marginRight;
        }

        /*
         * 我
         */
        bottomView.setTabTipBgImage(TabIndex.Mykme.ordinal(), getResources().getDrawable(R.drawable.new_event_tip_icon));
        bottomView.setTabTipText(TabIndex.Mykme.ordinal(), null);
        bottomView.setTabTipVisible(TabIndex.Mykme.ordinal(), false);
        if (marginRight > 0) {
            ((EvTipButton) bottomView.getTabView(TabIndex.Mykme.ordinal())).getTipMargin().right = marginRight;
        }

        // Cleared so the layout runs once, on the first non-null sync data.
        bInitBottomViewTipEnable = false;
    }

    /*
     * 更新Tip
     */
    private void updateBottomViewTip(AppSyncUtil.EvNewEventData data) {
        // Null data changes nothing. The Mykme badge shows when any of the unread-message,
        // new-recording, myfriend or friend-activity counts is non-empty and not "0". Example:
        // unreadMsgNum "0" with recordNum "2" shows it; all null or "0" hides it.
        if (data != null) {
            if (bInitBottomViewTipEnable) {
                initBottomViewTip((KTVAppBottomView) m_bottomView);
            }

            /*
             * 我
             */
            if (!EvStringUtil.isEmpty(data.unreadMsgNum) && !EvStringUtil.isEqual("0", data.unreadMsgNum, false)
                    ||// 未读消息数不为空 并且不为0
                    !EvStringUtil.isEmpty(data.recordNum) && !EvStringUtil.isEqual("0", data.recordNum, false)
                    || // 新录音不为空 并且不为0
                    !EvStringUtil.isEmpty(data.myfriend) && !EvStringUtil.isEqual("0", data.myfriend, false)
                    || !EvStringUtil.isEmpty(data.friendDynamicNum)
                    && !EvStringUtil.isEqual("0", data.friendDynamicNum, false)/*
                                                                                 * 朋友动态
                                                                                 * 不为空
                                                                                 */) {
                ((KTVAppBottomView) m_bottomView).setTabTipVisible(TabIndex.Mykme.ordinal(), true);
            } else {
                ((KTVAppBottomView) m_bottomView).setTabTipVisible(TabIndex.Mykme.ordinal(), false);
            }
        }
    }

    /*
     * 检查页面传递参数
     */
    private void checkWebMsg() {
        // Shows the deep-link type and param as a toast. Both fields are cleared afterwards, so
        // the same link is not handled twice.
        if (!EvStringUtil.isEmpty(mWebType) && !EvStringUtil.isEmpty(mWebParam)) {
            EvToast.show(this, "type=" + mWebType + ",param=" + mWebParam);
        }
        mWebType = null;
        mWebParam = null;
    }

    /*
     * 获取新消息，初始化未结束时先保存，等待初始化完成后处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EvLog.i(LOG_TAG, "onNewIntent");

        /*
         * 如果未绑定,直接退出
         */
        if (!PushUtil.hasBind(this)) {
            // Intents are dropped entirely while PushUtil reports no bind, deep links included.
            EvLog.i(LOG_TAG, "Baidu Push not binded!");
            return;
        }

        //如果还在INIT，则进去等待
        if (mLoadStatus != ActivityUtil.ActivityLoadStatus.INIT_FINISH) {
            // Before INIT_FINISH only the data is stored; a bind message arriving this way is not
            // handled.
            EvLog.i(LOG_TAG, "waiting initialize to finish");
            //启动同wait
            mPushDesc = intent.getStringExtra("DESC");
            mPushCustom = intent.getStringExtra("CUSTOM");
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    mWebType = uri.getQueryParameter("type");
                    mWebParam = uri.getQueryParameter("param");
                }
            }
        } else {
            //如果是初始化了，直接send
            boolean isBindMsg = intent.getBooleanExtra("BINDMSG", false);
            if (isBindMsg) {
                // Handled like the push listener: a missing BINDRESULT gives -1, the info is saved
                // first, then MSG_BAIDUPUSH_INIT decides success.
                int result = intent.getIntExtra("BINDRESULT", -1);
                PushUtil.BaiduPushBindInfo info = new PushUtil.BaiduPushBindInfo();
                info.apiKey = PushUtil.getBaiduApiKey();
                info.appid = intent.getStringExtra("APPID");
                info.userid = intent.getStringExtra("USERID");
                info.channelid = intent.getStringExtra("CHANNELID");
                PushUtil.saveBindInfo(this, info);
                Message msg = mHandler.obtainMessage(MSG_BAIDUPUSH_INIT);
                msg.obj = info;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            } else {
                String desc = intent.getStringExtra("DESC");
                String pushmsg = intent.getStringExtra("CUSTOM");
                // A non-empty value in either text shows the push notice.
                if (!EvStringUtil.isEmpty(pushmsg) || !EvStringUtil.isEmpty(desc)) {
                    EvLog.i(LOG_TAG, pushmsg + "\n" + desc);
                    //显示推送消息
                    NoticeMsgboxManager.getInstance().showPushMsg(desc, pushmsg);
                }

                String action = intent.getAction();
                if (Intent.ACTION_VIEW.equals(action)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        mWebType = uri.getQueryParameter("type");
                        mWebParam = uri.getQueryParameter("param");
                        // A deep link arriving here is handled at once; checkWebMsg also clears
                        // it.
                        checkWebMsg();
                    }
                }

            }
        }
    }

    /*
     * 处理启动时保存的推送消息
     */
    private void checkPushMsg() {
        // Consumes the push text stored at launch or during startup. The fields are cleared
        // whether or not anything was shown.
        String desc = mPushDesc;
        String pushmsg = mPushCustom;
        if (!EvStringUtil.isEmpty(pushmsg) || !EvStringUtil.isEmpty(desc)) {
            EvLog.i(LOG_TAG, pushmsg + "\n" + desc);
            //显示推送消息
            NoticeMsgboxManager.getInstance().showPushMsg(desc, pushmsg);
        }
        mPushDesc = null;
        mPushCustom = null;
    }

    /*
     * downloadUserIcon
     */
    private void downloadUserIcon() {
        // Downloads the icon URL to the local icon path off the main thread; a failed download
        // deletes its partial file. When the result lacks a picture name format, a suffix is
        // added. If the room is bound outside demo mode, the decoded image is then uploaded.
        // Without a local path nothing is downloaded.
        final BaseDownloadParam downloadSingleFileParam = new BaseDownloadParam();
        downloadSingleFileParam.url = EvAppState.getInstance().getCustomerState().getIconUrl();
        downloadSingleFileParam.localPath = EvAppState.getInstance().getCustomerState().getIconImgLocalPath();
        downloadSingleFileParam.deleteIfFailEnable = true;
        downloadSingleFileParam.encodeUrlEnable = false;

        if (downloadSingleFileParam.localPath != null) {
            new AsyncTaskCompat<Object, Object, Object>() {

                private String filePath = null;

                @Override
                protected Object doInBackground(Object... params) {
                    filePath = HttpDownloadManager.getInstance().downloadSync(
                            downloadSingleFileParam);

                    if (!EvStringUtil.isEmpty(filePath) && !EvPictureUtil.isPicNameFormat(filePath)) {
                        String suffixName = EvPictureUtil.getPicType(filePath);
                        EvLog.i(LOG_TAG, "suffixName=" + suffixName);
                        if (suffixName != null) {
                            String oldFilePath = filePath;
                            // Example: filePath /x/icon with picture type jpg becomes /x/icon.jpg.
                            // The stored icon name gets the same suffix only if the rename
                            // succeeds.
                            filePath = oldFilePath + "." + suffixName;
                            String oldFileName = EvAppState.getInstance().getCustomerState().getIconName();
                            String newFileName = oldFileName + "." + suffixName;
                            if (EvFile.rename(oldFilePath, filePath)) {
                                EvAppState.getInstance().getCustomerState().setIconName(newFileName);
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if ((filePath != null) && EvAppState.getInstance().getStbState().isBindRoom()
                            && !EvAppState.getInstance().getStbState().isDemoShowing()) {
                        Bitmap bm = BitmapFactory.decodeFile(filePath);
                        // An undecodable file ends here without an upload.
                        if (bm == null) {
                            return;
                        }

                        EvLog.i(LOG_TAG, "upload user icon to stb...." + filePath);
                        //上传头像数据到小K
                        new InteractionUtil.UploadPictureTask(HomeActivity.this, bm, true, "4").start(null);
                    }
                    super.onPostExecute(result);
                }
            }.executeParallely();
        }
    }

    /*
     * requestAppAdInfo
     */
    private void requestAppAdInfo() {
        // Sends D024 with the stored ad timestamp and picture type "2". It is skipped while an ad
        // request is pending and after one has succeeded.
        if ((mNeedToRequestAppAd == true) && (mLoadingAppAd == false)) {
            mLoadingAppAd = true;
            RequestParam param = new RequestParam();
            param.mMsgID = "D024";
            param.mRequestMap.put("timestamp", AppAdUtil.getAdUpdateTimeStamp());
            param.mRequestMap.put("pictype", "2");
            param.exMsg = REQUEST_FLAG;
            DataProxy.getInstance().requestData(param);
        } else {
            EvLog.v(LOG_TAG, mNeedToRequestAppAd + "," + mLoadingAppAd);
        }
    }

    /*
     * checkRequestAppAd
     */
    private void checkRequestAppAd() {
        requestAppAdInfo();
    }

    /**
     * Start value of the countdown shown on the ad, counted in timer ticks of one
     * EvCustomTimer(1L) period.
     */
    private static final int APP_AD_SHOW_TIME_TOTAL = 3;
    private RelativeLayout mAppAdLayer = null;
    private EvImageView mAdImageView = null;
    private TextView mAdTimeView = null;
    private Button mIgnoreBtn = null;
    private Bitmap mAdPicBitmap = null;
    /**
     * True while mAppAdLayer is attached to the WindowManager. initAdLayer sets it, and hideAppAd
     * clears it before removeView, so the view is removed at most once.
     */
    private boolean mIsAdLayerAdded = false;
    private int mCurShowTime = 0;
    private EvCustomTimer mAppAdTimer = null;

    private final IOnEventListener mOnAppAdTimerListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            EvLog.i(LOG_TAG, "on timeout," + mCurShowTime);
            if (mCurShowTime <= 0) {
                requestResumeOfTabIndex(TabIndex.PickSong.ordinal());
                mHandler.sendEmptyMessage(MSG_HIDE_APP_AD_LAYER);
            } else {
                mAdTimeView.setText(mCurShowTime + "秒");
                mCurShowTime--;
                mAppAdTimer.start(mOnAppAdTimerListener, 1);
            }

        }
    };

    /*
     * ShowAppAd
     */
    private boolean ShowAppAd() {
        // Returns true when the overlay is already attached or the ad image was just set up. The
        // caller uses this to decide how the home page is created.
        boolean showSucc = false;
        /*
         * 显示广告
         */
        final AppAdUtil.AppAdInfo info = AppAdUtil.getAppAdInfo();
        if (info != null) {
            EvLog.i(LOG_TAG, "AppAd:picurl=" + info.picUrl + ",linkUlr=" + info.linkUrl + ",localpath=" + info.localPath);

            // An attached overlay counts as showing, so repeated calls do not add it again.
            if (mIsAdLayerAdded == true) {
                showSucc = true;
            } else {
                AppAdUtil.setAppAdShow(true);
                if (mAppAdLayer == null) {
                    initAdLayer();
                }
                // A missing or undecodable ad file leaves mAdPicBitmap null, and hideAppAd then
                // removes the overlay just attached.
                mAdPicBitmap = BitmapFactory.decodeFile(info.localPath);
                //可能会无法初始化
                if ((mAdImageView != null) && (mAdPicBitmap != null)) {
                    //设置点击监听器
                    mAppAdLayer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StatisticLog.onAppStartAdClickEvent(HomeActivity.this, StatisticLog.OPT_TYPE_CLICK);
                            //隐藏广告
                            requestResumeOfTabIndex(TabIndex.PickSong.ordinal());
                            mHandler.sendEmptyMessage(MSG_HIDE_APP_AD_LAYER);

                            //进网页
                            if (!EvStringUtil.isEmpty(info.linkUrl)) {
                                // The link page opens in the foreground page's tab; a negative tab
                                // index only logs and opens nothing.
                                int forePageTabIndex = KTVTool.getForePageIndex(HomeActivity.this);
                                if (forePageTabIndex < 0) {
                                    EvLog.w(LOG_TAG, "error!!!");
                                } else {
                                    CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(forePageTabIndex);
                                    param.title = "网页浏览";
                                    param.url = info.linkUrl;
                                    requestCreate(CommonWebPage.class, param);
                                }
                            }
                        }
                    });

                    //设置跳过按钮点击监听器
                    mIgnoreBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StatisticLog.onAppStartAdClickEvent(HomeActivity.this, StatisticLog.OPT_TYPE_IGNORE);
                            //隐藏广告
                            requestResumeOfTabIndex(TabIndex.PickSong.ordinal());
                            mHandler.sendEmptyMessage(MSG_HIDE_APP_AD_LAYER);
                        }
                    });

                    //按屏幕宽度调整广告图片高度
                    int picWidth = mAdPicBitmap.getWidth();
                    int picHeight = mAdPicBitmap.getHeight();
                    int screenWidth = KTVTool.getScreenWidth();
                    // Scales the image height to the screen width. Example: a 640x960 picture on a
                    // 1080 px screen gives 960*1080/640 = 1620.
                    int realHeight = picHeight * screenWidth / picWidth;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdImageView.getLayoutParams();
                    lp.height = realHeight;
                    mAdImageView.setImageBitmap(mAdPicBitmap);
                    if (mAppAdTimer == null) {
                        mAppAdTimer = new EvCustomTimer(1L);
                    }
                    // Shows the full count, then decrements before arming the timer.
                    mCurShowTime = APP_AD_SHOW_TIME_TOTAL;
                    mAdTimeView.setText(mCurShowTime + "秒");
                    mCurShowTime--;
                    mAppAdTimer.start(mOnAppAdTimerListener, 1);

                    showSucc = true;
                } else {
                    hideAppAd();
                }
            }
        }
        return showSucc;
    }

    private void hideAppAd() {
        // Stops the countdown first, so no tick fires after the overlay is gone.
        if (mAppAdTimer != null) {
            mAppAdTimer.stop();
            mAppAdTimer = null;
        }

        if (mAppAdLayer != null) {
            mAppAdLayer.setVisibility(View.GONE);
            if (mIsAdLayerAdded) {
                mIsAdLayerAdded = false;
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(mAppAdLayer);
            }

            if (mAdImageView != null) {
                mAdImageView.setImageResource(0);
            }

            if ((mAdPicBitmap != null) && !mAdPicBitmap.isRecycled()) {
                mAdPicBitmap.recycle();
            }

            mAdPicBitmap = null;
            // mAppAdLayer is nulled so the next ShowAppAd inflates and attaches a new overlay.
            mAppAdLayer = null;
        }
        // The shown flag is cleared even when no overlay existed.
        AppAdUtil.setAppAdShow(false);
    }

    private void initAdLayer() {
        // Inflates the ad layout and attaches it at once as a full-screen, translucent application
        // window over the activity. FLAG_NOT_TOUCH_MODAL passes touches outside the window to the
        // windows behind it.
        mAppAdLayer = (RelativeLayout) View.inflate(this, R.layout.app_ad_layout, null);
        mAdImageView = (EvImageView) mAppAdLayer.findViewById(R.id.ad_image);
        mAdTimeView = (TextView) mAppAdLayer.findViewById(R.id.show_time);
        mIgnoreBtn = (Button) mAppAdLayer.findViewById(R.id.ignore_btn);

        // FIT_XY stretches the bitmap to the view, whose height ShowAppAd sets from the picture's
        // aspect ratio.
        mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mAdTimeView.setTextColor(Color.BLACK);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mAppAdLayer, lp);
        mIsAdLayerAdded = true;
    }
}
