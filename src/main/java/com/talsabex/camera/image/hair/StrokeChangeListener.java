/*
 * Callback through which Color_view reports its stroke count after a stroke ends, an undo or a
 * reset.
 */
package com.talsabex.camera.image.hair;

/** Told how many strokes a paint view holds after each change. */
public interface StrokeChangeListener {

    void onStrokeChanged(int count);
}
