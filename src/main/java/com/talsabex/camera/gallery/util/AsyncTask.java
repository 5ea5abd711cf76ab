package com.talsabex.camera.gallery.util;

/**
 * The app's AsyncTask: the platform task.
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
