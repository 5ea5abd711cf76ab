/*
 * Keeps the sharp band and the blur strength of a linear tilt-shift; by default the band runs from
 * 0.4 to 0.6, which is the middle fifth of the height.
 */
package com.jb.zcamera.imagefilter.filter;

/** Renderer stand-in: linear tilt-shift, sharp between two levels (0..1 from the top), blurred above and below. */
public class GPUImageTiltShiftFilter extends GPUImageFilter {

    private float topFocusLevel = 0.4f;
    private float bottomFocusLevel = 0.6f;
    private float blurSize = 1f;

    public void setTopFocusLevel(float level) {
        topFocusLevel = level;
    }

    public float getTopFocusLevel() {
        return topFocusLevel;
    }

    public void setBottomFocusLevel(float level) {
        bottomFocusLevel = level;
    }

    public float getBottomFocusLevel() {
        return bottomFocusLevel;
    }

    /**
     * One blur strength serves both blurred regions, the one above the band and the one below it.
     */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public float getBlurSize() {
        return blurSize;
    }
}
