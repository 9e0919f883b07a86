package com.cynonex.EvFramework.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main looper: start() calls the listener once, {@link #delay} ms later
 * (or the given delay), with the given param. A new start() replaces a pending one; cancel() drops
 * it; notifyAndCancel() runs a pending one at once.
 */
public class EvDelayedTask {

    public interface OnDelayTimeoutListener {
        public void onDelayTimeout(EvDelayedTask task, Object param);
    }

    private static Handler s_handler = null;

    /** delay in milliseconds, used by start() and start(param) */
    public long delay = 0;

    private OnDelayTimeoutListener _listener = null;
    private Object _defaultParam = null;
    private Object _param = null;
    private boolean _pending = false;

    private final Runnable _timeout = new Runnable() {
        @Override
        public void run() {
            fire();
        }
    };

    public EvDelayedTask() {
    }

    public EvDelayedTask(OnDelayTimeoutListener listener) {
        _listener = listener;
    }

    public EvDelayedTask(OnDelayTimeoutListener listener, long delay) {
        _listener = listener;
        this.delay = delay;
    }

    /** @param defaultParam the param passed to the listener when start() gets none */
    public EvDelayedTask(OnDelayTimeoutListener listener, long delay, Object defaultParam) {
        this(listener, delay);
        _defaultParam = defaultParam;
    }

    public void setOnDelayTimeoutListener(OnDelayTimeoutListener listener) {
        _listener = listener;
    }

    public void start() {
        start(_defaultParam, delay);
    }

    public void start(Object param) {
        start(param, delay);
    }

    public void start(Object param, long msec) {
        cancel();
        if (s_handler == null) {
            s_handler = new Handler(Looper.getMainLooper());
        }
        _param = param;
        _pending = true;
        s_handler.postDelayed(_timeout, msec < 0 ? 0 : msec);
    }

    public void cancel() {
        if (_pending) {
            _pending = false;
            _param = null;
            s_handler.removeCallbacks(_timeout);
        }
    }

    /** A pending task fires now instead of at its time; nothing happens when none is pending. */
    public void notifyAndCancel() {
        if (_pending) {
            s_handler.removeCallbacks(_timeout);
            fire();
        }
    }

    private void fire() {
        if (!_pending) {
            return;
        }
        Object param = _param;
        _pending = false;
        _param = null;
        if (_listener != null) {
            _listener.onDelayTimeout(this, param);
        }
    }
}
