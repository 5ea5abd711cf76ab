package com.talsabex.camera.filterstore.imageloade;

import com.bumptech.glide.g_2;
import com.talsabex.camera.CameraApp;

/** The store's cache of loaded pictures. */
public class ImageCache {

    private static final ImageCache sInstance = new ImageCache();

    public static ImageCache getInstance() {
        return sInstance;
    }

    public void clear() {
        g_2.a(CameraApp.getApplication()).i();
    }
}
