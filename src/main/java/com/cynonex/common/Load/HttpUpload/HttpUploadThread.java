/*
 * Runs HTTP uploads in one of two ways: directly on the caller's thread through a shared core, or
 * queued on a fixed pool of two worker threads. addTask keys each queued task by its file path, or
 * by the MD5 of its bytes when no path is given, and merges duplicates into one upload with
 * several listeners. When a worker calls getTaskParam, the task moves from the ready maps to the
 * loading maps. The worker then borrows an idle core, and the task is unregistered once upload
 * returns. Result messages posted to mUploadEventHandler reach activeListener, which passes them
 * to every loading listener. Every access to the shared maps synchronizes on this object.
 */
package com.cynonex.common.Load.HttpUpload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.Core.Upload.BaseUploadParam;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步上传线程，用于异步上传文件
 * 上传通过线程池并发上传文件，目前设定的默认线程数量是2, 修改CORE_POOL_SIZE值可以更改线程池数量
 */
public class HttpUploadThread {
    private static final String TAG = HttpUploadThread.class.getSimpleName();

    /**
     * 上传线程池size
     */
    private static final int CORE_POOL_SIZE = 2;

    /**
     * 准备任务队列
     */
    protected ArrayList<BaseUploadParam> mReadyTaskList = null;

    /**
     * 用filePath做key用于检查重复的任务
     */
    protected Map<String, BaseUploadParam> mReadyParamMap = null;

    /**
     * 用filePath做key的等待任务监听队列
     */
    protected Map<String, ArrayList<IOnLoadListener>> mReadyFileListeners = null;

    /**
     * 用filePath做key的正在上传任务监听队列
     */
    protected Map<String, ArrayList<IOnLoadListener>> mLoadingFileListeners = null;

    /**
     * 正在上传的任务列表
     */
    protected Map<String, BaseUploadParam> mLoadingTasks = null;

    /**
     * 正在上传的核心类, 用于cancel的正在队列
     */
    protected BaseHttpUploadCore mUploadCore = null;

    /**
     * 异步上传核心类及其是否占用的标志
     */
    private Map<BaseHttpUploadCore, Boolean> mUploadCores = null;

    /**
     * Fixed pool of CORE_POOL_SIZE threads, so at most two UploadTasks upload at once and later
     * submissions wait in the executor's queue.
     */
    private ExecutorService mExecutorService = null;

    /**
     * Ignores messages whose obj is not a BaseLoadResult. It returns true so the message counts as
     * handled.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof BaseLoadResult) {
                activeListener((BaseLoadResult) msg.obj);
            }
            return true;
        }
    };

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * this object. That thread needs a Looper, and listener callbacks from activeListener run on
     * it.
     */
    private Handler mUploadEventHandler = new Handler(mCallback);

