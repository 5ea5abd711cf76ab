/*
 * Keeps a checked flag and redraws when it changes. Unchecked, it fills the whole circle; checked,
 * it shrinks the fill and strokes a ring around it, all in the colour from getColor.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.talsabex.camera.image.compose.CircleColorView;

/**
 * A colour swatch that can be checked: the checked one is drawn smaller inside a ring.
 */
public class CheckableCircleColorView extends CircleColorView implements Checkable {

    private boolean checked;

    public CheckableCircleColorView(Context context) {
        super(context);
    }

    public CheckableCircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Radius 30 gives a ring 5 thick and a fill radius of 20; the stroke is centred at 27.5
        // and covers 25 to 30, leaving a one-ring gap.
        float ring = radius / 6f;
        paint.setColor(getColor());
        // The style is set again on every draw because the checked branch leaves the paint as a
        // stroke.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, checked ? radius - 2 * ring : radius, paint);
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ring / 2, paint);
        }
    }
}
