/*
 * Keeps nothing: the context passed in is not stored, and release has no work to do, so calling
 * release repeatedly or never makes no difference.
 */
package com.talsabex.camera.image.gl;

import android.content.Context;

/**
 * Stands in for the GL renderer of the large-image view: there is no GPU here, the views draw
 * their bitmaps themselves, so it holds nothing to release.
 */
public class GlImageRenderer {

    public GlImageRenderer(Context context) {
    }

    public void release() {
    }
}
