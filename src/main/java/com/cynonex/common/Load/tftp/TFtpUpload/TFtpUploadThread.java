/*
 * Queues uploads keyed by local file path and runs them on a fixed pool of three worker threads,
 * each borrowing a TFtpUploadCore that is marked busy in mUploadCores. addTask records the param
 * and listener as ready, sends a wait result, and submits an UploadTask. The worker moves the
 * entry to the loading maps in getTaskParam, blocks in Send, then frees its core. Results posted
 * by cores reach mTftpUploadEventHandler and go to every listener of that file. Map access happens
 * under the instance lock, but Send runs outside it, so cancelTask can stop a running core.
 */
package com.cynonex.common.Load.tftp.TFtpUpload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.tftp.TFtpUploadParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @file
 * @brief 文件上传的线程
 */
public class TFtpUploadThread
{
    /**
     * Queued params in submission order; mReadyParamMap indexes the same objects by local path,
     * and every add or removal updates both.
     */
    protected ArrayList<TFtpUploadParam> mReadyTaskList = null;
    protected Map<String, TFtpUploadParam> mReadyParamMap = null;

    /**
     * Listener lists per path: the ready map serves queued files, and getTaskParam moves a file's
     * list into the loading map when its upload starts.
     */
    protected Map<String, ArrayList<IOnLoadListener>> mReadyFileListeners = null;
    protected Map<String, ArrayList<IOnLoadListener>> mLoadingFileListeners = null;

    /**
     * A path is either here or in the ready maps, never both: addTask checks loading first, and
     * getTaskParam removes the path from ready before adding it here.
     */
    protected Map<String, TFtpUploadParam> mLoadingTasks = null;
    protected Map<String, TFtpUploadCore> mLoadingCores = null;

    protected TFtpUploadCore mTFtpCore = null;

    private static final int CORE_POOL_SIZE = 3;
    /**
     * Maps each core to a busy flag that is true while a worker holds it; the map starts with
     * three idle cores and can grow in getIdleUploadCore.
     */
    private Map<TFtpUploadCore, Boolean> mUploadCores = null;
    private ExecutorService mExecutorService = null;

    /**
     * Only BaseLoadResult payloads are forwarded, and returning true marks every message as
     * handled.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.obj != null && msg.obj instanceof BaseLoadResult) {
                TFtpUploadThread.this.activeListener((BaseLoadResult)msg.obj);
            }
            return true;
        }
    };

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so listeners run there and
     * the object must be built on a thread that has a Looper.
     */
    private Handler mTftpUploadEventHandler = new Handler(mCallback);

    private static final String TAG = TFtpUploadThread.class.getSimpleName();

    public TFtpUploadThread() {
        mReadyTaskList = new ArrayList<TFtpUploadParam>();
        mReadyParamMap = new HashMap<String, TFtpUploadParam>();
        mReadyFileListeners = new HashMap<String, ArrayList<IOnLoadListener>>();

        mLoadingTasks = new HashMap<String, TFtpUploadParam>();
        mLoadingCores = new HashMap<String, TFtpUploadCore>();
        mLoadingFileListeners = new HashMap<String, ArrayList<IOnLoadListener>>();
        mTFtpCore = new TFtpUploadCore();

        mUploadCores = new HashMap<TFtpUploadCore, Boolean>();
        for (int i = 0; i < CORE_POOL_SIZE; i++) {
            TFtpUploadCore core = new TFtpUploadCore();
            mUploadCores.put(core, false);
        }
        mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    /**
     * Drops a null param, an empty local path or a null listener; otherwise it attaches the
     * listener to a running upload, to a queued one, or queues and submits a new upload.
     */
    public synchronized void addTask(TFtpUploadParam taskParam) {

        if(taskParam == null || TextUtils.isEmpty(taskParam.localFilename) || taskParam.listener == null) {
            EvLog.w(TAG, "param error");
            return;
        }

        if(mLoadingTasks.containsKey(taskParam.localFilename)) {
            EvLog.w(TAG, "task is loading:" + taskParam.localFilename);
            // No wait result is sent and nothing is submitted, so this listener hears only the
            // remaining results of the running upload.
            ArrayList<IOnLoadListener> fileListeners = mLoadingFileListeners.get(taskParam.localFilename);
            if(fileListeners == null) {
                fileListeners = new ArrayList<IOnLoadListener>();
                mLoadingFileListeners.put(taskParam.localFilename, fileListeners);
                fileListeners.add(taskParam.listener);
            } else if(!fileListeners.contains(taskParam.listener)) {
                fileListeners.add(taskParam.listener);
            }
            return;
        }

        if(mReadyParamMap.containsKey(taskParam.localFilename)) {
            EvLog.w(TAG, "task exist:" + taskParam.localFilename);
            // The queued list later moves to the loading map, so this listener gets every result
            // of the upload.
            this.addFileListener(taskParam.localFilename, taskParam.listener);
            return;
        }

        mReadyTaskList.add(taskParam);
        mReadyParamMap.put(taskParam.localFilename, taskParam);
        this.addFileListener(taskParam.localFilename, taskParam.listener);

        // 下发等待
        BaseLoadResult loadResult = BaseLoadResult.CreateWaitResult(taskParam.remoteFilename, taskParam.localFilename, taskParam.owner);
        taskParam.listener.onLoad(loadResult);

        // 开始上传
        this.startUpload(taskParam.localFilename);
    }

    /**
     * A running upload is only asked to stop, and its entries stay until the worker returns. A
     * queued upload is removed from all three ready structures; its submitted UploadTask then
     * finds no param and ends without sending any result.
     */
    public synchronized void cancelTask(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return;
        }

        if(this.checkCancelLoadintTask(filePath)) {
            return;
        }

        if(mReadyParamMap.containsKey(filePath)) {
            mReadyTaskList.remove(mReadyParamMap.get(filePath));
            mReadyParamMap.remove(filePath);
            mReadyFileListeners.remove(filePath);
        }
    }

