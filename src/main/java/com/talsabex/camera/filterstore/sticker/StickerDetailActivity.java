/*
 * Shows the detail page for one sticker pack and runs everything that can happen on it: the
 * preview pager, the sticker grid with an optional native ad, recommendations, sharing, and the
 * download, unlock, purchase or open action. The sticker either arrives serialized in the
 * launching intent or, when only a map id is given, comes from a network request that must succeed
 * before initViews runs. One StickerBean in stickerInfo is the shared state. updateDownloadState,
 * clickDownload and the install callbacks refresh its installed and unlocked flags and repaint the
 * action button from them. Download, unlock, reward and ad results arrive through listener fields,
 * and each acts only on the sticker whose package name matches.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jb.zcamera.image.shareimage.ShareImageItem;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.ad.AdController;
import com.talsabex.camera.ad.AdEnabledChecker;
import com.talsabex.camera.ad.AdLoadCallback;
import com.talsabex.camera.ad.AdPlacement;
import com.talsabex.camera.ad.NativeAdViewFactory;
import com.talsabex.camera.ad.wrapper.FacebookAdWrapper;
import com.talsabex.camera.ad.wrapper.NativeAppInstallAdWrapper;
import com.talsabex.camera.ad.wrapper.NativeContentAdWrapper;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraLauncher;
import com.talsabex.camera.extra.bean.ExtraBean;
import com.talsabex.camera.extra.bean.ExtraBeanBuilder;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.talsabex.camera.extra.util.ExtraUnlockUtils;
import com.talsabex.camera.extra.util.ResultCallback;
import com.talsabex.camera.extra.util.UnlockHelper;
import com.talsabex.camera.filterstore.FilterStoreHelper;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.store.StickerResourceLoader;
import com.talsabex.camera.gallery.view.PasswordPagerAdapter;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.rate.RatePrompt;
import com.talsabex.camera.reward.VideoRewardHelper;
import com.talsabex.camera.store.bean.RecommendBean;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;
import com.talsabex.camera.utils.ActivityLauncher;
import com.talsabex.camera.utils.AppRater;
import com.talsabex.camera.utils.DialogUtils;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;
import com.ygy.mini.two.photo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the close, share and download views itself. Install and uninstall notices for
 * sticker packages arrive through the overridden callbacks of ZipInstalledNotifyActivity.
 */
public class StickerDetailActivity extends ZipInstalledNotifyActivity implements View.OnClickListener {

    /**
     * Entrance codes read from the intent and passed as strings into every store statistic and
     * into navigation. The two store codes default to -1 and the detail code defaults to 0;
     * onCreate may overwrite the detail code for cloud or push entries.
     */
    private int storeEntrance;
    private int moreStoreEntrance;
    private int detailStoreEntrance;

    /**
     * Server id used to fetch the sticker when none was serialized into the intent. A value of -1
     * with no StickerBean makes onCreate finish at once.
     */
    private int mapId;

    private View rootView;

    private ScrollView scrollView;

    private ImageView closeButton;

    private TextView titleText;

    private TextView priceText;

    private ImageView shareButton;

    /**
     * Pager sized in initViews to two thirds of the screen width in height. Its adapter wraps the
     * imageViews list built from the preview images.
     */
    private ViewPager imagePager;
    protected PasswordPagerAdapter imagePagerAdapter;

    private LinearLayout actionContainer;

    private GridView previewGrid;
    /**
     * Built only when the sticker has a sticker list. The ad callback also treats a null value as
     * "grid not ready" and skips building the ad view.
     */
    private StickerGridAdapter previewAdapter;

    /**
     * Created on the first Facebook share and kept, so later shares only reshow it and refresh its
     * picture.
     */
    private AlertDialog fbShareDialog;

    private ProgressBar downloadProgressBar;

    private LinearLayout downloadButton;

    private ImageView lockIcon;

    private TextView actionText;

    private View overlayView;

    /**
     * Share panel inflated lazily from a ViewStub the first time sharing is shown; shareGrid and
     * shareAdapter belong to it.
     */
    private View sharePanel;
    private GridView shareGrid;
    private com.jb.zcamera.image.shareimage.ShareToolAdapter shareAdapter;

    private LinearLayout recommendContainer;
    /**
     * Kept as a field because the recommendation request only holds it through a WeakReference.
     * This strong reference keeps it reachable until the result comes back while the activity
     * lives.
     */
    private ResultCallback<List<RecommendBean>> recommendListener;

    /**
     * Pages of the preview pager. The first page's drawable is reused as the picture in the
     * Facebook share dialog. The list stays null when the sticker has no preview images.
     */
    private ArrayList<View> imageViews;

    /**
     * The sticker shown. Its installed and unlocked flags are mutated in place by this screen as
     * states change.
     */
    private StickerBean stickerInfo;

    /**
     * unlockHelper, subscriptionHelper and purchaseHelper are all created on first use and
     * destroyed in onDestroy if they were created.
     */
    private UnlockHelper unlockHelper;

    private SubscriptionDialog subscriptionHelper;

    private VideoRewardHelper purchaseHelper;

    private com.talsabex.camera.filterstore.store.StoreShareHelper shareHelper;

    private FilterStoreHelper downloadHelper;

    private ProgressDialog loadingDialog;

    /**
     * Ad state filled by adLoadListener. adModuleDataItem and adWrapper are needed together for
     * the show and click statistics, and at most one of the three wrappers below is set by a
     * single load.
     */
    private BaseModuleDataItemBean adModuleDataItem;
    private SdkAdSourceAdWrapper adWrapper;
    private FacebookAdWrapper fbNativeAd;
    private NativeContentAdWrapper admobContentAd;
    private NativeAppInstallAdWrapper admobInstallAd;
    /**
     * Ad view built on the UI thread once an ad has loaded and handed to each sticker preview
     * popup; null until then.
     */
    private View adView;
    /**
     * Makes sure the ad show statistic is sent once per ad load. It is reset in loadAd and set on
     * the first popup opened while an ad view exists.
     */
    private boolean adShowStatSent;

    /**
     * Reacts to unlocks reported through the shared UnlockHelper listener list; it only acts on an
     * unlocked item with the same package as the shown sticker.
     */
    private UnlockHelper.UnlockListener unlockListener = new UnlockHelper.UnlockListener() {
        @Override
        public void onUnlock(boolean unlocked, ExtraBean unlockItem) {
            // Unlock events for other packages are ignored. Marking the bean unlocked before
            // updateDownloadState makes the button drop the lock icon.
            if (unlocked && unlockItem != null && unlockItem.getPackageName().equals(stickerInfo.getPackageName())) {
                stickerInfo.setUnlocked(true);
                updateDownloadState();
            }
        }
    };

