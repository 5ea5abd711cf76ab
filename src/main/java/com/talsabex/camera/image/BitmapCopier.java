/*
 * Returns null for a missing or recycled bitmap. Otherwise returns a mutable copy in the source's
 * config, or in ARGB_8888 when the config is unknown.
 */
package com.talsabex.camera.image;

import android.graphics.Bitmap;

/**
 * Copies a bitmap so the copy can be changed (e.g. watermarked) without touching the original.
 */
public class BitmapCopier {

    public static Bitmap copy(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
