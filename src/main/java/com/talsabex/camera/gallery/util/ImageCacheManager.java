/*
 * Holds process-wide image helpers in static fields, each created on first request from the
 * application context and kept until releaseAll. The thumbnail loader is built with a default
 * config and placeholder image, then passed through initCache so every loader made that way shares
 * one disk cache. releaseAll frees the held objects and resets the first-time flag, so the next
 * getter builds fresh ones. The singleton instance exists only to reach the shared disk cache.
 */
package com.talsabex.camera.gallery.util;

import android.graphics.Bitmap;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.image.gl.GlImageCache;
import com.talsabex.camera.image.gl.GlImageRenderer;
import com.ygy.mini.two.photo.R;

/**
 * 图片的缓存
 */
public class ImageCacheManager {

    private static ThumbnailLoader smallCache;
    private static ThumbnailLoader thumbnailCache;
    /**
     * The GL cache and renderer are independent of the disk cache; each is built lazily by its own
     * getter and released only in releaseAll.
     */
    private static GlImageCache glImageCache;
    private static GlImageRenderer glImageRenderer;
    private static DiskCache diskCache;

    /**
     * True until the first initCache after start or after releaseAll; it is passed to configure so
     * only the first loader's setup is flagged as initial.
     */
    private static boolean needsInit = true;
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    /** The shared disk cache, or null before the first loader is made. */
    public DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * The first loader is configured and then asked to create the disk cache; any later loader is
     * handed the existing disk cache before configure runs, so all of them write to the same
     * "lcache" store (JPEG, quality 100, memory ratio 0.25).
     */
    private static void initCache(ThumbnailLoader loader) {
        DiskCache.DiskCacheConfig config = new DiskCache.DiskCacheConfig(CameraApp.getApplication(), "lcache");
        config.compressFormat = Bitmap.CompressFormat.JPEG;
        config.quality = 100;
        config.setMemoryRatio(CameraApp.getApplication(), 0.25f);

        if (diskCache == null) {
            loader.configure(config, needsInit);
            diskCache = loader.createDiskCache();
        } else {
            loader.useDiskCache(diskCache);
            loader.configure(config, needsInit);
        }
        needsInit = false;
    }

    public static ThumbnailLoader getThumbnailCache() {
        if (thumbnailCache == null) {
            thumbnailCache = new ThumbnailLoader(CameraApp.getApplication(), DefaultCacheConfig
                .create());
            thumbnailCache.setDefaultImage(R.drawable.go_gallery_default_image);
            initCache(thumbnailCache);
        }
        return thumbnailCache;
    }

    public static void releaseAll() {
        if (smallCache != null) {
            smallCache.release();
            smallCache = null;
        }
        if (thumbnailCache != null) {
            thumbnailCache.release();
            thumbnailCache = null;
        }
        if (glImageCache != null) {
            glImageCache.release();
            glImageCache = null;
        }
        if (glImageRenderer != null) {
            glImageRenderer.release();
            glImageRenderer = null;
        }
        // The disk cache reference is dropped and needsInit reset, so the next initCache creates a
        // new disk cache instead of reusing the old one.
        diskCache = null;
        needsInit = true;
    }

    public static GlImageCache getGlImageCache() {
        if (glImageCache == null) {
            glImageCache = new GlImageCache(CameraApp.getApplication());
        }
        return glImageCache;
    }

    public static GlImageRenderer getGlImageRenderer() {
        if (glImageRenderer == null) {
            glImageRenderer = new GlImageRenderer(CameraApp.getApplication());
        }
        return glImageRenderer;
    }
}
