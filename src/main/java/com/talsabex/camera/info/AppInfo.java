/*
 * Reads the installed package's version through the package manager of the application context,
 * giving either a readable summary line or the bare version code.
 */
package com.talsabex.camera.info;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.talsabex.camera.CameraApp;

/** One line that names the installed app, for the About screen and feedback. */
public class AppInfo {

    public static String getSummary() {
        Context context = CameraApp.getApplication();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Form is package name, version name, then version code in parentheses.
            return context.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // Any lookup failure falls back to the package name alone.
            return context.getPackageName();
        }
    }

    public static int getVersionCode() {
        Context context = CameraApp.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 stands for a version that could not be read.
            return 0;
        }
    }
}
