/*
 * Stores the running application in a static field when it is created, then calls
 * ThemeSettings.applyRandomTheme; getApplication returns null until onCreate has run.
 */
package com.talsabex.camera;

import android.app.Application;

/**
 * The application: other classes reach the app's context through getApplication().
 */
public class CameraApp extends Application {

    private static CameraApp sApplication;

    public static CameraApp getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is set before the theme call, so code reached from that call can already use
        // getApplication.
        sApplication = this;
        com.talsabex.camera.theme.ThemeSettings.getInstance().applyRandomTheme();
    }
}
