/*
 * Reads and writes camera settings and purchase flags in the app's default shared preferences.
 * Boolean keys go through get and put, which read a missing key as false. String settings carry
 * their own defaults. VIP, ads and filter checks also pass when BillingService reports the
 * matching product as owned. The other purchase and licence checks rely on their stored flag
 * alone.
 */
package com.talsabex.camera.camera;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingService;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.vip.InappPurchaser;

import java.io.File;

/**
 * The camera's settings (save folder, timer, ratio, front light, HDR, touch shot, location) and
 * the purchase flags. The purchase flags are only ever written by a purchase: none is made here,
 * so they answer unpaid, save for the VIP products the store holds.
 */
public final class CameraPaths {

    private CameraPaths() {
    }

    /**
     * Uses the application context, so these static methods work without an Activity at hand.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    private static boolean get(String key) {
        // Because the default is false, every toggle and purchase flag reads as off until
        // something stores true.
        return prefs().getBoolean(key, false);
    }

    private static void put(String key, boolean value) {
        // apply writes to disk asynchronously, but the new value is visible to the next read
        // straight away.
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The camera folder, DCIM/Camera. */
    public static String getCameraDir() {
        // Only builds the path. Nothing here creates the folder or checks that it exists.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera").getAbsolutePath();
    }

    /** Where new pictures go: the folder the user chose, else the camera folder. */
    public static String getSavePath() {
        // Until setSavePath stores a value, the default is worked out again on each call.
        return prefs().getString("pref_save_path", getCameraDir());
    }

    public static void setSavePath(String path) {
        prefs().edit().putString("pref_save_path", path).apply();
    }

    /** Self-timer seconds as text: "0", "3", "5" or "10". */
    public static String getTimer() {
        // Stored as a string, so callers have to parse the seconds themselves.
        return prefs().getString("pref_timer", "0");
    }

    public static void setTimer(String seconds) {
        prefs().edit().putString("pref_timer", seconds).apply();
    }

    public static boolean isSquare() {
        return get("pref_square");
    }

    public static void setSquare(boolean value) {
        put("pref_square", value);
    }

    public static boolean isRect() {
        return get("pref_rect");
    }

    public static void setRect(boolean value) {
        put("pref_rect", value);
    }

    public static boolean isLightOn() {
        return get("pref_front_light");
    }

    public static void setLightOn(boolean value) {
        put("pref_front_light", value);
    }

    public static boolean isHdr() {
        return get("pref_hdr");
    }

    public static void setHdr(boolean value) {
        put("pref_hdr", value);
    }

    public static boolean isTouchShot() {
        return get("pref_touch_shot");
    }

    public static void setTouchShot(boolean value) {
        put("pref_touch_shot", value);
    }

    /**
     * CameraHelper reads this both before subscribing to updates and on every getLocation call.
     */
    public static boolean isPositionEnabled() {
        return get("pref_position");
    }

    public static void setPositionEnabled(boolean value) {
        put("pref_position", value);
    }

    // Purchases and licences

    public static boolean isVip() {
        // Passes if the local flag is set or the store reports either of the two VIP products as
        // owned.
        return get("purchase_vip") || BillingService.isOwned(InappPurchaser.SKU_VIP)
                || BillingService.isOwned(InappPurchaser.SKU_VIP_SALE);
    }

    public static boolean isAdsVip() {
        // Same pattern as isVip, with a single store product behind it.
        return get("purchase_ads_vip") || BillingService.isOwned(InappPurchaser.SKU_ADS);
    }

    public static boolean isFilterVip() {
        return get("purchase_filter_vip") || BillingService.isOwned(InappPurchaser.SKU_FILTER);
    }

    /**
     * From here down there is no store fallback, so the answer is the stored flag alone.
     */
    public static boolean hasFilterAccess() {
        return get("purchase_filter_access");
    }

    public static boolean hasPurchasedPro() {
        return get("purchase_pro");
    }

    public static boolean hasPurchasedFilters() {
        return get("purchase_filters");
    }

    public static boolean isProUser() {
        return get("licence_pro_user");
    }

    public static boolean isProEnabled() {
        return get("licence_pro");
    }

    public static boolean isVipEnabled() {
        return get("licence_vip");
    }

    public static boolean isPremiumEnabled() {
        return get("licence_premium");
    }

    /** A user the lottery server has blocked from prizes. */
    public static boolean isBlocked() {
        return get("lottery_blocked");
    }
}
