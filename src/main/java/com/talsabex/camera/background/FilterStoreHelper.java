/*
 * Adds two views to a bar the caller supplies: a store label, and a red "new" mark aligned right
 * and centred. The whole bar, not only the label, gets the caller's click listener. The mark's
 * visibility mirrors FilterManager.hasNewFilter and is recomputed on attach, on refreshNewMark,
 * and after onStoreClicked clears the flag. Every method other than attach does nothing, or
 * returns false, until attach has created the views.
 */
package com.talsabex.camera.background;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.HorizontalListView;
import com.ygy.mini.two.photo.R;

/** The store bar above a filter list: it opens the filter store and shows the "new" mark. */
public class FilterStoreHelper {

    private final CustomThemeActivity activity;
    private final int from;
    private TextView storeButton;
    private TextView newMark;

    public FilterStoreHelper(CustomThemeActivity activity, int from) {
        this.activity = activity;
        this.from = from;
    }

    public void attach(RelativeLayout summary, HorizontalListView listView, View.OnClickListener storeClick) {
        storeButton = new TextView(activity);
        storeButton.setText(R.string.camera_filter_store);
        storeButton.setTextColor(0xFFFFFFFF);
        storeButton.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 12 dp to pixels; for example, a density-3 screen gives 36 px.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        storeButton.setPadding(pad, 0, pad, 0);
        summary.addView(storeButton, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        newMark = new TextView(activity);
        newMark.setText(R.string.camera_new_mark);
        newMark.setTextColor(0xFFE53935);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        summary.addView(newMark, params);
        summary.setOnClickListener(storeClick);
        refreshNewMark();
    }

    public void onStoreClicked() {
        // The persistent flag is cleared first, so the refresh that follows hides the mark.
        FilterManager.clearNewFilterDot();
        refreshNewMark();
    }

    public boolean hasNewMark() {
        return newMark != null && newMark.getVisibility() == View.VISIBLE;
    }

    public void refreshNewMark() {
        if (newMark != null) {
            newMark.setVisibility(FilterManager.hasNewFilter() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the accent colour is used, and only once the label exists.
     */
    public void setThemeColors(int primary, int accent) {
        if (storeButton != null) {
            storeButton.setTextColor(accent);
        }
    }
}
