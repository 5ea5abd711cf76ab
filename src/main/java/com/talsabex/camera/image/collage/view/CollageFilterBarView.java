package com.talsabex.camera.image.collage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jb.zcamera.imagefilter.GPUImage;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.image.edit.FilterAdapter;
import com.talsabex.camera.image.edit.FilterBarView;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.IUIChange;
import com.talsabex.camera.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * The cell menu's filter tab: "Original" and the installed filters for the selected cell's picture.
 * A filter's result shows in the cell at once; the inside bar's confirm keeps it, cancel drops it.
 * The store item opens the filter store (request 1006).
 */
public class CollageFilterBarView extends LinearLayout implements IUIChange {

    private static final int REQUEST_FILTER_STORE = 1006;

    private final HorizontalListView listView;
    private final FilterAdapter adapter;
    private ArrayList<FilterState> filters;
    private Bitmap sourceBitmap;
    private Bitmap currentBitmap;

    public CollageFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new HorizontalListView(context, null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        filters = FilterManager.getFilters(context);
        adapter = new FilterAdapter(context, filters, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterState state = adapter.getFilter(position);
                if (!filters.contains(state)) {
                    adapter.markStoreClicked(view);
                    StoreNavigator.openFilterStoreFrom((Activity) getContext(), REQUEST_FILTER_STORE, 1, 4);
                    return;
                }
                adapter.setSelected(position);
                apply(state);
            }
        });
    }

    private CollageActivity activity() {
        return (CollageActivity) getContext();
    }

    private void apply(FilterState state) {
        if (sourceBitmap == null) {
            return;
        }
        if (state == filters.get(0)) {
            currentBitmap = sourceBitmap;
        } else {
            GPUImageLookupFilter filter = new GPUImageLookupFilter();
            filter.setBitmap(FilterBarView.loadLookup(state.getPath()));
            currentBitmap = GPUImage.render(sourceBitmap, filter);
        }
        activity().setFilterBitmap(currentBitmap);
        activity().showInsideBottomBarWithName(state.getName());
    }

    /** Shows the bar for the picture src (back at "Original"), or hides it. */
    public void setVisibility(int visibility, Bitmap src) {
        setVisibility(visibility);
        if (visibility == VISIBLE) {
            sourceBitmap = src;
            currentBitmap = src;
            adapter.setSelected(adapter.getCount() - filters.size());
        }
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** Back from the filter store: the installed filters may have changed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        filters = FilterManager.getFilters(getContext());
        adapter.setFilters(filters);
    }

    public void destory() {
        sourceBitmap = null;
        currentBitmap = null;
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        adapter.setThemeColors(primaryColor, emphasisColor);
    }
}
