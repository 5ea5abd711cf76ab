/*
 * Caches decoded full pictures by path for the large-image pager, decoding them on one background
 * thread. preloadTiles queues a decode, and load decodes on demand and stores the result.
 * TileImageView runs load on the same executor, so preloads and page loads run one at a time in
 * queue order. clear drops the cached bitmaps but keeps the thread.
 */
package com.talsabex.camera.image.gl;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The decoded pictures of large images, by path. No GPU here: a picture is decoded once, sampled
 * to the screen, and handed to the TileImageView as one tile.
 */
public class TileCache {

    /**
     * LruCache's default sizeOf counts entries, so at most four pictures are kept. The least
     * recently used one goes when a fifth is added.
     */
    private final LruCache<String, Bitmap> tiles = new LruCache<String, Bitmap>(4);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Decodes the picture in the background so it is ready when its page is built. */
    public void preloadTiles(final String path, final boolean isPrivate) {
        // Only a shortcut. load checks the cache again on the worker, so a path queued twice is
        // decoded once if the first decode has finished.
        if (path == null || tiles.get(path) != null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(path, isPrivate);
            }
        });
    }

    /** The picture of path, decoded now when it is not yet cached; null if it does not decode. */
    Bitmap load(String path, boolean isPrivate) {
        // Both callers run this on the executor's single thread, so decodes never overlap.
        Bitmap bitmap = tiles.get(path);
        if (bitmap == null) {
            BitmapBean bean = new BitmapBean();
            bean.mPath = path;
            bitmap = isPrivate ? BitmapUtils.loadPrivateBitmap(bean) : BitmapUtils.loadBitmap(bean);
            // A failed decode is not cached, so the next load of that path tries again.
            if (bitmap != null) {
                tiles.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Lets TileImageView queue its decode behind any pending preloads.
     */
    ExecutorService executor() {
        return executor;
    }

    public void clear() {
        tiles.evictAll();
    }
}
