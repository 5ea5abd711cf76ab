/*
 * Answers feature questions by comparing Build.VERSION.SDK_INT with fixed API levels.
 * isLegacyDevice and supportsVideoFilter test the same level (18) from opposite sides, so exactly
 * one of them is true on any device.
 */
package com.talsabex.camera.utils;

import android.os.Build;

/** What the device's Android version supports. */
public class PermissionUtils {

    /** Older than Android 4.3: the camera alone is the start page there. */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Filtered video and motion recording need a recording surface (Android 4.3). */
    public static boolean supportsVideoFilter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** The gallery guide points at the video tab, which needs filtered video. */
    public static boolean supportsGalleryGuide() {
        return supportsVideoFilter();
    }

    /** Taking a picture while recording needs Android 4.0. */
    public static boolean isSnapshotUnsupported() {
        // True below API level 14.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Android's print framework came with 4.4. */
    public static boolean isPrintSupported() {
        // True from API level 19.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
