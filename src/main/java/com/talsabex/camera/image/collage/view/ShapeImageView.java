/*
 * Draws the normal ImageView content inside an offscreen layer, then blends in a mask made from
 * the shape drawable. Only pixels where the shape is opaque are kept. With no shape, or before the
 * view has a size, it draws as a plain ImageView.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that shows its picture only inside a shape (the shape drawable's opaque part). */
public class ShapeImageView extends ImageView {

    private Drawable shape;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what is already drawn only where the mask has alpha, and scales it by that
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeDrawable(Drawable drawable) {
        shape = drawable;
        invalidate();
    }

    public void setShapeResource(int resId) {
        setShapeDrawable(getResources().getDrawable(resId));
    }

    public Drawable getShapeDrawable() {
        return shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero width or height would make createBitmap throw, so these cases fall back to normal
        // drawing.
        if (shape == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // A new mask the size of the view is built and recycled on every draw, so the shape always
        // matches the current size.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(new Canvas(mask));
        // The separate layer means DST_IN clears only this view's pixels, not whatever the parent
        // drew below it.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        // Restoring the layer composites the masked result onto the real canvas; the mask is only
        // recycled after that.
        canvas.restoreToCount(layer);
        mask.recycle();
    }
}
