/*
 * An ImageView that lays stickers over its bitmap and edits them by touch. Each Item keeps its
 * centre, scale and angle in the picture's own pixels. matrix() places an item in picture pixels,
 * and viewMatrix() adds the image matrix and padding to reach view coordinates; drawing, hit tests
 * and handles all use that chain. onTouchEvent decides on ACTION_DOWN whether a touch deletes,
 * transforms, moves or selects, and ACTION_MOVE applies the finger's movement since the last
 * event. getDstBitmap draws the items onto a copy of the picture with matrix() alone, so the
 * output is in picture pixels.
 */
package com.talsabex.camera.image.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Stickers over the picture: a tap selects one, a drag moves it, the handle at its bottom-right
 * corner scales and turns it, the one at its top-left deletes it. getDstBitmap draws them in.
 */
public class CanvasEditEmojiView extends ImageView {

    /**
     * Touch modes, chosen on ACTION_DOWN and kept until ACTION_UP.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int TRANSFORM = 2;
    private static final int DELETE = 3;

    /** A sticker: its image, centre in the picture's pixels, scale and angle. */
    protected static class Item {
        Bitmap bitmap;
        float cx;
        float cy;
        float scale;
        float degrees;

        /**
         * Maps sticker pixels to picture pixels: centre the bitmap on the origin, scale, rotate
         * about that centre, then move it to (cx, cy). Example: for a 100×100 sticker at scale 2
         * with centre (500, 300), its top-left corner (0,0) goes to (-50,-50), then (-100,-100),
         * and with no rotation ends at (400, 200).
         */
        Matrix matrix() {
            Matrix m = new Matrix();
            m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            m.postScale(scale, scale);
            m.postRotate(degrees);
            m.postTranslate(cx, cy);
            return m;
        }
    }

    private final ArrayList<Item> items = new ArrayList<Item>();
    private Item selected;
    private int touchMode = NONE;
    private float lastX;
    private float lastY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable onChangeListener;

    public CanvasEditEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnChangeListener(Runnable listener) {
        onChangeListener = listener;
    }

    /**
     * Only a BitmapDrawable gives a picture; with any other drawable, adding and exporting do
     * nothing.
     */
    private Bitmap picture() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    /** Adds {@code sticker} in the middle of the picture, a third of its width. */
    public void addEmoji(Bitmap sticker) {
        Bitmap picture = picture();
        if (picture == null || sticker == null) {
            return;
        }
        Item item = new Item();
        item.bitmap = sticker;
        item.cx = picture.getWidth() / 2f;
        item.cy = picture.getHeight() / 2f;
        // Example: a picture 1200 wide and a sticker 200 wide give 1200 / 3 / 200 = 2, so the
        // sticker spans 400 px, a third of the width.
        item.scale = picture.getWidth() / 3f / sticker.getWidth();
        items.add(item);
        // The new sticker is selected, so its frame and handles show at once.
        selected = item;
        changed();
    }

    public int getItemCount() {
        return items.size();
    }

    public void reset() {
        items.clear();
        selected = null;
        changed();
    }

    /**
     * Runs the listener on add, reset and delete only; moving or transforming a sticker does not
     * report a change.
     */
    private void changed() {
        invalidate();
        if (onChangeListener != null) {
            onChangeListener.run();
        }
    }

    /** The picture with the stickers drawn in; null without a picture. */
    public Bitmap getDstBitmap() {
        Bitmap picture = picture();
        if (picture == null) {
            return null;
        }
        // A mutable copy, so the displayed picture is not drawn on.
        Bitmap dst = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (Item item : items) {
            canvas.drawBitmap(item.bitmap, item.matrix(), paint);
        }
        return dst;
    }