    /**
     * Rewarded-video result listener registered on VideoRewardHelper.
     */
    private VideoRewardHelper.VideoRewardListener purchaseListener = new VideoRewardHelper.VideoRewardListener() {
        @Override
        public void onRewarded(final Object rewardData) {
            // The reward may be reported off the main thread, and updateDownloadState changes
            // views, so the check and the repaint run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an ExtraBean for this sticker's package unlocks it; any other reward
                    // object is ignored.
                    if (rewardData != null && rewardData instanceof ExtraBean
                            && ((ExtraBean) rewardData).getPackageName().equals(stickerInfo.getPackageName())) {
                        stickerInfo.setUnlocked(true);
                        updateDownloadState();
                    }
                }
            });
        }

        @Override
        public void onRewardFailed(Object rewardData) {
        }
    };

    /**
     * Listens to the state of the purchase prompt shown by showPurchase. State 0 opens the
     * subscription dialog and state 1 starts an unlock for the shown sticker; other states do
     * nothing.
     */
    private VideoRewardHelper.VideoRewardStateListener purchaseClickListener = new VideoRewardHelper.VideoRewardStateListener() {
        @Override
        public void onStateChanged(int state, Object item) {
            if (state == 0) {
                if (subscriptionHelper == null) {
                    subscriptionHelper = new SubscriptionDialog(StickerDetailActivity.this);
                }
                // The subscription dialog is created once and reused, and shown with the fixed
                // code 11.
                subscriptionHelper.show(11);
            } else if (state == 1) {
                if (item instanceof ExtraBean) {
                    if (unlockHelper == null) {
                        unlockHelper = new UnlockHelper(StickerDetailActivity.this);
                    }
                    // Unlocks stickerInfo itself, not the item passed in; the item only has to be
                    // an ExtraBean for this branch to run.
                    unlockHelper.unlock(stickerInfo);
                }
            }
        }
    };

    /**
     * Connects this screen to the shared DownloadManager, which matches listeners by the package
     * name and tag given here.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public String getPackageName() {
            // Null until the sticker is known, for example while the detail request of onCreate is
            // still pending.
            return stickerInfo != null ? stickerInfo.getPackageName() : null;
        }

        @Override
        public void onProgress(String pkgName, final int percent) {
            String currentPkgName = null;
            if (stickerInfo != null) {
                currentPkgName = stickerInfo.getPackageName();
            }
            // Progress of other packages' downloads is ignored so this button only shows its own
            // sticker.
            if (currentPkgName != null && currentPkgName.equals(pkgName)) {
                updateViewProgress(percent);
            }
        }

        @Override
        public void onFailed(String pkgName) {
            // onDownloadFailed changes views and shows a toast, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFailed();
                }
            });
        }

        @Override
        public String getTag() {
            // The tag is the class name, so it is the same for every instance of this activity.
            return StickerDetailActivity.class.getCanonicalName();
        }
    };

    /**
     * Guards against opening a second preview popup while one is shown; cleared by the popup's
     * dismiss listener.
     */
    private boolean popupShowing = false;

    /**
     * Reads the entrance codes and the sticker from the intent, then either finishes, fetches the
     * sticker by map id, or builds the page at once. Views and listeners are only set up once a
     * StickerBean exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.it);
        Intent intent = getIntent();
        // The two store codes default to -1 and the detail code to 0 when the extras are missing.
        storeEntrance = intent.getIntExtra("extra_store_entrance", -1);
        moreStoreEntrance = intent.getIntExtra("extra_more_store_entrance", -1);
        detailStoreEntrance = intent.getIntExtra("extra_detail_store_entrance", 0);
        stickerInfo = (StickerBean) intent.getSerializableExtra("extra_data");
        mapId = intent.getIntExtra("extra_map_id", -1);
        downloadHelper = new FilterStoreHelper(this);
        boolean wecloudEnter = intent.getBooleanExtra("extra_is_wecloud_enter", false);
        int pushType = intent.getIntExtra("com.jb.zcamera.extra.PUSH_TYPE", 0);
        // Cloud and push entries overwrite the detail entrance: a cloud entry sets 6, and
        // otherwise a push type of 1 sets 12. Only these two entries upload the "enter detail"
        // statistic here.
        if (wecloudEnter || pushType == 1) {
            if (wecloudEnter) {
                detailStoreEntrance = 6;
            } else {
                detailStoreEntrance = 12;
            }
            EventTracker.uploadStoreStatistic(
                    "n_store_enter_detail",
                    null,
                    String.valueOf(storeEntrance),
                    String.valueOf(2),
                    String.valueOf(detailStoreEntrance),
                    "-1",
                    String.valueOf(moreStoreEntrance),
                    String.valueOf(mapId));
        }
        // With neither a sticker nor a map id there is nothing to show, so the activity closes.
        if (stickerInfo == null && mapId == -1) {
            finish();
        } else if (stickerInfo == null) {
            // The loading dialog is cancelable, and cancelling it closes the activity rather than
            // leaving an empty page.
            loadingDialog = DialogUtils.showProgressDialog(this, true, false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    StickerDetailActivity.this.finish();
                }
            });
            // Fetches the sticker by map id; a result of 1 means success and any other value is
            // handled as a failure.
            StoreNetUtil.getInstance().requestStickerDetail(this, mapId, new ResultCallback<StickerBean>() {
                @Override
                public void onResult(int result, StickerBean info) {
                    try {
                        // The dialog is dismissed before either branch, so it never stays over the
                        // page or over the closing activity.
                        loadingDialog.dismiss();
                        if (result == 1) {
                            stickerInfo = info;
                            initViews();
                            // Listeners and the share helper are created only after initViews, so
                            // their callbacks never reach views that were not looked up yet.
                            UnlockHelper.addListener(unlockListener);
                            VideoRewardHelper.addListener(purchaseListener);
                            shareHelper = new com.talsabex.camera.filterstore.store.StoreShareHelper(StickerDetailActivity.this);
                        } else {
                            Toast.makeText(StickerDetailActivity.this, R.string.uf, Toast.LENGTH_SHORT).show();
                            // On failure the caller gets result code 100 with a "fail_entrance"
                            // extra of 1008 before the activity finishes.
                            Intent intent = new Intent();
                            intent.putExtra("fail_entrance", 1008);
                            setResult(100, intent);
                            finish();
                        }
                    } catch (Throwable ignore) {
                    }
                }
            });
        } else {
            // The sticker came with the intent, so the same setup as the fetch path runs right
            // away.
            initViews();
            UnlockHelper.addListener(unlockListener);
            VideoRewardHelper.addListener(purchaseListener);
            shareHelper = new com.talsabex.camera.filterstore.store.StoreShareHelper(StickerDetailActivity.this);
        }
    }

    /**
     * Looks up the views, fills the title, price, preview pager and sticker grid, starts the ad
     * and recommendation loads, and restores any download already running for this package.
     * stickerInfo must be non-null.
     */
    private void initViews() {
        // Recommendations are loaded for external stickers of source type 1, or for other stickers
        // with download type 1.
        if (this.stickerInfo instanceof ExternalStickerBean) {
            if (this.stickerInfo.isSourceType(1)) {
                loadRecommendations();
            }
        } else if (this.stickerInfo.getDownloadType() == 1) {
            loadRecommendations();
        }

        rootView = findViewById(R.id.g1);
        scrollView = (ScrollView) findViewById(R.id.ab3);

        closeButton = (ImageView) findViewById(R.id.ab9);

        imagePager = (ViewPager) findViewById(R.id.ab4);
        recommendContainer = (LinearLayout) findViewById(R.id.ab8);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imagePager.getLayoutParams();
        // The pager is full width and two thirds as tall; on a 1080 px wide screen that gives 1080
        // x 720.
        params.height = BitmapUtils.screenWidth * 2 / 3;
        params.width = BitmapUtils.screenWidth;
        imagePager.setLayoutParams(params);

        actionContainer = (LinearLayout) findViewById(R.id.ab5);
        priceText = (TextView) findViewById(R.id.ab7);
        titleText = (TextView) findViewById(R.id.t1);
        shareButton = (ImageView) findViewById(R.id.ab6);
        previewGrid = (GridView) findViewById(R.id.sx);

        downloadProgressBar = (ProgressBar) findViewById(R.id.ab1);
        downloadButton = (LinearLayout) findViewById(R.id.tn);

        lockIcon = (ImageView) findViewById(R.id.ab2);
        actionText = (TextView) findViewById(R.id.so);

        overlayView = findViewById(R.id.vs);

        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Touching the dim overlay closes the share panel and the overlay itself and consumes the
        // touch.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sharePanel.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                return true;
            }
        });

        // With no price the fixed text of R.string.y2 is shown. Otherwise the price is followed by
        // a space and the text of R.string.y3.
        titleText.setText(stickerInfo.getName());
        if (TextUtils.isEmpty(stickerInfo.getPrice())) {
            priceText.setText(R.string.y2);
        } else {
            priceText.setText(stickerInfo.getPrice() + " " + getResources().getString(R.string.y3));
        }

        // Sets the lock icon, action text and button background before anything else can change
        // them.
        updateDownloadState();

        int length = 0;
        if (stickerInfo.getPreviewImages() != null) {
            length = stickerInfo.getPreviewImages().length;
        }
        // Without preview images imageViews stays null and the pager gets no adapter.
        if (stickerInfo.getPreviewImages() != null) {
            imageViews = new ArrayList<View>(length);
            KPNetworkImageView imageView;
            if (stickerInfo instanceof ExternalStickerBean) {
                ExternalStickerBean stickerExternal = (ExternalStickerBean) stickerInfo;
                Resources resources;
                // Source type 0 loads resources by package name, and any other source type loads
                // them from the sticker's zip path. If neither yields resources, no pages are
                // added, but the pager still gets an adapter over an empty list.
                if (stickerExternal.isSourceType(0)) {
                    resources = StickerResourceLoader.getInstance().getResources(stickerExternal.getPackageName());
                } else {
                    resources = StickerResourceLoader.getInstance().getResources(stickerExternal.getZipPath(),
                            stickerExternal.getPackageName());
                }
                if (resources != null) {
                    for (int i = 0; i < length; i++) {
                        ImageView packImageView = new ImageView(this);
                        packImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Each preview image string is a drawable name looked up in the sticker's
                        // own package resources.
                        int resId = resources.getIdentifier(stickerInfo.getPreviewImages()[i], "drawable",
                                stickerExternal.getPackageName());
                        packImageView.setImageDrawable(resources.getDrawable(resId));
                        imageViews.add(packImageView);
                    }
                }
            } else {
                // Non-external stickers load each preview from a URL, showing the store default
                // colour until the image arrives.
                for (int i = 0; i < length; i++) {
                    imageView = new KPNetworkImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setDefaultImageResId(R.color.store_default_color);
                    imageView.setImageUrl(stickerInfo.getPreviewImages()[i]);
                    imageViews.add(imageView);
                }
            }
            imagePagerAdapter = new PasswordPagerAdapter(imageViews);
            imagePager.setAdapter(imagePagerAdapter);
        }

        // The ad and the sticker grid are only set up when the sticker has a sticker list, so
        // previewAdapter stays null otherwise.
        if (stickerInfo.getStickers() != null) {
            loadAd();

            // Four columns with five gaps of dimension kh. For example, a width of 1080 px and a
            // gap of 8 px give (1080 - 40) / 4 = 260 px per square cell.
            int itemSize = (BitmapUtils.screenWidth - getResources().getDimensionPixelSize(R.dimen.kh) * 5) / 4;
            previewAdapter = new StickerGridAdapter(StickerDetailActivity.this, stickerInfo, itemSize, itemSize);
            previewGrid.setAdapter(previewAdapter);
            previewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // popupShowing blocks a second popup while one is shown. The popup gets the
                    // current adView, which is still null if no ad has loaded yet.
                    if (!popupShowing) {
                        popupShowing = true;
                        final MainPagePopGifPopup popup = new MainPagePopGifPopup(
                                StickerDetailActivity.this, stickerInfo.getStickers(), position, adView);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popupShowing = false;
                            }
                        });
                        // Local stickers make the popup read images from the adapter's local
                        // source instead of the network.
                        if (previewAdapter.isLocal()) {
                            popup.setLocal(true, previewAdapter.getLocalSource());
                        }
                        popup.showMainPagePopGif(rootView, Gravity.CENTER, 0, 0);
                        // The ad show statistic is sent on the first popup that carries an ad
                        // view, and only when both ad statistic objects exist.
                        if (adView != null && !adShowStatSent) {
                            adShowStatSent = true;
                            if (adWrapper != null && adModuleDataItem != null) {
                                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(),
                                        adModuleDataItem, adWrapper, AdPlacement.STICKER_DETAIL);
                            }
                        }
                    }
                }
            });
        }
        // Posted to run after the pending layout of the newly filled pager and grid, so the page
        // opens scrolled to its top.
        previewGrid.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        // If this package is already being downloaded, for example after reopening the page, its
        // current progress is shown right away instead of the plain button state.
        DownloadManager.getInstance().addListener(downloadListener);
        String packageName = stickerInfo.getPackageName();
        int status = DownloadManager.getInstance().getState(stickerInfo.getPackageName());
        if (status != DownloadManager.STATE_NONE) {
            int progress = DownloadManager.getInstance().getProgress(packageName);
            updateViewProgress(progress);
        }

    }

    /**
     * Re-reads both install flags and repaints the lock icon, the action text and the button
     * background. Pay type 1 also depends on the unlocked state, and a lock found in
     * ExtraUnlockUtils is copied into the bean.
     */
    private void updateDownloadState() {
        // A sticker counts as installed via either flag: as an app on the device, or as a stored
        // record of type 1 in ExtraDataManager. isInstalled combines them.
        stickerInfo.setAppInstalled(ShareImageTools.getAppIsInstalled(this, stickerInfo.getPackageName()));
        stickerInfo.setZipInstalled(ExtraDataManager.getInstance().query(stickerInfo.getPackageName(), 1) != null);

        boolean installed = stickerInfo.isInstalled();
        if (stickerInfo.isPayType(1)) {
            if (installed) {
                // For an installed paid sticker the bean's own flag is checked first, then the
                // installed-unlock record, which also marks the bean unlocked so later checks skip
                // the lookup.
                if (stickerInfo.isUnlocked()) {
                    lockIcon.setVisibility(View.GONE);
                    actionText.setText(R.string.r0);
                } else if (ExtraUnlockUtils.getInstance().isInstalledUnlocked(
                        stickerInfo.getPackageName())) {
                    lockIcon.setVisibility(View.GONE);
                    stickerInfo.setUnlocked(true);
                    actionText.setText(R.string.r0);
                } else {
                    lockIcon.setVisibility(View.VISIBLE);
                    // Still locked: the lock icon shows and the action text comes from
                    // showLoadingText.
                    showLoadingText();
                }
                // The background depends only on the install state: the "begin" drawable when
                // installed, the "finish" drawable when not.
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            } else {
                // A paid sticker that is not installed uses isUnlocked instead of
                // isInstalledUnlocked for the stored unlock check.
                if (stickerInfo.isUnlocked()) {
                    lockIcon.setVisibility(View.GONE);
                    actionText.setText(R.string.r6);
                } else if (ExtraUnlockUtils.getInstance().isUnlocked(
                        stickerInfo.getPackageName())) {
                    lockIcon.setVisibility(View.GONE);
                    stickerInfo.setUnlocked(true);
                    actionText.setText(R.string.r6);
                } else {
                    lockIcon.setVisibility(View.VISIBLE);
                    showLoadingText();
                }
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            }
        } else {
            // Free stickers never show the lock. Only the install state picks the text and
            // background.
            lockIcon.setVisibility(View.GONE);
            if (installed) {
                actionText.setText(R.string.r0);
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            } else {
                actionText.setText(R.string.r6);
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            }
        }
    }

    private void showLoadingText() {
        actionText.setText(R.string.r8);
    }

    /**
     * Routes clicks from the close, share and download views by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ab9) {
            finish();
        } else if (id == R.id.ab6) {
            // Share
            showShareOptions();
            EventTracker.countEvent("custom_cli_s_sticker");
        } else if (id == R.id.tn) {
            // External stickers take the external branch of clickDownload, which never starts an
            // in-app download.
            clickDownload(stickerInfo instanceof ExternalStickerBean);
        }
    }

    /**
     * Decides what the action button does: open the sticker, open a link to get it, download it in
     * the app, or show the purchase prompt. Install flags are refreshed first so a change made
     * outside the app is seen. Each path that does not open the sticker uploads the same
     * "n_store_cli_down" statistic.
     */
    public void clickDownload(boolean externalDownloadState) {
        // marketFlag set to 1 means the sticker is obtained through a link rather than the in-app
        // DownloadManager.
        int marketFlag = 0;
        stickerInfo.setAppInstalled(ShareImageTools.getAppIsInstalled(this, stickerInfo.getPackageName()));
        stickerInfo.setZipInstalled(ExtraDataManager.getInstance().query(stickerInfo.getPackageName(), 1) != null);
        String pkgName = stickerInfo.getPackageName();
        boolean installStateFlag = stickerInfo.isInstalled();
        // Decide whether the sticker is opened through a link instead of being downloaded in the app
        if (externalDownloadState) {
            // External stickers only go through a link when their source type is 0.
            if (stickerInfo.isSourceType(0)) {
                marketFlag = 1;
            }
        } else {
            // For other stickers only download type 1 stays in the app. For example, types 2 and 3
            // both set marketFlag to 1.
            int downloadType = stickerInfo.getDownloadType();
            if (downloadType == 3) {
                marketFlag = 1;
            } else if (downloadType != 1) {
                marketFlag = 1;
            }
        }
        if (marketFlag != 0) {
            // Link path: a paid, locked sticker gets the purchase prompt. An unlocked or free
            // sticker opens if installed, or else opens its link.
            if (stickerInfo.isPayType(1)) {
                if (stickerInfo.isUnlocked()) {
                    if (installStateFlag) {
                        openSticker();
                    } else {
                        RatePrompt.onDownloadClick();
                        if (externalDownloadState) {
                            // External stickers link to the Google Play details page for their
                            // package name; other stickers use their download URL.
                            AppRater.openLink(StickerDetailActivity.this, "https://play.google.com/store/apps/details?id="
                                    + pkgName);
                        } else {
                            AppRater.openLink(StickerDetailActivity.this, stickerInfo.getDownloadUrl());
                        }
                        EventTracker.countEvent("custom_d_cli_d_sticker");
                        EventTracker.countEventWithEntry(
                                "custom_cli_down_sticker",
                                pkgName);
                        EventTracker.uploadStoreStatistic(
                                "n_store_cli_down",
                                pkgName,
                                String.valueOf(storeEntrance),
                                String.valueOf(2),
                                String.valueOf(3),
                                "-1",
                                String.valueOf(moreStoreEntrance),
                                String.valueOf(detailStoreEntrance));
                    }
                } else {
                    // Still locked, so the purchase prompt replaces any download; the click
                    // statistic is still uploaded.
                    showPurchase();
                    EventTracker.countEvent("custom_d_cli_b_sticker");
                    EventTracker.uploadStoreStatistic(
                            "n_store_cli_down",
                            pkgName,
                            String.valueOf(storeEntrance),
                            String.valueOf(2),
                            String.valueOf(3),
                            "-1",
                            String.valueOf(moreStoreEntrance),
                            String.valueOf(detailStoreEntrance));
                }
            } else {
                // Free sticker on the link path: open it if installed, otherwise open the link and
                // count the download click.
                if (installStateFlag) {
                    openSticker();
                } else {
                    RatePrompt.onDownloadClick();
                    if (externalDownloadState) {
                        AppRater.openLink(StickerDetailActivity.this, "https://play.google.com/store/apps/details?id="
                                + stickerInfo.getPackageName());
                    } else {
                        AppRater.openLink(StickerDetailActivity.this, stickerInfo.getDownloadUrl());
                    }
                    EventTracker.countEvent("custom_d_cli_d_sticker");
                    EventTracker.countEventWithEntry(
                            "custom_cli_down_sticker",
                            stickerInfo.getPackageName());
                    EventTracker.uploadStoreStatistic(
                            "n_store_cli_down",
                            pkgName,
                            String.valueOf(storeEntrance),
                            String.valueOf(2),
                            String.valueOf(3),
                            "-1",
                            String.valueOf(moreStoreEntrance),
                            String.valueOf(detailStoreEntrance));
                }
            }
        } else if (stickerInfo.isPayType(1)) {
            // In-app path for a paid sticker: it must be unlocked before startInAppDownload runs,
            // otherwise the purchase prompt shows.
            if (stickerInfo.isUnlocked()) {
                if (installStateFlag) {
                    openSticker();
                } else {
                    // External stickers never reach this in-app path, but the guard keeps them
                    // from starting an in-app download.
                    if (!externalDownloadState) {
                        startInAppDownload();
                    }
                    EventTracker.uploadStoreStatistic(
                            "n_store_cli_down",
                            pkgName,
                            String.valueOf(storeEntrance),
                            String.valueOf(2),
                            String.valueOf(3),
                            "-1",
                            String.valueOf(moreStoreEntrance),
                            String.valueOf(detailStoreEntrance));
                }
            } else {
                showPurchase();
                EventTracker.countEvent("custom_d_cli_b_sticker");
                EventTracker.uploadStoreStatistic(
                        "n_store_cli_down",
                        pkgName,
                        String.valueOf(storeEntrance),
                        String.valueOf(2),
                        String.valueOf(3),
                        "-1",
                        String.valueOf(moreStoreEntrance),
                        String.valueOf(detailStoreEntrance));
            }
        } else if (installStateFlag) {
            // Free, installed sticker on the in-app path: open it directly.
            openSticker();
        } else {
            // Free sticker not installed: start the in-app download.
            if (!externalDownloadState) {
                startInAppDownload();
            }
            EventTracker.uploadStoreStatistic(
                    "n_store_cli_down",
                    pkgName,
                    String.valueOf(storeEntrance),
                    String.valueOf(2),
                    String.valueOf(3),
                    "-1",
                    String.valueOf(moreStoreEntrance),
                    String.valueOf(detailStoreEntrance));
        }
    }

    /**
     * Creates the reward helper once, wires its state listener to purchaseClickListener, and shows
     * the purchase prompt for the current sticker.
     */
    private void showPurchase() {
        if (purchaseHelper == null) {
            purchaseHelper = new VideoRewardHelper(StickerDetailActivity.this);
            purchaseHelper.setStateListener(purchaseClickListener);
        }
        purchaseHelper.show(stickerInfo);
    }

    /**
     * Starts the DownloadManager download for the sticker, with a download dialog first when
     * AdEnabledChecker allows it. Progress then comes back through downloadListener.
     */
    private void startInAppDownload() {
        RatePrompt.onDownloadClick();
        // Paid stickers use the no-argument dialog and free ones pass true. The download starts
        // one second later so the dialog is on screen first.
        if (AdEnabledChecker.isEnabled()) {
            if (stickerInfo.isPayType(1)) {
                downloadHelper.showDownloadDialog();
            } else {
                downloadHelper.showDownloadDialog(true);
            }
            // Start the download a moment after the dialog appears
            downloadButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().startDownload(stickerInfo, 2);
                }
            }, 1000L);
        } else {
            // Without the dialog the download starts at once.
            DownloadManager.getInstance().startDownload(stickerInfo, 2);
        }
        EventTracker.countEvent("custom_d_cli_d_sticker");
        EventTracker.countEventWithEntry("custom_cli_down_sticker", stickerInfo.getPackageName());
    }

    /**
     * Opens the installed sticker where the user came from. An image-edit entrance goes to the
     * editor's emoji page, a camera entrance to the camera, and any other entrance to the main
     * screen, all with the package name.
     */
    private void openSticker() {
        if (StoreNavigator.Entrance.Store.isImageEdit(storeEntrance) || StoreNavigator.Entrance.Detail.isImageEdit(detailStoreEntrance)) {
            ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this,
                    stickerInfo.getPackageName());
        } else if (StoreNavigator.Entrance.Store.isCamera(storeEntrance) || StoreNavigator.Entrance.Detail.isCamera(detailStoreEntrance)) {
            CameraLauncher.startWithSticker(this, stickerInfo.getPackageName());
        } else {
            ActivityLauncher.startMainWithSticker(this, stickerInfo.getPackageName());
        }
        EventTracker.countEvent("custom_d_cli_a_sticker");
    }

    /**
     * Maps a percentage to the button. Below 0 resets the idle look, 0 shows the bar at 0%, 1 to
     * 99 shows "n%" on the progress drawable, and 100 or more shows the finished look. For
     * example, 45 shows "45%" and disables the button.
     */
    public void updateViewProgress(final int progress) {
        String btnText = "";
        // Negative progress restores the R.string.r6 text and re-enables the button, matching the
        // not-installed idle state.
        if (progress < 0) {
            btnText = getResources().getString(R.string.r6);
            this.downloadProgressBar.setVisibility(View.GONE);
            this.downloadProgressBar
                    .setBackgroundResource(R.drawable.filter_store_download_finish);
            this.downloadButton
                    .setBackgroundResource(R.drawable.filter_store_download_finish);// 背景
            this.downloadButton.setEnabled(true);
        } else if (progress == 0) {// 提交了下载任务
            // The button is disabled from the moment the task is submitted, so a second tap cannot
            // queue another download.
            btnText = progress + "%";
            this.downloadProgressBar.setVisibility(View.VISIBLE);
            this.downloadProgressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            this.downloadProgressBar.setProgress(progress);
            this.downloadButton
                    .setBackgroundResource(R.drawable.filter_store_download_finish);// 背景
            this.downloadButton.setEnabled(false);

        } else if (progress >= 0 && progress < 100) {// 下载中
            // The progress drawable is set on every update while downloading.
            btnText = progress + "%";
            this.downloadProgressBar.setVisibility(View.VISIBLE);
            this.downloadProgressBar
                    .setBackgroundResource(R.drawable.filter_store_download_default);
            this.downloadProgressBar.setProgress(progress);
            this.downloadProgressBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.filter_details_progress_selector));
            this.downloadButton.setBackgroundResource(R.drawable.filter_store_btn_selector);// 背景
            this.downloadButton.setEnabled(false);
        } else if (progress >= 100) {// 下载完成
            // At 100 or above the bar hides and the button is clickable again with the "begin"
            // background.
            btnText = getResources().getString(com.retipuj.R.style.Widget_AppCompat_ImageButton);
            this.downloadProgressBar.setVisibility(View.GONE);
            this.downloadProgressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
            this.downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            this.downloadButton.setEnabled(true);
        }
        // The download dialog is updated through runOnUiThread because this method may be called
        // from the download listener.
        this.actionText.setText(btnText);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadHelper.updateProgress(progress);
            }
        });
    }

    /**
     * Puts the button back into its clickable R.string.r6 state, tells the download dialog, and
     * shows a toast.
     */
    private void onDownloadFailed() {
        downloadButton.setEnabled(true);
        actionText.setText(R.string.r6);
        downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
        downloadHelper.onDownloadFailed();
        Toast.makeText(this, com.retipuj.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Header, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }

    /**
     * Results go first to the subscription dialog, which can consume them. Request code 1009 goes
     * to the unlock helper, and every other result goes to the share helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (subscriptionHelper != null && subscriptionHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == 1009) {
            if (unlockHelper != null) {
                unlockHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // The share helper decides from the result whether to continue with the Facebook
            // dialog or the system share sheet; a cancel does nothing.
            shareHelper.onActivityResult(requestCode, resultCode, data, new com.talsabex.camera.filterstore.store.StoreShareHelper.ShareCallback() {

                @Override
                public void onFacebookShare() {
                    showFbShareDialog();
                }

                @Override
                public void onSystemShare() {
                    showShareSheet();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * With Facebook installed the share helper handles sharing first; otherwise the in-page share
     * sheet opens directly.
     */
    private void showShareOptions() {
        final boolean sysHasFacebook = ShareImageTools.isFacebookInstalled(this);
        if (sysHasFacebook) {
            shareHelper.share(this);
        } else {
            showShareSheet();
        }
    }

    /**
     * Opens the panel with the larger bottom padding and the short list of share tools.
     */
    private void showShareSheet() {
        showSharePanel(true);
        updateShareGrid(true);
    }

    /**
     * Shows a Facebook share dialog with the sticker's first preview image. The dialog is built
     * once and reused. Any exception is printed and dropped, so a failure here does not close the
     * page.
     */
    private void showFbShareDialog() {
        try {
            // First use: build the dialog. The positive button shares a link post and the negative
            // button only closes it.
            if (fbShareDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StickerDetailActivity.this);
                View alertDialogView = getLayoutInflater().inflate(R.layout.j1, null, false);
                TextView messageTextView = (TextView) alertDialogView.findViewById(R.id.abt);
                messageTextView.setText(com.retipuj.R.style.ThemeOverlay_AppCompat);
                builder.setView(alertDialogView);
                builder.setPositiveButton(com.retipuj.R.style.TextAppearance_AppCompat_Light_SearchResult_Title,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                shareFBMessage();
                                fbShareDialog.dismiss();
                            }
                        }
                );
                builder.setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                fbShareDialog.dismiss();
                            }
                        }
                );
                fbShareDialog = builder.create();
                fbShareDialog.setCancelable(true);
                // Back can cancel the dialog, but touches outside it do not.
                fbShareDialog.setCanceledOnTouchOutside(false);
                fbShareDialog.show();

                KPNetworkImageView imageView = (KPNetworkImageView) alertDialogView.findViewById(R.id.abu);
                TextView titleTextView = (TextView) alertDialogView.findViewById(R.id.abv);
                // The preview is square and spans the screen width minus margin f0 on both sides.
                // For example, 1080 px with a 48 px margin gives 984 x 984.
                int margin = (int) getResources().getDimension(R.dimen.f0);
                int itemSize = BitmapUtils.screenWidth - 2 * margin;
                imageView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                titleTextView.setText(getResources().getString(R.string.rm));
                // The first pager page's drawable is used if it has one. Otherwise the image is
                // loaded again from the sticker's resources or from its first preview URL.
                if (imageViews.size() > 0) {
                    Drawable imageDrawable = ((ImageView) imageViews.get(0)).getDrawable();
                    if (imageDrawable != null) {
                        imageView.setImageDrawable(imageDrawable);
                    } else if (stickerInfo instanceof ExternalStickerBean) {
                        ExternalStickerBean stickerExternal = (ExternalStickerBean) stickerInfo;
                        Resources resources;
                        if (stickerExternal.isSourceType(0)) {
                            resources = StickerResourceLoader.getInstance().getResources(stickerExternal.getPackageName());
                        } else {
                            resources = StickerResourceLoader.getInstance().getResources(stickerExternal.getZipPath(),
                                    stickerExternal.getPackageName());
                        }
                        if (resources != null) {
                            int resId = resources.getIdentifier(stickerInfo.getPreviewImages()[0], "drawable",
                                    stickerExternal.getPackageName());
                            imageView.setImageDrawable(resources.getDrawable(resId));
                        }
                    } else {
                        imageView.setImageUrl(stickerInfo.getPreviewImages()[0]);
                    }
                }
            } else {
                // Later shares reshow the same dialog and only refresh its picture, which may have
                // been missing the first time.
                fbShareDialog.show();
                KPNetworkImageView imageView = (KPNetworkImageView) fbShareDialog.getWindow()
                        .findViewById(R.id.abu);
                if (imageViews.size() > 0) {
                    Drawable imageDrawable = ((ImageView) imageViews.get(0)).getDrawable();
                    if (imageDrawable != null) {
                        imageView.setImageDrawable(imageDrawable);
                    } else if (stickerInfo instanceof ExternalStickerBean) {
                        ExternalStickerBean stickerExternal = (ExternalStickerBean) stickerInfo;
                        Resources resources;
                        if (stickerExternal.isSourceType(0)) {
                            resources = StickerResourceLoader.getInstance().getResources(stickerExternal.getPackageName());
                        } else {
                            resources = StickerResourceLoader.getInstance().getResources(stickerExternal.getZipPath(),
                                    stickerExternal.getPackageName());
                        }
                        if (resources != null) {
                            int resId = resources.getIdentifier(stickerInfo.getPreviewImages()[0], "drawable",
                                    stickerExternal.getPackageName());
                            imageView.setImageDrawable(resources.getDrawable(resId));
                        }
                    } else {
                        imageView.setImageUrl(stickerInfo.getPreviewImages()[0]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the share text: the R.string.rm prefix when onlyLink is true, the R.string.rn prefix
     * otherwise, followed by the download URL. If the sticker has no download URL, the Google Play
     * details link for its package is used.
     */
    public String getShareMessage(boolean onlyLink) {
        String url = stickerInfo.getDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            String message = onlyLink ? getResources().getString(
                    R.string.rm) + url :
                    getResources().getString(R.string.rn) + url;
            return message;
        } else {
            String message = onlyLink ? getResources().getString(
                    R.string.rm)
                    + "https://play.google.com/store/apps/details?id="
                    + stickerInfo.getPackageName() :
                    getResources().getString(R.string.rn)
                            + "https://play.google.com/store/apps/details?id=" + stickerInfo.getPackageName();
            return message;
        }
    }

    /**
     * Same link choice as getShareMessage, without any text prefix.
     */
    public String getUrl() {
        String url = stickerInfo.getDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return "https://play.google.com/store/apps/details?id=" + stickerInfo.getPackageName();
        }
    }

    /**
     * Posts a Facebook link share: the name combines the app name and sticker name, the message is
     * the link-only share text, and the caption is getUrl.
     */
    public void shareFBMessage() {
        String appName = getResources().getString(com.retipuj.R.style.Base_Widget_AppCompat_Button);
        String name = getResources().getString(R.string.qd, appName, stickerInfo.getName());
        String caption = getUrl();
        shareHelper.shareLink(name, getShareMessage(true), caption, null);
        EventTracker.countEvent("custom_cli_s_fb_sticker");
    }

    /**
     * Inflates the share panel on first use and shows it with the overlay. If the stub was already
     * inflated, the panel is found by its own id instead. The flag picks an 18 dp bottom padding
     * for the short tool list or 10 dp for the full list.
     */
    private void showSharePanel(boolean remeasure) {
        if (sharePanel == null) {
            ViewStub shareStub = (ViewStub) findViewById(R.id.mi);
            if (shareStub == null) {
                sharePanel = findViewById(R.id.mj);
            } else {
                sharePanel = shareStub.inflate();
            }
            shareGrid = (GridView) sharePanel.findViewById(R.id.pa);

            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view instanceof ShareImageItem) {
                        ShareImageItem.ItemData item = ((ShareImageItem) view).getItemData();
                        // An item without a package name expands the grid to all text share tools,
                        // and the panel stays open.
                        if (item.getPackageName() == null) {
                            updateShareGrid(false);
                        } else {
                            if (ShareImageTools.getAppIsInstalled(StickerDetailActivity.this, item.getPackageName())) {
                                // The share intent goes to the chosen app's activity with the full
                                // share message. The panel closes either way, and a toast appears
                                // only if nothing was started.
                                boolean acted = ShareImageTools.startCommonShareTextActivity(
                                        StickerDetailActivity.this,
                                        item.getPackageName(),
                                        item.getActivityName(),
                                        getShareMessage(false)
                                );
                                sharePanel.setVisibility(View.GONE);
                                overlayView.setVisibility(View.GONE);
                                if (!acted) {
                                    Toast.makeText(StickerDetailActivity.this, R.string.mu,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(StickerDetailActivity.this, R.string.mu,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // Same close-on-touch behaviour as set in initViews, reattached once the panel exists.
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sharePanel.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        if (remeasure) {
            shareGrid.setPadding(shareGrid.getPaddingLeft(),
                    shareGrid.getPaddingTop(),
                    shareGrid.getPaddingRight(),
                    BitmapUtils.dpToPx(getResources(), 18));
        } else {
            shareGrid.setPadding(shareGrid.getPaddingLeft(),
                    shareGrid.getPaddingTop(),
                    shareGrid.getPaddingRight(),
                    BitmapUtils.dpToPx(getResources(), 10));
        }
        sharePanel.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the share grid. The first call creates the adapter with the top three tools. Later
     * calls either reset to the top three with a wrap-content height, or switch to every text
     * share tool in a taller grid.
     */
    private void updateShareGrid(boolean sharePanelPosFlag) {
        if (shareAdapter == null) {
            shareAdapter = new com.jb.zcamera.image.shareimage.ShareToolAdapter(StickerDetailActivity.this,
                    ShareImageTools.getTop3ShareTools(StickerDetailActivity.this,
                            3,
                            false,
                            false));
            shareGrid.setAdapter(shareAdapter);
        } else if (sharePanelPosFlag) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    shareGrid.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            shareGrid.setLayoutParams(layoutParams);

            shareAdapter.setData(ShareImageTools.getTop3ShareTools(StickerDetailActivity.this,
                    3,
                    false,
                    false));
            shareAdapter.notifyDataSetChanged();
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    shareGrid.getLayoutParams();
            // The full list gets a fixed height of two thirds of the screen minus dimension k9.
            // For example, a 1920 px screen and a 60 px k9 give 1280 - 60 = 1220 px.
            layoutParams.height = BitmapUtils.screenHeight * 2 / 3 - getResources().getDimensionPixelSize(
                    R.dimen.k9);
            shareGrid.setLayoutParams(layoutParams);

            shareAdapter.setData(ShareImageTools.getAllShareTextTools(StickerDetailActivity.this));
            shareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back first closes a visible share panel and its overlay; only otherwise does it reach the
     * default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && sharePanel != null
                && sharePanel.getVisibility() == View.VISIBLE) {
            sharePanel.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Removes this screen's listeners from the shared UnlockHelper, VideoRewardHelper and
     * DownloadManager lists and destroys the helpers and loaded ads that were created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnlockHelper.removeListener(unlockListener);
        VideoRewardHelper.removeListener(purchaseListener);
        if (unlockHelper != null) {
            unlockHelper.destroy();
        }
        if (purchaseHelper != null) {
            purchaseHelper.destroy();
        }
        if (previewAdapter != null) {
            previewAdapter.destroy();
        }
        if (subscriptionHelper != null) {
            subscriptionHelper.destroy();
        }
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (admobContentAd != null) {
            admobContentAd.destroy();

        }
        if (admobInstallAd != null) {
            admobInstallAd.destroy();
        }
        if (downloadHelper != null) {
            downloadHelper.destroy();
        }
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * When this sticker's package is uninstalled, the matching install flag is cleared and the
     * button repainted. An external sticker that is no longer installed in either form also closes
     * the page.
     */
    @Override
    public void onStickerUninstalled(String packageName, boolean freeFlag) {
        super.onStickerUninstalled(packageName, freeFlag);
        if (stickerInfo != null && packageName.equals(stickerInfo.getPackageName())) {
            // freeFlag true means the app form went away, so the stored state is also set to 0;
            // otherwise only the zip flag is cleared.
            if (freeFlag) {
                stickerInfo.setAppInstalled(false);
                ExtraDataManager.getInstance()
                        .updateState(stickerInfo.getPackageName(),
                                0);
            } else {
                stickerInfo.setZipInstalled(false);
            }
            updateDownloadState();
            if (stickerInfo instanceof ExternalStickerBean) {
                if (!stickerInfo.isInstalled()) {// Uninstall
                    finish();
                }
            }
        }

    }

    /**
     * When this sticker's package is installed, the matching flag is set and the button repainted.
     * The app form also inserts a record built from the sticker's name, package, product id and
     * unlocked flag.
     */
    @Override
    public void onStickerInstalled(String packageName, boolean freeFlag) {
        super.onStickerInstalled(packageName, freeFlag);
        if (stickerInfo != null && packageName.equals(stickerInfo.getPackageName())) {
            if (freeFlag) {
                stickerInfo.setAppInstalled(true);
                ExtraDataManager
                        .getInstance()
                        .insert(ExtraBeanBuilder.create(stickerInfo.getName(),
                                stickerInfo.getPackageName(),
                                stickerInfo.getProductId(),
                                stickerInfo.isUnlocked()));
            } else {
                stickerInfo.setZipInstalled(true);
            }
            updateDownloadState();
        }
    }

    /**
     * Requests the sticker-detail native ad. Results arrive in adLoadListener and the show
     * statistic may be sent again for this load.
     */
    private void loadAd() {
        adShowStatSent = false;
        AdController.getInstance().loadStickerDetailAd(new AdLoadCallback(adLoadListener));
    }

    /**
     * Turns a loaded ad module into one Facebook or AdMob wrapper, then builds the matching ad
     * view on the UI thread. Clicks are reported back to the ad SDK.
     */
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {

        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModule) {
            // A null module leaves the current ad state unchanged.
            if (adModule == null) {
                return;
            }

            // Only ad type 2 carries an SDK ad; its first wrapper's ad object decides which
            // wrapper field is set.
            if (adModule.getAdType() == 2) {
                SdkAdSourceAdInfoBean adInfoBean = adModule
                        .getSdkAdSourceAdInfoBean();

                adModuleDataItem = adModule.getModuleDataItemBean();
                if (adInfoBean != null) {
                    List<SdkAdSourceAdWrapper> adWrapperList = adInfoBean.getAdViewList();
                    adWrapper = adWrapperList.get(0);
                    Object adObject = adWrapper.getAdObject();

                    if (adObject instanceof NativeAd) {
                        if (Logger.isDebug()) {
                            Logger.d(getClass().getSimpleName(),
                                    "sticker detail Native广告位FB广告加载成功");
                        }
                        fbNativeAd = new FacebookAdWrapper((NativeAd) adObject);
                    } else if (adObject instanceof NativeContentAd) {
                        admobContentAd = new NativeContentAdWrapper((NativeContentAd) adObject);
                        if (Logger.isDebug()) {
                            Logger.d(getClass().getSimpleName(),
                                    "sticker detail Native广告位Admob NativeContentAd广告加载成功");
                        }
                    } else if (adObject instanceof NativeAppInstallAd) {
                        admobInstallAd = new NativeAppInstallAdWrapper((NativeAppInstallAd) adObject);
                        if (Logger.isDebug()) {
                            Logger.d(getClass().getSimpleName(),
                                    "sticker detail Native广告位Admob NativeAppInstallAd广告加载成功");
                        }
                    }
                }
            }
            // A view is built only if a Facebook ad has finished loading or an AdMob ad was
            // wrapped, and only while the activity is not finishing.
            if ((fbNativeAd != null
                    && fbNativeAd.getAd().isAdLoaded())
                    || (admobContentAd != null)
                    || (admobInstallAd != null)) {
                if (!isFinishing()) {
                    StickerDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without the sticker grid there is no popup to show the ad in, so no
                            // view is built.
                            if (previewAdapter == null) {
                                return;
                            }
                            // Facebook is preferred, then AdMob content, then app install; each
                            // view is loaded with an 80 dp size and stored in adView for the
                            // preview popups.
                            if (fbNativeAd != null
                                    && fbNativeAd.getAd().isAdLoaded()) {
                                StickerAdView adView = new StickerAdView(StickerDetailActivity.this);
                                adView.load(fbNativeAd.getAd(),
                                        BitmapUtils
                                                .dpToPx(
                                                        getResources(),
                                                        80));
                                StickerDetailActivity.this.adView = adView;
                            } else if (admobContentAd != null) {
                                StickerAdmobAdView adView = NativeAdViewFactory.getInstance()
                                        .createStickerAdView(admobContentAd.getAd(),
                                                StickerDetailActivity.this);
                                adView.load(BitmapUtils.dpToPx(getResources(),
                                        80));
                                StickerDetailActivity.this.adView = adView;
                            } else if (admobInstallAd != null) {
                                StickerAdmobAdView adView = NativeAdViewFactory.getInstance()
                                        .createStickerAdView(admobInstallAd.getAd(),
                                                StickerDetailActivity.this);
                                adView.load(BitmapUtils.dpToPx(getResources(),
                                        80));
                                StickerDetailActivity.this.adView = adView;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModule) {
        }

        @Override
        public void onAdFail(int reason) {
        }

        @Override
        public void onAdShowed(Object adBean) {
        }

        // Clicks are only reported when both the module item and the wrapper from the load are
        // present.
        @Override
        public void onAdClicked(Object adInfo) {
            if (adWrapper != null && adModuleDataItem != null) {
                AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(),
                        adModuleDataItem, adWrapper, AdPlacement.STICKER_DETAIL);
            }
        }

        @Override
        public void onAdClosed(Object adInfo) {
        }
    };
    /**
     * Requests the recommendation list. The result is posted to the UI thread because
     * showRecommendations adds views.
     */
    private void loadRecommendations() {
        recommendListener = new ResultCallback<List<RecommendBean>>() {
            @Override
            public void onResult(int result, final List<RecommendBean> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRecommendations(data);
                    }
                });
            }
        };
        StoreNetUtil.getInstance().requestRecommendList(
                new WeakReference<ResultCallback<List<RecommendBean>>>(recommendListener));
    }

    /**
     * Shows up to three recommended stickers, skipping the one on this page. Each row opens that
     * sticker's detail page, and the container becomes visible once the first row is added. A null
     * or empty list, or one holding only the current sticker, leaves the container as it is.
     */
    private void showRecommendations(List<RecommendBean> data) {
        List<RecommendBean> recommendations = new ArrayList<RecommendBean>(3);
        if (data == null || data.size() == 0) {
            return;
        }
        int size = data.size();
        for (int index = 0; index < size; index++) {
            RecommendBean sticker = data.get(index);
            if (stickerInfo.getPackageName().equals(sticker.getPackageName())) {// Exclude current
                continue;
            }
            recommendations.add(sticker);
            if (recommendations.size() == 3) {// 3 items only.
                break;
            }
        }
        if (recommendations.size() == 0) {
            return;
        }
        int recommendSize = recommendations.size();
        for (int i = 0; i < recommendSize; i++) {
            final RecommendBean sticker = recommendations.get(i);
            View entryView = getLayoutInflater()
                    .inflate(
                            R.layout.ix,
                            null, false);
            KPNetworkImageView icon = (KPNetworkImageView)
                    entryView.findViewById(R.id.abf);
            TextView name = (TextView) entryView.findViewById(R.id.abg);
            TextView desc = (TextView) entryView.findViewById(R.id.abh);
            ImageView more = (ImageView) entryView.findViewById(R.id.abi);

            icon.setImageUrl(sticker.getIconUrl());
            name.setText(sticker.getName());
            desc.setText(sticker.getDescription());

            // The row's tag holds its RecommendBean, which the click handler reads back.
            entryView.setTag(sticker);
            entryView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every branch opens the detail page of the tagged recommendation with the
                    // same store entrances and detail entrance 10.
                    Object tag = v.getTag();
                    if (tag instanceof RecommendBean) {
                        if (StoreNavigator.Entrance.Store.isImageEdit(storeEntrance) || StoreNavigator.Entrance.Detail.isImageEdit(detailStoreEntrance)) {
                            StoreNavigator.startDetail(StickerDetailActivity.this,
                                    ((RecommendBean) tag).getMapId(),
                                    storeEntrance,
                                    moreStoreEntrance,
                                    10);

                        } else if (StoreNavigator.Entrance.Store.isCamera(storeEntrance) || StoreNavigator.Entrance.Detail.isCamera(detailStoreEntrance)) {
                            StoreNavigator.startDetail(StickerDetailActivity.this,
                                    ((RecommendBean) tag).getMapId(),
                                    storeEntrance,
                                    moreStoreEntrance,
                                    10);
                        } else {
                            StoreNavigator.startDetail(StickerDetailActivity.this,
                                    ((RecommendBean) tag).getMapId(),
                                    storeEntrance,
                                    moreStoreEntrance,
                                    10);
                        }
                    }
                }
            });

            recommendContainer.addView(entryView);
            if (recommendContainer.getVisibility() != View.VISIBLE) {
                recommendContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
