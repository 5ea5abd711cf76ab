/*
 * One eagerly built shared instance whose release forwards to ImageCacheManager.releaseAll; it
 * keeps no state of its own.
 */
package com.talsabex.camera.gallery.common;

import com.talsabex.camera.gallery.util.ImageCacheManager;

/**
 * The gallery's hold on the image caches: leaving the gallery releases them.
 */
public class ThumbnailCacheManager {

    private static final ThumbnailCacheManager INSTANCE = new ThumbnailCacheManager();

    public static ThumbnailCacheManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        ImageCacheManager.releaseAll();
    }
}
