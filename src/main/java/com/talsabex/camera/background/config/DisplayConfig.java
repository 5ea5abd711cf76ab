/*
 * Reads the application's current Configuration on every call. The answer therefore follows
 * rotation, since screenHeightDp describes the current orientation.
 */
package com.talsabex.camera.background.config;

import android.content.res.Configuration;

import com.talsabex.camera.CameraApp;

/** Screen facts for choosing layouts. */
public class DisplayConfig {

    /** A small screen (under 480dp high) takes the compact layouts. */
    public static boolean useCompactLayout() {
        Configuration config = CameraApp.getApplication().getResources().getConfiguration();
        return config.screenHeightDp < 480;
    }
}
