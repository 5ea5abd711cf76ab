/*
 * An ImageView that stretches the band between two horizontal lines, held as fractions of the
 * original's height. The scale is 1 + (progress - 50) / 100, so progress 60 gives 1.1. Every
 * change renders again from the original through BeautyProcessor.stretch. The lines can be dragged
 * only while progress is 50 and the effect is on show. setProgress clamps so the total height
 * change stays within the limits and returns the value it kept.
 */
package com.talsabex.camera.image.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Taller: the band between two lines (the legs; drag a line to move it while nothing is
 * stretched) is stretched or shrunk by the progress (50 leaves it as it is). The picture may grow
 * by 15% and shrink by 10% at most.
 */
public class TailImageView extends ImageView {

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    private static final float MAX_GROW = 0.15f;
    private static final float MAX_SHRINK = 0.1f;

    private final Paint linePaint = new Paint();
    private Bitmap original;
    private Bitmap current;
    /**
     * Line positions as fractions of the original's height; dragging keeps them at least 0.1
     * apart.
     */
    private float top = 0.5f;
    private float bottom = 0.9f;
    private int progress = 50;
    /**
     * 1 while the top line is dragged, 2 for the bottom line.
     */
    private int dragging;
    private boolean showingOriginal;
    private ProgressListener progressListener;

    public TailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(0xffffffff);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Replaces the original. With reset, progress returns to 50; otherwise the current stretch is
     * applied to the new picture.
     */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        original = bitmap;
        if (reset) {
            progress = 50;
        }
        render();
    }

    /** Stretches the band to {@code progress}, kept within the limits; returns the progress taken. */
    public int setProgress(int progress) {
        float band = bottom - top;
        // The upper limit caps growth: a band of 0.4 gives (int)(50 + 37.5) = 87, a scale of 1.37
        // that adds 0.37 * 0.4 ≈ 0.15 of the height. minProgress gives the lower limit, and both
        // limits also stay within 0..100.
        this.progress = Math.max(Math.max(0, minProgress()), Math.min(Math.min(100, (int) (50 + 100 * MAX_GROW / band)), progress));
        render();
        return this.progress;
    }

    private int minProgress() {
        // A band of 0.4 gives ceil(50 - 25) = 25, a scale of 0.75 that removes 0.1 of the height.
        // A band of 0.1 gives -50, which is why callers raise it to 0.
        return (int) Math.ceil(50 - 100 * MAX_SHRINK / (bottom - top));
    }

    /** True when the band is shrunk as far as it may be. */
    public boolean isMin() {
        return progress <= Math.max(0, minProgress());
    }

    public boolean isChanged() {
        return progress != 50;
    }

    public Bitmap getCurBitmap() {
        return current;
    }

    /**
     * Unlike setProgress, reset also tells the progress listener.
     */
    public void reset() {
        progress = 50;
        render();
        if (progressListener != null) {
            progressListener.onProgressChanged(progress);
        }
    }

    /**
     * While the original is on show, the guide lines are hidden and dragging is blocked until
     * showEffect.
     */
    public void showOriginalBitmap() {
        showingOriginal = true;
        setImageBitmap(original);
    }

    public void showEffect() {
        showingOriginal = false;
        setImageBitmap(current);
    }

    private void render() {
        if (original == null) {
            return;
        }
        int h = original.getHeight();
        // At 50 no copy is made and current is the original itself. Line positions are truncated
        // to whole rows.
        current = progress == 50 ? original
                : BeautyProcessor.stretch(original, (int) (top * h), (int) (bottom * h), 1 + (progress - 50) / 100f);
        setImageBitmap(current);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused while anything is stretched, so the lines never move under a
        // stretched picture.
        if (original == null || isChanged() || showingOriginal) {
            return false;
        }
        // Only y matters. It is mapped into bitmap pixels, then into a 0..1 fraction clamped to
        // the picture.
        float[] p = {0, event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        float y = Math.max(0, Math.min(1, p[1] / original.getHeight()));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The press picks the nearer line, and a tie picks the bottom one.
            dragging = Math.abs(y - top) < Math.abs(y - bottom) ? 1 : 2;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging == 1) {
                // Each move keeps 0.1 between the lines, so they never cross.
                top = Math.min(y, bottom - 0.1f);
            } else {
                bottom = Math.max(y, top + 0.1f);
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current != null && !showingOriginal) {
            float h = original.getHeight();
            // The bottom line is drawn where the band ends after stretching, using the unrounded
            // scale, and both lines span the picture's width.
            float[] p = {0, top * h, current.getWidth(), top * h + (bottom - top) * h * (1 + (progress - 50) / 100f)};
            getImageMatrix().mapPoints(p);
            canvas.drawLine(p[0], p[1], p[2], p[1], linePaint);
            canvas.drawLine(p[0], p[3], p[2], p[3], linePaint);
        }
    }
}
