/*
 * Hosts one store module's pack list with paging, progress and error states. getData asks
 * StoreNetUtil for a page. The first page clears the list and shows the centre spinner; later
 * pages show the footer spinner and are appended. onScroll asks for the next page once the last
 * row is visible, guarded by the loading flag and by currentPage < maxPage. Download progress,
 * installs and unlocks only redraw the adapter, which reads this same items list.
 */
package com.talsabex.camera.filterstore.store;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataCallback;
import com.talsabex.camera.extra.util.ExtraUnlockUtils;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.download.FilterListAdapter;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * A page of the store: the packs of one module from the store server, a page at a time, the
 * next page loaded at the list's end; a "no network" view when the first page fails.
 */
public class StorePageView extends FrameLayout implements AbsListView.OnScrollListener {

    private final int type;
    private final ArrayList<Object> items = new ArrayList<Object>();
    private ListView listView;
    private ProgressBar centerProgress;
    private ProgressBar footer;
    private View errorView;
    private FilterListAdapter adapter;
    /**
     * Stays -1 until getData first runs.
     */
    private int moduleId = -1;
    /**
     * These hold the page numbers from the last successful reply; the next load asks for
     * currentPage + 1 while currentPage < maxPage.
     */
    private int currentPage;
    private int maxPage;
    /**
     * True from the moment a request is sent until its reply arrives, so scrolling cannot start a
     * second load of the same page.
     */
    private boolean loading;
    private String focusPackage;

    /** type: 1 filters, 2 stickers, 3 themes, 4 PIP. */
    public StorePageView(Context context, AttributeSet attrs, int type) {
        super(context, attrs);
        this.type = type;
        LayoutInflater.from(context).inflate(R.layout.store_page, this, true);
        listView = (ListView) findViewById(R.id.store_list);
        centerProgress = (ProgressBar) findViewById(R.id.store_progress);
        errorView = findViewById(R.id.store_error);
        footer = new ProgressBar(context);
        footer.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older ListView versions require, and is
        // marked not selectable so taps on it do nothing.
        listView.addFooterView(footer, null, false);
        // The context must be an Activity, or this cast fails.
        adapter = new FilterListAdapter((Activity) context, items);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries from page 1 as a first load; before any getData has run, there is
                // no module and the tap does nothing.
                if (moduleId != -1) {
                    getData(moduleId, 1, 0, true);
                }
            }
        });
    }

    /** Loads a page of the module; the first page replaces the list. */
    public void getData(final int moduleId, int page, int position, final boolean first) {
        this.moduleId = moduleId;
        loading = true;
        errorView.setVisibility(View.GONE);
        if (first) {
            startCenterProgressView();
        } else {
            footer.setVisibility(View.VISIBLE);
        }
        StoreNetUtil.getInstance().requestPage(moduleId, type, page, new ExtraDataCallback<ArrayList<Object>>() {
            @Override
            public void onResult(int response, ArrayList<Object> data, int currPage, int pages, int id, boolean isPopulars) {
                loading = false;
                stopCenterProgressView();
                footer.setVisibility(View.GONE);
                // On failure the list is left as it was, and only a failed first page shows the
                // error view. currentPage does not change, so the next scroll to the end asks for
                // the same page again.
                if (response != 1) {
                    if (first) {
                        showErrorView();
                    }
                    return;
                }
                if (first) {
                    items.clear();
                }
                items.addAll(data);
                currentPage = currPage;
                maxPage = pages;
                adapter.setData(items);
                // After a first page, the row whose pack matches focusPackage is selected. With no
                // focus package, equals never matches and the list stays at the top; if several
                // rows match, the last one wins.
                for (int i = 0; first && i < items.size(); i++) {
                    if (items.get(i) instanceof ExtraItem && ((ExtraItem) items.get(i)).getPackageName().equals(focusPackage)) {
                        listView.setSelection(i);
                    }
                }
            }
        });
    }

    /** The pack the list shows first once loaded. */
    public void setFocusPackage(String packageName) {
        focusPackage = packageName;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public ListView getListView() {
        return listView;
    }

    public void startCenterProgressView() {
        centerProgress.setVisibility(View.VISIBLE);
    }

    public void stopCenterProgressView() {
        centerProgress.setVisibility(View.GONE);
    }

    /** The "no network" view; a tap on it loads again. */
    public void showErrorView() {
        // Clearing the items empties the list that sits behind the error view.
        items.clear();
        adapter.setData(items);
        errorView.setVisibility(View.VISIBLE);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        adapter.setAccentColor(emphasisColor);
        ((TextView) findViewById(R.id.store_error_text)).setTextColor(emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    /** A pack bought: it shows unlocked. */
    public void dealPayOver(ExtraItem item) {
        refreshCoin(item.getPackageName());
    }

    /** A pack unlocked (bought or by a reward). */
    public void refreshCoin(String packageName) {
        // The unlock is recorded first; then every loaded pack of that package is flagged, matched
        // either as a FilterInfo or as an ExtraItem.
        ExtraUnlockUtils.getInstance().unlock(packageName);
        for (Object item : items) {
            if (item instanceof FilterInfo && ((FilterInfo) item).getPackageName().equals(packageName)) {
                ((FilterInfo) item).setUnlocked(true);
            } else if (item instanceof ExtraItem && ((ExtraItem) item).getPackageName().equals(packageName)) {
                ((ExtraItem) item).setUnlocked(true);
            }
        }
        refresh();
    }

    public void dealInstall(String packageName) {
        refresh();
    }

    public void dealUninstall(String packageName) {
        refresh();
    }

    /** Shows the installed and download states again. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is held by the DownloadManager singleton, so it is registered only while
        // the view is attached and removed on detach; otherwise the manager would keep a detached
        // page alive.
        DownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        DownloadManager.getInstance().removeListener(downloadListener);
        super.onDetachedFromWindow();
    }

    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(String packageName, int progress) {
            refresh();
        }

        @Override
        public void onFailed(String packageName) {
            refresh();
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Example: 10 packs plus the footer give a totalCount of 11. With rows 5 to 10 visible, 5
        // + 6 >= 11, so if currentPage is 1 and maxPage is 3, page 2 is requested. The
        // visibleCount > 0 check skips calls made before layout.
        if (!loading && moduleId != -1 && currentPage < maxPage && visibleCount > 0
                && firstVisible + visibleCount >= totalCount) {
            getData(moduleId, currentPage + 1, 0, false);
        }
    }
}
