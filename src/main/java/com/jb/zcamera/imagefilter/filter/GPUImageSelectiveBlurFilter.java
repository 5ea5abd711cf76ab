/*
 * Keeps the sharp circle and the blur strength of a radial tilt-shift for the renderer; by default
 * the circle sits at the image centre and its radius is a quarter of the image.
 */
package com.jb.zcamera.imagefilter.filter;

import android.graphics.PointF;

/** Renderer stand-in: radial tilt-shift, sharp inside a circle (centre and radius relative to the image), blurred outside. */
public class GPUImageSelectiveBlurFilter extends GPUImageFilter {

    private PointF excludeCirclePoint = new PointF(0.5f, 0.5f);
    private float excludeCircleRadius = 0.25f;
    private float blurSize = 1f;

    /**
     * Keeps the given PointF itself rather than a copy, so changing that point later also moves
     * the circle.
     */
    public void setExcludeCirclePoint(PointF point) {
        excludeCirclePoint = point;
    }

    public PointF getExcludeCirclePoint() {
        return excludeCirclePoint;
    }

    public void setExcludeCircleRadius(float radius) {
        excludeCircleRadius = radius;
    }

    public float getExcludeCircleRadius() {
        return excludeCircleRadius;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public float getBlurSize() {
        return blurSize;
    }
}
