/*
 * Maps the 0..100 progress of the beauty bars onto filter parameters. A holder wraps one filter
 * and writes to it only when the filter is of a type the setting applies to; any other filter type
 * is left untouched.
 */
package com.talsabex.camera.activity;

import android.graphics.PointF;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;

/** The beauty tools' settings; only its filter holder is used (the tools live in the editor). */
public class BeutyActivity {

    /** Sets a whitening (tone curve) and skin tone (white balance) filter from a bar's 0..100. */
    public static class BeautyFilterHolder {

        private final GPUImageFilter filter;

        public BeautyFilterHolder(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** Whiter: 0 leaves the tones; 100 lifts the mid tones by a quarter. */
        public void setToneCurveProgress(int progress) {
            // The middle control point rises by progress/400: 0 keeps it at 0.5, 50 gives 0.625
            // and 100 gives 0.75, while the end points stay at 0 and 1. The combined white balance
            // and tone curve filter also passes this test.
            if (filter instanceof GPUImageToneCurveFilter) {
                ((GPUImageToneCurveFilter) filter).setRgbCompositeControlPoints(new PointF[] {new PointF(0f, 0f),
                        new PointF(0.5f, 0.5f + progress / 400f), new PointF(1f, 1f)});
            }
        }

        /** Skin tone: 50 is neutral; below it cooler, above it warmer and rosier. */
        public void setWhiteBalanceProgress(int progress) {
            // Each step away from 50 moves the temperature by 40 kelvin and the tint by 0.4.
            // Progress 0 gives 3000 and -20, 50 gives 5000 and 0, and 100 gives 7000 and 20.
            float temperature = 5000 + (progress - 50) * 40;
            float tint = (progress - 50) * 0.4f;
            // Both types are checked because the combined filter extends the tone curve filter,
            // not the white balance filter.
            if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(temperature);
                ((GPUImageWhiteBalanceFilter) filter).setTint(tint);
            } else if (filter instanceof GPUImageWhiteBalanceAndToneCurveFilter) {
                ((GPUImageWhiteBalanceAndToneCurveFilter) filter).setTemperature(temperature);
                ((GPUImageWhiteBalanceAndToneCurveFilter) filter).setTint(tint);
            }
        }
    }
}
