/*
 * Callback interface that receives the frame drawable the user selected.
 */
package com.talsabex.camera.image.photoframe;

import android.graphics.drawable.Drawable;

/** Told of the frame the user picked. */
public interface PhotoFrameCallback {

    void onFrameChanged(Drawable frame);
}
