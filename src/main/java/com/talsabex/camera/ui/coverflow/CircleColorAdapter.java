/*
 * Adapts a SparseArray whose keys are colours: position i maps to the i-th key, and each view is a
 * CircleReflectedColorView set to that colour. The array's values are not read here.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The primary colours of ThemeColors.colorSets, one circle each, for the colour cover flow.
 */
public class CircleColorAdapter extends BaseAdapter {

    private final Context context;
    private final SparseArray<int[]> colorSets;

    public CircleColorAdapter(Context context, SparseArray<int[]> colorSets) {
        this.context = context;
        this.colorSets = colorSets;
    }

    public int getColorAt(int position) {
        // keyAt follows SparseArray's ascending key order, so positions are sorted by colour int,
        // not by insertion order.
        return colorSets.keyAt(position);
    }

    @Override
    public int getCount() {
        return colorSets.size();
    }

    @Override
    public Object getItem(int position) {
        return getColorAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids stay stable only while the set is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The given view is reused only if it is of this type; anything else is replaced.
        CircleReflectedColorView view = convertView instanceof CircleReflectedColorView
                ? (CircleReflectedColorView) convertView : new CircleReflectedColorView(context);
        view.setColor(getColorAt(position));
        return view;
    }
}
