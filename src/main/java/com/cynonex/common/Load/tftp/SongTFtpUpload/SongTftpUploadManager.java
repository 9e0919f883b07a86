/*
 * Entry point for uploading a song by its database record id. A lazily created shared instance
 * owns one SongTFtpUploadThread. upload builds a task and hands it to that thread. finish stops
 * the thread and drops the instance, so the next getInstance or init creates a fresh one.
 */
package com.cynonex.common.Load.tftp.SongTFtpUpload;

import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.LoadMsgConstant;

public class SongTftpUploadManager {
    private static final String TAG = SongTftpUploadManager.class.getSimpleName();

    private static SongTftpUploadManager mInstance = null;

    private SongTFtpUploadThread        mLoadThread     = null;



    public SongTftpUploadManager() {
        mLoadThread = new SongTFtpUploadThread();
    }

    /**
     * 获取SongTftpUploadManager单例引用
     *
     * @return {SongTftpUploadManager} 单例
     */
    public static SongTftpUploadManager getInstance() {
        // The instance is created on first use; init does the same thing ahead of time.
        if (mInstance == null) {
            mInstance = new SongTftpUploadManager();
        }

        return mInstance;
    }

    /**
     * 初始化SongTftpUploadManager
     */
    public static void init() {
        if (mInstance == null) {
            mInstance = new SongTftpUploadManager();
        }
    }

    /**
     * 结束SongTftpUploadManager
     */
    public static void finish() {
        if (mInstance != null) {
            mInstance.doFinish();
            mInstance = null;
        }
    }

    /**
     * A negative code is reported once to the listener as an error result carrying the record id.
     * A positive code ends with no callback, and zero attaches the listener and queues the task.
     * getSongTFtpUploadData returns 0, so every call reaches addTask, which drops the task if the
     * listener is null.
     */
    public void upload(int songDBResId, IOnLoadListener listener) {
        SongTFtpUploadData songTftpUploadData = new SongTFtpUploadData();
        songTftpUploadData.dbResId = songDBResId;
        int ret = getSongTFtpUploadData(songTftpUploadData);
        if (ret < 0) {
            if (listener != null) {

                BaseLoadResult result = BaseLoadResult.CreateErrorResult(null, null, LoadMsgConstant.getErrorMsg(ret), songDBResId);
                listener.onLoad(result);
            }
        } else if (ret > 0){// 大于0时不上传

        } else {
            songTftpUploadData.listener = listener;
            mLoadThread.addTask(songTftpUploadData);
        }

    }

    public void cancel(int songDBResId) {

    }

    /* 组织要上传的文件，@return:小于0则为error，等于0则添加上传任务 */
    private int getSongTFtpUploadData(SongTFtpUploadData songTftpUploadData) {
        return 0;
    }

    private void doFinish() {
        mLoadThread.stopThread();
    }
}
