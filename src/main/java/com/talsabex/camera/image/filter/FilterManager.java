/*
 * Builds the filter list for the camera and the editor, and keeps a "new filter" flag in private
 * shared preferences. getFilters always puts the built-in original entry first and appends what
 * the local repository reports. markNewFilter sets the flag, hasNewFilter and hasNewFilterDot read
 * it, and clearNewFilterDot removes it. Every preference method goes through prefs(), so the
 * application object must exist before any of them is called.
 */
package com.talsabex.camera.image.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.LocalFilterRepository;

import java.util.ArrayList;

/**
 * The filters the camera and the editor offer: "Original", then the packs installed from the
 * store; and the "new filter" mark shown until the user looks.
 */
public class FilterManager {

    /**
     * The preferences are fetched again on every call. Every method here shares this one file
     * name, so renaming it loses a saved flag.
     */
    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("filter_manager", Context.MODE_PRIVATE);
    }

    public static ArrayList<FilterState> getFilters(Context context) {
        ArrayList<FilterState> filters = new ArrayList<FilterState>();
        // Added before the repository's entries, so index 0 is always the original filter, even
        // when no pack is installed.
        filters.add(new FilterState("original", "Original", FilterState.TYPE_LOCAL, FilterState.STATUS_DOWNLOADED));
        filters.addAll(LocalFilterRepository.getInstance().getFilterStates());
        return filters;
    }

    /** A filter just installed or put in use. */
    public static void markNewFilter(String packageName) {
        // Readers only check that the key is present. A second call replaces the stored package
        // name; it does not add another.
        prefs().edit().putString("new_filter", packageName).apply();
    }

    public static boolean hasNewFilter() {
        // Stays true from markNewFilter until clearNewFilterDot, across restarts, because the flag
        // is stored in preferences.
        return prefs().contains("new_filter");
    }

    public static boolean hasNewFilterDot() {
        return hasNewFilter();
    }

    public static void clearNewFilterDot() {
        prefs().edit().remove("new_filter").apply();
    }

    /** Back to the first filter category. */
    public static void resetCategory() {
        prefs().edit().remove("category").apply();
    }
}
