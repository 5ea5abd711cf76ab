/*
 * Keeps two static flags that every private-box screen shares. A screen-off event sets screenOff,
 * lockPrivateBox turns that into locked, and checkPrivateBoxLock opens the PIN page each time it
 * is called while locked stays set.
 */
package com.talsabex.camera.gallery.view;

import android.app.Activity;
import android.content.Intent;

/**
 * Whether the private box is locked: it locks when the screen goes off, and a locked box asks
 * for the PIN (ConfirmPasswordActivity) before it opens again.
 */
public class GalleryViewState {

    /** Set when the screen went off while the box was open. */
    public static boolean screenOff;
    /** The box must be unlocked with the PIN. */
    public static boolean locked;

    /** Locks the box if the screen went off since it was last opened. */
    public static void lockPrivateBox(Activity activity) {
        if (screenOff) {
            // Cleared here so that one screen-off event locks the box only once.
            screenOff = false;
            locked = true;
        }
    }

    /** Asks for the PIN when the box is locked. */
    public static void checkPrivateBoxLock(Activity activity) {
        if (locked) {
            activity.startActivity(new Intent().setClassName(activity,
                    "com.talsabex.camera.gallery.view.ConfirmPasswordActivity"));
        }
    }
}
