/*
 * Queues song downloads by remote resource id, runs them on a fixed pool of three worker threads
 * and passes progress to every listener registered for that id. addTask puts a new id into the
 * ready structures and submits a DownloadTask. The worker's getTaskParam moves the entry and its
 * listener list into the loading structures; the worker then takes a download core, asks the
 * server for the song's file list when needed, and downloads each file in turn. The cores'
 * progress messages come back through a Handler to activeListener, which folds per-file sizes into
 * the task's totals and drops the task on a Complete, Cancel or Error result. All queue and
 * listener maps are guarded by this object's monitor, which cancelTask and stopThread share.
 */
package com.cynonex.common.Load.SongDownload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.DownloadUtil;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.HttpDownload.BaseHttpDownloadCore;
import com.cynonex.common.Load.HttpDownload.FileDownloadData;
import com.cynonex.common.Load.HttpDownload.RemoteResDownloadData;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An id is kept in one of two stages: ready (mReadyTaskList, mReadyParamMap and mReadyUrlListeners
 * together) or loading (mLoadingTasks and mLoadingUrlListeners). mDownloadCores maps each core to
 * true while a worker uses it, and mLoadingCores records which core serves which loading id so
 * that it can be cancelled.
 */
public class SongDownloadThread
{
    /** 本类名称 */
    private static final String TAG = SongDownloadThread.class.getSimpleName();

    /** 准备队列 */
    protected ArrayList<RemoteResDownloadData> mReadyTaskList = null;

    /** 所有待加载 项目信息 */
    protected Map<String, RemoteResDownloadData> mReadyParamMap = null;

    /** 等待载文件的监听序列 */
    protected Map<String, ArrayList<IOnLoadListener>> mReadyUrlListeners = null;

    /** 正在载文件的监听序列 */
    protected Map<String, ArrayList<IOnLoadListener>> mLoadingUrlListeners = null;

    /** 所有正在加载 项目信息 */
    protected Map<String, RemoteResDownloadData> mLoadingTasks = null;

    /** 下载网络句柄 */
    private Map<BaseHttpDownloadCore, Boolean> mDownloadCores = null;

    /** 正在使用的下载网络句柄 */
    private Map<String, BaseHttpDownloadCore> mLoadingCores = null;

    /** 最大任务数 */
    private static final int CORE_POOL_SIZE = 3;

    /** 任务线程池 */
    private ExecutorService mExecutorService = null;

    /**
     * Each message whose obj is a BaseLoadResult is routed to activeListener; any other message is
     * ignored but still reported as handled.
     */
    private Handler.Callback mCallback = new Handler.Callback()
    {
        // 处理下载句柄发来的消息，在此做出相应的操作
        public boolean handleMessage(Message msg)
        {
            if (msg.obj != null)
            {
                if (msg.obj instanceof BaseLoadResult)
                {
                    activeListener((BaseLoadResult) msg.obj);
                }
            }
            
            // Returning true marks the message as consumed, so the Handler does not pass it on to
            // its own handleMessage.
            return true;
        }
    };

    /**
     * Built without an explicit Looper, so it binds to the constructing thread's Looper. That
     * thread must have one or construction throws, and progress callbacks to listeners run on that
     * thread.
     */
    private Handler mDownloadEventHandler = new Handler(mCallback);

