/*
 * verify clears needVerify, forces the shared locked flag on, and then has GalleryViewState open
 * the PIN page.
 */
package com.talsabex.camera.gallery.view;

import android.app.Activity;

/**
 * The PIN check of a screen showing a private-box item, armed when the user leaves the app.
 */
public class PrivacyLock {

    /** The PIN must be asked before the item is shown again. */
    public static boolean needVerify;

    public static void verify(Activity activity) {
        needVerify = false;
        GalleryViewState.locked = true;
        GalleryViewState.checkPrivateBoxLock(activity);
    }
}
