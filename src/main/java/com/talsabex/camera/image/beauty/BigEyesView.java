/*
 * An ImageView that records tapped eye centres in bitmap coordinates and rebuilds its result from
 * the untouched original whenever the list or the strength changes, so undo only drops a point and
 * renders again. Taps count only after setOriginalBitmap. getCurBitmap hands out the last render.
 * The operation listener hears the count on tap, undo and reset. The status listener hears only
 * strength changes made while eyes are marked.
 */
package com.talsabex.camera.image.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Big eyes: each tap marks an eye, and every marked eye is enlarged by the strength (0..100) the
 * bar sets. Undo drops the last eye.
 */
public class BigEyesView extends ImageView {

    /**
     * Eye centres in the original bitmap's pixels, in tap order.
     */
    private final List<PointF> eyes = new ArrayList<PointF>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap original;
    private Bitmap current;
    /**
     * Strength 0..100, which render turns into an enlarge amount of progress/200, so 100 gives
     * 0.5.
     */
    private int progress = 20;
    private boolean drawCenterCircle;
    private BeautyOperationListener operationListener;
    private BeautyStatusListener statusListener;

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        circlePaint.setColor(0xffffffff);
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        original = bitmap;
    }

    /** Shows {@code bitmap}; with {@code reset} the marked eyes are forgotten. */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        if (reset) {
            eyes.clear();
        }
        current = bitmap;
        setImageBitmap(bitmap);
    }

    public void setOperationListener(BeautyOperationListener listener) {
        operationListener = listener;
    }

    public void setStatusListener(BeautyStatusListener listener) {
        statusListener = listener;
    }

    /**
     * The strength is stored even with no eyes, so the next tap uses it. Rendering and the status
     * callback happen only when there is something to enlarge.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (!eyes.isEmpty()) {
            render();
            if (statusListener != null) {
                statusListener.onStatusChanged(progress == 0);
            }
        }
    }

    public void setDrawCenterCircle(boolean draw) {
        drawCenterCircle = draw;
        invalidate();
    }

    /**
     * False at strength 0 even with eyes marked, since amount 0 leaves every pixel as it was.
     */
    public boolean isChanged() {
        return !eyes.isEmpty() && progress > 0;
    }

    public Bitmap getCurBitmap() {
        return current;
    }

    /**
     * Swaps only the displayed bitmap; current and the eye list stay, so showEffect restores the
     * effect.
     */
    public void showOriginalBitmap() {
        setImageBitmap(original);
    }

    public void showEffect() {
        setImageBitmap(current);
    }

    public void undo() {
        if (!eyes.isEmpty()) {
            eyes.remove(eyes.size() - 1);
            render();
            notifyOperations();
        }
    }

    /**
     * Nothing is rendered: current becomes the original bitmap itself.
     */
    public void reset() {
        eyes.clear();
        current = original;
        setImageBitmap(original);
        notifyOperations();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (original == null) {
            return false;
        }
        // Only the lift adds an eye, and other actions are consumed so that the gesture keeps
        // arriving. The point is mapped through the inverse image matrix into bitmap pixels, and
        // taps outside the bitmap add nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] p = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            inverse.mapPoints(p);
            if (p[0] >= 0 && p[1] >= 0 && p[0] < original.getWidth() && p[1] < original.getHeight()) {
                eyes.add(new PointF(p[0], p[1]));
                render();
                notifyOperations();
            }
        }
        return true;
    }

    /**
     * 8% of the shorter side: 240 pixels on a 3000 x 4000 picture.
     */
    private float radius() {
        return Math.min(original.getWidth(), original.getHeight()) * 0.08f;
    }

    /**
     * Starts from the original's pixels every time, so effects never pile up across renders. Eyes
     * apply in order, and each one reads the picture as the earlier ones left it.
     */
    private void render() {
        int w = original.getWidth();
        int h = original.getHeight();
        int[] px = new int[w * h];
        original.getPixels(px, 0, w, 0, 0, w, h);
        for (PointF eye : eyes) {
            BeautyProcessor.enlarge(px, w, h, eye.x, eye.y, radius(), progress / 200f);
        }
        current = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        setImageBitmap(current);
    }

    private void notifyOperations() {
        if (operationListener != null) {
            operationListener.onOperationChanged(eyes.size());
        }
    }

    /** While the bar's thumb is held, a circle shows the area each marked eye takes. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawCenterCircle && original != null) {
            // mapRadius scales the bitmap-space radius to screen pixels by the image matrix's
            // scale.
            float r = getImageMatrix().mapRadius(radius());
            for (PointF eye : eyes) {
                float[] p = {eye.x, eye.y};
                getImageMatrix().mapPoints(p);
                canvas.drawCircle(p[0], p[1], r, circlePaint);
            }
        }
    }
}
