/*
 * Holds a backdrop and a window bitmap and draws them with compose, both on screen and into a new
 * bitmap when saving. init stores the callback and reports the start; PipTask later delivers the
 * parts through setResult, after which onDraw paints and onSave can produce the result. Until both
 * bitmaps exist, drawing does nothing and saving reports a cancel.
 */
package com.talsabex.camera.pip.activity.pip.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Picture in picture: the photo, coarse and dimmed, fills the view; the photo's middle part sits
 * sharp in a framed window in the centre. onSave hands the composed picture to the callback.
 */
public class PipProcessView extends View {

    /** The window's share of the shorter side. */
    private static final float WINDOW = 0.7f;

    /**
     * Set in init; onSave and onCancel call it, so init must come first.
     */
    private PipCallback callback;
    private Bitmap background;
    private Bitmap foreground;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PipProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /** {@code background}: the backdrop to use (null: the photo's own); mode 2 is the editor's. */
    public void init(Bitmap background, PipCallback callback, int mode) {
        this.background = background;
        this.callback = callback;
        // The start is reported immediately, before any parts have arrived.
        callback.onProcessStart();
    }

    /** The window's width and height ratio (a square). */
    public int[] getCropImageSize() {
        // Matches windowRect, which always draws a square.
        return new int[] {1, 1};
    }

    /** Results of screens this view starts: none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The processed parts from PipTask: the backdrop and the window's content. */
    public void setResult(Bitmap backdrop, Bitmap window) {
        // A background given to init wins over PipTask's coarse backdrop.
        if (background == null) {
            background = backdrop;
        }
        foreground = window;
        invalidate();
    }

    private Rect windowRect(int w, int h) {
        // The cast truncates: a 1000x800 view gives side 560 and the rect (220,120)-(780,680).
        int side = (int) (Math.min(w, h) * WINDOW);
        return new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    private void compose(Canvas canvas, int w, int h) {
        // The backdrop is stretched over the whole area, then dimmed by a translucent black fill.
        canvas.drawBitmap(background, null, new Rect(0, 0, w, h), null);
        canvas.drawColor(0x55000000);
        Rect window = windowRect(w, h);
        // The window content is stretched into the square, so a non-square crop would be
        // distorted.
        canvas.drawBitmap(foreground, null, window, null);
        // At least 2 pixels, otherwise a hundredth of the shorter side, e.g. 8 for 800.
        framePaint.setStrokeWidth(Math.max(2, Math.min(w, h) / 100f));
        canvas.drawRect(window, framePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both parts are needed; before setResult the view stays blank.
        if (background != null && foreground != null) {
            compose(canvas, getWidth(), getHeight());
        }
    }

    /** Composes the result at the backdrop's size and hands it on. */
    public void onSave() {
        // With no result yet, saving becomes a cancel.
        if (background == null || foreground == null) {
            callback.onProcessCancel();
            return;
        }
        // The result takes the backdrop's size, so the output follows the photo's resolution
        // rather than the view's.
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        compose(new Canvas(result), result.getWidth(), result.getHeight());
        callback.onProcessDone(result);
    }

    public void onCancel() {
        callback.onProcessCancel();
    }
}