    public SongDownloadThread()
    {
        // Each ready entry sits in both mReadyTaskList and mReadyParamMap; cancelTask and
        // getTaskParam remove it from both together.
        mReadyTaskList = new ArrayList<RemoteResDownloadData>();
        mReadyParamMap = new HashMap<String, RemoteResDownloadData>();
        mReadyUrlListeners = new HashMap<String, ArrayList<IOnLoadListener>>();
        mLoadingTasks = new HashMap<String, RemoteResDownloadData>();
        mLoadingUrlListeners = new HashMap<String, ArrayList<IOnLoadListener>>();
        mDownloadCores = new HashMap<BaseHttpDownloadCore, Boolean>();
        mLoadingCores = new HashMap<String, BaseHttpDownloadCore>();

        // The three starting cores are marked idle (false); getIdleDownloadCore adds more if all
        // are busy.
        for (int i = 0; i < CORE_POOL_SIZE; ++i)
        {
            BaseHttpDownloadCore core = new BaseHttpDownloadCore();
            mDownloadCores.put(core, false);
        }

        // The pool size matches the starting core count, so at most three DownloadTask runs hold a
        // core at the same time.
        mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    /**
     * Only the first request for an id queues a download; later requests join that id's listener
     * list, where duplicates (by equals) are skipped.
     */
    public synchronized void addTask(RemoteResDownloadData taskParam)
    {
        // A request without an id or a listener is dropped with a warning, so every queued id
        // starts with at least one listener.
        if (taskParam == null || TextUtils.isEmpty(taskParam.remoteResId) || taskParam.listener == null)
        {
            EvLog.w(TAG, "param error");
            return;
        }

        // A worker has already taken this id, so the listener goes to the loading list that
        // activeListener notifies.
        if (this.mLoadingTasks.containsKey(taskParam.remoteResId))
        {
            // 表明在下载中 只需要添加监听即可
            ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(taskParam.remoteResId);
            if (listeners == null)
            {
                listeners = new ArrayList<IOnLoadListener>();
                mLoadingUrlListeners.put(taskParam.remoteResId, listeners);
                listeners.add(taskParam.listener);
            }
            else
            {
                if (!listeners.contains(taskParam.listener))
                {
                    listeners.add(taskParam.listener);
                }
            }
        }
        else if (mReadyParamMap.containsKey(taskParam.remoteResId))
        {
            // 已经在等待队列中 直接添加监听
            this.addUrlListener(taskParam.remoteResId, taskParam.listener);
        }
        else
        {
            // The new id enters the ready stage before its DownloadTask is submitted, so
            // getTaskParam on the worker can find it; the worker blocks on the monitor until
            // addTask returns.
            this.mReadyTaskList.add(taskParam);
            this.mReadyParamMap.put(taskParam.remoteResId, taskParam);

            // The listener is stored first, then told on the caller's thread, while the lock is
            // held, that the id is waiting; only then is the DownloadTask submitted.
            this.addUrlListener(taskParam.remoteResId, taskParam.listener);

            // 加入队列后直接回调
            taskParam.listener.onLoad(BaseLoadResult.CreateWaitResult(null, null, taskParam.remoteResId));

            // 启动下载
            this.startDownload(taskParam.remoteResId);
        }
    }

    /**
     * 取消任务，如果没有下载任务，则取消任务，如果有任务正在下载，则结束下载任务
     * 
     * @param songId 远程资源名
     */
    public synchronized void cancelTask(String songId)
    {
        if (TextUtils.isEmpty(songId))
        {
            return;
        }

        // For a loading id only the core is cancelled. The task and its listeners stay until
        // activeListener removes them on a Complete, Cancel or Error result, and nothing is
        // cancelled if the worker has not yet recorded its core in mLoadingCores.
        if (this.mLoadingTasks.containsKey(songId))
        {
            BaseHttpDownloadCore downloadCore = this.mLoadingCores.get(songId);
            if (downloadCore != null)
            {
                downloadCore.cancel();
            }
        }
        else if (this.mReadyParamMap.containsKey(songId))
        {
            // A ready id is removed from all three ready structures; its submitted DownloadTask
            // then finds nothing in getTaskParam and returns.
            this.mReadyTaskList.remove(this.mReadyParamMap.get(songId));
            this.mReadyParamMap.remove(songId);
            this.mReadyUrlListeners.remove(songId);
        }
    }

    /**
     * 取消任务，如果没有下载任务，则取消任务，如果有任务正在下载，则结束下载任务 同时移除listener
     * 
     * @param songId 远程资源名
     * @param listener 监听回调
     */
    public synchronized void cancelTask(String songId, IOnLoadListener listener)
    {
        // A null listener falls back to the one-argument cancel for the whole id.
        if (listener == null)
        {
            this.cancelTask(songId);
        }
        else if (!TextUtils.isEmpty(songId))
        {
            if (this.mLoadingTasks.containsKey(songId))
            {
                ArrayList<IOnLoadListener> loders = mLoadingUrlListeners.get(songId);
                if (loders != null)
                {
                    if (loders.contains(listener))
                    {
                        loders.remove(listener);
                    }

                    // The core is cancelled only when the last listener of a loading id is gone;
                    // the empty list stays in mLoadingUrlListeners until activeListener removes
                    // it.
                    if (loders.size() == 0)
                    {
                        BaseHttpDownloadCore downloadCore = this.mLoadingCores.get(songId);
                        if (downloadCore != null)
                        {
                            downloadCore.cancel();
                        }
                    }
                }
            }
            else if (this.mReadyParamMap.containsKey(songId))
            {
                // removeUrlListener returns true for any non-null listener, registered or not. The
                // task is dropped only if that removal emptied the list and so deleted the id's
                // entry.
                if (this.removeUrlListener(songId, listener))
                {
                    if (!this.mReadyUrlListeners.containsKey(songId))
                    {
                        this.mReadyTaskList.remove(this.mReadyParamMap.get(songId));
                        this.mReadyParamMap.remove(songId);
                    }
                }
            }
        }
    }

    /**
     * 添加监听
     * 
     * @param url 远程资源名
     * @param listener 监听对象
     */
    private void addUrlListener(String url, IOnLoadListener listener)
    {
        // Null listeners are skipped, and a listener already in the id's list is not added twice.
        if (listener != null)
        {
            ArrayList<IOnLoadListener> loders = mReadyUrlListeners.get(url);
            if (loders == null)
            {
                loders = new ArrayList<IOnLoadListener>();
                mReadyUrlListeners.put(url, loders);
            }

            if (!loders.contains(listener))
            {
                loders.add(listener);
            }
        }
    }

    /**
     * 移除监听
     * 
     * @param url 资源名
     * @return 如果监听为空，则返回false
     */
    private boolean removeUrlListener(String url, IOnLoadListener listener)
    {
        boolean ret = true;
        if (listener == null)
        {
            // 尝试删除空监听 --> 删除失败
            ret = false;
        }
        else
        {
            ArrayList<IOnLoadListener> loders = mReadyUrlListeners.get(url);
            if (loders != null)
            {
                if (loders.contains(listener))
                {
                    loders.remove(listener);
                }

                // An emptied list is removed from the map, and cancelTask takes the missing key as
                // the sign that no listener remains.
                if (loders.size() == 0)
                {
                    mReadyUrlListeners.remove(url);
                }
            }
        }

        return ret;
    }

    /**
     * 开始下载
     */
    private void startDownload(String songId)
    {
        // Called only from addTask under the lock, so each newly queued id gets one DownloadTask.
        this.mExecutorService.submit(new DownloadTask(songId));
    }

    /**
     * 停止线程
     */
    public synchronized void stopThread()
    {
        // 清空所有队列，取消正在进行的下载

        this.mReadyTaskList.clear();
        this.mReadyParamMap.clear();
        this.mReadyUrlListeners.clear();

        // Loading entries are cleared too, so later core messages for those ids fail the task
        // lookup in activeListener and are dropped.
        this.mLoadingTasks.clear();
        this.mLoadingUrlListeners.clear();

        // Every core is cancelled, busy or idle.
        for (BaseHttpDownloadCore core : this.mDownloadCores.keySet())
        {
            core.cancel();
        }

        // After shutdown the executor rejects new work with RejectedExecutionException, so addTask
        // must not queue a new id after this. Workers already submitted still run but find the
        // ready list empty.
        mExecutorService.shutdown();
    }

    /**
     * 触发监听
     * 
     * @param result 结果
     */
    private synchronized void activeListener(BaseLoadResult result)
    {
        // Results are matched to tasks only through a String exParam holding the resource id;
        // anything else is logged and dropped.
        if (result.exParam == null || !(result.exParam instanceof String))
        {
            EvLog.w(TAG, "exParam error:" + result.exParam);
            return;
        }

        String songId = (String) result.exParam;
        RemoteResDownloadData taskData = this.mLoadingTasks.get(songId);

        // Results for ids no longer loading, such as after a terminal result or stopThread, are
        // ignored.
        if (taskData == null)
        {
            EvLog.w(TAG, "error");
            return;
        }

        // Only Loading and Complete results carry sizes; any other status reaches the listeners
        // unchanged.
        if (result.status == LoadStatus.LoadStatus_Loading || result.status == LoadStatus.LoadStatus_Complete)
        {
            if (result.status == LoadStatus.LoadStatus_Complete)
            {
                // A file's Complete result records that file as fully loaded, with its loaded size
                // set to its total.
                taskData.updateFileLoadedSize(result.url, result.totalSize, result.totalSize);
            }
            else
            {
                taskData.updateFileLoadedSize(result.url, result.curSize, result.totalSize);
            }

            // Listeners see task-wide sizes, not the single file's: taskData's aggregate replaces
            // both fields and the status is worked out again from them. If taskData holds 100 of
            // 400 bytes after one file finishes, that file's Complete is sent as Loading 100/400;
            // only when curSize reaches totalSize is it Complete and the task marked successful.
            result.curSize = taskData.curSize;
            result.totalSize = taskData.totalSize;
            if (result.curSize < result.totalSize)
            {
                result.status = LoadStatus.LoadStatus_Loading;
            }
            else
            {
                result.status = LoadStatus.LoadStatus_Complete;
                taskData.setDownloadSuccess(true);
            }
        }

        ArrayList<IOnLoadListener> loders = mLoadingUrlListeners.get(songId);
        if (loders != null)
        {
            // Iterates over a copy, so a listener can call cancelTask during onLoad, which removes
            // it from this list, without breaking the loop; the monitor is reentrant, so that call
            // does not block.
            for (IOnLoadListener loader : new ArrayList<IOnLoadListener>(loders))
            {
                if (loader != null)
                {
                    loader.onLoad(result);
                }
            }
        }

        // Complete, Cancel and Error end the task. Sizes are saved first, then its listeners and
        // its loading entry are removed, so a later addTask for the id queues it again.
        if (result.status == LoadStatus.LoadStatus_Complete || result.status == LoadStatus.LoadStatus_Cancel || result.status == LoadStatus.LoadStatus_Error)
        {
            taskData.saveFileSizeToDB();
            this.mLoadingUrlListeners.remove(songId);
            this.removeLoadedTask(songId);
        }
    }

    /**
     * 获得任务文件总大小
     * 
     * @return task文件总大小，获取失败返回-1
     */
    private long getTotalFileSize(RemoteResDownloadData task)
    {
        // Sums each file's total size. Returns -1 as soon as one file's size is unknown and cannot
        // be fetched, and 0 when the task has no files.
        long totalSize = 0, m_curSize = 0;

        for (FileDownloadData file : task.files.values())
        {
            m_curSize = file.totalSize;
            // Sizes already known are reused; only a non-positive size triggers a network query,
            // and its answer is stored on the file. For example, a file of 100 bytes plus one of
            // unknown size fetched as 250 gives 350.
            if (m_curSize <= 0)
            {
                // 文件大小未知，从网络获取
                m_curSize = DownloadUtil.getFileSizeWithUrl(file.loadParam.url, file.loadParam.encodeUrlEnable);
                if (m_curSize <= 0)
                {
                    // 获取文件大小错误，结束下载
                    EvLog.i(TAG, "get file size error:" + task.remoteResId);
                    return -1;
                }

                file.setTotalSize(m_curSize);
            }

            totalSize += m_curSize;
        }

        return totalSize;
    }

    /**
     * 获取空闲的下载句柄
     */
    private synchronized BaseHttpDownloadCore getIdleDownloadCore()
    {
        // Takes the first core marked false and flips it to true before returning, so the loop
        // never goes on after the map is changed.
        for (BaseHttpDownloadCore core : this.mDownloadCores.keySet())
        {
            if (!this.mDownloadCores.get(core))
            {
                this.mDownloadCores.remove(core);
                this.mDownloadCores.put(core, true);
                return core;
            }
        }

        // If every core is busy, a new one is created as busy and stays in the pool from then on.
        BaseHttpDownloadCore core = new BaseHttpDownloadCore();
        this.mDownloadCores.put(core, true);
        return core;
    }

    /**
     * 设置下载句柄空闲
     */
    private synchronized void setDownloadCoreIdle(BaseHttpDownloadCore core)
    {
        // Only the flag changes; the core stays in the pool for reuse.
        this.mDownloadCores.remove(core);
        this.mDownloadCores.put(core, false);
    }

    /**
     * 从等待队列获取任务,等待队列为空获取已完成，或者没有等待的任务，则返回空
     * 
     * @return remoteResId对应的任务
     */
    private synchronized RemoteResDownloadData getTaskParam(String songId)
    {
        // Runs on a worker thread. Returns null when the ready list is empty or the id is no
        // longer ready, for example when cancelTask or stopThread ran before the worker started.
        RemoteResDownloadData ret = null;

        if (this.mReadyTaskList.size() == 0)
        {
            EvLog.i(TAG, "task size = 0");
        }
        else
        {
            ret = this.mReadyParamMap.get(songId);
            if (ret == null)
            {
                EvLog.i(TAG, "task null for " + songId);
            }
            else
            {
                // Moves the entry and its listener list from the ready stage to the loading stage
                // in one locked step, so from then on addTask and cancelTask take their loading
                // branches.
                this.mReadyTaskList.remove(ret);
                this.mReadyParamMap.remove(songId);
                this.mLoadingTasks.put(songId, ret);

                this.mLoadingUrlListeners.put(songId, this.mReadyUrlListeners.get(songId));
                this.mReadyUrlListeners.remove(songId);
            }
        }

        return ret;
    }

    /**
     * 从正在下载列表中移除任务
     * 
     * @param songId 远程资源名
     */
    private synchronized void removeLoadedTask(String songId)
    {
        if (this.mLoadingTasks.size() != 0)
        {
            this.mLoadingTasks.remove(songId);
        }
    }

    /**
     * 获得歌曲音频文件信息
     * 
     * @param songData 歌曲下载数据
     * @return 成功失败标志
     */
    private boolean getSongFilesFromNet(RemoteResDownloadData songData)
    {
        // Runs on the worker thread without holding the monitor.
        boolean ret = false;
        ArrayList<DataItem> curFileList = new ArrayList<DataItem>();
        RequestParam requestParam = new RequestParam();
        // Asks the server for the song's file URLs with message id D504 and the song id.
        requestParam.mMsgID = "D504";
        requestParam.mRequestMap.put("songid", songData.remoteResId);

        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);
        // Success needs a packet, error code 0 and at least one usable file added by
        // addSongFileToDB; a null packet logs a null message.
        if (recvInfo != null && recvInfo.mErrorCode == 0)
        {
            if (!this.addSongFileToDB(recvInfo, songData))
            {
                EvLog.w("download error, file error");
            }
            else
            {
                ret = true;
            }
        }
        else
        {
            EvLog.w(TAG, "error:" + (recvInfo == null ? null : recvInfo.mErrorMsg));
        }

        return ret;
    }

