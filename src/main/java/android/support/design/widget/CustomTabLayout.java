/*
 * Keeps an ordered list of Tab objects whose TextViews sit in one LinearLayout strip inside a
 * horizontal scroll view, and tracks one selected tab. Every way of selecting (a click on a tab's
 * view, Tab.select, addTab with setSelected, or the pager listener) ends in selectTab, which
 * recolours all tabs and tells the listener. The strip draws a bar under the selected tab's view
 * after its children, so the bar follows that view's laid-out bounds. Tabs must be made through
 * newTab, because Tab is an inner class that reads this layout's colour and tab list.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** The app's own tab bar: a row of text tabs with a line under the selected one. */
public class CustomTabLayout extends HorizontalScrollView {

    /**
     * Callbacks from selectTab: on a change, onTabUnselected for the old tab (if there is one)
     * comes before onTabSelected; selecting the current tab again gives only onTabReselected.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * Inner class: each tab owns a TextView and uses the enclosing layout's context, text colour
     * and tab list.
     */
    public final class Tab {
        private Object tag;
        private final TextView view;

        Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            // Horizontal padding of 16 density-independent pixels; at density 2.0 that is 32 px on
            // each side.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, 0, pad, 0);
            view.setTextColor(textColor);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(int resId) {
            view.setText(resId);
            return this;
        }

        public CharSequence getText() {
            return view.getText();
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public TextView getView() {
            return view;
        }

        /** Selects this tab; a tab that is not in the bar stays unselected. */
        public void select() {
            // A tab made by newTab but not yet added, or dropped by removeAllTabs, does nothing
            // when clicked.
            if (tabs.contains(this)) {
                selectTab(this);
            }
        }
    }

    /**
     * Order matches the strip's child order, since addTab appends to both; page positions from the
     * pager index this list.
     */
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    /**
     * Null when nothing is selected; then dispatchDraw draws no bar and getSelectedTabPosition
     * returns -1.
     */
    private Tab selected;
    private OnTabSelectedListener listener;
    private int textColor = 0xFFFFFFFF;
    /**
     * Also the bar's starting colour; a later setTabSelectedTextColor recolours the text but not
     * the bar.
     */
    private int selectedTextColor = 0xFFFF9800;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport makes the strip at least as wide as this view, so its centre gravity can
        // place a short row of tabs in the middle.
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // Children are drawn first so the bar lies over the tab views rather than under
                // them.
                super.dispatchDraw(canvas);
                if (selected != null) {
                    View v = selected.view;
                    // The bar is 3 dp high; at density 3.0 it covers the bottom 9 px, from the
                    // selected view's left edge to its right edge.
                    float h = 3 * getResources().getDisplayMetrics().density;
                    canvas.drawRect(v.getLeft(), getHeight() - h, v.getRight(), getHeight(), indicator);
                }
            }
        };
        strip.setGravity(Gravity.CENTER);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(selectedTextColor);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        listener = l;
    }

    /** A pager listener that selects the tab of the page selected. */
    public ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages beyond the tab list are ignored, so a pager with more pages than tabs does
                // not throw.
                if (position >= 0 && position < tabs.size()) {
                    // Goes through Tab.select, so the listener also hears about selections made by
                    // swiping the pager.
                    tabs.get(position).select();
                }
            }
        };
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        // Clears the selection without calling the listener, so no onTabUnselected is sent for the
        // removed tab.
        selected = null;
    }

    public void addTab(Tab tab, boolean setSelected) {
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (setSelected) {
            selectTab(tab);
        } else {
            // Only this tab's colour is set, because the selection, and so every other tab's
            // colour, is unchanged.
            tab.view.setTextColor(textColor);
        }
    }

    public ArrayList<Tab> getAllTabs() {
        // Returns the live list, not a copy; changing it bypasses the strip and the selection.
        return tabs;
    }

    public int getSelectedTabPosition() {
        // Tab does not override equals, so indexOf finds the selected tab by reference.
        return selected != null ? tabs.indexOf(selected) : -1;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setTabTextColor(int color) {
        textColor = color;
        refreshColors();
    }

    public void setTabSelectedTextColor(int color) {
        selectedTextColor = color;
        refreshColors();
    }

    public void setSelectedIndicatorColor(int color) {
        indicator.setColor(color);
        // Invalidates the strip, whose dispatchDraw paints the bar, rather than this scroll view.
        strip.invalidate();
    }

    private void selectTab(Tab tab) {
        // Re-selecting the current tab changes no state and no colours; only onTabReselected
        // fires.
        if (tab == selected) {
            if (listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected;
        selected = tab;
        // Colours and the bar are updated before the listener runs, so callbacks see them already
        // matching the new selection.
        refreshColors();
        if (listener != null) {
            if (old != null) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(tab);
        }
    }

    private void refreshColors() {
        for (Tab t : tabs) {
            t.view.setTextColor(t == selected ? selectedTextColor : textColor);
        }
        // Redraws the bar as well, since its position depends on selected.
        strip.invalidate();
    }
}
