package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.rey.material's ProgressView (a Material spinner): an arc that turns between
 * start() and stop().
 */
public class ProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private float angle;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour and stroke are fixed in this stub and the layout's attributes are ignored, while
        // the library's ProgressView takes its look from those attributes.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x21, 0x96, 0xf3));
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        angle = (angle + 12) % 360;
        postInvalidateOnAnimation();
    }
}
