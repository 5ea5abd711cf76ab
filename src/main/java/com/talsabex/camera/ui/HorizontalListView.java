/*
 * Lays out every adapter item as a child in one row and scrolls with scrollTo rather than by
 * moving children. Each child is measured at its own width and the inner height. A GestureDetector
 * fed from dispatchTouchEvent turns drags into scrollTo calls, flings into a Scroller that
 * computeScroll advances each frame, and taps into performItemClick. Data changes only set
 * dataChanged and request a layout. onLayout rebuilds the children if needed, places them, records
 * contentWidth, and clamps the scroll to 0..maxScroll.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out in one row that scrolls sideways (drag or fling); a tap on an item reaches the
 * item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Starts true so that the first layout builds the children; the observer and setAdapter set it
     * again.
     */
    private boolean dataChanged = true;
    private int selection = INVALID_POSITION;
    private boolean touching;
    /**
     * One-shot flag: only the next layout brings the selected item into view, so later layouts do
     * not pull the row back to it.
     */
    private boolean showSelection;
    /**
     * Row width including both paddings, from the last layout; maxScroll and clamp read it, so the
     * scroll limits are stale until a layout has run.
     */
    private int contentWidth;
    private final Scroller scroller;
    private final GestureDetector detector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Children are not touched here; the rebuild waits for onLayout.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so that a finger down holds the row still; returning true
                // keeps the detector reporting this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A finger moving 30 px left gives dx 30, raising scrollX by 30 so that the items
                // follow the finger.
                scrollTo(clamp(getScrollX() + (int) dx), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is negated because a leftward fling (negative vx) must increase
                // scrollX; the range 0..maxScroll keeps the fling inside the content.
                scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Moves the tap into content coordinates, where the children are laid out: with
                // scrollX 200, a tap at 50 hits the child spanning 200..300. A child's index
                // equals its adapter position.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's later changes from relaying out this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        dataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
    }

    /** Scrolls the row so that the item at position is in view. */
    @Override
    public void setSelection(int position) {
        selection = position;
        showSelection = true;
        requestLayout();
    }

    /** Whether a finger is on the list now. */
    public boolean isTouch() {
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // touching is updated before the detector and the children see the event, so isTouch is
        // already true while this down is handled.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        boolean handled = detector.onTouchEvent(ev);
        // The detector sees every event, even one a child handles.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (dataChanged) {
            List<View> old = new ArrayList<View>();
            for (int i = 0; i < getChildCount(); i++) {
                old.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Old children are passed back as convertView by position, so an adapter that
                // reuses them keeps the same view at the same index.
                View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
            dataChanged = false;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int lpWidth = child.getLayoutParams().width;
            // A fixed width is used exactly; MATCH_PARENT and WRAP_CONTENT are negative, so the
            // child picks its own width. Height is forced to the inner height, never below 0.
            child.measure(lpWidth >= 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        int scroll = getScrollX();
        // Scrolls only as far as needed: width 400, scroll 0 and an item at 500..600 give scroll
        // 200.
        if (showSelection && selection >= 0 && selection < getChildCount()) {
            View child = getChildAt(selection);
            if (child.getLeft() < scroll) {
                scroll = child.getLeft();
            } else if (child.getRight() > scroll + getWidth()) {
                scroll = child.getRight() - getWidth();
            }
            showSelection = false;
        }
        // Clamping also pulls the row back when the content has shrunk below the old offset.
        scrollTo(clamp(scroll), 0);
    }

    @Override
    public void computeScroll() {
        // Posts another frame while the Scroller still moves, clamping each step.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    private int maxScroll() {
        // Zero when the content fits, so such a row cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    private int clamp(int scroll) {
        return Math.max(0, Math.min(scroll, maxScroll()));
    }
}
