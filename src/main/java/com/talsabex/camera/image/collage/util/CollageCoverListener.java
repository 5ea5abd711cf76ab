/*
 * One callback for the floating cover's visibility.
 */
package com.talsabex.camera.image.collage.util;

/** Hears the floating cell cover appear (true) and go away (false). */
public interface CollageCoverListener {

    void onCoverStateChanged(boolean isShow);
}
