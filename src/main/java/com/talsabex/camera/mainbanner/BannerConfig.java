/*
 * Derives the banner's height from the current display width, e.g. a 1080-pixel-wide screen gives
 * 360.
 */
package com.talsabex.camera.mainbanner;

import com.talsabex.camera.CameraApp;

/** The home banner's size. */
public class BannerConfig {

    /** A third of the screen width, in pixels. */
    public static int getBannerHeight() {
        return CameraApp.getApplication().getResources().getDisplayMetrics().widthPixels / 3;
    }
}
