/*
 * Simulates a player clock. start resets the time to zero and calls resume, which runs an
 * AsyncTask that advances _timeCur by the update interval and sleeps for that many milliseconds
 * until it reaches _timeTotal, 50000 ms by default. Each tick is posted to the UI thread, where
 * the timer listener receives the current time; at the end the task clears the play state and
 * calls the stop listener. pause tells the running task to stop and drops it, so a later resume
 * continues from the current time.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageTest;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;

public class Test_TestPlayer {

	private static Test_TestPlayer _instance = null;
	public static Test_TestPlayer instance() {
		if (_instance == null) {
			_instance = new Test_TestPlayer();
		}
		return _instance;
	}
	
	
	private OnPlayerTimerListener 	_listenerOnPlayerTimer = null;
	private OnPlayerStopListener	_listenerOnPlayerStop = null;
	
	public void setOnPlayerTimerListener(OnPlayerTimerListener listener) {
		_listenerOnPlayerTimer = listener;
	}
	
	public void setOnPlayerStopListener(OnPlayerStopListener listener) {
		_listenerOnPlayerStop = listener;
	}
	
	public static interface OnPlayerTimerListener {
		public void onPlayerTimer(long curTime);
	}
	
	public static interface OnPlayerStopListener {
		public void onPlayerStop();
	}
	
	/**
	 * The interval is both the time step and the sleep length, e.g. 20 ms gives about 50 timer
	 * callbacks per second.
	 */
	public void setUpdateInterval(long value) {
		_updateIntervale = value;
	}
	
	public long getCurTime() {
		return _timeCur;
	}
	
	public long getTotalTime() {
		return _timeTotal;
	}
	
	private long _updateIntervale = 20;
	private long _timeCur = 0;
	private long _timeTotal = 50000;
	private _AsyncUpdate _asyncUpdate = null;
	
	public void start() {
		// Starting while already playing only logs an assertion and does not restart the clock.
		if (_bPlayFlag == true)
		{
			EvLog.assertMsg(getClass().getSimpleName(), "should not go here");
		}
		else {
			_timeCur = 0;
			resume();
		}
	}
	
	public void resume() {
		if (_bPlayFlag == false)
		{
			_bPlayFlag = true;
			_asyncUpdate = new _AsyncUpdate();
			_asyncUpdate.execute();
		}
	}
	
	public void pause() {
		if (_bPlayFlag  == true) {
			_bPlayFlag = false;
			if (_asyncUpdate != null) {
				// The task ends its loop at its next check of bFlag, and its pending progress and
				// completion callbacks also check bFlag, so a paused task reports nothing further.
				_asyncUpdate.bFlag = false;
			}
			_asyncUpdate = null;
		}
		
	}
	
	/**
	 * Same as pause, so the current time is kept; only start resets it to zero.
	 */
	public void stop() {
		pause();
	}
	
	private boolean _bPlayFlag = false;
	private class _AsyncUpdate extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			while (bFlag) {
				// Clamps before reporting so the last tick shows exactly the total, e.g. 49980
				// plus 30 becomes 50000.
				if (_timeCur >= _timeTotal) {
					_timeCur = _timeTotal;
				}
				if (null != _listenerOnPlayerTimer ) {					
					publishProgress();
				}
				// Breaks only after the final time has been published.
				if (_timeCur >= _timeTotal) {
					break;
				}
				_timeCur += _updateIntervale;
				try {
					Thread.sleep(_updateIntervale);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if (bFlag) {
				_listenerOnPlayerTimer.onPlayerTimer(_timeCur);
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Only a task that was not paused clears the shared state, so a stale task finishing
            // cannot reset a newer one.
            if (bFlag) {                
            	_bPlayFlag = false;
            	_asyncUpdate = null;
            	if (null != _listenerOnPlayerStop) {
            		_listenerOnPlayerStop.onPlayerStop();
            	}
            }
        }
		
		public boolean bFlag = true;
	}
}
