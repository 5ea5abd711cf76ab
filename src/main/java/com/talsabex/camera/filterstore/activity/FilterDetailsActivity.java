/*
 * Shows the detail page of one store filter or picture-in-picture item and moves it from locked to
 * unlocked and then to downloaded or applied. The details come either as a serialized FilterInfo
 * in the launching intent, or they are fetched by id through CommunityApi and delivered to
 * detailHandler; bindDetails then fills the views and picks a GIF or a rendered preview. Every
 * unlock route ends in onUnlockCompleted, which records the unlock and calls handleDownloadClick:
 * a share through Facebook or the local share panel, a rewarded video, a payment listener, or an
 * ad dialog. Download progress reaches updateViewProgress through a DownloadListener that is added
 * on demand and in onRestart, and removed in onStop.
 */
package com.talsabex.camera.filterstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.jb.gosms.gif.GifDrawable;
import com.jb.gosms.gif.GifImageView;
import com.jb.zcamera.image.shareimage.ShareImageRenderer;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.ad.AdController;
import com.talsabex.camera.ad.AdEnabledChecker;
import com.talsabex.camera.ad.AdListenerWrapper;
import com.talsabex.camera.ad.AdPlacement;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.extra.util.ExtraUnlockUtils;
import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.facebooksdk.FacebookShareCallback;
import com.talsabex.camera.filterstore.FilterStoreHelper;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.LocalFilterRepository;
import com.talsabex.camera.filterstore.data.RemoteFilterRepository;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.gif.GifLoader;
import com.talsabex.camera.filterstore.imageloade.ImageFileUtils;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.imageloade.KPNetworkRenderingView;
import com.talsabex.camera.filterstore.utils.CommunityApi;
import com.talsabex.camera.filterstore.utils.ScreenUtils;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.reward.VideoRewardHelper;
import com.talsabex.camera.common.ConfigUtils;
import com.talsabex.camera.share.ExitHandler;
import com.talsabex.camera.share.ShareResultCallback;
import com.talsabex.camera.store.util.StoreCache;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.ShuffleView;
import com.talsabex.camera.utils.ActivityLauncher;
import com.talsabex.camera.utils.AppRater;
import com.talsabex.camera.utils.CountDownTimerBase;
import com.talsabex.camera.utils.DeviceUtils;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;
import com.talsabex.camera.vip.subscription.SubscriptionUtils;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FilterDetailsActivity extends CustomThemeActivity {
    public static final int DETAILS_DOWNLOADING_REQ = 1001;
    /**
     * Public request codes. REFRESH_VIDEO_FINISH_CODE is matched against msg.arg1 in
     * bitmapHandler, where it runs onUnlockCompleted.
     */
    public static final int REFRESH_VIDEO_FINISH_CODE = 1002;
    /**
     * Created lazily when the video reward state listener reports state 0. It gets the first look
     * at every activity result and is released in onDestroy.
     */
    private SubscriptionDialog subscriptionHelper;
    /**
     * Created on the first lock click for unlock type 3 and reused after that, so its state
     * listener is attached only once.
     */
    private VideoRewardHelper videoRewardHelper;

    private FilterStoreHelper filterStoreHelper;
    private InterstitialAd interstitialAd;

    private ImageView backgroundView;
    private RelativeLayout downloadLayout;
    private RelativeLayout contentLayout;
    private LinearLayout lockLayout;
    private LinearLayout tapHintLayout;
    private TextView priceView;
    private Button actionButton;
    private TextView nameView;
    private ImageView shareButton;
    private TextView descriptionView;
    private TextView titleView;

    private ProgressBar downloadProgressBar;
    /**
     * Starts true and is set to false by updateUnlockState whenever the lock layout is shown.
     * showShareDialog reads it to choose the message for the Facebook action.
     */
    private boolean needsUnlock = true;
    private Context context;
    private FilterInfo filterInfo;
    private FacebookHelper facebookHelper;
    private android.support.v7.app.AlertDialog shareDialog;
    private DownloadManager downloadManager;
    private CallbackManager callbackManager;

    ProgressDialog progressDialog;
    /**
     * True when the FilterInfo came in the intent. exitDetails navigates back into the store only
     * when this is false, that is, when the page was opened by id.
     */
    private boolean fromLocal;
    private ExitHandler shareHelper;

    private boolean destroyed = false;
    private KPNetworkRenderingView renderView;
    private GifImageView gifView;
    private GifLoader gifLoader;

    private ProgressView loadingView;
    private AlertDialog advertDialog;
    private AdInfoBean advertInfo;
    private AlertDialog goSmsDialog;

    private int storeEntrance;
    private int moreStoreEntrance;
    private int detailStoreEntrance;
    private ShuffleView shuffleView;
    private AdDelayTimer delayTimer;
    private AdCountdownTimer adTimer;
    /**
     * Set by ShareCallback when the share panel reports a result. onResume compares it with the
     * current time and clears it once it has unlocked, so one share unlocks only once.
     */
    private Date lastResumeTime;
    private Date currentTime;


    /**
     * Taken from the intent extra, or forced to TYPE_ONLINE for pages opened by id. bindDetails
     * uses it to either ask CommunityApi for image URLs (TYPE_LOCAL) or use the URLs already held
     * in filterInfo (TYPE_ONLINE).
     */
    int resourceType;

    /**
     * Payment helper, created lazily from the video reward state listener. onActivityResult
     * forwards request code 1009 to it.
     */
    private FilterPayHelper resultHelper;
    private SdkAdSourceAdWrapper adWrapper;
    private AlertDialog adDialog;
    private BaseModuleDataItemBean adModuleItem;
    /**
     * adRequested keeps showAdIfReady from showing more than one ad per load cycle. adReady is set
     * by adLoadListener when a usable ad arrives. resetAdState clears both before each new
     * request.
     */
    private boolean adRequested = false;
    private boolean adReady = false;
    private NativeAd nativeAd;
    private Bitmap shareBitmap;
    /**
     * Set by unlockFilter and cleared at the end of onUnlockCompleted. While it is set,
     * handleDownloadClick does not call doDownload for an item that is already installed or
     * online, so an unlock does not close the page.
     */
    private boolean unlockedFlag = false;
    /**
     * Formatting and parsing back through this pattern drops the milliseconds. For example,
     * 10:00:01.900 becomes 10:00:01, so onResume compares whole seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean pauseFlag;
    /**
     * URL of the preview that was last loaded, and the key for the render view's cached file.
     * While it is empty, onShareClicked does nothing.
     */
    private String lastImageUrl = "";
    /**
     * Set when a local share starts and cleared by the share callback, by preview touches, by the
     * back key and by share clicks.
     */
    private boolean shareInProgress = false;

    /**
     * Only progress whose key equals the current package name is forwarded, so events from other
     * downloads running at the same time are ignored. When filterInfo is null, getFilterKey
     * returns null and no progress matches.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public String getFilterKey() {
            return filterInfo != null ? filterInfo.getPackageName() : null;
        }

        @Override
        public void onProgress(String key, int progress) {
            String packageName = null;
            if (filterInfo != null) {
                packageName = filterInfo.getPackageName();
            }
            if (packageName != null && packageName.equals(key)) {
                updateViewProgress(progress);
            }
        }

        @Override
        public void onFailed(String key) {
            // Failures are posted to the UI thread before onDownloadFailed changes the button and
            // shows a toast. The failed key is not checked here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFailed();
                }
            });
        }

        @Override
        public String getClassName() {
            return FilterDetailsActivity.class.getCanonicalName();
        }
    };

    /**
     * Registered statically in onCreate and unregistered in onDestroy. Only a completed payment
     * with non-null info marks this page's filterInfo unlocked and runs the unlock flow.
     */
    private FilterPayHelper.FilterPayListener filterPayListener = new FilterPayHelper.FilterPayListener() {
        @Override
        public void onFilterReady(boolean payed, FilterInfo info) {
            if (payed && info != null) {
                filterInfo.setUnlocked(true);
                onUnlockCompleted();
            }
        }
    };

    /**
     * Registered globally, so a reward is applied only when the rewarded object is a FilterInfo
     * with the same package name as the one shown. The work runs on the UI thread because
     * onUnlockCompleted changes views. A failed reward is ignored.
     */
    private VideoRewardHelper.VideoRewardListener videoRewardListener = new VideoRewardHelper.VideoRewardListener() {
        @Override
        public void onRewardGranted(Object p) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (p != null && p instanceof FilterInfo
                            && ((FilterInfo) p).getPackageName().equals(filterInfo.getPackageName())) {
                        filterInfo.setUnlocked(true);
                        onUnlockCompleted();
                    }
                }
            });

        }

        @Override
        public void onRewardFailed(Object p) {

        }
    };

    private VideoRewardHelper.VideoRewardStateListener videoRewardStateListener = new VideoRewardHelper.VideoRewardStateListener() {
        @Override
        public void onStateChanged(int state, Object p) {
            // State 0 opens the subscription dialog with argument 10. State 1 with a FilterInfo
            // opens the payment dialog through a lazily created FilterPayHelper. Any other state
            // is ignored.
            if (state == 0) {
                if (subscriptionHelper == null) {
                    subscriptionHelper = new SubscriptionDialog(FilterDetailsActivity.this);
                }
                subscriptionHelper.show(10);
            } else if (state == 1) {
                if (p instanceof FilterInfo) {
                    if (resultHelper == null) {
                        resultHelper = new FilterPayHelper(FilterDetailsActivity.this);
                    }
                    resultHelper.showPayDialog(filterInfo);
                }
            }
        }
    };


    /**
     * Marks the end of a share from the share panel and stores the return time that onResume's
     * three-second check measures from.
     */
    private class ShareCallback implements ShareResultCallback {
        @Override
        public void onShareResult() {
            shareInProgress = false;
            try {
                // The format and parse round trip truncates the time to whole seconds, the same
                // way onResume computes currentTime, so both times have the same precision.
                lastResumeTime = dateFormat.parse(dateFormat.format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the Facebook SDK is initialized before FacebookHelper and its CallbackManager
     * are built, and the static listeners are registered before the intent is read, because
     * bindDetails may already start work that reports through them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.dj);
        context = this;
        downloadManager = DownloadManager.getInstance();
        filterStoreHelper = new FilterStoreHelper(this);
        facebookHelper = new FacebookHelper(this);
        callbackManager = facebookHelper.getCallbackManager();
        shareHelper = new ExitHandler(this);

        // Static registrations, each paired with an unregister call in onDestroy.
        FilterPayHelper.register(filterPayListener);
        VideoRewardHelper.register(videoRewardListener);

        titleView = (TextView) findViewById(R.id.uj);
        gifView = (GifImageView) findViewById(R.id.tm);
        renderView = (KPNetworkRenderingView) findViewById(R.id.tl);
        tapHintLayout = (LinearLayout) findViewById(R.id.tz);
        lockLayout = (LinearLayout) findViewById(R.id.ts);
        priceView = (TextView) findViewById(R.id.tt);
        downloadLayout = (RelativeLayout) findViewById(R.id.tw);
        actionButton = (Button) findViewById(R.id.ty);
        downloadProgressBar = (ProgressBar) findViewById(R.id.tx);
        actionButton.setTextSize(21);
        shareButton = (ImageView) findViewById(R.id.tq);
        nameView = (TextView) findViewById(R.id.tp);
        descriptionView = (TextView) findViewById(R.id.tr);
        backgroundView = (ImageView) findViewById(R.id.to);
        loadingView = (ProgressView) findViewById(R.id.th);
        contentLayout = (RelativeLayout) findViewById(R.id.ti);
        // Any touch on the preview closes shareHelper's share panel. Returning false lets the
        // render view still handle the touch itself.
        findViewById(R.id.tl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                shareInProgress = false;
                shareHelper.hide();
                return false;
            }
        });
        // Close button: it finishes with the shared-element transition, then exitDetails sends
        // id-launched pages back to the store.
        findViewById(R.id.tu).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.finishAfterTransition(FilterDetailsActivity.this);
                        exitDetails();
                    }
                });

        setupLockClick();


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        Intent intent = getIntent();
        filterInfo = (FilterInfo) intent.getSerializableExtra("extra_contentInfoBO");
        String mapId = intent.getStringExtra("extra_map_id");

        // Entrance codes default to -1, -1 and 0. They are only passed to EventTracker and used by
        // doDownload to decide whether to launch the filter after finishing.
        storeEntrance = intent.getIntExtra("extra_store_entrance", -1);
        moreStoreEntrance = intent.getIntExtra("extra_more_store_entrance", -1);
        detailStoreEntrance = intent.getIntExtra("extra_detail_store_entrance", 0);

        boolean isPip = intent.getBooleanExtra("extra_type_is_pip", false);
        boolean isWecloudEnter = intent.getBooleanExtra("extra_is_wecloud_enter", false);
        int pushType = intent.getIntExtra("com.jb.zcamera.extra.PUSH_TYPE", 0);
        // Entry through the wecloud flag or push type 1 overrides detailStoreEntrance with 6 or 12
        // and logs an enter-detail event. The type argument is 4 for picture-in-picture and 1
        // otherwise. Other entries log nothing here.
        if (isWecloudEnter || pushType == 1) {
            if (isWecloudEnter) {
                detailStoreEntrance = 6;
            } else {
                detailStoreEntrance = 12;
            }
            EventTracker.logEvent("n_store_enter_detail", null, String.valueOf(storeEntrance), isPip ? String.valueOf(4) : String.valueOf(1),
                    String.valueOf(detailStoreEntrance), "-1", String.valueOf(moreStoreEntrance), "" + mapId);
        }
        // Intent path. The drawable left in StoreCache becomes the placeholder and is then
        // cleared, so it is used only once.
        if (filterInfo != null) {
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            renderView.setImageDrawable(StoreCache.drawable);
            StoreCache.drawable = null;
            fromLocal = true;
            resourceType = intent.getIntExtra("extra_res_type", -1);
            bindDetails();
        } else if (!TextUtils.isEmpty(mapId) && !"null".equals(mapId)) {
            // Only an id was passed: load the filter details first
            fromLocal = false;
            // Id path. Content stays hidden behind the loading spinner until detailHandler
            // receives the fetched FilterInfo. The literal string "null" is rejected together with
            // an empty id.
            resourceType = FilterState.TYPE_ONLINE;
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            renderView.setImageDrawable(null);
            CommunityApi.requestFilterInfo(this, detailHandler,
                    Integer.parseInt(mapId), isPip);
        } else {
            // Neither a FilterInfo nor a usable id: a short error toast, and the page finishes.
            showError();
        }
    }


    /**
     * Fills every view from filterInfo and then chooses the preview source. Its order matters: the
     * stored unlock records are applied first, so updateUnlockState, called last, already sees
     * them. When filterInfo is null, showError finishes the page instead.
     */
    private void bindDetails() {
        if (filterInfo == null) {
            showError();
        } else {
            setupTapHint();

            // An item that is not flagged unlocked may still have an unlock stored in
            // ExtraUnlockUtils. It is looked up with the picture-in-picture or filter variant,
            // matching the item kind.
            if (!filterInfo.isUnlocked()) {
                if (filterInfo.isPip()) {
                    boolean unlock = ExtraUnlockUtils.getInstance().isPipUnlocked(filterInfo.getPackageName());
                    if (unlock) {
                        filterInfo.setUnlocked(true);
                    }
                } else {
                    boolean unlock = ExtraUnlockUtils.getInstance().isFilterUnlocked(filterInfo.getPackageName());
                    if (unlock) {
                        filterInfo.setUnlocked(true);
                    }
                }
            }
            if (Logger.isEnabled()) {
                Logger.info(this.getClass().getName(), filterInfo.toString());
            }

            nameView.setText(filterInfo.getName());
            // The text of R.string.y3 is appended after the description. With no description, that
            // text is shown alone with every "/" removed.
            if (TextUtils.isEmpty(filterInfo.getDescription())) {
                descriptionView.setText(getResources().getString(R.string.y3).replace("/", ""));
            } else {
                descriptionView.setText(filterInfo.getDescription() + getResources().getString(R.string.y3));
            }
            // An empty colour string falls back to the default store colour. Otherwise the value
            // must be in a form Color.parseColor accepts, such as "#FF8800".
            if (TextUtils.isEmpty(filterInfo.getBackgroundColor())) {
                backgroundView.setBackgroundColor(context.getResources().getColor(R.color.filter_store_default_color));
            } else {
                backgroundView.setBackgroundColor(Color.parseColor(filterInfo.getBackgroundColor()));
            }

            // The video label is used only when the item unlocks by video (type 3) and video ads
            // are available on the device. Every other case gets the other label.
            if (filterInfo.getUnlockType() == 3 && !DeviceUtils.isVideoAdUnavailable()) {
                priceView.setText(getResources().getString(R.string.r8));
            } else {
                priceView.setText(getResources().getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionBar_TabText));
            }

            // Picture-in-picture items always use a square render preview with no background or
            // GIF view.
            if (filterInfo.isPip()) {
                layoutPreview();
                backgroundView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                renderView.setVisibility(View.VISIBLE);
                // TYPE_LOCAL asks CommunityApi for the image URLs by id, and the answer arrives in
                // bitmapHandler. TYPE_ONLINE treats the whole imageUrls string as one image with
                // no background.
                if (resourceType == FilterState.TYPE_LOCAL) {
                    int resourceId = filterInfo.getId();
                    CommunityApi.requestImages(context, bitmapHandler, resourceId);
                } else if (resourceType == FilterState.TYPE_ONLINE) {
                    String url = filterInfo.getImageUrls();
                    if (!TextUtils.isEmpty(url)) {
                        lastImageUrl = url;
                        loadRenderImage("", url);
                    }
                }
            } else {
                backgroundView.setVisibility(View.VISIBLE);
                // imageUrls holds "background##image". Exactly two parts with the second ending in
                // ".gif" selects the GIF view. For example, "a.png##b.gif" gives a GIF, and
                // "a.png##b.png" gives a render of b.png over a.png.
                final String urls = filterInfo.getImageUrls();
                String[] urlParts = urls.split("##");
                if (urlParts.length == 2 && urlParts[urlParts.length - 1].endsWith(".gif")) {
                    gifView.setVisibility(View.VISIBLE);
                    renderView.setVisibility(View.GONE);
                    loadGif();
                } else {
                    gifView.setVisibility(View.GONE);
                    renderView.setVisibility(View.VISIBLE);

                    if (resourceType == FilterState.TYPE_LOCAL) {
                        int resourceId = filterInfo.getId();
                        CommunityApi.requestImages(context, bitmapHandler, resourceId);
                    } else if (resourceType == FilterState.TYPE_ONLINE) {
                        String url = filterInfo.getImageUrls();
                        if (!TextUtils.isEmpty(url)) {
                            // Here only a two-part string is rendered; a one-part string loads no
                            // preview. The second part is stored as lastImageUrl because it is the
                            // key of the cached image that shares use.
                            String[] renderUrls = url.split("##");
                            if (renderUrls.length == 2) {
                                lastImageUrl = renderUrls[1];
                                loadRenderImage(renderUrls[0], renderUrls[1]);
                            }
                        }
                    } else {
                        showError();
                    }
                }
            }
            // The action button always goes through handleDownloadClick. Whether the button is
            // visible at all is decided next by updateUnlockState, which switches between the lock
            // layout and the download layout.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDownloadClick();
                }
            });
            updateUnlockState();
        }
    }

    /**
     * Sizes the preview container, render view and GIF view as a square of ScreenUtils.getItemSize
     * pixels, and places the action area directly below it.
     */
    private void layoutPreview() {

        RelativeLayout layoutContainer = (RelativeLayout) findViewById(R.id.tj);
        RelativeLayout layoutActions = (RelativeLayout) findViewById(R.id.tk);
        int preSize = ScreenUtils.getItemSize();

        RelativeLayout.LayoutParams layoutContainerLP = new RelativeLayout.LayoutParams(preSize, preSize);
        layoutContainer.setLayoutParams(layoutContainerLP);
        renderView.setLayoutParams(layoutContainerLP);
        gifView.setLayoutParams(layoutContainerLP);


        // The action area is also a preSize square below R.id.tj, with the side margin from
        // R.dimen.ee, the top margin from R.dimen.ea and no bottom margin.
        RelativeLayout.LayoutParams layoutActionsLP = new RelativeLayout.LayoutParams(preSize, preSize);
        int h = (int) getResources().getDimension(R.dimen.ee);
        int v = (int) getResources().getDimension(R.dimen.ea);
        layoutActionsLP.setMargins(h, v, h, 0);
        layoutActionsLP.addRule(RelativeLayout.BELOW, R.id.tj);
        layoutActions.setLayoutParams(layoutActionsLP);
    }

    /**
     * The hint is always hidden for picture-in-picture items. For filters it is hidden once the
     * preference has been set, but the click listener is attached in both cases.
     */
    private void setupTapHint() {
        if (filterInfo.isPip()) {
            tapHintLayout.setVisibility(View.GONE);
        } else {
            if (ConfigUtils.getBoolean("pref_filter_details_tap_effect")) {
                tapHintLayout.setVisibility(View.GONE);
            }
            // Tapping the hint starts the render view's animation unless the preview is a GIF. It
            // then saves the preference, so the hint stays hidden on later visits.
            tapHintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] urlParts = filterInfo.getImageUrls().split("##");
                    if (urlParts.length != 2 || !urlParts[urlParts.length - 1].endsWith(".gif")) {
                        renderView.startAnimator();
                    }
                    tapHintLayout.setVisibility(View.GONE);
                    ConfigUtils.putBoolean("pref_filter_details_tap_effect", true);
                }
            });
        }
    }

    /**
     * Video-unlock items (type 3, with video ads available) start the rewarded video. The click is
     * ignored while the shuffleView animation is showing, so a second flow cannot start on top of
     * it. Every other item is unlocked by sharing.
     */
    private void setupLockClick() {
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (filterInfo.getUnlockType() == 3 && !DeviceUtils.isVideoAdUnavailable()) {
                    if (shuffleView != null && shuffleView.isShowing()) {
                        return;
                    }
                    EventTracker.logClick("fstore_click_video");
                    if (videoRewardHelper == null) {
                        videoRewardHelper = new VideoRewardHelper(FilterDetailsActivity.this);
                        videoRewardHelper.setStateListener(videoRewardStateListener);
                    }
                    videoRewardHelper.start(filterInfo);
                } else {
                    onShareClicked();
                }
            }
        });
    }

    /**
     * Runs only for the two-part form whose second part ends in ".gif"; any other form leaves the
     * GIF view empty. Exceptions from loading are caught and printed.
     */
    private void loadGif() {
        try {
            String urlkey = filterInfo.getImageUrls();
            final String[] urlParts = urlkey.split("##");
            if (urlParts.length == 2 && urlParts[urlParts.length - 1].endsWith(".gif")) {
                gifLoader = GifLoader.getInstance();
                String url = urlParts[urlParts.length - 1];
                // The view's tag is set to the URL passed to each load or play call, and it
                // changes again on touch and click.
                gifView.setTag(url);
                gifLoader.load(url, gifView);
                lastImageUrl = url;
                gifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click reloads the second URL part. Because the touch listener returns
                        // false, a press first plays urlParts[0] on ACTION_DOWN, and the click
                        // that follows on release loads urlParts[1] again.
                        gifView.setTag(urlParts[urlParts.length - 1]);
                        gifLoader.load(urlParts[urlParts.length - 1], gifView);
                    }
                });

                gifView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                gifView.setTag(urlParts[0]);
                                gifLoader.play(urlParts[0], gifView);
                            }
                            break;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does something only while no shuffleView exists, so repeated calls during a running
     * animation do nothing. It attaches the animation, starts the ad countdown and requests an ad
     * through resetAdState.
     */
    public void startBalloonAnimation() {
        if (shuffleView == null) {
            shuffleView = new ShuffleView(this);
            shuffleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            shuffleView.attatchActivity(this);
            shuffleView.start();

            // 20000 ms in steps of 1000 ms gives about twenty ticks, and each of them calls
            // showAdIfReady once adReady is set.
            adTimer = new AdCountdownTimer(20000, 1000);
            adTimer.start();
            resetAdState();
        }
    }

    /**
     * Tears down the animation and both ad timers. Exceptions are caught and printed, because this
     * also runs from onDestroy and from the timers' own callbacks.
     */
    private void stopTimers() {
        try {
            if (shuffleView != null) {
                // The teardown is posted to the view's queue, so shuffleView stays non-null until
                // the runnable runs. A second call before then posts a second runnable, which the
                // null check inside handles.
                shuffleView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shuffleView != null) {
                            shuffleView.setVisibility(View.GONE);
                            shuffleView.stop();
                            shuffleView.deattach(FilterDetailsActivity.this);
                        }
                        shuffleView = null;
                    }
                });
            }
            if (delayTimer != null) {
                delayTimer.cancel();
                delayTimer = null;
            }
            if (adTimer != null) {
                adTimer.cancel();
                adTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first ad that is ready, in this order: native ad, interstitial, then the offline
     * advertInfo. adRequested is set first, so later countdown ticks do nothing. Nothing happens
     * once the activity is finishing.
     */
    private void showAdIfReady() {
        if (!isFinishing() && !adRequested) {
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                adRequested = true;
                if (adDialog == null) {
                    // The dialog is built once and reused. Closing it runs onUnlockCompleted, so
                    // the user gets the unlock after viewing the ad. Its width is 90 percent of
                    // the screen, for example 972 px on a 1080 px screen.
                    adDialog = new AlertDialog.Builder(this, R.style.d3).create();
                    adDialog.setCancelable(true);
                    adDialog.setCanceledOnTouchOutside(false);
                    adDialog.show();
                    Window window = adDialog.getWindow();
                    window.setContentView(R.layout.di);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = (int) (BitmapUtils.screenWidth * 0.9f);
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onUnlockCompleted();
                        }
                    });
                    bindNativeAd(window);
                } else {
                    adDialog.show();
                    bindNativeAd(adDialog.getWindow());
                }

                // Once an ad is on screen, the animation and timers are stopped, so the countdown
                // cannot end in the fallback dialog as well.
                stopTimers();

                // The show statistic is reported only when both the SDK wrapper and the module
                // item came from adLoadListener. Offline ads report through AdSdkApi.showAdvert
                // below.
                if (adWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdPlacement.POSITION_FILTER_DETAILS);
                }
            } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                adRequested = true;
                interstitialAd.show();

                stopTimers();

                // An interstitial has no dismiss listener here, so the unlock is granted right
                // after the interstitial is shown.
                onUnlockCompleted();

                if (adWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdPlacement.POSITION_FILTER_DETAILS);
                }
            } else if (advertInfo != null) {
                adRequested = true;
                if (advertDialog == null) {
                    advertDialog = new AlertDialog.Builder(this, R.style.d3).create();
                    advertDialog.setCancelable(true);
                    advertDialog.setCanceledOnTouchOutside(false);
                    advertDialog.show();
                    Window window = advertDialog.getWindow();
                    window.setContentView(R.layout.g2);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = (int) (BitmapUtils.screenWidth * 0.9f);
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    advertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onUnlockCompleted();
                        }
                    });
                    bindAdvert(window);
                } else {
                    advertDialog.show();
                    bindAdvert(advertDialog.getWindow());
                }
                stopTimers();
                AdSdkApi.showAdvert(CameraApp.getApplication(), advertInfo, AdPlacement.POSITION_FILTER_DETAILS, "");
            }
        }
    }

    /**
     * Fills the native ad layout from nativeAd, which must be non-null and loaded; showAdIfReady
     * only calls this after isAdLoaded. A missing icon gives a null URL for the icon view.
     */
    private void bindNativeAd(Window window) {
        KPNetworkImageView adIconImageView = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView adTitleTextview = (TextView) window.findViewById(R.id.ad_title);
        TextView adContentTextview = (TextView) window.findViewById(R.id.ad_context);
        MediaView adCoverImageView = (MediaView) window.findViewById(R.id.ad_cormImage);
        Button adDownloadButton = (Button) window.findViewById(R.id.ad_download);

        NativeAd.Image image = nativeAd.getAdIcon();
        String url = image != null ? image.getUrl() : null;
        adIconImageView.setImageUrl(url);
        adTitleTextview.setText(nativeAd.getAdTitle());
        adContentTextview.setText(nativeAd.getAdBody());
        adCoverImageView.setNativeAd(nativeAd);
        adDownloadButton.setText(nativeAd.getAdCallToAction());

        // The ad's interaction is registered on the R.id.rc view of the dialog. Clicks on an SDK
        // ad reach adLoadListener.onAdClicked, which closes adDialog and so triggers the unlock.
        nativeAd.registerViewForInteraction(window.findViewById(R.id.rc));
    }

    /**
     * Fills the offline ad layout from advertInfo. The cover shows R.drawable.ad_default until the
     * banner URL has loaded.
     */
    private void bindAdvert(Window window) {
        KPNetworkImageView adIconImageView = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView adTitleTextview = (TextView) window.findViewById(R.id.ad_title);
        TextView adContentTextview = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView adCoverImageView = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        TextView adDownloadCount = (TextView) window.findViewById(R.id.ad_download_count);
        Button adDownloadButton = (Button) window.findViewById(R.id.ad_download);

        adIconImageView.setImageUrl(advertInfo.getIcon());
        adTitleTextview.setText(advertInfo.getName());
        adContentTextview.setText(advertInfo.getRemdMsg());
        adCoverImageView.setDefaultImageResId(R.drawable.ad_default);
        adCoverImageView.setImageUrl(advertInfo.getBanner());
        adDownloadCount.setText(advertInfo.getDownloadCountStr());

        // advertInfo is checked again when the click happens. The click is reported through
        // AdSdkApi.clickAdvertWithToast with the filter-details placement.
        adDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advertInfo != null) {
                    AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), advertInfo, AdPlacement.POSITION_FILTER_DETAILS, null, false);
                }
            }
        });
    }

    /**
     * Fallback dialog shown when the countdown ends without a ready ad. It uses the offline ad
     * layout, is built once, and runs onUnlockCompleted when closed, so the user is unlocked even
     * when no ad ever loads.
     */
    private void showGoSmsDialog() {
        try {
            if (goSmsDialog == null) {
                goSmsDialog = new AlertDialog.Builder(this, R.style.d3).create();
                goSmsDialog.setCancelable(true);
                goSmsDialog.setCanceledOnTouchOutside(false);
                goSmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onUnlockCompleted();
                    }
                });
                goSmsDialog.show();
                Window window = goSmsDialog.getWindow();
                window.setContentView(R.layout.g2);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (BitmapUtils.screenWidth * 0.9f);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                bindGoSmsView(window);
            } else {
                goSmsDialog.show();
                bindGoSmsView(goSmsDialog.getWindow());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared R.layout.g2 layout with fixed local images instead of ad data. The mask
     * overlay is hidden for this use only.
     */
    private void bindGoSmsView(Window window) {
        KPNetworkImageView adIconImageView = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView adTitleTextview = (TextView) window.findViewById(R.id.ad_title);
        TextView adContentTextview = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView adCoverImageView = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        Button adDownloadButton = (Button) window.findViewById(R.id.ad_download);
        ImageView mask = (ImageView) window.findViewById(R.id.ad_mask);

        mask.setVisibility(View.GONE);

        adIconImageView.setImageResource(R.drawable.home_page_icon_gosms);
        adTitleTextview.setText(com.retipuj.R.style.TextAppearance_AppCompat_Widget_Button_Inverse);
        adContentTextview.setText(com.retipuj.R.style.TextAppearance_AppCompat_Widget_Button_Colored);
        adCoverImageView.setImageResource(R.drawable.gosms_down_logo);
        adDownloadButton.setText(com.retipuj.R.style.TextAppearance_AppCompat_Widget_Button_Borderless_Colored);

        // The button opens an app store listing through AppRater.openMarket and logs the click. It
        // does not close the dialog.
        adDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.openMarket(FilterDetailsActivity.this,
                        "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.vigor.camera_unlockfilterHyperlink%26utm_campaign%3Dtraffic");
                EventTracker.logClick("cus_d_filter_d_gosms");
            }
        });
    }


    /**
     * Sharing needs a loaded preview, so nothing happens while lastImageUrl is empty. When the
     * Facebook app is installed, the Facebook login and post flow is used; otherwise the image is
     * decorated and shared locally.
     */
    private void onShareClicked() {
        shareInProgress = false;
        if (!TextUtils.isEmpty(lastImageUrl)) {
            if (ShareImageTools.isFacebookInstalled(context)) {
                EventTracker.logClick("facebook_sdk_share_filter");
                shareToFacebook();
            } else {
                shareLocally();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Resuming completes a pending share unlock for every item that does not unlock by video. When
     * filterInfo is still null during a by-id load, the thrown exception is caught and nothing
     * happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pauseFlag = false;

        try {
            if (filterInfo.getUnlockType() != 3 || DeviceUtils.isVideoAdUnavailable()) {
                // Coming back at least 3 seconds after sharing counts as a completed share
                currentTime = dateFormat.parse(dateFormat.format(new Date()));
                if (currentTime != null && lastResumeTime != null) {
                    // For example, a share return at 10:00:01 and a resume at 10:00:05 give a
                    // delta of 4 and unlock. A resume at 10:00:02 gives 1, so nothing happens and
                    // lastResumeTime is kept for a later resume.
                    long delta = (currentTime.getTime() - lastResumeTime.getTime()) / 1000;
                    if (delta >= 3) {
                        lastResumeTime = null;
                        onUnlockCompleted();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleans up the activity's resources. destroyed is set so that timer ticks and ShareImageTask
     * stop touching dialogs. The static listeners are removed so that they no longer call into
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FilterPayHelper.unregister(filterPayListener);
        VideoRewardHelper.unregister(videoRewardListener);

        destroyed = true;

        stopTimers();

        if (filterStoreHelper != null) {
            filterStoreHelper.release();
        }

        if (subscriptionHelper != null) {
            subscriptionHelper.release();
        }

        // Cancels downloads tagged with this class's canonical name, the same name
        // downloadListener reports from getClassName.
        DownloadManager.getInstance().cancel(getClass().getCanonicalName());
    }

    /**
     * Broadcasts the given action with the current package name under "packageName". filterInfo
     * must be non-null.
     */
    public void sendUnlockBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("packageName", filterInfo.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Chooses between the lock layout and the download layout and sets the button. An item the
     * repository already knows is never locked. Unknown items take their progress from
     * DownloadManager and are locked only when their lock state is 1, they are not unlocked, and
     * the user has none of the entitlements checked below.
     */
    private void updateUnlockState() {
        FilterState filterState;
        if (filterInfo.isPip()) {
            filterState = RemoteFilterRepository.getInstance().getState(filterInfo.getPackageName());
        } else {
            filterState = LocalFilterRepository.getInstance().getState(filterInfo.getPackageName());
        }
        // Known item: online entries and downloaded entries show the finished state (100), and
        // not-downloaded entries show the download label (-1). Any other status leaves the button
        // as it is.
        if (filterState != null) {
            if (FilterState.TYPE_ONLINE == filterState.getType()) {
                updateViewProgress(100);
            } else if (filterState.getStatus() == FilterState.STATUS_DOWNLOADED) {
                updateViewProgress(100);
            } else if (filterState.getStatus() == FilterState.STATUS_NOT_DOWNLOADED) {
                updateViewProgress(-1);
            }
            lockLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            // STATE_NONE shows the download label. Any other state shows the current progress and
            // attaches downloadListener, so a download already running keeps updating this page.
            int downloadState = downloadManager.getDownloadState(filterInfo.getPackageName());
            if (downloadState == DownloadManager.STATE_NONE) {
                updateViewProgress(-1);
            } else {
                int progress = downloadManager.getProgress(filterInfo.getPackageName());
                updateViewProgress(progress);
                DownloadManager.getInstance().addListener(downloadListener);
            }

            // Picture-in-picture items are locked only for users without a subscription. Filters
            // are also free with either purchase or with pro status.
            if (filterInfo.isPip()) {
                if (!SubscriptionUtils.isSubscribed() && filterInfo.getLockState() == 1) {
                    if (!filterInfo.isUnlocked()) {
                        // Showing the lock sets needsUnlock to false, which later changes the
                        // message in showShareDialog.
                        needsUnlock = false;
                        lockLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                    } else {
                        lockLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    lockLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (!CameraPaths.hasPurchasedPro() && !CameraPaths.hasPurchasedFilters() && !SubscriptionUtils.isSubscribed()
                        && !CameraPaths.isProUser() && filterInfo.getLockState() == 1) {

                    if (!filterInfo.isUnlocked()) {
                        needsUnlock = false;
                        lockLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                    } else {
                        lockLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    lockLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Back key: if shareHelper does not use it to close its panel, the page finishes with a
     * transition and id-launched pages return to the store. When the panel did use it, the event
     * is consumed and the share is marked as no longer in progress.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!shareHelper.handleBack()) {
                ActivityCompat.finishAfterTransition(this);
                exitDetails();
                return false;
            }
            shareInProgress = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only pages opened by id navigate back into the store: section 4 for picture-in-picture items
     * and 1 for filters, the same values used as the type in event logging.
     */
    private void exitDetails() {
        if (!fromLocal) {
            if (filterInfo != null && filterInfo.isPip()) {
                StoreNavigator.navigateBack(this, 4);
            } else {
                StoreNavigator.navigateBack(this, 1);
            }
        }
    }

    /**
     * Picks the file to share, then hands it to ShareImageTask, which decorates the file and opens
     * the share panel. For a GIF that has not loaded yet, fileName stays empty and the task still
     * runs with it. Exceptions are caught and printed.
     */
    private void shareLocally() {

        try {
            EventTracker.logClick("fstore_share_local");
            shareInProgress = true;
            String urlkey = filterInfo.getImageUrls();
            String[] urlParts = urlkey.split("##");
            String fileName = "";
            if (urlParts.length == 2 && urlParts[urlParts.length - 1].endsWith(".gif")) {
                if (gifView.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                    if (gifDrawable != null) {
                        // Share the first frame of the GIF as a still image
                        gifDrawable.seekToFrame(0);
                        // The bitmap has the GIF's intrinsic size and ARGB_8888 pixels.
                        // ImageFileUtils.saveBitmap returns the path that is then shared.
                        Bitmap b = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(),
                                gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        gifDrawable.draw(c);
                        fileName = ImageFileUtils.saveBitmap(b);
                    }
                }
            } else {
                // A rendered preview is shared from the render view's cache file for lastImageUrl,
                // so that URL must have been loaded first.
                fileName = renderView.getCacheBitmapFileName(lastImageUrl);
            }
            new ShareImageTask().execute(
                    fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the cached preview file exists. The item is unlocked before the Instagram
     * share screen opens, so the unlock does not depend on the share finishing.
     */
    private void shareToInstagram() {
        String fileName = renderView.getCacheBitmapFileName(lastImageUrl);
        File f = new File(fileName);
        if (f.exists()) {
            unlockFilter();

            Uri uri = Uri.fromFile(f);
            ShareImageTools.startInstagramShareActivity(context,
                    "com.instagram.android",
                    "com.instagram.android.activity.ShareHandlerActivity",
                    uri, true);
        }
    }

    /**
     * Records the unlock in the repository for the item kind, raises unlockedFlag for the
     * handleDownloadClick call that follows, and notifies other screens through a broadcast.
     */
    private void unlockFilter() {
        unlockedFlag = true;
        if (filterInfo.isPip()) {
            RemoteFilterRepository.getInstance().unlock(filterInfo.getPackageName());
        } else {
            LocalFilterRepository.getInstance().unlock(filterInfo.getPackageName());
        }
        sendUnlockBroadcast("com.talsabex.camera.filterstore.unlock");
    }


    /**
     * Only starts the login. The result comes back through onActivityResult and the
     * CallbackManager, which then opens the share dialog on success or falls back to a local
     * share.
     */
    private void shareToFacebook() {
        FacebookSdk.sdkInitialize(this);
        facebookHelper.login(this);
    }

    /**
     * Confirmation dialog before posting: action 1 posts to Facebook and action 2 shares to
     * Instagram. Only action 1 sets the message text, so action 2 shows an empty message.
     * Exceptions are caught and printed.
     */
    private void showShareDialog(final int action) {
        try {
            EventTracker.logClick("fstore_share_fb_dia");
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            String text = "";
            // The message depends on needsUnlock, which is false once the lock was shown, and on
            // whether the item unlocks by video.
            if (action == 1) {
                if (needsUnlock) {
                    text = getResources().getString(com.retipuj.R.style.ThemeOverlay_AppCompat);
                } else if (filterInfo.getUnlockType() == 3) {
                    text = getResources().getString(com.retipuj.R.style.ThemeOverlay_AppCompat);
                } else {
                    text = getResources().getString(com.retipuj.R.style.Theme_AppCompat_NoActionBar);
                }
            }
            View view = getLayoutInflater().inflate(R.layout.dm, null, false);
            TextView tv = (TextView) view.findViewById(R.id.u1);
            tv.setText(text);
            builder.setView(view);

            // The dialog field is assigned below, before show(), so these click handlers can reach
            // shareDialog when the user presses a button.
            builder.setPositiveButton(com.retipuj.R.style.TextAppearance_AppCompat_Light_SearchResult_Title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker.logClick("fstore_share_fb");
                    shareDialog.dismiss();
                    if (action == 1) {
                        shareDialog.dismiss();
                        postToFacebook();
                    } else if (action == 2) {
                        shareToInstagram();
                    }
                }
            });
            builder.setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareDialog.dismiss();
                }
            });

            shareDialog = builder.create();
            shareDialog.setCancelable(true);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();

            ImageView previewImg = (ImageView) view.findViewById(R.id.u2);
            TextView messageText = (TextView) view.findViewById(R.id.u3);
            // The preview square is the item size minus a margin on each side; for example, 300 px
            // with a 20 px margin gives 260 px.
            int margin = (int) getResources().getDimension(R.dimen.f0);
            int itemSize = ScreenUtils.getItemSize();
            int size = itemSize - margin * 2;

            previewImg.setLayoutParams(new LinearLayout.LayoutParams(size, size));

            text = getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light_DarkActionBar);
            if (filterInfo.isPip()) {
                text = getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light_Dialog_Alert);
            }
            messageText.setText(text);

            String urlkey = filterInfo.getImageUrls();
            String[] urlParts = urlkey.split("##");

            // The preview bitmap is made the same way as in shareLocally: frame 0 of a GIF, or the
            // cached render file decoded when a file name exists.
            if (urlParts.length == 2 && urlParts[urlParts.length - 1].endsWith(".gif")) {
                if (gifView.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                    if (gifDrawable != null) {
                        gifDrawable.seekToFrame(0);
                        Bitmap b = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(),
                                gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        gifDrawable.draw(c);
                        previewImg.setImageBitmap(b);
                    }
                }
            } else {
                String fileName = renderView.getCacheBitmapFileName(lastImageUrl);
                if (!TextUtils.isEmpty(fileName)) {
                    previewImg.setImageBitmap(BitmapFactory.decodeFile(fileName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the loaded preview URL to Facebook with a caption that depends on the item kind.
     * Success unlocks only items that do not unlock by video. Failure falls back to the local
     * share panel.
     */
    private void postToFacebook() {
        String text = getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light_DarkActionBar);
        if (filterInfo.isPip()) {
            text = getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light_Dialog_Alert);
        }
        facebookHelper.share(lastImageUrl, "http://share.example/#fb_filter", text, new FacebookShareCallback() {
            @Override
            public void onSuccess() {
                if (filterInfo.getUnlockType() != 3 || DeviceUtils.isVideoAdUnavailable()) {
                    onUnlockCompleted();
                }
            }

            @Override
            public void onFailure() {
                shareLocally();
            }
        });
    }


    /**
     * Order matters: the subscription helper is asked first, code 1009 goes to the payment helper,
     * and every other code is treated as the Facebook login result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (subscriptionHelper != null && subscriptionHelper.handleResult(requestCode, resultCode, data)) {
            return;
        } else if (requestCode == 1009) {
            if (resultHelper != null) {
                resultHelper.handleResult(requestCode, resultCode, data);
            }
        } else {
            // After the CallbackManager has the result, RESULT_OK opens the Facebook share
            // confirmation, and any other result, such as a cancelled login, shares locally
            // instead.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                showShareDialog(1);
            } else {
                shareLocally();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop dropped the download listener: add it and take up the state again
        DownloadManager.getInstance().addListener(downloadListener);
        // filterInfo is null while a by-id load is still running, so the state refresh then waits
        // for bindDetails.
        if (filterInfo != null) {
            updateUnlockState();
        }
    }

    /**
     * Ends every unlock route. For example, for an item that is already installed, unlockFilter
     * raises unlockedFlag, so handleDownloadClick skips doDownload and the page stays open. The
     * flag is lowered afterwards, so a later button press does reach doDownload.
     */
    private void onUnlockCompleted() {
        unlockFilter();
        lockLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        handleDownloadClick();
        unlockedFlag = false;
    }


    /**
     * Handles the action button and every completed unlock. An installable repository entry is
     * installed in place, an item that is ready returns to the caller through doDownload, and an
     * unknown item starts a download or returns when it is already complete.
     */
    private void handleDownloadClick() {
        FilterState filterState = null;
        if (filterInfo.isPip()) {
            filterState = RemoteFilterRepository.getInstance().getState(filterInfo.getPackageName());
        } else {
            filterState = LocalFilterRepository.getInstance().getState(filterInfo.getPackageName());
        }
        // Read up front but used only when the repository has no state for this package.
        int progress = downloadManager.getProgress(filterInfo.getPackageName());
        if (filterState != null) {
            // Repository entries that are neither online nor downloaded locally are installed in
            // place: progress is set to 100, the package is marked installed, and the filter is
            // applied without downloading.
            if (FilterState.TYPE_ONLINE != filterState.getType()
                    && !(FilterState.TYPE_LOCAL == filterState.getType() && filterState.getStatus() == FilterState.STATUS_DOWNLOADED)
                    ) {
                // With ads enabled, filterStoreHelper.prepare runs first, and the finished state
                // or the download waits 1000 ms. Without ads, it happens at once.
                if (AdEnabledChecker.isEnabled()) {
                    filterStoreHelper.prepare();
                    actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateViewProgress(100);
                        }
                    }, 1000);
                } else {
                    updateViewProgress(100);
                }
                downloadManager.setProgress(filterInfo.getPackageName(), 100);

                if (filterInfo.isPip()) {
                    RemoteFilterRepository.getInstance().markInstalled(filterInfo.getPackageName());
                } else {
                    LocalFilterRepository.getInstance().markInstalled(filterInfo.getPackageName());
                }
                DownloadManager.getInstance().applyFilter(context, filterInfo.getPackageName());
            } else {
                // Online or already downloaded items return to the caller through doDownload,
                // except right after an unlock, while unlockedFlag is raised.
                if (!unlockedFlag) {
                    doDownload(filterInfo.getName(), filterInfo.getPackageName(), filterInfo.isPip());
                }
            }
        } else {
            // No repository state: a download that has already reached 100 returns straight to the
            // caller. Otherwise a new download starts with downloadListener attached, so the
            // button follows its progress.
            if (progress >= 100) {
                doDownload(filterInfo.getName(), filterInfo.getPackageName(), filterInfo.isPip());
            } else {
                // The item is flagged unlocked and its status is set to 0 before it is handed to
                // DownloadManager.download with mode 2.
                filterInfo.setUnlocked(true);
                filterInfo.setStatus(0);
                DownloadManager.getInstance().addListener(downloadListener);
                if (AdEnabledChecker.isEnabled()) {
                    filterStoreHelper.prepare();
                    actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.getInstance().download(filterInfo, 2);
                        }
                    }, 1000);
                } else {
                    DownloadManager.getInstance().download(filterInfo, 2);
                }
                // Download-click event: type 4 for picture-in-picture items and 1 for filters,
                // with source 3 and the three entrance codes.
                EventTracker.logEvent("n_store_cli_down", filterInfo.getPackageName(), String.valueOf(storeEntrance),
                        String.valueOf(filterInfo.isPip() ? 4 : 1),
                        String.valueOf(3),
                        "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
            }
        }
    }

    /**
     * Returns to the caller with result code 123 carrying the name, the package and a return type
     * of 4 for picture-in-picture items or 0 for filters. When any entrance code is a camera or
     * edit entrance, the filter is also launched through ActivityLauncher after finishing.
     */
    private void doDownload(String filterName, String filterPackage, boolean isPip) {
        Intent intent = new Intent();
        intent.putExtra("extra_name", filterName);
        intent.putExtra("extra_package_name", filterPackage);
        intent.putExtra("extra_return_type", isPip ? 4 : 0);
        setResult(123, intent);
        finish();
        if (StoreNavigator.Source.Main.isCameraEntrance(storeEntrance) ||
                StoreNavigator.Source.Main.isEditEntrance(storeEntrance) ||
                StoreNavigator.Source.More.isCameraEntrance(moreStoreEntrance) ||
                StoreNavigator.Source.Detail.isCameraEntrance(detailStoreEntrance) ||
                StoreNavigator.Source.Detail.isEditEntrance(detailStoreEntrance)) {
            ActivityLauncher.launch(this, isPip, filterPackage, filterName);
        }
    }

    /**
     * Paired with addListener in onRestart, so no progress events reach a stopped page.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * Background work for a local share: onPreExecute shows a spinner, doInBackground decorates
     * the file, and onPostExecute opens the share panel with the resulting URI.
     */
    class ShareImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner dialog is built once with layout R.layout.hr and reused; its content
            // view is set right after the first show.
            if (progressDialog == null) {
                View view = getLayoutInflater().inflate(R.layout.hr, null, false);
                progressDialog = new ProgressDialog(context, 1);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                progressDialog.show();
                progressDialog.setContentView(view, lp);
            } else {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Stamp the share logo and texts onto the image and overwrite the file
                shareBitmap = BitmapFactory.decodeFile(params[0]);
                String text = context.getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light_DarkActionBar);
                if (filterInfo.isPip()) {
                    text = getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light_Dialog_Alert);
                }
                String tip = context.getResources().getString(R.string.q_);
                String slogan = context.getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light);
                shareBitmap = ShareImageRenderer.render(context, shareBitmap, text,
                        R.drawable.share_logo, tip, slogan);
                // The decorated bitmap overwrites the source file as a PNG at quality 100, so the
                // path stays the same and the share URI still points to it.
                File file = new File(params[0]);
                FileOutputStream fos = new FileOutputStream(file);
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The input path is returned even when decoding or writing failed, so the share still
            // goes ahead with whatever file is there.
            return params[0];
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
            try {
                Uri uri = Uri.fromFile(new File(fileName));
                // ShareCallback later stores the return time that onResume uses to grant the
                // unlock. The spinner is dismissed only if the activity has not been destroyed.
                shareHelper.share(renderView.getRootView(), uri, new ShareCallback());
                if (progressDialog != null && !destroyed) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * An empty image URL is ignored. An empty background URL is passed through, and the render
     * view then draws the image alone.
     */
    private void loadRenderImage(String backgroundUrl, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            renderView.setImageUrl(imageUrl, backgroundUrl);
            renderView.startDownloadAndRender(null);
        }
    }

    private void showError() {
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Maps a progress value onto the button and the bar: below 0 is the enabled download label, 0
     * shows "0%" disabled, 1 to 99 shows the percentage with the progress drawable (45 gives
     * "45%"), and 100 or more shows the enabled finished label.
     */
    public void updateViewProgress(final int progress) {
        String text = "";
        if (progress < 0) {
            text = context.getResources().getString(R.string.r6);
            downloadProgressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            actionButton.setEnabled(true);
        } else if (progress == 0) {
            text = progress + "%";
            downloadProgressBar
                    .setBackgroundResource(R.drawable.filter_store_download_default);
            downloadProgressBar.setProgress(progress);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            actionButton.setEnabled(false);
        } else if (progress >= 0 && progress < 100) {
            text = progress + "%";
            downloadProgressBar
                    .setBackgroundResource(R.drawable.filter_store_download_default);
            downloadProgressBar.setProgress(progress);
            downloadProgressBar
                    .setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            actionButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
            actionButton.setEnabled(false);
        } else if (progress >= 100) {
            text = context.getResources().getString(com.retipuj.R.style.Widget_AppCompat_ImageButton);
            downloadProgressBar
                    .setBackgroundResource(R.drawable.filter_store_download_begin);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            actionButton.setEnabled(true);
        }
        actionButton.setText(text);
        // Only the filterStoreHelper update is posted to the UI thread; the button and the bar
        // above are changed on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filterStoreHelper.updateProgress(progress);
            }
        });
    }

    /**
     * Puts the button back into its enabled retry state, like progress -1, resets
     * filterStoreHelper and shows a failure toast.
     */
    private void onDownloadFailed() {
        actionButton.setEnabled(true);
        actionButton.setText(R.string.r6);
        actionButton.setBackgroundResource(R.drawable.filter_store_download_finish);
        filterStoreHelper.reset();
        Toast.makeText(this, com.retipuj.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Header, Toast.LENGTH_SHORT).show();
    }


    /**
     * Zero-length timer. Unless the page is paused when it ends, it starts a 15-second ad
     * countdown and requests a new ad.
     */
    private class AdDelayTimer extends CountDownTimerBase {
        FilterDetailsActivity activity;

        protected AdDelayTimer() {
            super(0, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (!activity.pauseFlag) {
                activity.adTimer = activity.new AdCountdownTimer(15000, 1000);
                activity.adTimer.start();
                activity.resetAdState();
            }
        }
    }

    /**
     * Polls once a second for a ready ad; the 20-second and 15-second instances are both built
     * with this class.
     */
    private class AdCountdownTimer extends CountDownTimerBase {

        public AdCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Once adLoadListener sets adReady, the next tick shows the ad, and showAdIfReady then
         * stops the timers. Ticks after the activity is destroyed do nothing. Exceptions are
         * caught and printed.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (adReady && !destroyed) {
                    showAdIfReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // No ad arrived in time: fall back to the GO SMS promotion dialog
            if (!adReady) {
                // stopTimers and the block below both cancel adTimer, so adTimer ends up null
                // whether or not an ad arrived.
                stopTimers();
                if (!destroyed) {
                    showGoSmsDialog();
                }
            }
            if (adTimer != null) {
                adTimer.cancel();
                adTimer = null;
            }
        }
    }


    /**
     * Turns the ad SDK's answer into ready state. Type 2 takes the first SDK wrapper and keeps it
     * only if it holds a native or interstitial ad. Other types keep the first offline ad only
     * when it has an icon. Failures are ignored, and the countdown's fallback dialog covers them.
     */
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean succeed, AdModuleInfoBean moduleInfoBean) {
            if (moduleInfoBean != null) {
                if (moduleInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
                    adModuleItem = moduleInfoBean.getModuleDataItemBean();
                    if (sdkAdSourceAdInfoBean != null) {
                        List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfoBean.getAdViewList();
                        // Only the first wrapper is used; it also feeds the show and click
                        // statistics.
                        adWrapper = adViewList.get(0);
                        Object object = adWrapper.getAdObject();
                        if (object instanceof NativeAd) {
                            if (Logger.isEnabled()) {
                                Logger.debug("FilterDetailsActivity", "\u6ee4\u955c\u5546\u5e97\u89c6\u9891\u5e7f\u544a\u4f4dFB\u5e7f\u544a\u52a0\u8f7d\u6210\u529f");
                            }
                            adReady = true;
                            nativeAd = (NativeAd) object;
                        } else if (object instanceof InterstitialAd) {
                            if (Logger.isEnabled()) {
                                Logger.debug("FilterDetailsActivity", "\u6ee4\u955c\u5546\u5e97\u89c6\u9891\u5e7f\u544a\u4f4dAdmob\u5168\u5c4f\u5e7f\u544a\u52a0\u8f7d\u6210\u529f" + ((InterstitialAd) object).getAdUnitId());
                            }
                            adReady = true;
                            interstitialAd = (InterstitialAd) object;
                        }
                    }
                } else {
                    if (Logger.isEnabled()) {
                        Logger.debug("FilterDetailsActivity", "\u6ee4\u955c\u5546\u5e97\u89c6\u9891\u5e7f\u544a\u4f4d\u79bb\u7ebf\u5e7f\u544a\u52a0\u8f7d\u6210\u529f");
                    }
                    // An offline ad without an icon leaves adReady false, so the countdown still
                    // ends in the fallback dialog.
                    if (moduleInfoBean.getAdInfoList() != null
                            && moduleInfoBean.getAdInfoList().size() > 0
                            && moduleInfoBean.getAdInfoList().get(0) != null
                            && ((AdInfoBean) moduleInfoBean.getAdInfoList().get(0)).getIcon() != null) {
                        adReady = true;
                        advertInfo = (AdInfoBean) moduleInfoBean.getAdInfoList().get(0);
                    }
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {

        }

        @Override
        public void onAdFail(int adResourcesType) {

        }

        // Reports the click statistic, then closes the native ad dialog if it is showing, which
        // runs its dismiss listener and so the unlock. Exceptions are ignored.
        @Override
        public void onAdClicked(Object adItemInfo) {
            if (Logger.isEnabled()) {
                Logger.debug("FilterDetailsActivity", "\u8bd5\u8bd5\u624b\u6c14Native\u5e7f\u544a\u4f4dSDK\u5e7f\u544aonAdClicked()");
            }
            try {
                if (adWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdPlacement.POSITION_SDK_CLICK);
                }
                if (!isFinishing() && adDialog != null && adDialog.isShowing()) {
                    adDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdShowed(Object adItemInfo) {

        }

        @Override
        public void onAdClosed(Object adItemInfo) {

        }
    };

    /**
     * Clears the previous ad and both flags before the new request, so showAdIfReady cannot show
     * an ad from an earlier cycle. advertInfo is not cleared here.
     */
    private void resetAdState() {
        interstitialAd = null;
        nativeAd = null;
        adRequested = false;
        adReady = false;
        AdController.getInstance().loadFilterDetailsAd(new AdListenerWrapper(adLoadListener));
    }

    /**
     * Answer to the by-id request. arg1 == 1 means success with the FilterInfo in obj: the spinner
     * is replaced by the content, and bindDetails runs. Any other value finishes the page without
     * a toast.
     */
    private Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                loadingView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loadingView.stop();
                filterInfo = (FilterInfo) msg.obj;
                bindDetails();
            } else {
                finish();
            }
        }
    };

    // Receives the preview image URLs: either one image URL, or a background URL and an image URL
    private Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // REFRESH_VIDEO_FINISH_CODE unlocks at once. arg1 == 1 carries a String array of URLs.
            // Any other code, and an array that is null or has another length, hides the share
            // button.
            if (msg.arg1 == REFRESH_VIDEO_FINISH_CODE) {
                onUnlockCompleted();
            } else if (msg.arg1 == 1) {
                String[] networkImagesUrl = (String[]) msg.obj;
                if (networkImagesUrl != null && networkImagesUrl.length == 1) {
                    shareButton.setVisibility(View.VISIBLE);
                    lastImageUrl = networkImagesUrl[0];
                    loadRenderImage("", networkImagesUrl[0]);
                } else if (networkImagesUrl != null && networkImagesUrl.length == 2) {
                    // A two-URL answer ending in ".gif" switches to the GIF view. Any other pair
                    // is rendered as background plus image, with the image URL stored for sharing.
                    if (networkImagesUrl.length == 2 && networkImagesUrl[networkImagesUrl.length - 1].endsWith(".gif")) {
                        gifView.setVisibility(View.VISIBLE);
                        renderView.setVisibility(View.GONE);
                        // The pair is joined back into the "a##b" form, because loadGif, the tap
                        // hint and both share paths split filterInfo's imageUrls again to find the
                        // GIF.
                        filterInfo.setImageUrls(networkImagesUrl[0] + "##" + networkImagesUrl[1]);
                        loadGif();
                    } else {
                        shareButton.setVisibility(View.VISIBLE);
                        lastImageUrl = networkImagesUrl[1];
                        loadRenderImage(networkImagesUrl[0], networkImagesUrl[1]);
                    }
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
    };


}
