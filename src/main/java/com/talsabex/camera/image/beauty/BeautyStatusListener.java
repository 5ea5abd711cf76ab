/*
 * Says whether a beauty view's current edits change nothing.
 */
package com.talsabex.camera.image.beauty;

/** Told whether a beauty view's operations all leave the picture as it was. */
public interface BeautyStatusListener {

    void onStatusChanged(boolean allNormal);
}
