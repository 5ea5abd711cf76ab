/*
 * Static wrappers around android.util.Log for debug, info and error levels, each under two naming
 * styles. The write methods always log; only isEnabled decides whether logging is wanted, so the
 * check is the caller's job.
 */
package com.talsabex.camera.log;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.talsabex.camera.CameraApp;

/**
 * The app's log. Callers ask isEnabled() (or isDebug(), the same) before building a message:
 * logging is on in a debuggable build.
 */
public class Logger {

    public static boolean isEnabled() {
        CameraApp app = CameraApp.getApplication();
        // Before the application object exists logging counts as off; otherwise the
        // FLAG_DEBUGGABLE bit of the app's flags decides.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
