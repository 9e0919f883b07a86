package com.cynonex.common.os;

import android.os.AsyncTask;

/**
 * AsyncTask that can also run in parallel with other tasks (execute() queues tasks one after another).
 * Its first use must be on the main thread (see MobileKTVApplication).
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    /** 并发执行 */
    @SafeVarargs
    public final AsyncTaskCompat<Params, Progress, Result> executeParallely(Params... params)
    {
        // Runs on the shared thread pool, so tasks overlap. Like execute(), it throws if the task
        // was already started.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
