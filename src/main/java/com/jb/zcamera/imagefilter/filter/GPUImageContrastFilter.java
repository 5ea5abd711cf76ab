/*
 * Holds one contrast value for the renderer; it starts at 1, so an untouched filter keeps the
 * image as it is.
 */
package com.jb.zcamera.imagefilter.filter;

/** Renderer stand-in: contrast, 0..4 (1 leaves the image as it is). */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return contrast;
    }
}