    /**
     * 添加歌曲文件信息到DB
     * 
     * @param recvInfo 服务器返回的歌曲文件信息
     * @param songData 歌曲下载数据
     * @return 是否有可下载的文件
     */
    private boolean addSongFileToDB(ResultPacket recvInfo, RemoteResDownloadData songData)
    {
        // Returns true only if the resource record exists and songData.files ends up non-empty;
        // totalPage adds up the byte sizes of the files added here.
        boolean ret = false;
        int songid = -1;
        long totalPage = 0;
        DataItem songInfo = new DataItem("", songData.remoteResId, 0, 0);

        songid = songData.localDBResId;
        // A localDBResId of -1 means the song has no resource record yet, so one is inserted and
        // its id used; otherwise the existing record is updated.
        if (songid == -1)
        {
            songid = (int) ResManager.getInstance().addResData(songInfo);
        }
        else
        {
            DataItem cond = new DataItem();
            cond.setResID(songid);
            ResManager.getInstance().UpdateResInfo(cond, songInfo);
        }

        // A negative id from the insert returns false before any file rows are written.
        if (songid < 0)
        {
            EvLog.v(TAG, "insert ResInfo fail!!!");
        }
        else
        {
            DataItem detail = new DataItem(songid, null, 0, null, (float) 0.0, null);
            ResManager.getInstance().InsertResDetail(detail);

            long fileSize = 0;
            String fileUrl = "";
            int fileId = 0;

            // update album info
            fileUrl = recvInfo.mXmlInfo.getBodyAttribute("albumurl");
            // The album file is optional: a missing URL or an unreadable size skips it without
            // failing the song.
            if (fileUrl != null && fileUrl.length() > 0)
            {
                fileSize = DownloadUtil.getFileSizeWithUrl(fileUrl);
                if (fileSize > 0)
                {
                    // file size valid, add as song file
                    totalPage += fileSize;

                    // Each file gets a DB file row, a FileDownloadData in songData.files keyed by
                    // URL, and a row linking it to the song id; the last DataItem argument and
                    // fileType carry the same type number, 5 here.
                    DataItem addFile = new DataItem(DownloadUtil.getDefaultFilePath(fileUrl), fileUrl, 0,
                            (int) fileSize, 0, 5);
                    fileId = (int) (DBManager.getInstance().InsertFileInfo(addFile));

                    FileDownloadData addFileData = new FileDownloadData();
                    addFileData.loadParam.url = fileUrl;
                    addFileData.loadParam.localPath = DownloadUtil.getDefaultFilePath(fileUrl);
                    // activeListener looks tasks up by a String exParam, so each file's load
                    // parameters carry the resource id.
                    addFileData.loadParam.exParam = songData.remoteResId;
                    addFileData.curSize = 0;
                    addFileData.totalSize = fileSize;
                    addFileData.fileType = 5;
                    addFileData.dbFileId = fileId;
                    songData.files.put(fileUrl, addFileData);

                    DataItem detailInfo = new DataItem(songid, fileId);
                    DBManager.getInstance().InsertResRefFile(detailInfo);
                }
            }

            // update audiofile_y info
            fileUrl = recvInfo.mXmlInfo.getBodyAttribute("audiofile_y");
            // Unlike the album file, an audio file whose size cannot be read fails the whole song
            // at once. Files added before it stay in songData.files and in the DB.
            if (fileUrl != null && fileUrl.length() > 0)
            {
                fileSize = DownloadUtil.getFileSizeWithUrl(fileUrl);
                if (fileSize <= 0)
                {
                    EvLog.v(TAG, "audiofile_y file size error");
                    return false;
                }

                // file size valid, add as song file
                totalPage += fileSize;

                DataItem addFile = new DataItem(DownloadUtil.getDefaultFilePath(fileUrl), fileUrl, 0, (int) fileSize,
                        0, 0);
                fileId = (int) (DBManager.getInstance().InsertFileInfo(addFile));

                FileDownloadData addFileData = new FileDownloadData();
                addFileData.loadParam.url = fileUrl;
                addFileData.loadParam.localPath = DownloadUtil.getDefaultFilePath(fileUrl);
                addFileData.loadParam.exParam = songData.remoteResId;
                addFileData.curSize = 0;
                addFileData.totalSize = fileSize;
                addFileData.fileType = 0;
                addFileData.dbFileId = fileId;
                songData.files.put(fileUrl, addFileData);

                DataItem detailInfo = new DataItem(songid, fileId);
                DBManager.getInstance().InsertResRefFile(detailInfo);
            }

            // update audiofile_b info
            fileUrl = recvInfo.mXmlInfo.getBodyAttribute("audiofile_b");
            // Handled like audiofile_y, stored with file type 1.
            if (fileUrl != null && fileUrl.length() > 0)
            {
                fileSize = DownloadUtil.getFileSizeWithUrl(fileUrl);
                if (fileSize <= 0)
                {
                    EvLog.v(TAG, "audiofile_b file size error");
                    return false;
                }

                // file size valid, add as song file
                totalPage += fileSize;

                DataItem addFile = new DataItem(DownloadUtil.getDefaultFilePath(fileUrl), fileUrl, 0, (int) fileSize,
                        0, 1);
                fileId = (int) (DBManager.getInstance().InsertFileInfo(addFile));

                FileDownloadData addFileData = new FileDownloadData();
                addFileData.loadParam.url = fileUrl;
                addFileData.loadParam.localPath = DownloadUtil.getDefaultFilePath(fileUrl);
                addFileData.loadParam.exParam = songData.remoteResId;
                addFileData.curSize = 0;
                addFileData.totalSize = fileSize;
                addFileData.fileType = 1;
                addFileData.dbFileId = fileId;
                songData.files.put(fileUrl, addFileData);

                DataItem detailInfo = new DataItem(songid, fileId);
                DBManager.getInstance().InsertResRefFile(detailInfo);
            }

            // update audio features
            fileUrl = recvInfo.mXmlInfo.getBodyAttribute("audiofeaturesfile");
            // Handled the same way, with file type 2.
            if (fileUrl != null && fileUrl.length() > 0)
            {
                fileSize = DownloadUtil.getFileSizeWithUrl(fileUrl);
                if (fileSize <= 0)
                {
                    EvLog.v(TAG, "audiofeaturesfile file size error");
                    return false;
                }

                // file size valid, add as song file
                totalPage += fileSize;

                DataItem addFile = new DataItem(DownloadUtil.getDefaultFilePath(fileUrl), fileUrl, 0, (int) fileSize,
                        0, 2);
                fileId = (int) (DBManager.getInstance().InsertFileInfo(addFile));

                FileDownloadData addFileData = new FileDownloadData();
                addFileData.loadParam.url = fileUrl;
                addFileData.loadParam.localPath = DownloadUtil.getDefaultFilePath(fileUrl);
                addFileData.loadParam.exParam = songData.remoteResId;
                addFileData.curSize = 0;
                addFileData.totalSize = fileSize;
                addFileData.fileType = 2;
                addFileData.dbFileId = fileId;
                songData.files.put(fileUrl, addFileData);

                DataItem detailInfo = new DataItem(songid, fileId);
                DBManager.getInstance().InsertResRefFile(detailInfo);
            }

            // songData.files is not cleared here, so this count includes any entries it already
            // held. The totals are reset to 0 loaded out of the sum of sizes read in this call.
            if (songData.files.size() <= 0)
            {
                EvLog.v(TAG, "no file to down load");
            }
            else
            {
                ret = true;
                songData.curSize = 0;
                songData.totalSize = totalPage;
            }
        }
        return ret;
    }

