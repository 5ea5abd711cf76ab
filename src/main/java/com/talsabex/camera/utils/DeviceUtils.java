/*
 * Static checks on the default locale and the platform version that decide which features are
 * offered.
 */
package com.talsabex.camera.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device's language, region and what it can run.
 */
public class DeviceUtils {

    public static boolean isChineseLanguage() {
        // Exact match on the language code, whatever the region; the region check below ignores
        // case.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** VIP is not sold in China (no store billing there), so its entry is hidden. */
    public static boolean shouldHideVipEntry() {
        return isChinaRegion();
    }

    /** Reward videos need Android 4.1. */
    public static boolean isVideoAdUnavailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The store's licence unlock: licence checks refuse here, so it is not offered. */
    public static boolean isUnlockSupported() {
        // Always returns false.
        return false;
    }
}
