/*
 * A horizontal row of equally wide TextViews built from a SelectorBuilder's labels. A click asks
 * the SelectedListener and, unless it refuses, makes that item the current index and recolours the
 * row. The index starts at -1, meaning nothing is chosen, and create does not reset it, so a
 * rebuilt row highlights the same position again.
 */
package com.talsabex.camera.image.beauty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of levels, one of them chosen (in the emphasis colour). */
public class CustomSeekButton extends LinearLayout {

    public interface SelectedListener {
        /** {@code selected}: another level is chosen; false refuses the change. */
        boolean onSelected(boolean selected, int index);
    }

    public static class SelectorBuilder {
        /**
         * Labels in the order the row shows them.
         */
        final List<String> items = new ArrayList<String>();

        public SelectorBuilder addItem(String item) {
            items.add(item);
            return this;
        }
    }

    private int current = -1;
    /**
     * Colour of the chosen label until a theme call replaces it; every other label is white.
     */
    private int selectedColor = 0xffff9800;
    private SelectedListener listener;

    public CustomSeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void create(SelectorBuilder builder) {
        removeAllViews();
        for (int i = 0; i < builder.items.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(builder.items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurSelectIndex(index, true);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the items.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    public void setSelectedListener(SelectedListener listener) {
        this.listener = listener;
    }

    public int getCurSelectIndex() {
        return current;
    }

    /** Chooses a level; with {@code notify} the listener is asked first. */
    public void setCurSelectIndex(int index, boolean notify) {
        // The listener learns whether the index actually changes, and a repeat click passes false.
        // A false answer leaves the current index as it was. Without notify, the change is made
        // silently.
        if (notify && listener != null && !listener.onSelected(index != current, index)) {
            return;
        }
        current = index;
        refresh();
    }

    /**
     * Only the emphasis colour is used; primaryColor is ignored.
     */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        selectedColor = emphasisColor;
        refresh();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    /**
     * setSelected also drives any state-list drawable on the item.
     */
    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setSelected(i == current);
            item.setTextColor(i == current ? selectedColor : 0xffffffff);
        }
    }
}
