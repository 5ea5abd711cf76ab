/*
 * Stores one boolean per package name in the extra_unlock preferences. unlock sets it, nothing
 * here sets it back, and every check reads it again when called.
 */
package com.talsabex.camera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;

/** The packs unlocked on this device (bought, or unlocked by a reward). */
public class ExtraUnlockUtils {

    private static final ExtraUnlockUtils sInstance = new ExtraUnlockUtils();

    public static ExtraUnlockUtils getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("extra_unlock", Context.MODE_PRIVATE);
    }

    public void unlock(String packageName) {
        prefs().edit().putBoolean(packageName, true).apply();
    }

    public boolean isUnlocked(String packageName) {
        // A null package name counts as locked, and the preferences are not read.
        return packageName != null && prefs().getBoolean(packageName, false);
    }

    /** An installed sticker pack whose record says unlocked, or unlocked here. */
    public boolean isInstalledUnlocked(String packageName) {
        com.talsabex.camera.extra.bean.ExtraBean bean = ExtraDataManager.getInstance().query(packageName, 1);
        // Either source is enough. A pack unlocked on this device counts even with no installed
        // record, and an installed sticker record marked unlocked counts even if unlock was never
        // called.
        return isUnlocked(packageName) || bean != null && bean.isUnlocked();
    }

    public boolean isFilterUnlocked(String packageName) {
        // Filters and PIP read the same flags as packs, so unlocking one package name unlocks it
        // under every check.
        return isUnlocked(packageName);
    }

    public boolean isPipUnlocked(String packageName) {
        return isUnlocked(packageName);
    }
}
