package com.talsabex.camera.gallery.util;

import java.util.concurrent.Executor;

/**
 * The app's AsyncTask: the platform task, with the executor names that some callers still use.
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {

    public static final Executor TASK_EXECUTOR = THREAD_POOL_EXECUTOR;
    public static final Executor executor = THREAD_POOL_EXECUTOR;
}
