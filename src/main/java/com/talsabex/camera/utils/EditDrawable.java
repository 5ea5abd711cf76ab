/*
 * BitmapDrawable whose release recycles the wrapped bitmap.
 */
package com.talsabex.camera.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** The editor's working image; release() frees its bitmap once a newer result replaces it. */
public class EditDrawable extends BitmapDrawable {

    public EditDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void release() {
        Bitmap bitmap = getBitmap();
        // The checks make a second release harmless; after release the drawable must not be drawn,
        // since a recycled bitmap cannot be.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
