/*
 * Derives the app's storage paths by appending a root directory to the mounted external storage
 * path, then fixed subfolder names to that. setAppStorageRootDir must run before any path getter,
 * because the root getter throws while it is unset. checkStorageDir creates the root first and the
 * subfolders after it, since makeDir creates only one level. Other helpers find a USB volume under
 * /mnt, search a tree for the folder that holds a given name, and compare free external space with
 * a required size.
 */
package com.cynonex.common.utils;

import android.os.Environment;
import android.os.StatFs;

import com.cynonex.EvFramework.util.EvLog;

import java.io.File;

public class EvFilePath {

    private static final String KME_MV_PATH = "/MyMV/";
    private static final String KME_LOCAL_FILE_PATH = "/LocalFile/";
    private static final String KME_DB_PATH = "/DB/";
    private static final String KME_EMOTIONSM_PATH = "/Emotionsm/";
    private static final String KME_BUFFER_PATH = "/Buffer/";
    private static final String KME_LOCAL_SONG_PATH = "/localSong";
    private static final String KME_TEMP_PATH = "/Temp/";
    /**
     * Set by setAppStorageRootDir; every path getter throws a RuntimeException until then.
     */
    private static String APP_STORAGE_ROOT_DIR = null;

    /**
     * 获取SD卡路径
     *
     * @return SD卡路径
     */
    public static String getSDCardDir() {
        // Null unless external storage is mounted, in which case checkStorageDir creates nothing
        // and the space check returns false.
        String sdCardDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            sdCardDir = Environment.getExternalStorageDirectory().getPath();
        }
        return sdCardDir;
    }

    public static String getUSBStorageDir() {
        String usbDir = null;
        String[] fileNames = EvFile.getFileList("/mnt/");
        if (fileNames != null) {
            for (String file : fileNames) {
                // Takes the first /mnt entry in listing order that starts with lowercase "sd" and
                // is not "sdcard" in any case, e.g. entries sdcard and sda1 give /mnt/sda1; null
                // when nothing matches or /mnt cannot be listed.
                if (file.startsWith("sd")
                        && file.toLowerCase().compareTo("sdcard") != 0) {
                    usbDir = "/mnt/" + file;
                    break;
                }
            }
        }
        return usbDir;
    }

    public static String getFlashDir() {
        return "/mnt/flash";
    }

    /**
     * Depth-first search for the directory that directly contains filterName. The returned path
     * always ends with '/'. Subdirectories are searched in listing order until one of them leads to it.
     */
    public static String searchDir(String path, String filterName) {
        if (path == null) {
            return null;
        }

        String[] fileNames = EvFile.getFileList(path);

        // The trailing slash lets child paths and the returned directory join without doubling or
        // missing separators.
        String dir = path;
        if (!path.endsWith("/")) {
            dir += '/';
        }

        if (fileNames == null) {
            return null;
        }

        // Direct children are checked before any recursion, so a match at this level wins over
        // deeper ones; e.g. with /mnt/a/x present and no x in /mnt, searchDir("/mnt", "x") returns
        // "/mnt/a/".
        for (String fileName : fileNames) {
            if (fileName.compareTo(filterName) == 0) {
                return dir;
            }
        }

        for (String fileName : fileNames) {
            String filepath = dir + fileName;
            File file = new File(filepath);

            if (file.isDirectory()) {
                // The first subdirectory whose search returns non-null ends the search; later
                // siblings are not visited.
                String found = searchDir(filepath, filterName);
                if (found != null) {
                    return found;
                }
            }

        }
        return null;
    }

    /**
     * 创建文件夹
     */
    public static void makeDir(String path) {
        // mkdir creates one level only, so the parent must already exist; a failure is only
        // logged.
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdir()) {
                EvLog.v("create dir[" + path + "] ok");
            } else {
                EvLog.v("create dir[" + path + "] fail");
            }
        }
    }

    /**
     * 检测目录存在
     */
    public static void checkStorageDir() {
        // The root storage folder is made before its subfolders because makeDir cannot create
        // missing parents.
        if (getSDCardDir() != null) {
            makeDir(getFileStorageDir());
            makeDir(getLocalFileDir());
            makeDir(getBufferFileDir());
            makeDir(getDBFileDir());
            makeDir(getTempFileDir());
            makeDir(getEmotionsmFileDir());
            makeDir(getLocalSongPath());
            makeDir(getMVFileDir());
        }
    }

    /**
     * 初始化文件存储
     */
    public static void initEvFilePath() {
        checkStorageDir();
        test();
    }

    /**
     * Only logs the derived paths; it creates nothing.
     */
    private static void test() {
        EvLog.w("filestorage:" + getFileStorageDir());
        EvLog.w("localfiledir:" + getLocalFileDir());
        EvLog.w("bufferdir:" + getBufferFileDir());
        EvLog.w("dbfiledir:" + getDBFileDir());
        EvLog.w("tempdir:" + getTempFileDir());
        EvLog.w("emotionsmdir:" + getEmotionsmFileDir());
    }

    /**
     * 本地文件存放路径
     */
    public static String getLocalFileDir() {
        return getFileStorageDir() + KME_LOCAL_FILE_PATH;
    }

    /**
     * MV存放路径
     */
    public static String getMVFileDir() {
        return getFileStorageDir() + KME_MV_PATH;
    }

    /**
     * 下载文件缓存
     */
    public static String getBufferFileDir() {
        return getFileStorageDir() + KME_BUFFER_PATH;
    }

    /**
     * Unlike the other subfolder getters, this path has no trailing slash.
     */
    public static String getLocalSongPath() {
        return getFileStorageDir() + KME_LOCAL_SONG_PATH;
    }

    public static String getTempFileDir() {
        return getFileStorageDir() + KME_TEMP_PATH;
    }

    /**
     * DB存放路径
     */
    public static String getDBFileDir() {
        return getFileStorageDir() + KME_DB_PATH;
    }

    public static String getEmotionsmFileDir() {
        return getFileStorageDir() + KME_EMOTIONSM_PATH;
    }

    /**
     * Apk默认文件存放根路径
     */
    public static String getFileStorageDir() {
        // Throws RuntimeException when the root directory has not been set.
        return getSDCardDir() + getAppStorageRootDir();
    }

    private static String getAppStorageRootDir() {
        if (APP_STORAGE_ROOT_DIR == null) {
            throw new RuntimeException(
                    "AppStorageRooDir is null, must be seted");
        }

        return APP_STORAGE_ROOT_DIR;
    }

    public static void setAppStorageRootDir(String rootDir) {
        APP_STORAGE_ROOT_DIR = rootDir;
    }

    /***
     * 判断SD卡是否有足够的空间
     *
     * @param size 文件大小
     * @return true：足够，false：不足
     */
    public static boolean checkExternalRemainVolumeEnough(long size) {
        // Free bytes must strictly exceed size: with 4096-byte blocks and 1000 available blocks,
        // 4,096,000 bytes are free, so a size of exactly 4,096,000 returns false.
        String path = getSDCardDir();
        if (path != null && path.length() != 0) {
            StatFs statFs = new StatFs(path);
            long blocSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long availaBlock = statFs.getAvailableBlocks();

            // allSize only feeds the log line, which shows both totals divided by 1024 as KB.
            long allSize = totalBlocks * blocSize;
            long allAvailableSize = availaBlock * blocSize;

            boolean enough = allAvailableSize > size;
            EvLog.i("总共"
                    + allSize / 1024
                    + "KB,可用"
                    + allAvailableSize
                    / 1024
                    + "KB; 容量  "
                    + (enough ? "足够" : "不足"));
            return enough;
        } else {
            EvLog.w("no sdcard!!!");
            return false;
        }

    }
}
