/*
 * Paints one filled disc in the stored colour, whose diameter is the smaller of the view's width
 * and height.
 */
package com.talsabex.camera.image.compose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle of one colour, as large as the view's width and height allow.
 */
public class CircleColorView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public CircleColorView(Context context) {
        super(context);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 100 by 60 view gives a disc 60 across.
        float size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Centred across the width but at half the diameter down, so the disc touches the top
        // edge. A 100 by 60 view centres it at (50, 30).
        canvas.drawCircle(getWidth() / 2f, size / 2f, size / 2f, paint);
    }
}