    /**
     * The image matrix places the drawable in the content area; adding the padding gives view
     * coordinates, which is what touch events use.
     */
    private Matrix viewMatrix() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    /** The item's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners(Item item) {
        float w = item.bitmap.getWidth();
        float h = item.bitmap.getHeight();
        // Corner order matters: onDraw and onTouchEvent use index 0 for the delete handle and
        // index 4 for the transform handle.
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        Matrix m = item.matrix();
        // postConcat applies the item's matrix first and the view matrix second.
        m.postConcat(viewMatrix());
        m.mapPoints(pts);
        return pts;
    }

    private float handleRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix view = viewMatrix();
        for (Item item : items) {
            Matrix m = item.matrix();
            m.postConcat(view);
            canvas.drawBitmap(item.bitmap, m, null);
        }
        if (selected != null) {
            float[] c = corners(selected);
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last corner back to the first, which closes the frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            handlePaint.setColor(0xFFFF3B30);
            // A red circle at the top-left corner is the delete handle; the blue one at the
            // bottom-right is the transform handle.
            canvas.drawCircle(c[0], c[1], handleRadius(), handlePaint);
            handlePaint.setColor(0xFF2196F3);
            canvas.drawCircle(c[4], c[5], handleRadius(), handlePaint);
        }
    }

    private boolean near(float x, float y, float hx, float hy) {
        // The touch target is 1.5 times the drawn radius, so 18dp.
        return Math.hypot(x - hx, y - hy) <= handleRadius() * 1.5f;
    }

    private Item itemAt(float x, float y) {
        // Searches from the end of the list, because later items are drawn on top and should take
        // the tap.
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            Matrix m = item.matrix();
            m.postConcat(viewMatrix());
            Matrix inverse = new Matrix();
            m.invert(inverse);
            float[] p = {x, y};
            // Brings the touch point back into the sticker's own pixels, so a rotated sticker is
            // hit-tested by its real shape.
            inverse.mapPoints(p);
            if (new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight()).contains(p[0], p[1])) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = NONE;
                if (selected != null) {
                    float[] c = corners(selected);
                    // Handles count only on the selected sticker. Delete is checked first, so it
                    // wins when both handles are in reach.
                    if (near(x, y, c[0], c[1])) {
                        touchMode = DELETE;
                    } else if (near(x, y, c[4], c[5])) {
                        touchMode = TRANSFORM;
                    }
                }
                if (touchMode == NONE) {
                    // A touch away from the handles selects the topmost sticker under the finger.
                    // Touching empty space clears the selection.
                    selected = itemAt(x, y);
                    touchMode = selected != null ? MOVE : NONE;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float[] values = new float[9];
                viewMatrix().getValues(values);
                // Uses only the x scale of the view matrix, to turn view pixels back into picture
                // pixels. Example: at a view scale of 0.5, a 10 px drag moves the centre 20
                // picture pixels.
                float scale = values[Matrix.MSCALE_X];
                if (touchMode == MOVE) {
                    selected.cx += (x - lastX) / scale;
                    selected.cy += (y - lastY) / scale;
                } else if (touchMode == TRANSFORM) {
                    float[] center = {selected.cx, selected.cy};
                    // The sticker's centre in view coordinates, which scale and angle are measured
                    // from.
                    viewMatrix().mapPoints(center);
                    double before = Math.hypot(lastX - center[0], lastY - center[1]);
                    double after = Math.hypot(x - center[0], y - center[1]);
                    // Skipped when the last point was exactly on the centre, to avoid dividing by
                    // zero.
                    if (before > 0) {
                        // Scales by the ratio of the finger's distances from the centre: moving
                        // from 100 px to 150 px away multiplies the scale by 1.5.
                        selected.scale *= (float) (after / before);
                    }
                    // Adds the angle the finger swept around the centre since the last event.
                    selected.degrees += (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                            - Math.atan2(lastY - center[1], lastX - center[0]));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == DELETE) {
                    float[] c = corners(selected);
                    // Deletes only if the finger lifts still near the delete handle, so dragging
                    // off the handle cancels the delete.
                    if (near(x, y, c[0], c[1])) {
                        items.remove(selected);
                        selected = null;
                        changed();
                    }
                }
                touchMode = NONE;
                break;
            default:
                break;
        }
        // Stored on every event, so each ACTION_MOVE applies only the movement since the one
        // before.
        lastX = x;
        lastY = y;
        // Every event is consumed, so this view gets the whole gesture.
        return true;
    }
}
