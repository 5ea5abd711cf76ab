/*
 * Brings the main screen up on its camera page and passes a sticker pack's package name along with
 * it.
 */
package com.talsabex.camera.camera;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the camera page of the main screen with a sticker pack.
 */
public class CameraLauncher {

    public static void startWithSticker(Activity activity, String packageName) {
        Intent intent = new Intent(activity, MainActivity.class);
        // Together these flags reuse an existing MainActivity on top of the task, clearing
        // anything above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.EXTRA_PAGE, MainActivity.PAGE_CAMERA);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", packageName);
        activity.startActivity(intent);
    }
}
