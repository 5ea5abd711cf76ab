/*
 * Reports whether one fixed package is installed by asking the package manager for its info.
 */
package com.talsabex.camera.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the duplicate-photo cleaner the gallery recommends is installed. */
public class AppInstallChecker {

    private static final String CLEANER_PACKAGE = "com.gto.zero.zboost";

    public static boolean isInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // becomes false.
            context.getPackageManager().getPackageInfo(CLEANER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
