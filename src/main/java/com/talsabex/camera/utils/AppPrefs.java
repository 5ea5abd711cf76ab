/*
 * Static getters and setters over the application's default shared preferences, one fixed key per
 * setting. Each call fetches the preferences again from the application object, and writes go
 * through apply, so a new value reads back at once while the disk write happens in the background.
 * Some methods are aliases that share a key, such as the save-record and save-mark pairs. The time
 * checks compare stored wall-clock milliseconds with the current time.
 */
package com.talsabex.camera.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talsabex.camera.CameraApp;

/**
 * The app's small settings and one-time flags, kept in the default shared preferences.
 */
public class AppPrefs {

    /**
     * Milliseconds: MINUTE is 60,000 and DAY 86,400,000; the L suffix keeps the arithmetic in
     * long.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    private static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void put(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk asynchronously, returning
        // no success result.
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Gives 0 when the key was never written, which the time checks treat as a time long past.
     */
    private static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // Camera screen

    public static boolean useFilterStoreBar() {
        return get("use_filter_store_bar", true);
    }

    public static boolean isHintShown() {
        return get("camera_hint_shown", false);
    }

    public static void setHintShown(boolean value) {
        put("camera_hint_shown", value);
    }

    public static boolean needShowDimmingGuide() {
        return get("need_show_dimming_guide", true);
    }

    public static void setNeedShowDimmingGuide(boolean value) {
        put("need_show_dimming_guide", value);
    }

    public static boolean needShowGalleryGuide() {
        return get("need_show_gallery_guide", true);
    }

    public static void setNeedShowGalleryGuide(boolean value) {
        put("need_show_gallery_guide", value);
    }

    public static boolean isFilterStoreDialogShown() {
        return get("filter_store_dialog_shown", false);
    }

    public static void setFilterStoreDialogShown(boolean value) {
        put("filter_store_dialog_shown", value);
    }

    /** Seconds between collage shots: 0, 2 or 4. */
    public static int getCollageDelay() {
        // The setter stores any int; nothing here holds it to the listed values.
        return getInt("collage_delay", 0);
    }

    public static void setCollageDelay(int seconds) {
        putInt("collage_delay", seconds);
    }

    public static boolean isCollageAutoSave() {
        return get("collage_auto_save", false);
    }

    public static void setCollageAutoSave(boolean value) {
        put("collage_auto_save", value);
    }

    public static int getPromotionCount() {
        return getInt("promotion_count", 0);
    }

    public static int getPromoCount() {
        return getPromotionCount();
    }

    // Home page

    public static boolean isTouchOverlayShown() {
        return get("touch_overlay_shown", false);
    }

    public static void setTouchOverlayShown(boolean value) {
        put("touch_overlay_shown", value);
    }

    public static boolean shouldShowTouchOverlay() {
        return get("touch_overlay_enabled", true);
    }

    public static boolean shouldShowHomeGuide() {
        return get("show_home_guide", true);
    }

    public static void setShouldShowHomeGuide(boolean value) {
        put("show_home_guide", value);
    }

    /** 0 opens the home page at start, 1 the camera. */
    public static int getHomepageIndex() {
        return getInt("homepage_index", 0);
    }

    public static void setHomepageIndex(int index) {
        putInt("homepage_index", index);
    }

    public static boolean isHomepageHome() {
        // Any index other than 0 counts as not home.
        return getHomepageIndex() == 0;
    }

    // Settings

    public static void setConcernFlagShown(boolean value) {
        put("concern_flag_shown", value);
    }

    public static void setInviteShown(boolean value) {
        put("invite_shown", value);
    }

    public static void setSavePathCustomized(boolean value) {
        put("save_path_customized", value);
    }

    // Editor, beauty, collage, preview, gallery

    public static boolean isBeautyGuideEnabled() {
        return get("beauty_guide", true);
    }

    public static boolean shouldShowBeautyGuide() {
        return isBeautyGuideEnabled();
    }

    public static void setBeautyGuideEnabled(boolean value) {
        put("beauty_guide", value);
    }

    public static boolean isMagazineNew() {
        return get("magazine_new", true);
    }

    public static void setMagazineNew(boolean value) {
        put("magazine_new", value);
    }

    public static boolean isBeautyNew() {
        return get("beauty_new", true);
    }

    public static void setBeautyNew(boolean value) {
        put("beauty_new", value);
    }

    public static boolean isShowMagazineTip() {
        return get("magazine_tip", true);
    }

    public static void setShowMagazineTip(boolean value) {
        put("magazine_tip", value);
    }

    /** How many pictures the editor and the collage have saved. */
    public static int getSaveRecord() {
        return getInt("save_record", 0);
    }

    public static void setSaveRecord(int value) {
        putInt("save_record", value);
    }

    public static int getCurrentSaveMark() {
        // Same key as getSaveRecord, so both pairs read and write one counter.
        return getSaveRecord();
    }

    public static void setSaveMark(int value) {
        setSaveRecord(value);
    }

    public static boolean shouldShowEditHint() {
        return get("edit_hint", true);
    }

    public static void setShouldShowEditHint(boolean value) {
        put("edit_hint", value);
    }

    public static boolean shouldShowDynamicTip() {
        return get("dynamic_tip", true);
    }

    public static void setShouldShowDynamicTip(boolean value) {
        put("dynamic_tip", value);
    }

    public static boolean isLongPressTipNeeded() {
        return get("long_press_tip", true);
    }

    public static void setLongPressTipNeeded(boolean value) {
        put("long_press_tip", value);
    }

    // Store: the subscription offer shown once on leaving, a day after it was last shown

    public static boolean isBackSubscriptionShown() {
        return get("back_subscription_shown", false);
    }

    public static void setBackSubscriptionShown(boolean value) {
        put("back_subscription_shown", value);
    }

    public static boolean isBackSubscriptionDue() {
        // With no time stored the value is 0, so the offer is due at once; otherwise a full 24
        // hours must pass, e.g. stored at noon, due from noon the next day.
        return System.currentTimeMillis() - getLong("back_subscription_time") >= DAY;
    }

    public static void setBackSubscriptionTime(long time) {
        putLong("back_subscription_time", time);
    }

    // Lottery: a spin waits the server's interval (minutes) after the last spin

    public static void setLotteryInterval(int minutes) {
        putInt("lottery_interval", minutes);
    }

    public static void setLastLotteryTime(long time) {
        putLong("lottery_last_time", time);
    }

    public static int getRemainingMinutes() {
        // The wait ends at the last spin time plus the interval in minutes; the int minutes times
        // the long MINUTE is computed in long, and left is what remains in milliseconds.
        long left = getLong("lottery_last_time") + getInt("lottery_interval", 0) * MINUTE
                - System.currentTimeMillis();
        // Rounds up to whole minutes, e.g. 19.5 minutes left is 1,170,000 ms, and (1,170,000 +
        // 59,999) / 60,000 = 20; a finished or never-started wait gives 0.
        return left <= 0 ? 0 : (int) ((left + MINUTE - 1) / MINUTE);
    }

    /** Counts the prizes won; the count goes to the server with each draw. */
    public static void recordLottery() {
        // Reads the stored count and writes it back plus one; the first call stores 1.
        putInt("lottery_count", getLotteryState() + 1);
    }

    public static int getLotteryState() {
        return getInt("lottery_count", 0);
    }
}
