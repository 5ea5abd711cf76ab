/*
 * Static slot through which one screen hands a preview Drawable to another in the same process.
 */
package com.talsabex.camera.store.util;

import android.graphics.drawable.Drawable;

/** The preview a list hands to the details screen it opens (read once, then cleared). */
public class StoreCache {
    public static Drawable drawable;
}
