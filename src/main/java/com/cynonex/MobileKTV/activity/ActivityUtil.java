/*
 * Static helpers that the app's activities use at startup and when a scanned code arrives. They
 * keep small flags in private SharedPreferences files, send each kind of scanned-code intent to a
 * page opened through the activity's page controller, and run a repeating heartbeat request and a
 * per-launch traffic counter. Share flows first require customer login, then show a share-type
 * picker, then require login to the chosen weibo before opening the share page or sending the
 * diploma request. The heartbeat handler, traffic baselines and started flag live in static
 * fields, so start must precede pause or stop, and initFlowStats must precede printFlowStats.
 */
package com.cynonex.MobileKTV.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.Talent.TalentPage;
import com.cynonex.MobileKTV.Match.Talent.TalentSong.TalentSongPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Share.ShareEditUtil;
import com.cynonex.MobileKTV.Share.SungSharePage;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.AppResInitializer;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.AppManager.AppManager;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.ShareSDK.ShareSDKUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeStamp;

/**
 * All members are static. Every method that takes an Activity casts it to EvPageControllerBase and
 * its foreground page to AppPage without checking, so callers must pass an activity that satisfies
 * both casts.
 */
public class ActivityUtil {

    private static final String LOG_TAG = "ActivityUtil";
    public static final String AUTO_LOCATE_KTV_REQUEST_TAG = "AUTO_LOCATE_KTV_REQUEST_TAG";


    public static enum ActivityLoadStatus {
        INIT_GLOBAL, INIT_MODULE, INIT_FINISH
    }

    public static final boolean INIT_GLOBAL_IN_SPLASH_ACTIVITY = true;
    public static final boolean INIT_NETWORK_IN_SPLASH_ACTIVITY = true;

    /**
     * Names of the private SharedPreferences files; each file holds a single boolean under the
     * matching key below.
     */
    private static final String PATH_NETWORK_INIT_RESULT = "NetWork_Init_Result";
    private static final String PATH_APP_STATE = "APP_STATE";

    private static final String KEY_RESULT = "result";
    private static final String KEY_ACTIVE = "IsActive";

    public static final String WEB_PARAM_KEY_PARAM = "param";
    public static final String WEB_PARAM_KEY_TYPE = "type";

    /**
     * Defaults to true when nothing has been stored, so a fresh install reports success until
     * setNetworkInitResult(context, false) is written.
     */
    public static boolean isNetworkInitSuccess(Context context) {
        SharedPreferences info = context.getSharedPreferences(PATH_NETWORK_INIT_RESULT,
                Context.MODE_PRIVATE);
        return info.getBoolean(KEY_RESULT, true);
    }

