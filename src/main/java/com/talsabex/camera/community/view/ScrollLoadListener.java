/*
 * Subclasses supply onScrolled and register the listener on a NestedScrollView. The list's layout
 * manager is used only to count its rows, so an empty list never asks for more.
 */
package com.talsabex.camera.community.view;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

/**
 * Watches a NestedScrollView that holds a list and calls onScrolled when it is scrolled down to
 * its end while the list has rows, so the next page can be loaded.
 */
public abstract class ScrollLoadListener implements NestedScrollView.OnScrollChangeListener {

    private final RecyclerView.LayoutManager layoutManager;

    public ScrollLoadListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The end is the content height minus the visible height. Example: content 3000 and view
        // 1800 give 1200, so a scrollY of 1200 or more means the bottom is reached.
        int end = view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight();
        // Only a downward move counts, so scrolling up at the bottom does not fire. Each downward
        // change that lands at or past the end fires again, with the deltas passed on.
        if (scrollY > oldScrollY && scrollY >= end && layoutManager.getItemCount() > 0) {
            onScrolled(scrollX - oldScrollX, scrollY - oldScrollY);
        }
    }

    public abstract void onScrolled(int dx, int dy);
}
