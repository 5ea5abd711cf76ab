/*
 * Builds a RectF from a view's top-left location and its laid-out width and height.
 */
package com.talsabex.camera.utils;

import android.graphics.RectF;
import android.view.View;

/** A view's bounds in window or screen coordinates. */
public class ViewRectUtils {

    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return rect(view, location);
    }

    public static RectF getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rect(view, location);
    }

    private static RectF rect(View view, int[] location) {
        // A view at (10, 20) that is 100 by 50 gives RectF(10, 20, 110, 70). Rotation and scale
        // set on the view are not applied.
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }
}
