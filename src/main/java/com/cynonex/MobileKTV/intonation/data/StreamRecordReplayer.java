/*
 * Plays back a recorded performance fetched from the server while its audio file is still
 * downloading, and feeds intonation scoring and lyric data alongside it. prepare() starts a
 * background task that fetches the record's metadata, downloads two feature files and then the
 * mp3; download progress updates byte counters and, once about five seconds of audio are on disk,
 * posts a runnable that loads the feature data and notifies the prepared listener. start() copies
 * whatever part of the mp3 exists into a numbered snapshot file and plays that snapshot. A
 * periodic check swaps in a fresh, longer snapshot when playback nears the end of the current one,
 * or pauses in a buffering wait when too little new data has arrived. A second periodic runnable
 * reports position and current score to the player listener until pause, stop, completion or error
 * removes it.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvIIntonation;
import com.cynonex.MobileKTV.intonation.data.grade.EvIntonationReplay;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.MD5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StreamRecordReplayer extends IntonationPlayer {
    
    /**
     * Fired from mPrepareRunnable once the initial byte buffer has arrived and doPrepare has run,
     * which is before the MediaPlayer itself is prepared in start().
     */
    public interface OnPreparedListener {
        void onPrepared(StreamRecordReplayer player);
    }
    
    /**
     * The percent comes from download progress, not playback; the wait start and end calls bracket
     * a pause made by the buffer check while it waits for more data.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(StreamRecordReplayer player, int percent);
        
        void onBufferingWaitStart(StreamRecordReplayer player);
        
        void onBufferingWaitEnd(StreamRecordReplayer player);
    }
    
    /**
     * For errors raised outside the MediaPlayer, what and extra are both 0 and only the message
     * carries meaning; MediaPlayer errors pass their own codes through.
     */
    public interface OnErrorListener {
        void onError(StreamRecordReplayer player, int what, int extra, String errorMsg);
    }
    
    private static final String TAG = StreamRecordReplayer.class.getSimpleName();
    private static boolean DEBUG = false;
    
    /**
     * Snapshot files are named with this prefix plus mCounter plus ".dat" inside mBufferDir.
     */
    private static String PLAYING_RECORD_FILENAME = "playingRecord";
    
    /**
     * Milliseconds between runs of mCheckBufferRunnable while the download is unfinished.
     */
    private static long CHECK_BUFFER_INTERVAL = 50;
    
    private Context mContext;
    private MediaPlayer mRecordPlayer;
    
    private DataSource mDataSource;
    private EvIntonationReplay mIntonationReplay;
    private EvReport mFinalReport;
    
    /**
     * Milliseconds between position updates, 40 unless setInterval changes it.
     */
    private long mInterval = 40;
    
    /**
     * True from construction until start succeeds; stop and player errors set it back to true,
     * while completion sets it to false.
     */
    private boolean mIsStoped;
    private boolean mIsCompleted;
    
    /**
     * Taken from the metadata duration in seconds times 1000; the positive-duration check in the
     * task keeps it nonzero before initParams divides by it.
     */
    private long mMediaLengthInMs;
    private long mMediaLengthInByte;

    private String mRecordId;
    private RecordInfo mRecordInfo;
    
    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    
    private File mRecordFile;
    
    /**
     * Set only through mHandler.post, so it changes on the handler thread that also runs the
     * buffer check and seekTo decisions.
     */
    private boolean mIsDownloadCompleted = false;
    
    /**
     * Byte length of the snapshot currently loaded in the player; compared against position times
     * mBytesPerMs to see how much playable audio remains.
     */
    private long mBufferFileLengthInByte;

    /**
     * True while the buffer check has paused playback for lack of data;
     * transferBufferToMediaPlayer clears it and restarts the player.
     */
    private boolean mIsBufferingWait = false;
    
    /**
     * Resolved on the first prepare and reused afterwards.
     */
    private File mBufferDir;
    
    /**
     * Bytes downloaded so far, copied from the download callback's current size.
     */
    private long mTotalBytesRead = 0;

    /**
     * Bytes equal to five seconds of audio: the amount needed before preparing, and the minimum
     * new data required before a snapshot swap.
     */
    private long mIntialByteBuffer;
    
    /**
     * Integer average rate, so fractions are dropped: 3,600,000 bytes over 180,000 ms gives 20.
     */
    private long mBytesPerMs;
    
    /**
     * Incremented before each swap so the new snapshot never overwrites the file the player still
     * has open.
     */
    private int mCounter = 0;
    
    /**
     * Bound to the Looper of the thread that builds the player, so every posted runnable here runs
     * on that thread.
     */
    private final Handler mHandler = new Handler();
    
    /**
     * Latches once so mPrepareRunnable is posted a single time however many progress callbacks
     * pass the threshold.
     */
    private boolean mIsPrepared;
    
    /**
     * Kept so a later prepare() or release() can cancel a run that has not finished.
     */
    private PrepareAsyncTaskCompat mPrepareAsyncTask;
    
    /**
     * Does all metadata and download work off the handler thread and returns mSuccess, which the
     * record download listener can clear.
     */
    private class PrepareAsyncTaskCompat extends AsyncTaskCompat<Object, Integer, Boolean> {
        private String mErrorMsg;
        private boolean mSuccess;
        
        @Override
        protected Boolean doInBackground(Object... params) {
            mErrorMsg = null;
            mSuccess = true;
            
            // Requests the record's details by id; any nonzero error code aborts with the server's
            // message.
            RequestParam param = new RequestParam();
            param.mMsgID = "D348";
            param.mRequestMap.put("soundrecordid", mRecordId);
            ResultPacket rp = DataProxy.getInstance().requestDataSync(param);
            if (rp.mErrorCode != 0) {
                mErrorMsg = rp.mErrorMsg;
                return false;
            }

            // A packet that parses to no record info is reported as an error rather than
            // continuing with nulls.
            mRecordInfo = RecordInfo.createFromPacketInfo(rp.mXmlInfo);
            if (mRecordInfo == null) {
                mErrorMsg = "录音不存在";
                return false;
            }

            if (TextUtils.isEmpty(mRecordInfo.recordFile)) {
                mErrorMsg = "没有录音文件URL";
                return false;
            }

            // The feature file is cached as recordId_md5(url).erc, so a changed URL for the same
            // record maps to a different local file; its progress callbacks are ignored.
            LoadParam.DownloadSingleFileParam featuresFileParam = new LoadParam.DownloadSingleFileParam();
            featuresFileParam.listener = new LoadEventHandler.IOnLoadListener() {
                @Override
                public void onLoadUpdate(LoadEventHandler.UpdateType type, LoadUnit.KeyData data, long curSize, long totalSize, String msg) {
                    
                }
            };
            featuresFileParam.encodeUrlEnable = false;
            featuresFileParam.url = mRecordInfo.featuresFile;
            featuresFileParam.localPath = mBufferDir.getAbsolutePath() + "/" + mRecordId
                    + "_" + MD5Util.getMD5String(mRecordInfo.featuresFile) + ".erc";
            // The path returned by the download manager is stored for doPrepare, which loads both
            // the data source and the replay from it.
            String featuresFilePath = EvDownloadManager.getInstance().downloadSingleFile(featuresFileParam);
            setErcFilePath(featuresFilePath);

            // Same scheme as above with an .eur suffix; this path is handed to the replay in
            // doPrepare.
            LoadParam.DownloadSingleFileParam recordFeaturesFileParam = new LoadParam.DownloadSingleFileParam();
            recordFeaturesFileParam.listener = new LoadEventHandler.IOnLoadListener() {
                @Override
                public void onLoadUpdate(LoadEventHandler.UpdateType type, LoadUnit.KeyData data, long curSize, long totalSize, String msg) {
                }
            };
            recordFeaturesFileParam.encodeUrlEnable = false;
            recordFeaturesFileParam.url = mRecordInfo.recordFeaturesFile;
            recordFeaturesFileParam.localPath = mBufferDir.getAbsolutePath() + "/" + mRecordId
                    + "_" + MD5Util.getMD5String(mRecordInfo.recordFeaturesFile) + ".eur";
            String recordFeaturesFilePath = EvDownloadManager.getInstance().downloadSingleFile(recordFeaturesFileParam);
            setEurFilePath(recordFeaturesFilePath);
            
            // Checked after the feature downloads but before the mp3 download, because the
            // duration becomes the divisor in initParams.
            if (mRecordInfo.recordDuration <= 0) {
                mErrorMsg = "录音长度错误";
                return false;
            }
            
            // Seconds to milliseconds: a duration of 215 gives 215000.
            mMediaLengthInMs = mRecordInfo.recordDuration * 1000;

            LoadParam.DownloadSingleFileParam recordFileParam = new LoadParam.DownloadSingleFileParam();
            recordFileParam.url = mRecordInfo.recordFile;
            // mRecordFile is the growing download target; snapshots are copied from it while the
            // download continues.
            mRecordFile = new File(mBufferDir, mRecordId + "_" + MD5Util.getMD5String(mRecordInfo.recordFile) + ".mp3");
            recordFileParam.encodeUrlEnable = false;
            recordFileParam.localPath = mRecordFile.getAbsolutePath();
            recordFileParam.listener = new LoadEventHandler.IOnLoadListener() {
                // Ensures initParams runs exactly once, on the first progress update, or at
                // completion if no update was ever delivered.
                private boolean mInit = false;
                @Override
                public void onLoadUpdate(LoadEventHandler.UpdateType type, LoadUnit.KeyData data, long curSize, long totalSize, String msg) {
                    if (type == LoadEventHandler.UpdateType.TYPE_ERROR) {
                        mErrorMsg = msg;
                        mSuccess = false;
                    } else if (type == LoadEventHandler.UpdateType.TYPE_UPDATE) {
                        if (!mInit) {
                            mInit = true;
                            initParams(totalSize);
                        }
                        
                        // testMediaBuffer compares this count with the five-second threshold and
                        // posts the prepare step once it is reached.
                        mTotalBytesRead = curSize;
                        testMediaBuffer();
                        
                        // For example 250,000 of 1,000,000 bytes publishes 25.
                        publishProgress((int)(curSize * 100 / totalSize)); 
                    } else if (type == LoadEventHandler.UpdateType.TYPE_COMPLETE) {
                        // Posted rather than assigned so the flag flips on the handler thread,
                        // between runs of the buffer check.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mIsDownloadCompleted = true;
                            }
                        });
                        
                        // With no earlier update, the file length on disk stands in for the total
                        // size.
                        if (!mInit) {
                            mInit = true;
                            initParams(mRecordFile.length());
                            
                            mTotalBytesRead = curSize;
                            testMediaBuffer();
                        }
                        
                        publishProgress(100);
                    }
                }
            };
            // mSuccess is read right after this call, so it reflects a download error only if the
            // listener reported it before the call returned.
            EvDownloadManager.getInstance().downloadSingleFile(recordFileParam);
            
            return mSuccess;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Forwards the download percentage to the buffering listener if one is set.
            if (mOnBufferingUpdateListener != null) { 
                mOnBufferingUpdateListener.onBufferingUpdate(StreamRecordReplayer.this, values[0]);
            }
        }
        
        @Override
        protected void onPostExecute(Boolean success) {
            // A failed task reports through the error listener with zero codes and the message
            // collected during the run.
            if (!success && mOnErrorListener != null) {
                mOnErrorListener.onError(StreamRecordReplayer.this, 0, 0, mErrorMsg);
            }
        }
    }
    
    /**
     * One MediaPlayer is created here and reused for every snapshot; the player starts out marked
     * stopped and not completed.
     */
    public StreamRecordReplayer(Context context) {
        super(context);
        
        mContext = context;
        
        mDataSource = new DataSource(this);

        mRecordPlayer = new MediaPlayer();
        
        mIsStoped = true;
        mIsCompleted = false;
    }

    public void setRecordId(String recordId) {
        mRecordId = recordId;
    }
    
    public String getRecordId() {
        return mRecordId;
    }
    
    public RecordInfo getRecordInfo() {
        return mRecordInfo;
    }
    
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }
    
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
    
    @Override
    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * 强制使用oriMethod来判断左右声道
     * oriMethod  true 原唱
     *            false 伴奏
     */
    @Override
    public void setOriChannel (boolean oriMethod) {
        // stream no
    }

    /**
     * 系统判定原伴唱 <br>
     * true:原唱<br>
     * false:伴唱<br>
     */
    @Override
    public boolean isOriChannel () {
        // stream no
        return false;
    }
    
    public void setVolume(float leftVolume, float rightVolume) {
        mRecordPlayer.setVolume(leftVolume, rightVolume);
    }


    @Override
    public void setGradeLevel(int gradeLevel) {

    }

    
    
    /**
     * The same DataSource instance serves the intonation view, the lyric view and getDataSource,
     * so all three see one set of data.
     */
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
    
    /**
     * Three cases: with the download unfinished, if the current snapshot holds more than two
     * seconds beyond the target, seek inside it; else if the downloaded file does, take a new
     * snapshot first; if the download is complete, seek directly; any other target is ignored.
     * With 20 bytes per ms and a 1,000,000-byte snapshot, seeking to 40,000 ms leaves 200,000
     * bytes, above the 40,000 needed, so the first case applies. msec times the long rate is
     * computed as a long.
     */
    @Override
    public void seekTo(int msec) {
        if (mRecordPlayer == null) {
            return ;
        }
        
        if (!mIsDownloadCompleted && mBufferFileLengthInByte - msec * mBytesPerMs > 2000 * mBytesPerMs) {
            mRecordPlayer.seekTo(msec);
        } else if (!mIsDownloadCompleted && mRecordFile.length() - msec * mBytesPerMs > 2000 * mBytesPerMs) {
            transferBufferToMediaPlayer();
            mRecordPlayer.seekTo(msec);
        } else if (mIsDownloadCompleted) {
            mRecordPlayer.seekTo(msec);
        }
    }
    
    @Override
    public int getCurrentPosition() {
        // Exceptions from the player, for example when it is in a state that refuses the query,
        // are swallowed and reported as position 0.
        int cur = 0;
        
        try {
            cur = mRecordPlayer.getCurrentPosition();
        } catch (Exception e) {
            
        }
        
        return cur;
    }

    @Override
    public int getDuration() {
        // Comes from the server metadata, not from the MediaPlayer, so it is known before any
        // snapshot is loaded.
        return (int)mMediaLengthInMs;
    }

    @Override
    public EvReport getGradeReport() {
        // Null whenever the replay could not be loaded in doPrepare or has been released.
        EvReport report = null;
        
        if (mIntonationReplay != null) {
            report = mIntonationReplay.getReport();
        }
        
        return report;
    }

    @Override
    public EvCurScore getCurScore(long time) {
        return mIntonationReplay != null ? mIntonationReplay.getCurScore(time) : null;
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
    
    /**
     * Makes sure the buffer directory exists, reporting a missing card or a failed directory
     * creation through the error listener, then cancels any unfinished task and starts a new one.
     */
    @Override
    public void prepare() {
        if (mBufferDir == null) {
            if (EvFilePath.getSDCardDir() != null) {
                mBufferDir = new File(EvFilePath.getBufferFileDir());
                if (!mBufferDir.exists()) {
                    mBufferDir.mkdirs();
                    // mkdirs can fail silently; the isDirectory check is what detects it.
                    if (!mBufferDir.isDirectory()) {
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(this, 0, 0, "SD卡存储空间不够");
                        }
                        return;
                    }
                }
            } else {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, 0, 0, "找不到SD卡");
                }
                return;
            }
        }
        
        if (mPrepareAsyncTask != null && mPrepareAsyncTask.getStatus() != AsyncTaskCompat.Status.FINISHED) {
            mPrepareAsyncTask.cancel(true);
        }
        
        mPrepareAsyncTask = new PrepareAsyncTaskCompat();
        mPrepareAsyncTask.executeParallely();
        
    }
    
    /**
     * With 3,600,000 bytes and 180,000 ms this yields 20 bytes per ms and an initial buffer of
     * 100,000 bytes.
     */
    private void initParams(long mediaLengthInByte) {
        mMediaLengthInByte = mediaLengthInByte;
        
        mBytesPerMs = mMediaLengthInByte / mMediaLengthInMs;
        mIntialByteBuffer = mBytesPerMs * 5000;
    }

    /**
     * Loads the lyric and intonation data from the ERC file, then builds the replay from both the
     * ERC and EUR files; if either load fails the replay is released and set to null, so scores
     * become null and hasIntonationInfo returns false. It then installs completion and error
     * handlers on the player.
     */
    public void doPrepare() {
        if (mRecordPlayer != null) {
            mDataSource.setDataFromFile(mErcFilePath);
            mFinalReport = null;
            
            {
                mIntonationReplay = new EvIntonationReplay();
    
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
            }
            
            // Completion stops the position loop and reports the final grade report to the player
            // listener.
            mRecordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIsCompleted = true;
                    mIsStoped = false;
                    mHandler.removeCallbacks(mUpdatePosRunnable);
                    
                    if (mOnPlayerListener != null) {
                        mOnPlayerListener.onCompleted(getGradeReport());
                    }
                }
            });
            
            // Returning true marks the error as handled, so MediaPlayer does not follow it with a
            // completion callback.
            mRecordPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mIsCompleted = false;
                    mIsStoped = true;
                    mHandler.removeCallbacks(mUpdatePosRunnable);
                    
                    if (mOnPlayerListener != null) {
                        mOnPlayerListener.onStoped(getGradeReport());
                    }
                    
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(StreamRecordReplayer.this, what, extra, "播放器出错");
                    }
                    
                    return true;
                }
            });
        }
    }

    public boolean hasIntonationInfo() {
        return (mIntonationReplay != null);
    }

    /**
     * Called from the download callback; posting keeps doPrepare and the prepared callback on the
     * handler thread.
     */
    private void testMediaBuffer() {
        if (!mIsPrepared && mTotalBytesRead >= mIntialByteBuffer) {
            mIsPrepared = true;
            mHandler.post(mPrepareRunnable);
        }
    }
    
    /**
     * Plays the finished mp3 directly when the download is done; otherwise plays a snapshot copy
     * of the partial file. Any exception is swallowed and yields false, in which case start leaves
     * the stopped and completed flags unchanged.
     */
    private boolean playerStart() {
        boolean success = false;
        
        try {
            if (mIsDownloadCompleted) {
                mRecordPlayer.setDataSource(mRecordFile.getAbsolutePath());
            } else {
                // A leftover snapshot with the same counter is removed before copying.
                File bufferedFile = new File(mBufferDir, PLAYING_RECORD_FILENAME + mCounter + ".dat");
                if ( bufferedFile.exists() ) {
                    bufferedFile.delete();
                }
                copyFile( mRecordFile, bufferedFile );
                // Recorded so the buffer check knows how far this snapshot reaches.
                mBufferFileLengthInByte = bufferedFile.length();
                
                FileInputStream fis = new FileInputStream( bufferedFile );
                mRecordPlayer.setDataSource( fis.getFD() );
            }
            
            mRecordPlayer.prepare();
            mRecordPlayer.start();
            mHandler.post(mUpdatePosRunnable);
            if (!mIsDownloadCompleted) {
                // The buffer check loop is started only for a partial file; a complete file needs
                // no swaps.
                mHandler.post(mCheckBufferRunnable);     
            }
            success = true;
        } catch (Exception e) {

        }
        
        return success;
    }

    /**
     * Transfers the currently buffering data to the MediaPlayer.
     */
    private void transferBufferToMediaPlayer() {
        try {
            boolean isPlaying = mRecordPlayer.isPlaying();
            
            int curPosition = mRecordPlayer.getCurrentPosition();
            
            File oldBufferedFile = new File(mBufferDir, PLAYING_RECORD_FILENAME
                    + mCounter + ".dat");
            File bufferedFile = new File(mBufferDir, PLAYING_RECORD_FILENAME
                    + (++mCounter) + ".dat");
            
            Log.e(getClass().getName(), "Old Buffered File path: "
                    + oldBufferedFile.getAbsolutePath());
            Log.e(getClass().getName(), "Old Buffered File length: "
                    + oldBufferedFile.length());
            
            bufferedFile.deleteOnExit();
            copyFile(mRecordFile, bufferedFile);
            mBufferFileLengthInByte = bufferedFile.length();
            
            Log.e(getClass().getName(), "New Buffered File path: "
                    + bufferedFile.getAbsolutePath());
            Log.e(getClass().getName(), "NewBuffered File length: "
                    + bufferedFile.length());
            
            // MediaPlayer accepts a new data source only after reset, so the stop and reset must
            // come first.
            mRecordPlayer.stop();
            mRecordPlayer.reset();
            
            FileInputStream fis = new FileInputStream(bufferedFile);
            mRecordPlayer.setDataSource(fis.getFD());
            
            mRecordPlayer.prepare();
            mRecordPlayer.seekTo(curPosition);
            
            // A buffering wait paused the player, so isPlaying is false then; the wait flag is
            // what brings playback back.
            if (isPlaying || mIsBufferingWait) {
                mRecordPlayer.start();
                
                if (mIsBufferingWait) {
                    mIsBufferingWait = false;
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingWaitEnd(this);
                    }
                }
            }
            
            // The old snapshot is deleted only after the player has switched to the new one.
            oldBufferedFile.delete();
        } catch (Exception e) {
            Log.e(getClass().getName(),
                    "Error updating to newly loaded content.", e);
        }
    }

    /**
     * Copies the whole source in 8 KB chunks, overwriting the target, so the copy holds exactly
     * the bytes downloaded at that moment; a missing source throws IOException.
     */
    private void copyFile(File oldLocation, File newLocation)
            throws IOException {

        if (oldLocation.exists()) {
            BufferedInputStream reader = new BufferedInputStream(
                    new FileInputStream(oldLocation));
            BufferedOutputStream writer = new BufferedOutputStream(
                    new FileOutputStream(newLocation, false));
            try {
                byte[] buff = new byte[8192];
                int numChars;
                while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
                    writer.write(buff, 0, numChars);
                }
            } catch (IOException ex) {
                throw new IOException("IOException when transferring "
                        + oldLocation.getPath() + " to "
                        + newLocation.getPath());
            } finally {
                try {
                    if (reader != null) {
                        writer.close();
                        reader.close();
                    }
                } catch (IOException ex) {
                    Log.e(getClass().getName(),
                            "Error closing files when transferring "
                                    + oldLocation.getPath() + " to "
                                    + newLocation.getPath());
                }
            }
        } else {
            throw new IOException(
                    "Old location does not exist when transferring "
                            + oldLocation.getPath() + " to "
                            + newLocation.getPath());
        }
    }

    /**
     * Handle the final transfer of the buffer to the media player.
     */
    private void fireDataFullyLoaded() {
        // Run the transfer on the handler's thread.
        Runnable updater = new Runnable() {
            public void run() {
                transferBufferToMediaPlayer(); 
            }
        };
        mHandler.post(updater);
    }

    /**
     * Runs once, after five seconds of audio have downloaded; the listener can then call start.
     */
    private Runnable mPrepareRunnable = new Runnable() {
        
        @Override
        public void run() {
            doPrepare();

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(StreamRecordReplayer.this);
            }
        }
    };
    
    /**
     * Scores are looked up at the position rounded down to a whole grade unit; with a unit of 70,
     * position 1234 becomes 1190.
     */
    private final Runnable mUpdatePosRunnable = new Runnable() {
        public void run()
        {
            if (mOnPlayerListener != null) {
                EvCurScore score = null;
                
               int curPos = mRecordPlayer.getCurrentPosition();

                if (mIntonationReplay != null)
                {
                    // align the position to 70 ms steps
                    long time = (curPos / EvIIntonation.EV_GRADE_TIME_UNIT) * EvIIntonation.EV_GRADE_TIME_UNIT;
                    score = mIntonationReplay.getCurScore(time);
                }
                else
                {
                    if(DEBUG) EvLog.v(TAG, "IAudioPlayerListener onUpdate call when AudioPlayer has been stoped" );
                }

                mOnPlayerListener.onUpdatePos(curPos, score);
            }
            
            // Reschedules itself whether or not a listener is set; only removeCallbacks in pause,
            // stop, completion or error ends the loop.
            mHandler.postDelayed(mUpdatePosRunnable, mInterval);
        }
    };
    
    /**
     * Acts when under two seconds of audio remain in the snapshot or the download has finished. If
     * unfinished and the file holds no more than five seconds beyond the snapshot, it pauses and
     * waits; otherwise it swaps in a new snapshot. With 20 bytes per ms, a 1,000,000-byte snapshot
     * at 49,000 ms has 20,000 bytes left; a 1,080,000-byte file adds only 80,000, so it waits, and
     * it swaps once the file exceeds 1,100,000 bytes.
     */
    private final Runnable mCheckBufferRunnable = new Runnable() {
        
        @Override
        public void run() {
                   
            if (mBufferFileLengthInByte - mRecordPlayer.getCurrentPosition() * mBytesPerMs <= 2000 * mBytesPerMs
                    || mIsDownloadCompleted) {
                if (!mIsDownloadCompleted
                        && (mRecordFile).length() - mBufferFileLengthInByte <= mIntialByteBuffer) {
                    // The wait start callback fires once per wait, not on every check.
                    if (!mIsBufferingWait) {
                        mIsBufferingWait =  true;
                        mRecordPlayer.pause();
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingWaitStart(StreamRecordReplayer.this);
                        }
                    }
                    
                } else {
                    transferBufferToMediaPlayer();
                }
              
            } 
            
            // After the download finishes, the final swap above happens once and the loop stops
            // rescheduling.
            if (!mIsDownloadCompleted) {
                mHandler.postDelayed(mCheckBufferRunnable, CHECK_BUFFER_INTERVAL);
            }
        }
    };
    
    /**
     * The data source and replay are started before the player so scoring is running when the
     * first position update arrives.
     */
    @Override
    public void start() {
        mDataSource.start();
        
        if (mIntonationReplay != null) {
            mIntonationReplay.start(1);
        }
        
        boolean success = playerStart();
        if (success) {
            mIsStoped = false;
            mIsCompleted = false;
        }
    }

    /**
     * Only the position loop stops; the buffer check keeps running, and a swap during a pause
     * leaves the player paused unless a buffering wait was pending.
     */
    @Override
    public void pause() {
        mRecordPlayer.pause();
        mHandler.removeCallbacks(mUpdatePosRunnable);
    }

    /**
     * Removing before posting keeps a single position loop even if resume is called while already
     * running.
     */
    @Override
    public void resume() {
        mRecordPlayer.start();
        mHandler.removeCallbacks(mUpdatePosRunnable);
        mHandler.post(mUpdatePosRunnable);
    }
    
    /**
     * Both loops are removed before stopping the player so neither queries it afterwards; the
     * completed flag is left as it was.
     */
    @Override
    public void stop() {        
        mHandler.removeCallbacks(mUpdatePosRunnable);
        mHandler.removeCallbacks(mCheckBufferRunnable);
        
        mRecordPlayer.stop();
        
        mIsStoped = true;
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onStoped(getGradeReport());
        }
    }

    
    /**
     * stop runs first so the listener receives the grade report before the replay is released; the
     * task is cancelled and the pending prepare runnable removed before the player itself is
     * released.
     */
    @Override
    public void release() {
        stop();
        
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnErrorListener = null;

        mDataSource.stop();

        if (mIntonationReplay != null) {
            mIntonationReplay.stop();
            mIntonationReplay.release();
            mIntonationReplay = null;
        }
        
        if (mPrepareAsyncTask != null && mPrepareAsyncTask.getStatus() != AsyncTaskCompat.Status.FINISHED) {
            mPrepareAsyncTask.cancel(true);
        }
        
        mHandler.removeCallbacks(mPrepareRunnable);
        
        mRecordPlayer.release();
        mRecordPlayer = null;
    }
    
    /**
     * Overwrites the given RecordInfo's display fields with fixed sample values.
     */
    private void setTestRecordInfo(RecordInfo recordInfo) {
        recordInfo.activityId = "1111";
        recordInfo.activityName = "K歌大赛";
        recordInfo.activityRank = "第4名";
        recordInfo.activityUrl = "www.baidu.com";
        recordInfo.albumId = "2222";
        recordInfo.comment = "33";
        recordInfo.companyCode = "3333";
        recordInfo.customerMavatarId = "4444";
        recordInfo.customerName = "不帅你报警";
        recordInfo.customerSex = 1;
        recordInfo.date = "2013-12-13 11:30";
        recordInfo.remark = "人家唱歌要钱，你唱歌要命";
        recordInfo.playback = "12";
        recordInfo.picUrlHead = "www.baidu.com";
        recordInfo.praise = "33";
        recordInfo.recordScore = "95分";
        recordInfo.source = "好乐迪";
        recordInfo.songName = "秋意浓";
        recordInfo.activityType = 1;
    }
}
