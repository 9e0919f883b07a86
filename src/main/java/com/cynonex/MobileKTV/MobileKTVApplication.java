/*
 * Application start-up: it loads the build switches and applies them to logging, the network model
 * and the storage root. It then opens the data cache database and configures the global image
 * loader. Order matters, because initBuildConfig gives EvFilePath its storage root before
 * initDataCache asks EvFilePath for the buffer directory.
 */
package com.cynonex.MobileKTV;

import android.content.Context;

import com.baidu.frontia.FrontiaApplication;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Ftp.EvContinueFTP;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvFilePath;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 移动KTV Application
 */
public class MobileKTVApplication extends FrontiaApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        EvLog.i("here to create application...");
        try {
            // Class.forName with one argument also initializes the class, so AsyncTaskCompat's
            // static initializers run here on the main thread, before any other code touches it.
            Class.forName(AsyncTaskCompat.class.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        initBuildConfig();
        initDataCache();

        initImageLoader(getApplicationContext());
    }

    /**
     * 初始化编译配置
     */
    private void initBuildConfig() {
        KmBuildConfig.initFromBuildConfig();
        // All log switches are the inverse of SET_LOG_LEVEL_ASSERT_ENABLE; with its default of
        // true, HTTP, TCP, upload, image loader and FTP logging are all off.
        CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE = !KmBuildConfig.SET_LOG_LEVEL_ASSERT_ENABLE;
        CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE = !KmBuildConfig.SET_LOG_LEVEL_ASSERT_ENABLE;
        CommonLogUtil.UPLOAD_LOG_ENABLE = !KmBuildConfig.SET_LOG_LEVEL_ASSERT_ENABLE;
        CommonLogUtil.IMAGELOADER_LOG_ENABLE = !KmBuildConfig.SET_LOG_LEVEL_ASSERT_ENABLE;
        EvNetworkConst.initNetModel(KmBuildConfig.IS_INTERNAL_MODEL, KmBuildConfig.IS_TEST_MODEL);
        EvFilePath.setAppStorageRootDir(KmBuildConfig.APP_STORAGE_ROOT_DIR);
        EvContinueFTP.setLogoutEnable(!KmBuildConfig.SET_LOG_LEVEL_ASSERT_ENABLE);
    }

    /**
     * 初始化数据缓存
     * 缓存目录创建失败时使用相对路径的数据库名称
     */
    private void initDataCache() {
        String dataCacheDbName = "data_cache.db";
        String dataCacheDbPath;
        // There are three outcomes. If the directory exists, or mkdirs creates it, the path is the
        // buffer dir plus "data_cache.db". If mkdirs fails, DataCache receives the bare name as a
        // relative path.
        File dbPath = new File(EvFilePath.getBufferFileDir());
        if (!dbPath.exists()) {
            boolean makeSuccess = dbPath.mkdirs();
            if (makeSuccess) {
                dataCacheDbPath = EvFilePath.getBufferFileDir() + dataCacheDbName;
            } else {
                dataCacheDbPath = dataCacheDbName;
            }
        } else {
            dataCacheDbPath = EvFilePath.getBufferFileDir() + dataCacheDbName;
        }
        DataCache.init(MobileKTVApplication.this, dataCacheDbPath);
    }

    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2 = 5 - 2 = 3, and the disk cache limit is 100 * 1000
        // * 1000 = 100,000,000 bytes. The memory cache uses 10 percent, tasks run first in, first
        // out, and disk file names are MD5 hashes. The method is static, so it can be called with
        // any Context.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheSizePercentage(10)
                .diskCacheSize(100 * 1000 * 1000);
        ImageLoader.getInstance().init(config.build());//全局初始化此配置
    }

}
