package com.cynonex.EvFramework.util.AutoTest;

import com.cynonex.EvFramework.util.EvInputSimulator;
import com.cynonex.EvFramework.util.EvLog;

/**
 * Static single-player replay; only one recording plays at a time.
 */
public class AutoTestPlayManager {

	private static final String			LOG_TAG					= AutoTestPlayManager.class.getSimpleName();

	// interfaces
	public interface OnPlayFinishListener {
		public void onPlayFinish();
	};
	
	public interface OnPlayFailedListener {
		public void onPlayFailed(int nPlayingIndex);
	};
	
	private static OnPlayFinishListener _onPlayFinishListener = null;
	private static OnPlayFailedListener _onPlayFailedListener = null;
	private static boolean				_playLoopWhenFinish		= true;
	private static boolean				_playing				= false;
	private static _PlayThread			_playThread				= null;
	private static AutoTestRecordData	_recordData				= null;

	public static void setOnPlayFinishListener(OnPlayFinishListener onPlayFinishListener) {
		_onPlayFinishListener = onPlayFinishListener;
	}

	public static void setOnPlayFailedListener(OnPlayFailedListener onPlayFailedListener) {
		_onPlayFailedListener = onPlayFailedListener;
	}
	
	public static void setPlayLoopWhenFinish(boolean value) {
		_playLoopWhenFinish = value;
	}

	public static void playStart(AutoTestRecordData recordData) {
		playStart(recordData, 3000L);
	}

	/**
	 * The default delay of 3000 ms gives the UI time to settle before the first step.
	 */
	public static void playStart(AutoTestRecordData recordData, long nDelay) {
		if (playing()) {
			EvLog.assertMsg(LOG_TAG, "already playing");
		} else if (recordData == null) {
			EvLog.assertMsg(LOG_TAG, "invalid record data");
		} else {
			_playing = true;
			_recordData = recordData;
			EvLog.v(LOG_TAG, "play start");

			_playThread = new _PlayThread();
			_playThread.threadPlayDelayTime = nDelay;
			// The finish listener is captured at start; setting a new one later does not affect a
			// running play.
			_playThread.threadOnPlayFinishListener = _onPlayFinishListener;
			_playThread.start();

		}
	}

	public static boolean playing() {

		return _playing;
	}

	public static void playStop() {
		if (playing()) {
			// Only flags the thread; it exits after its current sleep, with no interrupt.
			_playing = false;

			EvLog.v(LOG_TAG, "play stop");
			if (_playThread != null) {
				_playThread.cancelPlay();
				_playThread = null;
			}
		}

	}

	private static class _PlayThread extends Thread {

		public long										threadPlayDelayTime		= 0L;
		public int										threadPlayingIndex		= 0;
		public OnPlayFinishListener						threadOnPlayFinishListener	= null;
		private boolean									threadRunning			= true;

		public void cancelPlay() {
			threadRunning = false;
			threadOnPlayFinishListener = null;
			EvLog.v(LOG_TAG, "cancel play thread");
		}

		@Override
		public void run() {
			// playStart never passes null data, so this only guards direct misuse.
			if (_recordData == null) {
				EvLog.assertMsg(LOG_TAG, "record data not set");
				cancelPlay();
			} else {
				EvLog.v(AutoTestPlayManager.LOG_TAG, "play thread started");

				if (threadPlayDelayTime > 0) {
					try {
						Thread.sleep(threadPlayDelayTime);
					} catch (InterruptedException e1) {
					}
				}

				while (true) {
					if (!threadRunning) {
						break;
					}

					// An empty list throws IndexOutOfBoundsException here, since there is no size
					// check before the first get.
					AutoTestInputData data = _recordData.inputDataList.get(threadPlayingIndex);
					if (data.waitTime > 0) {
						try {
							Thread.sleep(data.waitTime);
						} catch (InterruptedException e) {
						}
					}

					// Checked again after the sleep so a stop during a wait injects nothing more.
					if (threadRunning) {
						try {
							EvInputSimulator.processInput(data.inputData);
						}catch (Exception e) {
							EvLog.e(LOG_TAG, "process input failed");
							// Clears the shared playing state so a new play can start, and then
							// reports the failing index.
							playStop();
							if (_onPlayFailedListener != null) {
								_onPlayFailedListener.onPlayFailed(threadPlayingIndex);
							}
							return;
						}

						// to next
						threadPlayingIndex++;
						if (threadPlayingIndex >= _recordData.inputDataList.size()) {
							if (threadOnPlayFinishListener != null) {
								// Called on the play thread once per full pass, also when looping.
								threadOnPlayFinishListener.onPlayFinish();
							}
							// to next loop
							if (_playLoopWhenFinish) {
								threadPlayingIndex = 0;
							}else {
								cancelPlay();
								break;
							}
						}
					}
				}
			}
		}

	}

}
