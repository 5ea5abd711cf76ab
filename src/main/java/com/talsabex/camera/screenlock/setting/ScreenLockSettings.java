/*
 * Keeps the lock-screen background pictures in private shared preferences as one JSON array of
 * strings. setBackgroundImages writes that array and getBackgroundImages parses it into a fresh
 * list each call. One lazily created instance serves all callers, and the preferences are fetched
 * through the application each time, so no Context is held.
 */
package com.talsabex.camera.screenlock.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.image.BitmapBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app's lock screen shows: the pictures picked in the gallery as its backgrounds.
 */
public class ScreenLockSettings {

    private static final String PREFS = "screen_lock";
    private static final String KEY_BACKGROUNDS = "pref_screen_lock_backgrounds";

    /**
     * Created on the first getInstance call; the method is synchronized so two threads can't each
     * create one.
     */
    private static ScreenLockSettings sInstance;

    public static synchronized ScreenLockSettings getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenLockSettings();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The paths of the background pictures, in the order they were picked. */
    public List<String> getBackgroundImages() {
        List<String> paths = new ArrayList<String>();
        try {
            // An unset key reads as "[]", which parses to an empty list.
            JSONArray array = new JSONArray(prefs().getString(KEY_BACKGROUNDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                paths.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A damaged value counts as no pictures.
        }
        return paths;
    }

    /** The gallery's picks become the backgrounds; none means the default background. */
    public void setBackgroundImages(ArrayList<BitmapBean> images) {
        JSONArray paths = new JSONArray();
        for (BitmapBean image : images) {
            // A picture without a file path is stored as its URI's string form, so each entry is
            // either a path or a URI string.
            paths.put(image.mPath != null ? image.mPath : String.valueOf(image.mUri));
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate getBackgroundImages already sees the new list.
        prefs().edit().putString(KEY_BACKGROUNDS, paths.toString()).apply();
    }
}
