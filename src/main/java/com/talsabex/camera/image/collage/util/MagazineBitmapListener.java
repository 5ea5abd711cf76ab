/*
 * One callback carrying the chosen magazine page's background bitmap, list position and ratio.
 */
package com.talsabex.camera.image.collage.util;

import android.graphics.Bitmap;

/** The magazine bar hands on the chosen page: its background, its index in the list and its ratio. */
public interface MagazineBitmapListener {

    void onTempletSelected(Bitmap background, int index, float ratio);
}
