/*
 * Captures 16-bit mono PCM from the microphone on a background thread and hands it to a listener
 * in fixed-length slices of mUnitInMs milliseconds each. start() opens the AudioRecord and spawns
 * the thread. pause() and resume() flip a volatile flag that the thread polls. stop() ends the
 * loop, waits for the thread, then stops and releases the recorder. Each slice's offset is counted
 * from the first delivered slice, so skipped, partial and paused time never advances it.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cynonex.EvFramework.util.EvLog;

/**
 * 麦克风录音（AudioRecord，16 位单声道），在录音线程里按固定时长（如 70ms）分片交给监听器。
 */
public class EvAudioRecord {
    private static final String TAG = EvAudioRecord.class.getSimpleName();

    public interface OnUpdateListener {
        /**
         * Called on the recording thread with a fresh array per slice; timeOffset is in
         * milliseconds from the first delivered slice, and duration is always mUnitInMs.
         */
        void onUpdate(byte[] data, long timeOffset, long duration);
    }

    private static final int CHANNEL_NUMBER = 1;

    private final int mSampleRate;
    private final int mUnitInMs;
    private final int mBufferSize;         // 每片的字节数
    private AudioRecord mRecord = null;
    private Thread mThread = null;
    private volatile boolean mRunning = false;
    private volatile boolean mPaused = false;
    /**
     * Volatile because the listener may be replaced from another thread; the loop reads it once
     * per slice into a local.
     */
    private volatile OnUpdateListener mListener = null;

    /**
     * mp3FilePath: 录音最终编码成的 MP3 文件，编码由 EvMp3EncodeTask 完成。
     */
    public EvAudioRecord(int sampleRate, int unitInMs, String mp3FilePath) {
        mSampleRate = sampleRate;
        mUnitInMs = unitInMs;
        // Bytes per slice are samples in one slice times 2 bytes per 16-bit sample times channels;
        // for example, 16000 Hz and 70 ms gives 16000*70/1000 = 1120 samples, or 2240 bytes.
        mBufferSize = sampleRate * unitInMs / 1000 * 2 * CHANNEL_NUMBER;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mListener = listener;
    }

    public int getChannelNumber() {
        return CHANNEL_NUMBER;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    /**
     * delayStep: 开头丢掉的分片数，抵消录音相对伴奏的延迟。
     */
    public void start(final int delayStep) {
        int minSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, mBufferSize * 2));
        try {
            mRecord.startRecording();
        } catch (IllegalStateException e) {
            EvLog.e(TAG, "startRecording failed: " + e.getMessage());
            // On failure no thread starts and mRunning stays false, so nothing is delivered;
            // mRecord is still set, so stop() releases it.
            return;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int skip = delayStep;
                long timeOffset = 0;
                while (mRunning) {
                    // While paused the thread sleeps in 10 ms steps instead of reading, so audio
                    // from that time is never delivered; an interrupt ends the thread.
                    if (mPaused) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }
                    // A new array each time means a listener that keeps the reference is not
                    // overwritten by the next read.
                    byte[] data = new byte[mBufferSize];
                    int read = 0;
                    // read may return fewer bytes than asked, so it loops until the slice is full;
                    // it leaves early on an error or zero result, or on stop or pause.
                    while (read < mBufferSize && mRunning && !mPaused) {
                        int n = mRecord.read(data, read, mBufferSize - read);
                        if (n <= 0) {
                            break;
                        }
                        read += n;
                    }
                    // A partial slice is discarded and the offset is not advanced.
                    if (read < mBufferSize) {
                        continue;
                    }
                    // Only full slices count; with delayStep 2 and 70 ms, the first 140 ms are
                    // dropped and the third slice arrives with timeOffset 0.
                    if (skip > 0) {
                        skip--;
                        continue;
                    }
                    OnUpdateListener l = mListener;
                    if (l != null) {
                        l.onUpdate(data, timeOffset, mUnitInMs);
                    }
                    timeOffset += mUnitInMs;
                }
            }
        }, TAG);
        mThread.start();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void stop() {
        mRunning = false;
        if (mThread != null) {
            try {
                // Waits at most one second for the loop to notice mRunning is false.
                mThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        if (mRecord != null) {
            // Checked because start() may have failed before recording began.
            if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mRecord.stop();
            }
            mRecord.release();
            mRecord = null;
        }
    }
}
