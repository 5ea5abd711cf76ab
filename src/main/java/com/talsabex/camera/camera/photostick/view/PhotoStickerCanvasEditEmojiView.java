/*
 * Keeps placed stickers as bitmaps with rectangles in view coordinates, and lets one be selected
 * and moved by touch. List order is drawing order: onDraw paints from first to last, and the touch
 * search runs from last to first, so the sticker picked is always the one on top. addEmoji appends
 * and selects, and clearBound drops the selection. drawInto paints every sticker, scaled, onto a
 * picture of another size.
 */
package com.talsabex.camera.camera.photostick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talsabex.camera.camera.fragment.CameraFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed over the camera preview. A touch on a sticker selects it and drags it; the
 * selected one has a frame. The photo taken gets the stickers drawn in at the same places.
 */
public class PhotoStickerCanvasEditEmojiView extends View {

    /** A sticker on the canvas: its picture and where it is, in view pixels. */
    public static class EmojiBean {
        public final Bitmap bitmap;
        /**
         * Changed in place by drags, so the final spot is read straight from here.
         */
        public final RectF rect;

        EmojiBean(Bitmap bitmap, RectF rect) {
            this.bitmap = bitmap;
            this.rect = rect;
        }
    }

    /**
     * Returned live by getBeans; later entries are drawn over earlier ones.
     */
    private final List<EmojiBean> beans = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker, framed and moved by drags; null when none is selected.
     */
    private EmojiBean current;
    private float lastX;
    private float lastY;
    private CameraFragment cameraFragment;

    public PhotoStickerCanvasEditEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2dp frame, which is 6 pixels at density 3.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public void setCameraFragment(CameraFragment fragment) {
        cameraFragment = fragment;
    }

    public List<EmojiBean> getBeans() {
        return beans;
    }

    /** Adds a sticker in the middle and selects it. */
    public void addEmoji(Bitmap bitmap) {
        // A quarter of the shorter side. On a 1080 by 1440 view that is 270, centred at (540,
        // 720), giving 405 to 675 across and 585 to 855 down.
        float size = Math.min(getWidth(), getHeight()) / 4f;
        // Before layout the size is zero, so the bitmap's own width is used, and the centre is
        // then (0, 0).
        if (size <= 0) {
            size = bitmap.getWidth();
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        current = new EmojiBean(bitmap, new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2));
        beans.add(current);
        // Makes the view visible in case it was hidden, so the new sticker can be seen.
        setVisibility(VISIBLE);
        invalidate();
    }

    /** The frame of the selected sticker, or null. */
    public RectF getCurrentTouchRectf() {
        return current != null ? current.rect : null;
    }

    /** Drops the selection frame. */
    public void clearBound() {
        current = null;
        invalidate();
    }

    /** Draws the stickers into a picture of width x height that shows what this view covers. */
    public void drawInto(Canvas canvas, int width, int height) {
        // Guards the division below, which would otherwise give infinite scales.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Each axis scales on its own. A 1080 by 1440 view drawn onto a 3000 by 4000 picture gives
        // about 2.78 both ways, while a picture of another shape stretches the stickers.
        float sx = (float) width / getWidth();
        float sy = (float) height / getHeight();
        for (EmojiBean bean : beans) {
            RectF r = new RectF(bean.rect.left * sx, bean.rect.top * sy, bean.rect.right * sx, bean.rect.bottom * sy);
            canvas.drawBitmap(bean.bitmap, null, r, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                // Last to first, so the sticker drawn on top wins when several overlap the touch.
                for (int i = beans.size() - 1; i >= 0; i--) {
                    if (beans.get(i).rect.contains(event.getX(), event.getY())) {
                        current = beans.get(i);
                        break;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                // False when no sticker is hit, so the touch goes to the views beneath and this
                // view gets no more events of that gesture.
                return current != null;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Moves by the change since the last event, not from the down point, so the
                    // sticker keeps its offset under the finger.
                    current.rect.offset(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return current != null;
            default:
                // Up and cancel keep the selection, so the frame stays after a drag.
                return current != null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (EmojiBean bean : beans) {
            canvas.drawBitmap(bean.bitmap, null, bean.rect, null);
        }
        if (current != null) {
            // Drawn last so the frame sits over every sticker.
            canvas.drawRect(current.rect, framePaint);
        }
    }
}
