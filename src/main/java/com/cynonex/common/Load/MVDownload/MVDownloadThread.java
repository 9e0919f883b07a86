/*
 * Queues MV downloads keyed by database resource id and runs each one on a single-thread executor.
 * addTask records a task in the ready structures and submits a DownloadTask for its id. When the
 * task runs, it moves the task into the loading maps, borrows a download core and blocks until the
 * download ends. Results come back through mDownloadEventHandler to activeListener, which updates
 * the task status, notifies the task's listeners and, on completion, cancel or error, drops the
 * task. The synchronized methods guard the shared maps; mLoadingCores is a synchronized map
 * because DownloadTask.run writes it outside this object's lock.
 */
package com.cynonex.common.Load.MVDownload;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.Download.DownloadUtil;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpDownload.BaseHttpDownloadCore;
import com.cynonex.common.Load.SongDownload.SongDownloadThread;
import com.cynonex.common.data.MV.MVStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MVDownloadThread {

	private static final String TAG = SongDownloadThread.class.getSimpleName();

	/**
	 * Sizes both the preallocated core pool and the executor, so downloads run one at a time in
	 * submission order.
	 */
	private static final int CORE_POOL_SIZE = 1; // 同时下载的个数

	/** 待下载的任务列表 */
	protected ArrayList<MVDownloadData> mReadyTaskList = null;
	/**
	 * Maps id to task and mirrors mReadyTaskList; duplicate checks and lookups use this map.
	 */
	protected Map<Integer, MVDownloadData> mReadyParamMap = null;
	/** 待下载的回调接口列表，与任务列表一一对应 */
	protected Map<Integer, ArrayList<IOnLoadListener>> mReadyUrlListeners = null;
	/** 正在下载的接口列表，与任务列表一一对应 */
	protected Map<Integer, ArrayList<IOnLoadListener>> mLoadingUrlListeners = null;
	/** 正在下载的任务列表 */
	protected Map<Integer, MVDownloadData> mLoadingTasks = null;

	/** 网络下载对象，使用多个实例以支持并发请求 */
	private Map<BaseHttpDownloadCore, Boolean> mDownloadCores = null;
	/**
	 * Maps id to the core running its download, so cancelTask can reach it.
	 */
	private Map<Integer, BaseHttpDownloadCore> mLoadingCores = null;

	/** 线程池 */
	private ExecutorService mExecutorService = null;

	/**
	 * Notified with the MV id after each completed download.
	 */
	private ArrayList<IOnMVLoadedNumChangedListener> mOnMvNumChangedListeners = null;

	public MVDownloadThread() {
		mReadyTaskList = new ArrayList<MVDownloadData>();
		mReadyParamMap = new HashMap<Integer, MVDownloadData>();
		mReadyUrlListeners = new HashMap<Integer, ArrayList<IOnLoadListener>>();
		mLoadingTasks = new HashMap<Integer, MVDownloadData>();
		mLoadingUrlListeners = new HashMap<Integer, ArrayList<IOnLoadListener>>();

		// A value of false means the core is idle and true means it is borrowed; cores are never
		// removed from this map.
		mDownloadCores = new HashMap<BaseHttpDownloadCore, Boolean>();
		mLoadingCores = Collections.synchronizedMap(new HashMap<Integer, BaseHttpDownloadCore>());

		// 创建下载轻量级对象
		for (int i = 0; i < CORE_POOL_SIZE; i++) {
			BaseHttpDownloadCore core = new BaseHttpDownloadCore();
			mDownloadCores.put(core, false); // 新创建的一定是空闲对象
		}
		// 创建下载线程池
		mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);

		mOnMvNumChangedListeners = new ArrayList<IOnMVLoadedNumChangedListener>();
	}

	public void addMvNumChangedListener(IOnMVLoadedNumChangedListener listener) {
		if (listener == null)
			return;
		if (!mOnMvNumChangedListeners.contains(listener)) {
			mOnMvNumChangedListeners.add(listener);
		}
	}

	public void removeMvNumChangedListener(IOnMVLoadedNumChangedListener listener) {
		if (listener == null)
			return;
		if (mOnMvNumChangedListeners.contains(listener)) {
			mOnMvNumChangedListeners.remove(listener);
		}
	}

	/**
	 * 添加下载任务，并设置下载完成后的文件的本地存储路径
	 * 
	 * @param taskParam
	 */
	public synchronized void addTask(MVDownloadData taskParam) {
		// Rejects a null task or a negative id; id 0 is accepted.
		if (null == taskParam || taskParam.mvDBResId < 0) {
			EvLog.w(TAG, "param error");
			return;
		}

		if (mLoadingTasks.containsKey(taskParam.mvDBResId)) {
			// 在下载列表中
			EvLog.w(TAG, "task is loading:" + taskParam.mvDBResId);
			if (taskParam.listener != null) {
				ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(taskParam.mvDBResId);
				// The list can be null here because getTaskParam moves whatever mReadyUrlListeners
				// held, and a task queued without a listener has no entry.
				if (listeners == null) {
					listeners = new ArrayList<IOnLoadListener>();
					mLoadingUrlListeners.put(taskParam.mvDBResId, listeners);
					listeners.add(taskParam.listener);
				} else {
					if (!listeners.contains(taskParam.listener)) {
						listeners.add(taskParam.listener);
					}
				}
			}
			return;
		}

		// A task that is already queued only gains the listener; no second Runnable is submitted.
		if (mReadyParamMap.containsKey(taskParam.mvDBResId)) {
			// 在等待下载列表中
			EvLog.w(TAG, "task exist:" + taskParam.mvDBResId);
			addUrlListener(taskParam.mvDBResId, taskParam.listener);
			return;
		}

		mReadyTaskList.add(taskParam);
		mReadyParamMap.put(taskParam.mvDBResId, taskParam);
		addUrlListener(taskParam.mvDBResId, taskParam.listener);
		// Only the caller's listener gets the wait result, and it gets it synchronously before the
		// Runnable is submitted.
		taskParam.updateStatus(MVStatus.MV_STATUS_WAIT_LOADING); // 标记状态为等待中
		if (taskParam.listener != null) {
			taskParam.listener.onLoad(BaseLoadResult.CreateWaitResult(null, null, taskParam.mvDBResId));
		}
		
		// 创建下载任务
		startDownload(taskParam.mvDBResId);
	}

	/**
	 * 取消某个MV下载任务，停止并释放所有监听
	 * 
	 * @param mvDbResId
	 */
	public synchronized void cancelTask(int mvDbResId) {
		if (mvDbResId < 0)
			return;

		// This only asks the core to stop; the Cancel result that then reaches activeListener does
		// the cleanup.
		if (mLoadingTasks.containsKey(mvDbResId)) {
			BaseHttpDownloadCore downloadCore = mLoadingCores.get(mvDbResId);
			if (downloadCore != null) {
				downloadCore.cancel();
			}
			return;
		}

		if (mReadyParamMap.containsKey(mvDbResId)) {
			// A queued task and its listeners are dropped, but its Runnable is still submitted
			// and finds nothing in getTaskParam.
			mReadyTaskList.remove(mReadyParamMap.get(mvDbResId));
			mReadyParamMap.remove(mvDbResId);
			mReadyUrlListeners.remove(mvDbResId);
		}
	}
	
	/**
	 * 取消指定下载任务的指定监听
	 * 
	 * @param mvDbResId
	 * @param listener
	 */
	public synchronized void cancelTask(int mvDbResId, IOnLoadListener listener) {
		// A null listener means a full cancel of the task.
		if (null == listener) {
			cancelTask(mvDbResId);
		} else {
			if (mvDbResId < 0)
				return;

			if (mLoadingTasks.containsKey(mvDbResId)) {
				ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(mvDbResId);
				if (listeners != null) {
					if (listeners.contains(listener)) {
						listeners.remove(listener);
					}
					// Removing the last listener stops the running download; a task with no
					// listener list is left running.
					if (listeners.size() == 0) {
						BaseHttpDownloadCore downloadCore = mLoadingCores.get(mvDbResId);
						if (downloadCore != null) {
							downloadCore.cancel();
						}
					}
				}
				
				return;
			}

			if (mReadyParamMap.containsKey(mvDbResId)) {
				// removeUrlListener returns true for any non-null listener, so the task is dropped
				// only once its list is emptied. Example: with listeners A and B queued,
				// cancelling A keeps the task, and cancelling B removes the list entry and then
				// the task.
				if (removeUrlListener(mvDbResId, listener)) { // 未有其他用户，则移除该任务
					if (!mReadyUrlListeners.containsKey(mvDbResId)) {
						mReadyTaskList.remove(mReadyParamMap.get(mvDbResId));
						mReadyParamMap.remove(mvDbResId);
					}
				}
			}
		}
	}

	/**
	 * 维护监听列表
	 * 
	 * @param mvDbResId
	 *            MV数据表主键字段
	 * @param listener
	 */
	private void addUrlListener(int mvDbResId, IOnLoadListener listener) {
		if (listener == null) {
			return;
		}

		ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(mvDbResId);
		if (listeners == null) {
			listeners = new ArrayList<IOnLoadListener>();
			mReadyUrlListeners.put(mvDbResId, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 维护监听列表
	 * 
	 * @param mvDbResId
	 *            MV数据表主键字段
	 * @param listener
	 */
	private boolean removeUrlListener(int mvDbResId, IOnLoadListener listener) {
		if (listener == null) {
			return false;
		}

		ArrayList<IOnLoadListener> listeners = mReadyUrlListeners.get(mvDbResId);
		if (listeners != null) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}

			if (listeners.size() == 0) {
				mReadyUrlListeners.remove(mvDbResId);
			}
		}
		return true;
	}

	/**
	 * 开启下载任务
	 */
	private void startDownload(int mvDbResId) {
		EvLog.i(TAG, "add download task :" + mvDbResId);
		// The Runnable carries only the id and resolves the task when it runs, so a cancel made
		// before then takes effect.
		mExecutorService.submit(new DownloadTask(mvDbResId));
	}

	/**
	 * 停止线程
	 */
	public synchronized void stopThread() {

		// Clears all queues without notifying listeners. Runnables that are already submitted
		// still run after shutdown, but they find an empty ready list and return. Results from a
		// running download then find no loading entry and are dropped.
		mReadyTaskList.clear();
		mReadyParamMap.clear();
		mReadyUrlListeners.clear();
		mLoadingTasks.clear();
		mLoadingUrlListeners.clear();
		for (BaseHttpDownloadCore core : mDownloadCores.keySet()) {
			core.cancel();
		}

		mExecutorService.shutdown();

		return;
	}

	/**
	 * 激活所有下面管理器的监听事件
	 */
	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A message whose object is not a BaseLoadResult is ignored; every message is reported
			// as handled.
			if (msg.obj != null && msg.obj instanceof BaseLoadResult) {
				activeListener((BaseLoadResult) msg.obj);
			}
			return true;
		}
	};

	/**
	 * Binds to the Looper of the thread that constructs this object, so activeListener runs there
	 * rather than on the executor thread.
	 */
	private Handler mDownloadEventHandler = new Handler(mCallback);

	private synchronized void activeListener(BaseLoadResult result) {

		// exParam carries the id that DownloadTask placed in loadParam.exParam.
		if (null == result.exParam || !(result.exParam instanceof Integer)) {
			EvLog.w(TAG, "exParam error:" + result.exParam);
			return;
		}

		int mvDbResId = (Integer) result.exParam;

		// Results for ids that are no longer loading, such as those arriving after stopThread, are
		// ignored.
		MVDownloadData taskData = mLoadingTasks.get(mvDbResId);
		if (null == taskData) {
			EvLog.w(TAG, "error");
			return;
		}
		
		// Any other status leaves the task status unchanged but is still forwarded to the
		// listeners.
		if(result.status == LoadStatus.LoadStatus_Loading) { // 下载中
			// 更新下载状态
			taskData.updateStatus(MVStatus.MV_STATUS_LOADING);
		} else if(result.status == LoadStatus.LoadStatus_Complete) { // 下载完成
			taskData.updateStatus(MVStatus.MV_STATUS_LOADED);
			taskData.setDownloadSuccess(true, false); // 保存下载结果
		} else if(result.status == LoadStatus.LoadStatus_Cancel || result.status == LoadStatus.LoadStatus_Error) { // 已停止或下载错误
			// 更新下载状态
			taskData.updateStatus(MVStatus.MV_STATUS_ERROR);
		}

		// 回调更多显示界面
		ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(mvDbResId);
		if (listeners != null) {
			// Iterates over a copy because a listener may call cancelTask(id, listener) from
			// inside onLoad, which would change this list.
			for (IOnLoadListener listener : new ArrayList<IOnLoadListener>(listeners)) {
				if (listener != null) {
					listener.onLoad(result);
				}
			}
		}

		if (result.status == LoadStatus.LoadStatus_Complete) { // 下载完成
			activeMvNumChangedListener(mvDbResId);
		}
		
		// 下载完成/取消/失败，移除正在下载的该MV
		if (result.status == LoadStatus.LoadStatus_Complete ||
				result.status == LoadStatus.LoadStatus_Cancel ||
				result.status == LoadStatus.LoadStatus_Error) {
			// Terminal results drop the listeners and the loading entry; DownloadTask.run returns
			// the core to idle after download returns.
			mLoadingUrlListeners.remove(mvDbResId);
			removeLoadedTask(mvDbResId);
		}
	}

	/**
	 * 响应MV已下载歌曲个数变化
	 * 
	 * @param mvDbResId
	 */
	private void activeMvNumChangedListener(int mvDbResId) {

		// Iterates over a copy so listeners may add or remove themselves while they are being
		// notified.
		ArrayList<IOnMVLoadedNumChangedListener> listeners = new ArrayList<IOnMVLoadedNumChangedListener>(mOnMvNumChangedListeners);
		for (IOnMVLoadedNumChangedListener listener : listeners) {
			listener.onChanged(mvDbResId);
		}
	}

	/**
	 * 获取总的文件大小
	 */
	private long getTotalFileSize(MVDownloadData task) {

		return DownloadUtil.getFileSizeWithUrl(task.mvUrl, task.encodeUrlEnable);
	}

	/**
	 * 获取空闲的DownloadCore对象
	 */
	private synchronized BaseHttpDownloadCore getIdleDownloadCore() {

		// Flips the first idle core to busy and returns it at once, so the iterator is not used
		// after the map changes. A new core is created only when all cores are busy, and it then
		// stays in the pool.
		for (Iterator<BaseHttpDownloadCore> iterator = mDownloadCores.keySet().iterator(); iterator.hasNext();) {
			BaseHttpDownloadCore core = iterator.next();

			if (!mDownloadCores.get(core)) {
				mDownloadCores.remove(core);
				mDownloadCores.put(core, true);
				return core;
			}
		}

		// 如果没有找到空闲对象，则创建之
		BaseHttpDownloadCore core = new BaseHttpDownloadCore();
		mDownloadCores.put(core, true);
		return core;
	}

	/**
	 * 设置下载对象状态，使之空闲
	 * 
	 * @param core
	 */
	private synchronized void setDownloadCoreIdle(BaseHttpDownloadCore core) {
		mDownloadCores.remove(core);
		mDownloadCores.put(core, false);
	}

	/**
	 * 获取当前需要下载的任务信息
	 */
	private synchronized MVDownloadData getTaskParam(int mvDbResId) {
		MVDownloadData task = null;
		// An empty ready list, for example after a cancel or stopThread, means there is nothing to
		// run.
		if (mReadyTaskList.size() == 0) {
			EvLog.i(TAG, "task size = 0");
			return task;
		}

		task = mReadyParamMap.get(mvDbResId);
		if (task == null) {
			EvLog.i(TAG, "task null for " + mvDbResId);
			return task;
		}

		// Moves the task and its listener list, which may be null, from ready to loading in a
		// single locked step, so getTaskList never reports an id as both.
		mReadyTaskList.remove(task); // 从待下载队列中删除
		mReadyParamMap.remove(mvDbResId);
		mLoadingTasks.put(mvDbResId, task); // 加入到下载任务列表
		mLoadingUrlListeners.put(mvDbResId, mReadyUrlListeners.get(mvDbResId));
		mReadyUrlListeners.remove(mvDbResId);

		return task;
	}

	private synchronized void removeLoadedTask(int mvDbResId) {
		// 下载完、下载停止和下载失败，都移除改MV下载
		if (mLoadingTasks.size() != 0) {
			mLoadingTasks.remove(mvDbResId);
		}
	}
	
	/**
	 * 获取待下载及下载中任务列表
	 * @return key：任务ID，value：true-正在下载，false-等待下载
	 */
	public synchronized Map<Integer, Boolean> getTaskList() {
		// Loading ids map to true and queued ids map to false.
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		
		for (Integer mvDbResId : mLoadingTasks.keySet()) {
			map.put(mvDbResId, true);
		}
		
		for (Integer mvDbResId : mReadyParamMap.keySet()) {
			map.put(mvDbResId, false);
		}
		
		return map;
	}
	
	/**
	 * 下载任务对象，负责具体下载一个文件
	 */
	class DownloadTask implements Runnable {

		private int mvDBResId = -1;

		public DownloadTask(int mvDBResId) {
			this.mvDBResId = mvDBResId;
		}

		@Override
		public void run() {
			MVDownloadData task = getTaskParam(mvDBResId);
			if (null == task) {
				EvLog.i(TAG, "task null");
				return;
			}

			BaseHttpDownloadCore downloadCore = getIdleDownloadCore(); // 获得可用的下载核心类对象
			// Until this put, cancelTask finds no core for an id that getTaskParam has already
			// moved to loading, and so it stops nothing.
			mLoadingCores.put(mvDBResId, downloadCore); // 标记下载对象

			// The core posts progress and final results to this handler while download runs.
			downloadCore.setHandler(mDownloadEventHandler);

			BaseDownloadParam loadParam = new BaseDownloadParam();
			loadParam.url = task.mvUrl;
			loadParam.localPath = task.mvLocalPath;
			loadParam.encodeUrlEnable = task.encodeUrlEnable;
			loadParam.deleteIfFailEnable = task.deleteIfFailEnable;
			loadParam.exParam = task.mvDBResId;

			downloadCore.download(loadParam); // 同步模式，下载完成或下载失败，程序才会退出

			// Detaching the handler before the core goes back to the pool keeps a later task's
			// results off a stale handler.
			downloadCore.setHandler(null);

			mLoadingCores.remove(mvDBResId); // 标记下载完毕
			setDownloadCoreIdle(downloadCore); // 如果有其它任务，占用该下载对象
		}
	}
}
