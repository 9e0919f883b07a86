/*
 * Wraps one Android MediaPlayer and turns its error and completion callbacks, and each control
 * action, into EvAudioPlayerEvent notifications for a single listener. While playing, it reports
 * the position through a Handler loop every mUpdateInterval milliseconds. setPlayFileURL must
 * succeed first: most controls check mIsLoadSuc and log and return false, 0 or nothing until it
 * does. stop resets the player, so another load is needed afterwards. mVolume keeps the unmuted
 * level so setMute can restore it.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Handler;

import com.cynonex.EvFramework.util.EvLog;

import java.io.IOException;

public class EvAudioPlayer {
	private static final long DEFAULT_UPDATE_INTVERVAL = 50;// ms
	public enum EvAudioPlayerEvent {
		EvPlayer_Error,
		EvPlayer_Start,		
		EvPlayer_Resume,
		EvPlayer_Pause,
		EvPlayer_Stop,
		EvPlayer_Replay,
		EvPlayer_Complete,
	}
	
	/**
	 * onUpdate receives the playback position in milliseconds from MediaPlayer.getCurrentPosition.
	 */
	public interface IAudioPlayerListener {
		void onPlayEvent(EvAudioPlayerEvent eEvent, int nParam);
		void onUpdate(int currentTime);
	}
	
	//变量
	private long mUpdateInterval = DEFAULT_UPDATE_INTVERVAL;// ms
	private MediaPlayer mPlayer = null;
	private boolean mIsMute = false;
	private boolean mIsScrub = false;
	/**
	 * setVolume divides by this, so levels run from 0 to 20.
	 */
	private int mMaxVolume = 20;
	
	private Handler mHandler = null;
	private Runnable mUpdateRunnable = null;
	private IAudioPlayerListener mAudioPlayerListener = null;
	private boolean mIsLoadSuc = false;
	
	/**
	 * These replace the internal listeners set in initPlayer, so the Error or Complete events stop
	 * reaching mAudioPlayerListener.
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		mPlayer.setOnErrorListener(listener);
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(listener);
	}
	
	/**
	 * Default volumes are set before initPlayer. The no-argument Handler binds to the constructing
	 * thread's Looper, so update callbacks run on that thread, and that thread needs a Looper.
	 */
	public EvAudioPlayer() {
		mDefaultLeftVolume = 0.8f;
		mDefaultRightVolume = 0.8f;
		mVolume = 0.0f;
		initPlayer();
	}
	
	private void initPlayer() {
		mHandler = new Handler();
		mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if ( mAudioPlayerListener != null ) {
					mAudioPlayerListener.onPlayEvent(EvAudioPlayerEvent.EvPlayer_Error, what);
				}
				// Returning false tells MediaPlayer the error wasn't handled, so it also calls the
				// completion listener, and an Error event is followed by Complete.
				return false;
			}
		});
		
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if ( mAudioPlayerListener != null ) {
					mAudioPlayerListener.onPlayEvent(EvAudioPlayerEvent.EvPlayer_Complete, 0);
				}
			}
		});
		
		mUpdateRunnable = new Runnable() {		
			@Override
			public void run() {
				// Reports only while playing, but reposts itself every interval until removed.
				// Removing first keeps at most one copy queued, so extra posts collapse on the
				// next run.
				if ( mPlayer.isPlaying() && mAudioPlayerListener != null ) {
					mAudioPlayerListener.onUpdate(mPlayer.getCurrentPosition());
				}
				mHandler.removeCallbacks(mUpdateRunnable);
				mHandler.postDelayed(mUpdateRunnable, mUpdateInterval);
			}
		};
	}
	
	/**
	 * 拖动歌词或进度条开始时调用
	 */
	public void onBeginScrubbing() {
		// The flag is set before pausing and cleared after resuming, so isScrubbing reads true
		// during both the Pause and Resume events.
		mIsScrub = true;
		pause();
	}
	
	/**
	 * 拖动歌词或进度条停止时调用
	 */
	public void onEndScrubbing() {
		resume();
		mIsScrub = false;
	}
	
	public boolean isScrubbing() {
		return mIsScrub;
	}
	
	public void setAudioPlayerListener(IAudioPlayerListener audioPlayerListener) {
		mAudioPlayerListener = audioPlayerListener;
	}
	
	public void setInterval(long interval) {
		mUpdateInterval = interval;
	}
	
	/**
	 * Resets, then loads and prepares synchronously. On any of the three exceptions it resets
	 * again and returns false with mIsLoadSuc still false. Each successful load sets both channels
	 * to 0.8.
	 */
	public boolean setPlayFileURL(String strFileId) {
		//资源路径判断
		if ( strFileId == null ) {
			EvLog.e("url is null");
			return false;
		}
		
		boolean bRet = true;
		mIsLoadSuc = false;
		try {
			mPlayer.reset();
			mPlayer.setDataSource(strFileId);
			mPlayer.prepare();
			
			mPlayer.setVolume(mDefaultLeftVolume, mDefaultRightVolume);

			mVolume = mDefaultLeftVolume;//音量默认为0.8
			mIsLoadSuc = true;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mPlayer.reset();
			bRet = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mPlayer.reset();
			bRet = false;
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.reset();
			bRet = false;
		}
		
		return bRet;
	}

	public boolean play() {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return false;
		}
		
		mPlayer.start();
        mHandler.post(mUpdateRunnable);
        if ( mAudioPlayerListener != null ) {
        	mAudioPlayerListener.onPlayEvent(EvAudioPlayerEvent.EvPlayer_Start, 0);
        }
        
		return true;
	}

	public boolean resume() {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return false;
		}
		
		mPlayer.start();
		
		if ( mAudioPlayerListener != null ) {
			mAudioPlayerListener.onPlayEvent(EvAudioPlayerEvent.EvPlayer_Resume, 0);
		}
		
		mHandler.post(mUpdateRunnable);
        
		return true;
	}

	public boolean pause() {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return false;
		}
		
		mPlayer.pause();
		if ( mAudioPlayerListener != null ) {
			mAudioPlayerListener.onPlayEvent(EvAudioPlayerEvent.EvPlayer_Pause, 0);
		}
		
		// Removing the runnable stops position updates while paused.
		mHandler.removeCallbacks(mUpdateRunnable);
        
		return true;
	}

	public boolean stop() {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return false;
		}
		
		// Stop is reported before the reset. Clearing mIsLoadSuc means setPlayFileURL must run
		// again before play.
		mPlayer.stop();
		if ( mAudioPlayerListener != null ) {
			mAudioPlayerListener.onPlayEvent(EvAudioPlayerEvent.EvPlayer_Stop, 0);
		}

		mPlayer.reset();
		mHandler.removeCallbacks(mUpdateRunnable);

		mIsLoadSuc = false;
		
		return true;
	}

	public boolean replay() {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return false;
		}
		
		// Pauses, seeks to 0 and starts again, then restarts the update loop with a single queued
		// copy.
		mPlayer.pause();
		mPlayer.seekTo(0);
		mPlayer.start();
		
		if ( mAudioPlayerListener != null ) {
			mAudioPlayerListener.onPlayEvent(EvAudioPlayerEvent.EvPlayer_Replay, 0);
		}
		
		mHandler.removeCallbacks(mUpdateRunnable);
		mHandler.post(mUpdateRunnable);
		
		return true;
	}

	/**
	 * stop runs first, logging and returning false when nothing is loaded. After release mPlayer
	 * is null, so any later call that touches it throws NullPointerException.
	 */
	public void release() {
		stop();
		mPlayer.release();
		mPlayer = null;
	}
	
	public void seekToTime(int milliSecond) {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return;
		}
		
		mPlayer.seekTo(milliSecond);
	}
	
   	private final float mDefaultLeftVolume;
   	private final float mDefaultRightVolume;
    /**
     * Holds the last unmuted left-channel level, which setMute uses to restore both channels.
     */
    private float mVolume;
	
	public void setMute(boolean bMute) {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return;
		}
		
		// Repeating the current mute state does nothing.
		if ( bMute == mIsMute ) return;
		if ( bMute ) {
			mPlayer.setVolume(0f, 0f);
		} else {
			mPlayer.setVolume(mVolume, mVolume);
		}
		mIsMute = bMute;
	}
	
	public boolean isMute(){ 
		return mIsMute;
	}
	
	/// 设置音量
	public void setVolume(int nVolume) {
		// Ignored while muted. Otherwise, for example, nVolume 10 gives 10 / 20 = 0.5 on both
		// channels.
		if ( mIsMute ) {
			EvLog.v("静音状态下，设置音量无效");
			return;
		}
		
		mVolume = nVolume / (float) mMaxVolume;
		mPlayer.setVolume(mVolume, mVolume);
	}
	
	/// 设置伴唱音量
	public void setMusicVolume(float value, float accValue) {
		// Sets the left channel to value and the right to accValue, but remembers only value, so
		// unmuting later applies value to both channels.
		if ( mIsMute ) {
			EvLog.v("静音状态下，设置音量无效");
			return;
		}
		
		mPlayer.setVolume(value, accValue);
		mVolume = value;
	}
	
	/// 获取音量
	public float getVolume() {
		return mVolume;
	}
	
	/// 获取最大音量 20
	public int getMaxVolume() {
		return mMaxVolume;
	}
	
	/// 设置声道
	public void setChannel(int nChannel) {
		// Only logs; no channel is changed.
		EvLog.e("尚未实现音轨切换");
	}
	
	/// 获取当前声道
	public int getCurChannelType() {
		EvLog.e("尚未实现音轨切换");
		return -1;
	}
	
	/// 获取时长
	public long getDuration() {
		// Milliseconds from MediaPlayer, or 0 before a load.
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return 0;
		}
		
		return mPlayer.getDuration();
	}
	
	/// 获取当前时间
	public long getCurrentTime() {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return 0;
		}
		
		return mPlayer.getCurrentPosition();
	}
	
	/**
	 * These return fixed values, -1, null and 0, regardless of state.
	 */
	public int getErrorNo() {
		return -1;
	}

	public String getErrorMsg() {
		return null;
	}
	
	public boolean isPlaying() {
		if ( !mIsLoadSuc ) {
			EvLog.e("文件尚未加载");
			return false;
		}
		
		return mPlayer.isPlaying();
	}

	public int status() {
		return 0;
	}

}
