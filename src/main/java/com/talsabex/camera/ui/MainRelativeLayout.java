/*
 * Passes each touch to an optional SlidingDetector before the children. The detector records where
 * a gesture began and, when the finger lifts, turns a long enough move into one of four
 * SwipeHelper.Listener calls. When the listener reports that it handled the swipe, the children
 * get a cancel in place of the lift.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The camera page's root. It watches touches for swipes: horizontal ones go to the next or
 * previous item, an upward one opens the advanced parameters, a downward one switches camera.
 */
public class MainRelativeLayout extends RelativeLayout {

    /** Decides whether a touch may start a swipe, and hears the swipes. */
    public abstract static class SlidingDetector {
        private final SwipeHelper.Listener listener;
        private final int minDistance;
        private float downX;
        private float downY;
        private boolean tracking;

        public SlidingDetector(Context context, SwipeHelper.Listener listener) {
            this.listener = listener;
            // Four times the system touch slop, so taps and short drags stay ordinary touches.
            minDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        }

        public abstract boolean canSlide(MotionEvent ev);

        /** Returns true when a swipe was done with this touch. */
        boolean onTouch(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // canSlide decides once per gesture, at the down; a gesture it refuses is
                    // ignored until the next down.
                    tracking = canSlide(ev);
                    downX = ev.getX();
                    downY = ev.getY();
                    return false;
                case MotionEvent.ACTION_UP:
                    if (!tracking) {
                        return false;
                    }
                    tracking = false;
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Horizontal wins only when it is long enough and longer than the vertical
                    // move. With slop 8, minDistance is 32: dx -50, dy 20 is next; dx 20, dy 40 is
                    // a downward swipe to switch camera.
                    if (Math.abs(dx) >= minDistance && Math.abs(dx) > Math.abs(dy)) {
                        return dx < 0 ? listener.onSwipeNext() : listener.onSwipePrevious();
                    } else if (Math.abs(dy) >= minDistance) {
                        return dy < 0 ? listener.onSwipeAdvanceParams() : listener.onSwipeSwitchCamera();
                    }
                    return false;
                // A second finger or a cancel ends tracking, so a multi-touch gesture never
                // becomes a swipe.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    return false;
                default:
                    return false;
            }
        }
    }

    private SlidingDetector detector;

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingDetector(SlidingDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (detector != null && detector.onTouch(ev)) {
            // The children get a copy turned into a cancel, so a pressed child does not also take
            // this lift as a click; the copy is recycled because it was obtained here.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        // With a detector set, the layout claims every event, so it keeps getting the rest of the
        // gesture even when no child wants it; this is what lets the detector see the lift.
        return super.dispatchTouchEvent(ev) || detector != null;
    }
}
