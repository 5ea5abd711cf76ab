/*
 * Adapts a list of FilterState to centred text cells for a horizontal filter list, with an
 * optional leading store item that is not part of the list. offset() decides whether that item is
 * present. Every position is shifted by it when mapped to the list. The selected position and the
 * theme colours decide each cell's text colour and background.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * The filter list under the camera preview: the filters by name, the chosen one marked. Without
 * the store bar, the first item opens the filter store and shows the "new" mark; the editor's and
 * the collage's lists (MODE_BAR) have no store bar and always lead with it.
 */
public class FilterAdapter extends BaseAdapter {

    public static final int MODE_BAR = 2;

    private final Context context;
    private final int mode;
    private final FilterState storeItem;
    private ArrayList<FilterState> filters;
    /**
     * A list position, store item included, not an index into filters; it starts at 0.
     */
    private int selected;
    private int primaryColor = 0xFF1E88E5;
    private int accentColor = 0xFFFF9800;

    public FilterAdapter(Context context, ArrayList<FilterState> filters, int mode) {
        this.context = context;
        this.mode = mode;
        this.filters = filters;
        // The store item is built here and never added to filters, so a contains check on the list
        // tells it apart.
        storeItem = new FilterState("store", context.getString(R.string.camera_filter_store),
                FilterState.TYPE_LOCAL, FilterState.STATUS_DOWNLOADED);
    }

    private int offset() {
        // 1 when the store item leads: always in MODE_BAR, otherwise only when the store bar
        // preference is off. It is read on every call, so a preference change moves all positions.
        return mode != MODE_BAR && AppPrefs.useFilterStoreBar() ? 0 : 1;
    }

    @Override
    public int getCount() {
        return filters.size() + offset();
    }

    @Override
    public Object getItem(int position) {
        return getFilter(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FilterState getFilter(int position) {
        // With 5 filters and the store item, getCount is 6, position 0 is the store item and
        // position 3 is filters.get(2).
        if (position < offset()) {
            return storeItem;
        }
        return filters.get(position - offset());
    }

    public void setFilters(ArrayList<FilterState> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setSelectedWithView(int position, View view) {
        selected = position;
        notifyDataSetChanged();
    }

    /** The store was opened from the list or the dialog: the "new" mark goes. */
    public void markStoreClicked(View view) {
        FilterManager.clearNewFilterDot();
        notifyDataSetChanged();
    }

    public void onPanelShown() {
        notifyDataSetChanged();
    }

    public boolean hasNewMark() {
        return FilterManager.hasNewFilter();
    }

    public void refreshNewMark() {
        notifyDataSetChanged();
    }

    public void setThemeColors(int primary, int accent) {
        primaryColor = primary;
        accentColor = accent;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        String name = getFilter(position).getName();
        // The bullet marks new filters on the store item only.
        if (position < offset() && hasNewMark()) {
            name = name + " \u2022";
        }
        view.setText(name);
        view.setTextColor(position == selected ? accentColor : 0xFFFFFFFF);
        // AND-ing with 0x66FFFFFF keeps the colour channels and lowers an opaque alpha to 0x66:
        // 0xFF1E88E5 gives 0x661E88E5.
        view.setBackgroundColor(position == selected ? primaryColor & 0x66FFFFFF : 0);
        return view;
    }
}
