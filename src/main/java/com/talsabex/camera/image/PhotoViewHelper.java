/*
 * Attaches itself as the view's touch listener and feeds every event to a GestureDetector whose
 * callbacks are this class. A tap is reported only after the detector has ruled out a double tap,
 * and a double tap toggles the view's own scale.
 */
package com.talsabex.camera.image;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Gives a picture view its gestures: a tap reports to the listener, a double tap zooms in or out. */
public class PhotoViewHelper extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final View view;
    private final GestureDetector detector;
    private OnViewTapListener listener;

    public PhotoViewHelper(View view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), this);
        // This replaces any touch listener the view already had.
        view.setOnTouchListener(this);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down claims the gesture; otherwise the view would get no later events
        // and no tap would be detected.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (listener != null) {
            listener.onViewTap(view, e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Toggles between 1x and 2x: any scale above 1 goes back to 1, anything else goes to 2.
        // The view scales around its pivot, not around the tap point.
        float scale = view.getScaleX() > 1f ? 1f : 2f;
        view.setScaleX(scale);
        view.setScaleY(scale);
        return true;
    }
}
