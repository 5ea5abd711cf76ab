/*
 * Hosts the store's four pages and switches between them with bottom tabs; types 1 to 4 map to
 * pages, tabs and titles at index type minus 1. A page loads on its first selection: the module
 * list is requested, and each module whose type matches the page is handed to it. Finished
 * downloads, returns from other screens and successful purchases refresh or update the pages, and
 * install and uninstall events go to the sticker and theme pages. The download receiver and pay
 * listener registered in onCreate are removed in onDestroy.
 */
package com.talsabex.camera.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.data.ExtraGroup;
import com.talsabex.camera.extra.data.ExtraModule;
import com.talsabex.camera.extra.util.ExtraDataCallback;
import com.talsabex.camera.extra.util.ExtraNetUtil;
import com.talsabex.camera.extra.util.ExtraPayHelper;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.pip.PipPageView;
import com.talsabex.camera.filterstore.sticker.StickerPageView;
import com.talsabex.camera.filterstore.store.StorePageView;
import com.talsabex.camera.filterstore.theme.ThemePageView;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * The store: four pages (filters, stickers, themes, PIP) of packs from the store server, a tab
 * each. A pack's details screen that returns a pack to use (result 123) ends the store with it.
 */
public class StoreActivity extends ZipInstalledNotifyActivity implements View.OnClickListener {

    private static final int[] TITLES = {R.string.r5, R.string.rk, R.string.ro, R.string.rh};
    /**
     * Same index order as pages and TITLES: filter, sticker, theme, PIP.
     */
    private static final int[] TABS = {R.id.store_tab_filter, R.id.store_tab_sticker, R.id.store_tab_theme, R.id.store_tab_pip};

