/*
 * Queues song uploads keyed by database record id and runs each one on a fixed pool of three
 * worker threads. Each worker sends the song's files through a pooled TFTP upload core, and the
 * core's results come back through an Android Handler to the task's listeners. A task starts in
 * the ready list, maps and listener map. It moves to the loading maps when a worker picks it up in
 * getTaskParam, and activeListener removes it on a terminal status. All shared maps are guarded by
 * this object's monitor, which both worker threads and the handler thread take.
 */
package com.cynonex.common.Load.tftp.SongTFtpUpload;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.tftp.TFtpUpload.TFtpUploadCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SongTFtpUploadThread {

    private static final String TAG = SongTFtpUploadThread.class.getSimpleName();

    /**
     * Ready tasks are held both in a list and in a map by record id; the two are always added and
     * removed together.
     */
    protected ArrayList<SongTFtpUploadData> mReadyTaskList           = null;
    protected Map<Integer, SongTFtpUploadData> mReadyParamMap = null;
    protected Map<Integer, ArrayList<IOnLoadListener>> mReadyUrlListeners = null;

    /**
     * These hold tasks a worker has already taken, with their listeners; they are cleared only by
     * a terminal result or by stopThread.
     */
    protected Map<Integer, SongTFtpUploadData> mLoadingTasks = null;
    protected Map<Integer, ArrayList<IOnLoadListener>> mLoadingUrlListeners = null;


    /**
     * Maps each upload core to a busy flag: true while a worker holds it.
     */
    private Map<TFtpUploadCore, Boolean> mUploadCores = null;
    /**
     * Record id to the core running that task; cancelTask uses it to stop the upload.
     */
    private Map<Integer, TFtpUploadCore> mLoadingCores = null;


    /**
     * Sets the number of worker threads and the number of cores created up front.
     */
    private static final int        CORE_POOL_SIZE  = 3;

    private ExecutorService         mExecutorService = null;

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only BaseLoadResult payloads are forwarded; every message is reported as handled.
            if (msg.obj != null && msg.obj instanceof BaseLoadResult) {
                activeListener((BaseLoadResult) msg.obj);
            }
            return true;
        }
    };

    /**
     * Built with no Looper, so it binds to the Looper of the thread that constructs this object,
     * and callbacks run on that thread.
     */
    private Handler mTftpUploadEventHandler = new Handler(mCallback);

    public  SongTFtpUploadThread()
    {
        mReadyTaskList = new ArrayList<SongTFtpUploadData>();
        mReadyParamMap = new HashMap<Integer, SongTFtpUploadData>();
        mReadyUrlListeners = new HashMap<Integer, ArrayList<IOnLoadListener>>();

        mLoadingTasks = new HashMap<Integer, SongTFtpUploadData>();
        mLoadingUrlListeners = new HashMap<Integer, ArrayList<IOnLoadListener>>();

        mUploadCores = new HashMap<TFtpUploadCore, Boolean>();
        mLoadingCores = new HashMap<Integer, TFtpUploadCore>();

        for (int i=0; i<CORE_POOL_SIZE; i++) {
            TFtpUploadCore uploadCore = new TFtpUploadCore();
            mUploadCores.put(uploadCore, false);
        }

        mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    /* 添加歌曲上传信息到ReadyTasks */
    public synchronized void addTask(SongTFtpUploadData pramm)
    {
        // The record id is the task key and the listener gets the wait result right away, so both
        // are required.
        if (pramm == null || pramm.dbResId < 0 || pramm.listener == null) {
            EvLog.w(TAG, "param error");
            return;
        }

        // A task already uploading only gains the listener; no wait result is sent and nothing new
        // is submitted.
        if (mLoadingTasks.containsKey(pramm.dbResId)) {
            EvLog.w(TAG, "task is loading:" + pramm.dbResId);
            ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(pramm.dbResId);
            if (listeners == null) {
                listeners = new ArrayList<IOnLoadListener>();
                mLoadingUrlListeners.put(pramm.dbResId, listeners);
                listeners.add(pramm.listener);
            } else if (!listeners.contains(pramm.listener)){
                listeners.add(pramm.listener);
            }
        } else if (mReadyParamMap.containsKey(pramm.dbResId)) {
            EvLog.w(TAG, "task exist:" + pramm.dbResId);
            addUrlListener(pramm.dbResId, pramm.listener);
        } else {
            mReadyTaskList.add(pramm);
            mReadyParamMap.put(pramm.dbResId, pramm);
            addUrlListener(pramm.dbResId, pramm.listener);

            // A new task tells its listener it is waiting before a worker is submitted; this call
            // runs while the lock is held.
            pramm.listener.onLoad(BaseLoadResult.CreateWaitResult(null, null, pramm.dbResId));
            startUpload(pramm.dbResId);
        }
    }

    /* 取消recordResId对应的上传任务 */
    public synchronized void cancelTask(int recordResId)
    {
        if (recordResId < 0) {
            return;
        }

        // A running task is only asked to stop here; it leaves the loading maps when a terminal
        // result reaches activeListener.
        if (mLoadingTasks.containsKey(recordResId)) {
            TFtpUploadCore uploadCore = mLoadingCores.get(recordResId);
            if (uploadCore != null) {
                uploadCore.Stop();
            }
        } else if (mReadyParamMap.containsKey(recordResId)) {
            mReadyTaskList.remove(mReadyParamMap.get(recordResId));
            mReadyParamMap.remove(recordResId);
        }
    }

    /* 取消recordResId对应的上传任务  */
    public synchronized void cancelTask(int recordResId, IOnLoadListener listener)
    {
        if (listener == null) {
            cancelTask(recordResId);
            return;
        }

        if (recordResId < 0) {
            return;
        }

        if (mLoadingTasks.containsKey(recordResId)) {
            ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(recordResId);
            if (listeners != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }

                // The upload stops only when the last listener of a running task has left.
                if (listeners.size() == 0) {
                    TFtpUploadCore uploadCore = mLoadingCores.get(recordResId);
                    if (uploadCore != null) {
                        uploadCore.Stop();
                    }
                }
            }
        } else if (mReadyParamMap.containsKey(recordResId)) {
            // removeUrlListener returns true for any non-null listener, so the queued task is
            // dropped only once its listener list has emptied and been removed.
            if (removeUrlListener(recordResId, listener)) {
                if (!mReadyUrlListeners.containsKey(recordResId)) {
                    mReadyTaskList.remove(mReadyParamMap.get(recordResId));
                    mReadyParamMap.remove(recordResId);
                }
            }
        }
    }


    private void addUrlListener(int dbResId, IOnLoadListener listener)
    {
        if (listener == null) {
            return;
        }

        ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(dbResId);
        if (listeners == null) {
            listeners = new ArrayList<IOnLoadListener>();
            mReadyUrlListeners.put(dbResId, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /* 移除相应上传任务的监听器，监听器为空时返回false，否则返回true  */
    private boolean removeUrlListener(int dbResId, IOnLoadListener listener)
    {
        if (listener == null) {
            return false;
        }

        ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(dbResId);
        if (listeners != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }

            // An emptied list is removed so the caller can test for key absence.
            if (listeners.size() == 0) {
                mReadyUrlListeners.remove(dbResId);
            }
        }

        return true;
    }

    /* 上传 */
    private void startUpload(int resId)
    {
        EvLog.i(TAG, "add download task :" + resId);
        // The worker looks its task up by id only when it runs, so a task cancelled in the
        // meantime is skipped.
        mExecutorService.submit(new DownloadTask(resId));
    }

    /* 停止上传线程任务 */
    public synchronized void stopThread() {
        mReadyTaskList.clear();
        mReadyParamMap.clear();
        mReadyUrlListeners.clear();

        mLoadingTasks.clear();
        mLoadingUrlListeners.clear();

        for (TFtpUploadCore core : mUploadCores.keySet()) {
            core.Stop();
        }

        // shutdown lets workers already queued still run, but they find the ready structures empty
        // and return at once.
        mExecutorService.shutdown();

    }

    /* 开启相应监听器  */
    private synchronized void activeListener(BaseLoadResult result) {
        // Cores put the record id in exParam, and it is the only key used to find the task.
        if (result.exParam == null || !(result.exParam instanceof Integer)) {
            EvLog.w(TAG, "exParam error");
            return;
        }

        int recordResId = (Integer) result.exParam;

        // Results for ids with no loading listeners are dropped, for example after stopThread.
        ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(recordResId);
        if (listeners != null) {

            SongTFtpUploadData taskData = mLoadingTasks.get(recordResId);
            if (taskData == null) {
                EvLog.w(TAG, "error");
                return;
            }

            // Per-file progress is turned into song progress. With a task totalSize of 300, file A
            // reporting Complete at 100 and file B at 50 give 150 < 300, so listeners see Loading.
            // Only when the sum reaches 300 do they see Complete, and the task is marked
            // successful. totalSize is the task's own field.
            if (result.status == LoadStatus.LoadStatus_Loading
                || result.status == LoadStatus.LoadStatus_Complete)  {
                taskData.updateFileLoadedSize(result.filePath, result.curSize, result.totalSize);
                result.curSize = taskData.curSize;
                result.totalSize = taskData.totalSize;
                if (result.curSize < result.totalSize) {
                    result.status = LoadStatus.LoadStatus_Loading;
                } else {
                    result.status = LoadStatus.LoadStatus_Complete;
                    taskData.setUploadSuccess(true);
                }
            }
            // Listeners are called on a copy, so a listener calling cancelTask during its callback
            // does not change the list being iterated.
            Iterator<IOnLoadListener> iterator = new ArrayList<IOnLoadListener>(listeners).iterator();
            while (iterator.hasNext()) {
                IOnLoadListener listener = iterator.next();
                if (listener != null) {
                    listener.onLoad(result);
                }
            }

            // Complete, Cancel and Error are terminal; the task and its listeners are removed and
            // later results for that id are ignored.
            if (result.status == LoadStatus.LoadStatus_Complete
                || result.status == LoadStatus.LoadStatus_Cancel
                || result.status == LoadStatus.LoadStatus_Error) {
                EvLog.i(TAG, result.status.toString() + ",remove listeners");
                mLoadingUrlListeners.remove(recordResId);
                removeLoadedTask(recordResId);
            }
        }
    }

    /* 获取空闲的上传对象  */
    private synchronized TFtpUploadCore getIdleUploadCore()
    {
        EvLog.i(TAG, "get idle downloadCore");
        Iterator<TFtpUploadCore> iterator = mUploadCores.keySet().iterator();
        while (iterator.hasNext()) {
            TFtpUploadCore uploadCore = iterator.next();
            // The flag flips to busy just before returning, so the keySet iterator is never
            // advanced after the map changes.
            if (mUploadCores.get(uploadCore) == false) {
                mUploadCores.remove(uploadCore);
                mUploadCores.put(uploadCore, true);
                return uploadCore;
            }
        }

        // When every core is busy, a new one is created and stays in the pool, so the pool can
        // grow beyond three.
        TFtpUploadCore uploadCore = new TFtpUploadCore();
        mUploadCores.put(uploadCore, true);
        return uploadCore;

    }

    /* 设置core 空闲 */
    private synchronized void setUploadCoreIdle(TFtpUploadCore core)
    {
        mUploadCores.remove(core);
        mUploadCores.put(core, false);
    }

    private synchronized SongTFtpUploadData  getTaskParam(int resId)
    {
        SongTFtpUploadData task = null;
        if (mReadyTaskList.size() == 0) {
            EvLog.i(TAG, "task size = 0");
            return task;
        }

        // Returns null if the task was cancelled or cleared after its worker was submitted.
        task = mReadyParamMap.get(resId);
        if (task == null) {
            EvLog.i(TAG, "task null for " + resId);
            return task;
        }

        mReadyTaskList.remove(task);
        mReadyParamMap.remove(resId);

        mLoadingTasks.put(resId, task);
        // The task moves to the loading maps together with its ready listener list, so listeners
        // added before start keep receiving results.
        mLoadingUrlListeners.put(resId, mReadyUrlListeners.get(resId));
        mReadyUrlListeners.remove(resId);

        EvLog.i(TAG, "return task ");
        return task;
    }

    /* 删除上传任务  */
    private synchronized void removeLoadedTask(Integer recordResId) {
        if (mLoadingTasks.size() == 0) {
            return;
        }
        mLoadingTasks.remove(recordResId);
    }

    /* 上传任务 */
    class DownloadTask implements Runnable {

        private int resId = -1;

        public DownloadTask(int resId) {
            this.resId = resId;
        }

        @Override
        public void run() {
            SongTFtpUploadData task = getTaskParam(resId);
            if (task == null) {
                EvLog.i(TAG, "task null");
                return;
            }
            EvLog.i(TAG, "task not null");
            // The core is registered under the lock because cancelTask reads mLoadingCores from
            // other threads.
            TFtpUploadCore uploadCore = getIdleUploadCore();
            synchronized (SongTFtpUploadThread.this) {
                mLoadingCores.put(resId, uploadCore);
            }
            // Results from this core now go to the handler and, through it, to activeListener.
            uploadCore.setHandler(mTftpUploadEventHandler);

            EvLog.i(TAG, "start upload song:" + resId);
            // Files are sent one after another on this worker. Files already marked uploaded are
            // skipped, and the first failed Send ends the loop, so later files are not tried.
            for (SongFileTFtpUploadData fileData : task.files.values()) {
                if (fileData.isUploadSuccess) {
                    continue;
                }
                if (!uploadCore.Send(fileData.loadParam)) {
                    EvLog.i(TAG, "upload error:" + fileData.loadParam.localFilename);
                    break;
                }
            }
            EvLog.i(TAG, "end upload song:" + resId);
            // The handler is detached and the id unregistered before the core is marked idle, so
            // the next task that takes this core starts with its own handler.
            uploadCore.setHandler(null);
            synchronized (SongTFtpUploadThread.this) {
                mLoadingCores.remove(resId);
            }
            setUploadCoreIdle(uploadCore);
        }
    }
}
