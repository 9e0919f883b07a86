/*
 * Runs recording downloads on a fixed pool of worker threads, with every queue and map guarded by
 * this object's lock. addTask puts a task in the ready structures (list, id-to-task map,
 * id-to-listeners map) and submits a DownloadTask. When that task runs, getTaskParam moves the
 * entry into the loading maps, and the worker fetches the file list if needed, totals the sizes
 * and downloads each unfinished file with a core borrowed from mDownloadCores. Cores post
 * BaseLoadResult messages to mDownloadEventHandler, whose callback activeListener merges per-file
 * progress into the task total, notifies every listener, and on a terminal status saves sizes and
 * drops the task.
 */
package com.cynonex.common.Load.RecordDownload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.DownloadUtil;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.HttpDownload.BaseHttpDownloadCore;
import com.cynonex.common.Load.HttpDownload.FileDownloadData;
import com.cynonex.common.Load.HttpDownload.RemoteResDownloadData;
import com.cynonex.common.Load.SongDownload.SongDownloadThread;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordDownloadThread {

    /**
     * Ready tasks not yet claimed by a worker, added and removed together with mReadyParamMap;
     * workers look tasks up by id, so list order does not decide which runs first.
     */
    protected ArrayList<RemoteResDownloadData> mReadyTaskList = null; // UnitData

    protected Map<String, RemoteResDownloadData> mReadyParamMap = null;// remoteResId
                                                                       // to
                                                                       // UnitData

    protected Map<String, ArrayList<IOnLoadListener>> mReadyUrlListeners = null;// remoteResId
                                                                                // to
                                                                                // list
                                                                                // of
                                                                                // listener

    protected Map<String, ArrayList<IOnLoadListener>> mLoadingUrlListeners = null; // remoteResId
                                                                                   // to
                                                                                   // list
                                                                                   // of
                                                                                   // listener

    protected Map<String, RemoteResDownloadData> mLoadingTasks = null;// remoteResId
                                                                      // to
                                                                      // UnitData

    private static final String TAG = SongDownloadThread.class.getSimpleName();

    /**
     * Every download core with its busy flag. Flags change by remove and re-put, and the map only
     * grows, because getIdleDownloadCore adds a core when all are busy.
     */
    private Map<BaseHttpDownloadCore, Boolean> mDownloadCores = null;

    /**
     * The core currently working for each remote id, registered by DownloadTask.run so that
     * cancelTask can reach it.
     */
    private Map<String, BaseHttpDownloadCore> mLoadingCores = null;

    private ExecutorService mExecutorService = null;

    // 默认线程池大小
    private static final int CORE_POOL_SIZE = 3;

    /**
     * Download results are handled on the thread that owns this Handler. activeListener takes the
     * lock before it changes the loading maps.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages without a BaseLoadResult are ignored; returning true marks every message as
            // handled.
            if (msg.obj != null && msg.obj instanceof BaseLoadResult) {
                activeListener((BaseLoadResult) msg.obj);
            }
            return true;

        }
    };

    /**
     * Handler(Callback) binds to the Looper of the thread constructing this object and throws if
     * that thread has none, so results posted from pool threads are handled on that thread.
     */
    private Handler mDownloadEventHandler = new Handler(mCallback);

    public RecordDownloadThread() {
        mReadyTaskList = new ArrayList<RemoteResDownloadData>();
        mReadyParamMap = new HashMap<String, RemoteResDownloadData>();
        mReadyUrlListeners = new HashMap<String, ArrayList<IOnLoadListener>>();

        mLoadingTasks = new HashMap<String, RemoteResDownloadData>();
        mLoadingUrlListeners = new HashMap<String, ArrayList<IOnLoadListener>>();
        mDownloadCores = new HashMap<BaseHttpDownloadCore, Boolean>();
        mLoadingCores = new HashMap<String, BaseHttpDownloadCore>();

        // 初始化下载核心
        for (int i = 0; i < CORE_POOL_SIZE; i++) {
            // Three idle cores are prebuilt to match the pool size.
            BaseHttpDownloadCore core = new BaseHttpDownloadCore();
            mDownloadCores.put(core, false);
        }

        // newFixedThreadPool runs at most three tasks at once; further submitted tasks wait in the
        // executor's unbounded queue.
        mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    /**
     * Three outcomes per remote id. A running task just gains the listener, and a queued task
     * gains it in the ready listener map. A new task is queued, its listener receives a wait
     * result, and a DownloadTask is submitted; only this case submits work.
     */
    public synchronized void addTask(RemoteResDownloadData taskParam) {
        if (taskParam == null || TextUtils.isEmpty(taskParam.remoteResId) == true
                || taskParam.listener == null) {
            EvLog.w(TAG, "param error");
            return;
        }

        do {
            // 文件正在下载，把监听者加入到下载中的监听列表
            if (mLoadingTasks.containsKey(taskParam.remoteResId) == true) {// 正在下载
                EvLog.w(TAG, "task is loading:" + taskParam.remoteResId);

                // The list is created when getTaskParam moved no ready listeners over. A listener
                // already present is not added twice, and joining a running task sends no wait
                // result.
                ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners
                        .get(taskParam.remoteResId);
                if (listeners == null) {
                    listeners = new ArrayList<IOnLoadListener>();
                    mLoadingUrlListeners.put(taskParam.remoteResId, listeners);
                    listeners.add(taskParam.listener);
                } else {
                    if (listeners.contains(taskParam.listener) == false) {
                        listeners.add(taskParam.listener);
                    }
                }

                break;
            }

            // 下载列表已经有这个文件的下载任务，把监听者加入到监听列表
            if (mReadyParamMap.containsKey(taskParam.remoteResId) == true) {// 在队列中
                EvLog.w(TAG, "task exist:" + taskParam.remoteResId);
                addUrlListener(taskParam.remoteResId, taskParam.listener);
                break;
            }

            mReadyTaskList.add(taskParam); // 添加到下载队列
            mReadyParamMap.put(taskParam.remoteResId, taskParam);// 添加到下载队列

            addUrlListener(taskParam.remoteResId, taskParam.listener); // 监听队列
            taskParam.listener.onLoad(BaseLoadResult.CreateWaitResult(null, null,
                    taskParam.remoteResId));// 等待下载回调
            // Submitted while the lock is held; the worker's getTaskParam needs the same lock, so
            // it cannot claim the task before addTask returns.
            startDownload(taskParam.remoteResId);
        } while (false);
    }

    /**
     * A running task only has its core cancelled, and its loading entries stay until a terminal
     * result reaches activeListener. A ready task is removed from all three ready structures
     * without notifying its listeners; its already submitted DownloadTask then finds nothing in
     * getTaskParam and exits.
     */
    public synchronized void cancelTask(String remoteResId) {
        if (TextUtils.isEmpty(remoteResId) == true) {
            return;
        }

        if (mLoadingTasks.containsKey(remoteResId) == true) {// 下载是否有这个任务
            // Null when the worker has not registered a core for this id, and then nothing is
            // cancelled.
            BaseHttpDownloadCore downloadCore = mLoadingCores.get(remoteResId);
            if (downloadCore != null) {
                downloadCore.cancel();
            }
        } else if (mReadyParamMap.containsKey(remoteResId) == true) {
            mReadyTaskList.remove(mReadyParamMap.get(remoteResId));
            mReadyParamMap.remove(remoteResId);
            mReadyUrlListeners.remove(remoteResId);
        }
    }

    /**
     * For a running task the listener is removed, and the core is cancelled once the list is
     * empty. For a ready task the listener is removed, and the task leaves the queue when that was
     * the last listener.
     */
    public synchronized void cancelTask(String remoteResId, IOnLoadListener listener) {
        if (listener == null) {
            cancelTask(remoteResId);
        } else {
            if (TextUtils.isEmpty(remoteResId) == true) {
                return;
            }

            do {
                if (mLoadingTasks.containsKey(remoteResId) == true) {// 下载是否有这个任务
                    ArrayList<IOnLoadListener> listenerList = mLoadingUrlListeners
                            .get(remoteResId);
                    if (listenerList != null) {
                        if (listenerList.contains(listener)) {
                            listenerList.remove(listener);
                        }

                        if (listenerList.size() == 0) {
                            BaseHttpDownloadCore downloadCore = mLoadingCores.get(remoteResId);
                            if (downloadCore != null) {
                                downloadCore.cancel();
                            }
                        }
                    }
                } else if (mReadyParamMap.containsKey(remoteResId) == true) {
                    boolean ret = removeUrlListener(remoteResId, listener);
                    if (ret == true) {
                        // removeUrlListener deletes the map entry when the list empties, so a
                        // missing key means no listener remains.
                        if (mReadyUrlListeners.containsKey(remoteResId) == false) {
                            mReadyTaskList.remove(mReadyParamMap.get(remoteResId));
                            mReadyParamMap.remove(remoteResId);
                        }
                    }
                }
            } while (false);
        }
    }

    /**
     * The key is the remote id passed by addTask; null and duplicate listeners are ignored.
     */
    private void addUrlListener(String url, IOnLoadListener listener) {
        if (listener != null) {
            ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(url);
            if (listeners == null) {
                listeners = new ArrayList<IOnLoadListener>();
                mReadyUrlListeners.put(url, listeners);
            }

            if (listeners.contains(listener) == false) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Returns false only for a null listener, and true even when the listener was never
     * registered.
     */
    private boolean removeUrlListener(String url, IOnLoadListener listener) {
        boolean ret = true;

        do {
            if (listener == null) {
                ret = false;
                break;
            }

            ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(url);
            if (listeners != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }

                if (listeners.size() == 0) {
                    mReadyUrlListeners.remove(url);
                }
            }
        } while (false);

        return ret;
    }

    private void startDownload(String remoteResId) {
        EvLog.i(TAG, "add download task :" + remoteResId);
        mExecutorService.submit(new DownloadTask(remoteResId));
    }

    /**
     * Clears every queue and map, cancels every core whether busy or idle, and shuts the pool
     * down. Shutdown still runs the already submitted DownloadTasks, which then find no ready task
     * and exit.
     */
    public synchronized void stopThread() {
        mReadyTaskList.clear();
        mReadyParamMap.clear();
        mReadyUrlListeners.clear();
        mLoadingTasks.clear();
        mLoadingUrlListeners.clear();

        Iterator<BaseHttpDownloadCore> it = mDownloadCores.keySet().iterator();
        while (it.hasNext()) {
            BaseHttpDownloadCore core = it.next();
            core.cancel();
        }
        mExecutorService.shutdown();
    }

    /**
     * Called on the handler thread for core results, and directly on a worker thread for setup
     * errors. Results whose exParam is not the String id of a loading task are dropped.
     */
    private synchronized void activeListener(BaseLoadResult result) {
        do {
            if (result.exParam == null || (result.exParam instanceof String) == false) {
                EvLog.w(TAG, "exParam error:" + result.exParam);
                break;
            }

            String remoteResId = (String) result.exParam;

            RemoteResDownloadData taskData = mLoadingTasks.get(remoteResId);

            if (taskData == null) {
                EvLog.w(TAG, "error");
                break;
            }

            if (result.status == LoadStatus.LoadStatus_Loading
                    || result.status == LoadStatus.LoadStatus_Complete) {

                if (result.status == LoadStatus.LoadStatus_Complete) {
                    // A completed file is recorded at its full size; the result's own sizes are
                    // then replaced by the task totals.
                    taskData.updateFileLoadedSize(result.url, result.totalSize, result.totalSize);
                } else {
                    taskData.updateFileLoadedSize(result.url, result.curSize, result.totalSize);
                }

                result.curSize = taskData.curSize;
                result.totalSize = taskData.totalSize;

                // Example: if the task totals are 120 of 150 after the update, a file's Complete
                // result goes out as Loading. Complete is sent, and the task marked successful,
                // only when the task's current size reaches its total.
                if (result.curSize < result.totalSize) {
                    result.status = LoadStatus.LoadStatus_Loading;
                } else {
                    result.status = LoadStatus.LoadStatus_Complete;
                    taskData.setDownloadSuccess(true);
                }
            }

            ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(remoteResId);
            if (listeners != null) {
                // Iterates over a copy because a listener may call cancelTask from onLoad. The
                // lock is reentrant on this thread, so that call would otherwise change the list
                // mid-iteration.
                for (IOnLoadListener listener : new ArrayList<IOnLoadListener>(listeners)) {
                    if (listener != null) {
                        listener.onLoad(result);
                    }
                }
            }

            // Any terminal status, including the error sent from DownloadTask.run, saves the sizes
            // and removes the task's listeners and loading entry, so a later addTask for the id
            // starts a new task.
            if (result.status == LoadStatus.LoadStatus_Complete
                    || result.status == LoadStatus.LoadStatus_Cancel
                    || result.status == LoadStatus.LoadStatus_Error) {
                taskData.saveFileSizeToDB();

                mLoadingUrlListeners.remove(remoteResId);
                removeLoadedTask(remoteResId);
            }

        } while (false);
    }

    /**
     * Sums the files' total sizes, asking DownloadUtil for any size not yet known and storing it
     * on the file. A lookup yielding zero or less makes the result -1, an empty file map gives 0,
     * and DownloadTask.run treats both as failure.
     */
    private long getTotalFileSize(RemoteResDownloadData task) {
        long totalSize = 0;
        Collection<FileDownloadData> list = task.files.values();
        for (FileDownloadData file : list) {
            long tmpSize = file.totalSize;
            if (tmpSize <= 0) {
                tmpSize = DownloadUtil.getFileSizeWithUrl(file.loadParam.url,
                        file.loadParam.encodeUrlEnable);

                if (tmpSize <= 0) {
                    EvLog.i(TAG, "get file size error:" + task.remoteResId);
                    totalSize = -1;
                    break;
                }

                file.setTotalSize(tmpSize);
            }

            totalSize += tmpSize;
        }

        return totalSize;
    }

    /**
     * Returns the first core flagged idle and marks it busy, returning right after the map changes
     * so the iterator is not advanced again. When all cores are busy, a new busy core is added.
     */
    private synchronized BaseHttpDownloadCore getIdleDownloadCore() {
        BaseHttpDownloadCore core = null;

        Iterator<BaseHttpDownloadCore> it = mDownloadCores.keySet().iterator();
        while (it.hasNext()) {
            core = it.next();
            if (mDownloadCores.get(core) == false) {
                mDownloadCores.remove(core);
                mDownloadCores.put(core, true);
                return core;
            }
        }

        // 没找到核心，新建一个加入到map
        core = new BaseHttpDownloadCore();
        mDownloadCores.put(core, true);
        return core;
    }

    private synchronized void setDownloadCoreIdle(BaseHttpDownloadCore core) {
        mDownloadCores.remove(core);
        mDownloadCores.put(core, false);
    }

    /**
     * Claims a ready task for a worker by moving it and its listener list into the loading maps.
     * Returns null when the task was cancelled, or stopThread ran, before the worker reached it.
     */
    private synchronized RemoteResDownloadData getTaskParam(String remoteResId) {
        RemoteResDownloadData data = null;
        if (mReadyTaskList.size() == 0) {
            EvLog.i(TAG, "task size = 0");
        } else {
            data = mReadyParamMap.get(remoteResId);
            if (data == null) {
                EvLog.i(TAG, "task null for " + remoteResId);
            } else {
                // 从等待队列移到下载中队列
                mReadyTaskList.remove(data);
                mReadyParamMap.remove(remoteResId);

                mLoadingTasks.put(remoteResId, data);
                mLoadingUrlListeners.put(remoteResId, mReadyUrlListeners.get(remoteResId));

                mReadyUrlListeners.remove(remoteResId);
            }
        }
        return data;
    }

    private synchronized void removeLoadedTask(String remoteResId) {
        if (mLoadingTasks.size() != 0) {
            mLoadingTasks.remove(remoteResId);
        }
    }

    /**
     * Synchronous server request with the record id and loadData.type. A null reply or a nonzero
     * error code returns false without touching the database; otherwise addRecordFileToDB decides
     * the result.
     */
    private boolean getSongFilesFromNet(RemoteResDownloadData loadData) {
        boolean ret = false;
        do {
            List<DataItem> songFileList = new ArrayList<DataItem>();

            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID = "D510";
            requestParam.mRequestMap.put("soundrecordid", loadData.remoteResId);
            requestParam.mRequestMap.put("type", loadData.type);

            ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);

            if (recvInfo == null || recvInfo.mErrorCode != 0) {
                if (recvInfo != null) {
                    EvLog.w(TAG, "error:" + recvInfo.mErrorMsg);
                }

                break;
            }

            ret = addRecordFileToDB(recvInfo, loadData);
            if (ret == false) {
                EvLog.w("download error, file error");
                break;
            }

            ret = true;
        } while (false);

        return ret;
    }

    /**
     * Builds the task's file set from the reply, taking each file only when its URL is present:
     * the mix record file (or the plain record file when that attribute is empty), then the
     * recording feature file, then the original feature file. For each, the size comes from the
     * URL, a file row and a resource-to-file link row are inserted, and a FileDownloadData keyed
     * by URL joins loadData.files. Any size of zero or less, or no files at all, returns false.
     */
    private boolean addRecordFileToDB(ResultPacket recvInfo, RemoteResDownloadData loadData) {
        boolean ret = false;

        do {
            long totalSize = 0;
            int resId = loadData.localDBResId;
            DataItem fileInfo = null;
            String fileUrl = null;

            // File type 6 marks the mix file and 3 the plain record file, in both the database row
            // and the FileDownloadData.
            boolean bRecordMix = true;// 是否是合唱文件
            fileUrl = recvInfo.mXmlInfo.getBodyAttribute("mixrecordfile");
            long recordFileSize = 0;

            if (EvStringUtil.isEmpty(fileUrl)) {
                bRecordMix = false;
                fileUrl = recvInfo.mXmlInfo.getBodyAttribute("recordfile");
            }

            // 录音文件
            if (fileUrl != null && fileUrl.length() > 0) {
                recordFileSize = DownloadUtil.getFileSizeWithUrl(fileUrl);
                if (recordFileSize <= 0) {
                    EvLog.v(TAG, "RECORD_MP3 file size error");
                    break;
                }

                totalSize += recordFileSize;

                int fileType = 3;
                if (bRecordMix) {// 如果是合唱文件，更改下载的标志
                    fileType = 6;
                }

                fileInfo = new DataItem(DownloadUtil.getDefaultFilePath(fileUrl), fileUrl, 0,
                        (int) recordFileSize, 0, fileType);// 本地文件名
                long insertId = DBManager.getInstance().InsertFileInfo(fileInfo);
                // The inserted row id, narrowed to int, becomes the file's dbFileId and the file
                // id of the link row.
                int fileId = (int) insertId;

                FileDownloadData fileData = new FileDownloadData();
                fileData.loadParam.url = fileUrl;
                fileData.loadParam.localPath = DownloadUtil.getDefaultFilePath(fileUrl);
                fileData.loadParam.exParam = loadData.remoteResId; // 用于监听传递参数
                fileData.curSize = 0;
                fileData.totalSize = recordFileSize;
                fileData.fileType = fileType;
                fileData.dbFileId = fileId;
                loadData.files.put(fileUrl, fileData);

                // The link row lets addDBDataToSongUnitList find this file through the resource id
                // when the record is requested again.
                DataItem resRefFileInfo = new DataItem(resId, fileId);
                DBManager.getInstance().InsertResRefFile(resRefFileInfo);
            }

            // 录音文件波形特征
            fileUrl = recvInfo.mXmlInfo.getBodyAttribute("recordfeaturesfile");
            long recordFeatureFileSize = 0;
            if (fileUrl != null && fileUrl.length() > 0) {
                recordFeatureFileSize = DownloadUtil.getFileSizeWithUrl(fileUrl);
                if (recordFeatureFileSize <= 0) {
                    EvLog.v(TAG, "LOCALFILETYPE_RECORD_FEATURE file size error");
                    break;
                }

                totalSize += recordFeatureFileSize;
                fileInfo = new DataItem(DownloadUtil.getDefaultFilePath(fileUrl), fileUrl, 0,
                        (int) recordFeatureFileSize, 0, 4);// 本地文件名,
                                                           // LOCALFILETYPE_RECORD_FEATURE
                long insertId = DBManager.getInstance().InsertFileInfo(fileInfo);
                int fileId = (int) insertId;

                FileDownloadData fileData = new FileDownloadData();
                fileData.loadParam.url = fileUrl;
                fileData.loadParam.localPath = DownloadUtil.getDefaultFilePath(fileUrl);
                fileData.loadParam.exParam = loadData.remoteResId; // 用于监听传递参数
                fileData.curSize = 0;
                fileData.totalSize = recordFeatureFileSize;
                fileData.fileType = 4;
                fileData.dbFileId = fileId;
                loadData.files.put(fileUrl, fileData);

                DataItem resRefFileInfo = new DataItem(resId, fileId);
                DBManager.getInstance().InsertResRefFile(resRefFileInfo);
            }

            // 原唱文件特征
            fileUrl = recvInfo.mXmlInfo.getBodyAttribute("featuresfile");
            long featureFileeSize = 0;
            if (fileUrl != null && fileUrl.length() > 0) {
                featureFileeSize = DownloadUtil.getFileSizeWithUrl(fileUrl);
                if (featureFileeSize <= 0) {
                    EvLog.v(TAG, "LOCALFILETYPE_FEATURE file size error");
                    break;
                }

                totalSize += featureFileeSize;
                fileInfo = new DataItem(DownloadUtil.getDefaultFilePath(fileUrl), fileUrl, 0,
                        (int) featureFileeSize, 0, 2);// 本地文件名,
                                                      // LOCALFILETYPE_FEATURE
                long insertId = DBManager.getInstance().InsertFileInfo(fileInfo);
                int fileId = (int) insertId;

                FileDownloadData fileData = new FileDownloadData();
                fileData.loadParam.url = fileUrl;
                fileData.loadParam.localPath = DownloadUtil.getDefaultFilePath(fileUrl);
                fileData.loadParam.exParam = loadData.remoteResId; // 用于监听传递参数
                fileData.curSize = 0;
                fileData.totalSize = featureFileeSize;
                fileData.fileType = 2;
                fileData.dbFileId = fileId;
                loadData.files.put(fileUrl, fileData);

                DataItem resRefFileInfo = new DataItem(resId, fileId);
                DBManager.getInstance().InsertResRefFile(resRefFileInfo);
            }

            if (loadData.files.size() <= 0) {
                EvLog.v(TAG, "no file to down load");
                break;
            }

            // Progress restarts at zero and the total is the sum of the sizes found above; for
            // example, files of 300 and 20 give a totalSize of 320.
            loadData.curSize = 0;
            loadData.totalSize = totalSize;

            ret = true;
        } while (false);

        return ret;
    }

    // /////////////////////inner class
    class DownloadTask implements Runnable {
        /**
         * Only the remote id is carried; the task data is claimed from the ready queue when run
         * starts, so a task cancelled in the meantime is skipped.
         */
        private String remoteResId = null;

        public DownloadTask(String remoteResId) {
            this.remoteResId = remoteResId;
        }

        /**
         * Claims the task, borrows and registers a core, fetches the files if flagged, totals the
         * sizes and passes each unfinished file to the core, then unregisters the core and marks
         * it idle.
         */
        @Override
        public void run() {
            RemoteResDownloadData task = getTaskParam(remoteResId);
            if (task == null) {
                EvLog.i(TAG, "task null");
            } else {
                EvLog.i(TAG, "task not null");
                BaseHttpDownloadCore downloadCore = getIdleDownloadCore();
                synchronized (RecordDownloadThread.this) {
                    mLoadingCores.put(remoteResId, downloadCore);
                }

                boolean ret = true;
                // 从网络更新文件地址
                if (task.isNeedToGetFiles == true) {
                    // A failed fetch leaves isNeedToGetFiles set and skips the size check.
                    ret = getSongFilesFromNet(task);
                }

                long totalSize = 0;
                if (ret == true) {
                    task.isNeedToGetFiles = false;

                    // Runs outside the lock and may make network requests for unknown sizes.
                    totalSize = getTotalFileSize(task);

                    if (totalSize <= 0) {
                        ret = false;
                    }
                }

                if (ret == true) {
                    task.totalSize = totalSize;

                    // Progress reaches listeners only while the handler is set; clearing it after
                    // the loop keeps an idle core from posting to it.
                    downloadCore.setHandler(mDownloadEventHandler);

                    Collection<FileDownloadData> list = task.files.values();
                    for (FileDownloadData file : list) {
                        if (file.isDownloadSuccess == false) {
                            // Each unfinished file is passed to the core in turn on this thread; a
                            // false return stops the loop, so later files are not attempted.
                            if (downloadCore.download(file.loadParam) == false) {
                                EvLog.i(TAG, "download error:" + file.loadParam.url);
                                break;
                            }
                        }
                    }

                    downloadCore.setHandler(null);
                } else {
                    BaseLoadResult result = BaseLoadResult.CreateErrorResult(null, null,
                            "资源文件出错", task.remoteResId);
                    // Called directly, so listeners receive this error on the worker thread rather
                    // than on the handler thread.
                    activeListener(result);
                }

                synchronized (RecordDownloadThread.this) {
                    mLoadingCores.remove(remoteResId);
                }
                // The core is unregistered first, so cancelTask can no longer reach it once it is
                // marked idle and handed to another task.
                setDownloadCoreIdle(downloadCore);
            }
        }
    }
}
