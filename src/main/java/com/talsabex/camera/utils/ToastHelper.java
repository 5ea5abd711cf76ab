/*
 * One shared instance keeps the last Toast, so each new message cancels the one before it.
 */
package com.talsabex.camera.utils;

import android.widget.Toast;

import com.talsabex.camera.CameraApp;

/** Short messages on the app's context; a new message replaces the one still showing. */
public class ToastHelper {

    private static ToastHelper instance;
    private Toast toast;

    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void show(int textId) {
        // Cancelling first means quick successive calls show only the latest message instead of
        // queueing them.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(CameraApp.getApplication(), textId, Toast.LENGTH_SHORT);
        toast.show();
    }
}
