/*
 * Lazy singleton that reads the current theme's package name from shared preferences on every
 * call, with no cached copy. It maps an app resource id to the resource of the same name in that
 * package.
 */
package com.talsabex.camera.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.talsabex.camera.CameraApp;

/**
 * Keeps the current theme: the app's own default theme, or an installed theme pack, whose
 * resources stand in for the app's resources of the same name.
 */
public class ThemeManager {

    private static final String PREFS = "theme_settings";
    private static final String KEY_CURRENT_THEME = "pref_current_theme";

    private static ThemeManager sInstance;

    /**
     * synchronized, so two first callers cannot create two instances.
     */
    public static synchronized ThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeManager();
        }
        return sInstance;
    }

    /**
     * Uses the same preferences file as ThemeSettings, under different keys.
     */
    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The package name of the current theme pack, or "" for the default theme. */
    public String getCurrentTheme() {
        return prefs().getString(KEY_CURRENT_THEME, "");
    }

    public boolean isDefaultTheme() {
        return getCurrentTheme().length() == 0;
    }

    /**
     * The resource of the current theme pack that has the name of the app's resource id, or 0
     * with the default theme or where the pack has none.
     */
    int getThemeResId(Context context, int resId, Resources[] packResources) {
        if (isDefaultTheme()) {
            return 0;
        }
        try {
            Resources own = context.getResources();
            String pkg = getCurrentTheme();
            // Throws when the pack is not installed, and the catch turns that into 0 so callers
            // fall back to the app's resource.
            Resources res = context.createPackageContext(pkg, 0).getResources();
            packResources[0] = res;
            // Matches by entry and type name, so an app drawable named foo resolves to the pack's
            // drawable foo; getIdentifier gives 0 when the pack has none.
            return res.getIdentifier(own.getResourceEntryName(resId), own.getResourceTypeName(resId), pkg);
        } catch (Exception e) {
            return 0;
        }
    }
}
