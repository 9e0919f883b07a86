/*
 * Static startup helpers that prepare global state for the app. InitGlobalContext hands the
 * context to three global holders. InitGlobalModule sets up resources, file paths, network
 * monitoring and the data proxy, then stores the device token, IMEI and user agent on EvAppState.
 * InitLocalModule starts local caches, file logging, share and pay, the download and upload
 * managers, statistics and emoticons. getDeviceToken and getDeviceIMEI return null when the lookup
 * fails, and that null is stored unchanged.
 */
package com.cynonex.MobileKTV.activity;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cynonex.EvFramework.util.AndroidUtil.AndroidLogCatToFile;
import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.KmBuildConfig;
import com.cynonex.MobileKTV.Match.Talent.TalentUtil;
import com.cynonex.MobileKTV.binding.BindProcessor;
import com.cynonex.MobileKTV.utils.AppResInitializer;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.EmojiParser;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.AppManager.AppManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.Load.EvUploadManager;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.Load.HttpUpload.HttpUploadManager;
import com.cynonex.common.Load.MVDownload.MVDownloadManager;
import com.cynonex.common.Load.RecordDownload.RecordDownloadManager;
import com.cynonex.common.Load.RecordUpload.RecordUploadManager;
import com.cynonex.common.Load.SongDownload.SongDownloadManager;
import com.cynonex.common.Load.tftp.SongTFtpUpload.SongTftpUploadManager;
import com.cynonex.common.Load.tftp.TFtpUpload.TFtpUploadManager;
import com.cynonex.common.Pay.EvWXAppPay;
import com.cynonex.common.StatisticLog.NetworkStatistic;
import com.cynonex.common.StatisticLog.NetworkStatisticCache;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserBehaviourCache;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetEventOpt.NetEventProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvBreakPointManager;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvHintViewFlagManager;

public class AppStartUtil {

    /**
     * These three public flags start false when the class loads; nothing in this class sets them.
     */
    public static boolean isHomePageShown = false; // 首页 是否加载完成
    public static boolean Global_Inited = false; // 开启全局初始化
    public static boolean Network_Inited = false; // 网络初始化

    /**
     * Passes the same context to EvAppContext, KTVTool and AppAdUtil so each can reach it later
     * through static state.
     */
    public static void InitGlobalContext(Context context) {
        EvAppContext.setAppContext(context);
        KTVTool.initContext(context);
        AppAdUtil.setContext(context);
    }

    /**
     * Runs in a fixed order: resources, file paths, network, device identifiers, toast setup, then
     * EvAppState and the user-track tag.
     */
    public static void InitGlobalModule(Context context) {
        AppResInitializer.initRes(context);

        // Clears the data manager's bInitFlag before any other module here starts.
        AppManager.getInstance().getDataManager().bInitFlag = false;

        // 文件系统初始化
        EvFilePath.initEvFilePath();

        // 网络模块初始化
        NetEventProxy.init();
        // Network state is read before monitoring begins, then the data proxy starts.
        NetState.getInstance().initNetworkState(context);
        NetState.getInstance().startMonitoringConnection();
        DataProxy.getInstance().startDataProxy();

        // 获取应用必须数据
        String deviceToken = getDeviceToken(context);
        // Either value may be null if the system lookup failed; it is passed on as is.
        String deviceIMEI = getDeviceIMEI(context);

        // 常用功能模块初始化
        InitToastSetting();

        // 其他初始化
        EvAppState.getInstance().setContext(context);
        // The context is set first, then the token, IMEI and user agent.
        EvAppState.getInstance().setDeviceToken(deviceToken);
        EvAppState.getInstance().setDeviceIMEI(deviceIMEI);
        EvAppState.getInstance().setUserAgent(KTVTool.getAPPVersionInfo(context));

        // The unique tag is read only after the token and IMEI are stored on EvAppState.
        UserTrackManager.setDeviceToken(EvAppState.getInstance()
                .getUniqueDeviceTag());
    }

    /**
     * Starts local caches before the bound-room check, then logging, share, pay, transfer
     * managers, statistics and emoji.
     */
    public static void InitLocalModule(Context context) {
        // 本地数据
        // 数据缓存初始化
        EvHintViewFlagManager.initHintViewFlagManager(context, KTVTool.getAPPVersionInfo(context));
        UserBehaviourCache.init(context);
        EvBreakPointManager.initEvBreakPointManager(context);
        EvRoomBindManager.init(context);
        BindProcessor.getInstance().CheckSavedBindedRoom();

        // 系统log初始化
        if (KmBuildConfig.LOG_2_FILE_ENABLE) {
            // The log file path is the SD card dir plus the configured relative path, at VERBOSE
            // level, so every priority is captured.
            AndroidLogCatToFile.logStart(EvFilePath.getSDCardDir() + KmBuildConfig.LOG_2_FILE_PATH, null, Log.VERBOSE);
        } else {
            AndroidLogCatToFile.logStop();
        }

        // 分享初始化
        EvShare.initEvShare(context, 0);
        // 微信支付初始化
        EvWXAppPay.init(context);


        // 下载模块初始化;
        HttpDownloadManager.init();
        // Each transfer type has its own manager, started before the shared EvDownloadManager.
        SongDownloadManager.init();
        MVDownloadManager.init();
        RecordDownloadManager.init();
        EvDownloadManager.initDownloadManager();

        // 上传模块初始化
        HttpUploadManager.init();
        RecordUploadManager.init();
        TFtpUploadManager.init();
        SongTftpUploadManager.init();

        // The user agent is set before initUploadManager runs.
        EvUploadManager.initUserAgent(KTVTool.getAPPVersionInfo(context));
        EvUploadManager.initUploadManager();

        // 统计模块
        StatisticLog.setContext(context);
        // 表情模块
        EmojiParser.init(context);
        EmoticonManager.initEmoticonManager(context);

        // 重置达人地址
        TalentUtil.setTalentUrl(null);
        AppSyncUtil.checkSavedAppNewVersionInfo(context);

        // 网络流量监听
        NetworkStatistic.init();
        NetworkStatisticCache.init(context);
    }

    /**
     * Returns the ANDROID_ID setting. On any exception it returns deviceToken, which is always
     * null.
     */
    public static String getDeviceToken(Context context) {
        String deviceToken = null;
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return deviceToken;
        }
    }

    /**
     * Returns null if the telephony service is absent or the call throws, for example when
     * permission is missing.
     */
    public static String getDeviceIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId();
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Installs a toast creator on EvToast.
     */
    public static void InitToastSetting() {
        EvToast.ToastCreator toastCreator = new EvToast.ToastCreator() {
            @Override
            public void onShowToast(Context context, CharSequence text,
                                    int duration) {
                // Null or empty text shows no toast at all.
                if (text == null || text.length() == 0) {
                    return;
                }
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        };

        EvToast.setToastCreator(toastCreator);
    }

}
