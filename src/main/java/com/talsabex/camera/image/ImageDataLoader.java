/*
 * Keeps one shared loader that queries the camera folder's media on a worker thread and swaps the
 * finished list into data. startLoad creates a thread only when none is running. Both that thread
 * and stopLoad end through finish, which compares the finishing thread with loadThread, so only
 * the first of them clears it, stores a result and hands out the one-shot callback. All fields are
 * guarded by the instance lock, and the callback runs outside it.
 */
package com.talsabex.camera.image;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.camera.CameraPaths;

import java.util.ArrayList;

/**
 * Loads the camera folder's media list in the background (started by the camera screen). A
 * screen that needs the list while a load runs waits for {@link LoadCallback#onLoadFinished()}.
 */
public class ImageDataLoader {

    public interface LoadCallback {
        void onLoadFinished();
    }

    private static final ImageDataLoader INSTANCE = new ImageDataLoader();

    /**
     * Non-null exactly while a load runs; it also serves as the token finish uses to tell the
     * current load from one that was stopped or replaced.
     */
    private Thread loadThread;
    private LoadCallback loadCallback;
    private ArrayList<BitmapBean> data = new ArrayList<>();

    public static ImageDataLoader getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLoading() {
        return loadThread != null;
    }

    public synchronized void setLoadCallback(LoadCallback callback) {
        loadCallback = callback;
    }

    /** The list of the last finished load, newest first. */
    public synchronized ArrayList<BitmapBean> getData() {
        // A new list is returned each time, so callers can change theirs without touching the
        // loader's.
        return new ArrayList<>(data);
    }

    public synchronized void startLoad() {
        if (loadThread != null) {
            return;
        }
        // The folder is read on the calling thread, before the worker starts.
        final String dir = CameraPaths.getCameraDir();
        loadThread = new Thread("ImageDataLoader") {
            @Override
            public void run() {
                ArrayList<BitmapBean> result = BitmapUtils.queryMediaByPath(CameraApp.getApplication(), dir);
                finish(this, result);
            }
        };
        loadThread.start();
    }

    /** Stops a running load; whoever waits for it is told at once. */
    public void stopLoad() {
        Thread thread;
        synchronized (this) {
            thread = loadThread;
        }
        if (thread != null) {
            thread.interrupt();
            finish(thread, null);
        }
    }

    private void finish(Thread thread, ArrayList<BitmapBean> result) {
        LoadCallback callback;
        synchronized (this) {
            // A stopped thread that still reaches finish later finds loadThread cleared or
            // pointing to a newer load, so its late result is dropped and the callback does not
            // run twice.
            if (loadThread != thread) {
                return;
            }
            loadThread = null;
            // A stop passes null, which keeps the previous list.
            if (result != null) {
                data = result;
            }
            callback = loadCallback;
            loadCallback = null;
        }
        // The callback is cleared under the lock before it runs, so it fires at most once per
        // setLoadCallback.
        if (callback != null) {
            callback.onLoadFinished();
        }
    }
}