    public HttpUploadThread() {

        mReadyTaskList = new ArrayList<BaseUploadParam>();
        mReadyParamMap = new HashMap<String, BaseUploadParam>();
        mReadyFileListeners = new HashMap<String, ArrayList<IOnLoadListener>>();
        mLoadingTasks = new HashMap<String, BaseUploadParam>();
        // mLoadingCores is declared further down, but its null initializer runs before this
        // constructor body, so the map assigned here is kept.
        mLoadingCores = new HashMap<String, BaseHttpUploadCore>();
        mLoadingFileListeners = new HashMap<String, ArrayList<IOnLoadListener>>();

        // Core reserved for the synchronous uploads. It is separate from the pooled cores in
        // mUploadCores.
        mUploadCore = new BaseHttpUploadCore();
        mUploadCores = new HashMap<BaseHttpUploadCore, Boolean>();
        // Pre-creates one idle core per pool thread, all flagged false (not in use).
        for (int i = 0; i < CORE_POOL_SIZE; i++) {
            BaseHttpUploadCore core = new BaseHttpUploadCore();
            mUploadCores.put(core, false);
        }
        mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    /**
     * 正在上传的核心类, 用于cancel的正在队列
     */
    protected Map<String, BaseHttpUploadCore> mLoadingCores = null;

    /**
     * 同步文件上传。 如果不需要更改data数据，建议使用这个方法，效率高一些，且不占用内存！
     *
     * @return 返回上传之后的urlID
     */
    public String uploadSync(String filePath) {
        // A new core is created only when the shared core reports it is loading, so concurrent
        // synchronous calls do not share one core.
        BaseHttpUploadCore coreTemp = mUploadCore;

        // 判断mUploadCore是否已经占用，没有占用就用自己的mUploadCore.开始上传并返回
        if (coreTemp.isLoading()) {
            // 如果占用了，那就在本地new一个
            coreTemp = new BaseHttpUploadCore();
        }
        return coreTemp.uploadSync(filePath);
    }

    /**
     * 同步内存文件上传
     * 
     * @param srcBytes 文件二进制数据
     * @param suffixName 后台文件名的后缀名
     * @return 返回上传之后的urlID
     */
    public String uploadSync(byte[] srcBytes, String suffixName) {

        BaseHttpUploadCore coreTemp = mUploadCore;

        // 判断mUploadCore是否已经占用，没有占用就用自己的mUploadCore.开始上传并返回
        if (coreTemp.isLoading()) {
            // 如果占用了，那就在本地new一个
            coreTemp = new BaseHttpUploadCore();
        }
        return coreTemp.uploadSync(srcBytes, suffixName);
    }

    /**
     * Without a listener the call only logs a warning and uploads nothing, because the result
     * would have nowhere to go.
     */
    public void upload(final byte[] srcBytes, final String suffixName,
            final IOnLoadListener listener) {
        if (listener == null) {
            EvLog.w(TAG, "listener should not be null!!!");
        } else {
            new AsyncTaskCompat<Object, Object, Object>() {

                String fileId = null;

                @Override
                protected Object doInBackground(Object... params) {

                    // Runs the synchronous byte upload in the background, and the file id is kept
                    // in a field for onPostExecute.
                    fileId = uploadSync(srcBytes, suffixName);

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Any non-null file id counts as success, and the listener gets a finish
                    // result of 1 of 1 carrying that id. A null id yields an error result.
                    if (fileId != null) {
                        if (listener != null) {
                            listener.onLoad(BaseLoadResult.CreateFinishResult(null, null, 1, 1,
                                    fileId,
                                    null));
                        }
                    } else {
                        if (listener != null) {
                            listener.onLoad(BaseLoadResult.CreateErrorResult(null, null, null,
                                    null));
                        }
                    }
                    super.onPostExecute(result);
                }

            }.executeParallely();
        }
    }

    /**
     * 获取当前任务及等待列表
     * 
     * @return 当前任务及等待列表
     */
    public synchronized Map<String, Boolean> getTaskList() {
        // Maps each key to true when it is uploading and false when it is waiting. Keys are file
        // paths or byte MD5s.
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        for (String fileid : mLoadingTasks.keySet()) {
            map.put(fileid, true);
        }
        for (String fileid : mReadyParamMap.keySet()) {
            map.put(fileid, false);
        }
        return map;
    }

    /**
     * 申请上传文件资源，此方法用于外部的文件上传请求调用
     * 
     * @param taskParam 上传参数
     */
    public synchronized void addTask(BaseUploadParam taskParam) {
        if (taskParam != null) {
            // Byte-only params get the MD5 of their content as key. For example, adding the same
            // byte array twice yields the same key, so the second call only adds a listener.
            // usingFilePath false marks the key as not being a real path.
            if (EvStringUtil.isEmpty(taskParam.filePath) && taskParam.srcBytes != null
                    && taskParam.srcBytes.length > 0) {
                taskParam.filePath = MD5Util.getMD5String(taskParam.srcBytes);
                taskParam.usingFilePath = false;
            }
        }
        // Rejects null params, params without a listener, and params that rely on a file path that
        // is empty.
        if (taskParam == null || (taskParam.usingFilePath && TextUtils.isEmpty(taskParam.filePath))
                || taskParam.listener == null) {
            // 请求上传的资源是空的
            EvLog.w(TAG, "param error");
            return;
        }
        // 资源如果正在上传，则不再重复上传
        if (mLoadingTasks.containsKey(taskParam.filePath)) {
            // 重复添加了正在上传的相同任务，跳过并输出日志
            if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                EvLog.w(TAG, "task is loading:" + taskParam.filePath);
            }

            // 监听队列中没有，则添加监听
            ArrayList<IOnLoadListener> listenerList = mLoadingFileListeners.get(taskParam.filePath);
            // 已经启动了上传，且此上传项目的监听队列需要更新，则进行更新
            if (listenerList == null) {
                listenerList = new ArrayList<IOnLoadListener>();
                mLoadingFileListeners.put(taskParam.filePath, listenerList);
                listenerList.add(taskParam.listener);
            } else if (!listenerList.contains(taskParam.listener)) {
                listenerList.add(taskParam.listener);
            }
        } else if (mReadyParamMap.containsKey(taskParam.filePath)) {
            // 重复添加了等待上传的相同任务，跳过并输出日志
            if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                EvLog.w(TAG, "task exist:" + taskParam.filePath);
            }
            // 防止重复添加，仅添加listener
            addFileListener(taskParam.filePath, taskParam.listener);

        } else {
            // 根据taskParam存入上传等待队列
            mReadyTaskList.add(taskParam);
            mReadyParamMap.put(taskParam.filePath, taskParam);
            addFileListener(taskParam.filePath, taskParam.listener);
            // 通知进入等待状态
            taskParam.listener.onLoad(BaseLoadResult.CreateWaitResult(taskParam.url,
                    taskParam.filePath,
                    taskParam.owner));
            // 开启上传
            startUpload(taskParam.filePath);
        }
    }

    /**
     * 取消申请上传文件资源
     * 先检查正在上传队列, 再检查是否已存在等待上传队列
     * 
     * @param filepath
     */
    public synchronized void cancelTask(String filepath) {

        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        // 已经在正在上传队列中，则取消上传并返回
        if (checkCancelLoadintTask(filepath)) {
            return;
        }
        // A waiting task is removed with its listeners. Its UploadTask is still in the executor,
        // but it will find no param in getTaskParam and end.
        if (mReadyParamMap.containsKey(filepath)) {
            // 从等待上传队列中删除此参数
            mReadyTaskList.remove(mReadyParamMap.get(filepath));
            mReadyParamMap.remove(filepath);
            mReadyFileListeners.remove(filepath);
        }
    }

    /**
     * 检查是否存在正在上传队列，如果存在，执行取消上传
     * 
     * @param filepath
     * @return 是否存在正在上传的任务
     */
    private boolean checkCancelLoadintTask(String filepath) {
        // Returns true only when a core is registered for the key. A task already moved to loading
        // whose worker has not yet stored its core yields false.
        if (mLoadingTasks.containsKey(filepath)) {
            BaseHttpUploadCore httpUploader = mLoadingCores.get(filepath);
            if (httpUploader != null) {
                // 取消上传
                httpUploader.cancel();
                return true;
            }
        }

        return false;
    }

    /**
     * 取消申请上传文件资源
     * 如果没有在上传队列中，直接从等待上传中移除
     * 
     * @param filepath
     * @param listener
     */
    public synchronized void cancelTask(String filepath, IOnLoadListener listener) {

        // With no listener, the whole task is cancelled as in the single-argument form.
        if (listener == null) {
            cancelTask(filepath);
            return;
        }
        // 请求取消上传的文件路径是空的
        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        // 等待上传队列没该任务
        if (!mReadyParamMap.containsKey(filepath)) {
            return;
        }

        // Example: a waiting task with listeners A and B loses A and keeps running for B. Removing
        // B empties the list, which drops the listener entry, and the block below then removes the
        // task itself.
        if (!removeUrlListener(filepath, listener)) {
            // 如果没有移除成功，则退出
            return;
        }
        // 如果任务上面没有listener 则删除该任务
        if (!mReadyFileListeners.containsKey(filepath)) {
            // 从等待上传队列中删除此参数
            mReadyTaskList.remove(mReadyParamMap.get(filepath));
            mReadyParamMap.remove(filepath);

        }
    }

    /**
     * Creates the waiting listener list on first use and ignores a listener that is already
     * present, so each listener is notified once per event.
     */
    private void addFileListener(String filePath, IOnLoadListener listener) {
        if (listener != null) {
            // 监听队列中没有，则添加监听
            ArrayList<IOnLoadListener> listenerList = mReadyFileListeners.get(filePath);
            if (listenerList == null) {
                listenerList = new ArrayList<IOnLoadListener>();
                mReadyFileListeners.put(filePath, listenerList);
            }
            if (!listenerList.contains(listener)) {
                listenerList.add(listener);
            }
        }
    }

    /**
     * 取消某个监听，但不影响其它监听
     * 
     * @param filePath
     * @param listener
     * @return 移除监听成功
     */
    private boolean removeUrlListener(String filePath, IOnLoadListener listener) {
        // Returns true even when the listener was not in the list, and also when no list exists.
        // Only a null listener returns false.
        if (listener == null) {
            return false;
        }

        ArrayList<IOnLoadListener> listeners = mReadyFileListeners.get(filePath);
        if (listeners == null) {
            return true;
        }
        if (listeners.contains(listener)) {
            // 监听之中已经含有此监听，则移除
            listeners.remove(listener);
        }
        // An empty list is removed from the map, which is the signal cancelTask uses to drop the
        // task.
        if (listeners.size() == 0) {
            // 监听队列为空
            mReadyFileListeners.remove(filePath);
        }
        return true;
    }

    /**
     * 将上传任务提交到线程池
     */
    private void startUpload(String filePath) {

        if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
            EvLog.i(TAG, "add upload task :" + filePath);
        }
        // Each submission carries only the key. The param is fetched when the worker runs, so a
        // cancel made before then removes the work.
        mExecutorService.submit(new UploadTask(filePath));

    }

    /**
     * 关闭上传线程, 此代码可能在任意线程上被调用
     * 
     */
    public synchronized void stopThread() {

        // 清除等待队列，及互斥器
        mReadyTaskList.clear();
        mReadyParamMap.clear();
        mReadyFileListeners.clear();
        // 先把正在上传的文件列表里面的任务释放掉
        mLoadingTasks.clear();
        mLoadingFileListeners.clear();

        // 取消所有上传核心类的上传
        for (BaseHttpUploadCore key : mUploadCores.keySet()) {
            key.cancel();
        }
        // shutdown lets running and already-queued tasks finish but accepts no new ones. An
        // addTask after this point will fail to submit.
        mExecutorService.shutdown();

        if (mUploadCore != null) {
            mUploadCore.cancel();
        }
    }

    /**
     * 激活监听器
     * 
     * @param result
     */
    private synchronized void activeListener(BaseLoadResult result) {
        // Runs on the handler's thread. Each listener registered for the result's key receives the
        // same result object.
        ArrayList<IOnLoadListener> listeners = mLoadingFileListeners.get(result.filePath);
        if (listeners != null) {
            for (IOnLoadListener iOnLoadListener : listeners) {
                if (iOnLoadListener != null) {
                    iOnLoadListener.onLoad(result);
                }
            }
            // 移除上传完成、取消和出错的监听
            if (result.status == LoadStatus.LoadStatus_Complete
                    || result.status == LoadStatus.LoadStatus_Cancel
                    || result.status == LoadStatus.LoadStatus_Error) {
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, result.status.toString() + ",remove listeners");
                }
                mLoadingFileListeners.remove(result.filePath);
            }
        }

    }

    /**
     * 任务线程，用于上传
     * 
     */
    class UploadTask implements Runnable {
        /**
         * 参数
         */
        private String key = null;

        public UploadTask(String key) {
            this.key = key;
        }

        @Override
        public void run() {

            // 取出参数来执行上传
            BaseUploadParam taskParams = getTaskParam(key);
            if (taskParams == null) {
                EvLog.i(TAG, "task null");
            } else {
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, "task not null");
                }
                // The core receives the event handler so that its results reach activeListener
                // during this upload.
                BaseHttpUploadCore uploadCore = getIdleUploadCore();
                uploadCore.setHandler(mUploadEventHandler);
                // 把上传核心类放入正在上传队列
                synchronized (HttpUploadThread.this) {
                    // Registering the core under the key lets checkCancelLoadintTask cancel this
                    // upload while it runs.
                    mLoadingCores.put(key, uploadCore);
                }
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, "start upload:" + taskParams.filePath);
                }
                uploadCore.upload(taskParams);
                if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
                    EvLog.i(TAG, "end upload:" + taskParams.filePath);
                }
                // Teardown order: unregister the core for cancel, detach the handler, return the
                // core to the pool, then remove the key from loading. After that, addTask treats
                // the same key as new.
                synchronized (HttpUploadThread.this) {
                    mLoadingCores.remove(key);
                }
                // 重设回调为空
                uploadCore.setHandler(null);
                setUploadCoreIdle(uploadCore);
                // 从正在上传队列中移除
                removeLoadedTask(key);
            }
        }
    }

    /**
     * 从上传核心类中取得一个空闲的
     * 
     * @return 空闲的上传核心类
     */
    private synchronized BaseHttpUploadCore getIdleUploadCore() {
        if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
            EvLog.i(TAG, "get idle uploadCore");
        }
        // Returns the first core flagged false and flags it true. The map is changed only right
        // before return, so the loop never continues over a modified key set.
        for (BaseHttpUploadCore key : mUploadCores.keySet()) {
            if (!mUploadCores.get(key)) {
                // 没有占用，就置为占用并返回
                mUploadCores.remove(key);
                mUploadCores.put(key, true);
                return key;
            }
        }
        // 没有空闲的上传核心类，就新建一个置为占用并返回
        BaseHttpUploadCore key = new BaseHttpUploadCore();
        mUploadCores.put(key, true);
        return key;
    }

    /**
     * 设置上传核心类闲置
     * 
     * @param httpUploader
     */
    private synchronized void setUploadCoreIdle(BaseHttpUploadCore httpUploader) {
        // Clears the busy flag so getIdleUploadCore can hand this core out again.
        mUploadCores.remove(httpUploader);
        mUploadCores.put(httpUploader, false);
    }

    /**
     * 从准备队列中取一个参数，并同时删除这个队列中的参数
     * 同时将其加入正在上传队列
     * 
     * @return 返回上传参数
     */
    private synchronized BaseUploadParam getTaskParam(String key) {
        // An empty ready list means this key was cancelled or cleared by stopThread, so there is
        // nothing to upload.
        if (mReadyTaskList.size() == 0) {
            EvLog.i(TAG, "task size = 0");
            return null;
        }
        BaseUploadParam taskParam = mReadyParamMap.get(key);
        if (taskParam == null) {
            EvLog.i(TAG, "task null for " + key);
            return null;
        }
        mReadyTaskList.remove(taskParam);
        // 在另一表中也要删除
        mReadyParamMap.remove(key);
        // 添加到正在上传队列(filePath,对应的param);
        mLoadingTasks.put(key, taskParam);

        // 存入正在上传资源的回调监听,按照filePath做key
        mLoadingFileListeners.put(key, mReadyFileListeners.get(key));
        // 等待上传的监听回调队列中可以删除
        mReadyFileListeners.remove(key);
        if (CommonLogUtil.UPLOAD_LOG_ENABLE) {
            EvLog.i(TAG, "return task ");
        }

        return taskParam;
    }

    /**
     * 从正在上传的任务中移除任务
     * 
     * @param key
     */
    private synchronized void removeLoadedTask(String key) {
        // Returns early when nothing is loading, for example after stopThread has cleared the map.
        if (mLoadingTasks.size() == 0) {
            return;
        }

        mLoadingTasks.remove(key);
    }

}
