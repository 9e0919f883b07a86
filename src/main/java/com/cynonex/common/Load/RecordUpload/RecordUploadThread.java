/*
 * Queues uploads of locally stored records, each keyed by its database resource id, and reports
 * progress to per-record listener lists. addTask puts a job into the ready structures (list,
 * parameter map and listener map) and submits an UploadTask to a fixed pool of worker threads. On
 * a worker, getTaskParam moves the job into the loading maps. The worker then borrows an upload
 * core, uploads every file not yet marked uploaded, and registers the record through a synchronous
 * "D506" server request. Results come back through a Handler whose callback calls notifyActive or
 * activeListener, and a Complete, Cancel or Error status drops the record's listeners and loading
 * entry. The synchronized methods guard the shared maps on the instance lock; mLoadingCores, which
 * the worker writes without that lock, is a synchronized map instead.
 */
package com.cynonex.common.Load.RecordUpload;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.HttpUpload.BaseHttpUploadCore;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * stopThread shuts the executor down and nothing recreates it, so an addTask after it reaches
 * ExecutorService.submit, which throws RejectedExecutionException.
 */
public class RecordUploadThread {
    private static final String TAG = RecordUploadThread.class.getSimpleName();

    /**
     * Sets both the number of upload cores created up front and the number of pool threads, so at
     * most three UploadTask bodies run at once.
     */
    private static final int CORE_POOL_SIZE = 3;

    /**
     * The what value for the outcome of the record request: arg1 carries dbResId and obj a
     * BaseLoadResult. Messages with any other what value go to notifyActive instead.
     */
    private static final int MSG_ID_GET_EXTENDID_RESULT = 1000;
    // 待完成任务参数列表
    protected ArrayList<RecordUploadData> mReadyTaskList = null;
    // 待完成任务_参数map dbResId为key
    protected Map<Integer, RecordUploadData> mReadyParamMap = null;
    // 待完成任务_链接map dbResId为key
    protected Map<Integer, ArrayList<IOnLoadListener>> mReadyUrlListeners = null;
    // 正在完成任务_链接map dbResId为key
    protected Map<Integer, ArrayList<IOnLoadListener>> mLoadingUrlListeners = null;
    // 正在完成任务_map dbResId为key
    protected Map<Integer, RecordUploadData> mLoadingTasks = null;

    // downloadCore列表及是否忙碌标志(true:忙碌,false:空闲)
    private Map<BaseHttpUploadCore, Boolean> mUploadCores = null;
    /**
     * Maps dbResId to the core uploading it, so cancelTask can reach the running core. The worker
     * puts and removes entries outside the instance lock, which is why this map alone is wrapped
     * with Collections.synchronizedMap.
     */
    private Map<Integer, BaseHttpUploadCore> mLoadingCores = null;

    private ExecutorService mExecutorService = null;

    /**
     * Runs on the Looper thread of mUploadEventHandler, so every listener callback from an upload
     * arrives on that thread, not on a pool thread.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 处理会话通讯结果
            if (msg.what == MSG_ID_GET_EXTENDID_RESULT) {
                if ((msg.obj != null) && (msg.obj instanceof BaseLoadResult)) {
                    activeListener((BaseLoadResult) msg.obj, msg.arg1);
                }
            } else {
                if ((msg.obj != null) && (msg.obj instanceof BaseLoadResult)) {
                    notifyActive((BaseLoadResult) msg.obj);
                }
            }
            return true;
        }
    };

    /**
     * new Handler(callback) binds to the Looper of the thread that constructs this object, so the
     * constructor must run on a thread that has a Looper.
     */
    private Handler mUploadEventHandler = new Handler(mCallback);

