/*
 * Queues URL downloads, merges repeat requests for the same URL into one transfer, and runs them
 * on a fixed pool of two worker threads, each borrowing a BaseHttpDownloadCore from a busy/idle
 * map. addTask records a task in the ready structures and submits a DownloadTask; the worker moves
 * the task and its listeners into the loading structures, downloads with a blocking call, then
 * hands the core back. Cores post results to a Handler, whose callback passes each BaseLoadResult
 * to every listener of that URL on the Handler's thread. The object's monitor guards shared state,
 * except mLoadingCores, which workers touch without it.
 */
package com.cynonex.common.Load.HttpDownload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadThread 
{
	private static final String TAG = HttpDownloadThread.class.getSimpleName();

	/**
	 * A task sits in one stage at a time, keyed by URL: ready (these three fields) until a worker
	 * claims it, then loading (mLoadingTasks, mLoadingUrlListeners) until its download returns.
	 */
	protected ArrayList<BaseDownloadParam> mReadyTaskList = null;
	protected Map<String,BaseDownloadParam> mReadyParamMap = null;
	protected Map<String,ArrayList<IOnLoadListener> > mReadyUrlListeners = null;
	protected Map<String,ArrayList<IOnLoadListener> > mLoadingUrlListeners = null;
	protected Map<String,BaseDownloadParam> mLoadingTasks = null;
	/**
	 * Workers write this outside the monitor, hence the synchronized map; checkCancelLoadintTask
	 * reads it to reach a running transfer.
	 */
	protected Map<String,BaseHttpDownloadCore> mLoadingCores = null;
	protected BaseHttpDownloadCore mDownloadCore = null;
	
	private static final int CORE_POOL_SIZE = 2;
	/**
	 * Pool cores, mapped to true while a worker uses them and false when idle.
	 */
	private Map<BaseHttpDownloadCore,Boolean> mDownloadCores = null;
	private ExecutorService mExecutorService = null; 
	
	private Handler.Callback mCallback = new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			
			// Messages whose obj is not a BaseLoadResult are consumed and dropped.
			if (msg.obj != null && (msg.obj instanceof BaseLoadResult))
			{
				activeListener((BaseLoadResult)msg.obj);
			}
			return true;
		}};
	/**
	 * Handler(Callback) binds to the constructing thread's Looper, so this object must be built on
	 * a thread with a Looper, and listener callbacks run there.
	 */
	private Handler mDownloadEventHandler = new Handler(mCallback);
	
	public HttpDownloadThread()
	{
		mReadyTaskList = new ArrayList<BaseDownloadParam>();
		mReadyParamMap = new HashMap<String,BaseDownloadParam>();  
		mReadyUrlListeners = new HashMap<String,ArrayList<IOnLoadListener> >();
		
		mLoadingTasks = new HashMap<String,BaseDownloadParam>();
		mLoadingCores = Collections.synchronizedMap(new HashMap<String,BaseHttpDownloadCore>());
		mLoadingUrlListeners = new HashMap<String,ArrayList<IOnLoadListener> >();
		
		mDownloadCore = new BaseHttpDownloadCore();
		
		mDownloadCores = new HashMap<BaseHttpDownloadCore,Boolean>();
		for (int i=0;i<CORE_POOL_SIZE;i++)
		{
			BaseHttpDownloadCore downloadCore = 
						new BaseHttpDownloadCore();
			mDownloadCores.put(downloadCore, false);
		}
		// Two threads mean at most two DownloadTask bodies run at once; later submissions wait in
		// the executor's queue.
		mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
	}
	
	public String downloadSync(String url,String localPath, 
			boolean encodeUrlEnable,boolean deleteEnableIfFail)
	{
		BaseDownloadParam param = new BaseDownloadParam();
		param.url = url;
		param.localPath = localPath;
		param.encodeUrlEnable = encodeUrlEnable;
		param.deleteIfFailEnable = deleteEnableIfFail;
		return downloadSync(param);
	}
	
	/**
	 * Runs on the calling thread with no queue, merging or listeners; if the shared core is
	 * mid-transfer, this call gets a new core instead.
	 */
	public String downloadSync(BaseDownloadParam param)
	{
		BaseHttpDownloadCore downloadCore = mDownloadCore;
		if (downloadCore.isLoading())
		{
			downloadCore = new BaseHttpDownloadCore();
		}
		
		return downloadCore.downloadSync(param);
	}
	
	/**
	 * A URL downloads once however often it is added: with it queued for listener A, adding it
	 * with B only registers B, with no second wait result or submission, and both get every later
	 * result.
	 */
	public synchronized void addTask(BaseDownloadParam taskParam)
	{
		if (taskParam == null || TextUtils.isEmpty(taskParam.url) 
				|| taskParam.listener == null)
		{
			EvLog.w(TAG, "param error");
			return;
		}
		
		if (mLoadingTasks.containsKey(taskParam.url))
		{
			// A listener joining a running URL only sees results posted from now on.
			ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(taskParam.url);
			if (listeners == null)
			{
				listeners = new ArrayList<IOnLoadListener>();
				mLoadingUrlListeners.put(taskParam.url, listeners);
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
		else if (mReadyParamMap.containsKey(taskParam.url))
		{
			addUrlListener(taskParam.url,taskParam.listener);
		}
		else
		{
			mReadyTaskList.add(taskParam);
			mReadyParamMap.put(taskParam.url, taskParam);
			addUrlListener(taskParam.url,taskParam.listener);
			
			// The wait result reaches the caller synchronously, under the lock, before the task is
			// submitted.
			taskParam.listener.onLoad(BaseLoadResult.CreateWaitResult(taskParam.url, taskParam.localPath, null));
			startDownload(taskParam.url);
		}
	}
	
	/**
	 * For a loading URL, cancels its core and leaves cleanup to the worker; for a queued URL,
	 * drops the task and its listeners so the already submitted DownloadTask finds nothing and
	 * returns.
	 */
	public synchronized void cancelTask(String url)
	{
		if (TextUtils.isEmpty(url) || checkCancelLoadintTask(url))
			return;
		
		if (mReadyParamMap.containsKey(url))
		{
			mReadyTaskList.remove(mReadyParamMap.get(url));
			mReadyParamMap.remove(url);
			mReadyUrlListeners.remove(url);
		}
	}
	
	private boolean checkCancelLoadintTask(String url)
	{
		if (mLoadingTasks.containsKey(url))
		{
			BaseHttpDownloadCore downloadCore = mLoadingCores.get(url);
			if (downloadCore != null)
			{
				downloadCore.cancel();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only queued URLs are affected; the task is dropped when its last listener leaves.
	 */
	public synchronized void cancelTask(String url,IOnLoadListener listener)
	{
		if (listener == null)
		{
			cancelTask(url);
			return;
		}
		
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		
		if (mReadyParamMap.containsKey(url))
		{
			// removeUrlListener returns true for any non-null listener, so the listener-map check
			// below decides.
			boolean ret = removeUrlListener(url,listener);
			// 没有其他监听了
			if (ret)
			{
				if (!mReadyUrlListeners.containsKey(url))
				{
					mReadyTaskList.remove(mReadyParamMap.get(url));
					mReadyParamMap.remove(url);
				}
			}
		}
	}
	
	private void addUrlListener(String url,IOnLoadListener l)
	{
		if (l != null)
		{
			ArrayList<IOnLoadListener> list = mReadyUrlListeners.get(url);
			if (list == null)
			{
				list = new ArrayList<IOnLoadListener>();
				mReadyUrlListeners.put(url, list);
			}
			if (!list.contains(l))
			{
				list.add(l);
			}
		}
	}
	
	private boolean removeUrlListener(String url,IOnLoadListener l)
	{
		boolean bResult = true;
		if (l == null)
		{
			bResult = false;
		}
		else
		{
			ArrayList<IOnLoadListener> list = mReadyUrlListeners.get(url);
			if (list != null)
			{
				if (list.contains(l))
				{
					list.remove(l);
				}
				if (list.size() == 0)
				{
					mReadyUrlListeners.remove(url);
				}
			}
		}
		return bResult;
	}
	
	private void startDownload(String url)
	{
		mExecutorService.submit(new DownloadTask(url));
	}
	
	/**
	 * Shutdown still runs DownloadTasks already submitted, but they find no task and return;
	 * addTask after this call makes submit throw RejectedExecutionException.
	 */
	public synchronized void stopThread()
	{
		mReadyTaskList.clear();
		mReadyParamMap.clear();
		mReadyUrlListeners.clear();
		
		mLoadingTasks.clear();
		mLoadingUrlListeners.clear();
		
		for (BaseHttpDownloadCore core : mDownloadCores.keySet())
		{
			core.cancel();
		}
		mExecutorService.shutdown();
		
		if (mDownloadCore != null)
		{
			mDownloadCore.cancel();
		}
	}
	
	/**
	 * Copies the list so a listener may add or cancel tasks from its callback (the monitor is
	 * reentrant); after a complete, cancel or error result the URL's listeners are dropped.
	 */
	private synchronized void activeListener(BaseLoadResult result)
	{
		ArrayList<IOnLoadListener> listeners = mLoadingUrlListeners.get(result.url);
		if (listeners == null)
		{
			return;
		}
		else
		{
			for (IOnLoadListener listener : new ArrayList<IOnLoadListener>(listeners))
			{
				if (listener != null)
				{
					listener.onLoad(result);
				}
			}
			
			if (result.status == LoadStatus.LoadStatus_Complete
					|| result.status == LoadStatus.LoadStatus_Cancel
					|| result.status == LoadStatus.LoadStatus_Error)
			{
				mLoadingUrlListeners.remove(result.url);
			}
		}
	}
	
	
	/**
	 * Returning right after changing the map stops the key-set iteration before it could continue
	 * over the modified map.
	 */
	private synchronized BaseHttpDownloadCore getIdleDownloadCore()
	{
		BaseHttpDownloadCore core = null;
		
		for (BaseHttpDownloadCore tempCore : mDownloadCores.keySet())
		{
			if (!mDownloadCores.get(tempCore))
			{
				core = tempCore;
				mDownloadCores.remove(core);
				mDownloadCores.put(core, true);
				return core;
			}
		}
		
		// 如果没有空闲，新增一个
		core = new BaseHttpDownloadCore();
		mDownloadCores.put(core, true);
		
		return core;
	}
	
	private synchronized void setDownloadCoreIdle(BaseHttpDownloadCore core)
	{
		mDownloadCores.remove(core);
		mDownloadCores.put(core, false);
	}
	
	/**
	 * Moves a task's param and listeners from the ready maps to the loading maps in one locked
	 * step; returns null when the URL was cancelled while queued.
	 */
	private synchronized BaseDownloadParam getTaskParam(String url)
	{
		BaseDownloadParam task = null;
		
		if (mReadyTaskList.size() == 0)
		{
			EvLog.i(TAG, "task size = 0");
		}
		else
		{
			task = mReadyParamMap.get(url);
			if (task == null)
			{
				EvLog.i(TAG, "task null for " + url);
			}
			else
			{
				mReadyTaskList.remove(task);
				mReadyParamMap.remove(url);
				mLoadingTasks.put(url, task);
				mLoadingUrlListeners.put(url, mReadyUrlListeners.get(url));
				
				mReadyUrlListeners.remove(url);
			}
		}
		
		return task;
	}
	
	private synchronized void removeLoadedTask(String url)
	{
		if (mLoadingTasks.size() != 0)
		{
			mLoadingTasks.remove(url);
		}
	}
	
	class DownloadTask implements Runnable
	{
		private String url = null;
		public DownloadTask(String url)
		{
			this.url = url;
		}
		/**
		 * The core is in mLoadingCores only while download blocks, so cancel can reach it; the URL
		 * leaves mLoadingTasks last, after which re-adding it starts a fresh download.
		 */
		public void run() 
		{
			BaseDownloadParam task = getTaskParam(url);
			if (task == null)
			{
				EvLog.i(TAG, "task null");
				return;
			}
			
			BaseHttpDownloadCore downloadCore = getIdleDownloadCore();
			downloadCore.setHandler(mDownloadEventHandler);
			
			mLoadingCores.put(url, downloadCore);
			downloadCore.download(task);
			mLoadingCores.remove(url);
			downloadCore.setHandler(null);
			setDownloadCoreIdle(downloadCore);
			
			removeLoadedTask(url);
		}
	}
}
