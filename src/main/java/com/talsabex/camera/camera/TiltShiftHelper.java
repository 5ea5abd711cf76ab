/*
 * Keeps one flag in the private preference file camera. A missing key reads as true, so the tip
 * shows until setShowTip(false) is called.
 */
package com.talsabex.camera.camera;

import android.content.Context;

import com.talsabex.camera.CameraApp;

/** Whether the tilt-shift tip is still to be shown (it shows on the first use only). */
public class TiltShiftHelper {

    private static final String KEY = "tiltshift_show_tip";

    public static boolean isShowTip() {
        return CameraApp.getApplication().getSharedPreferences("camera", Context.MODE_PRIVATE)
                .getBoolean(KEY, true);
    }

    public static void setShowTip(boolean show) {
        // apply writes to disk in the background, but a read right after already returns the new
        // value.
        CameraApp.getApplication().getSharedPreferences("camera", Context.MODE_PRIVATE)
                .edit().putBoolean(KEY, show).apply();
    }
}
