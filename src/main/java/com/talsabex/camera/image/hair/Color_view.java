/*
 * Recolours hair by painting a per-pixel mask with the finger and dyeing the masked pixels. create
 * copies the picture's pixels into src once. Each touch stamps a soft round brush into mask,
 * writes blended pixels into out, and copies only the touched rectangle into result so the screen
 * updates quickly. redraw starts from an empty mask and replays every stored stroke; undo, reset
 * and colour changes all work this way. The brush radius comes from the size bar in screen pixels
 * and is converted to bitmap pixels when a stroke starts.
 */
package com.talsabex.camera.image.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Hair colour: the finger paints (or erases) a soft mask over the picture, and the masked pixels
 * take the chosen colour at their own brightness, so the hair keeps its texture. Undo drops the
 * last stroke; the brush size follows the size bar.
 */
public class Color_view extends ImageView implements SeekBar.OnSeekBarChangeListener {

    /** One stroke: its points in bitmap pixels, the brush radius there, and paint or erase. */
    private static class Stroke {
        /**
         * Points are stored in bitmap coordinates, so replaying them in redraw does not depend on
         * the view's matrix.
         */
        final List<float[]> points = new ArrayList<float[]>();
        /**
         * Fixed at ACTION_DOWN, so moving the size bar mid-stroke leaves this stroke as it was.
         */
        float radius;
        boolean erase;
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private Stroke stroke;
    private Bitmap source;
    private Bitmap result;
    /**
     * src is the untouched picture, mask holds 0..255 coverage per pixel, and out is the shown
     * picture. All three are width*height long, row-major, indexed y*width+x.
     */
    private int[] src;
    private int[] mask;
    private int[] out;
    private int width;
    private int height;
    private int color;
    /**
     * A percent. Full coverage 255 at opacity 80 gives blend an alpha of 204.
     */
    private int opacity = 80;
    private boolean erase;
    private float brush;
    private StrokeChangeListener listener;

    public Color_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        // Sets the starting brush as if the bar were at 50, which gives 6+15 = 21 dp.
        onProgressChanged(null, 50, false);
    }

    /** Paints {@code bitmap} in {@code color}; a new picture drops the strokes. */
    public void create(Bitmap bitmap, int color) {
        // Compared by identity: passing the same bitmap again keeps the strokes and only
        // recolours. create must run before changeColor, undo or showEffect, because redraw reads
        // src.
        if (bitmap != source) {
            source = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            src = new int[width * height];
            bitmap.getPixels(src, 0, width, 0, 0, width, height);
            strokes.clear();
        }
        // Always ends in a full redraw, which replays the kept strokes in the new colour.
        changeColor(color);
    }

    public void changeColor(int color) {
        this.color = color;
        redraw();
    }

    /** How strongly (0..100) the colour covers the painted pixels. */
    protected void setOpacity(int opacity) {
        // Does not redraw. It takes effect at the next stamp or redraw, which is why LipView sets
        // it before create or changeColor.
        this.opacity = opacity;
    }

    public void setStrokeChangeListener(StrokeChangeListener listener) {
        this.listener = listener;
    }

    public void switchToDraw() {
        erase = false;
    }

    public void switchToErase() {
        erase = true;
    }

