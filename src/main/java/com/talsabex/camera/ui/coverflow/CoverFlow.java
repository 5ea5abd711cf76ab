/*
 * Lays out one child view per adapter item in a horizontal row, centring the selected item and
 * shrinking the others by their distance from the middle. Every place comes from selectedPosition,
 * a step per item (first child's width plus spacing) and a pixel offset; drags and settle
 * animations change the offset and then ask for a new layout. On release, touch input turns the
 * offset into a new selection through setSelection, which converts the leftover shift back into an
 * offset and animates it to zero. Drawing order is overridden so the selected child draws last,
 * which needs the drawing-order flag set in both constructors.
 */
package com.talsabex.camera.ui.coverflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * A horizontal row of the adapter's items with the selected one in the middle, drawn largest
 * and on top. Dragging moves the row and selects the item that comes to rest in the middle; a
 * tap selects the item under the finger.
 */
public class CoverFlow extends TwoWayAdapterView<Adapter> {

    private int spacing;
    private int animationDuration = 400;
    /**
     * Pixel shift added to every item's step-based place; positive moves the row right. Drags set
     * it directly and the settle animation runs it back to zero.
     */
    private float offset;
    /**
     * Finger x at ACTION_DOWN minus the offset at that moment, so a new drag continues from
     * wherever the row already stands.
     */
    private float downX;
    /**
     * Set once the row has moved past the touch slop and kept until the next ACTION_DOWN; it
     * decides whether ACTION_UP is read as a drag or a tap.
     */
    private boolean dragging;
    private ValueAnimator animator;

    public CoverFlow(Context context) {
        super(context);
        // Without this flag getChildDrawingOrder is never consulted, and the selected item would
        // not be drawn on top.
        setChildrenDrawingOrderEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Creates every item's view at once, so child index equals adapter position, which
     * fireSelectionChanged relies on. The adapter must not be null, since getCount is called on
     * it. Selection resets to the first item, or -1 when empty, without telling the listener.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            addViewInLayout(adapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
        }
        selectedPosition = adapter.getCount() > 0 ? 0 : -1;
        requestLayout();
    }

    /** Space between neighbouring items; negative values make them overlap. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setSelection(int position, boolean animate) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // Example: moving from 2 to 3 with step 100 and offset 0 gives offset 100, so item 3
        // computes (3-3)*100+100 = 100, exactly where it stood as (3-2)*100; the animator then
        // brings 100 to 0.
        int old = selectedPosition;
        // Keeps the items where they are and lets them slide to the new place.
        offset = animate ? offset + (position - old) * step() : 0;
        selectedPosition = position;
        // A running settle must stop first, or its update listener would keep overwriting the
        // offset just computed.
        if (animator != null) {
            animator.cancel();
        }
        if (offset != 0) {
            animator = ValueAnimator.ofFloat(offset, 0);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offset = (Float) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.start();
        }
        requestLayout();
        if (position != old) {
            fireSelectionChanged();
        }
    }

    /**
     * Distance between neighbouring item places, taken from the first child, so items are treated
     * as equally wide; e.g. width 200 with spacing -50 gives 150. It is at least 1, even with no
     * children, because callers divide by it.
     */
    private int step() {
        return getChildCount() == 0 ? 1 : Math.max(1, getChildAt(0).getMeasuredWidth() + spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the tallest child plus vertical padding, resolved against the parent's limit;
        // width is whatever size the parent's spec gives.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int step = step();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            float distance = (i - selectedPosition) * step + offset;
            // Centred in the full width from l to r; horizontal padding is not subtracted.
            int left = (int) ((r - l - width) / 2 + distance);
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
            // Shrinks by 0.2 per step of distance down to a floor of 0.6: distance 0 gives 1.0,
            // one step 0.8, two or more 0.6, with smooth values in between while dragging.
            float scale = 1f - Math.min(0.4f, Math.abs(distance) / step * 0.2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /** Draws from both ends towards the selected item, which comes last, on top. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Example with 5 children and selected 1: the slots give 0, then 4, 3, 2, and the last
        // slot gives 1, so the far right draws before the items nearer the centre and the selected
        // item last. With nothing selected the plain order is kept.
        if (selectedPosition < 0 || i < selectedPosition) {
            return i;
        }
        if (i == childCount - 1) {
            return selectedPosition;
        }
        return childCount - 1 - (i - selectedPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no adapter or no items, touches are not consumed and go to the parent.
        if (adapter == null || selectedPosition < 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                // Subtracting the current offset lets the drag take up the row where the cancelled
                // animation left it instead of jumping.
                downX = event.getX() - offset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getX() - downX;
                dragging |= Math.abs(offset) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
                int target = selectedPosition;
                if (dragging) {
                    // Dragging one step moves the selection one item the other way; e.g. offset
                    // -230, step 100: round(-2.3) = -2, so target grows by 2, and setSelection
                    // turns the offset into -30 and animates it back.
                    target -= Math.round(offset / step());
                } else {
                    // A tap: the item whose middle is nearest the finger.
                    target += Math.round((event.getX() - getWidth() / 2f - offset) / step());
                }
                // Tap example: width 400, finger at 330, offset 0, step 100: round(1.3) = 1 picks
                // the item right of the selected one. The target is clamped to valid positions.
                setSelection(Math.max(0, Math.min(adapter.getCount() - 1, target)), true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the selection and animates the offset back to zero.
                setSelection(selectedPosition, true);
                return true;
            default:
                return false;
        }
    }
}
