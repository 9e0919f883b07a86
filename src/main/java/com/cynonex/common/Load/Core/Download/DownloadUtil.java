package com.cynonex.common.Load.Core.Download;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvUrlManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * download helpers shared by the download managers and threads
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    public static boolean checkStorageDir() {
        // Storage counts as present only when an SD card directory is reported.
        return EvFilePath.getSDCardDir() != null;
    }

    /**
     * Local path in the local file dir named after the last part of the url.
     */
    public static String getDefaultFilePath(String url) {
        if (url == null) {
            return null;
        }
        String localPath = EvFilePath.getLocalFileDir();
        // Creates the directory first so the caller can write to the returned path directly.
        EvFilePath.makeDir(localPath);
        int last = url.lastIndexOf('/');
        return last >= 0 ? localPath + url.substring(last + 1) : localPath + url.hashCode();
    }

    /**
     * Content length the server gives: -1 when it gives none, 0 when the connection fails.
     */
    public static long getFileSizeWithUrl(String url, boolean bEncodeUrl) {
        try {
            // getContentLength connects. It gives -1 when the header is missing or the length
            // doesn't fit an int.
            URLConnection conn = new URL(getEncodedUrl(url, bEncodeUrl)).openConnection();
            int len = conn.getContentLength();
            EvLog.v(TAG, "length=" + len + ",file=" + conn.getURL().toString());
            return len;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getFileSizeWithUrl(String url) {
        return getFileSizeWithUrl(url, true);
    }

    public static String getEncodedUrl(String url, boolean bEncode) {
        return bEncode ? EvUrlManager.getEncodedUrl(url) : url;
    }

    /**
     * An empty or null column gives -5.
     */
    public static int getIntegerFromString(String str) {
        // Text that isn't a number throws NumberFormatException.
        return (str != null && str.length() > 0) ? Integer.valueOf(str) : -5;
    }
}
