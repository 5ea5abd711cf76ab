/*
 * Holds a colour temperature, starting at 5000 kelvin, and a tint, starting at 0, which the
 * renderer uses to balance the image.
 */
package com.jb.zcamera.imagefilter.filter;

/** Renderer stand-in: white balance (temperature in kelvin, tint). */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature = 5000f;
    private float tint;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    public float getTint() {
        return tint;
    }
}
