/*
 * Watches downward scrolls and calls onLoadMore when the last row of a LinearLayoutManager list is
 * visible. It remembers the item count at that moment, so the same end does not fire twice.
 * onRefresh is never called from this class.
 */
package com.talsabex.camera.community.baserecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its listener for the next page when scrolled down to its last row.
 * It asks once until loadMoreComplete() or until new rows arrive. Pull-to-refresh is not drawn.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener listener;
    /**
     * Item count when onLoadMore last fired, or -1 when nothing is pending.
     */
    private int loadingAt = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void loadMoreComplete() {
        loadingAt = -1;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        LayoutManager manager = getLayoutManager();
        if (dy <= 0 || listener == null || !(manager instanceof LinearLayoutManager)) {
            return;
        }
        int count = manager.getItemCount();
        // Example: with 20 items, reaching row 19 fires once and sets loadingAt to 20. Further
        // scrolls do nothing until the count changes or loadMoreComplete resets it to -1.
        if (count > 0 && count != loadingAt
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= count - 1) {
            loadingAt = count;
            listener.onLoadMore();
        }
    }
}
