/*
 * Holds a bitmap and a filter for other code to set and read, starting with a default
 * GPUImageFilter. render ignores the filter and returns a mutable ARGB_8888 copy of the source, or
 * null for a missing or recycled one.
 */
package com.jb.zcamera.imagefilter;

import android.graphics.Bitmap;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Renderer stand-in (no GL): holds the image and the filter that a GL renderer would draw. The
 * output is the image itself; each filter only keeps its parameters.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /** Drops the image from the renderer. */
    public void deleteImage() {
        // Only drops the reference; the bitmap is not recycled here.
        image = null;
    }

    /** The rendered output of {@code src} through {@code filter}: a copy of the image. */
    public static Bitmap render(Bitmap src, GPUImageFilter filter) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        // Every call allocates a new bitmap, which belongs to the caller.
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }
}