    public RecordUploadThread() {
        // 初始化
        mReadyTaskList = new ArrayList<RecordUploadData>();
        mReadyParamMap = new HashMap<Integer, RecordUploadData>();
        mReadyUrlListeners = new HashMap<Integer, ArrayList<IOnLoadListener>>();
        mLoadingTasks = new HashMap<Integer, RecordUploadData>();
        mLoadingUrlListeners = new HashMap<Integer, ArrayList<IOnLoadListener>>();
        mUploadCores = new HashMap<BaseHttpUploadCore, Boolean>();
        // Only this map is wrapped, because UploadTask.run touches it without holding the instance
        // lock.
        mLoadingCores = Collections.synchronizedMap(new HashMap<Integer, BaseHttpUploadCore>());
        // 创建上传核心及线程池
        for (int i = 0; i < CORE_POOL_SIZE; i++) {
            BaseHttpUploadCore uploadCore = new BaseHttpUploadCore();
            // Each core starts marked idle (false) and is handed out later by getIdleUploadCore.
            mUploadCores.put(uploadCore, false);
        }
        // A fixed pool queues extra submissions without a bound, so tasks added beyond three
        // simply wait their turn.
        mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    /**
     * Handles three cases. If the id is already uploading, the listener only joins the loading
     * list. If the id is queued, the listener joins the ready list. Otherwise a new job is queued,
     * sent a wait result and submitted. A listener that joins an existing job gets no wait result.
     * Null input, a negative id or a null listener is rejected.
     */
    public synchronized void addTask(RecordUploadData recordUrlTaskParam) {
        if (recordUrlTaskParam == null || recordUrlTaskParam.dbResId < 0
                || recordUrlTaskParam.listener == null) {
            EvLog.w(TAG, "param error");
            return;
        }

        // checkSameTask
        if (mLoadingTasks.containsKey(recordUrlTaskParam.dbResId)) {
            EvLog.w(TAG, "task is loading:" + recordUrlTaskParam.dbResId);
            ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(recordUrlTaskParam
                    .dbResId);
            // The loading list may be absent here, so one is created holding this listener.
            if (listeners == null) {
                listeners = new ArrayList<IOnLoadListener>();
                mLoadingUrlListeners.put(recordUrlTaskParam.dbResId, listeners);
                listeners.add(recordUrlTaskParam.listener);
            } else {
                if (!listeners.contains(recordUrlTaskParam.listener)) {
                    listeners.add(recordUrlTaskParam.listener);
                }
            }

        } else if (mReadyParamMap.containsKey(recordUrlTaskParam.dbResId)) {
            EvLog.w(TAG, "task exist:" + recordUrlTaskParam.dbResId);
            addUrlListener(recordUrlTaskParam.dbResId, recordUrlTaskParam.listener);
        } else {
            mReadyTaskList.add(recordUrlTaskParam);
            mReadyParamMap.put(recordUrlTaskParam.dbResId, recordUrlTaskParam);
            addUrlListener(recordUrlTaskParam.dbResId, recordUrlTaskParam.listener);
            // Called while the instance lock is held; exParam of the wait result is the dbResId.
            recordUrlTaskParam.listener.onLoad(
                    BaseLoadResult.CreateWaitResult(null, null, recordUrlTaskParam.dbResId));
            // 开启上传任务
            startUpload(recordUrlTaskParam.dbResId);
        }
    }

    // 取消任务(根据RecordResId)
    public synchronized void cancelTask(int dbResId) {
        // addTask never stores a negative id, so nothing could match it.
        if (dbResId < 0) {
            return;
        }
        // For a running upload only the core is cancelled. The loading maps are cleared later, in
        // activeListener, when a terminal status arrives.
        if (mLoadingTasks.containsKey(dbResId)) {
            BaseHttpUploadCore uploadCore = mLoadingCores.get(dbResId);
            if (uploadCore != null) {
                uploadCore.cancel();
            }
        } else if (mReadyParamMap.containsKey(dbResId)) {
            // Removing the job from all three ready structures turns the already submitted
            // UploadTask into a no-op, because getTaskParam then returns null for this id.
            mReadyTaskList.remove(mReadyParamMap.get(dbResId));
            mReadyParamMap.remove(dbResId);
            mReadyUrlListeners.remove(dbResId);
        }
    }

    // 取消任务(根据RecordResId、listener)
    public synchronized void cancelTask(int recordResId, IOnLoadListener listener) {
        // A null listener means the whole task is cancelled, whatever other listeners remain.
        if (listener == null) {
            cancelTask(recordResId);
            return;
        }
        if (recordResId < 0) {
            return;
        }
        // A running upload is cancelled only when its last listener leaves. For example, with
        // listeners A and B, cancelling A keeps the upload going for B.
        if (mLoadingTasks.containsKey(recordResId)) {
            ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(recordResId);
            if (listeners != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
                if (listeners.size() == 0) {
                    BaseHttpUploadCore uploadCore = mLoadingCores.get(recordResId);
                    if (uploadCore != null) {
                        uploadCore.cancel();
                    }
                }
            }
        } else if (mReadyParamMap.containsKey(recordResId)) {
            // removeUrlListener returns true for any non-null listener and deletes the key once
            // the list is empty. So with A and B queued, cancelling A leaves the job, and
            // cancelling B then removes it from the ready list and map.
            if (removeUrlListener(recordResId, listener)) {
                if (!mReadyUrlListeners.containsKey(recordResId)) {
                    mReadyTaskList.remove(mReadyParamMap.get(recordResId));
                    mReadyParamMap.remove(recordResId);
                }
            }
        }
    }

    // 添加监听
    private void addUrlListener(int recordResId, IOnLoadListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // result.
        if (listener != null) {
            ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(recordResId);
            if (listeners == null) {
                listeners = new ArrayList<IOnLoadListener>();
                mReadyUrlListeners.put(recordResId, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    // 移除listener,若该recordResId的listeners为空,删除mReadyUrlListeners中相关的key(listener为null时返回false,否则返回true)
    private boolean removeUrlListener(int recordResId, IOnLoadListener listener) {
        if (listener == null) {
            return false;
        } else {
            ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(recordResId);
            if (listeners != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
                if (listeners.size() == 0) {
                    mReadyUrlListeners.remove(recordResId);
                }
            }
            // Returns true even when the listener was not in the list, or the id had no list at
            // all.
            return true;
        }
    }

    // 开启下载任务
    private void startUpload(int recordResId) {
        EvLog.i(TAG, "add download task :" + recordResId);
        // The task carries only the id and looks up its data when it runs, so a cancel before then
        // is honoured.
        mExecutorService.submit(new UploadTask(recordResId));
    }

    // 关闭线程
    public synchronized void stopThread() {
        // All maps are cleared and every core is cancelled, including cores on loan to running
        // tasks. ExecutorService.shutdown still runs tasks already queued; each finds an empty
        // ready list and returns at once.
        mReadyTaskList.clear();
        mReadyParamMap.clear();
        mReadyUrlListeners.clear();
        mLoadingTasks.clear();
        mLoadingUrlListeners.clear();
        Iterator it = mUploadCores.keySet().iterator();
        while (it.hasNext()) {
            BaseHttpUploadCore uploadCore = (BaseHttpUploadCore) it.next();
            uploadCore.cancel();
        }
        mExecutorService.shutdown();
    }

    // 更新DB并刷新UI相关数据
    private synchronized void notifyActive(BaseLoadResult result) {
        // Upload results must carry the record's dbResId as an Integer in exParam; anything else
        // is dropped.
        if ((result.exParam == null) || !(result.exParam instanceof Integer)) {
            EvLog.w(TAG, "exParam error");
            return;
        }
        int recordResId = (Integer) result.exParam;
        // Results for an id that is no longer loading are ignored, for example those arriving
        // after a terminal status removed it.
        RecordUploadData taskData = mLoadingTasks.get(recordResId);
        if (taskData == null) {
            EvLog.w(TAG, "error");
            return;
        }
        // 更新每个文件的size,更新本条上传任务的size
        if (result.status == LoadStatus.LoadStatus_Loading
                || result.status == LoadStatus.LoadStatus_Complete) {
            // The file's progress is recorded on the task, and the result is rewritten to carry
            // the task's overall curSize and totalSize before listeners see it.
            taskData.updateFileLoadedSize(result.filePath, result.curSize, result.totalSize);
            result.curSize = taskData.curSize;
            result.totalSize = taskData.totalSize;
            // Completion needs both full size and a registered record. For example, curSize 1000
            // of totalSize 1000 with isGetRecordIdSuccess still false is reported as Loading,
            // because the record request runs only after every file is uploaded.
            if (result.curSize < result.totalSize || !taskData.isGetRecordIdSuccess) {
                result.status = LoadStatus.LoadStatus_Loading;
            } else {
                result.status = LoadStatus.LoadStatus_Complete;
                taskData.setUploadSuccess(true);
            }
        }
        // 刷新监听
        activeListener(result, recordResId);
        // 任务结束时,保存本条已上传记录
        if (result.status == LoadStatus.LoadStatus_Complete
                || result.status == LoadStatus.LoadStatus_Cancel
                || result.status == LoadStatus.LoadStatus_Error) {
            // Saves the recorded file sizes on any terminal status that passes through here, so a
            // later addTask can skip files already marked uploaded.
            taskData.saveFileSize();
        }
    }

    // 激活监听器
    private synchronized void activeListener(BaseLoadResult result, int recordResId) {
        // Runs under the instance lock. A listener that calls addTask or cancelTask from onLoad
        // re-enters the lock, which is allowed because Java locks are reentrant.
        ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(recordResId);
        if (listeners != null) {
            if (listeners != null) {
                // Iterates over a copy so a listener may call cancelTask and change this list
                // without causing a ConcurrentModificationException.
                for (IOnLoadListener listener : new ArrayList<IOnLoadListener>(listeners)) {
                    if (listener != null) {
                        listener.onLoad(result);
                    }
                }
            }
            // listeners处理
            if (result.status == LoadStatus.LoadStatus_Complete
                    || result.status == LoadStatus.LoadStatus_Cancel
                    || result.status == LoadStatus.LoadStatus_Error) {
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, result.status.toString() + ",remove listeners");
                }
                // After this, notifyActive ignores further results for the id, and a new addTask
                // for it starts a fresh upload.
                mLoadingUrlListeners.remove(recordResId);
                removeLoadedTask(recordResId);
            }
        }
    }

    /**
     * Runs on a pool thread and blocks on the server call. It reads record metadata and file ids
     * from ResManager and sends them. It returns true for error code 30, or for code 0 with an XML
     * body, and sets isGetRecordIdSuccess in both cases. Only the code 0 path stores the returned
     * soundrecordid.
     */
    private boolean getExtendIdFromDC(RecordUploadData param) {
        // 获取songid、customerid、sharecode、sharecodeid、companycode;
        // recordname、recordscore、recordtime、isoverrite、remark、type、
        // recordfileid、recordftrfileid
        String songId = param.songId;

        String recordName = null;
        String recordScore = null;

        String recordTime = null;
        String type = null;
        String recordFileId = null;
        String recordFeatureFileId = null;
        DataItem songdetail = new DataItem();
        // 获取本地录音数据
        if (param.dbResId >= 0) {
            songdetail = ResManager.getInstance().getResDetailWithResId(param.dbResId);
            if (songdetail != null) {
                recordName = songdetail.getResName(); // recordname
                // A negative score is always sent as the string "-1".
                if (songdetail.getScore() >= 0) {
                    recordScore = String.valueOf(songdetail.getScore());// recordscore
                } else {
                    recordScore = "-1";
                }
                recordTime = String.valueOf(songdetail.getTimeLength()); // recordtime
                type = songdetail.getRecordType();// type
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.v(TAG, songdetail.getResName() + "," + songdetail.getScore() + ","
                            + songdetail.getTimeLength() + "," + songdetail.getSongID());

                }
            }

            // File types 3 and 6 both fill recordFileId, so when several such entries exist the
            // last one in list order wins. Type 4 fills the feature file id.
            List<DataItem> fileList = new ArrayList<DataItem>();
            boolean getFileList = ResManager.getInstance().getFileInfoWithResId(param.dbResId,
                    fileList);
            if (getFileList) {// 录音文件
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, "here " + fileList.size());
                }
                for (int i = 0; i < fileList.size(); i++) {
                    DataItem file = fileList.get(i);
                    if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                        EvLog.i(TAG, "" + i + "," + file.getFileType());
                    }
                    if (file.getFileType() == 3) {
                        recordFileId = file.getFileUrl();// recordfileid
                    } else if (file.getFileType() == 6) {
                        recordFileId = file.getFileUrl();// recordfileid
                    } else if (file.getFileType() == 4) {
                        recordFeatureFileId = file.getFileUrl();// recordftrfileid
                    }
                }

            }
        }
        if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
            EvLog.i(TAG, "" + recordFileId + "," + recordFeatureFileId);
        }

        // 服务器交互
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D506";
        requestParam.mRequestMap.put("songid", songId);
        requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState()
                .getCustomID());// customerid:客户编号
        // Falls back to the song name when the record detail is missing or has no name. This
        // lookup also runs when dbResId is negative.
        if (recordName == null) {
            songdetail = ResManager.getInstance().getSongInfoWithResId(param.dbResId);
            if (songdetail != null) {
                recordName = songdetail.getSongName(); // recordname
            }
        }
        // 获取录音权限相关信息
        String shareCode = ResManager.getInstance().getRecordShareCodeWithResId(
                param.dbResId);
        String shareCodeId = ResManager.getInstance().getRecordShareCodeIdWithResId(
                param.dbResId);
        String companyCode = ResManager.getInstance().getRecordCompanyCodeWithResId(
                param.dbResId);
        // Values from ResManager are put in as returned, nulls included.
        requestParam.mRequestMap.put("sharecode", shareCode);
        requestParam.mRequestMap.put("sharecodeid", shareCodeId);
        requestParam.mRequestMap.put("companycode", companyCode);

        requestParam.mRequestMap.put("recordname", recordName);
        requestParam.mRequestMap.put("recordscore", recordScore);// recordscore
        requestParam.mRequestMap.put("recordtime", recordTime);// recordtime
        requestParam.mRequestMap.put("isoverrite", "1");// 是否覆盖同名录音
        requestParam.mRequestMap.put("remark", getRemarkOfLocalRecord(param.dbResId));// remark
                                                                                      // :
                                                                                      // 备注信息
        requestParam.mRequestMap.put("type", type);// 录音来源
        requestParam.mRequestMap.put("recordfileid", recordFileId);// recordfileid：录音文件ID
        requestParam.mRequestMap.put("recordftrfileid", recordFeatureFileId);// recordftrfileid：声纹特征文件ID
        boolean ret = false;
        // A null packet ends the call with false; the earlier ret = true below only matters if one
        // of the error-code branches keeps it.
        ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(requestParam);
        if (resultPacket == null) {
            return false;
        } else {
            ret = true;
        }
        // Code 30 counts as success without updating ResManager with any id.
        if (resultPacket.mErrorCode == 30) {
            param.isGetRecordIdSuccess = true;
            ret = true;
        } else if (resultPacket.mErrorCode == 0
                && resultPacket.mXmlInfo != null) {
            DataItem dataItem = new DataItem();
            int resId = param.dbResId;
            if (resId >= 0) {
                // Stores the server's soundrecordid as the extend id, together with the current
                // customer id, before the success flag is set.
                dataItem.setExtendID(resultPacket.mXmlInfo.getBodyAttribute("soundrecordid"));
                dataItem.setUserID(EvAppState.getInstance().getCustomerState().getCustomID());
                // 保存数据到DC
                ResManager.getInstance().UpdateResDetail(resId, dataItem, true);
                param.isGetRecordIdSuccess = true;
            } else {
                ret = false;
            }
        } else {
            // Any other code returns false and leaves isGetRecordIdSuccess unchanged.
            ret = false;
        }

        return ret;
    }

    private String getRemarkOfLocalRecord(int resId) {
        return ResManager.getInstance().getRecordRemark(resId);
    }

    /**
     * Scans for a core flagged false and marks it busy. Changing the map during the scan works
     * only because the method returns straight after. When every core is busy, a new one is
     * created and kept, and cores are never removed from the pool.
     */
    private synchronized BaseHttpUploadCore getIdleUploadCore() {
        if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
            EvLog.i(TAG, "get idle downloadCore");
        }
        Iterator it = mUploadCores.keySet().iterator();
        while (it.hasNext()) {
            BaseHttpUploadCore uploadCore = (BaseHttpUploadCore) it.next();
            if (!mUploadCores.get(uploadCore)) {
                mUploadCores.remove(uploadCore);
                mUploadCores.put(uploadCore, true);
                return uploadCore;
            }
        }
        BaseHttpUploadCore uploadCore = new BaseHttpUploadCore();
        mUploadCores.put(uploadCore, true);
        return uploadCore;
    }

    // 设置下载核心空闲
    private synchronized void setUploadCoreIdle(BaseHttpUploadCore core) {
        // Marking the core idle lets getIdleUploadCore hand it to the next task.
        mUploadCores.remove(core);
        mUploadCores.put(core, false);
    }

    // 获取任务参数,并将任务添加到mLoadingTasks及mLoadingUrlListeners,并从mReadyTaskList和mReadyParamMap中移除
    private synchronized RecordUploadData getTaskParam(int resId) {
        // Returns null when the job was cancelled or cleared before this worker ran. Moving the
        // job and its listener list from ready to loading under one lock means a concurrent
        // addTask always sees the job in exactly one state.
        if (mReadyTaskList.size() == 0) {
            EvLog.i(TAG, "task size = 0");
            return null;
        }
        RecordUploadData task = mReadyParamMap.get(resId);
        if (task == null) {
            EvLog.i(TAG, "task null for " + resId);
            return null;
        }
        mReadyTaskList.remove(task);
        mReadyParamMap.remove(resId);
        mLoadingTasks.put(resId, task);
        mLoadingUrlListeners.put(resId, mReadyUrlListeners.get(resId));
        mReadyUrlListeners.remove(resId);
        if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
            EvLog.i(TAG, "return task ");
        }
        return task;
    }

    // 移除已完成下载数据
    private synchronized void removeLoadedTask(Integer resId) {
        // Skips the removal when there are no loading tasks.
        if (mLoadingTasks.size() == 0) {
            return;
        }
        mLoadingTasks.remove(resId);
    }

    /**
     * Holds only the record id; all job data is fetched when the task starts running.
     */
    class UploadTask implements Runnable {

        private int resId = -1;

        public UploadTask(int recordResId) {
            resId = recordResId;
        }

        @Override
        public void run() {
            RecordUploadData task = getTaskParam(resId);
            if (task != null) {
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, "task not null");
                }

                BaseHttpUploadCore uploadCore = getIdleUploadCore();
                // Registered before the first upload call, so cancelTask can cancel the core while
                // files are being sent.
                mLoadingCores.put(resId, uploadCore);

                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, "start upload record:" + resId);
                }
                boolean bUploadFailed = false;
                // The handler is attached only for the file loop and detached before the record
                // request, so progress messages routed to notifyActive cover file uploads only.
                uploadCore.setHandler(mUploadEventHandler);
                for (RecordFileUploadData file : task.files.values()) {
                    // Files already uploaded are skipped, and the first failure stops the loop
                    // without trying the rest.
                    if (file.isUploadSuccess) {
                        continue;
                    }
                    String fileId = uploadCore.upload(file.loadParam);
                    if (fileId == null) {
                        EvLog.i(TAG, "upload error:" + file.loadParam.filePath);
                        bUploadFailed = true;
                        break;
                    } else {
                        // The remote id returned by upload is recorded against the file's local
                        // path.
                        task.updateFileRemoteId(file.filePath, fileId);
                    }
                }
                uploadCore.setHandler(null);
                // After a failed file this method posts nothing, and the loading entry stays until
                // a terminal status reaches activeListener through the handler.
                if (!bUploadFailed) {
                    if (getExtendIdFromDC(task) == false) {
                        Message msg = mUploadEventHandler
                                .obtainMessage(MSG_ID_GET_EXTENDID_RESULT);
                        // The error result carries dbResId and goes straight to activeListener, so
                        // listeners get Error and are then removed without passing through
                        // notifyActive.
                        msg.obj = BaseLoadResult.CreateErrorResult(null, null, "获取录音ID失败",
                                task.dbResId);
                        msg.arg1 = task.dbResId;
                        mUploadEventHandler.sendMessage(msg);
                    } else {
                        Message msg = mUploadEventHandler
                                .obtainMessage(MSG_ID_GET_EXTENDID_RESULT);
                        // Reports totalSize as both current and total size, giving listeners a
                        // Complete result for the whole record.
                        msg.obj = BaseLoadResult.CreateFinishResult(null, null, task.totalSize,
                                task.totalSize, null, task.dbResId);
                        msg.arg1 = task.dbResId;
                        mUploadEventHandler.sendMessage(msg);
                    }
                }

                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, "end upload record:" + resId);
                }
                // The core is released whatever the outcome; once it is removed from
                // mLoadingCores, cancelTask can no longer reach it.
                mLoadingCores.remove(resId);
                setUploadCoreIdle(uploadCore);

            } else {
                EvLog.i(TAG, "task null");
            }

        }

    }

}
