/*
 * Animates a view's rotation from one angle to another over 300 ms.
 */
package com.talsabex.camera.utils;

import android.view.View;

/** Turns a view with the device, from one angle to the other. */
public class RotationUtils {

    public static void rotate(View view, float from, float to) {
        if (view == null) {
            return;
        }
        // Stops any turn still running, so the new turn starts exactly at from instead of mid-way
        // through the last one.
        view.animate().cancel();
        view.setRotation(from);
        view.animate().rotation(to).setDuration(300).start();
    }
}
