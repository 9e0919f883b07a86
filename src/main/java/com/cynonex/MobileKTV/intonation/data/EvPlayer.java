/*
 * Plays original-vocal and accompaniment tracks side by side and switches between them only by
 * muting. While an original track is loaded, every seek, pause, resume and stop goes to both
 * players, so they stay aligned. The remembered choice of track is applied again whenever new
 * files are set.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.content.Context;

/**
 * 原唱、伴唱两条音轨同时播放（各用一个 EvAudioPlayer，即 MediaPlayer），切换原伴唱时只改静音。
 * 伴唱轨为主轨：时长、进度和播放事件都以它为准。
 */
public class EvPlayer {

    public enum PlayMode {
        /**
         * The only mode; here the accompaniment is muted whenever the original is audible.
         */
        PM_OneChannel,      // 同一时刻只听到一条音轨
    }

    private EvAudioPlayer mOriPlayer = new EvAudioPlayer();
    private EvAudioPlayer mAccPlayer = new EvAudioPlayer();
    private PlayMode mPlayMode = PlayMode.PM_OneChannel;
    /**
     * True only when an original path was given and loaded successfully; it gates every call to
     * mOriPlayer.
     */
    private boolean mHasOri = false;
    private boolean mIsOri = false;

    public EvPlayer(Context context) {
    }

    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
    }

    public void setPlayFileURL(String oriFilePath, String accFilePath) {
        // The original is loaded first so mHasOri is known before setOriChannel applies the
        // remembered choice to the new tracks.
        mHasOri = (oriFilePath != null) && mOriPlayer.setPlayFileURL(oriFilePath);
        mAccPlayer.setPlayFileURL(accFilePath);
        setOriChannel(mIsOri);
    }

    public void setAudioPlayerListener(EvAudioPlayer.IAudioPlayerListener listener) {
        // Only the accompaniment player gets the listener, so events come from a single track.
        mAccPlayer.setAudioPlayerListener(listener);
    }

    public void setInterval(long interval) {
        mAccPlayer.setInterval(interval);
    }

    // 没有原唱文件时一直是伴唱
    public void setOriChannel(boolean isOri) {
        // Requesting the original without one loaded leaves mIsOri false, so the accompaniment
        // stays unmuted.
        mIsOri = isOri && mHasOri;
        if (mHasOri) {
            mOriPlayer.setMute(!mIsOri);
        }
        mAccPlayer.setMute(mIsOri && mPlayMode == PlayMode.PM_OneChannel);
    }

    public boolean isOriChannel() {
        return mIsOri;
    }

    public long getDuration() {
        return mAccPlayer.getDuration();
    }

    public long getCurrentTime() {
        return mAccPlayer.getCurrentTime();
    }

    public boolean isPlaying() {
        return mAccPlayer.isPlaying();
    }

    public void seekToTime(int milliSecond) {
        if (mHasOri) {
            mOriPlayer.seekToTime(milliSecond);
        }
        mAccPlayer.seekToTime(milliSecond);
    }

    public void resume() {
        if (mHasOri) {
            mOriPlayer.resume();
        }
        mAccPlayer.resume();
    }

    public void pause() {
        if (mHasOri) {
            mOriPlayer.pause();
        }
        mAccPlayer.pause();
    }

    // 主轨最后停，它的停止事件通知监听器
    public void stop() {
        if (mHasOri) {
            mOriPlayer.stop();
        }
        mAccPlayer.stop();
    }

    public void release() {
        mOriPlayer.release();
        mAccPlayer.release();
    }
}
