/*
 * Draws eight filled balloons with strings, each rising from below the bottom to above the top at
 * its own speed. While running, every onDraw schedules the next frame. Positions come from the
 * time since start rather than from per-frame steps, so dropped frames do not slow the balloons.
 */
package com.talsabex.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Balloons rising over the whole screen while the app waits for something (a reward). It is laid
 * over an activity's content with attatchActivity and taken off with deattach.
 */
public class ShuffleView extends View {

    private static final int[] COLORS = {0xffff5252, 0xffffc107, 0xff40c4ff, 0xff69f0ae, 0xffe040fb};
    private static final int BALLOONS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private long startedAt;

    public ShuffleView(Context context) {
        super(context);
        // Line width of 2 dp, used for the strings.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void attatchActivity(Activity activity) {
        // Adding a view that already has a parent would throw, so a second call while attached
        // does nothing.
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(this);
        }
    }

    public void deattach(Activity activity) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void start() {
        running = true;
        startedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    public boolean isShowing() {
        return running && getParent() != null && getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float r = Math.max(1, w / 14f);
        long t = SystemClock.uptimeMillis() - startedAt;
        for (int i = 0; i < BALLOONS; i++) {
            // Balloon i takes 3000 + 400·i ms per trip and starts 700·i ms in, so the balloons
            // stay out of step: balloon 2 has a period of 3800 and at t 0 is already 1400/3800 of
            // the way up.
            long period = 3000 + 400 * i;
            float rise = ((t + 700L * i) % period) / (float) period;
            // Balloon i sits at the centre of the i-th of eight equal columns.
            float x = w * (i + 0.5f) / BALLOONS;
            // At rise 0, y is one radius below the bottom edge; at rise 1, y is -3r, so the string
            // (y+r to y+3r) ends at the top edge.
            float y = h + r - rise * (h + 4 * r);
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawLine(x, y + r, x, y + 3 * r, paint);
            // The oval is taller than it is wide: it reaches 1.2 radii above the centre and one
            // radius below, where the string starts.
            oval.set(x - r, y - 1.2f * r, x + r, y + r);
            canvas.drawOval(oval, paint);
        }
        postInvalidateOnAnimation();
    }
}
