/*
 * Keeps the control points of one curve that applies to all colour channels; the three default
 * points lie on the diagonal, so the curve changes nothing.
 */
package com.jb.zcamera.imagefilter.filter;

import android.graphics.PointF;

/** Renderer stand-in: a tone curve through its control points (0..1 each). */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    private PointF[] rgbCompositeControlPoints = {new PointF(0f, 0f), new PointF(0.5f, 0.5f), new PointF(1f, 1f)};

    /**
     * Stores the array itself, not a copy.
     */
    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbCompositeControlPoints = points;
    }

    public PointF[] getRgbCompositeControlPoints() {
        return rgbCompositeControlPoints;
    }
}
