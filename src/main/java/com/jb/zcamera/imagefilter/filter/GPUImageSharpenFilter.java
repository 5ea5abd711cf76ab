/*
 * Holds one sharpness value for the renderer; the default of 0 leaves the image unsharpened.
 */
package com.jb.zcamera.imagefilter.filter;

/** Renderer stand-in: sharpness, -4..4 (0 leaves the image as it is). */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public float getSharpness() {
        return sharpness;
    }
}
