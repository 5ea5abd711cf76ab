/*
 * Draws a line across its width with a circle at percent of that width. Each touch's x position
 * becomes percent, and the listener hears it on every down, move and up.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A horizontal slider that reports its value as a fraction from 0 to 1. */
public class MySeekBar extends View {

    public interface OnValueChangedListener {
        void onValueChanged(float percent);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;
    private boolean touching;
    private OnValueChangedListener listener;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(4);
    }

    public void setOnValueChangedListener(OnValueChangedListener l) {
        listener = l;
    }

    public void setPercent(float p) {
        // Out-of-range values are clamped: on a 400 px bar, x -20 gives 0 and x 100 gives 0.25.
        percent = Math.max(0f, Math.min(1f, p));
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    public boolean isTouch() {
        return touching;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // True only during down and move; up and cancel clear it.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        // A cancel leaves the value alone, and a bar with no width yet has no position to map to.
        if (getWidth() > 0 && action != MotionEvent.ACTION_CANCEL) {
            setPercent(event.getX() / getWidth());
            if (listener != null) {
                listener.onValueChanged(percent);
            }
        }
        // Returning true keeps the move and up events of the gesture coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
        // The knob radius is a third of the height.
        canvas.drawCircle(percent * getWidth(), y, getHeight() / 3f, paint);
    }
}
