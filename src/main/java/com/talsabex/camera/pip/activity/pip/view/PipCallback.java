/*
 * Callback for a picture-in-picture session starting, finishing with a bitmap, or being cancelled.
 */
package com.talsabex.camera.pip.activity.pip.view;

import android.graphics.Bitmap;

/** Told of the picture-in-picture result. */
public interface PipCallback {

    void onProcessStart();

    void onProcessDone(Bitmap bitmap);

    void onProcessCancel();
}
