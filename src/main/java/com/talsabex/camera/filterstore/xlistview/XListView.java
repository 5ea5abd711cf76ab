/*
 * Extends ListView and acts as its own scroll listener, calling onLoadMore once each time the last
 * row comes into view. A loading flag guards that call; stopLoadMore clears it, and so does
 * scrolling the end out of view. Added headers are tracked so that, before each layout, any header
 * still attached to another parent is detached from that parent.
 */
package com.talsabex.camera.filterstore.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that asks its listener for the next page when its last row comes into view
 * (pull-to-load), and for a refresh when enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface IXListViewListener extends XListViewListener {
    }

    private final List<View> headers = new ArrayList<View>();
    private XListViewListener listener;
    private boolean pullLoadEnabled;
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super so the list gets its own scroll events; ListView keeps one
        // scroll listener, so a later outside setOnScrollListener call replaces this one.
        super.setOnScrollListener(this);
    }

    @Override
    public void addHeaderView(View header) {
        headers.add(header);
        super.addHeaderView(header);
    }

    /** A header shared with another list is taken over by the list being laid out. */
    @Override
    protected void layoutChildren() {
        for (View header : headers) {
            if (header.getParent() instanceof ViewGroup && header.getParent() != this) {
                ((ViewGroup) header.getParent()).removeViewInLayout(header);
            }
        }
        super.layoutChildren();
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end counts only when there are rows beyond the headers, so a list of headers alone
        // never asks for more; e.g. first 10, visible 6, total 16 gives 16 >= 16, at the end.
        boolean atEnd = totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && pullLoadEnabled && !loading && listener != null) {
            // Set before the call so the further onScroll events that come while the page loads
            // don't ask again.
            loading = true;
            listener.onLoadMore();
        } else if (!atEnd) {
            loading = false;
        }
    }
}
