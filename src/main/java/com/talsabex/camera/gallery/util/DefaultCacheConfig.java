/*
 * Loader defaults: images are decoded down only while both sides stay at least 256 px, using three
 * worker threads.
 */
package com.talsabex.camera.gallery.util;

/**
 * How big the thumbnails of a loader are and how many load at once.
 */
public class DefaultCacheConfig {

    public int thumbnailSize = 256;
    public int threads = 3;

    public static DefaultCacheConfig create() {
        return new DefaultCacheConfig();
    }
}
