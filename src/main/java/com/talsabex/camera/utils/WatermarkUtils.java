/*
 * Scales design-pixel watermark sizes to a picture's width, then draws a drawable into a mutable
 * copy of the picture. drawWatermark uses getWatermarkRect over the whole bitmap, so the drawn
 * mark lands where the rect says.
 */
package com.talsabex.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Where the app's watermark sits on a picture and drawing it there. Watermark sizes are design
 * pixels for a picture 1080 wide; the mark sits in the bottom-right corner.
 */
public class WatermarkUtils {

    private static final float DESIGN_WIDTH = 1080f;
    private static final float MARGIN = 24f;

    public static RectF getWatermarkRect(Context context, RectF imageRect, int width, int height) {
        // All sizes scale with the picture's width only. For a 2160-wide image the scale is 2, so
        // the margin becomes 48 and a 200 by 80 mark becomes 400 by 160.
        float scale = imageRect.width() / DESIGN_WIDTH;
        float right = imageRect.right - MARGIN * scale;
        float bottom = imageRect.bottom - MARGIN * scale;
        // Right and bottom edges sit one scaled margin inside the image's corner. In the 2160 by
        // 1440 example the rect is (1712, 1232, 2112, 1392).
        return new RectF(right - width * scale, bottom - height * scale, right, bottom);
    }

    /** A copy of {@code bitmap} with the watermark drawable drawn in; null if it cannot be made. */
    public static Bitmap drawWatermark(Context context, Bitmap bitmap, int drawableRes, int width, int height) {
        // A null or recycled source gives null instead of a copy.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The mark is drawn onto this copy, never onto the caller's bitmap.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Drawable mark = context.getResources().getDrawable(drawableRes);
        RectF rect = getWatermarkRect(context, new RectF(0, 0, result.getWidth(), result.getHeight()), width, height);
        // Float edges are truncated to whole pixels for the drawable's bounds.
        mark.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        mark.draw(new Canvas(result));
        return result;
    }
}
