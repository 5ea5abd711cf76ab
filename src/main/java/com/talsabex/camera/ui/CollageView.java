/*
 * Draws the cells of a Collage as outlines inside a centred portrait box. When drawCurrent is on,
 * it also fills the cell whose index the CollageManager reports as current.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talsabex.camera.camera.Collage;
import com.talsabex.camera.camera.CollageManager;

/** Draws a collage layout as a small grid; the cell to be taken next is filled. */
public class CollageView extends View {

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Collage collage;
    private CollageManager manager;
    private boolean drawCurrent;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(3);
        line.setColor(0xFFFFFFFF);
        fill.setColor(0xFFFF9800);
    }

    public void setCollage(Collage collage, CollageManager manager) {
        this.collage = collage;
        this.manager = manager;
        invalidate();
    }

    public Collage getCollage() {
        return collage;
    }

    public void setDrawCurrent(boolean drawCurrent) {
        // There is no invalidate here, so the change shows only at the next draw.
        this.drawCurrent = drawCurrent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (collage == null) {
            return;
        }
        // The box is 60% of the view's width and 4/3 of that tall; in a 300x500 view it is 180x240
        // at (60, 130).
        float w = getWidth() * 0.6f;
        float h = w * 4 / 3f;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        for (int i = 0; i < collage.getCount(); i++) {
            RectF c = collage.getCell(i);
            // Cell edges are scaled by the box size, so in that view a cell (0.5, 0, 1, 0.5) lands
            // at (150, 130, 240, 250).
            RectF r = new RectF(left + c.left * w, top + c.top * h, left + c.right * w, top + c.bottom * h);
            if (drawCurrent && manager != null && i == manager.getCurrentIndex()) {
                // The fill goes first so the outline drawn next stays visible over it.
                canvas.drawRect(r, fill);
            }
            canvas.drawRect(r, line);
        }
    }
}
