/*
 * Reads the pixel width of the default display from system resources; the item size is that same
 * width.
 */
package com.talsabex.camera.filterstore.utils;

import android.content.res.Resources;

/** Sizes taken from the screen. */
public class ScreenUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Side of a square preview that fills the screen's width. */
    public static int getItemSize() {
        return getScreenWidth();
    }
}
