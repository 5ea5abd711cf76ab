/*
 * Runs the in-app store screen for filters, stickers, themes and picture-in-picture packs. It
 * keeps two swipeable filter lists, a "new" list and a "hot" list, and fills them through one
 * Handler that receives paged network results keyed by request code. Download and unlock
 * broadcasts, the pay helpers and the video-reward helper all feed back into the same shared
 * filterList and hotItems, and the adapters are then notified. The sticker, theme and pip pages
 * share one lazily fetched module list. Tab views are built in onStart, so theme and color
 * callbacks check filterAdapter before touching them. A native ad is added once as a header of the
 * first list.
 */
package com.talsabex.camera.filterstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.ad.AdController;
import com.talsabex.camera.ad.AdEnabledChecker;
import com.talsabex.camera.ad.AdLoadCallback;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.data.ExtraGroup;
import com.talsabex.camera.extra.data.ExtraModule;
import com.talsabex.camera.extra.util.ExtraDataCallback;
import com.talsabex.camera.extra.util.ExtraNetUtil;
import com.talsabex.camera.extra.util.ExtraPayHelper;
import com.talsabex.camera.extra.util.HomeCoverPrefs;
import com.talsabex.camera.filterstore.adapter.PageAdapter;
import com.talsabex.camera.filterstore.bean.FilterGroup;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterItemWrapper;
import com.talsabex.camera.filterstore.bean.FilterModule;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.FilterDataStore;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.download.FilterListAdapter;
import com.talsabex.camera.filterstore.gif.GifLoader;
import com.talsabex.camera.filterstore.imageloade.ImageCache;
import com.talsabex.camera.filterstore.imageloade.ImageFileUtils;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.pip.PipPageView;
import com.talsabex.camera.filterstore.sticker.StickerInfo;
import com.talsabex.camera.filterstore.sticker.StickerPageView;
import com.talsabex.camera.filterstore.theme.ThemeInfo;
import com.talsabex.camera.filterstore.theme.ThemePageView;
import com.talsabex.camera.filterstore.utils.CommunityApi;
import com.talsabex.camera.filterstore.utils.FilterCacheManager;
import com.talsabex.camera.filterstore.xlistview.XListView;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.reward.VideoRewardHelper;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.DeviceUtils;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;
import com.talsabex.camera.vip.subscription.SubscriptionStatus;
import com.talsabex.camera.wecloudpush.PushHelper;
import com.ygy.InitUtils;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FilterStoreActivity extends ZipInstalledNotifyActivity implements View.OnClickListener, XListView.IXListViewListener {

    public static final String INTO_TYPE_FLAG = "into_type_flag";//标记从那个地方进入存储箱
    public static final int TYPE_FLAG_FILTER = 0;//滤镜标记
    public static final int TYPE_FLAG_PIP = 1;//画中画标记
    /**
     * Stays -1 when the starting intent has no INTO_FILTER_STORE_FLAG extra; finish() then also
     * opens MainActivity.
     */
    private int entryFlag = -1;

    public static final String INTO_FILTER_STORE_FLAG = "into_filter_store_flag";
    public static final String INTO_FILTER_NAME_FLAG = "into_filter_name_flag";
    public static final String INTO_FILTER_PACKAGE_NAME_FLAG = "into_filter_package_name_flag";
    public static final int INTO_FILTER_STORE_CODE = 2001;//从滤镜箱进入商店的code
    public static final int INTO_FILTER_ERROR_CODE = 2002;//从滤镜箱进入商店的但是下架的code

    /**
     * Key under which FilterCacheManager holds the last filter group list; onStart replays it
     * through dataHandler before the network answer arrives.
     */
    public static final String CACHE_FILTER_ROOT = "cache_filter_root";

    /**
     * Broadcast sent when a download completes; the receiver reads a serializable FilterInfo from
     * the "contentInfoBO" extra.
     */
    public static final String ACTION_DOWNLOAD_FINISH = "com.talsabex.camera.filterstore.downloadfinish";
    /**
     * Broadcast carrying a "packageName" extra; the receiver marks the matching filter unlocked in
     * the shared lists.
     */
    public static final String ACTION_DOWNLOAD_UNLOCK = "com.talsabex.camera.filterstore.unlock";

    /**
     * Intent extra read in onCreate to choose the starting bottom tab; it defaults to PAGE_FILTER.
     */
    public static final String EXTRA_FIRST_PAGE = "extra_first_page";

    public static final String EXTRA_START_FROM_EDIT = "extra_start_from_edit";
    /**
     * The page constants double as bottom-tab indexes in selectTab, updateRedDots, clearRedDot and
     * loadTabData.
     */
    public static final int PAGE_FILTER = 0;
    public static final int PAGE_STICKER = 1;
    public static final int PAGE_THEME = 2;
    public static final int PAGE_PIP = 3;

    /**
     * Id of the group whose child modules describe the filter tabs; it is also the module
     * requested for the first "new" page.
     */
    public static final int MODULE_ID = 206;
    /**
     * Result code 123 on this request, or on the local-resources request 3001, forwards the chosen
     * item to this activity's caller.
     */
    public static final int APPLY_REQUEST_CODE = 1002;
    public static final int EDIT_FILTER_REQUESTCODE = 1006;
    public static final int EDIT_PIP_REQUESTCODE = 1007;

    public static final int TYPE_NETWORK = 0;//滤镜下载
    public static final int TYPE_LOCAL = 1;//已有滤镜

    /**
     * Static, so getIsFromEdit can read it without an instance; each onCreate overwrites it from
     * EXTRA_START_FROM_EDIT.
     */
    private static boolean fromEdit = false;

    /**
     * Filled from FilterCacheManager in onStart and handed to dataHandler as a successful 1001
     * message.
     */
    private ArrayList<FilterGroup> cacheFilterList;
    private View topPanel;
    private ImageView backButton;
    private TextView titleText;
    private ImageView unlockButton;
    private ImageView localButton;
    private View filterPanel;
    private StickerPageView stickerPage;
    private ThemePageView themePage;
    private PipPageView pipPage;
    private View bottomBanner;
    private CheckableImageView filterTab;
    private CheckableImageView stickerTab;
    private CheckableImageView themeTab;
    private CheckableImageView pipTab;
    private TextView filterTabText;
    private TextView stickerTabText;
    private TextView themeTabText;
    private TextView pipTabText;
    private ImageView filterTabDot;
    private ImageView stickerTabDot;
    private ImageView themeTabDot;
    private ImageView pipTabDot;

    private SubscriptionDialog subscriptionDialog;
    private BroadcastReceiver downloadReceiver;
    private NativeAd adNative;
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adModuleItem;
    /**
     * Same object as this; anonymous listeners and CommunityApi calls use it as the Context.
     */
    private Activity hostActivity;
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private ImageView tabIndicator;
    /**
     * Set once in onCreate from the display metrics and used for the tab width and indicator math.
     */
    private int screenWidth;
    /**
     * Width of one top tab and of the indicator: screenWidth / tabCount rounded. With 1080 px and
     * two tabs, 540 + 0.5 truncates to 540; with 1081 px, 540.5 + 0.5 gives 541.
     */
    private int tabWidth;
    /**
     * Indicator x offset where the next translation starts; it is updated while pages scroll.
     */
    private int indicatorFrom;
    /**
     * Indicator x offset the last translation ended at; it is used as the start of the next drag
     * animation.
     */
    private int indicatorTo;
    /**
     * Index of the selected top tab (0 new, 1 hot); PageChangeListener writes it and the color and
     * empty-state logic read it.
     */
    private int currentPage;
    /**
     * True while the pager settles after a release; onPageScrolled then stops moving the indicator
     * with the finger.
     */
    private boolean pageSettling;
    private LayoutInflater inflater;
    private ArrayList<View> pageViews;
    /**
     * Last non-module group from a 1001 response; its paging data is recorded per tab, and its
     * presence is a precondition for picking the hot module id.
     */
    private FilterGroup cachedGroup;
    private ProgressView loadingView;
    private LinearLayout emptyView;
    private FilterListAdapter filterAdapter;
    private FilterListAdapter hotAdapter;
    private FilterCacheManager cacheManager;
    /**
     * Number of top tabs; it must match the two titles added in initTabs, because tab and
     * indicator widths divide the screen by it.
     */
    private int tabCount = 2;
    private ArrayList<String> tabTitles = new ArrayList<String>();
    /**
     * Child modules of the MODULE_ID group; the hot tab needs exactly two of them to take its
     * module id from index 1.
     */
    private ArrayList<FilterModule> moduleGroups = new ArrayList<FilterModule>();
    /**
     * Shared list behind the "new" adapter; it is replaced when page 1 arrives, grown by
     * appendFilters, and topped up with local filters by mergeLocalFilters.
     */
    private ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
    /**
     * While true, onResume skips refreshing the visible list; any dataHandler message clears it
     * and refreshDownloadState sets it again.
     */
    private boolean initialLoad = true;
    /**
     * Per top-tab paging state stored as "pageCount_currentPage_moduleId". For example "5_2_206"
     * lets onLoadMore request page 3 of module 206.
     */
    HashMap<Integer, String> pageQueryKeys = new HashMap<Integer, String>();

    private int currentTab = 0;

    /**
     * Cached response shared by the sticker, theme and pip pages; it is set only when the first
     * group has at least three modules.
     */
    private ArrayList<ExtraGroup> extraData;
    /**
     * Guards against a second module request while one is in flight.
     */
    private boolean extraLoading = false;
    private ExtraPayHelper extraPayHelper;
    /**
     * Completion callback registered on ExtraPayHelper's static listener list; it routes a
     * successful sticker or theme purchase to the page that shows it.
     */
    private ExtraPayHelper.ExtraPayListener payOverListener = new ExtraPayHelper.ExtraPayListener() {

        @Override
        public void onPayResult(boolean isSuccess, ExtraItem extraInfo) {
            if (isSuccess && extraInfo != null) {
                if (extraInfo instanceof StickerInfo) {
                    stickerPage.dealPayOver(extraInfo);
                } else if (extraInfo instanceof ThemeInfo) {
                    themePage.dealPayOver(extraInfo);
                }
            }
        }

    };

    /**
     * Created lazily by pay(FilterInfo); its listener below is registered statically in onCreate
     * and removed in onDestroy.
     */
    private FilterPayHelper filterPayHelper;
    /**
     * On a successful filter purchase, marks the package unlocked in both lists and redraws both
     * adapters, since the same filter may appear in either list.
     */
    private FilterPayHelper.FilterPayListener filterPayListener = new FilterPayHelper.FilterPayListener() {

        @Override
        public void onPayResult(boolean isSuccess, FilterInfo filterInfo) {
            if (isSuccess && filterInfo != null) {
                markUnlocked(filterInfo.getPackageName());
                if (filterAdapter != null) {
                    filterAdapter.notifyDataSetChanged();
                }
                if (hotAdapter != null) {
                    hotAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Created lazily by payCoin together with its state listener.
     */
    private VideoRewardHelper coinPayHelper;
    /**
     * Posts to the UI thread because it touches adapters and page views. Sticker and theme items
     * go to their pages; filters are unlocked in both lists, and pip filters also refresh their
     * coin display.
     */
    private VideoRewardHelper.VideoRewardListener coinPayOverListener = new VideoRewardHelper.VideoRewardListener() {
        @Override
        public void onUnlocked(final Object item) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (item != null) {
                        if (item instanceof ExtraItem) {
                            if (item instanceof StickerInfo) {
                                stickerPage.dealPayOver((ExtraItem) item);
                            } else if (item instanceof ThemeInfo) {
                                themePage.dealPayOver((ExtraItem) item);
                            }
                        } else if (item instanceof FilterInfo) {
                            markUnlocked(((FilterInfo) item).getPackageName());
                            if (filterAdapter != null) {
                                filterAdapter.notifyDataSetChanged();
                            }
                            if (hotAdapter != null) {
                                hotAdapter.notifyDataSetChanged();
                            }
                            if (pipPage != null) {
                                FilterInfo info = (FilterInfo) item;
                                if(info.isPip()) {
                                    pipPage.refreshCoin(info.getPackageName());
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onUnlockFailed(Object item) {

        }
    };
    /**
     * Handles state changes from the video-reward helper: state 0 opens the subscription dialog
     * with code 9, and state 1 sends the item to the matching pay method instead.
     */
    private VideoRewardHelper.VideoRewardStateListener coinPayListener = new VideoRewardHelper.VideoRewardStateListener() {
        @Override
        public void onStateChanged(int state, Object item) {
            if (state == 0) {
                if (subscriptionDialog == null) {
                    subscriptionDialog = new SubscriptionDialog(FilterStoreActivity.this);
                }
                subscriptionDialog.show(9);
            } else if (state == 1) {
                if (item instanceof ExtraItem) {
                    pay((ExtraItem) item);
                    if (item instanceof StickerInfo) {
                        EventTracker.trackEvent("custom_s_cli_b_sticker");
                    } else if (item instanceof ThemeInfo) {
                        EventTracker.trackEvent("custom_s_cli_b_theme");
                    }
                } else if (item instanceof FilterInfo) {
                    pay((FilterInfo) item);
                }
            }
        }
    };

    /**
     * Set just before a pay helper starts, so that the result for request 1009 in onActivityResult
     * reaches the helper that asked for it.
     */
    private int payType = -1;// 0 filter , 1 extra

    /**
     * Single entry point for list results. msg.what is the request code (1001 new list, 1003 hot
     * list), arg1 is 1 on success or -1 on failure, arg2 is the top-tab index the paging key is
     * stored under, and obj is the group list.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs for every message, including unknown arg1 values, so pull-to-load footers and
            // spinners never stay active.
            stopListRefresh();
            initialLoad = false;

            if (msg.arg1 == 1) {
                stopLoadingAnim();
                hideEmptyView();
                if (msg.what == 1001) {

                    loadingNewList = false;
                    ArrayList<FilterGroup> dataArray = (ArrayList<FilterGroup>) msg.obj;

                    if (dataArray != null && dataArray.size() > 0) {
                        for (FilterGroup temp : dataArray) {

                            // The MODULE_ID group only describes the tabs; any other group holds
                            // the filters, and if several arrive the last one wins.
                            if (temp.getId() == MODULE_ID) {
                                moduleGroups = temp.getChildModules();
                            } else {
                                cachedGroup = temp;
                            }
                        }
                    }
                    if (cachedGroup != null) {
                        ArrayList<FilterItemWrapper> filterItems = cachedGroup.getItems();
                        // arg2 is the tab index given to requestNewList, so onLoadMore later finds
                        // the paging key of the tab it is on.
                        int index = msg.arg2;
                        if (cachedGroup != null) {
                            pageQueryKeys.put(index, cachedGroup.getPageCount() + "_" + cachedGroup.getCurrentPage() + "_" + cachedGroup.getModuleId());
                        }
                        CommunityApi.prepareItems(filterItems);

                        // Page 1 starts a fresh list so a reload does not stack onto old items;
                        // later pages are appended and deduplicated in appendFilters.
                        if (cachedGroup.getCurrentPage() == 1) {
                            filterList = new ArrayList<FilterInfo>();
                        }
                        appendFilters(filterItems);
                        refreshFilterPage();
                    } else {
                        showNoMoreFilters();
                    }
                } else if (msg.what == 1003) {
                    loadingHotList = false;
                    ArrayList<FilterGroup> dataArray = (ArrayList<FilterGroup>) msg.obj;
                    // Only a response holding exactly one group is used; any other size leaves the
                    // hot list as it was.
                    if (dataArray != null && dataArray.size() == 1) {
                        FilterGroup hotGroup = dataArray.get(0);

                        if (hotGroup != null) {
                            ArrayList<FilterItemWrapper> items = hotGroup.getItems();
                            if (items != null && items.size() > 0) {
                                int viewIndex = msg.arg2;
                                pageQueryKeys.put(viewIndex, hotGroup.getPageCount() + "_" + hotGroup.getCurrentPage() + "_" + hotGroup.getModuleId());
                                appendHotItems(items);
                                refreshHotPage();
                            } else {
                                showNoMoreFilters();
                            }
                        } else {
                            showNoMoreFilters();
                        }
                    }
                }
            } else if (msg.arg1 == -1) {

                // On failure the page is still refreshed. With items already shown the empty view
                // is hidden again; with none on tab 0, refreshFilterPage swaps its icon to the
                // no-more state.
                if (msg.what == 1001) {

                    loadingNewList = false;
                    stopLoadingAnim();
                    showNoNetwork();
                    refreshFilterPage();

                } else if (msg.what == 1003) {

                    loadingHotList = false;
                    stopLoadingAnim();
                    showNoNetwork();
                    refreshHotPage();
                }
            }
        }
    };

    /**
     * Filters reported as downloaded through ACTION_DOWNLOAD_FINISH, kept unique by package name
     * ignoring case.
     */
    private ArrayList<FilterInfo> selectedFilters = new ArrayList<FilterInfo>();
    private View firstPageView = null;
    private XListView firstPageList = null;
    /**
     * Accumulates every hot page received; it is never reset here, so later pages simply append.
     */
    private ArrayList<FilterItemWrapper> hotItems = new ArrayList<FilterItemWrapper>();
    /**
     * Starts true so the new tab shows its spinner rather than firing a second request before the
     * first one returns.
     */
    private boolean loadingNewList = true;
    private boolean loadingHotList = false;

    /**
     * Ad SDK callback: for ad type 2 it takes the first wrapper of the SDK source and keeps it
     * only if it is a NativeAd; the click statistic needs both adWrapper and adModuleItem.
     */
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
            //在这个回调中获取广告对象，并调用sdk的方法展示广告
            if (adModuleInfoBean != null) {
                if (adModuleInfoBean.getAdType() == 2) {

                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                    adModuleItem = adModuleInfoBean.getModuleDataItemBean();
                    if (sdkAdSourceAdInfoBean != null) {
                        List<SdkAdSourceAdWrapper> sdkAdSourceAdWrapperList = sdkAdSourceAdInfoBean
                                .getAdViewList();
                        adWrapper = sdkAdSourceAdWrapperList.get(0);
                        Object object = adWrapper.getAdObject();
                        if (object instanceof NativeAd) {
                            if (Logger.isEnabled()) {
                                Logger.debug(getClass().getSimpleName(), "my GALLERY Native广告位FB广告加载成功");
                            }
                            adNative = (NativeAd) object;
                        }
                    }
                }

                // showNativeAd builds and inserts views, so it is posted to the UI thread. It
                // still draws nothing until filterList holds items, and refreshFilterPage calls it
                // again later.
                if (adNative != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNativeAd();
                        }
                    });
                }
            }

        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {

        }

        @Override
        public void onAdFail(int i) {

        }

        @Override
        public void onAdShowed(Object o) {

        }

        @Override
        public void onAdClicked(Object o) {
            if (adWrapper != null && adModuleItem != null) {
                AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleItem,
                        adWrapper, null);
            }
        }

        @Override
        public void onAdClosed(Object o) {

        }
    };
    /**
     * Makes the native ad header be added at most once per activity.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound right after the layout is set; onThemeChanged and selectTab below need
        // all of them to be non-null.
        setContentView(R.layout.dv);

        hostActivity = this;

        initialLoad = true;

        EventTracker.trackEvent("fstore_main");

        cacheManager = FilterCacheManager.getInstance(CameraApp.getApplication());
        Intent intent = getIntent();
        // currentTab defaults to PAGE_FILTER when the extra is absent, so one of the four page
        // branches at the end of this method is normally taken.
        currentTab = intent.getIntExtra(EXTRA_FIRST_PAGE, PAGE_FILTER);
        entryFlag = intent.getIntExtra(INTO_FILTER_STORE_FLAG, -1);


        fromEdit = intent.getBooleanExtra(EXTRA_START_FROM_EDIT, false);

        inflater = getLayoutInflater();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        tabScrollView = (HorizontalScrollView) findViewById(R.id.us);
        tabContainer = (LinearLayout) findViewById(R.id.ut);
        tabIndicator = (ImageView) findViewById(R.id.uu);
        // Must be set before the tabs are laid out; addTabViews repeats the same rounding so tab
        // cells and indicator have equal widths.
        tabWidth = (int) (screenWidth / tabCount + 0.5f);
        tabIndicator.getLayoutParams().width = tabWidth;

        viewPager = (ViewPager) findViewById(R.id.nh);
        topPanel = findViewById(R.id.uh);
        filterPanel = findViewById(R.id.ur);
        stickerPage = (StickerPageView) findViewById(R.id.abj);
        themePage = (ThemePageView) findViewById(R.id.adu);
        pipPage = (PipPageView) findViewById(R.id.a9j);
        bottomBanner = findViewById(R.id.ux);
        filterTab = (CheckableImageView) findViewById(R.id.uz);
        stickerTab = (CheckableImageView) findViewById(R.id.v3);
        themeTab = (CheckableImageView) findViewById(R.id.v7);
        pipTab = (CheckableImageView) findViewById(R.id.va);
        filterTabText = (TextView) findViewById(R.id.v1);
        stickerTabText = (TextView) findViewById(R.id.v5);
        themeTabText = (TextView) findViewById(R.id.v9);
        pipTabText = (TextView) findViewById(R.id.vc);
        filterTabDot = (ImageView) findViewById(R.id.v0);
        stickerTabDot = (ImageView) findViewById(R.id.v4);
        themeTabDot = (ImageView) findViewById(R.id.v8);
        pipTabDot = (ImageView) findViewById(R.id.vb);

        findViewById(R.id.uy).setOnClickListener(this);
        findViewById(R.id.v2).setOnClickListener(this);
        findViewById(R.id.v6).setOnClickListener(this);
        findViewById(R.id.v_).setOnClickListener(this);

        localButton = (ImageView) findViewById(R.id.ve);
        localButton.setVisibility(View.VISIBLE);

        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreNavigator.openLocalResources(hostActivity, currentTab, -1, 3001);
            }
        });
        unlockButton = (ImageView) findViewById(R.id.vd);
        // The button and its subscription handler are set up only when none of the unlock, pro,
        // VIP, subscription or premium checks pass.
        if (!DeviceUtils.isUnlockSupported() && !CameraPaths.isProEnabled() && !CameraPaths.isVipEnabled() && !SubscriptionStatus.isSubscribed() && !CameraPaths.isPremiumEnabled()) {
            unlockButton.setVisibility(View.GONE);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (subscriptionDialog == null) {
                        subscriptionDialog = new SubscriptionDialog(FilterStoreActivity.this);
                    }
                    subscriptionDialog.show(5);
                }
            });
        }

        backButton = (ImageView) findViewById(R.id.ui);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending back-press subscription offer takes the press; the screen closes only
                // when no dialog was shown.
                if (!showSubscriptionIfNeeded()) {
                    finish();
                }
            }
        });

        titleText = (TextView) findViewById(R.id.uj);

        // Only acts when the activity was started with INTO_FILTER_ERROR_CODE.
        showLocalFilters();
        DownloadManager.getInstance().init();

        if (AdEnabledChecker.isAdEnabled()) {
            loadAd();
        }

        StoreNetUtil.getInstance().loadStoreData();

        onThemeChanged();

        selectTab(currentTab);

        // These are static registrations; onDestroy removes the same listener objects so the
        // helpers stop calling into a destroyed activity.
        ExtraPayHelper.addListener(payOverListener);
        FilterPayHelper.addListener(filterPayListener);
        VideoRewardHelper.addListener(coinPayOverListener);

        // For each of the four page values the activity finishes and hands over to
        // StoreNavigator.openStore with the matching store index (1 to 4) and source 9. Because
        // finish() is overridden, a missing store flag also launches MainActivity first.
        if (currentTab == PAGE_FILTER) {
            finish();
            StoreNavigator.openStore(this, 1, 9);
        } else if (currentTab == PAGE_STICKER) {
            finish();
            StoreNavigator.openStore(this, 2, 9);
        } else if (currentTab == PAGE_THEME) {
            finish();
            StoreNavigator.openStore(this, 3, 9);
        } else if (currentTab == PAGE_PIP) {
            finish();
            StoreNavigator.openStore(this, 4, 9);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // filterAdapter is created inside initTabs, so a null value means the top tabs and list
        // pages have not been built yet; later onStart calls only update the red dots.
        if (filterAdapter == null) {
            initTabs();

            if (downloadReceiver == null) {
                registerDownloadReceiver();
            }

            if (cacheManager != null) {
                // Cached groups go through the same handler path as a fresh response (arg1 1, what
                // 1001, arg2 0), which shows content before the network result arrives.
                cacheFilterList = (ArrayList<FilterGroup>) cacheManager.getCache(CACHE_FILTER_ROOT);

                if (cacheFilterList != null && cacheFilterList.size() > 0) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.what = 1001;
                    msg.obj = cacheFilterList;
                    dataHandler.sendMessage(msg);
                }
            }

            startLoadingAnim();
            // Requests page 1 of MODULE_ID for the current top tab; currentPage was reset to 0 in
            // initTabs.
            requestNewList(1, currentPage, MODULE_ID);
        }
        updateRedDots();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentTab == PAGE_FILTER) {
            refreshDownloadState();
            // refreshDownloadState just set initialLoad false only if some download has a non-none
            // status, so the visible list is redrawn only while downloads are active.
            if (!initialLoad) {
                if (viewPager.getCurrentItem() == 0) {
                    refreshFilterPage();
                } else if (viewPager.getCurrentItem() == 1) {
                    refreshHotPage();
                }
            }
            PushHelper.reportPageEnter(this, "2");
        } else if(currentTab == PAGE_PIP) {
            pipPage.refresh();
        }
    }

    /**
     * Scans DownloadManager's map. One entry whose status is not STATE_NONE sets initialLoad false
     * and stops; an empty map or all-idle entries set it true.
     */
    private void refreshDownloadState() {
        Map<String, Integer> progressMap = DownloadManager.getInstance().getDownloadMap();
        if (progressMap != null && progressMap.size() > 0) {
            for (String name : progressMap.keySet()) {
                int status = DownloadManager.getInstance().getStatus(name);
                if (status != DownloadManager.STATE_NONE) {
                    initialLoad = false;
                    return;
                }
            }
        }
        initialLoad = true;
    }

    /**
     * Only on the delisted-filter entry path: lists the filter directory, turns each ".zip" file
     * name into a package name ("abc.zip" becomes "abc", cut at the first ".zip") and passes the
     * list to FilterDataStore. A null listing gives an empty list, and any exception is only
     * printed.
     */
    private void showLocalFilters() {
        try {
            if (entryFlag == INTO_FILTER_ERROR_CODE) {
                Toast.makeText(this, com.retipuj.R.style.Widget_AppCompat_EditText, Toast.LENGTH_LONG).show();
                String path = ImageFileUtils.getFilterDirPath();
                File file = new File(path);
                String name[] = file.list();
                ArrayList<String> packageList = new ArrayList<String>();
                if (name != null) {
                    for (String fileName : name) {
                        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".zip")) {
                            String filterName = fileName.substring(0, fileName.indexOf(".zip"));
                            packageList.add(filterName);
                        }
                    }
                }
                FilterDataStore.getInstance().updateLocalPackages(packageList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the new list busy so onLoadMore and onPageChanged do not send overlapping requests;
     * dataHandler clears the flag when code 1001 comes back.
     */
    private void requestNewList(int currentPage, int tabIndex, int moduleId) {
        loadingNewList = true;
        if (Logger.isEnabled()) {
            Logger.info("HttpUtil_GetData", "getFilterNewList  reqCode");
        }
        CommunityApi.requestFilterList(hostActivity, dataHandler, moduleId, currentPage, 1001, tabIndex);
    }

    /**
     * Same as requestNewList but with request code 1003, which dataHandler treats as the hot list.
     */
    private void requestHotList(int currentPage, int tabIndex, int moduleId) {
        loadingHotList = true;
        if (Logger.isEnabled()) {
            Logger.info("HttpUtil_GetData", "getFilterHotList  reqCode");
        }
        CommunityApi.requestFilterList(hostActivity, dataHandler, moduleId, currentPage, 1003, tabIndex);
    }

    private void startLoadingAnim() {
        if (loadingView != null) {
            loadingView.start();
        }
    }

    private void stopLoadingAnim() {
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    /**
     * Looks the empty view up again on each call and sets only its icon; the text is left as the
     * last call set it.
     */
    private void showNoNetwork() {
        emptyView = (LinearLayout) findViewById(R.id.un);
        if (emptyView != null) {
            ImageView iconImage = (ImageView) emptyView.findViewById(R.id.uo);
            iconImage.setImageResource(R.drawable.filter_store_no_network);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showNoNetwork, this also replaces the title text inside the empty view.
     */
    private void showNoMoreFilters() {
        emptyView = (LinearLayout) findViewById(R.id.un);
        if (emptyView != null) {
            ImageView iconImage = (ImageView) emptyView.findViewById(R.id.uo);
            iconImage.setImageResource(R.drawable.filter_store_no_more_filters);
            TextView titleText = (TextView) emptyView.findViewById(R.id.uq);
            titleText.setText(hostActivity.getResources().getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionBar_TabBar_Inverse));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        emptyView = (LinearLayout) findViewById(R.id.un);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loading spinner and clears the empty state so a restarted screen begins
        // without stale indicators.
        stopLoadingAnim();
        hideEmptyView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (subscriptionDialog != null) {
            subscriptionDialog.destroy();
        }
        ExtraPayHelper.removeListener(payOverListener);
        FilterPayHelper.removeListener(filterPayListener);
        VideoRewardHelper.removeListener(coinPayOverListener);
        if (extraPayHelper != null) {
            extraPayHelper.destroy();
        }
        if (filterPayHelper != null) {
            filterPayHelper.destroy();
        }
        if (coinPayHelper != null) {
            coinPayHelper.destroy();
        }

        // Only pending new-list messages are dropped; the adapters and views still exist at this
        // point.
        dataHandler.removeMessages(1001);
        filterList.clear();
        tabTitles.clear();
        selectedFilters.clear();

        // The receiver is unregistered only when it was created, which happens in the first
        // onStart.
        DownloadManager.getInstance().release();

        if (adNative != null) {
            adNative.destroy();
        }

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }

        ImageCache.getInstance().clear();
        GifLoader.getInstance().clear();
    }

    public void onRefresh() {
    }

    /**
     * Reads the paging key of the visible tab. Without a key all three values stay 1, so
     * currentPage < maxPage fails and the footer is just stopped. With "5_2_206" it asks for page
     * 3 of module 206, unless that tab's request is already in flight.
     */
    @Override
    public void onLoadMore() {
        int tabIndex = viewPager.getCurrentItem();
        String queryKey = pageQueryKeys.get(tabIndex);
        int currentPage = 1, maxPage = 1, moduleId = 1;
        if (!TextUtils.isEmpty(queryKey)) {
            maxPage = Integer.parseInt(queryKey.split("_")[0]);
            currentPage = Integer.parseInt(queryKey.split("_")[1]);
            moduleId = Integer.parseInt(queryKey.split("_")[2]);
        }

        if (currentPage < maxPage) {

            View pageView = pageViews.get(tabIndex);
            if (pageView != null) {
                ProgressView progressView = (ProgressView) pageView.findViewById(R.id.ul);
                if (progressView != null) {
                    progressView.start();
                }
            }

            // Tab 0 loads new-list pages and tab 1 loads hot-list pages; the busy flags stop a
            // second request while one is pending.
            if (tabIndex == 0) {
                if (loadingNewList != true) {
                    requestNewList(currentPage + 1, tabIndex, moduleId);
                }
            } else if (tabIndex == 1) {
                if (loadingHotList != true) {
                    requestHotList(currentPage + 1, tabIndex, moduleId);
                }
            }
        } else {
            stopListRefresh();
        }

    }

    /**
     * Safe to call before the pages exist. It stops the footer spinner and the pull state of the
     * visible list, which has a different view id on tab 0 and tab 1.
     */
    private void stopListRefresh() {

        if (pageViews != null) {
            View pageView = pageViews.get(viewPager.getCurrentItem());
            XListView xListView = (XListView) pageView.findViewById(viewPager.getCurrentItem() == 0 ? R.id.um : R.id.uk);
            ProgressView progressView = (ProgressView) pageView.findViewById(R.id.ul);

            if (progressView != null) {
                progressView.stop();
            }

            if (xListView != null) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }
    }

    /**
     * Removes the first entry whose package name matches, ignoring case; only the argument is
     * trimmed. The break right after remove keeps the for-each from throwing
     * ConcurrentModificationException on its next step.
     */
    private void removeLocalFilter(String packageName) {
        for (FilterInfo filterItem : selectedFilters) {
            if (filterItem.getPackageName().equalsIgnoreCase(packageName.trim())) {
                selectedFilters.remove(filterItem);
                break;
            }
        }
    }

    /**
     * Adds the filter only when no entry has the same trimmed package name, compared ignoring
     * case.
     */
    private void addLocalFilter(FilterInfo filterItem) {
        boolean isExist = false;
        for (FilterInfo localFilter : selectedFilters) {
            if (localFilter.getPackageName().equalsIgnoreCase(filterItem.getPackageName().trim())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            selectedFilters.add(filterItem);
        }
    }

    /**
     * The first batch is copied as is. Later batches are compared by exact package name against
     * the existing list, and only new ones are appended in arrival order, so page 2 repeating an
     * item from page 1 adds nothing. Local filters are merged afterwards.
     */
    private void appendFilters(ArrayList<FilterItemWrapper> newFilters) {

        if (filterList.size() == 0) {
            for (FilterItemWrapper filterWrapper : newFilters) {
                FilterInfo filterInfo = filterWrapper.getFilterInfo();
                filterList.add(filterInfo);
            }
        } else {

            ArrayList<FilterInfo> tempList = new ArrayList<FilterInfo>();

            for (FilterItemWrapper filterWrapper : newFilters) {

                FilterInfo filterInfo = filterWrapper.getFilterInfo();
                boolean isExist = false;

                for (int index = 0; index < filterList.size(); index++) {
                    FilterInfo temp = filterList.get(index);
                    if (filterInfo.getPackageName().equals(temp.getPackageName())) {
                        isExist = true;
                        break;
                    }
                }

                if (isExist == false) {
                    tempList.add(filterInfo);
                }
            }

            filterList.addAll(tempList);
        }

        mergeLocalFilters();
    }

    /**
     * Duplicates are judged by FilterInfo's equals and hashCode, and the list's order is lost
     * because HashSet keeps none.
     */
    public void removeDuplicate() {
        HashSet<FilterInfo> uniqueFilters = new HashSet<FilterInfo>(filterList);
        filterList.clear();
        filterList.addAll(uniqueFilters);
    }

    /**
     * Each local filter whose name is not in filterList (ignoring case) is copied into a
     * FilterInfo of TYPE_LOCAL. Inserting at index 0 reverses them: local A and B, both missing,
     * are appended as B then A. The name check keeps repeated calls from adding them twice.
     */
    private void mergeLocalFilters() {
        ArrayList<FilterState> filterStoreFilters = FilterDataStore.getInstance().getLocalFilters();
        ArrayList<FilterInfo> tempList = new ArrayList<FilterInfo>();
        for (FilterState localFilter : filterStoreFilters) {
            if (!containsFilter(localFilter)) {
                FilterInfo temp = new FilterInfo();
                temp.setId(localFilter.getId());
                temp.setName(localFilter.getName());
                temp.setIconUrl(localFilter.getIconUrl());
                temp.setPreviewUrl(localFilter.getPreviewUrl());
                temp.setType(FilterState.TYPE_LOCAL);
                temp.setUnlocked(localFilter.isUnlocked());
                temp.setPackageName(localFilter.getPackageName());
                temp.setColor(localFilter.getColor());
                temp.setSize(localFilter.getSize());
                temp.setLabelType(localFilter.getLabelType());
                temp.setVersion(localFilter.getVersion());
                temp.setDownloadUrl(localFilter.getDownloadUrl());
                tempList.add(0, temp);
            }
        }
        filterList.addAll(tempList);
    }

    private boolean containsFilter(FilterState filterState) {
        boolean contains = false;
        for (FilterInfo filter : filterList) {
            if (filter.getName().equalsIgnoreCase(filterState.getName())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Builds the two top tabs, then the pages, then the colors; updateTabColors reads the tab
     * views that addTabViews creates, so the order matters.
     */
    private void initTabs() {
        tabTitles.add(getResources().getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionBar_TabText_Inverse));
        tabTitles.add(getResources().getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionBar_TabView));

        currentPage = 0;
        addTabViews();
        initPages();
        updateTabColors();
    }

    private void initPages() {
        pageViews = new ArrayList<View>();
        initFirstPage();
        initSecondPage();

        // currentPage is 0 here, so the pager opens on the new-filters list; the listener is
        // attached after that so the initial selection does not trigger a load.
        viewPager.setAdapter(new PageAdapter(pageViews));
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void initFirstPage() {
        firstPageView = inflater.inflate(R.layout.dt, null);
        firstPageList = (XListView) firstPageView.findViewById(R.id.um);
        filterAdapter = new FilterListAdapter(this, new ArrayList<FilterInfo>());
        firstPageList.setAdapter(filterAdapter);
        pageViews.add(firstPageView);
        // The spinner is looked up in the activity layout, not in the inflated page.
        loadingView = (ProgressView) findViewById(R.id.uv);
        // Load-more stays off until refreshFilterPage has items to show; the hot list below
        // enables it from the start.
        firstPageList.setPullLoadEnable(false);
        firstPageList.setXListViewListener(this);
        firstPageList.setDivider(null);
        firstPageList.setPullRefreshEnable(false);
    }

    private void initSecondPage() {

        View secondPageView = inflater.inflate(R.layout.ds, null);
        hotAdapter = new FilterListAdapter(this, new ArrayList<FilterInfo>());

        XListView hotList = (XListView) secondPageView.findViewById(R.id.uk);
        hotList.setAdapter(hotAdapter);
        pageViews.add(secondPageView);

        hotList.setPullLoadEnable(true);
        hotList.setXListViewListener(this);
        hotList.setDivider(null);
        hotList.setPullRefreshEnable(false);
    }

    /**
     * Merges local filters first, so a page with no remote results can still show items. On top
     * tab 0 an empty list shows the no-more view; otherwise the adapter gets filterList itself and
     * the native ad may be inserted.
     */
    private void refreshFilterPage() {

        mergeLocalFilters();

        if (filterList.size() < 1 && currentPage == 0) {
            showNoMoreFilters();
        } else {
            firstPageList.setPullLoadEnable(true);
            hideEmptyView();
            filterAdapter.setData(filterList);

            showNativeAd();
        }
    }

    /**
     * Handles the finish and unlock broadcasts. A finished pip download only refreshes the pip
     * page; any other filter is recorded as downloaded and its DownloadManager status is set to 4.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DOWNLOAD_FINISH);
        intentFilter.addAction(ACTION_DOWNLOAD_UNLOCK);

        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent data) {

                    if (ACTION_DOWNLOAD_FINISH.equals(data.getAction())) {
                        FilterInfo filterInfo = (FilterInfo) data.getSerializableExtra("contentInfoBO");
                        if (filterInfo.isPip()) {
                            pipPage.refresh();
                        } else {
                            addLocalFilter(filterInfo);
                            DownloadManager.getInstance().setStatus(filterInfo.getPackageName(), 4);
                        }
                    } else if (ACTION_DOWNLOAD_UNLOCK.equals(data.getAction())) {
                        String packageName = data.getStringExtra("packageName");
                        markUnlocked(packageName);
                    }
                }
            };
        }

        registerReceiver(downloadReceiver, intentFilter);

    }

    /**
     * Unlocks the first filterList entry with this exact package name and clears its label type;
     * in hotItems only the unlocked flag is set. Adapters are not notified here, so callers that
     * need a redraw do that themselves.
     */
    private void markUnlocked(String packageName) {
        try {
            if (filterList != null && filterList.size() > 0) {
                for (FilterInfo filterInfo : filterList) {
                    if (filterInfo.getPackageName().equals(packageName)) {
                        filterInfo.setUnlocked(true);
                        filterInfo.setLabelType(0);
                        break;
                    }
                }
            }

            if (hotItems != null && hotItems.size() > 0) {
                for (FilterItemWrapper tempWrapper : hotItems) {
                    if (tempWrapper.getFilterInfo().getPackageName().equals(packageName)) {
                        tempWrapper.getFilterInfo().setUnlocked(true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty pages are skipped, so hotItems only grows.
     */
    private void appendHotItems(ArrayList<FilterItemWrapper> resultItems) {
        if (resultItems != null && resultItems.size() > 0) {
            hotItems.addAll(resultItems);
        }
    }

    /**
     * Flattens the wrappers into a new list for the adapter each time. The empty view appears only
     * when there are no hot items and top tab 1 is selected.
     */
    private void refreshHotPage() {
        ArrayList<FilterInfo> tempList = new ArrayList<FilterInfo>();
        for (FilterItemWrapper wrapper : hotItems) {
            tempList.add(wrapper.getFilterInfo());
        }

        View pageView = pageViews.get(viewPager.getCurrentItem());
        XListView hotList = (XListView) pageView.findViewById(R.id.uk);

        if (hotItems.size() < 1 && currentPage == 1) {
            showNoMoreFilters();
        } else {
            if (hotList != null) {
                hotList.setPullLoadEnable(true);
            }
            hideEmptyView();
            hotAdapter.setData(tempList);
        }
    }

    /**
     * Each tab cell holds one centered title, its index stored as the view tag; onClick reads that
     * tag to switch pages.
     */
    private void addTabViews() {
        for (int index = 0; index < tabTitles.size(); index++) {
            RelativeLayout tabLayout = new RelativeLayout(this);
            TextView titleText = new TextView(this);
            titleText.setText(tabTitles.get(index));
            titleText.setTextSize(15);
            titleText.setTextColor(getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            tabLayout.addView(titleText, textParam);

            int width = (int) (screenWidth / tabCount + 0.5f);
            int height = getResources().getDimensionPixelOffset(R.dimen.gy);

            tabContainer.addView(tabLayout, width, height);

            tabLayout.setOnClickListener(this);
            tabLayout.setTag(index);
        }
    }

    /**
     * Highlights the title of currentPage and greys the others; the size set here replaces the
     * size used when the tabs were built.
     */
    private void updateTabColors() {

        for (int index = 0; index < tabTitles.size(); index++) {
            RelativeLayout tabLayout = (RelativeLayout) tabContainer.getChildAt(index);
            TextView titleText = (TextView) tabLayout.getChildAt(0);

            if (index == currentPage) {
                titleText.setTextColor(getEmphasisColor());
            } else {
                titleText.setTextColor(getThemeColor(R.color.store_select_banner_text_color));
            }
            titleText.setTextSize(14);
        }

    }

    private void resetPageState() {

    }

    /**
     * Runs after every top-tab switch. The new tab reuses its items if it has them, or else
     * requests page 1 and shows the spinner. If a request is already running, only the spinner is
     * shown when the tab is still empty.
     */
    private void onPageChanged() {

        updateTabColors();
        stopLoadingAnim();
        hideEmptyView();

        int tabIndex = viewPager.getCurrentItem();
        if (tabIndex == 0) {

            if (loadingNewList != true) {
                if (filterList != null && filterList.size() >= 1) {
                    refreshFilterPage();
                } else {
                    startLoadingAnim();
                    requestNewList(1, tabIndex, MODULE_ID);
                }
            } else {
                if (filterList == null || filterList.size() < 1) {
                    startLoadingAnim();
                }
            }

        } else if (tabIndex == 1) {
            // The hot tab depends on the child modules received with the new list; without them it
            // only shows the no-more view.
            if (moduleGroups == null || moduleGroups.size() < 1) {
                showNoMoreFilters();
                return;
            }

            if (loadingHotList != true) {
                if (hotItems != null && hotItems.size() >= 1) {
                    refreshHotPage();
                } else {
                    startLoadingAnim();
                    // The hot module id comes from the second child module only when exactly two
                    // arrived and a filter group exists; otherwise -1 is sent.
                    int hotModuleId = -1;
                    if (cachedGroup != null && moduleGroups != null && moduleGroups.size() == 2) {
                        hotModuleId = moduleGroups.get(1).getModuleId();
                    }

                    requestHotList(1, tabIndex, hotModuleId);
                }
            } else {
                if (hotItems == null || hotItems.size() < 1) {
                    startLoadingAnim();
                }
            }
        }

        EventTracker.trackPosition("fstore_tab", "-1", currentPage + 1);
    }

    /**
     * The four bottom tab ids switch whole sections. Any other view must be one of the top tab
     * cells, whose Integer tag is the pager index.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.uy) {
            selectTab(PAGE_FILTER);
            return;
        } else if (id == R.id.v2) {
            selectTab(PAGE_STICKER);
            return;
        } else if (id == R.id.v6) {
            selectTab(PAGE_THEME);
            return;

        } else if (id == R.id.v_) {
            selectTab(PAGE_PIP);
            return;
        } else {
            viewPager.setCurrentItem((Integer) v.getTag());
            onPageChanged();
        }
    }

    /**
     * Shows one section and hides the other three, checks its tab icon, sets the title, hides that
     * tab's dot, and colors the labels from the default palette or the theme's checked and
     * unchecked colors. The sticker, theme and pip sections first ask loadTabData for their module
     * ids.
     */
    private void selectTab(int currentIndex) {
        currentTab = currentIndex;

        clearRedDot(currentTab);

        if (currentTab == PAGE_FILTER) {
            filterPanel.setVisibility(View.VISIBLE);
            stickerPage.setVisibility(View.GONE);
            themePage.setVisibility(View.GONE);
            pipPage.setVisibility(View.GONE);
            filterTab.setChecked(true);
            stickerTab.setChecked(false);
            themeTab.setChecked(false);
            pipTab.setChecked(false);
            titleText.setText(R.string.r5);
            filterTabDot.setVisibility(View.GONE);
            if (isDefaultTheme()) {
                int grey = getResources().getColor(R.color.store_bottom_banner_text_color);
                filterTabText.setTextColor(getEmphasisColor());
                stickerTabText.setTextColor(grey);
                themeTabText.setTextColor(grey);
                pipTabText.setTextColor(grey);
            } else {
                int grey = getThemeColor(R.color.store_bottom_banner_text_color);
                int rightColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(rightColor);
                stickerTabText.setTextColor(grey);
                themeTabText.setTextColor(grey);
                pipTabText.setTextColor(grey);
            }

            EventTracker.trackClick("store_check_filter");
        } else if (currentTab == PAGE_STICKER) {
            loadTabData();
            stickerPage.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.GONE);
            themePage.setVisibility(View.GONE);
            pipPage.setVisibility(View.GONE);
            filterTab.setChecked(false);
            stickerTab.setChecked(true);
            themeTab.setChecked(false);
            pipTab.setChecked(false);
            titleText.setText(R.string.rk);
            stickerTabDot.setVisibility(View.GONE);
            if (isDefaultTheme()) {
                int grey = getResources().getColor(R.color.store_bottom_banner_text_color);
                filterTabText.setTextColor(grey);
                stickerTabText.setTextColor(getEmphasisColor());
                themeTabText.setTextColor(grey);
                pipTabText.setTextColor(grey);
            } else {
                int grey = getThemeColor(R.color.store_bottom_banner_text_color);
                int rightColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(grey);
                stickerTabText.setTextColor(rightColor);
                themeTabText.setTextColor(grey);
                pipTabText.setTextColor(grey);
            }

            EventTracker.trackClick("store_check_sticker");
        } else if (currentTab == PAGE_THEME) {
            loadTabData();
            themePage.setVisibility(View.VISIBLE);
            stickerPage.setVisibility(View.GONE);
            filterPanel.setVisibility(View.GONE);
            pipPage.setVisibility(View.GONE);
            filterTab.setChecked(false);
            stickerTab.setChecked(false);
            themeTab.setChecked(true);
            pipTab.setChecked(false);
            titleText.setText(R.string.ro);
            themeTabDot.setVisibility(View.GONE);
            if (isDefaultTheme()) {
                int grey = getResources().getColor(R.color.store_bottom_banner_text_color);
                filterTabText.setTextColor(grey);
                stickerTabText.setTextColor(grey);
                themeTabText.setTextColor(getEmphasisColor());
                pipTabText.setTextColor(grey);
            } else {
                int grey = getThemeColor(R.color.store_bottom_banner_text_color);
                int rightColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(grey);
                stickerTabText.setTextColor(grey);
                themeTabText.setTextColor(rightColor);
                pipTabText.setTextColor(grey);
            }

            EventTracker.trackClick("store_check_theme");
        } else if (currentTab == PAGE_PIP){
            loadTabData();
            stickerPage.setVisibility(View.GONE);
            filterPanel.setVisibility(View.GONE);
            themePage.setVisibility(View.GONE);
            pipPage.setVisibility(View.VISIBLE);
            filterTab.setChecked(false);
            stickerTab.setChecked(false);
            themeTab.setChecked(false);
            pipTab.setChecked(true);
            titleText.setText(R.string.rh);
            pipTabDot.setVisibility(View.GONE);
            if (isDefaultTheme()) {
                int grey = getResources().getColor(R.color.store_bottom_banner_text_color);
                filterTabText.setTextColor(grey);
                stickerTabText.setTextColor(grey);
                themeTabText.setTextColor(grey);
                pipTabText.setTextColor(getEmphasisColor());
            } else {
                int grey = getThemeColor(R.color.store_bottom_banner_text_color);
                int rightColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(grey);
                stickerTabText.setTextColor(grey);
                themeTabText.setTextColor(grey);
                pipTabText.setTextColor(rightColor);
            }

            EventTracker.trackClick("store_check_pip");
        }
    }

    /**
     * Four cases: nothing loaded and nothing in flight starts one shared module request; cached
     * data is reused at once; a request in flight only shows the current page's spinner; otherwise
     * the error view is shown. Module indexes are fixed: 1 stickers, 2 themes, 3 pip (only when
     * more than three modules exist).
     */
    private void loadTabData() {
        if (!extraLoading && extraData == null) {
            extraLoading = true;

            if (currentTab == PAGE_STICKER) {
                stickerPage.startCenterProgressView();
            } else if (currentTab == PAGE_THEME) {
                themePage.startCenterProgressView();
            } else if (currentTab == PAGE_PIP) {
                pipPage.startCenterProgressView();
            }

            ExtraNetUtil.getInstance().requestModules(new ExtraDataCallback<ArrayList<ExtraGroup>>() {
                @Override
                public void onResult(int response, ArrayList<ExtraGroup> data, int currPage, int maxPage, int moduleID, boolean isPopulars) {
                    // The callback checks currentTab when it runs, so the result goes to whichever
                    // section is selected then, not the one that asked.
                    extraLoading = false;
                    if (currentTab == PAGE_STICKER) {
                        stickerPage.stopCenterProgressView();
                    } else if (currentTab == PAGE_THEME) {
                        themePage.stopCenterProgressView();
                    } else if (currentTab == PAGE_PIP) {
                        pipPage.stopCenterProgressView();
                    }

                    if (response == 1) {
                        if (data == null || data.isEmpty()) {
                            return;
                        }

                        ArrayList<ExtraModule> extras = data.get(0).getModules();
                        // A response with fewer than three modules is dropped without caching, so
                        // the next tab switch requests again.
                        if (extras == null || extras.size() < 3) {
                            return;
                        }
                        extraData = data;

                        if (currentTab == PAGE_STICKER) {
                            stickerPage.getData(extras.get(1).getModuleId(), 1, 0, true);
                        } else if (currentTab == PAGE_THEME) {
                            themePage.getData(extras.get(2).getModuleId(), 1, 0, true);
                        } else if (currentTab == PAGE_PIP && extras.size() > 3) {
                            pipPage.getData(extras.get(3).getModuleId(), 1, 0, true);
                        }

                    } else {

                        if (currentTab == PAGE_STICKER) {
                            stickerPage.showErrorView();
                        } else if (currentTab == PAGE_THEME) {
                            themePage.showErrorView();
                        } else if (currentTab == PAGE_PIP) {
                            pipPage.showErrorView();
                        }
                    }
                }
            }, this);
        } else if (extraData != null) {
            ArrayList<ExtraModule> extras = extraData.get(0).getModules();
            if (extras == null || extras.size() < 3) {
                return;
            }
            if (currentTab == PAGE_STICKER) {
                stickerPage.getData(extras.get(1).getModuleId(), 1, 0, true);
            } else if (currentTab == PAGE_THEME) {
                themePage.getData(extras.get(2).getModuleId(), 1, 0, true);
            }  else if (currentTab == PAGE_PIP && extras.size() > 3) {
                pipPage.getData(extras.get(3).getModuleId(), 1, 0, true);
            }
        } else if (extraLoading) {
            if (currentTab == PAGE_STICKER) {
                stickerPage.startCenterProgressView();
            } else if (currentTab == PAGE_THEME) {
                themePage.startCenterProgressView();
            } else if (currentTab == PAGE_PIP) {
                pipPage.startCenterProgressView();
            }
        } else {
            if (currentTab == PAGE_STICKER) {
                stickerPage.showErrorView();
            } else if (currentTab == PAGE_THEME) {
                themePage.showErrorView();
            }  else if (currentTab == PAGE_PIP) {
                pipPage.showErrorView();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same one-time subscription offer as the top back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showSubscriptionIfNeeded()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        if (entryFlag == -1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // The subscription dialog gets the result first; if it handles it, nothing else runs.
        if (subscriptionDialog != null && subscriptionDialog.onActivityResult(requestcode, resultcode, data)) {
            return;
        }
        // Relays the chosen item's name, package name and type flag to this activity's caller
        // under result 123, then closes. The extras are read from data without a null check.
        if ((requestcode == APPLY_REQUEST_CODE || requestcode == 3001) && resultcode == 123) {
            Intent intent = new Intent();
            String name = data.getStringExtra("name");
            String packageName = data.getStringExtra("packageName");
            int typeFlag = data.getIntExtra(INTO_TYPE_FLAG, -1);
            intent.putExtra("extra_name", name);
            intent.putExtra("extra_package_name", packageName);
            intent.putExtra(INTO_TYPE_FLAG, typeFlag);
            setResult(123, intent);
            finish();
        } else if (requestcode == 3001 && (resultcode == 3002 || resultcode == 3003)) {
            // Result 3002 carries deleted filters that are dropped from selectedFilters before the
            // list is rebuilt; result 3003 only refreshes the pip page when something was deleted.
            ArrayList<FilterState> deletedFilters = (ArrayList<FilterState>) data.getSerializableExtra("mDeleteLocalFilterList");
            if (resultcode == 3002) {
                if (deletedFilters != null && deletedFilters.size() > 0) {
                    for (FilterState filterState : deletedFilters) {
                        removeLocalFilter(filterState.getPackageName());
                    }
                    refreshFilterPage();
                }
            } else if(resultcode == 3003) {
                if (deletedFilters != null && deletedFilters.size() > 0) {
                    pipPage.refresh();
                }
            }
        } else if (requestcode == 1009) {
            if (extraPayHelper != null && payType == 1) {
                extraPayHelper.onActivityResult(requestcode, resultcode, data);
            } else if (filterPayHelper != null && payType == 0) {
                filterPayHelper.onActivityResult(requestcode, resultcode, data);
            }
        }
    }

    /**
     * The callback wraps adLoadListener; any exception while starting the load is only printed.
     */
    private void loadAd() {
        try {
            AdController.getInstance().loadFilterStoreAd(new AdLoadCallback(adLoadListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the ad as a header of the new-filters list only when that list has items, the ad was
     * not shown before, and the loaded NativeAd has a title. The show statistic is reported just
     * before inflation. A click removes the header again.
     */
    private void showNativeAd() {
        try {
            if (filterList != null && filterList.size() > 0 && !adShown) {
                if (adNative != null) {

                    if (!TextUtils.isEmpty(adNative.getAdTitle())) {

                        if (adWrapper != null && adModuleItem != null) {
                            AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem,
                                    adWrapper, null);
                        }

                        LayoutInflater inflater = LayoutInflater.from(this);
                        final View adView = inflater.inflate(R.layout.filter_store_ad_view, null);
                        TextView adTitle = (TextView) adView.findViewById(R.id.u8);
                        KPNetworkImageView adImage = (KPNetworkImageView) adView.findViewById(R.id.u4);
                        ImageView adFlag = (ImageView) adView.findViewById(R.id.u9);
                        Button adCallBack = (Button) adView.findViewById(R.id.ty);
                        RelativeLayout adDetail = (RelativeLayout) adView.findViewById(R.id.u6);
                        adTitle.setText(adNative.getAdTitle());
                        NativeAd.Image tempImage = adNative.getAdCoverImage();
                        adImage.setImageUrl(tempImage != null ? tempImage.getUrl() : null);

                        adFlag.setImageResource(R.drawable.filter_store_ad_flag);
                        adCallBack.setText(adNative.getAdCallToAction());
                        adCallBack.setBackgroundResource(R.drawable.filter_store_download_finish);
                        adNative.registerViewForInteraction(adDetail);

                        adNative.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                InitUtils.onAdLoaded(ad);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                InitUtils.onAdClick(ad);
                                firstPageList.removeHeaderView(adView);

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });

                        firstPageList.addHeaderView(adView);
                        adShown = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored red dot marks one bottom tab by page index; the filter tab also gets a dot whenever
     * FilterManager reports new filters.
     */
    private void updateRedDots() {
        if (HomeCoverPrefs.hasStoreRedDot()) {
            int position = HomeCoverPrefs.getStoreRedDotTab();

            if (position == PAGE_FILTER) {
                filterTabDot.setVisibility(View.VISIBLE);
            } else if (position == PAGE_STICKER) {
                stickerTabDot.setVisibility(View.VISIBLE);
            } else if (position == PAGE_THEME) {
                themeTabDot.setVisibility(View.VISIBLE);
            } else if(position == PAGE_PIP) {
                pipTabDot.setVisibility(View.VISIBLE);
            }
        }

        if (FilterManager.hasNewFilterDot()) {
            filterTabDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the stored dot only when it belongs to the tab being opened; opening the filter tab
     * also clears the new-filter flag.
     */
    private void clearRedDot(int index) {
        if (HomeCoverPrefs.hasStoreRedDot() && HomeCoverPrefs.getStoreRedDotTab() == index) {
            HomeCoverPrefs.setStoreRedDot(false);
        }

        if (index == PAGE_FILTER && FilterManager.hasNewFilterDot()) {
            FilterManager.clearNewFilterDot();
        }
    }

    /**
     * Records payType 1 before paying so the 1009 result goes to extraPayHelper.
     */
    public void pay(ExtraItem item) {
        if (extraPayHelper == null) {
            extraPayHelper = new ExtraPayHelper(this);
        }
        payType = 1;
        extraPayHelper.pay(item);
    }

    /**
     * Records payType 0 before paying so the 1009 result goes to filterPayHelper.
     */
    public void pay(FilterInfo item) {
        if (filterPayHelper == null) {
            filterPayHelper = new FilterPayHelper(this);
        }
        payType = 0;
        filterPayHelper.pay(item);
    }

    /**
     * The state listener is attached only once, when the helper is first created, and routes the
     * reward flow back into the subscription dialog or the pay methods.
     */
    public void payCoin(Object object) {
        if (coinPayHelper == null) {
            coinPayHelper = new VideoRewardHelper(this);
            coinPayHelper.setStateListener(coinPayListener);
        }
        coinPayHelper.unlock(object);
    }

    public static boolean getIsFromEdit() {
        return fromEdit;
    }

    /**
     * Recolors panels, section pages, bottom tab icons and labels from the primary and emphasis
     * colors; the top tab titles are skipped until initTabs has built them.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        if (filterAdapter != null) {
            updateTabColors();
        }
        tabScrollView.setBackgroundColor(getPrimaryColor());
        tabIndicator.setBackgroundColor(getEmphasisColor());
        topPanel.setBackgroundColor(getPrimaryColor());
        stickerPage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        themePage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        pipPage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        filterTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        stickerTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        themeTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        pipTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        int grey = getThemeColor(R.color.store_bottom_banner_text_color);
        int rightColor = getEmphasisColor();
        if (filterTabText != null) {
            if (currentTab == PAGE_FILTER) {
                filterTabText.setTextColor(rightColor);
            } else {
                filterTabText.setTextColor(grey);
            }
        }
        if (stickerTabText != null) {
            if (currentTab == PAGE_STICKER) {
                stickerTabText.setTextColor(rightColor);
            } else {
                stickerTabText.setTextColor(grey);
            }
        }
        if (themeTabText != null) {
            if (currentTab == PAGE_THEME) {
                themeTabText.setTextColor(rightColor);
            } else {
                themeTabText.setTextColor(grey);
            }
        }
    }

    /**
     * Reapplies themed drawables and colors to every bar and button. The top tab loop runs only
     * after initTabs, because before that tabContainer has no children and getChildAt would return
     * null.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_panel_bg, R.drawable.primary_color));
        tabIndicator.setBackgroundColor(getThemeColor(R.color.store_select_banner_indicator_color, R.color.accent_color));
        tabScrollView.setBackgroundDrawable(getThemeDrawable(R.drawable.store_select_banner_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
        unlockButton.setImageDrawable(getThemeDrawable(R.drawable.store_unlock_icon));
        unlockButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        localButton.setImageDrawable(getThemeDrawable(R.drawable.store_local_icon));
        localButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        if (filterAdapter != null) {
            for (int i = 0; i < tabTitles.size(); i++) {
                RelativeLayout tabLayout = (RelativeLayout) tabContainer.getChildAt(i);
                TextView titleText = (TextView) tabLayout.getChildAt(0);

                if (i == currentPage) {
                    titleText.setTextColor(getThemeColor(R.color.store_select_banner_selected_text_color, R.color.accent_color));
                } else {
                    titleText.setTextColor(getThemeColor(R.color.store_select_banner_text_color));
                }
            }
        }
        bottomBanner.setBackgroundDrawable(getThemeDrawable(R.drawable.store_bottom_banner_bg, R.drawable.default_color));
        filterTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_filter_icon), getThemeDrawable(R.drawable.store_filter_selected_icon));
        stickerTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_sticker_icon), getThemeDrawable(R.drawable.store_sticker_selected_icon));
        themeTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_theme_icon), getThemeDrawable(R.drawable.store_theme_selected_icon));
        pipTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_pip_icon), getThemeDrawable(R.drawable.store_pip_selected_icon));
        int grey = getThemeColor(R.color.store_bottom_banner_text_color);
        int rightColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
        if (filterTabText != null) {
            if (currentTab == PAGE_FILTER) {
                filterTabText.setTextColor(rightColor);
            } else {
                filterTabText.setTextColor(grey);
            }
        }
        if (stickerTabText != null) {
            if (currentTab == PAGE_STICKER) {
                stickerTabText.setTextColor(rightColor);
            } else {
                stickerTabText.setTextColor(grey);
            }
        }
        if (themeTabText != null) {
            if (currentTab == PAGE_THEME) {
                themeTabText.setTextColor(rightColor);
            } else {
                themeTabText.setTextColor(grey);
            }
        }
        stickerPage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
        themePage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
        pipPage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
    }

    @Override
    public void onCurrentThemeUpdated(String packName) {
        super.onCurrentThemeUpdated(packName);
    }

    @Override
    public void onThemeUninstalled(String packName, boolean success) {
        super.onThemeUninstalled(packName, success);
        themePage.dealUninstall(packName);
    }

    @Override
    public void onThemeInstalled(String packName, boolean success) {
        super.onThemeInstalled(packName, success);
        themePage.dealInstall(packName);
    }

    @Override
    public void onStickerUninstalled(String packName, boolean success) {
        super.onStickerUninstalled(packName, success);
        stickerPage.dealUninstall(packName);
    }

    @Override
    public void onStickerInstalled(String packName, boolean success) {
        super.onStickerInstalled(packName, success);
        stickerPage.dealInstall(packName);
    }


    /**
     * Moves the top indicator with zero-length TranslateAnimations whose fill-after keeps the
     * offset. Scroll callbacks track the finger while dragging, and page selection snaps it and
     * loads the page's data.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            // Animates from the last tracked offset to the chosen tab, e.g. from 135 to 540 with
            // tabWidth 540 and position 1.
            Animation animation = new TranslateAnimation(indicatorFrom, tabWidth * position, 0, 0);
            indicatorTo = tabWidth * position;
            currentPage = position;
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(0);
                tabIndicator.startAnimation(animation);
                // Scrolls the tab strip so the tab before the selected one starts at the left
                // edge.
                tabScrollView.smoothScrollTo((currentPage - 1) * tabWidth, 0);
                resetPageState();
            }

            onPageChanged();
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

            // Only follows the finger while dragging. On the current page, offset 0.25 with
            // tabWidth 540 gives 135; when the current page is one to the right (page 1, position
            // 0, offset 0.75) it gives 540 - 135 = 405.
            if (pageSettling == false) {
                if (currentPage == position) {
                    indicatorFrom = tabWidth * currentPage + (int) (tabWidth * offset);
                }

                if ((currentPage == position + 1)) {
                    indicatorFrom = tabWidth * currentPage - (int) (tabWidth * (1 - offset));
                }

                Animation animation = new TranslateAnimation(indicatorTo, indicatorFrom, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(0);
                tabIndicator.startAnimation(animation);
                tabScrollView.invalidate();
                indicatorTo = indicatorFrom;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            if (state == ViewPager.SCROLL_STATE_DRAGGING) {

                pageSettling = false;

            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // Once released, the indicator stops following scroll events. If the pager returns
                // to the same page, it snaps back to that tab's offset.
                pageSettling = true;
                indicatorTo = currentPage * tabWidth;
                if (viewPager.getCurrentItem() == currentPage) {
                    tabIndicator.clearAnimation();
                    Animation ani = new TranslateAnimation(indicatorFrom, currentPage * tabWidth, 0, 0);
                    ani.setFillAfter(true);
                    ani.setDuration(1);
                    tabIndicator.startAnimation(ani);
                    tabScrollView.invalidate();
                    indicatorFrom = currentPage * tabWidth;
                }
            }

        }
    }

    /**
     * Shows the subscription dialog with code 6 at most once: only while the shown flag is unset,
     * ads are enabled and the offer is due. The flag and time are stored first, and true tells
     * callers the back action was consumed.
     */
    private boolean showSubscriptionIfNeeded() {
        boolean handle = false;
        if (!AppPrefs.isBackSubscriptionShown() && AdEnabledChecker.isAdEnabled() && AppPrefs.isBackSubscriptionDue()) {
            AppPrefs.setBackSubscriptionShown(true);
            AppPrefs.setBackSubscriptionTime(System.currentTimeMillis());
            if (subscriptionDialog == null) {
                subscriptionDialog = new SubscriptionDialog(this);
            }
            subscriptionDialog.show(6);
            handle = true;
        }
        return handle;
    }

}
