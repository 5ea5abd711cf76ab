/*
 * Scales a bitmap down so that its longest side is at most MAX_SIDE, keeping its aspect ratio.
 */
package com.talsabex.camera.image;

import android.graphics.Bitmap;

/**
 * Prepares a picture for publishing: no side longer than {@link #MAX_SIDE} pixels.
 */
public class ShareBitmapUtils {

    static final int MAX_SIDE = 1280;

    public static Bitmap prepareShareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A small enough picture is returned as the same object, not copied.
        if (longest <= MAX_SIDE) {
            return bitmap;
        }
        // For example, 4000x3000 gives a scale of 0.32 and a result of 1280x960.
        float scale = MAX_SIDE / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
