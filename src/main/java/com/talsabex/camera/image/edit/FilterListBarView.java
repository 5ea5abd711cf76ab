/*
 * Base of the filter bars: it fills itself with a horizontal list backed by a FilterAdapter in
 * MODE_BAR over the filters from FilterManager, so position 0 is always the store item. A tap on
 * the store item clears the new-filter mark and opens the filter store for a result. Any other tap
 * goes to the subclass's onFilterClick with the list position and the filter.
 */
package com.talsabex.camera.image.edit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * A bar listing "Original" and the installed filters (FilterManager) after the store item; the
 * store item opens the filter store (request 1006) from the given entrance.
 */
public abstract class FilterListBarView extends LinearLayout {

    private static final int STORE_TYPE_FILTER = 1;

    protected final HorizontalListView listView;
    protected final FilterAdapter adapter;
    /**
     * Shared with subclasses and replaced, not changed in place, by refreshFilters.
     */
    protected ArrayList<FilterState> filters;

    public FilterListBarView(Context context, AttributeSet attrs, final int entrance) {
        super(context, attrs);
        listView = new HorizontalListView(context, null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        filters = FilterManager.getFilters(context);
        adapter = new FilterAdapter(context, filters, FilterAdapter.MODE_BAR);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterState state = adapter.getFilter(position);
                // The store item is the only entry not in filters, so this tells it apart without
                // comparing positions.
                if (!filters.contains(state)) {
                    adapter.markStoreClicked(view);
                    StoreNavigator.openFilterStoreFrom((Activity) getContext(), FilterStoreActivity.EDIT_FILTER_REQUESTCODE,
                            STORE_TYPE_FILTER, entrance);
                    return;
                }
                onFilterClick(position, state);
            }
        });
    }

    /** A filter of the list (not the store item) was tapped. */
    protected abstract void onFilterClick(int position, FilterState state);

    /** Reads the installed filters again, after the store. */
    protected void refreshFilters() {
        filters = FilterManager.getFilters(getContext());
        // The adapter gets the same new list, so the subclass's reads of filters and the adapter's
        // positions stay in step.
        adapter.setFilters(filters);
    }
}
