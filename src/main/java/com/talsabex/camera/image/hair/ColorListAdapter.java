/*
 * Backs the colour swatch list of the hair and lip tools, drawing each option as an oval filled
 * with its colour. The list passed in is kept, not copied. Every option in it must be a
 * HairColorItem, because getView casts to that type. Selection and theme setters store their value
 * and call notifyDataSetChanged, so the ring moves or recolours on the next layout pass.
 */
package com.talsabex.camera.image.hair;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talsabex.camera.image.collage.util.BackgroundOption;

import java.util.List;

/** Round colour swatches; the chosen one is ringed in the emphasis colour. */
public class ColorListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Shared with the caller. Changes to it show only after notifyDataSetChanged.
     */
    private final List<? extends BackgroundOption> options;
    /**
     * Starts at 0, so the first swatch is ringed before anything is chosen.
     */
    private int selected;
    private int ringColor = 0xffffffff;

    public ColorListAdapter(Context context, List<? extends BackgroundOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    public BackgroundOption getOption(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Same effect as setSelectedPosition(position).
     */
    public void selectItem(int position, View view) {
        setSelectedPosition(position);
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        ringColor = emphasisColor;
        notifyDataSetChanged();
    }

    public void applyTheme(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new drawable is built on every call, so a recycled view never keeps another position's
        // colour or ring.
        View view = convertView != null ? convertView : new View(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(((HairColorItem) options.get(position)).getColor());
        // Unselected swatches get a stroke of colour 0, which is fully transparent, so all
        // swatches stay the same size. At density 2 the ring is 6 px wide.
        swatch.setStroke((int) (3 * density), position == selected ? ringColor : 0);
        view.setBackgroundDrawable(swatch);
        view.setSelected(position == selected);
        // Each swatch is 48 dp wide (96 px at density 2) and as tall as the row.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
