/*
 * Static helpers that start the main activity by class name, open fixed web pages through
 * AppRater.openLink, and ask the activity manager whether this app's process is in the foreground.
 * Several methods only forward to another one.
 */
package com.talsabex.camera.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.talsabex.camera.common.ConfigUtils;

import java.util.List;

/**
 * Opens the app's main page and its pages on the web, and tells whether the app is still in
 * front (a screen that stops with the app behind others locks its private content).
 */
public class ActivityHelper {

    private static final String MAIN_ACTIVITY = "com.talsabex.camera.camera.MainActivity";
    private static final String FACEBOOK_PAGE = "https://www.facebook.com/exampleapppage";
    private static final String ACTIVATION_HELP = "http://photoapp.example/#fb_activation_code";

    /** The main page (page 1), brought to the front over the screens above it. */
    public static void openMainPage(Activity activity) {
        // The class is named by a string, so the compiler does not check that it exists.
        Intent intent = new Intent().setClassName(activity, MAIN_ACTIVITY);
        intent.putExtra("com.jb.zcamera.extra.PAGE", 1);
        // CLEAR_TOP with SINGLE_TOP finishes screens above an existing main activity and hands
        // that instance this intent instead of creating a second one; NEW_TASK lets it start
        // outside the caller's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Leaving the view-and-share mode lands on the main page, as leaving edit-and-share does. */
    public static void handleViewAndShareExit(Activity activity) {
        openMainPage(activity);
    }

    /** Notes that the gallery was opened from its home-screen shortcut. */
    public static void handleShortcutEntrance() {
        ConfigUtils.putBoolean("gallery_shortcut_used", true);
    }

    public static void openFacebookPage(Context context) {
        AppRater.openLink(context, FACEBOOK_PAGE);
    }

    /** "Follow us": the app's Facebook page. */
    public static void openConcernPage(Context context) {
        AppRater.openLink(context, FACEBOOK_PAGE);
    }

    public static void openActivationHelp(Context context) {
        AppRater.openLink(context, ACTIVATION_HELP);
    }

    /** Whether one of the app's screens is still the one in front. */
    public static boolean isAppForeground(Context context) {
        // Finds this app's process by process name among the running ones; a null list, no match,
        // or any importance other than foreground gives false, so a merely visible app counts as
        // not in front.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String name = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(name)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isInForeground(Context context) {
        return isAppForeground(context);
    }
}
