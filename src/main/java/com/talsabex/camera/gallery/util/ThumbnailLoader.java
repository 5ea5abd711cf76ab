/*
 * Shows thumbnails in image views through a fixed thread pool and a DiskCache. Each call tags the
 * view with its key and shows a cached bitmap at once. Otherwise it shows the placeholder and
 * schedules a worker to decode, cache and post the bitmap back to the main thread. There the tag
 * check drops results for views that were rebound meanwhile. configure or useDiskCache must run
 * before any display call, since showCached reads the cache directly.
 */
package com.talsabex.camera.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows thumbnails of image and video files in image views: the default image first, then the
 * thumbnail from the disk cache, or made from the file off the main thread and cached.
 */
public class ThumbnailLoader {

    private final Context context;
    private final DefaultCacheConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The thread count comes from config.threads. After release, the pool accepts no more work.
     */
    private ExecutorService executor;
    private DiskCache diskCache;
    /**
     * 0 means no placeholder, so an uncached view keeps whatever image it had.
     */
    private int defaultImage;

    public ThumbnailLoader(Context context, DefaultCacheConfig config) {
        this.context = context;
        this.config = config;
        executor = Executors.newFixedThreadPool(config.threads);
    }

    public void setDefaultImage(int drawableRes) {
        defaultImage = drawableRes;
    }

    /** firstInit drops what an earlier run left in memory. */
    public void configure(DiskCache.DiskCacheConfig cacheConfig, boolean firstInit) {
        // Once a cache exists, later configs are ignored. firstInit only empties its memory level.
        if (diskCache == null) {
            diskCache = new DiskCache(cacheConfig);
        } else if (firstInit) {
            diskCache.clearMemory();
        }
    }

    public DiskCache createDiskCache() {
        // Returns the cache made in configure, or null before it.
        return diskCache;
    }

    public void useDiskCache(DiskCache cache) {
        diskCache = cache;
    }

    public void release() {
        executor.shutdownNow();
    }

    /** Tags the view with key and shows its cached thumbnail, else the placeholder; true when cached. */
    private boolean showCached(String key, ImageView view) {
        // The tag is set before any work starts, so a later call on the same view overrides what
        // earlier workers post.
        view.setTag(key);
        Bitmap cached = diskCache.getBitmap(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return true;
        }
        if (defaultImage != 0) {
            view.setImageResource(defaultImage);
        }
        return false;
    }

    public void display(final String path, final int degree, final ImageView view, final boolean isImage) {
        if (showCached(path, view)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                show(path, load(path, degree, isImage), view);
            }
        });
    }

    /** A private item: its thumbnail is made from a decrypted copy, which is deleted after. */
    public void displayPrivate(final Uri uri, final int degree, final ImageView view, final boolean isImage) {
        // Private items are cached under their URI text, because the decrypted file is temporary
        // and its path changes.
        final String key = uri.toString();
        if (showCached(key, view)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = EncryptedFileManager.decryptToFile(context, uri, false);
                // If decryption fails, the placeholder stays.
                if (file != null) {
                    show(key, load(file.getPath(), degree, isImage), view);
                    file.delete();
                }
            }
        });
    }

    private void show(final String key, final Bitmap bitmap, final ImageView view) {
        if (bitmap == null) {
            return;
        }
        // The cache write happens on the worker thread, and only the view update is posted to the
        // main thread.
        diskCache.put(key, bitmap);
        main.post(new Runnable() {
            @Override
            public void run() {
                // A recycled view now tagged with another key keeps its new content.
                if (key.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    private Bitmap load(String path, int degree, boolean isImage) {
        if (path == null) {
            return null;
        }
        if (!isImage) {
            // Videos get the platform's mini thumbnail. The degree is applied only to images.
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both halved sides stay at least thumbnailSize. For 4000x3000
        // with 256, this gives 2, then 4, then 8, and stops at 8 because 4000/16 = 250. The image
        // decodes at 500x375.
        while (options.outWidth / (sample * 2) >= config.thumbnailSize
                && options.outHeight / (sample * 2) >= config.thumbnailSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Only degrees that are not whole turns rotate: 90 and -90 do, 0 and 360 do not.
        if (bitmap != null && degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