    /**
     * commit() writes synchronously, so an isNetworkInitSuccess call made right after sees the new
     * value; the returned success flag is ignored.
     */
    public static void setNetworkInitResult(Context context, boolean result) {
        SharedPreferences info = context.getSharedPreferences(PATH_NETWORK_INIT_RESULT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(KEY_RESULT, result);
        editor.commit();
    }

    /**
     * When the customer is logged out, opens the login page and shows the sung-share picker only
     * after a successful login; a null or failed result does nothing. When the customer is logged
     * in, the picker appears at once.
     */
    public static void processShareCode(final Activity activity, final Intent intent) {
        AppPage appPage = (AppPage) (((EvPageControllerBase) activity).getForegroundPage());

        final Intent finalIntent = intent;
        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(appPage.getTabIndex());
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                    if (result != null && result.isLoginSuccess) {
                        showSungShareTypeSelectView(activity, finalIntent);
                    }
                }
            };
            // The login page receives the page that was in front, along with its tab index, so it
            // can relate itself to that page.
            param.extObj = appPage;
            ((EvPageControllerBase) activity).requestCreate(UserLoginPage.class, param);
        } else {
            showSungShareTypeSelectView(activity, intent);
        }
    }

    /**
     * A room binding on the set-top box is checked before login: without one, a toast is shown and
     * the method returns without offering login.
     */
    public static void processJoinTalent(final Activity activity, final Intent intent) {
        if (!EvAppState.getInstance().getStbState().isBindRoom()) {
            EvToast.show(activity, activity.getResources().getString(R.string.em_bind_fail_notsupport_dabang));
            return ;
        }
        // Declared final because the login listener reads its tab index later, after login
        // completes.
        final AppPage appPage = (AppPage) (((EvPageControllerBase) activity).getForegroundPage());
        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(appPage.getTabIndex());
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                    if (result != null && result.isLoginSuccess) {
                        jumpToTalentSongListPage(activity, appPage.getTabIndex());
                    }
                }
            };
            param.extObj = appPage;
            ((EvPageControllerBase) activity).requestCreate(UserLoginPage.class, param);
        } else {
            jumpToTalentSongListPage(activity, appPage.getTabIndex());
        }
    }

    /**
     * Opens the talent song list on the given tab, with search running inside the current page and
     * no bottom bar; the type code and title are fixed values.
     */
    private static void jumpToTalentSongListPage(Activity activity, int tabIndex) {
        CommonSongPage.CommonSongPageParam songPageParam = new CommonSongPage.CommonSongPageParam(tabIndex);
        songPageParam.typeCode = "21";
        songPageParam.title = "选歌参赛";
        songPageParam.withBottom = false;
        songPageParam.searchEnable = true;
        songPageParam.searchInCurPage = true;
        ((EvPageControllerBase) activity).requestCreate(TalentSongPage.class, songPageParam);
    }

    /**
     * No login is required here. Missing extras leave the matching fields null, and the nickname
     * extra becomes the page title.
     */
    public static void processTalentPage(Activity activity, Intent intent) {
        AppPage appPage = (AppPage) (((EvPageControllerBase) activity).getForegroundPage());
        TalentPage.TalentPageParam param = new TalentPage.TalentPageParam(appPage.getTabIndex());
        param.songName = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_SONG_NAME);
        param.url = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_URL);
        param.title = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_NICK_NAME);
        ((EvPageControllerBase) activity).requestCreate(TalentPage.class, param);

    }

    /**
     * Passes the match id and type from the scanned code and sets url to null, so the detail page
     * has only the id and type to identify the match.
     */
    public static void processOnlineKge(Activity activity, Intent intent) {
        AppPage appPage = (AppPage) (((EvPageControllerBase) activity).getForegroundPage());
        String matchId = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_MATCH_ID);
        String matchType = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_TYPE);
        EvLog.i(LOG_TAG, "联网K歌赛，matchid=" + matchId);
        MatchDetailPage.MatchDetailPageParam param = new MatchDetailPage.MatchDetailPageParam(appPage.getTabIndex());
        param.matchId = matchId;
        param.url = null;
        param.matchType = matchType;
        ((EvPageControllerBase) activity).requestCreate(MatchDetailPage.class, param);
    }

    /**
     * Same login gate as processShareCode, but a successful login leads to the diploma share
     * picker.
     */
    public static void processDiplomaShare(final Activity activity, final Intent intent) {
        AppPage appPage = (AppPage) (((EvPageControllerBase) activity).getForegroundPage());

        final Intent finalIntent = intent;
        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(appPage.getTabIndex());
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                    if (result != null && result.isLoginSuccess) {
                        showDiplomaShareTypeSelectView(activity, finalIntent);
                    }
                }
            };
            param.extObj = appPage;
            ((EvPageControllerBase) activity).requestCreate(UserLoginPage.class, param);
        } else {
            showDiplomaShareTypeSelectView(activity, intent);
        }
    }

    /**
     * Builds a fresh share parameter each time it is called, taking the tab index from whatever
     * page is in front at that moment and copying the scanned-code extras into the record
     * parameter.
     */
    private static SungSharePage.SungShareParam getSungShareParam(Activity activity, Intent intent) {
        AppPage appPage = (AppPage) (((EvPageControllerBase) activity).getForegroundPage());
        SungSharePage.SungShareParam param = new SungSharePage.SungShareParam(appPage.getTabIndex());
        ShareEditUtil.ShareRecordParam shareRecordParam = new ShareEditUtil.ShareRecordParam();
        param.shareRecordParam = shareRecordParam;

        shareRecordParam.songId = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_SONG_ID);
        shareRecordParam.songName = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_SONG_NAME);
        shareRecordParam.score = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_SCORE);
        shareRecordParam.shareCode = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_SHARE_CODE);
        // The company-code extra is stored in the compareCode field.
        shareRecordParam.compareCode = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_COMPANY_CODE);
        shareRecordParam.isShareSungRecord = true;

        shareRecordParam.recordType = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_RECORD_TYPE);

        param.appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
        return param;
    }

    /**
     * Fallback for unrecognised codes: opens the code's URL in the generic web page titled "网页浏览".
     */
    public static void processDefaultType(Activity activity, Intent intent) {

        AppPage appPage = (AppPage) (((EvPageControllerBase) activity).getForegroundPage());
        CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(appPage.getTabIndex());
        param.title = "网页浏览";
        param.url = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_URL);
        ((EvPageControllerBase) activity).requestCreate(CommonWebPage.class, param);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the main thread. The work runs about 100 ms later on that same thread.
     */
    public static void initResInBackground(final Context applicationContext) {
        EvLog.i("initResInBackground:" + System.currentTimeMillis());

        // 延迟初始化应用资源
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();
                // File paths are set up, then resources are loaded, and only after both calls
                // return is the data manager's bInitFlag cleared.
                EvFilePath.initEvFilePath();
                AppResInitializer.initRes(applicationContext);
                AppManager.getInstance().getDataManager().bInitFlag = false;

                long starttime = System.currentTimeMillis();
                EvLog.i("CheckPushMsg,using time:" + (System.currentTimeMillis() - starttime));
            }
        }, 100);
    }

    /* 把推送消息保存在特定路径中 */
    public static void CheckPushMsg(Context context, Intent intent) {
        // 获取存储的路径
        SharedPreferences info = context.getSharedPreferences("PUSHMSGINFO_PATH",
                Context.MODE_PRIVATE);
        // One editor collects every change and is committed once at the end, so the exist flag and
        // the fields are written together.
        SharedPreferences.Editor editor = info.edit();
        // 通过intent获取各字段
        String type = intent.getStringExtra("type");

        // With no "type" extra, only the exist flag is set to false. Fields saved by an earlier
        // message stay in the file, but the flag marks them as absent.
        if (type == null) {
            editor.putBoolean("PUSHMSGINFO_EXIST", false);
            EvLog.v("==============================no msg");
        } else {
            EvLog.v("==============================type = " + type);
            // 写入本地
            editor.putBoolean("PUSHMSGINFO_EXIST", true);
            // resid defaults to -1 when absent. A missing string extra yields null, and putString
            // with null removes that key rather than storing a value.
            int nResId = intent.getIntExtra("resid", -1);
            String strId = intent.getStringExtra("id");
            String strMsg = intent.getStringExtra("alert");
            String strVer = intent.getStringExtra("ver");
            String strUrl = intent.getStringExtra("url");
            String strInUrl = intent.getStringExtra("inurl");
            String strSender = intent.getStringExtra("s");
            String strIconUrl = intent.getStringExtra("icon");
            String strData = intent.getStringExtra("data");

            editor.putInt("PUSHMSGINFO_RESID", nResId);
            editor.putString("PUSHMSGINFO_ID", strId);
            editor.putString("PUSHMSGINFO_MSG", strMsg);
            editor.putString("PUSHMSGINFO_TYPE", type);
            editor.putString("PUSHMSGINFO_URL", strUrl);
            editor.putString("PUSHMSGINFO_INURL", strInUrl);
            editor.putString("PUSHMSGINFO_VER", strVer);
            editor.putString("PUSHMSGINFO_SENDER", strSender);
            editor.putString("PUSHMSGINFO_ICON_URL", strIconUrl);
            editor.putString("PUSHMSGINFO_DATA", strData);
        }
        editor.commit();
    }

    /**
     * File and keys for the share splash screen's first-start flag and the app version it was
     * saved under.
     */
    private static final String STARTTIME_SAVE_PATH = "EvStartTime";
    private static final String KEY = "IsFirstTime";
    private static final String KEY_VER = "Version";

    /**
     * @brief 获取分享闪屏的首次启动标志
     * @param context
     * @return true 第一次启动或版本变更后第一次启动，否则返回保存的标志
     */
    public static boolean getShareStartTimeData(Context context) {
        // Three cases. No flag stored returns true without writing anything. A stored version
        // equal to the current one returns the stored flag. A different version rewrites the flag
        // as true with the current version and returns true.
        SharedPreferences info = context.getSharedPreferences(STARTTIME_SAVE_PATH, Context.MODE_PRIVATE);
        // 是否存在“IsFirstTime”
        if (info.contains(KEY)) {
            // Example: the flag was saved under an old version and the app now reports a new one;
            // the strings differ, so the else branch runs, setShareStartTimeData(context, true)
            // stores the new version, and the method returns true.
            String saveVer = info.getString(KEY_VER, "");
            String currentVer = KTVTool.getAPPVersionInfo(context.getApplicationContext());
            if (EvStringUtil.isEqual(saveVer, currentVer, false)) {
                return info.getBoolean(KEY, true);
            }
            // 版本不同，是第一次
            else {
                setShareStartTimeData(context, true);
                return true;
            }
        }
        // 第一次
        else {
            // Nothing is written here, so every call keeps returning true until
            // setShareStartTimeData is called.
            return true;
        }
    }

    /**
     * @brief 保存分享闪屏的首次启动标志及当前版本
     * @param context
     * @param nSave
     */
    public static void setShareStartTimeData(Context context, boolean nSave) {
        SharedPreferences info = context.getSharedPreferences(STARTTIME_SAVE_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(KEY, nSave);
        // The current version is saved with the flag so that getShareStartTimeData can detect the
        // first launch after an upgrade.
        editor.putString(KEY_VER, KTVTool.getAPPVersionInfo(context.getApplicationContext()));
        editor.commit();
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes; the product fits in int before widening to
     * long.
     */
    private static final long TIME_GAP_TO_SEND_HEART_BEAT = 30 * 60 * 1000;

    /**
     * Null until startHeartBeatTimer creates it, and set back to null by stopHeartBeatTimer.
     */
    private static Handler mHeartBeatHandler = null;

    /**
     * Each run sends one packet and schedules itself again, so packets repeat every thirty minutes
     * until the callbacks are removed.
     */
    private static Runnable mSendHeartBeatPacketRunnable = new Runnable() {

        @Override
        public void run() {
            sendHeartBeatPacket();
            // Reads the static handler at run time, so this relies on the handler still being
            // non-null when the runnable fires.
            mHeartBeatHandler.postDelayed(mSendHeartBeatPacketRunnable, TIME_GAP_TO_SEND_HEART_BEAT);

        }
    };

    /**
     * Sends message "D018". Longitude, latitude and city id are added only when the location
     * manager has a city; otherwise the request goes out without them.
     */
    public static void sendHeartBeatPacket() {
        RequestParam mRequestParam = new RequestParam();
        mRequestParam.mMsgID = "D018";
        CityInfo cityInfo = EvLocationManager.getInstance().getLocationCityInfo();

        if (cityInfo != null) {
            mRequestParam.mRequestMap.put("lon", String.valueOf(cityInfo.longitude));
            mRequestParam.mRequestMap.put("lat", String.valueOf(cityInfo.latitude));
            mRequestParam.mRequestMap.put("cityid", cityInfo.cityId);
        }

        DataProxy.getInstance().requestData(mRequestParam);
    }

    /**
     * Existing callbacks are removed before posting, so repeated start calls do not stack parallel
     * chains. The first packet goes out after a full thirty minutes, not at once.
     */
    public static void startHeartBeatTimer() {
        if (mHeartBeatHandler == null) {
            mHeartBeatHandler = new Handler();
        }
        mHeartBeatHandler.removeCallbacks(mSendHeartBeatPacketRunnable);
        mHeartBeatHandler.postDelayed(mSendHeartBeatPacketRunnable, TIME_GAP_TO_SEND_HEART_BEAT);
    }

    /**
     * Keeps the handler, so a later startHeartBeatTimer reuses it and waits a fresh thirty
     * minutes.
     */
    public static void pauseHeartBeatTimer() {
        if (mHeartBeatHandler != null) {
            mHeartBeatHandler.removeCallbacks(mSendHeartBeatPacketRunnable);
        }
    }

    /**
     * Drops the handler as well, so the next start creates a new one bound to that caller's
     * thread.
     */
    public static void stopHeartBeatTimer() {
        if (mHeartBeatHandler != null) {
            mHeartBeatHandler.removeCallbacks(mSendHeartBeatPacketRunnable);
            mHeartBeatHandler = null;
        }
    }

    // 记录使用的流量
    private static long mKMRxBytes = 0;
    /**
     * Baselines in KB taken at initFlowStats; mUid stays -1 until a uid is recorded, and every
     * reader skips its work while it is negative.
     */
    private static long mKMTxBytes = 0;
    private static int mUid = -1;

    /**
     * Integer division truncates to whole KB; for example, 5000 bytes gives 4 KB.
     */
    private static void getCurBytesCount() {
        if (mUid >= 0) {
            int uid = mUid;
            mKMRxBytes = TrafficStats.getUidRxBytes(uid) / 1024;
            mKMTxBytes = TrafficStats.getUidTxBytes(uid) / 1024;
        }
    }

    /**
     * Records the app's uid and the current totals as the baseline that printFlowStats subtracts.
     */
    public static void initFlowStats(Activity activity) {
        if (activity != null && activity.getApplicationInfo() != null) {
            mUid = activity.getApplicationInfo().uid;
            getCurBytesCount();
        }
    }

    /**
     * Logs traffic since the baseline, for example a receive baseline of 200 KB and a current
     * total of 1224 KB logs 1024KB. Each total is truncated separately, so the difference can be
     * off by up to 1 KB.
     */
    public static void printFlowStats() {
        if (mUid >= 0) {
            long rxByte = TrafficStats.getUidRxBytes(mUid) / 1024;
            long txByte = TrafficStats.getUidTxBytes(mUid) / 1024;
            EvLog.i(LOG_TAG, "［K米］(本次启动)接收:" + (rxByte - mKMRxBytes) + "KB," + "发送:" + (txByte - mKMTxBytes) + "KB");
        }
    }

    /**
     * 获取本地保存的应用活动状态
     * 
     * @param context
     * @return
     */
    public static boolean getActivityState(Context context) {
        // Defaults to true when nothing has been saved.
        SharedPreferences info = context.getSharedPreferences(PATH_APP_STATE, Context.MODE_PRIVATE);
        return info.getBoolean(KEY_ACTIVE, true);
    }

    /*
     * 把应用活动状态保存到本地
     */
    public static void setActivityState(Context context, boolean active) {
        SharedPreferences info = context.getSharedPreferences(PATH_APP_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(KEY_ACTIVE, active);
        editor.commit();
    }

    /*
     * 当前App是否已经被启动
     */
    private static boolean appStartedFlag = false;

    /**
     * In memory only, so unlike the SharedPreferences states it is false again after the process
     * restarts.
     */
    public static boolean isAppStarted() {
        return appStartedFlag;
    }

    public static void setAppStarted(boolean appStarted) {
        appStartedFlag = appStarted;
    }

    /**
     * app是否处于前台
     * 
     * @param context
     * @param packetName
     *            packetName是指当前app的包名
     * @return
     */
    public static boolean isAppRunningForeground(Context context, String packetName) {
        // Compares the package of the most recent task's top activity with packetName. Any
        // exception, such as an empty task list making get(0) throw, is printed and the method
        // returns false.
        boolean foreground = false;
        try {
            ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most one task, the top one.
            ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(packetName))
            {
                foreground = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foreground;
    }

    /**
     * Also requires the top activity's class name to end with HomeActivity's simple name. Because
     * endsWith is used, any class whose name ends that way also matches.
     */
    public static boolean isHomeActivityRunningForeground(Context context, String packetName) {
        boolean foreground = false;
        try {
            ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo runningTaskInfo =
                activityManager.getRunningTasks(1).get(0);
            ComponentName cn = runningTaskInfo.topActivity;
            String currentPackageName = cn.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(packetName)
                && cn.getClassName().endsWith(HomeActivity.class.getSimpleName()))
            {
                foreground = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foreground;
    }

    private static void showSungShareTypeSelectView(final Activity activity, final Intent intent) {
        // Shows the picker for sung-record sharing. After a weibo type is chosen, the share page
        // opens at once if that weibo is already logged in, or after a successful weibo login
        // otherwise; a failed login is only logged.
        ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_SUNG, false, new ShareTypeSelectView.IOnSelectShareTypeListener() {

            @Override
            public void onSelected(final EvShare.EvWeiboType type) {
                EvLog.i(LOG_TAG, "type=" + type.name());
                // For Sina, sharing through the Sina client is switched off before the login check
                // and the share.
                if (type == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
                    ShareSDKUtil.setSinaWeiboShareByClientEnable(false);
                }
                if (!EvShare.isLogin(type, true)) {
                    EvShare.Login(type, new WeiboLoginListener() {

                        @Override
                        public void onLogin(EvShareUtil.WeiboInfo info, EvShare.EvWeiboType type, boolean success) {
                            if (success) {
                                // The parameter is built only after login succeeds, so the tab
                                // index comes from the page in front at that time, and the chosen
                                // type is attached.
                                SungSharePage.SungShareParam param = getSungShareParam(activity, intent);
                                param.weiboType = type;
                                ((EvPageControllerBase) activity).requestCreate(SungSharePage.class, param);
                            } else {
                                EvLog.w(LOG_TAG, "weibo login fail!");
                            }
                        }
                    });
                } else {
                    SungSharePage.SungShareParam param = getSungShareParam(activity, intent);
                    param.weiboType = type;
                    ((EvPageControllerBase) activity).requestCreate(SungSharePage.class, param);
                }
            }
        });

    }

    private static void showDiplomaShareTypeSelectView(final Activity activity, final Intent intent) {
        // Same flow as the sung picker, but the selection ends in a diploma share request to the
        // server instead of opening a page.
        ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_DIPLOMA_SHARE, false,
                new ShareTypeSelectView.IOnSelectShareTypeListener() {

                    @Override
                    public void onSelected(final EvShare.EvWeiboType type) {
                        EvLog.i(LOG_TAG, "type=" + type.name());
                        if (type == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
                            ShareSDKUtil.setSinaWeiboShareByClientEnable(false);
                        }
                        if (!EvShare.isLogin(type, true)) {
                            EvShare.Login(type, new WeiboLoginListener() {

                                @Override
                                public void onLogin(EvShareUtil.WeiboInfo info, EvShare.EvWeiboType type, boolean success) {
                                    if (success) {
                                        shareDiplomaByDC(activity, type, intent);
                                    } else {
                                        EvLog.w(LOG_TAG, "weibo login fail!");
                                    }
                                }
                            });
                        } else {
                            shareDiplomaByDC(activity, type, intent);
                        }
                    }
                });

    }

    /**
     * Maps the weibo type to a grant type: Sina gives "0", QZone gives "4", and any other type
     * leaves it null. The request is sent only when both the grant type and the token are
     * non-null; otherwise both values are logged and nothing is sent.
     */
    private static void shareDiplomaByDC(Context context, EvShare.EvWeiboType type, Intent intent) {
        final RequestParam requestParam = new RequestParam();
        String grantType = null;
        if (type == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
            grantType = "0";
        }
        else if (type == EvShare.EvWeiboType.WEIBO_TYPE_QZONE) {
            grantType = "4";
        }
        String grantToken = EvShare.getWeiboToken(type);
        String grantOpenid = null;
        // This is a reference comparison; it holds because grantType can only be the same "4"
        // literal assigned above, so it matches exactly when QZone was chosen. Only QZone supplies
        // an openid; for Sina it stays null.
        if (grantType == "4") {
            grantOpenid = EvShare.getWeiboId(EvShare.EvWeiboType.WEIBO_TYPE_QZONE);
        }
        if (grantType != null && grantToken != null) {
            String shareCode = intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_SHARE_CODE);
            // The share-code id is the room timestamp string followed by the scanned share code;
            // for example, timestamp "T" and code "abc" give "Tabc".
            String shareCodeId =
                EvTimeStamp.getRoomTimeStamp(context) + shareCode;
            requestParam.mMsgID = "D540";
            requestParam.exMsg = "DiplomaShare";
            requestParam.mRequestMap.put("sharecodeid", shareCodeId);
            requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
            requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
            requestParam.mRequestMap.put("granttype", grantType);
            requestParam.mRequestMap.put("grantoken", grantToken);
            requestParam.mRequestMap.put("openid", grantOpenid);
            requestParam.mRequestMap.put("recordsharecode", shareCode);
            requestParam.mRequestMap.put("awardid", intent.getStringExtra(CaptureQrCodeUtil.QRCODE_KEY_AWID));
            requestParam.mRequestMap.put("weibodesc", null);
            requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());

            // Hands the request to DataProxy; this method does not read a response.
            DataProxy.getInstance().requestData(requestParam);
        } else {
            EvLog.w(LOG_TAG, "grantType=" + grantType + ",grantToken=" + grantToken);
        }

    }

}
