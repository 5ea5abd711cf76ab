/*
 * Holds one saturation value for the renderer; the default of 1 leaves colours as they are.
 */
package com.jb.zcamera.imagefilter.filter;

/** Renderer stand-in: saturation, 0..2 (1 leaves the image as it is). */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSaturation() {
        return saturation;
    }
}
