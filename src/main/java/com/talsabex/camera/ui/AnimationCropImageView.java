/*
 * Extends ImageView with a crop box kept in bitmap pixels. While the overlay is visible, the box
 * is drawn as an outline and everything outside it is covered with dimPaint. Touches are mapped
 * back through the inverse of the image matrix plus padding, so dragging edits the box in bitmap
 * pixels. A new drawable or ratio recentres the box, and getCroppedImage cuts that area out. Only
 * a BitmapDrawable counts as an image; anything else leaves no box and turns off both drawing and
 * touch handling.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The editor's main image view, with the crop box: while the overlay shows, dragging inside the
 * box moves it and dragging a corner resizes it (free ratio), or the box keeps a fixed ratio.
 */
public class AnimationCropImageView extends ImageView {

    private boolean overlayVisible;
    /** The crop box in the bitmap's pixels; null is the whole picture. */
    private RectF cropRect;
    /**
     * Width divided by height of the box, or 0 when free; with a fixed ratio, corners are never
     * grabbed and the box only moves.
     */
    private float ratio;
    /**
     * The corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 to
     * move the whole box.
     */
    private int dragCorner = -1;
    /**
     * The last touch in bitmap pixels, so each move adds only the distance since the previous
     * event.
     */
    private float lastX;
    private float lastY;
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimationCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetBox();
    }

    public void setCropOverlayViewVisibility(int visibility) {
        overlayVisible = visibility == View.VISIBLE;
        invalidate();
    }

    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private RectF getCropRect() {
        Bitmap bitmap = getBitmap();
        if (cropRect == null && bitmap != null) {
            cropRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return cropRect;
    }

    /** A width:height ratio for the box (0, 0: free); the box becomes the largest one centred. */
    public void setAspectRatio(int w, int h) {
        ratio = w > 0 && h > 0 ? w / (float) h : 0;
        resetBox();
    }

    private void resetBox() {
        cropRect = null;
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float cw = bw;
        float ch = bh;
        // The box takes the bitmap's full height when the bitmap is wider than the ratio, else its
        // full width; a 4000x3000 bitmap at 1:1 gives (500, 0, 3500, 3000).
        if (ratio > 0) {
            if (bw / bh > ratio) {
                cw = bh * ratio;
            } else {
                ch = bw / ratio;
            }
        }
        cropRect = new RectF((bw - cw) / 2, (bh - ch) / 2, (bw + cw) / 2, (bh + ch) / 2);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        Bitmap bitmap = getBitmap();
        RectF r = getCropRect();
        if (bitmap == null || r == null) {
            return null;
        }
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        // Rounding can push the box one pixel past the bitmap, so width and height are cut to the
        // room right of left and below top, and kept at least 1; a box (1156.25, 0, 2843.75, 3000)
        // gives left 1156 and width 1688.
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(r.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(r.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private Matrix drawMatrix() {
        Matrix m = new Matrix(getImageMatrix());
        // ImageView draws its content shifted by the padding, so the box must shift the same way
        // to sit on the picture.
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = getCropRect();
        if (!overlayVisible || r == null) {
            return;
        }
        RectF box = new RectF();
        drawMatrix().mapRect(box, r);
        canvas.save();
        Path hole = new Path();
        hole.addRect(box, Path.Direction.CW);
        // Clipping the box out confines the fill to the area around it; the restore comes before
        // the outline so the outline is not clipped away.
        canvas.clipPath(hole, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.restore();
        canvas.drawRect(box, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF r = getCropRect();
        if (!overlayVisible || r == null) {
            return super.onTouchEvent(event);
        }
        Matrix inverse = new Matrix();
        drawMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        Bitmap bitmap = getBitmap();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float[] scale = new float[9];
            getImageMatrix().getValues(scale);
            // Converts a 24 dp touch radius to bitmap pixels by dividing by the matrix's x scale:
            // at density 2 and scale 0.25 it is 192 pixels. The floor on the scale avoids dividing
            // by zero.
            float touch = 24 * getResources().getDisplayMetrics().density / Math.max(scale[0], 0.0001f);
            float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
            dragCorner = -1;
            // A later corner overwrites an earlier one, so when the box is smaller than the radius
            // the last match wins.
            for (int i = 0; i < 4 && ratio == 0; i++) {
                if (Math.abs(p[0] - corners[i][0]) < touch && Math.abs(p[1] - corners[i][1]) < touch) {
                    dragCorner = i;
                }
            }
            if (dragCorner < 0 && !r.contains(p[0], p[1])) {
                // Returning false on the down event refuses the gesture, so its later events are
                // not delivered here.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = p[0] - lastX;
            float dy = p[1] - lastY;
            // Each dragged edge stays inside the bitmap and at least 16 pixels from the opposite
            // edge.
            float min = 16;
            if (dragCorner == 0 || dragCorner == 3) {
                r.left = Math.max(0, Math.min(r.left + dx, r.right - min));
            }
            if (dragCorner == 1 || dragCorner == 2) {
                r.right = Math.min(bitmap.getWidth(), Math.max(r.right + dx, r.left + min));
            }
            if (dragCorner == 0 || dragCorner == 1) {
                r.top = Math.max(0, Math.min(r.top + dy, r.bottom - min));
            }
            if (dragCorner == 2 || dragCorner == 3) {
                r.bottom = Math.min(bitmap.getHeight(), Math.max(r.bottom + dy, r.top + min));
            }
            if (dragCorner < 0) {
                // The shift is clamped to the room left on each side, so the box stops at the
                // border: with left at 10 and dx of -30, it moves by -10.
                dx = Math.max(-r.left, Math.min(dx, bitmap.getWidth() - r.right));
                dy = Math.max(-r.top, Math.min(dy, bitmap.getHeight() - r.bottom));
                r.offset(dx, dy);
            }
            invalidate();
        }
        // Also updated on the down event, so the first move is measured from the touch point.
        lastX = p[0];
        lastY = p[1];
        return true;
    }
}
