/*
 * Clears Glide's in-memory picture cache for the application, which is the cache
 * KPNetworkImageView loads through.
 */
package com.talsabex.camera.filterstore.imageloade;

import com.bumptech.glide.Glide;
import com.talsabex.camera.CameraApp;

/** The store's cache of loaded pictures. */
public class ImageCache {

    private static final ImageCache sInstance = new ImageCache();

    public static ImageCache getInstance() {
        return sInstance;
    }

    /**
     * Glide accepts clearMemory only on the main thread.
     */
    public void clear() {
        Glide.get(CameraApp.getApplication()).clearMemory();
    }
}
