/*
 * Keeps a single advertisement picture record in a private SharedPreferences file, downloads its
 * picture in the background, and tracks a process-wide "ad showing" flag with listeners. Callers
 * set a Context first. updateAppAd then stores new info and posts a message to mHandler, whose
 * callback reads the stored URL and loaded flag and starts a download when needed. A completed
 * download sets the loaded flag, and getAppAdInfo returns the info only once the picture is
 * loaded, unexpired and present on disk. The picture's file name is derived from the URL hash, so
 * every path lookup recomputes it from the stored URL.
 */
package com.cynonex.MobileKTV.AppAd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.io.File;
import java.util.ArrayList;

public class AppAdUtil {

    /**
     * Process-wide flag read by isAppAdShowing; change it only through setAppAdShow so that
     * listeners are told.
     */
    private static boolean isAppAdShowing = false;

    public static interface IOnAppAdShowStateChangedListener {

        public void onChanged(boolean isShowing);

    }

    /**
     * Created lazily on the first add; null and empty both mean there is no one to notify.
     */
    private static ArrayList<IOnAppAdShowStateChangedListener> listeners = null;

    public static boolean isAppAdShowing() {
        return isAppAdShowing;
    }

    /**
     * The flag is stored even when there are no listeners. Listeners are called on a copy of the
     * list, so a listener that adds or removes itself inside onChanged does not break the
     * iteration with a ConcurrentModificationException.
     */
    public static void setAppAdShow(boolean isShowing) {
        isAppAdShowing = isShowing;
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        ArrayList<IOnAppAdShowStateChangedListener> tmpListeners =
                new ArrayList<AppAdUtil.IOnAppAdShowStateChangedListener>(listeners);
        for (IOnAppAdShowStateChangedListener listener : tmpListeners) {
            listener.onChanged(isShowing);
        }
    }

    /**
     * A listener already in the list is not added again, so each one is notified once per change.
     */
    public static void addOnAppAdShowStateChangedListener(
            IOnAppAdShowStateChangedListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<IOnAppAdShowStateChangedListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnAppAdShowStateChangedListener(
            IOnAppAdShowStateChangedListener listener) {
        if (listeners == null) {
            return;
        }

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // 广告信息相关操作
    private static final String PATH_APP_AD = "path_app_ad";

    private static final String KEY_PIC_URL = "key_pic_url";

    private static final String KEY_PIC_LOADED = "key_pic_loaded";

    private static final String KEY_EXPIRE_TIME = "key_time";

    private static final String KEY_LINK_URL = "key_link_url";

    private static final String KEY_TIME_STAMP = "key_time_stamp";

    /**
     * Must be set through setContext before updateAppAd, getAppAdInfo, getAdUpdateTimeStamp or any
     * handler message, because they all dereference it directly.
     */
    private static Context mContext = null;

    public static void setContext(Context context) {
        mContext = context;
    }

    private static AsyncTaskCompat<Object, Object, Object> mTask = null;

    /**
     * Ignores the message contents; any message, whatever its what value, just re-checks whether a
     * download is needed.
     */
    private static Callback mCallback =new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            notifyDownloadPic();
            return true;
        }
    };
    /**
     * Built during class initialization with the constructor that takes no Looper, so it binds to
     * the Looper of the thread that first loads this class and the callback runs there; that
     * thread must have a Looper, such as the main thread.
     */
    private static Handler mHandler = new Handler(mCallback);

    public static class AppAdInfo {
        public String picUrl = null;
        public String expireTime = null;
        public String linkUrl = null;
        public String timeStamp = null;
        public String localPath = null;
    }

