/*
 * Shows a circle over a quarter-opacity copy that is cut in half.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.graphics.Canvas;

import com.talsabex.camera.image.compose.CircleColorView;

/**
 * An item of the colour cover flow: a circle of the colour over its faint reflection.
 */
public class CircleReflectedColorView extends CircleColorView {

    public CircleReflectedColorView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 56 dp wide and one and a half times as tall, whatever the parent asks for.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size * 3 / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = getWidth();
        canvas.save();
        // Clips to the band below the square and centres a circle 1.5 sizes down, so only its top
        // half shows: size 112 gives a clip of 112..168 and a circle centred at 168.
        canvas.clipRect(0, size, size, getHeight());
        // Alpha 0x40 is about a quarter of full opacity, applied to the paint's current colour.
        paint.setAlpha(0x40);
        canvas.drawCircle(size / 2f, size * 1.5f, size / 2f, paint);
        canvas.restore();
    }
}
