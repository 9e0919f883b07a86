/*
 * Lazily created singleton that checks MV download requests and queues them on the one
 * MVDownloadThread it owns. download reads the MV record from the database into an MVDownloadData,
 * then either queues it or at once marks it failed and reports an error result to the listener.
 * Cancel, task-list and count-listener calls are forwarded to the thread. finish stops the thread
 * and drops the instance, so a later getInstance or init builds a fresh manager with a new thread.
 */
package com.cynonex.common.Load.MVDownload;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.DownloadUtil;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.LoadMsgConstant;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.common.data.MV.MVStatus;

import java.util.Map;

/*************************************************************************
** 类名:        MVDownloadManager
**
** 功能:        MV下载管理器
**
*************************************************************************/
public class MVDownloadManager
{
    private final static String TAG = MVDownloadManager.class.getSimpleName();
    private static MVDownloadManager mInstance = null;

    private MVDownloadThread mLoadThread = null;            // MV下载线程
    
    public MVDownloadManager()
    {
        mLoadThread = new MVDownloadThread();
    }
    
    /**
     * Creates the instance on first use, as init does, so callers can use either to obtain it.
     */
    public static MVDownloadManager getInstance()
    {
        if(null == mInstance)
        {
            mInstance = new MVDownloadManager();
        }
        return mInstance;
    }
    
    public static void init()
    {
        if(null == mInstance)
        {
            mInstance = new MVDownloadManager();
        }
    }
    
    /**
     * Stops the download thread before clearing the instance, and does nothing when no instance
     * exists.
     */
    public static void finish()
    {
        if (null != mInstance)
        {
            mInstance.doFinish();
            mInstance = null;
        }
    }
    
    /*************************************************************************
    **功能:       下载MV
    **输入:       mvDbResId - MV数据库id
    **输出:       
    **备注:
    **           把下载任务放入下载队列，若数据不合法立即返回失败
    *************************************************************************/
    public void download(int mvDbResId, IOnLoadListener listener)
    {
        MVDownloadData data = new MVDownloadData();
        data.mvDBResId = mvDbResId;
        // Returns 0 on success or a negative error code; getMVDownloadData sets the status field
        // only on success.
        int ret = getMVDownloadData(data);
        // On failure, status still holds its untouched default, so updateStatus compares the error
        // status against that default before writing it to the database. The listener, if any,
        // then gets an error result with the message for this code and this id, on the caller's
        // thread.
        if (ret < 0)
        {
        	Log.i("test", "error");
            // 4: 下载失败状态
            data.updateStatus(MVStatus.MV_STATUS_ERROR);
            if (null != listener)
            {
                BaseLoadResult result = BaseLoadResult.CreateErrorResult(null, null, LoadMsgConstant.getErrorMsg(ret), mvDbResId);
                listener.onLoad(result);
            }
        }
        else
        {
            // The listener travels with the data into the thread's queue and is attached only on
            // the success path.
            data.listener = listener;
            mLoadThread.addTask(data);
        }
    }
    
    /**
     * 获取下载任务列表
     * @return Map
     */
    public Map<Integer, Boolean> getDownloadList()
    {
        // The returned map comes straight from the thread, keyed by MV database id.
        return mLoadThread.getTaskList();
    }
    
    /*************************************************************************
    **功能:       取消下载
    **输入:       mvDbResId - MV数据库id
    **输出:       
    *************************************************************************/
    public void cancelDownload(int mvDbResId)
    {
        mLoadThread.cancelTask(mvDbResId);
    }
    
    /*************************************************************************
    **功能:       取消下载
    **输入:       mvDbResId - MV数据库id
    **            listener - 监听器
    **输出:       
    *************************************************************************/
    public void cancelDownload(int mvDbResId, IOnLoadListener listener)
    {
        mLoadThread.cancelTask(mvDbResId,listener);
    }
    
    private void doFinish()
    {
        if (null != mLoadThread)
        {
            mLoadThread.stopThread();
        }
    }

    /*************************************************************************
    **功能:       获取MV下载数据，保存在data中
    **                      - 从数据库获取MV资源信息
    **输入:       data - MV下载数据   
    **输出:       MV下载数据    
    **返回:       0 成功，负数为错误码
    *************************************************************************/
    private int getMVDownloadData(MVDownloadData data)
    {
        // Storage is checked before the database, so a missing storage directory reports the
        // storage error without any database read.
        int result = 0;
        if (!DownloadUtil.checkStorageDir())
        {
            EvLog.v(TAG, "There is not any ExternStorageDeveice");
            // 无外部存储
            result = LoadMsgConstant.ERROR_CODE_STORAGE_SPACE_LIMIT;
        }
        else
        {
            MVData mvData = ResManager.getInstance().getMVData(data.mvDBResId);
            if(null == mvData)
            {
                // 获取MV数据失败
                result = LoadMsgConstant.ERROR_CODE_DB_OPT_FAIL;
            }
            else
            {
                // 3: 准备下载状态
                data.status = MVStatus.MV_STATUS_WAIT_LOADING;
                // Status was set directly rather than through updateStatus, so no database write
                // happens here. Only the remote path, local path and remote id are copied, and
                // encodeUrlEnable, deleteIfFailEnable and totalSize keep their defaults.
                data.mvUrl = mvData.remotePath;
                data.mvLocalPath = mvData.localPath;
                data.mvRemoteId = mvData.remoteId;
            }
        }
        
        return result;
    }
    
    /*************************************************************************
    **功能:       添加监听器,接收MV下载数目变换
    **输入:       listener - 监听器
    **输出:       
    **备注:      
    *************************************************************************/
    public void addMvNumChangedListener(IOnMVLoadedNumChangedListener listener)
    {
        // Registration lives in the thread, so listeners added here do not carry over to the new
        // manager built after finish.
        mLoadThread.addMvNumChangedListener(listener);
    }
    
    /*************************************************************************
    **功能:       移除监听器
    **输入:       listener - 监听器
    **输出:       
    **备注:      
    *************************************************************************/
    public void removeMvNumChangedListener(IOnMVLoadedNumChangedListener listener)
    {
        mLoadThread.removeMvNumChangedListener(listener);
    }
}
