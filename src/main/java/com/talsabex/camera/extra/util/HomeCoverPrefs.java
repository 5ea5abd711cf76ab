/*
 * Static getters and setters over the home_cover preferences. Each reads or writes one key when
 * called, so nothing is cached, and the setters use apply, which writes the file in the
 * background. Only the red dot and the two cover flags can be set here; the red-dot tab, the cover
 * paths, the store cover category and the two home switches are only read.
 */
package com.talsabex.camera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;

/**
 * What the home page and the store show of the store's news: the store cover (a picture and the
 * category it opens), the community cover, the store's red dot and its tab.
 */
public class HomeCoverPrefs {

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("home_cover", Context.MODE_PRIVATE);
    }

    public static boolean hasStoreRedDot() { return prefs().getBoolean("store_red_dot", false); }
    public static void setStoreRedDot(boolean show) { prefs().edit().putBoolean("store_red_dot", show).apply(); }
    /**
     * With nothing stored, the red-dot tab is 0.
     */
    public static int getStoreRedDotTab() { return prefs().getInt("store_red_dot_tab", 0); }
    public static boolean hasStoreCover() { return prefs().getBoolean("store_cover", false); }
    public static void setHasStoreCover(boolean has) { prefs().edit().putBoolean("store_cover", has).apply(); }
    public static String getStoreCoverPath() { return prefs().getString("store_cover_path", null); }
    /**
     * With nothing stored, the store cover opens category 1.
     */
    public static int getStoreCoverCategory() { return prefs().getInt("store_cover_category", 1); }
    public static boolean hasCommunityCover() { return prefs().getBoolean("community_cover", false); }
    public static void setHasCommunityCover(boolean has) { prefs().edit().putBoolean("community_cover", has).apply(); }
    public static String getCommunityCoverPath() { return prefs().getString("community_cover_path", null); }
    /**
     * Both home switches default to on, while the red dot and both covers default to off and both
     * cover paths to null.
     */
    public static boolean isHomeIconEnabled() { return prefs().getBoolean("home_icon", true); }
    public static boolean isHomeEntryEnabled() { return prefs().getBoolean("home_entry", true); }
}