    /**
     * Null info is ignored, and a download check is posted only when saveAppAdInfo stored the
     * info, which needs a non-empty picUrl and expireTime.
     */
    public static void updateAppAd(AppAdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        boolean saveSuccess = saveAppAdInfo(mContext, adInfo);
        if (saveSuccess) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Nothing downloads unless a URL is stored and not yet marked loaded.
     */
    public static void checkPicLoadStatus() {
        mHandler.sendEmptyMessage(0);
    }

    private static void notifyDownloadPic() {
        // 存在图片地址且图片尚未下载完成时开始下载
        SharedPreferences info = mContext.getSharedPreferences(PATH_APP_AD, Activity.MODE_PRIVATE);
        String picUrl = info.getString(KEY_PIC_URL, null);
        boolean isLoaded = info.getBoolean(KEY_PIC_LOADED, false);

        if (!EvStringUtil.isEmpty(picUrl) && !isLoaded) {
            startDownload(picUrl);
        }
    }

    /**
     * Any running task is cancelled before a new one starts, so only the latest request keeps its
     * task reference. The download runs synchronously inside doInBackground; the listener marks
     * the picture loaded only on LoadStatus_Complete, and any other status leaves the flag false
     * so a later check retries.
     */
    private static void startDownload(final String picUrl) {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new AsyncTaskCompat<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                BaseDownloadParam downLoadParam = new BaseDownloadParam();
                downLoadParam.url = picUrl;
                downLoadParam.encodeUrlEnable = false;
                // The same URL always maps to the same file, which is how updatePicLoadedStatus
                // and getAppAdInfo find it again.
                downLoadParam.localPath = getAdPicLocalPath(picUrl);
                downLoadParam.listener = new IOnLoadListener() {

                    @Override
                    public void onLoad(BaseLoadResult loadResult) {
                        if (loadResult.status == LoadStatus.LoadStatus_Complete) {
                            updatePicLoadedStatus(loadResult.filePath, true);
                            EvLog.i("AppAdUtil", "loaded success:" + loadResult.filePath);
                        }
                    }
                };
                HttpDownloadManager.getInstance().downloadSync(downLoadParam);
                return null;
            }
        }.executeParallely();
    }

    /**
     * Checks run in order, and any failure returns null: both keys present, both values non-empty,
     * picture loaded, compareTime true, file exists. timeStamp stays null in the result;
     * getAdUpdateTimeStamp reads it separately.
     */
    public static AppAdInfo getAppAdInfo() {
        AppAdInfo adInfo = null;
        SharedPreferences info = mContext.getSharedPreferences(PATH_APP_AD, Activity.MODE_PRIVATE);
        if (!info.contains(KEY_PIC_URL) || !info.contains(KEY_EXPIRE_TIME)) {
            EvLog.w("AppAdUtil", "pic url or expire time is invalid");
            return adInfo;
        }

        String picUrl = info.getString(KEY_PIC_URL, null);
        String expireTime = info.getString(KEY_EXPIRE_TIME, null);
        String linkUrl = info.getString(KEY_LINK_URL, null);
        boolean isPicLoaded = info.getBoolean(KEY_PIC_LOADED, false);

        if (EvStringUtil.isEmpty(picUrl) || EvStringUtil.isEmpty(expireTime)) {
            EvLog.w("AppAdUtil", "pic url or expire time is invalid");
            return adInfo;
        }

        // Not loaded yet, so a download check is posted and a later call may succeed.
        if (!isPicLoaded) {
            mHandler.sendEmptyMessage(0);
            EvLog.w("AppAdUtil", "pic is loading");
            return adInfo;
        }

        boolean validTime = EvTimeUtil.compareTime(expireTime, EvTimeUtil.getFormatCurrentTime());
        // When compareTime returns false, every stored key is removed, including the time stamp,
        // but the picture file stays on disk.
        if (!validTime) {
            // 超过有效期则清空，不再使用
            clearAdInfo(mContext);
            EvLog.w("AppAdUtil",
                    "time out:" + expireTime + ",but now:" + EvTimeUtil.getFormatCurrentTime());
            return adInfo;
        }

        // getAdPicLocalPath returns null when no SD card or local dir is available; new File(null)
        // then throws NullPointerException, which the catch below turns into a null result.
        String filePath = getAdPicLocalPath(picUrl);
        try {
            File file = new File(filePath);
            // 文件不存在则不返回广告信息
            if (!file.exists()) {
                EvLog.w("AppAdUtil", "pic is exist");
                return adInfo;
            }
        } catch (Exception e) {
            EvLog.w("AppAdUtil", e.getMessage());
            return adInfo;
        }
        adInfo = new AppAdInfo();
        adInfo.picUrl = picUrl;
        adInfo.linkUrl = linkUrl;
        adInfo.expireTime = expireTime;
        adInfo.localPath = filePath;
        return adInfo;
    }

    /**
     * Returns null when nothing has been saved, or after clearAdInfo wiped the file.
     */
    public static String getAdUpdateTimeStamp() {
        SharedPreferences info = mContext.getSharedPreferences(PATH_APP_AD, Activity.MODE_PRIVATE);
        String timeStamp = info.getString(KEY_TIME_STAMP, null);
        return timeStamp;
    }

    private static void clearAdInfo(Context context) {
        SharedPreferences info = context.getSharedPreferences(PATH_APP_AD, Activity.MODE_PRIVATE);
        Editor editor = info.edit();
        editor.clear();
        // commit writes synchronously and blocks the caller until the write ends.
        editor.commit();
    }

    /**
     * Returns true once the values are committed, without checking the commit result. The old
     * picture file is deleted only when the stored URL differs from the new one.
     */
    private static boolean saveAppAdInfo(Context context, AppAdInfo adInfo) {
        boolean result = false;
        if (adInfo == null || EvStringUtil.isEmpty(adInfo.picUrl)
                || EvStringUtil.isEmpty(adInfo.expireTime)) {
            return result;
        }

        SharedPreferences info = context.getSharedPreferences(PATH_APP_AD, Activity.MODE_PRIVATE);
        // 检测是否存在图片标识，若存在则删除旧的图片文件
        String oldPicUrl = info.getString(KEY_PIC_URL, null);
        if (!EvStringUtil.isEmpty(oldPicUrl) && !oldPicUrl.equals(adInfo.picUrl)) {
            String oldFilePath = getAdPicLocalPath(oldPicUrl);
            if (oldFilePath != null) {
                File file = new File(oldFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // 缓存相应的图片文件标识，下载完成后修改其值
        Editor editor = info.edit();
        editor.putString(KEY_PIC_URL, adInfo.picUrl);
        editor.putString(KEY_EXPIRE_TIME, adInfo.expireTime);
        editor.putString(KEY_LINK_URL, adInfo.linkUrl);
        editor.putString(KEY_TIME_STAMP, adInfo.timeStamp);
        // Reset even when the URL is unchanged, so saving the same ad again downloads its picture
        // again into the same file.
        editor.putBoolean(KEY_PIC_LOADED, false);
        editor.commit();
        result = true;
        return result;
    }

    /**
     * Compares the finished file's path with the path derived from the currently stored URL. If
     * the ad was replaced while an older download ran, the paths differ and the newer ad's flag is
     * left untouched.
     */
    private static void updatePicLoadedStatus(String filePath, boolean isLoaded) {
        SharedPreferences info = mContext.getSharedPreferences(PATH_APP_AD, Activity.MODE_PRIVATE);
        String picUrl = info.getString(KEY_PIC_URL, null);
        String localPath = getAdPicLocalPath(picUrl);
        if (EvStringUtil.isEqual(localPath, filePath, false)) {
            Editor editor = info.edit();
            editor.putBoolean(KEY_PIC_LOADED, isLoaded);
            editor.commit();
        }
    }

    /**
     * Returns null when picUrl, the SD card dir or the local file dir is empty. Otherwise the path
     * is the local dir plus "AppAd_" plus the URL's String hashCode. For a URL "a" the hashCode is
     * 97, giving localDir + "AppAd_97". A negative hash keeps its minus sign, and two URLs with
     * equal hashes share one file.
     */
    private static String getAdPicLocalPath(String picUrl) {
        String result = null;
        // 判断是否有SDcard
        if (!EvStringUtil.isEmpty(picUrl)
                && !EvStringUtil.isEmpty(EvFilePath.getSDCardDir())) {
        	String localPath = EvFilePath.getLocalFileDir();
        	 if (!EvStringUtil.isEmpty(localPath)) {
        		 result = localPath + "AppAd_" + String.valueOf(picUrl.hashCode());
        	
        	}
           
        }
        return result;
    }
}
