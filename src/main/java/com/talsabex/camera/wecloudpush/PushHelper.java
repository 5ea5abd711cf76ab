/*
 * Keeps an in-memory list of page names and logs each one. openHome starts the main activity by
 * its class name and clears the activities above it.
 */
package com.talsabex.camera.wecloudpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The push service's side of the app: it records which pages were entered (the push service is not
 * reached here) and opens the home screen for a screen started from a push.
 */
public class PushHelper {

    /**
     * Entries are appended in call order, duplicates included, and the list only grows while the
     * process lives.
     */
    private static final List<String> REPORTS = new ArrayList<String>();

    /**
     * Synchronized because the list is not thread-safe.
     */
    public static synchronized void reportPageEnter(Context context, String page) {
        REPORTS.add(page);
        Log.d("PushHelper", "page " + page);
    }

    public static void openHome(Activity activity) {
        // The target is named by string, so a renamed main activity fails only when this runs.
        Intent intent = new Intent().setClassName(activity, "com.talsabex.camera.camera.MainActivity");
        // If the main activity is already in the task, the activities above it are finished and it
        // comes to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
