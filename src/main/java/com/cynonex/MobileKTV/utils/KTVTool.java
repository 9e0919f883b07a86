/*
 * Utility holder for the KTV client: app version comparison, persisted flags, in-app APK download
 * and install, cached screen and title measurements, page-stack navigation, room unbinding,
 * logout, and text-field and color-state helpers. All members are static, so cached sizes, the
 * notification objects and the download flag live for the whole process. The update path runs
 * downloadNewestApk, then a worker thread that downloads through HttpDownloadManager and reports
 * to mListener, then StartCheckApkFileThread on another thread, then getApkInfo, and finally
 * installApk. The navigation helpers work on indexes returned by EvPageControllerBase.findPage,
 * where a negative value means the page is not in the stack.
 */
package com.cynonex.MobileKTV.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageController;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.qrcode.CaptureQrCodeActivity;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * K米所用到的相关工具函数
 */
public class KTVTool
{
    /** 日志输出开关  **/
    public static final boolean LOG_OUT_ENABLE = true;
    
    /** 开机首先定位到当前历史房间歌库的功能 ... **/
    public static final boolean AUTO_LOCATION_WHEN_BOOT_ENABLE = true;
    
    /** 是否能够通过H5传参的形式，拉起KME客户端 ... **/  
    public static final boolean OPEN_KME_FROM_WEB_ENABLE = true;
    
    /** 自动滚动的时间间隔（毫秒） **/
    public static final int AUTO_SCROLL_TIME_GAP_MS = 4000;
    
    /** 在ListView 滚动中加载图片功能 **/
    public static final boolean ENABLE_LOAD_IMAGE_WHEN_SCOLL_IN_LISTVIEW = true;
    
    /** "当前场所不支持此功能"的提示语。 **/
    public static final String NOTICE_STR_STB_NO_SUPPORT = "当前场所不支持此功能";
    
    /** 在扫描二维码的页面中，绑定失败时是否仍允许进入点歌主页。 **/
    public static final boolean QRCODE_GO_IF_BIND_FAIL_ENABLE = false;

    /** KGE游戏模式的支持开关。 **/
    public static final boolean KGE_GAME_MODE_SUPPORTED = false;

    /**
     * 页面切换时是否启用动画效果
     */
    public static final boolean VIEW_ANIMATION_ENABLE = true;

    /** 应用的上下文 **/
    private static Context mContext = null;

    /**
     * Keeps only the application context, so the static field never holds an Activity. Call this
     * before getDefaultPageBgColor, or that method falls back to EvAppContext.
     */
    public static void initContext(Context context) {
        mContext = context.getApplicationContext();
    }

    private static int mDefaultPageBgColor = 0;
    /**
     * Resolves the color resource lazily and caches it in mDefaultPageBgColor. A cached value of 0
     * counts as not loaded, so a resource color of 0 is read again on every call.
     */
    public static int getDefaultPageBgColor() {
        if (mContext == null) {
            mContext = EvAppContext.getAppContext();
        }

        if (mDefaultPageBgColor == 0) {
            mDefaultPageBgColor = mContext.getResources().getColor(R.color.default_page_bg);
        }
        return mDefaultPageBgColor;
    }

