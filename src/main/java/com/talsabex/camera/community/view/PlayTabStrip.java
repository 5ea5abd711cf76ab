/*
 * Holds the tab views in a row and paints the selection underline itself, which is why
 * setWillNotDraw(false) is called so that onDraw runs. PlayTabContainer passes page position and
 * scroll fraction through onPageScrolled and onPageSelected; each stores them and calls
 * invalidate. onDraw then draws a bar indicatorHeight tall along the bottom, moved part of the way
 * toward the next tab by that fraction. updateTextViewState recolors the labels separately and
 * records which one is highlighted.
 */
package com.talsabex.camera.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsabex.camera.filterstore.utils.ScreenUtils;
import com.ygy.mini.two.photo.R;

public class PlayTabStrip extends LinearLayout {

    private final int tabPadding;
    private final int indicatorHeight;
    private final Paint indicatorPaint;
    private int selectedPosition;
    private float positionOffset;
    /**
     * -1 means no label has been highlighted yet.
     */
    private int highlightedPosition = -1;
    private int normalTextColor = 0;
    private int selectedTextColor = 0;
    /**
     * Set here and by setUnderlineWidth, but not read by the drawing code.
     */
    private int underlineWidth = 0;

    public PlayTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        Resources resources = context.getResources();
        tabPadding = resources.getDimensionPixelSize(R.dimen.d6);
        indicatorHeight = resources.getDimensionPixelSize(R.dimen.d8);
        indicatorPaint = new Paint();
        indicatorPaint.setColor(resources.getColor(R.color.community_tab_strip_selected_indicatorr));
        normalTextColor = getContext().getResources().getColor(R.color.community_tab_strip_fg_tabs_default);
        selectedTextColor = getContext().getResources().getColor(R.color.community_tab_strip_fg_tabs_light);
        underlineWidth = ScreenUtils.getScreenWidth();
    }

    public PlayTabStrip(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View tab = getChildAt(i);
                int left = tab.getLeft();
                int right = tab.getRight();
                // Blends this tab's edges toward the next tab's. Example: this tab spans 0–200,
                // the next spans 200–400, and the offset is 0.25, so the bar spans 50–250. The
                // index check keeps the last tab from reading a next tab that does not exist.
                if (positionOffset > 0f
                        && selectedPosition < (childCount - 1)) {
                    View nextTab = getChildAt(selectedPosition + 1);
                    final int nextTabLeft = nextTab.getLeft();
                    final int nextTabRight = nextTab.getRight();
                    left = (int) (positionOffset * nextTabLeft
                            + (1f - positionOffset) * left);
                    right = (int) (positionOffset * nextTabRight
                            + (1f - positionOffset) * right);
                }//if
                // Only the selected index draws, so at most one bar appears.
                if (i == selectedPosition) {
                    canvas.drawRect(left, height - indicatorHeight,
                            right, height, indicatorPaint);
                }
            }
        }//if

        for (int i = 1; i < childCount; ++i) {
            View tv = getChildAt(i);
        }
    }

    public void updateTextViewState(int highlightedPosition) {
        // A value of -1 leaves the colors and highlightedPosition unchanged.
        if (highlightedPosition != -1) {
            for (int i = 0; i < this.getChildCount(); i++) {
                // Resets every TextView child to the normal color, so only one label stays
                // highlighted.
                if (getChildAt(i) instanceof TextView) {
                    ((TextView) getChildAt(i)).setTextColor(normalTextColor);
                }
            }
            //设置选择项颜色
            if (getChildAt(highlightedPosition) instanceof TextView) {
                ((TextView) getChildAt(highlightedPosition)).setTextColor(selectedTextColor);
            }
            // Stored even when the position is out of range; in that case getChildAt returns null,
            // the instanceof test fails, and no label is recolored.
            this.highlightedPosition = highlightedPosition;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        this.selectedPosition = position;
        // Clears the drag fraction so the bar sits exactly under the chosen tab.
        this.positionOffset = 0;
        invalidate();
    }

    public void setSelectedIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setUnderlineWidth(int width) {
        this.underlineWidth = width;
    }

    public int getHighlightedPosition() {
        return highlightedPosition;
    }
}
