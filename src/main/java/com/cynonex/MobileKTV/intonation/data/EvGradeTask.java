/*
 * Scores recorded slices in arrival order on a worker thread, keeps the newest score and posts
 * each one to the main thread for the listener. Callers set level, files and listener, call
 * start(), then feed slices through addData(); addData drops anything sent before start() creates
 * the thread. stop() queues the END sentinel, waits until the worker has drained the queue, then
 * finishes the grader and reports. The worker's scoring, stop()'s teardown and getReport() all
 * lock this object, so the grader is never used by two threads at once.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.os.Handler;
import android.os.Looper;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvIntonationGrade;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 打分线程：按录入顺序把录音分片交给 EvIntonationGrade，在主线程报告当前分数；
 * stop() 等剩余分片打完后取最终报告，并且只报告一次。
 */
public class EvGradeTask {
    private static final String TAG = EvGradeTask.class.getSimpleName();

    public static class GradeData {
        public byte[] data;
        public int length;
        public long timeOffset;
        public long duration;

        public GradeData(byte[] data, int length, long timeOffset, long duration) {
            this.data = data;
            this.length = length;
            this.timeOffset = timeOffset;
            this.duration = duration;
        }
    }

    public interface OnGradeListener {
        void onUpdateGrade(EvCurScore score);
        void onGradeCompleted(EvReport report);
    }

    /**
     * Matched by identity, so no real slice can be mistaken for the end marker.
     */
    private static final GradeData END = new GradeData(null, 0, 0, 0);

    private final int mSampleRate;
    private final int mBufSize;
    private final LinkedBlockingQueue<GradeData> mQueue = new LinkedBlockingQueue<GradeData>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EvIntonationGrade mGrade = null;
    private Thread mThread = null;
    /**
     * -1 keeps the grader's own default; only a non-negative level is applied in start().
     */
    private int mGradeLevel = -1;
    private String mErcFilePath;
    private String mEurFilePath;
    private OnGradeListener mListener = null;
    private volatile EvCurScore mCurScore = null;
    private EvReport mReport = null;
    private volatile boolean mCompleted = false;

    public EvGradeTask(int sampleRate, int bufSize) {
        mSampleRate = sampleRate;
        mBufSize = bufSize;
    }

    public void setGradeLevel(int gradeLevel) {
        mGradeLevel = gradeLevel;
    }

    public void setFiles(String ercFilePath, String eurFilePath) {
        mErcFilePath = ercFilePath;
        mEurFilePath = eurFilePath;
    }

    public void setOnGradeListener(OnGradeListener listener) {
        mListener = listener;
    }

    public void addData(GradeData data) {
        // Slices added before start() are dropped rather than queued.
        if (mThread != null) {
            mQueue.add(data);
        }
    }

    public void start() {
        mGrade = new EvIntonationGrade(mSampleRate, mBufSize);
        // Load failures are only logged; grading still starts.
        if (!mGrade.setDataFromFile(mErcFilePath)) {
            EvLog.e(TAG, "setDataFromFile error: " + mErcFilePath);
        }
        if (mEurFilePath != null && !mGrade.setEurFilePath(mEurFilePath)) {
            EvLog.e(TAG, "setEurFilePath error: " + mEurFilePath);
        }
        if (mGradeLevel >= 0) {
            mGrade.setLevel(mGradeLevel);
        }
        mGrade.start(0);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    GradeData d;
                    try {
                        d = mQueue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // stop() adds END after every slice already queued, so all of those are scored
                    // before the worker exits.
                    if (d == END) {
                        return;
                    }
                    final EvCurScore score;
                    // Same lock as stop() and getReport(), so a score is never computed while the
                    // grader is being stopped or released.
                    synchronized (EvGradeTask.this) {
                        score = mGrade.getCurScore(d.data, d.length, d.timeOffset, d.duration);
                    }
                    mCurScore = score;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the post runs on the main thread, so updates still
                            // pending after stop() has completed are skipped.
                            if (mListener != null && !mCompleted) {
                                mListener.onUpdateGrade(score);
                            }
                        }
                    });
                }
            }
        }, TAG);
        mThread.start();
    }

    /**
     * 在调用线程上等打分线程处理完已收到的分片，再取报告、释放打分器、回调 onGradeCompleted。
     */
    public void stop() {
        // mThread is never cleared, so mCompleted is what makes a second stop() return at once.
        if (mThread == null || mCompleted) {
            return;
        }
        mQueue.add(END);
        try {
            // Joins with no timeout; this blocks until every queued slice has been scored.
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            mGrade.stop();
            mReport = mGrade.getReport();
            if (mReport != null) {
                mReport.comment = mGrade.getComment(mReport);
            }
            mGrade.release();
            mCompleted = true;
        }
        // Runs on the thread that called stop(), not posted to the main thread, and the report may
        // be null.
        if (mListener != null) {
            mListener.onGradeCompleted(mReport);
        }
    }

    public EvCurScore getCurScore() {
        return mCurScore;
    }

    /**
     * Before completion it asks the live grader for an interim report; afterwards, or before
     * start(), it returns the stored mReport, which is null until stop() finishes.
     */
    public synchronized EvReport getReport() {
        if (mCompleted || mGrade == null) {
            return mReport;
        }
        return mGrade.getReport();
    }
}