    /**
     * 停止正在上传的任务
     * @param filePath 文件路径
     * @return 任务是否正在上传
     */
    private boolean checkCancelLoadintTask(String filePath) {
        // Relies on the lock held by cancelTask. The result depends only on mLoadingTasks; Stop is
        // called only once the worker has registered its core.
        boolean bFound = false;
        if (mLoadingTasks.containsKey(filePath)) {
            TFtpUploadCore core = mLoadingCores.get(filePath);
            if(core != null) {
                core.Stop();
            }
            bFound = true;
        }
        return bFound;
    }

    /**
     * Synchronized, so no worker changes the maps while they are read. Gives true for files
     * uploading and false for files queued.
     */
    public synchronized Map<String, Boolean> getTaskList() {
        Map<String, Boolean> taskList = new HashMap<String, Boolean>();
        // true 表示在上传中，false表示在排队中
        for (String filepath : mLoadingTasks.keySet()) {
            taskList.put(filepath, true);
        }
        for(String filepath : mReadyParamMap.keySet()) {
            taskList.put(filepath, false);
        }
        return taskList;
    }

    /**
     * Creates the path's list on first use and skips null listeners or ones already present by
     * equals.
     */
    private void addFileListener(String filePath, IOnLoadListener listener) {
        if (listener != null) {
            ArrayList<IOnLoadListener> fileListeners = mReadyFileListeners.get(filePath);
            if (fileListeners == null) {
                fileListeners = new ArrayList<IOnLoadListener>();
                mReadyFileListeners.put(filePath, fileListeners);
            }

            if (!fileListeners.contains(listener)) {
                fileListeners.add(listener);
            }
        }
    }

    /**
     * Returns false only for a null listener, and true even when nothing was removed; an emptied
     * list is dropped from the map.
     */
    private boolean removeUrlListener(String filePath, IOnLoadListener listener) {
        boolean bResult = true;
        if (listener == null) {
            bResult = false;
        } else {

            ArrayList<IOnLoadListener> fileListeners = mReadyFileListeners.get(filePath);
            if (fileListeners != null) {
                if (fileListeners.contains(listener)) {
                    fileListeners.remove(listener);
                }
                if (fileListeners.size() == 0) {
                    mReadyFileListeners.remove(filePath);
                }
            }
        }
        return bResult;
    }

    private void startUpload(String filePath) {
        EvLog.i(TAG, "add download task :" + filePath);
        mExecutorService.submit(new UploadTask(filePath));
    }

    /**
     * Holds only the path and fetches the param when it runs, so a cancel or stopThread before
     * then is honoured.
     */
    class UploadTask implements Runnable
    {
        private String filePath = null;