    /**
     * 获取Android版本号
     * @return  int     Android版本号
     */
    public static int getSDKVersion()
    {
        // Parses the legacy string form of the API level. The result is 0 only if that string is
        // not numeric.
        int version = 0;

        try
        {
            version = Integer.parseInt(Build.VERSION.SDK); // 或者 android.os.Build.VERSION.SDK_INT    
        }
        catch (NumberFormatException e)
        {
            version = 0;
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 把版本号 x.y.z 按30进制的位权换算成一个整数，用于比较版本大小。
     * @param strVersion
     * @return        换算后的整数值
     */
    private static int getAPPVersionValue(String strVersion)
    {
        // Weights start at 30^3 = 27000 and shrink by a factor of 30 per segment. For example
        // "4.99.88" gives 4*27000 + 99*900 + 88*30 = 199740.
        int nSum            = 0;
        int nBaseNum        = 30;       //基数30
        int nValue          = nBaseNum * nBaseNum * nBaseNum; //第一位的位权值。  
        // The dot is escaped because split takes a regex. A segment that is not a number makes
        // Integer.valueOf throw NumberFormatException to the caller.
        String[] arrayVer = strVersion.split("\\.");
        
        for(int i=0;i<arrayVer.length;i++)
        {   
            int tmp = Integer.valueOf(arrayVer[i]);
            nSum += (tmp*nValue);
            nValue /= nBaseNum;
        }
        
        return nSum;
    }

    /**
     * 逐段比较两个版本号 x.y.z 的大小，缺少的段按0处理。
     * @return  v1 大于 v2 时为正数，相等为0，否则为负数
     */
    private static int compareAppVersion(String v1, String v2)
    {
        // Compares segment by segment from the left, and the first unequal segment decides. "4.9"
        // against "4.10" returns -1 because 9 < 10, and "4.1" against "4.1.0" returns 0 because
        // the shorter version is padded with zeros.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++)
        {
            int x = (i < a.length) ? Integer.valueOf(a[i]) : 0;
            int y = (i < b.length) ? Integer.valueOf(b[i]) : 0;
            if (x != y)
            {
                return (x > y) ? 1 : -1;
            }
        }
        return 0;
    }
  
    /**
     * 判断是否需要更新：newVer 大于 oldVer 时需要更新；oldVer 为空时需要更新，newVer 为空时不需要更新
     * @param oldVer
     * @param newVer
     * @return
     */
    public static boolean isNeedToUpdate ( String oldVer, String newVer )
    {
        // The default stays true when oldVer is empty, so an unknown installed version always asks
        // for an update, even if newVer is also empty.
        boolean result = true; //默认是需要更新的。
        
        if(!EvStringUtil.isEmpty(oldVer))
        {
            if(EvStringUtil.isEmpty(newVer))
            {
                result = false;
            }
            else
            {
                int oldVerCode   = getAPPVersionValue(oldVer);
                int newVerCode        = getAPPVersionValue(newVer);
               
                // Only a strictly greater newVer triggers an update. Old "4.99.88" with new
                // "4.99.89" returns true, while equal versions return false. The two weighted
                // values above still parse both strings, so a non-numeric segment throws before
                // this comparison runs.
                if(compareAppVersion(newVer, oldVer) > 0)
                {
                    result = true;  //需要更新
                }
                else
                {
                    result = false; //不需要更新
                }
            }
        }
       
        return result;
    }
    
    /**
     * 获取App的版本号，形如4.99.99
     * @param context
     * @return
     */
    public static String getAPPVersionInfo(Context context)
    {
        // Stays null when the package lookup fails, so callers must handle a null version name.
        String appVersion = null;
        
        // 获取packagemanager的实例  
        PackageManager manager  = context.getPackageManager();
        PackageInfo info = null;
        
        try
        {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName; // 版本名
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }

        return appVersion;
    }
    
    
    //用在断开房间绑定时，标识断开的方式
    private static String OPT_ON_ROOMBINDING_SAVE_PATH  = "EvRoomBind";
    /**
     * The file "EvRoomBind" holds this single boolean key. Its presence, separate from its value,
     * is what isExistOptValueOnRoomBinding reports.
     */
    private static String OPT_ON_ROOMBINDING_KEY        = "isManual";
    
    /**
     * 存储断开房间绑定的原因，true则表示是手动断开的，否则是被动断开的
     * @param context        context
     * @param isManual      true则表示是手动断开的，否则是被动断开的
     */
    public static void disconnectRoomBinded(Context context, boolean isManual)
    {
        SharedPreferences info  = context.getSharedPreferences(OPT_ON_ROOMBINDING_SAVE_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor           = info.edit();
        editor.putBoolean(OPT_ON_ROOMBINDING_KEY, isManual);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }
    
    /**
     * 是否是手动断开的
     * @param context        context
     * @return 如果无值为false
     */
    public static boolean isManualDisconnectRoomBinded(Context context)
    {
        boolean isExistValue        = false;
        SharedPreferences info      = context.getSharedPreferences(OPT_ON_ROOMBINDING_SAVE_PATH, Context.MODE_PRIVATE);
        
        // A missing key and a stored false both return false. Callers that need to tell these
        // apart use isExistOptValueOnRoomBinding.
        if(info.contains(OPT_ON_ROOMBINDING_KEY))
        {
            isExistValue = info.getBoolean(OPT_ON_ROOMBINDING_KEY, false);
        }
        
        return isExistValue;
    }
    
    /**
     * 清除保存的断开绑定方式的值
     * @param context        context
     */
    public static void clearOptValueOnRoomBinding(Context context)
    {
        SharedPreferences info  = context.getSharedPreferences(OPT_ON_ROOMBINDING_SAVE_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor           = info.edit();
        // Clears the whole "EvRoomBind" file, not just the isManual key, so
        // isExistOptValueOnRoomBinding returns false afterwards.
        editor.clear();
        editor.commit();
    }
    
    /**
     * 判断是否保存了断开绑定方式的值
     * @param context
     * @return 有则返回true,否则为false
     */
    public static boolean isExistOptValueOnRoomBinding(Context context)
    {
        SharedPreferences info  = context.getSharedPreferences(OPT_ON_ROOMBINDING_SAVE_PATH, Context.MODE_PRIVATE);
         return info.contains(OPT_ON_ROOMBINDING_KEY);
    }
    
    
    /*============================================================* 下载更新  *============================================================*/
    private static String mDownloadUrl = null;                  //下载apk包的地址 。
    private static String mApkFileNameWithoutSuffix  = "";      //保存的apk文件名，不带后缀e.g  "K米_4.99.88"
    private static String mLocalPath                 = "";      //保存的apk文件名带后缀e.g. "/sdcard/K米_4.99.88.apk"
    /**
     * One id is shared by every notify and cancel call in the download flow, so progress updates
     * replace the same notification instead of adding new ones.
     */
    private static int NOTIFICATION_ID               = 0x12;    /* 通知栏中的id  */

    
    /** 是否正在下载 */
    private static boolean mIsLoading = false;
    
     /*============================================================* 通知栏相关 *============================================================*/
    private static NotificationManager mNManager   = null;
    private static Notification mNotification      = null;
    /**
     * The context passed to downloadNewestApk. The listener and checker threads use it for
     * strings, the error toast, package parsing and starting the installer.
     */
    private static Context mContextForDownloadApk  = null;

    /*============================================================* 下载更新   *============================================================*/
    private static Runnable mDownloadApk     = new Runnable()
    {
        // Runs on the thread started by downloadNewestApk and blocks there until the download
        // ends. It reads the static URL and path, which downloadNewestApk must set before starting
        // the thread.
        public void run()
        {
            BaseDownloadParam params = new BaseDownloadParam();
            params.url                  = mDownloadUrl; 
            params.encodeUrlEnable      = false;
            params.localPath            = mLocalPath; 
            params.listener             = mListener;
            // Tells the download manager to delete a partial file when the download fails, so a
            // failed attempt leaves no broken APK at mLocalPath.
            params.deleteIfFailEnable   = true;   //若下载失败，则删除已下载的文件
            
            HttpDownloadManager.getInstance().downloadSync(params);
        }
    };
    
    /**
     * Reacts to three statuses: Loading updates the progress notification, Complete hands the file
     * to the package check, and Error shows a toast, removes the notification and clears
     * mIsLoading. Any other status does nothing.
     */
    private static IOnLoadListener mListener = new IOnLoadListener()
    {
        public void onLoad(BaseLoadResult result)
        {
            if (result.status == LoadStatus.LoadStatus_Complete)
            {
                //下载完成了 ！！！
                mNotification.contentView.setTextViewText(R.id.textView1, mContextForDownloadApk.getResources().getString(R.string.ct_checking_loaded_apkfile));
                mNManager.notify(NOTIFICATION_ID, mNotification);
                // mIsLoading stays true here. The checker thread clears it only after validation,
                // so a new download cannot start while the file is still being checked.
                KTVTool.StartCheckApkFileThread(result.filePath);
            }
            else if(result.status == LoadStatus.LoadStatus_Loading)
            {
                // Skips the update when the total size is unknown (0), which avoids a division by
                // zero. With 512000 of 2048000 bytes, percent is 512000*100/2048000 = 25.
                if(result.totalSize!=0)
                {
                    int percent = (int)(result.curSize*100/result.totalSize);
                    mNotification.contentView.setTextViewText(R.id.textView1, "［K米］正在下载：" + percent + "%");
                    mNotification.contentView.setProgressBar(R.id.progressBar1, 100, percent, false);
                    mNManager.notify(NOTIFICATION_ID, mNotification);
                }
            }
            else if(result.status == LoadStatus.LoadStatus_Error)
            {
                EvToast.show(mContextForDownloadApk, mContextForDownloadApk.getResources().getString(R.string.em_app_upgrade_fail_then_download_full_packet), Toast.LENGTH_LONG);
                mNManager.cancel(NOTIFICATION_ID); //下载失败，隐藏掉通知
                mIsLoading = false;
            }

        }
    };

    /**
     * 下载最新的apk
     */
    public static void downloadNewestApk(Context context, String apkUrl, String version)
    {
        // Makes a second call while a download or check is running a no-op. The flag is reset on
        // error, on an empty result path, and after the check passes or fails.
        if(false == mIsLoading)
        {
            mContextForDownloadApk  = context;

            mDownloadUrl            = apkUrl;
            mApkFileNameWithoutSuffix       = "K米_"+version ;
            // Builds the target file from the version. Version "4.99.88" gives "K米_4.99.88.apk" in
            // the SD card directory, and a file already there with that name is the download
            // target.
            mLocalPath              = EvFilePath.getSDCardDir() + "/" + mApkFileNameWithoutSuffix + ".apk";

            //通知栏相关
            mNotification = new Notification(R.drawable.ic_launcher, "下载 K米_"+version, System.currentTimeMillis());
            mNManager     = ( NotificationManager ) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses a custom layout with textView1 for the status text and progressBar1 for the
            // percentage. The listener and the checker update the same RemoteViews and re-post it
            // under NOTIFICATION_ID.
            mNotification.contentView = new RemoteViews(context.getPackageName(),R.layout.notification);
            mNotification.contentView.setTextViewText(R.id.textView1, "［K米］正在下载：0%");
            mNotification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);

            // The intent is empty, so tapping the notification opens nothing specific.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
            mNotification.contentIntent = contentIntent;

            mNManager.notify(NOTIFICATION_ID, mNotification);  //显示下载通知

            // The notification and all static fields are set before the thread starts, because the
            // worker and the listener read them from other threads.
            new Thread(mDownloadApk).start();
            
            mIsLoading = true; 
        }
    }
    
    /**
     *      达到的效果：先“检查包合法性”，再消失掉通知，最后触发安装流程。
     *      1、解析下载的apk包，成功则移除通知并进入“安装流程”
     *      2、解析失败则在通知栏中提示“下载失败”，并删除已下载的文件
     */
    private static void  StartCheckApkFileThread(String filePath)
    {
        // An empty file path from the downloader ends the flow: the notification is removed and
        // downloading may start again.
        if (EvStringUtil.isEmpty(filePath) )
        {
            mNManager.cancel(NOTIFICATION_ID);
            mIsLoading = false; 
        }
        else
        {
            final String apkFilePath = filePath;
    
            // Validation runs on its own thread, so the thread that delivered the listener
            // callback does not wait for package parsing.
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Passes when the archive can be parsed as a package. See getApkInfo for what
                    // is checked.
                    boolean isMd5Vaild = getApkInfo(mContextForDownloadApk,apkFilePath);
                    
                    if(isMd5Vaild)
                    {
                        mNManager.cancel(NOTIFICATION_ID); //校验通过，则下载成功 移除通知
                        mIsLoading = false; 
                        
                        // Clears mIsLoading and removes the notification before launching the
                        // installer, so the progress notification is gone by the time the install
                        // screen appears.
                        installApk(apkFilePath);
                    }
                    else
                    {
                        // Keeps the notification visible with a failure message, using the file
                        // name without suffix, instead of cancelling it.
                        mNotification.contentView.setTextViewText(R.id.textView1, mApkFileNameWithoutSuffix + "下载失败！");
                            mNManager.notify(NOTIFICATION_ID, mNotification);
                            mIsLoading = false; 
                        
                        // 安装包校验失败，删除已下载的文件
                        File file = new File(apkFilePath);
                        // Deletes the unparseable file so that the next download with the same
                        // version writes to a fresh path.
                        if(file.exists())
                        {
                            EvLog.i(TAG, "exist");
                            file.delete();
                        }
                        else
                        {
                            EvLog.i(TAG, "not exist");
                        }
                    }
                }
            }).start();
        }
    }
    
