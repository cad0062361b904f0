package com.zalvitec.mobile.net;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask base class that runs tasks in parallel on every API level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class CompatAsyncTask extends AsyncTask {
    /**
     * Executes the task on the thread pool executor from HONEYCOMB on
     * @param arg the args
     * @return task
     */
	public final AsyncTask executeCompat(Object... arg) {
        // From HONEYCOMB on, plain execute() runs tasks one at a time, so the thread pool is named
        // explicitly.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? executeOnExecutor(THREAD_POOL_EXECUTOR, arg)
                : execute(arg);
    }
}
