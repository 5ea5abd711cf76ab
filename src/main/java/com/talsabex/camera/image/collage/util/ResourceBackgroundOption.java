/*
 * Wraps a drawable resource id as a background choice; the bar shows that resource as its swatch.
 */
package com.talsabex.camera.image.collage.util;

/** A background given as a drawable resource (a pattern). */
public class ResourceBackgroundOption extends BackgroundOption {

    private final int resId;

    public ResourceBackgroundOption(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
