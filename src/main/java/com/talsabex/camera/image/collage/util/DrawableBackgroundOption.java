/*
 * Wraps a Drawable as a background choice. The background bar makes one per plain colour and reads
 * its colour back to build a swatch.
 */
package com.talsabex.camera.image.collage.util;

import android.graphics.drawable.Drawable;

/** A background given as a drawable (a plain colour). */
public class DrawableBackgroundOption extends BackgroundOption {

    private final Drawable drawable;

    public DrawableBackgroundOption(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
