/*
 * Runs a karaoke recording session: one EvPlayer plays the original and accompaniment audio while
 * EvAudioRecord captures the microphone in fixed-length chunks. Each chunk goes both to
 * EvGradeTask for scoring and to EvMp3EncodeTask for writing the MP3 file. The setters store file
 * paths and the grade level, prepare() builds and wires every component from them, and start()
 * launches them, so the setters must come first and prepare() must run before start(). Position
 * and score updates reach mOnPlayerListener through the player and grading callbacks. Any player
 * event other than start, pause or resume tears down the recorder, grader and encoder, and the
 * last report is kept for later queries.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.content.Context;

import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;

public class RecordPlayer extends IntonationPlayer {
    
    private final static boolean DEBUG = false;
    
    private static final String TAG = RecordPlayer.class.getSimpleName();
    
    // duration of one chunk of recorded data passed to grading
    private final static int GRADE_DATA_UNIT_IN_MS = 70;
    
    private EvGradeTask mGradeTask;

    private EvAudioRecord mAudioRecord;

    private EvMp3EncodeTask mMp3EncodeTask;

    private EvPlayer mOriAccPlayer;

    private DataSource mDataSource;

    /**
     * Both flags start as stopped and not completed, and start() clears both. The play-event
     * listener sets them as an exclusive pair: completion gives completed true and stopped false,
     * and any other ending gives the reverse.
     */
    private boolean mIsStoped;

    private boolean mIsCompleted;

    private String mOriFilePath;

    private String mAccFilePath;

    private String mErcFilePath;

    private String mEurFilePath;

    private String mMp3FilePath;

    /**
     * Holds the report after the grade task is torn down, so getGradeReport still has a result
     * once mGradeTask is null. It is cleared on each prepare().
     */
    private EvReport mFinalReport;

    /**
     * Stays -1 until setGradeLevel is called. It is handed to the grade task only in prepare(), so
     * a change made after prepare() does not affect the current session.
     */
    private int mGradeLevel = -1;

    private Context mContext;
    
    public RecordPlayer(Context context) {
        super(context);
        mContext = context;
        mDataSource = new DataSource(this);
        mOriAccPlayer = new EvPlayer(context);
        mIsStoped = true;
        mIsCompleted = false;
    }

    @Override
    public void setOriFilePath(String oriFilePath) {
        mOriFilePath = oriFilePath;
    }

    @Override
    public void setAccFilePath(String accFilePath) {
        mAccFilePath = accFilePath;
    }

    @Override
    public void setErcFilePath(String ercFilePath) {
        mErcFilePath = ercFilePath;
    }

    @Override
    public void setEurFilePath(String eurFilePath) {
        mEurFilePath = eurFilePath;
    }

    @Override
    public void setMp3FilePath(String mp3FilePath) {
        mMp3FilePath = mp3FilePath;
    }

    @Override
    public void setInterval(long interval) {
        mOriAccPlayer.setInterval(interval);
    }

    @Override
    public void setOriChannel(boolean isOri) {
        mOriAccPlayer.setOriChannel(isOri);
    }

    @Override
    public void setGradeLevel(int gradeLevel) {
        mGradeLevel = gradeLevel;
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
    public int getDuration() {
        return (int)mOriAccPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mOriAccPlayer.isPlaying();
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
        
        Config config = Config.getConfig(mContext);
        
        // The recorder is built first because the encoder's channel count and the grade task's
        // buffer size are read from it.
        mAudioRecord = new EvAudioRecord(config.getSampleRate(), 
                    GRADE_DATA_UNIT_IN_MS, mMp3FilePath);
        // The listener reads mGradeTask and mMp3EncodeTask only when it fires. This works even
        // though both are assigned later in this method, because recording starts only in start(),
        // after prepare().
        mAudioRecord.setOnUpdateListener(new EvAudioRecord.OnUpdateListener() {
            @Override
            public void onUpdate(byte[] data, long timeOffset, long duration) {
                // The same chunk is queued for grading, with its time offset and duration, and
                // then for MP3 encoding.
                mGradeTask.addData(new EvGradeTask.GradeData(data, data.length, 
                            timeOffset, duration));
                mMp3EncodeTask.addData(data);
            }
        });

        mMp3EncodeTask = new EvMp3EncodeTask(config.getSampleRate(), 
                config.getMp3BitRate(), config.getMp3Quality(),
                mAudioRecord.getChannelNumber());
        mMp3EncodeTask.setFilePath(mMp3FilePath);

        mFinalReport = null;        
        mGradeTask = new EvGradeTask(config.getSampleRate(),
                mAudioRecord.getBufferSize());
        mGradeTask.setGradeLevel(mGradeLevel);
        mGradeTask.setFiles(mErcFilePath, mEurFilePath);
        mGradeTask.setOnGradeListener(new EvGradeTask.OnGradeListener() {
            @Override
            public void onUpdateGrade(EvCurScore score) {
                if (null != mOnPlayerListener) {
                    mOnPlayerListener.onUpdateGrade(score);
                }
            }
            
            @Override
            public void onGradeCompleted(EvReport report) {
                if (null != mOnPlayerListener) {
                    // The play-event listener assigns mIsCompleted before it stops the grade task.
                    // This tells the natural end of the song (onCompleted) apart from an early
                    // stop or an error (onStoped).
                    if (mIsCompleted) {
                        mOnPlayerListener.onCompleted(report);
                    } else {
                        mOnPlayerListener.onStoped(report);
                    }
                }
            }
        });

        // Loads the data source behind the intonation and lyric views from the same ERC file the
        // grader uses.
        mDataSource.setDataFromFile(mErcFilePath);

        mOriAccPlayer.setPlayMode(EvPlayer.PlayMode.PM_OneChannel);
        mOriAccPlayer.setPlayFileURL(mOriFilePath, mAccFilePath);
        mOriAccPlayer.setAudioPlayerListener(new EvAudioPlayer.IAudioPlayerListener() {
            @Override
            public void onUpdate(int curPos) {
                // mGradeTask is null after teardown, so position updates stop being forwarded once
                // the session has ended.
                if (null != mOnPlayerListener
                        && null != mGradeTask) {
                    mOnPlayerListener.onUpdatePos(curPos,
                            mGradeTask.getCurScore());
                }
            }
            
            @Override
            public void onPlayEvent(EvAudioPlayer.EvAudioPlayerEvent event, int param) {
                switch (event) {
                case EvPlayer_Start:
                case EvPlayer_Pause:
                case EvPlayer_Resume:
                    break;
                    
                // Every event other than start, pause and resume ends the session, whether it is
                // completion or any other event.
                default:
                    if (event == EvAudioPlayer.EvAudioPlayerEvent.EvPlayer_Complete) {
                        mIsCompleted = true;
                        mIsStoped = false;
                    } else {
                        mIsCompleted = false;
                        mIsStoped = true;
                    }
                    
                    // Detaching the listener first keeps later player events from running this
                    // teardown a second time.
                    mOriAccPlayer.setAudioPlayerListener(null);

                    if (null != mDataSource) {
                        mDataSource.stop();
                    }

                    if (null != mAudioRecord) {
                        mAudioRecord.setOnUpdateListener(null);
                        mAudioRecord.stop();
                        mAudioRecord = null;
                    }

                    if (null != mGradeTask) {
                        mGradeTask.stop();
                        // The report is read after the grader is stopped and saved before the
                        // reference is dropped, so getGradeReport can still return it.
                        mFinalReport = mGradeTask.getReport();
                        mGradeTask = null;
                    }

                    if (null != mMp3EncodeTask) {
                        mMp3EncodeTask.stop();
                        mMp3EncodeTask = null;
                    }

                    break;
                }
            }
        });
    }

    @Override
    public void start() {
        // The grade and encode tasks are started before the recorder so they are running when the
        // first chunk arrives. The player is rewound to 0 and resumed just before recording begins
        // with the configured delay step.
        mDataSource.start();
        mGradeTask.start();
        mMp3EncodeTask.start();
        mOriAccPlayer.seekToTime(0);
        mOriAccPlayer.resume();
        mAudioRecord.start(Config.getConfig(mContext).getDelayStep());
        mIsStoped = false;
        mIsCompleted = false;
    }

    @Override
    public void pause() {
        if (null != mOriAccPlayer) {
            mOriAccPlayer.pause();
        }
        if (null != mAudioRecord) {
            mAudioRecord.pause();
        }
    }

    @Override
    public void resume() {
        if (null != mOriAccPlayer) {
            mOriAccPlayer.resume();
        }
        if (null != mAudioRecord) {
            mAudioRecord.resume();
        }
    }

    /**
     * Only the player is stopped here. The recorder, grader and encoder are shut down by the
     * play-event listener when the player reports an ending event.
     */
    @Override
    public void stop() {
        if (null != mOriAccPlayer) {
            mOriAccPlayer.stop();
        }
        mIsStoped = true;
    }

    @Override
    public void release() {
        stop();
        mOriAccPlayer.release();
        mOriAccPlayer = null;
    }

    @Override
    public boolean isOriChannel() {
        return mOriAccPlayer.isOriChannel();
    }

    @Override
    public void seekTo(int msec) {
    }

    @Override
    public int getCurrentPosition() {
        return (int)mOriAccPlayer.getCurrentTime();
    }

    @Override
    public EvReport getGradeReport() {
        // Returns the live report while a session is active, and after teardown the one saved in
        // mFinalReport.
        return (null != mGradeTask ? mGradeTask.getReport()
                : mFinalReport);
    }

    @Override
    public EvCurScore getCurScore(long startTime) {
        // Returns null once the grade task has been torn down.
        return (null != mGradeTask ? mGradeTask.getCurScore()
                : null);
    }

}
