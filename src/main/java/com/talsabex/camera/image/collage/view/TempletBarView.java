/*
 * Builds two horizontally scrolling rows: one text item for each RatioType, and one cell drawing
 * for each templet given to init. A ratio tap or a templet tap updates the local selection and
 * repaints both rows, then tells the listener. The ratio is applied to every templet preview, so
 * they show the chosen aspect. The highlight colour comes from the theme callbacks. init must run
 * before refresh has anything to colour.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.util.CollageBarListener;
import com.talsabex.camera.image.collage.util.CollageRatios;
import com.talsabex.camera.theme.IUIChange;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/** The style tab: the ratios in one row, the layouts for the picture count in the next. */
public class TempletBarView extends LinearLayout implements IUIChange {

    private final LinearLayout ratioRow;
    private final LinearLayout templetRow;
    private ArrayList<CollageTemplet> templets;
    /**
     * The type starts at 1:1 and is replaced by the one passed to init.
     */
    private CollageRatios.RatioType type = CollageRatios.RatioType.RATIO_1_1;
    private CollageBarListener listener;
    private int selectedTemplet;
    private int emphasisColor;

    public TempletBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Defaults to the accent colour until doColorUIChange replaces it.
        emphasisColor = getResources().getColor(R.color.accent_color);
        ratioRow = addRow(dp(40));
        templetRow = addRow(dp(64));
    }

    private int dp(int value) {
        // Converts dp to pixels; at a density of 2, dp(64) gives 128 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private LinearLayout addRow(int height) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(getContext());
        // The inner LinearLayout is returned so that items go into the scrolling row rather than
        // the scroll view.
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return row;
    }

    public void init(ArrayList<CollageTemplet> templets, CollageRatios.RatioType type, CollageBarListener listener) {
        this.templets = templets;
        this.type = type;
        this.listener = listener;
        // The first templet is selected after each init, and both rows are rebuilt from scratch.
        selectedTemplet = 0;
        ratioRow.removeAllViews();
        for (final CollageRatios.RatioType t : CollageRatios.RatioType.values()) {
            TextView item = new TextView(getContext());
            // The ratio names are indexed by ordinal, so the array needs one entry for every
            // RatioType, in the same order.
            item.setText(CollageRatios.ratioNames[t.ordinal()]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(12), 0, dp(12), 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local highlight is updated before the listener hears of the change.
                    setType(t);
                    if (TempletBarView.this.listener != null) {
                        TempletBarView.this.listener.onRatioChanged(t);
                    }
                }
            });
            ratioRow.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        templetRow.removeAllViews();
        for (int i = 0; i < templets.size(); i++) {
            final int index = i;
            ImageView item = new ImageView(getContext());
            item.setPadding(dp(6), dp(6), dp(6), dp(6));
            // Every preview starts with the current type's ratio, and refresh passes it again
            // whenever the type changes.
            item.setImageDrawable(new CellsDrawable(templets.get(i), type.getRatio(), Color.WHITE));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTemplet = index;
                    refresh();
                    if (TempletBarView.this.listener != null) {
                        // The listener receives the templet object, not the index;
                        // getSelectedTemplet gives the index.
                        TempletBarView.this.listener.onTempletChanged(TempletBarView.this.templets.get(index));
                    }
                }
            });
            templetRow.addView(item, new LayoutParams(dp(64), LayoutParams.MATCH_PARENT));
        }
        refresh();
    }

    public void setType(CollageRatios.RatioType type) {
        this.type = type;
        refresh();
    }

    public int getRatioIndex() {
        return type.ordinal();
    }

    public int getSelectedTemplet() {
        return selectedTemplet;
    }

    /**
     * Row children are matched by position: the ratio row by enum ordinal and the templet row by
     * list index. The casts assume only the views that init added are in the rows.
     */
    private void refresh() {
        for (int i = 0; i < ratioRow.getChildCount(); i++) {
            ((TextView) ratioRow.getChildAt(i)).setTextColor(i == type.ordinal() ? emphasisColor : Color.WHITE);
        }
        for (int i = 0; i < templetRow.getChildCount(); i++) {
            CellsDrawable d = (CellsDrawable) ((ImageView) templetRow.getChildAt(i)).getDrawable();
            // The ratio is set again on every refresh, so a new type reaches every preview without
            // rebuilding the row.
            d.setRatio(type.getRatio());
            d.setColor(i == selectedTemplet ? emphasisColor : Color.WHITE);
        }
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        refresh();
    }
}
