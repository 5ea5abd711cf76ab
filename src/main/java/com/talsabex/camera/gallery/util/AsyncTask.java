package com.talsabex.camera.gallery.util;

import java.util.concurrent.Executor;

/**
 * The app's AsyncTask: the platform task, with the executor names and the short method names
 * (a, c) that some callers still use. Those names are aliases of the platform members.
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {

    public static final Executor TASK_EXECUTOR = THREAD_POOL_EXECUTOR;
    public static final Executor executor = THREAD_POOL_EXECUTOR;

    /** Runs the background work of callers that override {@link #a(Object[])} instead. */
    @Override
    protected Result doInBackground(Params... params) {
        return a(params);
    }

    @Override
    protected void onPreExecute() {
        a();
    }

    @Override
    protected void onPostExecute(Result result) {
        a(result);
    }

    /** doInBackground under its short name. */
    protected Result a(Params... params) {
        return null;
    }

    /** onPreExecute under its short name. */
    protected void a() {
    }

    /** onPostExecute under its short name. */
    protected void a(Result result) {
    }

    /** execute under its short name. */
    public final AsyncTask<Params, Progress, Result> c(Params... params) {
        execute(params);
        return this;
    }

    public final boolean c() {
        return isCancelled();
    }

    public final boolean a(boolean mayInterruptIfRunning) {
        return cancel(mayInterruptIfRunning);
    }
}
