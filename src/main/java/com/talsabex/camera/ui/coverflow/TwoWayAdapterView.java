/*
 * Base for adapter-backed view groups that hold one selected position and report it to a single
 * listener. Subclasses set the protected adapter and selectedPosition fields directly, then call
 * fireSelectionChanged.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view that shows the items of an adapter and keeps one of them selected, telling its
 * listener when the selection changes.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TwoWayAdapterView<?> parent);
    }

    protected T adapter;
    /**
     * -1 means nothing is selected.
     */
    protected int selectedPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;

    public TwoWayAdapterView(Context context) {
        super(context);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public T getAdapter() {
        return adapter;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Tells the listener about the item now selected, or that there is none. */
    protected void fireSelectionChanged() {
        if (onItemSelectedListener == null) {
            return;
        }
        if (selectedPosition < 0) {
            onItemSelectedListener.onNothingSelected(this);
        } else {
            onItemSelectedListener.onItemSelected(this, getChildAt(selectedPosition), selectedPosition,
                    adapter.getItemId(selectedPosition));
        }
    }
}
