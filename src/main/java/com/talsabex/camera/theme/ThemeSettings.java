/*
 * Stores the primary colour, the emphasis colour and the random-theme switch in shared
 * preferences, reading them afresh on each get. applyRandomTheme ties this class to ThemeColors,
 * writing a random pair through the same setters that Settings uses.
 */
package com.talsabex.camera.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;
import com.ygy.mini.two.photo.R;

/**
 * The default theme's colours, chosen in Settings, and the random-theme switch.
 */
public class ThemeSettings {

    private static final String PREFS = "theme_settings";
    private static final String KEY_PRIMARY = "pref_primary_color";
    private static final String KEY_EMPHASIS = "pref_emphasis_color";
    private static final String KEY_RANDOM = "pref_random_theme";

    private static ThemeSettings sInstance;

    public static synchronized ThemeSettings getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeSettings();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getPrimaryColor() {
        // Until a colour is saved, returns the app's default_primary_color resource.
        return prefs().getInt(KEY_PRIMARY, CameraApp.getApplication().getResources().getColor(R.color.default_primary_color));
    }

    public void setPrimaryColor(int color) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next get.
        prefs().edit().putInt(KEY_PRIMARY, color).apply();
    }

    public int getEmphasisColor() {
        return prefs().getInt(KEY_EMPHASIS, CameraApp.getApplication().getResources().getColor(R.color.default_emphasis_color));
    }

    public void setEmphasisColor(int color) {
        prefs().edit().putInt(KEY_EMPHASIS, color).apply();
    }

    public boolean isRandomTheme() {
        return prefs().getBoolean(KEY_RANDOM, false);
    }

    public void setRandomTheme(boolean random) {
        prefs().edit().putBoolean(KEY_RANDOM, random).apply();
    }

    /** At the app's start, while the random theme is on: a new primary/emphasis pair of ThemeColors. */
    public void applyRandomTheme() {
        if (isRandomTheme()) {
            java.util.Random random = new java.util.Random();
            // An index in 0..size-1 picks a primary uniformly, and its own emphasis array is
            // indexed the same way; with 10 primaries of 4 emphases each, every pair has a 1 in 40
            // chance.
            int primary = ThemeColors.colorSets.keyAt(random.nextInt(ThemeColors.colorSets.size()));
            int[] emphasis = ThemeColors.colorSets.get(primary);
            setPrimaryColor(primary);
            setEmphasisColor(emphasis[random.nextInt(emphasis.length)]);
        }
    }
}
