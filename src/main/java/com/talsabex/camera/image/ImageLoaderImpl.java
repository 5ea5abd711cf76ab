/*
 * All three load entries funnel into load. It keys a bean by its path, or by its uri when there is
 * no path, and serves a cached bitmap at once. Otherwise it decodes on one worker thread, then
 * posts back to the main thread to cache the bitmap, report its size and show it. Preloads pass no
 * view, so they only fill the cache. release stops the worker and empties the cache, after which
 * uncached loads return without decoding.
 */
package com.talsabex.camera.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes pictures (a frame for a video) off the main thread, sized to the screen, keeps the last
 * few, and shows each in its page; callbacks run on the main thread.
 */
public class ImageLoaderImpl implements ImageLoaderInterface {

    /**
     * A single thread decodes one picture at a time, in the order requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The limit is 8 bitmaps by count, not by bytes, because sizeOf is not overridden.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8);

    @Override
    public void loadFirstImage(BitmapBean bean, View view, BitmapBeanListener listener, boolean isPrivate) {
        loadImage(bean, view, listener, isPrivate);
    }

    @Override
    public void loadImage(BitmapBean bean, View view, BitmapBeanListener listener, boolean isPrivate) {
        load(bean, view, listener, isPrivate);
    }

    @Override
    public void preloadImage(BitmapBean bean, BitmapBeanListener listener, boolean isPrivate) {
        load(bean, null, listener, isPrivate);
    }

    private void load(final BitmapBean bean, final View view, final BitmapBeanListener listener,
                      final boolean isPrivate) {
        final String key = String.valueOf(bean.mPath != null ? bean.mPath : bean.mUri);
        Bitmap cached = cache.get(key);
        // A cache hit skips the listener, so onSizeDecoded fires only after a fresh decode.
        if (cached != null) {
            show(view, cached);
            return;
        }
        // After release the executor refuses work; returning here avoids a
        // RejectedExecutionException, and the listener is not told.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(bean, isPrivate);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure and success are both handled on the main thread, so the cache
                        // and the view are touched only there.
                        if (bitmap == null) {
                            listener.onLoadFailed(bean);
                            return;
                        }
                        cache.put(key, bitmap);
                        listener.onSizeDecoded(bean, bitmap.getWidth(), bitmap.getHeight());
                        show(view, bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decode(BitmapBean bean, boolean isPrivate) {
        // A non-private video gets a mini thumbnail from its file path, while a private video goes
        // through loadPrivateBitmap like an image.
        if (MediaTypeChecker.isVideo(bean.mType) && !isPrivate) {
            return bean.mPath == null ? null
                    : ThumbnailUtils.createVideoThumbnail(bean.mPath, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return isPrivate ? BitmapUtils.loadPrivateBitmap(bean) : BitmapUtils.loadBitmap(bean);
    }

    private static void show(View view, Bitmap bitmap) {
        // A null view, as in a preload, or any view that is not a page is skipped, so the bitmap
        // is only cached.
        if (view instanceof ImageItemView) {
            ((ImageItemView) view).showLoaded(bitmap);
        }
    }

    @Override
    public void release() {
        // shutdownNow drops queued decodes and interrupts the running one.
        executor.shutdownNow();
        cache.evictAll();
    }
}
