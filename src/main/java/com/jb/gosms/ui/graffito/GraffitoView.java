/*
 * Shows a base bitmap scaled to fit and centred, and on touch draws finger paths into a mutable
 * copy of it, made on the first touch down. Touch points go back through the inverse of the fit
 * matrix so strokes land in bitmap pixels, and stroke width is divided by the scale to look the
 * same on screen. The paint is rebuilt on each touch down from the mode: plain colour, the base as
 * a shader for erasing, or a blocky downscaled base for mosaic. reset drops the copy, so the base
 * shows again.
 */
package com.jb.gosms.ui.graffito;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The doodle canvas: strokes drawn with a finger over the picture, as a coloured brush, as an
 * eraser (the picture shows again) or as mosaic (the picture in coarse blocks).
 */
public class GraffitoView extends View {

    public static final int MODE_BRUSH = 0;
    public static final int MODE_ERASER = 1;
    public static final int MODE_MOSAIC = 2;

    private Bitmap base;
    private Bitmap content;
    private Canvas contentCanvas;
    private int mode = MODE_BRUSH;
    /**
     * Multiplier of the mosaic block size in preparePaint; larger values give coarser blocks.
     */
    private int mosaicType = 1;
    private int color = 0xFFFF0000;
    private float strokeWidth = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke in progress; the whole of it is drawn onto content on every touch event.
     */
    private Path path;
    private final Matrix matrix = new Matrix();
    /**
     * Run once per stroke, when the finger lifts.
     */
    private Runnable onDrawListener;

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The picture to draw on; {@code reset} drops strokes made on the previous one. */
    public void setExtraBitmap(Bitmap bitmap, boolean reset) {
        // Without reset, the old copy in content stays on screen and takes further strokes.
        base = bitmap;
        if (reset) {
            reset();
        }
        invalidate();
    }

    /** Drops the strokes. */
    public void reset() {
        // After this, getContentBitmap returns null until the next touch down makes a new copy.
        content = null;
        contentCanvas = null;
        invalidate();
    }

    /** Drops the strokes; mosaic blocks of size type {@code mosaicType} (1 fine, 2 coarse). */
    public void reset(int mosaicType) {
        this.mosaicType = mosaicType;
        reset();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setOnDrawListener(Runnable listener) {
        onDrawListener = listener;
    }

    /** The picture with the strokes; null when nothing was drawn. */
    public Bitmap getContentBitmap() {
        return content;
    }

    private boolean hasBase() {
        return base != null && !base.isRecycled();
    }

    private void updateMatrix() {
        // Maps bitmap coordinates to view coordinates, keeping the aspect ratio and centring;
        // rebuilt on each use, since the view or bitmap size may have changed.
        matrix.setRectToRect(new RectF(0, 0, base.getWidth(), base.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroked copy comes first; the base is shown only when nothing was drawn and it is
        // not recycled.
        Bitmap shown = content != null ? content : (hasBase() ? base : null);
        if (shown != null) {
            updateMatrix();
            canvas.drawBitmap(shown, matrix, null);
        }
    }

    private void preparePaint(float scale) {
        // Dividing by the fit scale keeps the on-screen width at strokeWidth; e.g. width 20 on a
        // bitmap shown at scale 0.5 paints 40 bitmap pixels.
        paint.setStrokeWidth(strokeWidth / scale);
        paint.setShader(null);
        paint.setColor(color);
        if (mode == MODE_ERASER) {
            // Painting the base through a shader in bitmap coordinates puts its own pixels back
            // wherever the stroke passes.
            paint.setShader(new BitmapShader(base, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else if (mode == MODE_MOSAIC) {
            // Block edge in pixels; e.g. a 1200x800 base gives 1200 / 60 = 20 with mosaicType 1
            // and 40 with type 2, never below 2.
            int block = Math.max(2, mosaicType * Math.max(base.getWidth(), base.getHeight()) / 60);
            // Scaling down and back up without filtering turns each block into one flat colour.
            Bitmap small = Bitmap.createScaledBitmap(base, Math.max(1, base.getWidth() / block),
                    Math.max(1, base.getHeight() / block), false);
            Bitmap blocks = Bitmap.createScaledBitmap(small, base.getWidth(), base.getHeight(), false);
            paint.setShader(new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasBase()) {
            // Returning false when there is no base means this view gets no further events of the
            // gesture.
            return false;
        }
        updateMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (content == null) {
                    // The first stroke copies the base into a mutable ARGB_8888 bitmap; later
                    // strokes keep drawing into it.
                    content = base.copy(Bitmap.Config.ARGB_8888, true);
                    contentCanvas = new Canvas(content);
                }
                float[] values = new float[9];
                matrix.getValues(values);
                // The fit keeps the aspect ratio, so x and y scales are equal and the x scale
                // serves for both.
                preparePaint(values[Matrix.MSCALE_X]);
                path = new Path();
                path.moveTo(p[0], p[1]);
                // A tiny segment, so a tap without movement still paints a round dot.
                path.lineTo(p[0] + 0.1f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(p[0], p[1]);
                if (onDrawListener != null) {
                    onDrawListener.run();
                }
                break;
            default:
                // Other actions, such as cancel, draw nothing but still consume the event.
                return true;
        }
        // The path is never reset within a stroke, so each event draws it from its start.
        contentCanvas.drawPath(path, paint);
        invalidate();
        return true;
    }
}
