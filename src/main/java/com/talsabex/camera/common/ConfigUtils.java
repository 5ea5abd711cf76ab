/*
 * Reads and writes single values in the private "config" SharedPreferences of the application
 * context. Each call fetches the preferences again, and each write uses apply(). A read that
 * follows a write in the same process sees the new value, even if the disk copy is not yet
 * written.
 */
package com.talsabex.camera.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;

/**
 * Small flags and values kept in the app's config preferences.
 */
public class ConfigUtils {

    private static final String PREFS = "config";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        // A key that was never stored reads as false.
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Booleans, ints and longs keep their type. Anything else, null included, is stored as its
        // String.valueOf text, so null becomes the string "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
