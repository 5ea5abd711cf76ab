/*
 * Holds one brightness value for the renderer; it starts at 0, so an untouched filter changes
 * nothing.
 */
package com.jb.zcamera.imagefilter.filter;

/** Renderer stand-in: brightness, -1..1 (0 leaves the image as it is). */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getBrightness() {
        return brightness;
    }
}