    /*
     * 文件下载任务
     */
    class DownloadTask implements Runnable
    {
        /**
         * Holds only the id; the task data is looked up when the worker runs.
         */
        private String songId = null;

        public DownloadTask(String songId)
        {
            this.songId = songId;
        }

        public void run()
        {
            // A null result means the id was cancelled or the queues were cleared before this
            // worker ran.
            RemoteResDownloadData task = getTaskParam(songId);
            if (task == null)
            {
                EvLog.i(TAG, "task null");
                return;
            }
            else
            {
                EvLog.i(TAG, "task not null");

                long totalSize = 0;
                // The core is taken before the file list is fetched. It is recorded in
                // mLoadingCores under the outer monitor because run itself is not synchronized,
                // and cancelTask finds it there.
                BaseHttpDownloadCore downloadCore = getIdleDownloadCore();

                boolean isGetFileOK = true;

                synchronized (SongDownloadThread.this)
                {
                    mLoadingCores.put(songId, downloadCore);
                }

                // The server lookup runs once per task: isNeedToGetFiles is cleared after success,
                // so a task whose files are already filled in goes straight to sizing.
                if (task.isNeedToGetFiles)
                {
                    isGetFileOK = getSongFilesFromNet(task);
                }

                if (isGetFileOK)
                {
                    task.isNeedToGetFiles = false;
                    // A total of -1 (a size could not be read) or 0 (no files) counts as a failed
                    // file lookup.
                    totalSize = getTotalFileSize(task);
                    if (totalSize <= 0)
                    {
                        // 获取文件大小错误
                        isGetFileOK = false;
                    }
                }

                if (isGetFileOK)
                {
                    task.totalSize = totalSize;

                    // The handler is attached only while this task's files download, so this
                    // core's progress messages reach activeListener on the handler's thread.
                    downloadCore.setHandler(mDownloadEventHandler);

                    for (FileDownloadData f : task.files.values())
                    {
                        // Files already downloaded are skipped, and once the core returns false
                        // for a file, the remaining files are not attempted.
                        if (f.isDownloadSuccess)
                        {
                            continue;
                        }

                        if (!downloadCore.download(f.loadParam))
                        {
                            EvLog.i(TAG, "download error:" + f.loadParam.url);
                            break;
                        }
                    }

                    downloadCore.setHandler(null);
                }
                else
                {
                    // Lookup errors are reported directly on this worker thread, not through the
                    // handler, with the resource id passed along so that activeListener can match
                    // the result to the task.
                    BaseLoadResult result = BaseLoadResult.CreateErrorResult(null, null, "资源文件出错", task.remoteResId);
                    activeListener(result);
                }

                // The core's mapping is removed before the core is marked idle, so cancelTask for
                // this id can no longer reach a core that another worker may already be reusing.
                synchronized (SongDownloadThread.this)
                {
                    mLoadingCores.remove(songId);
                }
                setDownloadCoreIdle(downloadCore);
            }
        }
    }
}