    /**
     * Indexed by type minus 1; the filter page is built in code, the other three come from the
     * layout.
     */
    private final StorePageView[] pages = new StorePageView[4];
    /**
     * Whether a page's load has been started; cleared again when a load fails or the user retries,
     * so the next selection loads once more.
     */
    private final boolean[] loaded = new boolean[4];
    /**
     * The selected type, 1 to 4.
     */
    private int type;
    private BroadcastReceiver finishReceiver;
    private ExtraPayHelper payHelper;
    private final ExtraPayHelper.ExtraPayListener payListener = new ExtraPayHelper.ExtraPayListener() {
        @Override
        public void onPayResult(boolean isSuccess, ExtraItem item) {
            if (isSuccess && item != null) {
                // A bought theme updates the theme page; any other bought item goes to the sticker
                // page.
                pages[item.getType() == ExtraItem.TYPE_THEME ? 2 : 1].dealPayOver(item);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity);
        // Added at index 0 of the container, so it is drawn beneath the pages inflated from the
        // layout.
        pages[0] = new StorePageView(this, null, 1);
        ((FrameLayout) findViewById(R.id.store_pages)).addView(pages[0], 0);
        pages[1] = (StickerPageView) findViewById(R.id.store_sticker_page);
        pages[2] = (ThemePageView) findViewById(R.id.store_theme_page);
        pages[3] = (PipPageView) findViewById(R.id.store_pip_page);
        // A requested package, if any, is handed only to the sticker page.
        pages[1].setFocusPackage(getIntent().getStringExtra(StoreNavigator.EXTRA_STORE_PACKAGE));
        for (int i = 0; i < 4; i++) {
            findViewById(TABS[i]).setOnClickListener(this);
            // Page types are 1-based while i is 0-based.
            final int pageType = i + 1;
            // a tap on "no network" loads the page again, the store's modules too if they failed
            pages[i].findViewById(R.id.store_error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag makes selectType load the page again instead of returning
                    // early.
                    loaded[pageType - 1] = false;
                    selectType(pageType);
                }
            });
        }
        findViewById(R.id.store_back).setOnClickListener(this);
        findViewById(R.id.store_local).setOnClickListener(this);
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshPages();
            }
        };
        // Any finished download refreshes all four pages.
        registerReceiver(finishReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_FINISH));
        ExtraPayHelper.addListener(payListener);
        int first = getIntent().getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, 1);
        // An absent or out-of-range type extra opens the filters page, e.g. 9 becomes 1.
        selectType(first >= 1 && first <= 4 ? first : 1);
    }

    /** Shows the page of a type (1..4), loading it the first time. */
    private void selectType(final int newType) {
        type = newType;
        for (int i = 0; i < 4; i++) {
            pages[i].setVisibility(i == type - 1 ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(TABS[i])).setTextColor(i == type - 1 ? getEmphasisColor()
                    : getResources().getColor(R.color.store_bottom_banner_text_color));
        }
        ((TextView) findViewById(R.id.store_title)).setText(TITLES[type - 1]);
        // An already loaded page is only shown; no request is made.
        if (loaded[type - 1]) {
            return;
        }
        // Set before the request, so selecting the tab again while it runs doesn't start a second
        // one.
        loaded[type - 1] = true;
        final StorePageView page = pages[type - 1];
        page.startCenterProgressView();
        // The module list comes first; the page's own items are then loaded per module from the
        // answer.
        ExtraNetUtil.getInstance().requestModules(new ExtraDataCallback<ArrayList<ExtraGroup>>() {
            @Override
            public void onResult(int response, ArrayList<ExtraGroup> data, int currPage, int maxPage, int moduleID, boolean isPopulars) {
                page.stopCenterProgressView();
                if (response != 1) {
                    // Uses newType, the type this request was made for, because type may have
                    // changed by the time the answer arrives.
                    loaded[newType - 1] = false;
                    page.showErrorView();
                    return;
                }
                // Only the first group is read, and each of its modules whose type equals this
                // page's type is loaded into the page by its ID.
                for (ExtraModule module : data.get(0).getModules()) {
                    if (module.getType() == newType) {
                        page.getData(module.getModuleId(), 1, 0, true);
                    }
                }
            }
        }, this);
    }

    /** Buys a locked sticker or theme pack; bought, it shows unlocked. */
    public void pay(ExtraItem item) {
        // Created on the first purchase and reused for later ones.
        if (payHelper == null) {
            payHelper = new ExtraPayHelper(this);
        }
        payHelper.pay(item);
    }

    private void refreshPages() {
        for (StorePageView page : pages) {
            page.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.store_back) {
            finish();
        } else if (id == R.id.store_local) {
            // Opens the installed-packs screen on the matching tab, type minus 1, which is that
            // screen's 0-based tab number, with request code 3001 and the entrance extra passed
            // on, or -1 if absent.
            StoreNavigator.openLocalResources(this, type - 1, getIntent().getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1), 3001);
        } else {
            // A click on tab i selects type i + 1.
            for (int i = 0; i < 4; i++) {
                if (id == TABS[i]) {
                    selectType(i + 1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 123 is passed up with its data and ends the store; any other result, including
        // the deletion results 3002 and 3003, just refreshes the pages.
        if (resultCode == 123) {
            setResult(123, data);
            finish();
        } else {
            refreshPages();
        }
    }

    @Override
    public void onColorChanged() {
        findViewById(R.id.store_top_bar).setBackgroundColor(getPrimaryColor());
        for (StorePageView page : pages) {
            // Each page takes the new colors, then selectType repaints the tab texts with the new
            // emphasis color; a page already loaded is not requested again.
            page.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        }
        selectType(type);
    }

    @Override
    public void onStickerInstalled(String packName, boolean isApp) {
        // Sticker events go to page 1 and theme events to page 2; isApp is not passed on.
        pages[1].dealInstall(packName);
    }

    @Override
    public void onStickerUninstalled(String packName, boolean isApp) {
        pages[1].dealUninstall(packName);
    }

    @Override
    public void onThemeInstalled(String packName, boolean isApp) {
        pages[2].dealInstall(packName);
    }

    @Override
    public void onThemeUninstalled(String packName, boolean isApp) {
        pages[2].dealUninstall(packName);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver and pay listener registered in onCreate, so neither calls into a
        // finished activity.
        unregisterReceiver(finishReceiver);
        ExtraPayHelper.removeListener(payListener);
        super.onDestroy();
    }
}
