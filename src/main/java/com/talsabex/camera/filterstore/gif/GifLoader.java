package com.talsabex.camera.filterstore.gif;

/** Loads and plays the store's GIF previews; clear() drops what it keeps. */
public class GifLoader {

    private static final GifLoader sInstance = new GifLoader();

    public static GifLoader getInstance() {
        return sInstance;
    }

    public void clear() {
    }
}
