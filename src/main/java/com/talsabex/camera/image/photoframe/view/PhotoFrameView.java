/*
 * Draws a held bitmap inset within whatever the view's background is, and renders the same layout
 * into a new bitmap for saving. setSrcImage or reset changes the held bitmap and invalidates, so
 * onDraw repaints it into the inner rectangle. getDestBitmap repeats that layout at the bitmap's
 * own size, with the given frame drawable painted underneath instead of the view background.
 */
package com.talsabex.camera.image.photoframe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The picture inside a frame: the frame is the view's background, the picture sits inset by
 * the frame's border (a twelfth of the shorter side).
 */
public class PhotoFrameView extends View {

    /**
     * The picture being framed; null means onDraw paints nothing and getDestBitmap returns null.
     */
    private Bitmap src;

    public PhotoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcImage(Drawable drawable) {
        // Only a BitmapDrawable yields a picture; any other drawable, or null, clears it so
        // nothing is drawn.
        src = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        invalidate();
    }

    public void reset() {
        src = null;
        invalidate();
    }

    private static Rect inner(int w, int h) {
        // Integer division: a 600x400 view gives a border of 400/12 = 33 and the rect
        // (33,33)-(567,367).
        int border = Math.min(w, h) / 12;
        return new Rect(border, border, w - border, h - border);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap can't be drawn, so it is treated the same as no picture.
        if (src != null && !src.isRecycled()) {
            canvas.drawBitmap(src, null, inner(getWidth(), getHeight()), null);
        }
    }

    /** The picture framed by {@code frame}, at the picture's size; null without a picture. */
    public Bitmap getDestBitmap(Drawable frame) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // The output takes the picture's own size, not the view's, so the border is derived from
        // the picture's shorter side.
        Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        if (frame != null) {
            // Bounds are set on a mutated copy from the constant state, so the caller's frame
            // keeps its own bounds; without a constant state the frame itself is resized.
            Drawable copy = frame.getConstantState() != null ? frame.getConstantState().newDrawable().mutate() : frame;
            copy.setBounds(0, 0, w, h);
            copy.draw(canvas);
        }
        // Drawn after the frame, so the picture covers the frame's middle and only the border
        // stays visible.
        canvas.drawBitmap(src, null, inner(w, h), null);
        return dst;
    }
}
