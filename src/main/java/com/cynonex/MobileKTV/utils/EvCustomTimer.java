/*
 * Counts down on a Handler. Each run of mRunnable, one period apart, decrements mCount, and when
 * it reaches zero the listener fires. In repeat mode the count is refilled and the next run is
 * posted first. start removes any pending run before posting, so a countdown is replaced, not
 * doubled. stop cancels it, and reset only refills the count. The no-argument Handler binds to the
 * constructing thread's Looper, so that thread needs one.
 */
package com.cynonex.MobileKTV.utils;

import android.os.Handler;

import com.cynonex.common.Interfaces.IOnEventListener;

/**
 * 计时器：每个周期（默认 1 秒）减一，计到 0 时回调监听器。
 * 重复模式下回调后重新计数（已点、已唱列表每 60 秒刷新），单次模式回调一次后停止。
 * Handler 绑定到构造它的线程，回调也在该线程。
 */
public class EvCustomTimer {
    private static final int DEFAULT_TIMEOUT_S = 60;    // 默认超时时间(单位：秒)

    private final Handler mHandler = new Handler();
    private long mPeriodMs = 1000;                      // 更新周期(单位：毫秒)
    private boolean mRepeat = true;
    private int mTimeOut = DEFAULT_TIMEOUT_S;           // 超时周期数
    private int mCount = 0;
    private IOnEventListener mOnTimerListener = null;

    public EvCustomTimer() {
    }

    // 单次计时，periodS 为每个周期的秒数
    public EvCustomTimer(long periodS) {
        // The count keeps the default of 60, so start(listener) fires once after 60 periods, e.g.
        // periodS 5 fires after 300 s.
        mPeriodMs = periodS * 1000;
        mRepeat = false;
    }

    public EvCustomTimer(boolean repeat, int timeOut) {
        mRepeat = repeat;
        mTimeOut = timeOut;
    }

    public void start(IOnEventListener onTimerListener) {
        start(onTimerListener, mTimeOut);
    }

    // 开启定时器，timeOut 个周期后回调；重复调用只保留最后一次
    public void start(IOnEventListener onTimerListener, int timeOut) {
        mHandler.removeCallbacks(mRunnable);
        // A null listener still cancels any pending run, then returns without starting.
        if (onTimerListener == null) {
            return;
        }
        mOnTimerListener = onTimerListener;
        mTimeOut = timeOut;
        mCount = timeOut;
        mHandler.postDelayed(mRunnable, mPeriodMs);
    }

    // 重新开始计数
    public void reset() {
        // Does not post, so after stop or a finished single run it does not restart the timer.
        mCount = mTimeOut;
    }

    public void stop() {
        mHandler.removeCallbacks(mRunnable);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCount--;
            // A timeOut of 0 or less also fires after the first period, since mCount is then
            // already at or below zero.
            if (mCount > 0) {
                mHandler.postDelayed(mRunnable, mPeriodMs);
                return;
            }
            if (mRepeat) {
                mCount = mTimeOut;
                mHandler.postDelayed(mRunnable, mPeriodMs);
            }
            // 回调放在最后，回调里可以再次 start 或 stop
            if (mOnTimerListener != null) {
                mOnTimerListener.onEvent(null);
            }
        }
    };
}
