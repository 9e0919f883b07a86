/*
 * Defines the common contract for a player that plays a song while grading the singer, leaving
 * playback, seeking, channel switching, grading and the pitch and lyric view data sources to
 * subclasses. The base keeps the input file paths and the event listener in protected fields for
 * subclasses to read. It changes volume through the system AudioManager on the music stream, so a
 * volume change acts on that device-wide stream, not on this player alone.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.content.Context;
import android.media.AudioManager;

import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;

public abstract class IntonationPlayer {
	/**
	 * Callbacks a subclass can raise through mOnPlayerListener: the position as a percent with the
	 * running score, grade changes, and a final report on completion or on stop.
	 */
	public interface OnPlayerListener {
		void onUpdatePos(int percent, EvCurScore curScore);
		void onUpdateGrade(EvCurScore curScore);
		void onCompleted(EvReport score);
		void onStoped(EvReport report);
	}
	
	/**
	 * Only one listener is held; setOnPlayerListener replaces it, and passing null clears it.
	 */
	protected OnPlayerListener mOnPlayerListener = null;
	/**
	 * Each path field stays null until its setter runs; the base only stores the paths and never
	 * opens the files.
	 */
	protected String mOriFilePath = null;
	protected String mAccFilePath = null;
	protected String mErcFilePath = null;
	protected String mEurFilePath = null;
	protected String mMp3FilePath = null;
	private AudioManager mAudioManager = null;
	public IntonationPlayer(Context context) {
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public abstract void prepare();
	public abstract void start();
	public abstract void pause();
	public abstract void resume();
	public abstract void stop();
	public abstract void release();
	public abstract void seekTo(int percent);
	public abstract void setGradeLevel(int level);
	public abstract boolean isPlaying();
	public abstract boolean isStoped();
	public abstract boolean isCompleted();
	public abstract boolean isOriChannel();
	public abstract void setOriChannel(boolean isOri);
	public abstract void setInterval(long interval);
	public abstract int getCurrentPosition();
	public abstract int getDuration();
	public abstract DataSource getDataSource();
	public abstract IntonationViewBase.IntonationDataSource getIntonationDataSource();
	public abstract KaraokeLyricViewBase.KaraokeLyricDataSource getKaraokeLyricDataSource();
	public abstract EvReport getGradeReport();
	public abstract EvCurScore getCurScore(long timeMS);
	
	public void setOnPlayerListener(OnPlayerListener listener) {
		this.mOnPlayerListener = listener;
	}
	
	public void setOriFilePath(String oriFilePath) {
		this.mOriFilePath = oriFilePath;
	}
	
	public void setAccFilePath(String accFilePath) {
		this.mAccFilePath = accFilePath;
	}
	
	public void setErcFilePath(String filePath) {
		this.mErcFilePath = filePath;
	}
	
	public void setEurFilePath(String filePath) {
		this.mEurFilePath = filePath;
	}
	 
	public void setMp3FilePath(String filePath) {
		this.mMp3FilePath = filePath;
	}
	
	/**
	 * A flags value of 0 sets the music stream index without showing the system volume UI or
	 * playing a sound.
	 */
	public void setVolume(int volume) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}
	
	/**
	 * Raises the music volume by one step, capped at the stream maximum; at 15 of 15 it returns 15
	 * and writes nothing, while at 7 it writes and returns 8.
	 */
	public int increaseVolume() {
		int volume = this.getVolume();
		int maxVolume = this.getMaxVolume();
		
		if (volume < maxVolume) {
			volume++;
			this.setVolume(volume);
		}
		
		return volume;
	}
	
	/**
	 * Mirrors increaseVolume with a floor of 0: at 0 nothing is written and 0 is returned.
	 */
	public int decreaseVolume() {
		int volume = this.getVolume();
		
		if (volume > 0) {
			volume--;
			this.setVolume(volume);
		}
		
		return volume;
	}
	
	public int getVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public int getMaxVolume() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public String getComment(EvReport report) {
		if (report == null) {
			return null;
		} else {
			return report.comment;
		}
	}
}
