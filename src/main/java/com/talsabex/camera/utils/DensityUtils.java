/*
 * Converts dp to pixels by multiplying by the display density and rounding.
 */
package com.talsabex.camera.utils;

import android.content.Context;

/** dp to pixels. */
public class DensityUtils {

    public static int dpToPx(float density, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values, e.g. density 1.5 and 3
        // dp give 4.5 + 0.5 = 5 pixels.
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context.getResources().getDisplayMetrics().density, dp);
    }
}
