/*
 * A horizontally scrolling strip of 56dp swatches, plain colours first and patterns after, built
 * from an option list fixed in the constructor. init creates the swatch views and wires their
 * clicks. A click records the index, repaints the frames and passes the option object itself to
 * the listener. The chosen swatch shows the emphasis colour behind its padded image, and theme
 * calls recolour it.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.collage.util.CollageBarListener;
import com.talsabex.camera.image.collage.util.DrawableBackgroundOption;
import com.talsabex.camera.image.collage.util.ResourceBackgroundOption;
import com.talsabex.camera.theme.IUIChange;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/** The background tab: plain colours and patterns behind the collage's cells. */
public class BackgroundBarView extends HorizontalScrollView implements IUIChange {

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xfff2d7d9, 0xffd3e4cd, 0xffc9e4f6, 0xfffff1c1,
            0xff9e9e9e};
    private static final int[] PATTERNS = {R.drawable.collage_bg_1, R.drawable.collage_bg_2};

    private final LinearLayout row;
    /**
     * Filled once in swatch order: the seven colours take indices 0..6 and the two patterns 7 and
     * 8.
     */
    private final ArrayList<BackgroundOption> options = new ArrayList<BackgroundOption>();
    private CollageBarListener listener;
    /**
     * Starts at 0, so white is framed before any click, though the listener hears nothing until a
     * click.
     */
    private int selected;
    private int emphasisColor;

    public BackgroundBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        emphasisColor = getResources().getColor(R.color.accent_color);
        row = new LinearLayout(context);
        addView(row);
        for (int color : COLORS) {
            options.add(new DrawableBackgroundOption(new ColorDrawable(color)));
        }
        for (int res : PATTERNS) {
            options.add(new ResourceBackgroundOption(res));
        }
    }

    /**
     * Can run again: the row is cleared first and selected is kept, so the same swatch stays
     * framed.
     */
    public void init(CollageBarListener listener) {
        this.listener = listener;
        row.removeAllViews();
        // 56dp in pixels for the current density, used as the side of every swatch.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            BackgroundOption option = options.get(i);
            ImageView item = new ImageView(getContext());
            // Padding of an eighth of the side leaves a frame where the selection colour shows.
            item.setPadding(size / 8, size / 8, size / 8, size / 8);
            if (option instanceof DrawableBackgroundOption) {
                // Each swatch gets a new ColorDrawable of the same colour rather than the option's
                // own drawable, so the strip and the listener never hold the same drawable
                // instance.
                item.setImageDrawable(new ColorDrawable(((ColorDrawable) ((DrawableBackgroundOption) option)
                        .getDrawable()).getColor()));
            } else {
                // Any option that is not a DrawableBackgroundOption is cast to
                // ResourceBackgroundOption, so another subclass would throw here.
                item.setImageResource(((ResourceBackgroundOption) option).getResId());
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The frames repaint before the listener is called, so they update even when
                    // no listener is set.
                    selected = index;
                    refresh();
                    if (BackgroundBarView.this.listener != null) {
                        BackgroundBarView.this.listener.onBackgroundChanged(options.get(index));
                    }
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setBackgroundColor(i == selected ? emphasisColor : Color.TRANSPARENT);
        }
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Only the emphasis colour is used here; primaryColor is ignored.
        this.emphasisColor = emphasisColor;
        refresh();
    }
}
