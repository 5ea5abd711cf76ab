/*
 * Shows the chosen filter on the activity's GPU preview. A tap on a list item makes it current at
 * full strength, installs a fresh filter built from it and asks for a render. It then shows either
 * the plain bottom bar, for the first filter taken as the original, or the strength bar. Other
 * filters become a lookup filter whose image is a PNG inside the filter's pack file, with
 * intensity set from the 0..100 strength. Returning from the store reloads the list and falls back
 * to the original before any handed-back filter is chosen.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.theme.IUIChange;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The filter tab: "Original" and the filters installed from the store (FilterManager). A filter
 * goes on the preview, its strength on the inside seek bar; a press on the preview shows the
 * picture without it; the store item opens the filter store (request 1006).
 */
public class FilterBarView extends FilterListBarView implements IUIChange {

    private static final int ENTRANCE_EDIT = 4;

    private Bitmap baseBitmap;
    private FilterState current;
    private int strength = 100;

    public FilterBarView(Context context, AttributeSet attrs) {
        // The superclass has built the list and adapter by now, so reset can select and apply the
        // original at once.
        super(context, attrs, ENTRANCE_EDIT);
        reset();
    }

    @Override
    protected void onFilterClick(int position, FilterState state) {
        select(position);
    }

    private AbsMediaEditActivity activity() {
        return (AbsMediaEditActivity) getContext();
    }

    private void select(int position) {
        adapter.setSelected(position);
        current = adapter.getFilter(position);
        // Every new choice starts at full strength, whatever the previous filter had.
        strength = 100;
        activity().applyFilter(newCurrentFilter());
        activity().requestFilterRender();
        if (isOriginal()) {
            activity().showBottomBar(true, 1);
        } else {
            activity().showInsideBottomBarWithProgress(strength);
        }
    }

    private boolean isOriginal() {
        // The list's first entry stands for the original; it is compared by reference.
        return current == null || current == filters.get(0);
    }

    /** A press on the preview shows the picture without the filter until the finger lifts. */
    public void dealOnTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity().applyFilter(new GPUImageFilter());
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity().applyFilter(newCurrentFilter());
        } else {
            // Moves and other actions change nothing and request no render.
            return;
        }
        activity().requestFilterRender();
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /** Back to "Original", off the preview. */
    public void reset() {
        current = filters.get(0);
        strength = 100;
        // getCount minus the list size is the store item's offset, so this selects the position of
        // filters.get(0).
        adapter.setSelected(adapter.getCount() - filters.size());
        activity().applyFilter(new GPUImageFilter());
    }

    /** A new instance of the chosen filter at the chosen strength. */
    public GPUImageFilter newCurrentFilter() {
        if (isOriginal()) {
            return new GPUImageFilter();
        }
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(loadLookup(current.getPath()));
        // Strength 60 gives an intensity of 0.6.
        filter.setIntensity(strength / 100f);
        return filter;
    }

    public static Bitmap loadLookup(String pack) {
        try {
            // The pack is a zip holding the lookup image as filter.png; a missing entry or any
            // failure in opening or decoding yields null.
            ZipFile zip = new ZipFile(pack);
            try {
                ZipEntry entry = zip.getEntry("filter.png");
                return entry == null ? null : BitmapFactory.decodeStream(zip.getInputStream(entry));
            } finally {
                // The stream is decoded before the finally block closes the zip.
                zip.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The inside seek bar: the filter's strength. */
    public void onProgressChange(int progress) {
        strength = progress;
        activity().applyFilter(newCurrentFilter());
        activity().requestFilterRender();
    }

    public String getCurrentFilterName() {
        return current != null ? current.getName() : "Original";
    }

    /** The store handed back a filter to use (result 123, "extra_package_name"): it is chosen. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onRefreshActivityResult(requestCode, resultCode, data);
        // The refresh and reset run first, so if no listed filter matches the name the original
        // stays chosen.
        String packageName = data.getStringExtra("extra_package_name");
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getPackageName().equals(packageName)) {
                // Each match maps its list index to a position by adding the store item's offset.
                select(i + adapter.getCount() - filters.size());
            }
        }
    }

    /** Back from the store: the installed filters may have changed. */
    public void onRefreshActivityResult(int requestCode, int resultCode, Intent data) {
        refreshFilters();
        reset();
    }

    public void onDestroy() {
        listView.setOnItemClickListener(null);
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        adapter.setThemeColors(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        adapter.setThemeColors(primaryColor, emphasisColor);
    }
}
