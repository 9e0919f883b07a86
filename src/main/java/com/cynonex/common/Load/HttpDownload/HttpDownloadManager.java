/*
 * Holds one lazily created manager that owns an HttpDownloadThread and forwards every call to it.
 * The download overloads that return a String, and downloadSync, go through the thread's
 * downloadSync; download(param) queues a task; cancelDownload cancels by URL. finish() stops the
 * thread and drops the instance, so a later getInstance builds a new manager with a new thread.
 */
package com.cynonex.common.Load.HttpDownload;

import com.cynonex.common.Load.Core.Download.BaseDownloadParam;

public class HttpDownloadManager {
    private static final String TAG = HttpDownloadManager.class.getSimpleName();
    private static HttpDownloadManager mInstance = null;

    private HttpDownloadThread mLoadThread = null;

    public static HttpDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpDownloadManager();
        }

        return mInstance;
    }

    public static void init() {
        if (mInstance == null) {
            mInstance = new HttpDownloadManager();
        }
    }

    public static void finish() {
        if (mInstance != null) {
            mInstance.doFinish();
            mInstance = null;
        }
    }

    public HttpDownloadManager() {
        mLoadThread = new HttpDownloadThread();
    }

    public String download(String url) {
        return download(url, null);
    }

    public String download(String url, String localPath) {
        return download(url, localPath, true);
    }

    public String download(String url, String localPath, boolean encodeUrlEnable) {
        return download(url, localPath, encodeUrlEnable, true);
    }

    /**
     * The shorter overloads chain down to this one, defaulting to no local path, URL encoding on
     * and deletion on failure.
     */
    public String download(String url, String localPath,
            boolean encodeUrlEnable, boolean deleteEnableIfFail) {
        return mLoadThread.downloadSync(url, localPath, encodeUrlEnable, deleteEnableIfFail);
    }

    public String downloadSync(BaseDownloadParam param) {
        return mLoadThread.downloadSync(param);
    }

    public void download(BaseDownloadParam param) {
        mLoadThread.addTask(param);
    }

    /**
     * 取消下载
     * 
     * @param url 要取消的下载地址
     */
    public void cancelDownload(String url) {
        mLoadThread.cancelTask(url);
    }

    private void doFinish() {
        if (mLoadThread != null) {
            mLoadThread.stopThread();
        }
    }
}