    /**
     * 安装包 
     * @param saveFileName  包的路径 
     */
    private static void installApk(String saveFileName)
    {
        // Does nothing if the file has vanished since the check.
        File apkfile = new File(saveFileName);
        if (apkfile.exists())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The stored context may not be an Activity, and starting an activity from a
            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);       
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            mContextForDownloadApk.startActivity(intent);
        }
    }
    
    private static final String TAG = KTVTool.class.getSimpleName();
    
    /**
     * 校验包获取的结果，返回包解析后的结果，以及包的版本号、包名、
     * @param context  通信环境
     * @param filePath  包的全路径名
     * @return  成功解析并获取到信息为true,否则，为false
     */
    public static boolean	getApkInfo(Context context,String filePath)
    {
        // Returns true whenever the archive parses, whatever the package. The package name and
        // version values are only logged, not compared.
        boolean result = false;
        
    	EvLog.i(TAG, "正在校验:" + filePath);
        try
        {
            PackageManager pm   = context.getPackageManager();
            // getPackageArchiveInfo returns null for a file that is not a valid package, which is
            // handled below. Any exception during parsing also yields false.
            PackageInfo info    = pm.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);
           
            if (info != null)
            {
                result      = true;
            	
                EvLog.i(TAG, "packageName:" + info.packageName);
                EvLog.i(TAG, "versionName:" + info.versionName);
                EvLog.i(TAG, "versionCode:" + info.versionCode);
            }
            else
			{
                EvLog.w(TAG,"*****  解析  apk安装包 出现异常    *****");
			}
        }
        catch (Exception e)
        {
            result = false;
            EvLog.w(TAG,"*****  解析  apk安装包 出现异常    *****");
            e.printStackTrace();
        }
        
        return result;
    }
    

    /*============================================================* 屏幕/页面 相关  *============================================================*/
    /** 屏幕信息 **/
    private static int mScreenWidth     = -1;
    private static int mScreenHeight    = -1;

    /** APP 实际占用高度 **/
    private static int mAppHeight = -1;

    /** 页面的title的高度 **/
    private static int mPageTitleHeight = -1;
    
    /**
     * Caches both dimensions from a single bounds query. It returns 0, and caches nothing, while
     * EvUIKit has no bounds.
     */
    public static int getScreenWidth()
    {
        int returnValue = 0;

        if ( mScreenWidth > 0 )
        {
            returnValue = mScreenWidth;
        }
        else
        {
            Rect rc = EvUIKit.getScreenBounds();
            if (null != rc)
            {
                mScreenWidth  = rc.right - rc.left;
                mScreenHeight = rc.bottom - rc.top;
                
                returnValue = mScreenWidth;
            }
        }

        return returnValue;
    }

    /**
     * Mirror of getScreenWidth. Either method fills both cached fields, so only the first of the
     * two calls queries EvUIKit.
     */
    public static int getScreenHeight()
    {
        int returnValue = 0;

        if ( mScreenHeight > 0 )
        {
            returnValue = mScreenHeight;
        }
        else
        {
            Rect rc = EvUIKit.getScreenBounds();
            if (null != rc)
            {
                mScreenWidth  = rc.right - rc.left;
                mScreenHeight = rc.bottom - rc.top;
                
                returnValue = mScreenHeight;
            }
        }

        return returnValue;
    }

    /**
     *  获取APP展示高度，耗时操作，除第一次慎重调用外其它时候可以调用返回值｛@see#getAppHeight()｝
     * @param activity   所在的主窗口（即，对应AddView时的context）
     * @return
     */
    public static int getAppHeight(Activity activity)
    {
        int returnValue = 0;

        // 临界检测 ...
        if ((mAppHeight > 0) && (mAppHeight < getScreenHeight()) && (mAppHeight > (getScreenHeight() / 2)))
        {
            // A cached value is reused only if it lies strictly between half the screen height and
            // the full screen height. With a 1920 px screen, 1776 is reused, but 1920 or 900 makes
            // the method measure again.
            returnValue = mAppHeight;
        }
        else if (null == activity)
        {
            // -1 signals that a measurement was needed but there was no window to measure.
            returnValue = -1;
        }
        else
        {
            // 耗时操作（hold住界面阻塞  ...）
            Rect frame = new Rect();
            // The visible display frame excludes the status bar and any shown soft keyboard.
            // Measuring while the keyboard is open therefore gives a small height, which the range
            // check above rejects on the next call.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            mAppHeight = frame.bottom - frame.top;
            EvLog.i(TAG,"getAppHeight="+mAppHeight);

            returnValue = mAppHeight;
        }

        return returnValue;
    }
    
    public static int getAppHeight()
    {
        // Returns the raw cache without the range check. It is -1 until getAppHeight(Activity) has
        // measured once.
        return mAppHeight ;
    }

    /**
     *  获取页面Title的高度，需要到具体页面中调用（返回像素为单位）
     * @param context
     * @return
     */
    public static int getPageTitleHeight(Context context)
    {
        // Only a positive cached value is reused. A failed image read produces a value of 0 or
        // less, which is stored but recalculated on the next call.
        int returnValue = -1;

        // 临界检测 ...
        if (mPageTitleHeight > 0)
        {
            returnValue = mPageTitleHeight;
        }
        else if (null == context)
        {
            returnValue = -1;
        }
        else
        {
            //切图
            int realHeight = getResourceImageHeight(context, R.drawable.title_bg);

            // 密度正好是 240/320/480 时直接使用图片高度，否则按对应档位的密度缩放
            int fy = EvUIKit.getScreenDensityDpi();
            // Each density is scaled against its bucket: below 240 uses 240, between 240 and 320
            // uses 320, and above 320 uses 480. A 96 px title image at 213 dpi gives 96*213/240 =
            // 85, and at 400 dpi gives 96*400/480 = 80.
            int defaultFy = 320;
            
            if ( fy < 240 )        // (1) 240 
            {
                defaultFy = 240;
                returnValue = realHeight * fy/defaultFy;
            }
            else if ( fy > 240 && fy < 320)      //  (2)  320
            {
                defaultFy = 320;
                returnValue = realHeight * fy/defaultFy;
            }
            else if ( fy > 320 && fy < 480)      // (3) 480 
            {
                defaultFy = 480;
                returnValue = realHeight * fy/defaultFy;
            }
            else if ( fy > 480 ) 
            {
                defaultFy = 480;
                returnValue = realHeight * fy/defaultFy;
            }
            else
            {
                // Reached only at exactly 240, 320 or 480 dpi, where the image height is used
                // unscaled.
                returnValue = realHeight;
            }

            //刷新按位
            mPageTitleHeight = returnValue;
        }

        return returnValue;
    }

    
    /*============================================================* 页面跳转  *============================================================*/
    /**
     *  回退到某个页面，并关闭其上方的所有页面
     * @param ctrler         页面管理 ...
     * @param destPage      目标页面类 ...
     */
    public static void resumePageClearAbovePage(EvPageControllerBase ctrler, Class<? extends AppPage> destPage)
    {
        // Finishes every page from just above destPage to the top of the stack, with the count
        // taken once before the loop. It does not resume destPage itself, and it does nothing if
        // the controller is null or the page is absent.
        if (null != ctrler)
        {
            int iPageCount      = ctrler.getPageCount();
            int iTabIndexDest   = ctrler.findPage(destPage);

            if (iTabIndexDest >= 0)
            {
                for (int iIndex = (iTabIndexDest + 1); iIndex < iPageCount; iIndex++)
                {
                    EvPageBase pageBase = ctrler.getPage(iIndex);
                    pageBase.finish();
                }
            }
        }
    }
    /**
     * Returns the stack index of the first page of destPage's class, or -1 when it is absent or
     * either argument is null.
     */
    public static int isPageCreated(EvPageControllerBase ctrler, Class<? extends AppPage> destPage)
    {
        int iTabIndexDest   = -1;
        
        if (( null == ctrler ) ||( destPage == null ))
        {
            EvLog.w(TAG, "param error!!!");
        }
        else
        {
            iTabIndexDest   = ctrler.findPage(destPage);
        }
        
        return iTabIndexDest;
    }
    
    /**
     *  "切换到某个页面";   内部先检查是否存在，存在的话，则切换到该页面.
     * @param ctrler        ...
     * @param destPage    ...
     * @return  true if 页面存在; false otherwise ...
     */
    public static boolean resumePageIfExist(EvPageControllerBase ctrler, Class<? extends AppPage> destPage)
    {
        boolean rst = false;
        if (( null == ctrler ) ||( destPage == null ))
        {
            EvLog.w(TAG, "param error!!!");
        }
        else
        {
            int iTabIndexDest = ctrler.findPage(destPage);
            if (iTabIndexDest >= 0)
            {
                // Resumes the found page without finishing the pages above it, unlike
                // resumePageClearAbovePage.
                ctrler.requestResume(ctrler.getPage(iTabIndexDest));
                rst = true;
            }  
        }
        return rst;
    }

    /**
     *  回退到某个页面，并关闭其上方除例外列表之外的页面
     * @param ctrler                  页面管理 ...
     * @param destPage               目标页面类 ...
     * @param exceptClass 不销毁的页面列表...
     */
    public static void resumePageClearAbovePage(EvPageControllerBase ctrler, Class<? extends AppPage> destPage, List<Class<? extends AppPage>> exceptClass )
    {
        // Unlike the two-argument overload, this one has no null checks: ctrler and exceptClass
        // must be non-null.
        int iPageCount      = ctrler.getPageCount();
        int iTabIndexDest   = ctrler.findPage(destPage);
        if (iTabIndexDest >= 0)
        {
            for (int iIndex = (iTabIndexDest + 1); iIndex < iPageCount; iIndex++)
            {
                boolean destroy = true;
                EvPageBase pageBase = ctrler.getPage(iIndex);
                for(int i = 0 ; i< exceptClass.size() ; i++ )
                {
                    // Pages are matched by simple class name, so an excepted class also protects
                    // any page class with the same simple name in another package.
                    if(EvStringUtil.isEqual(pageBase.getClass().getSimpleName(), exceptClass.get(i).getSimpleName(), false))
                    {
                        destroy = false;
                        break;
                    }
                }
                if(destroy)
                {
                    EvLog.i(TAG, "destory page : "+pageBase.getClass().getSimpleName());
                    ctrler.getPage(iIndex).finish();
                }
            }
        }
    }

    //清除绑定状态
       public static void  clearBindStatus(boolean asynReq)
       {
           // Passing asynReq = true forces the reset even if the state already says the room is
           // unbound. Otherwise it only clears a room that is marked as bound.
           if (asynReq || EvAppState.getInstance().getStbState().isBindRoom())
           {
               EvAppState.getInstance().getStbState().setBindRoom(false);
               EvAppState.getInstance().getStbState().clearRoomBindCode();
               
               // sync and its resource(Timer) should clear when the room unbinded ...
               StbSyncUtil.stopSyncSongTimer();
               // The song sync timer is stopped before its data is cleared, so no tick runs
               // against half-cleared data.
               StbSyncUtil.clearData();   
           }
       }
       /**
        * Clears only when a room is currently marked as bound.
        */
       public static void  clearBindStatus()
       {
           clearBindStatus(false);
       }

       /**
        * 清除绑定状态，并且跳转到点歌Tab的底层页面
        * @param ctrlerBase  页面管理 ...
        */
       public static void clearBindStatusAndJumpToPickSongHomePage(EvPageControllerBase ctrlerBase)
       {
           if (null != ctrlerBase)
           {
               // Requires the concrete EvPageController, because the per-tab lookups exist only
               // there. Any other controller type throws ClassCastException.
               EvPageController ctrler = (EvPageController)ctrlerBase;
               // 1. 清除绑定状态
               KTVTool.clearBindStatus();
                   
               // 2. 跳转到 点歌界面
               int iTabIndexPickSong    = HomeActivity.TabIndex.PickSong.ordinal();

               // 关闭点歌Tab中底层页面之上的所有页面.
               int indexDestBottom = ctrler.findPageOfTabIndex(iTabIndexPickSong);
               if (indexDestBottom >= 0)
               {
                   // Finds the next page of the pick-song tab after the previously found index,
                   // finishes it and searches on from there. The bottom page of the tab is never
                   // finished and is resumed afterwards.
                   int indexDestAbove = ctrler.findPageOfTabIndex(iTabIndexPickSong, indexDestBottom + 1);
                   while (indexDestAbove >= 0)
                   {
                       EvPageBase page = ctrler.getPage(indexDestAbove);
                       page.finish();
                       indexDestAbove = ctrler.findPageOfTabIndex(iTabIndexPickSong, indexDestAbove + 1);
                   }
               }
               ctrler.requestResume(ctrler.getPage(indexDestBottom));
           }

       }

     //销毁某页面
    public static boolean destroyPage(EvPageControllerBase ctrler, Class<? extends AppPage> destPage)
    {
        boolean  rst        = false;
        // Finishes only the first page of that class, and reports whether one was found. ctrler
        // must be non-null.
        int iTabIndexDest   = ctrler.findPage(destPage);
        if (iTabIndexDest >= 0)
        {
            EvPageBase page = ctrler.getPage(iTabIndexDest);
            page.finish();
            rst = true;
        }
        return rst;
    }

    //获取前台Page的tab index
    public static int getForePageIndex(EvPageControllerBase ctrler)
    {
        int iTabIndexDest = -1;
        if (null != ctrler )
        {  
            EvPageBase pageBase = ctrler.getForegroundPage();
            // Returns -1 unless there is a foreground page that is resumed. A paused foreground
            // page does not count.
            if ( pageBase != null && pageBase.isResume() )
            {
                // Foreground pages are assumed to be AppPage instances, since the tab index is
                // defined there.
                AppPage appPage = (AppPage)pageBase;
                iTabIndexDest = appPage.getTabIndex();
                EvLog.i(TAG, "forepage:"+pageBase.getClass().getSimpleName()+","+iTabIndexDest);
            }
        }
        return iTabIndexDest; 
    }
 
    /**
     * 页面进入二维码扫描页
     * @param activity           所在的Activity
     * @param CodeTypes          渠道场所对应的码类型
     * @param oldBindCode        已保存的绑定码，可为null
     */
    public static void JumpToQrcodeScanPage(Activity activity, int CodeTypes, String oldBindCode)
    {
        JumpToQrcodeScanPage(activity,CodeTypes,oldBindCode,true);
    }
    
    /**
     * 页面进入二维码扫描页
     * @param activity           所在的Activity
     * @param CodeTypes          渠道场所对应的码类型
     * @param oldBindCode        已保存的绑定码，可为null
     * @param demoMode           是否显示演示入口
     */
    public static void JumpToQrcodeScanPage(Activity activity, int CodeTypes, String oldBindCode,boolean demoMode)
    {
        
        Intent intent = new Intent(activity, CaptureQrCodeActivity.class);

        // The scan activity reads these extras: SUPPORT_TYPES always, SAVED_BIND_CODE only when
        // one was given.
        intent.putExtra("SUPPORT_TYPES", CodeTypes);
        
        if (!demoMode)
        {
            // The demo flag is written only when demoMode is false, so the demo-on case relies on
            // how CaptureQrCodeActivity treats a missing extra.
            intent.putExtra("SHOWDEMOFLAG", false);
        }
        if (null != oldBindCode)
        {
            intent.putExtra("SAVED_BIND_CODE", oldBindCode);
        }
        // The scan result comes back to the calling activity's onActivityResult under
        // CaptureQrCodeUtil.REQUEST_QRCODE. The transition override must follow
        // startActivityForResult to apply to that launch.
        activity.startActivityForResult(intent, CaptureQrCodeUtil.REQUEST_QRCODE);
        activity.overridePendingTransition(R.anim.slide_left_enter, 0);
    }
    
    /**
     * Callback for the Enter or IME action of an EditText. It receives the EditText itself as the
     * view.
     */
    public interface IOnClickEnterListener
    {
        void onClick(View view);
    }
    
    public static void EditTextSetOnEditorActionListener(final EditText view, final IOnClickEnterListener listener)
    {
        if(view == null)
        {
            EvLog.w(TAG, "view null");
        }
        else
        {
            view.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2)
                {
                    EvLog.v("arg1 = "+arg1+",arg2="+arg2+","+(arg2 != null ? arg2.getKeyCode() : "=="));
                    // Fires for IME actions GO, SEARCH, SEND, NEXT and DONE, or for any key event
                    // carrying KEYCODE_ENTER. A null listener is ignored.
                    if(matchKey(arg1) || (arg2 != null && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    {
                        if(null != listener)
                        {
                            listener.onClick(view);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the framework's default
                    // handling still runs after the callback.
                    return false;
                }
            });
        }
    }

    public static void EditTextSetImeOption(EditText view, int value)
    {
        if(view == null)
        {
            EvLog.w(TAG, "view null");
        }
        else
        {
            view.setImeOptions(value);
        }
    }
    /**
     * Accepts the action constants from IME_ACTION_GO (2) up to IME_ACTION_DONE (6). NONE,
     * UNSPECIFIED and PREVIOUS fall outside this range.
     */
    private static boolean matchKey(int value)
    {
        EvLog.w("value = "+value);
        return value >= EditorInfo.IME_ACTION_GO && value <= EditorInfo.IME_ACTION_DONE;
    }

    private final static String KEY_FLAG        = "flag";
    private static final String SHARE_PATH_SYNC_DATA     = "EvSyncFlag";
    /**
     * Stores one boolean under "flag" in the "EvSyncFlag" file. A null context writes nothing.
     */
    public static void setSyncDataFlag(Context context,boolean flag)
    {
        if(context != null)
        {
            SharedPreferences info  = context.getSharedPreferences(SHARE_PATH_SYNC_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor  editor          = info.edit();
            
            editor.putBoolean(KEY_FLAG, flag);
            editor.commit();
        }
    }
    
    /**
     * Reads the flag saved by setSyncDataFlag, defaulting to false when it is unset or the context
     * is null.
     */
    public static boolean getSyncDataFlag(Context context)
    {
        boolean flag = false;
        if(context != null)
        {
            SharedPreferences info  = context.getSharedPreferences(SHARE_PATH_SYNC_DATA, Context.MODE_PRIVATE);
            flag = info.getBoolean(KEY_FLAG, false);
        }
        
        return flag;
    }
    
    public static boolean isPicUrlValid(String urlHead,String pid)
    {
        // Valid only when both parts are non-empty and pid is not "-1". For example, pid "-1" with
        // any head is invalid.
        return !EvStringUtil.isEmpty(urlHead) && !EvStringUtil.isEmpty(pid) && !EvStringUtil.isEqual(pid, "-1", false) ;
    }
    
    /**
     * 获取应用所需要的图片
     * 
     * @param context 应用运行的上下文，不能为空，不然返回null
     * @param resId 图片id,为0时，返回null
     * @return 如果传入合法，并且成功返回，则为 bitmap 否则，为空
     */
    public static Bitmap getBitmapFromResource(Context context, int resId)
    {   
        Bitmap bitmap ;
        // Returns null for a null context or a zero id.
        if ((context == null) || (resId == 0))
        {
            EvLog.w(TAG, "param error!");
            bitmap = null;
        }
        else
        {
            InputStream is = context.getResources().openRawResource(resId);
            if (is == null)
            {
                bitmap = null;
            }
            else
            {
                // decodeStream returns null for data it cannot decode. If closing the stream then
                // fails, the decoded bitmap is dropped and null is returned.
                bitmap = BitmapFactory.decodeStream(is);
                try
                {
                    is.close();
                }
                catch (Exception e)
                {
                    bitmap = null;
                }
            } 
        }
        return bitmap;
    }
     
    /**
     * Returns the stored pixel width of the resource file, or -1 for a bad argument or an
     * exception while reading.
     */
    public static int getResourceImageWidth(Context context,int id)
    {
        int returnValue = -1;

        if ((null != context) && (id > 0))
        {
            try
            {
                InputStream is = context.getResources().openRawResource(id);
                if (is == null)
                {
                    EvLog.i(TAG,"is error");
                }
                else  
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding reads just the header, so no pixel memory is allocated
                    // to learn the size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    returnValue = options.outWidth;
                }
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } 
        }
        else
        {
            EvLog.w(TAG, "param error!");
        }
        
        return returnValue;
    }

    /**
     * Same as getResourceImageWidth but for height. Read failures are swallowed without a log and
     * return -1, which getPageTitleHeight then scales.
     */
    public static int getResourceImageHeight(Context context,int id)
    {
        int returnValue = -1;

        if ((null != context) && (id > 0))
        {
            try
            {
                InputStream is = context.getResources().openRawResource(id);
                if (is != null)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    returnValue = options.outHeight;
                }
            }
            catch (Resources.NotFoundException | IOException e)
            {
            } 
        }
        else
        {
            EvLog.w(TAG, "param error!");
        }
        
        return returnValue;
    } 
    
    /**
     * 客户端发送登出协议
     * @param context
     * @return
     */
    public static boolean loginOut(Context context)
    {
        // Sends the D130 logout request, then clears login state in memory and in persistent
        // storage.
        RequestParam params = new RequestParam();
        params.mMsgID = "D130";
        // The customer ID goes into the request map before setCustomID(null) below, so the request
        // carries the current ID.
        params.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
        DataProxy.getInstance().requestData(params);

        EvAppState.getInstance().getCustomerState().setLogin(false);
        EvAppState.getInstance().getCustomerState().setCustomID(null);
        EvAppState.getInstance().getCustomerState().setIconUrl(null);
        EvAppState.getInstance().getCustomerState().setLoginTime(-1);

        EvCustomerState.setPasswdDigest(context, null);
        EvCustomerState.setNickName(context, null);
        EvCustomerState.setGrantTypeList(context,null);

        // 清除Login手机号码
        EvLog.i(TAG,"set phone num:logout clear phonenum");
        EvCustomerState.setPhoneNumber(context, null);
        AppSyncUtil.setNewEventData(context, null);
        EvShare.Logout(null);
        
        // The return value is always true.
        return true;
    }

    public static StateListDrawable getStateListDrawableForTopButtonBg()
    {
        return null ;
    }
    
    /**
     * White normally, rgb(245,20,80) when pressed or focused, and rgb(170,145,160) when disabled,
     * through createColorStateList.
     */
    public static ColorStateList getColorStateListForTopButtonText()
    {            
        int normal      = Color.WHITE;
        int pressed     = Color.rgb(245, 20, 80);
        int focused     = Color.rgb(245, 20, 80);
        int unable      = Color.rgb(170, 145, 160);
        
        return createColorStateList(normal, pressed, focused, unable);
    }
    
    public static ColorStateList getColorStateListForSelectedEntryText()
    {            
        int normal      = Color.WHITE;
        int pressed     = Color.rgb(150, 150, 150);
        int focused     = Color.rgb(150, 150, 150);
        int unable      = Color.WHITE;
       
        return createColorStateList(normal, pressed, focused, unable);
    }
    
    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable)
    {
        // Colors pair with the state rows by index. ColorStateList uses the first row whose states
        // all match, so the rows are ordered from most to least specific.
        final int[] colors = new int[] {pressed, focused, normal, focused, unable, normal};
        final int[][] states = new int[][] 
            {
                new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, // 按下
                new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, // 获取焦点
                new int[] { android.R.attr.state_enabled }, // 普通  
                new int[] { android.R.attr.state_focused }, // 获取焦点  
                new int[] { android.R.attr.state_window_focused }, // 默认  
                new int[] {} // 默认  
            };
        // Trace for a disabled, unfocused view in a focused window: the first three rows need
        // enabled, the fourth needs focused, and the window_focused row matches, giving the
        // disabled color. With no window focus, the empty row gives the normal color.
        return new ColorStateList(states, colors);
    }
    
    public static StateListDrawable getStateListDrawable(int colorNormal, int colorHighlight, int colorDisable)
    {
        // Combines the checked, enabled and pressed states: unchecked views get colorNormal, or
        // colorHighlight while pressed, or colorDisable when disabled, and checked enabled views
        // get colorHighlight. The first matching set wins, and a checked disabled view matches
        // none of them.
        StateListDrawable sld = new StateListDrawable();

        // "!checked, enabled, !pressed"
        sld.addState(new int[]{ -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed }, 
                                                                            new ColorDrawable(colorNormal));
        
        // "!checked, enabled, pressed"
        sld.addState(new int[]{ -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, 
                                                                            new ColorDrawable(colorHighlight));

        // "!checked, !enabled"
        sld.addState(new int[]{ -android.R.attr.state_checked, -android.R.attr.state_enabled}, 
                                                                            new ColorDrawable(colorDisable));
    
        // "checked, enabled"
        sld.addState(new int[]{ android.R.attr.state_checked, android.R.attr.state_enabled }, 
                                                                            new ColorDrawable(colorHighlight));
        return sld;
    }
}
