/*
 * Simulates a playback clock for tests. A background AsyncTask advances the current time by a
 * fixed interval and sleeps for that interval, and each step is reported to the timer listener on
 * the UI thread. start() resets the time to zero, while resume() continues from the current time.
 * pause() and stop() both just clear the task's flag, which ends its loop and suppresses any
 * further callbacks. Only reaching the total time fires the stop listener.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageTest;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;

/**
 * 测试播放器
 * 默认每20ms回调一次，时间累加为当前时刻
 * @warning 此类只供测试使用
 */
public class Test_TestPlayer
{
	private static Test_TestPlayer _instance = null;

	/// Internal
	/** 时刻回调接口。用于设置播放时刻 */
	private OnPlayerTimerListener  _listenerOnPlayerTimer = null;
	/** 停止回调接口。在播放停止之后回调 */
	private OnPlayerStopListener   _listenerOnPlayerStop  = null;
	/** 内部回调间隔，毫秒 */
	private long				   _updateIntervale	  = 20;
	/** 当前时间，毫秒 */
	private long				   _timeCur				  = 0;
	/** 设置总时间，毫秒 */
	private long				   _timeTotal			  = 50000;
	/** 异步处理类 */
	private _AsyncUpdate           _asyncUpdate           = null;
	/** 播放状态标志，true为正在播放中 */
	private boolean                _bPlayFlag             = false;

	/** 获得实例 */
	static public Test_TestPlayer instance()
	{
		if (null == _instance)
		{
			_instance = new Test_TestPlayer();
		}
		return _instance;
	}

	/** 设置时刻回调Listener */
	public void setOnPlayerTimerListener(OnPlayerTimerListener listener)
	{
		_listenerOnPlayerTimer = listener;
	}

	/** 设置停止回调Listener */
	public void setOnPlayerStopListener(OnPlayerStopListener listener)
	{
		_listenerOnPlayerStop = listener;
	}

	/** 设置内部回调间隔，毫秒 */
	public void setUpdateInterval(long value)
	{
		_updateIntervale = value;
	}

	/** 获得当前时刻，毫秒 */
	public long getCurTime()
	{
		return _timeCur;
	}

	/** 获得总时长，毫秒 */
	public long getTotalTime()
	{
		return _timeTotal;
	}

	/** 开始播放 */
	public void start()
	{
		if (_bPlayFlag)
		{
			// Starting while already playing only calls EvLog.assertMsg; the running task and its
			// time are left unchanged.
			EvLog.assertMsg(getClass().getSimpleName(), "should not go here");
		}
		else
		{
			_timeCur = 0;
			resume();
		}
	}
	
	/** 恢复播放 */
	public void resume()
	{
		if (!_bPlayFlag)
		{
			_bPlayFlag = true;
			// A new task is created each time, because an AsyncTask instance can run only once.
			_asyncUpdate = new _AsyncUpdate();
			_asyncUpdate.execute();
		}
	}
	
	/** 暂停播放 */
	public void pause()
	{
		if (_bPlayFlag)
		{
			_bPlayFlag = false;
			if (null != _asyncUpdate)
			{
				// Tells the old task to leave its loop and to drop any pending progress or finish
				// callbacks.
				_asyncUpdate.bFlag = false;
			}
			_asyncUpdate = null;
		}
	}
	
	/** 停止播放 */
	public void stop()
	{
		// Same as pause, so a manual stop keeps the current time and does not call the stop
		// listener.
		pause();
	}
	
	/** 停止回调接口。在播放停止之后回调 */
	public static interface OnPlayerStopListener
	{
		/** 播放器停止通知 */
		void onPlayerStop();
	}

	/** 时刻回调接口。用于设置播放时刻 */
	public static interface OnPlayerTimerListener
	{
		/** 播放器当前时刻通知 */
		void onPlayerTimer(long time);
	}

	/** 播放器内部异步处理类 */
	private class _AsyncUpdate extends AsyncTask<Object, Object, Object>
	{
		/** 异步任务是否继续执行标志，停止任务时将此标志设为false */
		public boolean bFlag = true;

		@Override
		protected Object doInBackground(Object... params)
		{
			while (bFlag)
			{
				// The time is clamped before reporting, so the last report is exactly the total
				// even when the interval does not divide it evenly.
				if (_timeCur >= _timeTotal)
				{
					_timeCur = _timeTotal;
				}
			
				if (_listenerOnPlayerTimer != null)
				{
					// publishProgress sends no value. The UI thread reads _timeCur when it runs,
					// and by then the time may already be a step later.
					this.publishProgress();
				}
			
				if (_timeCur >= _timeTotal)
				{
					break;
				}
				
				_timeCur += _updateIntervale;

				try
				{
					Thread.sleep(_updateIntervale);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values)
		{
			super.onProgressUpdate(values);
			// 任务已停止时不回调
			if (bFlag)
			{
				_listenerOnPlayerTimer.onPlayerTimer(_timeCur);
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// 任务已停止时不回调
			if (bFlag)
			{
				_bPlayFlag = false;
				_asyncUpdate = null;
				if (_listenerOnPlayerStop != null)
				{
					_listenerOnPlayerStop.onPlayerStop();
				}
			}
		}
	}
}
