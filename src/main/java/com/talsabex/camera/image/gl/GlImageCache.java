/*
 * Holds no state: the constructor keeps nothing from its context, and release does nothing, so
 * release can be called any number of times.
 */
package com.talsabex.camera.image.gl;

import android.content.Context;

/**
 * Stands in for the GL texture cache of the large-image view: there is no GPU here, so it holds
 * no textures to release.
 */
public class GlImageCache {

    public GlImageCache(Context context) {
    }

    public void release() {
    }
}
