/*
 * Holds a single, lazily created instance that decides whether the app's own lock screen should
 * run. The on/off choice is kept in a private preferences file, while availability is read from
 * the keyguard on every call, so isScreenLockOn reports false whenever the device lock is secured,
 * whatever was saved.
 */
package com.talsabex.camera.locker;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;

/**
 * The app's lock screen, with the camera at hand, shown in place of the system's. It is
 * available where the system lock screen is not secured (with a PIN, pattern or password the
 * system's own would follow it) and is switched on in Settings.
 */
public class ScreenLockManager {

    private static final String PREFS = "screen_lock";
    private static final String KEY_ON = "pref_screen_lock_on";

    private static ScreenLockManager sInstance;

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ScreenLockManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenLockManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isScreenLockAvailable() {
        KeyguardManager keyguard = (KeyguardManager) CameraApp.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unavailable.
        return keyguard != null && !keyguard.isKeyguardSecure();
    }

    public boolean isScreenLockOn() {
        // Availability is checked first, so a stored true has no effect while the device lock is
        // secured.
        return isScreenLockAvailable() && prefs().getBoolean(KEY_ON, false);
    }

    public void setScreenLockEnabled(boolean enabled) {
        // Stored even while unavailable; apply updates the in-memory preferences at once and
        // writes to disk asynchronously.
        prefs().edit().putBoolean(KEY_ON, enabled).apply();
    }
}
