package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.jb.zcamera.imagefilter.GPUImage;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.image.edit.FilterBarView;
import com.talsabex.camera.image.edit.FilterListBarView;
import com.talsabex.camera.theme.IUIChange;

/**
 * The cell menu's filter tab: "Original" and the installed filters for the selected cell's picture.
 * A filter's result shows in the cell at once; the inside bar's confirm keeps it, cancel drops it.
 * The store item opens the filter store (request 1006).
 */
public class CollageFilterBarView extends FilterListBarView implements IUIChange {

    private Bitmap sourceBitmap;
    private Bitmap currentBitmap;

    public CollageFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs, 4);
    }

    @Override
    protected void onFilterClick(int position, FilterState state) {
        adapter.setSelected(position);
        apply(state);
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
        refreshFilters();
    }

    public void destroy() {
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
