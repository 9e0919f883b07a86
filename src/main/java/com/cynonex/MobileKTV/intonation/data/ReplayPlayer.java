/*
 * Replays a finished recording: one EvAudioPlayer plays the recorded MP3, and a second one,
 * created only when an accompaniment path is set, plays the backing track alongside it.
 * EvIntonationReplay is loaded from the ERC and EUR files and scores the current position. The
 * record player's update callback forwards that score to mOnPlayerListener with each position.
 * prepare() must run before start(), and each control call drives the record player and, when
 * present, the accompaniment player. When the record player completes, stops or fails, the
 * accompaniment and data source are stopped, the replay report is saved, and onCompleted or
 * onStoped is sent.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.content.Context;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvIIntonation;
import com.cynonex.MobileKTV.intonation.data.grade.EvIntonationReplay;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;

public class ReplayPlayer extends IntonationPlayer {
    
    private final static boolean DEBUG = false;
    
    private static final String TAG = ReplayPlayer.class.getSimpleName();

    private DataSource mDataSource;

    private EvIntonationReplay mIntonationReplay;

    private EvAudioPlayer mRecordPlayer;

    // if not exist the acc file, don't play acc music
    private boolean isNeedAccPlayer;

    /**
     * Created only in prepare() when an accompaniment path is set. Every use is guarded by
     * isNeedAccPlayer, which otherwise stays false.
     */
    private EvAudioPlayer mAccPlayer;

    private boolean mIsStoped;

    private boolean mIsCompleted;

    /**
     * Report saved when playback ends, so getGradeReport can still answer after mIntonationReplay
     * has been released.
     */
    private EvReport mFinalReport;

    public ReplayPlayer(Context context) {
        super(context);
        mDataSource = new DataSource(this);
        mRecordPlayer = new EvAudioPlayer();
        isNeedAccPlayer = false;
        mIsStoped = true;
        mIsCompleted = false;
    }

    @Override
    public void setInterval(long interval) {
        mRecordPlayer.setInterval(interval);
    }

    /**
     * A replay has no original-vocal channel to switch, and isOriChannel always reports false.
     */
    @Override
    public void setOriChannel(boolean isOri) {
    }

    /**
     * Scores come from the saved replay data, so the grade level is ignored.
     */
    @Override
    public void setGradeLevel(int gradeLevel) {
    }

    @Override
    public IntonationViewBase.IntonationDataSource getIntonationDataSource() {
        return mDataSource;
    }

    @Override
    public KaraokeLyricViewBase.KaraokeLyricDataSource getKaraokeLyricDataSource() {
        return mDataSource;
    }

    @Override
    public DataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public boolean isPlaying() {
        return mRecordPlayer.isPlaying();
    }

    @Override
    public boolean isStoped() {
        return mIsStoped;
    }

    @Override
    public boolean isCompleted() {
        return mIsCompleted;
    }

    @Override
    public void prepare() {

        mDataSource.setDataFromFile(mErcFilePath);

        mFinalReport = null;
        mIntonationReplay = new EvIntonationReplay();
        // If either file fails to load, the replay object is released and left null. Scoring is
        // then skipped wherever it is used, while audio playback still goes ahead.
        boolean isSuccess = mIntonationReplay.setDataFromFile(mErcFilePath);
        if (!isSuccess) {
            EvLog.e(TAG, "IntonationReplay.setDataFromFile Error");
            mIntonationReplay.release();
            mIntonationReplay = null;
        } else {
            if (!mIntonationReplay.setEurFilePath(mEurFilePath)) {
                EvLog.e(TAG, "IntonationReplay.setEurFilePath Error");
                mIntonationReplay.release();
                mIntonationReplay = null;
            }
        }

        // A null accompaniment path means only the recording is played.
        if (null != mAccFilePath) {
            isNeedAccPlayer = true;
            mAccPlayer = new EvAudioPlayer();
            mAccPlayer.setPlayFileURL(mAccFilePath);
        } else {
            isNeedAccPlayer = false;
        }

        mRecordPlayer.setPlayFileURL(mMp3FilePath);
        mRecordPlayer.setAudioPlayerListener(new EvAudioPlayer.IAudioPlayerListener() {

            @Override
            public void onUpdate(int curPos) {

                if (null != mOnPlayerListener) {
                    EvCurScore curScore = null;
                    if (null != mIntonationReplay) {
                        // align the position down to a 70 ms grade frame
                        long cTime = curPos / EvIIntonation.EV_GRADE_TIME_UNIT * EvIIntonation.EV_GRADE_TIME_UNIT;
                        // Integer division floors curPos to a multiple of the grade unit. With a
                        // 70 ms unit, 1000 ms becomes 14 * 70 = 980 ms, the start of the frame it
                        // falls in.
                        curScore = mIntonationReplay.getCurScore(cTime);
                    }

                    mOnPlayerListener.onUpdatePos(curPos, curScore);
                }
            }

            @Override
            public void onPlayEvent(EvAudioPlayer.EvAudioPlayerEvent event, int param) {
                switch (event) {
                case EvPlayer_Start:
                case EvPlayer_Pause:
                case EvPlayer_Resume:
                    break;
                // Only completion, stop and error end the replay; other events fall to default and
                // are ignored.
                case EvPlayer_Complete:
                case EvPlayer_Stop:
                case EvPlayer_Error:
                    if (event == EvAudioPlayer.EvAudioPlayerEvent.EvPlayer_Complete) {
                        mIsCompleted = true;
                        mIsStoped = false;
                    } else {
                        mIsCompleted = false;
                        mIsStoped = true;
                    }

                    // Detaching the listener first keeps later events from running this teardown
                    // again.
                    mRecordPlayer.setAudioPlayerListener(null);

                    if (isNeedAccPlayer) {
                        mAccPlayer.stop();
                    }

                    mDataSource.stop();

                    if (null != mIntonationReplay) {
                        // The report is taken before the object is stopped and released, and kept
                        // in mFinalReport.
                        mFinalReport = mIntonationReplay.getReport();
                        mIntonationReplay.stop();
                        mIntonationReplay.release();
                        mIntonationReplay = null;
                    } else {
                        mFinalReport = null;
                    }

                    // The end notification is sent here directly with the saved report, which is
                    // null when the replay data could not be loaded.
                    if (null != mOnPlayerListener) {
                        if (event == EvAudioPlayer.EvAudioPlayerEvent.EvPlayer_Complete) {
                            mOnPlayerListener.onCompleted(mFinalReport);
                        } else {
                            mOnPlayerListener.onStoped(mFinalReport);
                        }
                    }

                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void start() {
        
        mDataSource.start();

        if (null != mIntonationReplay) {
            mIntonationReplay.start(1);
        }
        // Both tracks are rewound before either resumes, so they start from 0 together.
        if (isNeedAccPlayer) {
            mAccPlayer.seekToTime(0);
        }
        mRecordPlayer.seekToTime(0);
        if (isNeedAccPlayer) {
            mAccPlayer.resume();
        }
        mRecordPlayer.resume();
        mIsStoped = false;
        mIsCompleted = false;
    }

    @Override
    public void pause() {
        if (isNeedAccPlayer) {
            mAccPlayer.pause();
        }
        mRecordPlayer.pause();
    }

    @Override
    public void resume() {
        if (isNeedAccPlayer) {
            mAccPlayer.resume();
        }
        mRecordPlayer.resume();
    }

    @Override
    public void stop() {
        // Only the record player is stopped here. The accompaniment is stopped by the play-event
        // listener when the record player reports an ending event.
        mRecordPlayer.stop();
        mIsStoped = true;
    }

    @Override
    public void release() {
        stop();
        mRecordPlayer.release();
        mRecordPlayer = null;
        if (isNeedAccPlayer) {
            mAccPlayer.release();
            mAccPlayer = null;
        }
    }

    @Override
    public boolean isOriChannel() {
        return false;
    }

    /**
     * The record player is paused during the seek so the two tracks are moved while neither
     * advances, then it continues only if it was playing before the seek.
     */
    @Override
    public void seekTo(int msec) {
        boolean wasPlaying = mRecordPlayer.isPlaying();
        mRecordPlayer.pause();
        mRecordPlayer.seekToTime(msec);
        if (isNeedAccPlayer) {
            mAccPlayer.seekToTime(msec);
        }
        if (wasPlaying) {
            mRecordPlayer.resume();
        }
    }

    @Override
    public int getCurrentPosition() {
        return (int) mRecordPlayer.getCurrentTime();
    }

    @Override
    public int getDuration() {
        return (int) mRecordPlayer.getDuration();
    }

    @Override
    public EvReport getGradeReport() {
        // Prefers the live replay report. It falls back to the saved one when mIntonationReplay is
        // null or returns no report.
        EvReport report = null;
        if (null != mIntonationReplay) {
            report = mIntonationReplay.getReport();
        }
        if (null == report) {
            report = mFinalReport;
        }
        return report;
    }

    @Override
    public EvCurScore getCurScore(long startTime) {
        // Unlike the update callback, this passes startTime through without aligning it to a grade
        // frame. It returns null when no replay data is loaded.
        return (null != mIntonationReplay ? mIntonationReplay
                .getCurScore(startTime) : null);
    }
}
