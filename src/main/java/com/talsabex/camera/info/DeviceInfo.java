/*
 * Builds one line from the build's manufacturer, model, Android release, API level and the default
 * locale.
 */
package com.talsabex.camera.info;

import android.os.Build;

import java.util.Locale;

/** One line that names the device, for the About screen and feedback. */
public class DeviceInfo {

    public static String getSummary() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + Locale.getDefault();
    }
}
