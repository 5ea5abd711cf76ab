/*
 * Carries a lookup bitmap and how strongly it applies; the strength starts at 1, the full effect,
 * and the bitmap stays null until setBitmap is called.
 */
package com.jb.zcamera.imagefilter.filter;

import android.graphics.Bitmap;

/** Renderer stand-in: a colour lookup table (a filter pack's filter.png) at a strength of 0..1. */
public class GPUImageLookupFilter extends GPUImageFilter {

    private Bitmap lookup;
    private float intensity = 1f;

    public void setBitmap(Bitmap lookup) {
        this.lookup = lookup;
    }

    public Bitmap getBitmap() {
        return lookup;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }
}
