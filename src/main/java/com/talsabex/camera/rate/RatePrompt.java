/*
 * Keeps its state in a private preferences file: one action count shared by shots, saves and
 * downloads, a triggered flag and a shown flag. shouldShow combines them, and show marks the
 * prompt as shown before opening the dialog, so it appears at most once whichever button is
 * pressed.
 */
package com.talsabex.camera.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.utils.AppRater;
import com.ygy.mini.two.photo.R;

/**
 * The "rate us" prompt. Shots, saves and downloads are counted; after enough of them, or once a
 * finished edit has triggered it, the prompt is offered once (on leaving the camera or the home
 * page). Rate opens the store page.
 */
public class RatePrompt {

    /**
     * With 5, the fifth counted action makes the prompt eligible.
     */
    static final int ACTIONS_BEFORE_PROMPT = 5;

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
    }

    private static void count() {
        // apply updates the in-memory value at once, so the next read already sees the increment.
        prefs().edit().putInt("actions", prefs().getInt("actions", 0) + 1).apply();
    }

    public static void countShot() {
        count();
    }

    public static void recordSave() {
        count();
    }

    public static void onDownloadClick() {
        count();
    }

    public static boolean isTriggered() {
        return prefs().getBoolean("triggered", false);
    }

    public static void trigger() {
        prefs().edit().putBoolean("triggered", true).apply();
    }

    public static boolean hasShown() {
        return prefs().getBoolean("shown", false);
    }

    public static boolean hasRated() {
        // Rating is not tracked separately; having been shown counts as rated.
        return hasShown();
    }

    public static boolean shouldShow(Activity activity) {
        // Never shown and the activity still alive, then either the trigger flag or at least
        // ACTIONS_BEFORE_PROMPT actions.
        return !hasShown() && !activity.isFinishing()
                && (isTriggered() || prefs().getInt("actions", 0) >= ACTIONS_BEFORE_PROMPT);
    }

    public static boolean canShow(Activity activity) {
        return shouldShow(activity);
    }

    public static void show(final Activity activity) {
        // Marked before the dialog, so it counts as shown even if the user dismisses it or picks
        // Later.
        prefs().edit().putBoolean("shown", true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about_rate)
                .setMessage(R.string.rate_prompt_message)
                .setPositiveButton(R.string.rate_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.rateApp(activity);
                    }
                })
                .setNegativeButton(R.string.rate_prompt_later, null)
                .show();
    }
}
