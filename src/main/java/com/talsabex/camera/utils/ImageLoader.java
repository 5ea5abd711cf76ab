/*
 * Decodes cover pictures from file paths on one shared background thread and hands each result to
 * its LoadCallback through a main-thread Handler. The two public load methods share one private
 * path, load(), which lazily creates a single-thread executor, so covers decode one after another
 * in request order. A static generation counter ties each load to the release() epoch it began in.
 * release() bumps that counter and shuts the executor down, so any callback still queued is
 * dropped. The next load after release() starts a fresh executor. decode() reads the picture's
 * size first, then picks a power-of-two sample size from the screen width.
 */
package com.talsabex.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the home page's store and community cover pictures from their files off the main thread,
 * at most screen-wide, and answers on the main thread. release() drops what is still loading.
 */
public class ImageLoader {

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService executor;
    /**
     * Bumped by release(). A load records the value it started under, and its answer is delivered
     * only if the value is still the same. It is volatile because the main thread reads it without
     * the lock.
     */
    private static volatile int generation;

    public static void loadStoreCover(Context context, String path, LoadCallback callback) {
        load(context, path, callback);
    }

    public static void loadCommunityCover(Context context, String path, LoadCallback callback) {
        load(context, path, callback);
    }

    /** The cover picture and its frame come into view. */
    public static void showCover(ImageView image, ImageView frame) {
        image.setVisibility(View.VISIBLE);
        frame.setVisibility(View.VISIBLE);
    }

    /**
     * Increments generation before shutting down. Any answer already posted to the main thread
     * then fails its check and is dropped, even though shutdownNow cannot recall it.
     */
    public static synchronized void release() {
        generation++;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Synchronized with release(), so a load never sees an executor that release() is nulling out,
     * and never records a generation from halfway through a release.
     */
    private static synchronized void load(Context context, final String path, final LoadCallback callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The screen width in pixels, taken on the calling thread, bounds how far decode() shrinks
        // the picture.
        final int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int loadGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null path skips decoding, and the callback gets onFailed.
                final Bitmap bitmap = TextUtils.isEmpty(path) ? null : decode(path, maxWidth);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the answer if release() ran after this load began. Neither
                        // onLoaded nor onFailed is then called.
                        if (loadGeneration != generation) {
                            return;
                        }
                        if (bitmap != null) {
                            callback.onLoaded(bitmap);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the file cannot be read as a picture. Otherwise it returns a bitmap shrunk
     * by the largest power of two that keeps its width at or above maxWidth.
     */
    private static Bitmap decode(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only pass leaves outWidth at zero or below when the file is missing or not a
        // picture. That null result leads to onFailed.
        if (options.outWidth <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles while the next halving would still be at least maxWidth. With a 4000-wide
        // picture and a 1080-wide screen: 4000/2 = 2000 is at least 1080, so the size becomes 2.
        // Then 4000/4 = 1000 is under 1080, so it stops at 2 (about 2000 wide). A maxWidth of 0
        // keeps full size.
        while (maxWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