    public boolean isChanged() {
        return !strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
            notifyStrokes();
        }
    }

    public void reset() {
        strokes.clear();
        erase = false;
        // Without a picture there is nothing to redraw, but the listener still hears a count of 0.
        if (source != null) {
            redraw();
        }
        notifyStrokes();
    }

    public void showOriginalBitmap() {
        setImageBitmap(source);
    }

    public void showEffect() {
        setImageBitmap(result);
    }

    /** The painted picture; with {@code copy}, one that later strokes leave alone. */
    public Bitmap getFinalResult(boolean copy) {
        // Without copy, the caller gets the live bitmap, which the next stroke writes into and the
        // next redraw replaces.
        return copy ? result.copy(Bitmap.Config.ARGB_8888, true) : result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0..100 gives 6..36 dp. For example, 50 gives 21 dp, which is 63 screen pixels
        // at density 3.
        brush = (6 + progress * 0.3f) * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before create there is no mask, so touches are not consumed.
        if (source == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap to view. Its inverse turns the touch point into bitmap
        // pixels, and mapRadius scales the brush the same way.
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stroke = new Stroke();
            // Kept at least one bitmap pixel. A 3 px brush over a picture shown at 5x maps to 0.6
            // and is raised to 1.
            stroke.radius = Math.max(1, inverse.mapRadius(brush));
            stroke.erase = erase;
            strokes.add(stroke);
            stroke.points.add(p);
            // The first point is stamped as a zero-length segment, so a tap leaves a round dot.
            stamp(stroke, p, p, true);
        } else if (action == MotionEvent.ACTION_MOVE && stroke != null) {
            // Each move paints the segment from the previous point, so a fast swipe leaves a
            // continuous line instead of spaced dots.
            stamp(stroke, stroke.points.get(stroke.points.size() - 1), p, true);
            stroke.points.add(p);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stroke != null) {
            // The listener is told only when a stroke ends, not on every move.
            stroke = null;
            notifyStrokes();
        }
        return true;
    }

    private void notifyStrokes() {
        if (listener != null) {
            listener.onStrokeChanged(strokes.size());
        }
    }

    /** Rebuilds the mask from every stroke and the picture from the mask. */
    private void redraw() {
        // A new mask, output and result bitmap each time, so an undone or erased stroke leaves no
        // trace. The new result replaces the one that showEffect and getFinalResult hand out.
        mask = new int[width * height];
        out = src.clone();
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (Stroke s : strokes) {
            for (int i = 0; i < s.points.size(); i++) {
                // Point 0 pairs with itself, matching the dot stamped at ACTION_DOWN. Stamps are
                // not shown one by one; the whole result is set once below.
                stamp(s, s.points.get(Math.max(0, i - 1)), s.points.get(i), false);
            }
        }
        result.setPixels(out, 0, width, 0, 0, width, height);
        setImageBitmap(result);
    }

    /** Paints the stroke's round brush along a to b into the mask and the picture. */
    private void stamp(Stroke s, float[] a, float[] b, boolean show) {
        float r = s.radius;
        // Bounding box of the segment, widened by the radius and clipped to the bitmap. For a
        // stroke wholly outside the bitmap, x1 < x0 or y1 < y0, and the loops do nothing.
        int x0 = Math.max(0, (int) (Math.min(a[0], b[0]) - r));
        int y0 = Math.max(0, (int) (Math.min(a[1], b[1]) - r));
        int x1 = Math.min(width - 1, (int) (Math.max(a[0], b[0]) + r));
        int y1 = Math.min(height - 1, (int) (Math.max(a[1], b[1]) + r));
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float len2 = dx * dx + dy * dy;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                // t projects the pixel onto the segment, clamped to 0..1. e is then the offset to
                // the nearest point of the segment, and d is that distance in radii. A zero-length
                // segment measures from point a.
                float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len2));
                float ex = x - a[0] - t * dx;
                float ey = y - a[1] - t * dy;
                float d = (float) Math.sqrt(ex * ex + ey * ey) / r;
                if (d >= 1) {
                    continue;
                }
                // Full coverage inside 60% of the radius, fading linearly to 0 at the edge. For
                // example, d = 0.8 gives 255*0.2/0.4 = 127.
                int alpha = d < 0.6f ? 255 : (int) (255 * (1 - d) / 0.4f);
                int i = y * width + x;
                // Paint only raises coverage and erase only lowers it, to 255-alpha, so
                // overlapping strokes do not add up. Erasing through the centre (alpha 255) clears
                // coverage to 0.
                mask[i] = s.erase ? Math.min(mask[i], 255 - alpha) : Math.max(mask[i], alpha);
                // Always blended from src, never from out, so repeated stamps do not compound the
                // colour.
                out[i] = blend(src[i], mask[i] * opacity / 100);
            }
        }
        if (show && x1 >= x0 && y1 >= y0) {
            // Copies only the rectangle into result. The offset y0*width+x0 and the stride width
            // address the same rectangle inside out.
            result.setPixels(out, y0 * width + x0, width, x0, y0, x1 - x0 + 1, y1 - y0 + 1);
            invalidate();
        }
    }

    /** The pixel in the colour at its own brightness, mixed in by {@code alpha} (0..255). */
    private int blend(int c, int alpha) {
        // Pixels with no coverage are returned unchanged, bit for bit.
        if (alpha == 0) {
            return c;
        }
        // The shift moves the target colour to the pixel's brightness. A pixel of luma 40 and a
        // colour of luma 100 give -60, which is added to each channel of the colour and clamped to
        // 0..255.
        int shift = luma(c) - luma(color);
        int rgb = 0;
        for (int s = 16; s >= 0; s -= 8) {
            int own = (c >> s) & 255;
            int dyed = Math.max(0, Math.min(255, ((color >> s) & 255) + shift));
            // Linear mix from the pixel's own channel toward the dyed one. Alpha 255 gives the
            // dyed value, and alpha 128 about half way.
            rgb |= (own + (dyed - own) * alpha / 255) << s;
        }
        // The pixel keeps its own alpha.
        return (c & 0xff000000) | rgb;
    }

    private static int luma(int c) {
        // Integer weighted sum with weights 299, 587 and 114 per thousand, so white gives 255 and
        // black gives 0.
        return (299 * ((c >> 16) & 255) + 587 * ((c >> 8) & 255) + 114 * (c & 255)) / 1000;
    }
}
