/*
 * Carries a beauty view's operation count after each tap, undo or reset.
 */
package com.talsabex.camera.image.beauty;

/** Told how many operations (taps) a beauty view holds after each change. */
public interface BeautyOperationListener {

    void onOperationChanged(int count);
}