        public UploadTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            TFtpUploadParam task = getTaskParam(filePath);
            if (task == null) {
                EvLog.i(TAG, "task null");
                return;
            } else {
                EvLog.i(TAG, "task not null");
                TFtpUploadCore tFtpUploadCore = getIdleUploadCore();
                tFtpUploadCore.setHandler(mTftpUploadEventHandler);
                synchronized (TFtpUploadThread.this) { mLoadingCores.put(filePath, tFtpUploadCore); }
                EvLog.i(TAG, "start upload:" + task.localFilename);
                tFtpUploadCore.Send(task);
                EvLog.i(TAG, "end upload:" + task.localFilename);
                // Unregisters the core first so cancelTask no longer reaches it, then returns the
                // core to the pool, and only then clears the loading entry, so a later addTask for
                // the path queues afresh.
                synchronized (TFtpUploadThread.this) { mLoadingCores.remove(filePath); }
                tFtpUploadCore.setHandler(null);
                setUploadCoreIdle(tFtpUploadCore);
                removeLoadedTask(filePath);
            }
        }
    }

    /**
     * Stops every pooled core and mTFtpCore and shuts the executor down. Tasks already submitted
     * still run but find no param, and an addTask afterwards has its submit rejected with
     * RejectedExecutionException.
     */
    public synchronized void stopThread() {
        TFtpUploadCore core = null;

        mReadyTaskList.clear();
        mReadyParamMap.clear();

        mReadyFileListeners.clear();
        mLoadingTasks.clear();
        mLoadingFileListeners.clear();
        for(Iterator<TFtpUploadCore> it = mUploadCores.keySet().iterator(); it.hasNext();) {
            core = it.next();
            core.Stop();
        }
        mExecutorService.shutdown();
        if(mTFtpCore != null) {
            mTFtpCore.Stop();
        }
    }

    /**
     * Runs on the handler thread, synchronized. Complete, cancel and error end the session and
     * drop the file's listeners, so a later add for the same file starts with a new list.
     */
    private synchronized void activeListener(BaseLoadResult loadResult) {
        // Results for a path with no loading list, such as those after a terminal status, are
        // dropped.
        ArrayList<IOnLoadListener> fileListeners = mLoadingFileListeners.get(loadResult.filePath);
        if(fileListeners != null) {
            for(IOnLoadListener listener : fileListeners) {
                if (listener != null) {
                    listener.onLoad(loadResult);
                }
            }
            if(loadResult.status == LoadStatus.LoadStatus_Complete
                    || loadResult.status == LoadStatus.LoadStatus_Cancel
                    || loadResult.status == LoadStatus.LoadStatus_Error) {
                EvLog.i(TAG, loadResult.status.toString() + ",remove listeners");
                mLoadingFileListeners.remove(loadResult.filePath);
            }
        }
    }

    /**
     * Returns right after changing the map, so the iterator is never advanced afterwards; when
     * every core is busy, a new core joins the pool for good.
     */
    private synchronized TFtpUploadCore getIdleUploadCore() {
        EvLog.i(TAG, "get idle downloadCore");
        TFtpUploadCore core = null;
        for(Iterator<TFtpUploadCore> it = mUploadCores.keySet().iterator(); it.hasNext();) {
            core = it.next();
            if(!mUploadCores.get(core)) {
                mUploadCores.remove(core);
                mUploadCores.put(core, true);
                return core;
            }
        }
        core = new TFtpUploadCore();
        mUploadCores.put(core, true);
        return core;
    }

    private synchronized void setUploadCoreIdle(TFtpUploadCore core) {
        mUploadCores.remove(core);
        mUploadCores.put(core, false);
    }

    /**
     * Returns null for a path that was cancelled or cleared. Example: add A and B, then cancel A
     * before a thread is free; A's task gets null here while B's proceeds.
     */
    private synchronized TFtpUploadParam getTaskParam(String filePath) {
        TFtpUploadParam task = null;
        if(mReadyTaskList.size() == 0) {
            EvLog.i(TAG, "task size = 0");
            return task;
        }
        task = mReadyParamMap.get(filePath);
        if(task == null) {
            EvLog.i(TAG, "task null for " + filePath);
            return null;
        } else {
            mReadyTaskList.remove(task);
            mReadyParamMap.remove(filePath);
        }
        mLoadingTasks.put(filePath, task);
        // The same list object moves over, so listeners added while the file was queued keep
        // receiving results.
        mLoadingFileListeners.put(filePath, mReadyFileListeners.get(filePath));
        mReadyFileListeners.remove(filePath);
        EvLog.i(TAG, "return task ");
        return task;
    }

    private synchronized void removeLoadedTask(String filePath) {
        if(mLoadingTasks.size() == 0) {
            return;
        }
        mLoadingTasks.remove(filePath);
    }
}
