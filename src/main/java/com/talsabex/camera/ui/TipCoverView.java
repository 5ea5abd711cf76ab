/*
 * Takes the hole, text and picture in window coordinates and shifts the canvas by the view's own
 * window position, so the hole lines up with its target wherever this view sits. The cover fills
 * everything except the hole, then the picture and text go on top. Turning visible calls onVisible
 * on the VisibleCallback, and a finger lift hides the view and calls onDismiss. It consumes every
 * touch, so nothing under it gets touches while it shows.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A first-run guide laid over the screen: a dimmed cover with a clear hole over the thing it
 * points at, a line of text and a picture. A tap dismisses it.
 */
public class TipCoverView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF transparentRect;
    private int bgColor = 0xaa000000;
    private String text;
    private float textX;
    private float textBaseline;
    private Drawable drawable;
    private VisibleCallback listener;

    public TipCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setVisibleListener(VisibleCallback listener) {
        this.listener = listener;
    }

    public void setTransparentRect(RectF rect) {
        // Copied, so later changes to the caller's rectangle do not move the hole.
        transparentRect = new RectF(rect);
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    /** The text from a string resource; x -1 centres it, baseline is its y. */
    public void setText(int textId, float x, float baseline) {
        text = getResources().getString(textId);
        textX = x;
        textBaseline = baseline;
        invalidate();
    }

    /** The picture at its own size, left edge at left, bottom edge at bottom. */
    public void setDrawable(Drawable drawable, int left, float bottom) {
        this.drawable = drawable;
        // A 100 by 40 picture with left 10 and bottom 300 gets bounds 10, 260, 110, 300; bottom is
        // truncated to an int.
        int top = (int) (bottom - drawable.getIntrinsicHeight());
        drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), (int) bottom);
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        // Checked before the change, so onVisible fires only on a change to VISIBLE and not on
        // repeated calls.
        boolean appearing = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (appearing && listener != null) {
            listener.onVisible();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move are consumed with no effect; only the lift dismisses, and onDismiss runs
        // after the view is already GONE.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onDismiss();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The positions given are window coordinates.
        int[] location = new int[2];
        getLocationInWindow(location);
        canvas.save();
        // Window coordinates minus this view's window offset give this view's own coordinates.
        canvas.translate(-location[0], -location[1]);
        canvas.save();
        if (transparentRect != null) {
            // DIFFERENCE removes the hole from the clip so that drawColor fills only around it;
            // the inner save and restore end the clip before the picture and text.
            canvas.clipRect(transparentRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(bgColor);
        canvas.restore();
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (text != null) {
            // The canvas is in window coordinates, so location[0] is added back: a view at x 0,
            // 1080 wide, with 400 px of text gives x 340.
            float x = textX < 0 ? location[0] + (getWidth() - textPaint.measureText(text)) / 2 : textX;
            canvas.drawText(text, x, textBaseline, textPaint);
        }
        canvas.restore();
    }
}
