/*
 * Keeps one process-wide manager whose TFtpUploadThread receives the upload, cancel and list
 * requests, which the manager only forwards. getInstance and init create the instance lazily;
 * finish stops its thread and drops it, so a later getInstance builds a fresh manager with a new
 * thread.
 */
package com.cynonex.common.Load.tftp.TFtpUpload;

import com.cynonex.common.Load.tftp.TFtpUploadParam;

import java.util.Map;

/**
 * 上传管理器 外部均通过此管理器进行上传相关操作，内部使用上传线程处理任务。
 */
public class TFtpUploadManager {
	
	private static final String TAG = TFtpUploadManager.class.getSimpleName();
    
    private static TFtpUploadManager mInstance = null;
    
    /** 上传管理器单例实现 */
    public static TFtpUploadManager getInstance() {
        if (mInstance == null) {
        	mInstance = new TFtpUploadManager();
        }
        return mInstance;
    }
    
    /**
     * 初始化 上传管理器
     */
    public static void init() {
        if (mInstance == null) {
        	mInstance = new TFtpUploadManager();
        }
    }
    
    /**
     * 释放上传管理器资源
     */
    public static void finish() {
        if (mInstance != null) {
        	mInstance.doFinish();
        	mInstance = null;
        }
    }

    private TFtpUploadThread mLoadThread = null; //上传管理线程  
    
    /**
     * 初始化上传管理类  
     */
    public TFtpUploadManager() {
    	// Each manager creates its own thread, so managers built directly rather than through
    	// getInstance run independent upload threads.
    	mLoadThread = new TFtpUploadThread();
    }

    /**
     * 添加一个上传任务
     */
    public void upload(TFtpUploadParam param) {
    	mLoadThread.addTask(param);
    }
    
    /**
     * 取消上传
     * 
     * @param localPath
     */
    public void cancelUpload(final String localPath) {
    	mLoadThread.cancelTask(localPath);
    }


    /**
     * 获取上传任务队列
     */
    public Map<String, Boolean> getUploadList() {
    	return mLoadThread.getTaskList();
    }
    
    /**
     * 释放资源，停止上传线程
     */
    private void doFinish() {
    	if(mLoadThread != null) {
    		mLoadThread.stopThread();
    	}
    }
}
