/*
 * Runs a prize wheel screen. A tap on the spin button, or the automatic tap after layout, requests
 * a draw from LotteryDraw and starts an accelerating spin. The draw result comes back through
 * animHandler and sets prizeType. Just before the fast spin ends, stopSpinRunnable reads prizeType
 * once, adds the rotation that lands the wheel on that prize's sector, and starts a decelerating
 * turn whose end calls handleSpinResult. That method opens a filter download panel, a card-saving
 * panel or a VIP offer panel, or, for no prize, floats a balloon view while an ad loads and then
 * shows the first ready ad in a dialog, with showGosmsDialog as the fallback. Flags such as
 * isSpinning, resultHandled, isAutoSpinning and isAdShown link these steps, and onStop ends timers
 * and running animations.
 */
package com.talsabex.camera.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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
import com.talsabex.camera.ad.AdLoadCallback;
import com.talsabex.camera.ad.AdPlacement;
import com.talsabex.camera.background.util.AccountProvider;
import com.talsabex.camera.background.util.NetworkChecker;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.media.MediaUtils;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.FilterRepository;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.ShuffleView;
import com.talsabex.camera.utils.ActivityLauncher;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.AppRater;
import com.talsabex.camera.utils.CountDownTimerBase;
import com.talsabex.camera.vip.VipManager;
import com.talsabex.camera.vip.subscription.SubscriptionHelper;
import com.ygy.mini.two.photo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The spin button is disabled while a spin runs or a prize panel is showing; each path that closes
 * a panel or ends a spin enables it again.
 */
public class LotteryWheelActivity extends CustomThemeActivity implements View.OnClickListener {

    /**
     * Boolean intent extra; when true, ad loading and every ad statistic call use
     * AdPlacement.ENTRANCE_EXIT_PLACEMENT instead of NORMAL_PLACEMENT.
     */
    public static final String ENTRANCE_EXIT = "entrance_exit";
    private View wheelBackground;
    private ImageView closeButton;
    private ImageView wheelImage;
    private ImageView spinButton;
    private ProgressView progressView;
    private View filterPrizeLayout;
    private View cardSaveLayout;
    private KPNetworkImageView filterPreviewImage;
    private Button filterCancelButton;
    private Button filterConfirmButton;
    private ImageView cardImageView;
    private View vipLayout;
    private SubscriptionHelper subscriptionHelper;
    private ProgressDialog saveProgressDialog;
    private ShuffleView balloonView;
    private BalloonCountdownTimer balloonTimer;
    private boolean isDownloading;

    /**
     * Flips on each 102 message, so the background alternates between its two drawables every 700
     * ms while the activity is started.
     */
    private boolean isAltBackground = false;
    /**
     * Full turns for one fast spin, picked by a random index from 0 to 3; with every entry 6, each
     * spin is 6 turns, or 2160 degrees over 2400 ms.
     */
    private int[] spinSteps = {6, 6, 6, 6};
    private ObjectAnimator spinAnimator;
    /**
     * True from startSpin until the decelerating turn ends or onStop runs; onClick ignores spin
     * taps while it is set.
     */
    private boolean isSpinning = false;
    /**
     * Cleared by each startSpin; set by stopSpinRunnable and again by the result runnable in
     * handleSpinResult.
     */
    private boolean resultHandled;
    /**
     * Runs on the thread that created the activity and handles two message kinds. 101 carries a
     * draw result from prizeCallback, with the result type in arg1 and the JSON in obj. 102 is the
     * self-repeating background blink.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                // resultHandled is set once the wheel's stop sector has been chosen. A draw result
                // that comes in later is dropped instead of changing the prize the wheel stops on.
                if (resultHandled) {
                    return;
                }
                // Only a type 1 result carries JSON to read; any other type leaves the no-prize
                // value 4.
                if (msg.arg1 == 1) {
                    parseLotteryResult((JSONObject) msg.obj);
                } else {
                    resetPrizeType();
                }
            } else if (msg.what == 102) {
                isAltBackground = !isAltBackground;
                if (isAltBackground) {
                    wheelBackground.setBackgroundResource(R.drawable.lottery_wheel_bg2);
                } else {
                    wheelBackground.setBackgroundResource(R.drawable.lottery_wheel_bg);
                }
                // Reschedules itself; onStop removes pending 102 messages, so the loop pauses
                // until the next onStart.
                sendEmptyMessageDelayed(102,700);
            }
        }
    };
    /**
     * Prize code: 1 is a filter, 2 a card with a number, 3 a VIP offer, and anything else is
     * handled as 4, the no-prize path that leads to the ad balloon. It starts at 4, and onClick
     * sets it back to 4 before each draw.
     */
    private int prizeType = 4;
    /**
     * Number drawn onto the card image; it is set only for type 2 results.
     */
    private String prizeNumber;
    /**
     * Filters from the last type 1 result, reduced to those not already owned; showFilterPrize and
     * the confirm button use the first entry.
     */
    private List<FilterInfo> prizeFilters;
    private ObjectAnimator decelerateAnimator;
    private final long fixedCount = 3;
    /**
     * Full turns of the current fast spin; stopSpinRunnable repeats this many turns in the
     * decelerating turn before adding its sector offset.
     */
    private int spinRotations = 0;
    /**
     * True from the automatic first spin until its result is handled, the cooldown toast appears
     * or onStop runs; onKeyUp swallows Back while it is set.
     */
    private boolean isAutoSpinning = false;

    /**
     * Loaded ad objects filled by adLoadListener. showAdIfReady checks them in the order native,
     * interstitial, banner, offline, and loadAd clears these slots before each request.
     */
    private AdView adMobBannerView;
    private NativeAd fbNativeAd;
    private InterstitialAd adMobInterstitial;
    /**
     * Wrapper and module item of the last SDK-sourced ad, kept to report show and click statistics
     * for it.
     */
    private SdkAdSourceAdWrapper sdkAdWrapper;
    private BaseModuleDataItemBean adModuleDataItem;
    private AdInfoBean offlineAdInfo;
    /**
     * Set once an ad dialog or interstitial is shown, so the second trigger (timer tick 3 or load
     * completion) cannot show another. It also keeps the timer's finish from showing the fallback
     * dialog. loadAd resets it.
     */
    private boolean isAdShown;
    /**
     * Each dialog is built on first use and shown again on later calls.
     */
    private AlertDialog nativeAdDialog;
    private AlertDialog adMobDialog;
    private AlertDialog offlineAdDialog;
    private AlertDialog gosmsDialog;
    private boolean isEntranceExit;
    /**
     * Attached only to the decelerating turn. Both end and cancel enable spinning again and go on
     * to handleSpinResult, so ending that animator in onStop still posts the result step.
     */
    private Animator.AnimatorListener spinEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isSpinning = false;
            spinButton.setEnabled(true);
            handleSpinResult();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isSpinning = false;
            spinButton.setEnabled(true);
            handleSpinResult();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Read from the launching intent; when true, a finished filter download also opens the filter
     * screen after this activity finishes.
     */
    private boolean isWecloudEnter;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.fr);
        initViews();
        isWecloudEnter = getIntent().getBooleanExtra("extra_is_wecloud_enter", false);
    }

    /**
     * Binds the views and click listeners, reads the entrance flag and schedules the first
     * automatic spin.
     */
    private void initViews() {
        wheelBackground = findViewById(R.id.p8);
        closeButton = (ImageView) findViewById(R.id.a5r);
        wheelImage = (ImageView) findViewById(R.id.a5q);
        spinButton = (ImageView) findViewById(R.id.a5o);
        progressView = (ProgressView) findViewById(R.id.a5y);
        closeButton.setOnClickListener(this);
        spinButton.setOnClickListener(this);
        isEntranceExit = getIntent().getBooleanExtra(ENTRANCE_EXIT, false);
        // Spin once automatically as soon as the button is laid out
        spinButton.post(new Runnable() {
            @Override
            public void run() {
                // While isAutoSpinning is true, onKeyUp swallows Back until handleSpinResult's
                // runnable, onStop or the cooldown toast clears it. performClick goes through the
                // same cooldown check as a tap, so during a cooldown only the toast appears.
                isAutoSpinning = true;
                spinButton.performClick();
            }
        });
    }

    /**
     * Starts the fast, accelerating part of a spin and schedules stopSpinRunnable; onClick has
     * already requested the draw. Calls made while isSpinning is set do nothing.
     */
    private void startSpin() {
        if (!isSpinning) {
            isSpinning = true;
            // A new spin accepts draw results again until stopSpinRunnable fixes the stop sector.
            resultHandled = false;
            spinButton.setEnabled(false);
            // Math.random() is below 1, so the index is 0 to 3 and always within spinSteps.
            int steps = spinSteps[(int) (Math.random() * 4)];
            // Starts from the current angle, so the wheel continues from where the last spin
            // stopped.
            float base = wheelImage.getRotation();
            // Whole turns are added, so the end angle equals base modulo 360.
            spinAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", new float[]{base, base + steps * 360});
            // 400 ms per turn: 6 turns give 2400 ms.
            long duration = 400 * steps;
            spinAnimator.setDuration(duration);
            spinAnimator.setInterpolator(new AccelerateInterpolator());
            spinAnimator.start();
            spinRotations = steps;
            // Fires 5 ms before the animation ends, at 2395 ms for a 2400 ms spin, so the runnable
            // can snap the spin to its end and hand over to the decelerating turn without a
            // visible pause.
            animHandler.postDelayed(stopSpinRunnable, duration - 5);
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
    }

    /**
     * Reads a draw result into prizeType and its payload, stores a non-negative interval in
     * AppPrefs and records the draw. A prize with an unusable payload becomes 4: a filter list
     * that is empty once owned filters are dropped, or a blank prize number. Unknown types are
     * recorded and mapped to 4.
     */
    private void parseLotteryResult(JSONObject json) {
        try {
            // If the key is missing, getInt throws before the assignment, and prizeType keeps the
            // 4 set by onClick.
            prizeType = json.getInt("prizetype");
            int interval = json.getInt("lottryinterval");
            // Negative intervals are not stored.
            if (interval >= 0) {
                AppPrefs.setLotteryInterval(interval);
            }
            if (prizeType == 1) {
                parsePrizeFilters(json.getJSONArray("filter"));
                if (prizeFilters != null && prizeFilters.size() > 0) {
                    AppPrefs.recordLottery();
                } else {
                    prizeType = 4;
                }
            } else if (prizeType == 2) {
                prizeNumber = json.getString("prizenumber");
                if (TextUtils.isEmpty(prizeNumber)) {
                    prizeType = 4;
                } else {
                    AppPrefs.recordLottery();
                }
            } else if (prizeType == 3) {
                AppPrefs.recordLottery();
            } else if (prizeType == 4) {
                AppPrefs.recordLottery();
            } else {
                AppPrefs.recordLottery();
                prizeType = 4;
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Used for every result type other than 1; the wheel then stops on the no-prize sector.
     */
    private void resetPrizeType() {
        prizeType = 4;
    }

    /**
     * Close finishes the activity. A spin tap is ignored during a spin; otherwise it starts a draw
     * only when AppPrefs reports no minutes left in the cooldown.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == spinButton) {
            if (isSpinning) {
                return;
            }
            int minutes = AppPrefs.getRemainingMinutes();
            if (minutes <= 0) {
                // Reset before the request, so that if no result arrives before stopSpinRunnable,
                // the wheel stops on the no-prize sector.
                prizeType = 4;
                // The callback goes in a WeakReference; the prizeCallback field holds the strong
                // reference until onDestroy clears it.
                LotteryDraw.draw(this, new WeakReference<>(prizeCallback), VipManager.getStatus(), AppPrefs.getLotteryState());
                startSpin();
                AppPrefs.setLastLotteryTime(System.currentTimeMillis());
                EventTracker.track("custom_start_lottery");
            } else {
                // minutes is at least 1 here. Values above 1 use one message and exactly 1 uses
                // the other; both are formatted with the count.
                if(minutes > 1) {
                    Toast.makeText(LotteryWheelActivity.this, getString(R.string.mt, minutes), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(LotteryWheelActivity.this, getString(R.string.ms, minutes), Toast.LENGTH_SHORT).show();
                }
                EventTracker.trackWithValue("custom_start_lottery_fail",minutes+"分钟");
                // No spin runs, so the Back lock of the automatic spin ends here.
                isAutoSpinning = false;
            }
        }
    }

    /**
     * Registers a listener for the filter's package, shows the progress spinner and starts the
     * download. At 100 percent it returns the filter name and package with result code 123 and
     * finishes. An error for the package only hides the spinner.
     */
    private void downloadFilterPrize(final FilterInfo filter) {
        DownloadListener downloadListener = new DownloadListener() {

            @Override
            public String getPackageName() {
                return filter.getPackageName();
            }

            @Override
            public void onProgress(String packageName, int progress) {
                // Events for other package names are ignored.
                if (packageName != null && packageName.equals(filter.getPackageName())) {
                    // An update of 0 returns at once; values from 1 to 99 change nothing on screen
                    // either.
                    if (progress == 0) {
                        return;
                    }
                    if (progress >= 100) {
                        hideDownloadProgress();
                        Activity context = LotteryWheelActivity.this;
                        Intent data = new Intent();
                        data.putExtra("extra_name", filter.getName());
                        data.putExtra("extra_package_name", filter.getPackageName());
                        context.setResult(123, data);
                        EventTracker.track("custom_l_use_filter_s");
                        LotteryWheelActivity.this.finish();
                        // Started after finish from the saved activity reference, and only when
                        // the activity was opened with extra_is_wecloud_enter.
                        if (isWecloudEnter) {
                            ActivityLauncher.launchFilter(context, false, filter.getPackageName(), filter.getName());
                        }
                    }
                }
            }

            @Override
            public void onDownloadError(String packageName) {
                if (packageName != null && packageName.equals(filter.getPackageName())) {
                    hideDownloadProgress();
                }
            }

            // onDestroy removes the listener by this same key.
            @Override
            public String getListenerKey() {
                return LotteryWheelActivity.class.getCanonicalName();
            }
        };
        DownloadManager.getInstance().addListener(downloadListener);
        showDownloadProgress();
        DownloadManager.getInstance().startDownload(filter, 1);
    }

    /**
     * The confirm button is null until the filter panel is first inflated, hence the checks here
     * and in hideDownloadProgress. Disabling it blocks a second download request from the same
     * panel.
     */
    private void showDownloadProgress() {
        isDownloading = true;
        progressView.start();
        if (filterConfirmButton != null) {
            filterConfirmButton.setEnabled(false);
        }
    }

    private void hideDownloadProgress() {
        isDownloading = false;
        progressView.stop();
        if (filterConfirmButton != null) {
            filterConfirmButton.setEnabled(true);
        }
    }

    /**
     * Returns a new list of the prizeFilters entries whose package name matches no FilterState
     * from FilterRepository, in their original order. For prizes A, B, C with B already owned, the
     * result is A, C; with no states, all entries are returned.
     */
    private List<FilterInfo> filterNotOwnedPrizes() {
        List<FilterState> states = FilterRepository.getInstance().getFilterStates();
        boolean hasOwned;
        List<FilterInfo> filters = new ArrayList<>();
        for (FilterInfo info : prizeFilters) {
            hasOwned = false;
            for (FilterState state : states) {
                if (TextUtils.equals(state.getPackageName(), info.getPackageName())) {
                    hasOwned = true;
                    break;
                }
            }
            if (!hasOwned) {
                filters.add(info);
            }
        }
        return filters;
    }

    /**
     * Rebuilds prizeFilters from the JSON array, one FilterInfo per entry, then narrows it to
     * unowned filters. Missing keys come back from optString and optInt as an empty string or 0. A
     * non-object entry makes getJSONObject throw, and parseLotteryResult catches that.
     */
    private void parsePrizeFilters(JSONArray jsonArray) throws Throwable{
        if (prizeFilters == null) {
            prizeFilters = new ArrayList<>(3);
        } else {
            prizeFilters.clear();
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            FilterInfo filterInfo = new FilterInfo();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            filterInfo.setSummary("");
            filterInfo.setName(jsonObject.optString("name"));
            filterInfo.setMapId(jsonObject.optInt("mapid"));
            String pkgName = jsonObject.optString("packagename");
            // Strips a trailing ".new" of 4 characters: "a.b.new", length 7, becomes substring(0,
            // 3), which is "a.b".
            if (!TextUtils.isEmpty(pkgName) && pkgName.endsWith(".new")) {
                pkgName = pkgName.substring(0, pkgName.length() - 4);
            }
            filterInfo.setPackageName(pkgName);
            filterInfo.setIcon(jsonObject.optString("icon"));
            filterInfo.setSize(jsonObject.optString("size"));
            filterInfo.setImageUrl(jsonObject.optString("image"));
            filterInfo.setStatus(1);
            // The size label is the text after the last '#': "x#y" gives "y". With no '#',
            // lastIndexOf returns -1 and the whole size string is kept.
            int hashIndex = filterInfo.getSize().lastIndexOf("#");
            filterInfo.setSizeLabel(filterInfo.getSize().substring(hashIndex + 1, filterInfo.getSize().length()));
            filterInfo.setSubType(jsonObject.optInt("stype"));
            filterInfo.setType(jsonObject.optInt("type"));
            filterInfo.setProgress(0);
            filterInfo.setInstalled(false);
            filterInfo.setColor(jsonObject.optString("color"));
            filterInfo.setDownloadUrl(jsonObject.optString("downloadurl"));
            prizeFilters.add(filterInfo);
        }
        // The parsed list is replaced by the filtered copy.
        prizeFilters = filterNotOwnedPrizes();
    }

    /**
     * Starts the no-prize sequence: a full-screen ShuffleView, a fresh ad request and a 20 s timer
     * that ticks every second. It does nothing while a balloon view exists, until releaseBalloon
     * clears it.
     */
    public void startBalloonAnimation() {
        if (balloonView == null) {
            balloonView = new ShuffleView(this);
            balloonView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            balloonView.attatchActivity(LotteryWheelActivity.this);
            balloonView.start();
            loadAd();
            if (balloonTimer != null) {
                balloonTimer.cancel();
            }
            // 20000 ms in 1000 ms steps; the third onTick is the earliest point at which an ad is
            // shown.
            balloonTimer = new BalloonCountdownTimer(1000 * 20, 1000);
            balloonTimer.start();
        }
    }

    /**
     * Ends the balloon sequence and enables spinning. A second call finds both fields null and
     * only enables the button.
     */
    private void releaseBalloon() {
        spinButton.setEnabled(true);
        if (balloonView != null) {
            balloonView.stop();
            balloonView.deattach(this);
            balloonView = null;
        }
        if (balloonTimer != null) {
            balloonTimer.cancel();
            balloonTimer = null;
        }
    }

    /**
     * Destroys any previous native ad and banner, detaching the old banner from its dialog
     * container. It then clears the ad slots and isAdShown and requests a new ad, whose results
     * arrive in adLoadListener.
     */
    private void loadAd() {
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (adMobBannerView != null) {
            adMobBannerView.destroy();
            if (adMobBannerView.getParent() != null) {
                ((ViewGroup) adMobBannerView.getParent()).removeView(adMobBannerView);
            }
        }
        fbNativeAd = null;
        adMobInterstitial = null;
        adMobBannerView = null;
        offlineAdInfo = null;
        isAdShown = false;
        AdController.getInstance().loadAd(new AdLoadCallback(adLoadListener),isEntranceExit);
    }

    /**
     * Shows at most one ad per loadAd, the first available in this order: a loaded native ad in
     * its dialog, a loaded interstitial, a banner in its dialog, an offline ad in its dialog. Each
     * branch sets isAdShown, ends the balloon and reports the show. With nothing ready it returns
     * with no change, and a later load completion or tick can call it again.
     */
    private void showAdIfReady() {
        if (this.isFinishing() || isAdShown) {
            return;
        }
        if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
            isAdShown = true;
            if (nativeAdDialog == null) {
                nativeAdDialog = new AlertDialog.Builder(this, R.style.d3).create();
                nativeAdDialog.setCancelable(true);
                nativeAdDialog.setCanceledOnTouchOutside(false);
                // The dialog is shown before its window gets the layout, because an AlertDialog
                // sets up its own content when first shown and would replace a layout set earlier.
                nativeAdDialog.show();
                Window window = nativeAdDialog.getWindow();
                window.setContentView(R.layout.fv);
                WindowManager.LayoutParams params = window.getAttributes();
                // 90 percent of the screen width: 1080 px gives 972 px.
                params.width = (int) (BitmapUtils.screenWidth * 0.9f);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                fillNativeAd(window);
            } else {
                nativeAdDialog.show();
                fillNativeAd(nativeAdDialog.getWindow());
            }

            releaseBalloon();

            // Show statistics go to the ad SDK only for SDK-sourced ads, whose wrapper and module
            // item were both stored.
            if (sdkAdWrapper != null && adModuleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleDataItem,
                        sdkAdWrapper, isEntranceExit?AdPlacement.ENTRANCE_EXIT_PLACEMENT: AdPlacement.NORMAL_PLACEMENT);
            }

            return;
        } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            isAdShown = true;
            adMobInterstitial.show();

            releaseBalloon();

            if (sdkAdWrapper != null && adModuleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleDataItem,
                        sdkAdWrapper, isEntranceExit?AdPlacement.ENTRANCE_EXIT_PLACEMENT: AdPlacement.NORMAL_PLACEMENT);
            }

            return;
        } else if (adMobBannerView != null) {
            isAdShown = true;

            if (adMobDialog == null) {
                adMobDialog = new AlertDialog.Builder(this, R.style.d3).create();
                adMobDialog.setCancelable(true);
                adMobDialog.setCanceledOnTouchOutside(false);
                adMobDialog.show();
                Window window = adMobDialog.getWindow();
                window.setContentView(R.layout.fw);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (BitmapUtils.screenWidth * 0.9f);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                RelativeLayout contentView = (RelativeLayout) window.findViewById(R.id.a65);
                ImageView closeView = new ImageView(this);
                closeView.setScaleType(ImageView.ScaleType.CENTER);
                // The close control is added only when the dialog is first built; later shows
                // reuse it.
                closeView.setImageResource(com.facebook.ads.R.drawable.notification_bg);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // RelativeLayout.TRUE turns the rule on.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                contentView.addView(closeView,layoutParams);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adMobDialog.dismiss();
                    }
                });
                fillAdMobAd(window);
            } else {
                adMobDialog.show();
                fillAdMobAd(adMobDialog.getWindow());
            }

            releaseBalloon();

            if (sdkAdWrapper != null && adModuleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleDataItem,
                        sdkAdWrapper, isEntranceExit?AdPlacement.ENTRANCE_EXIT_PLACEMENT: AdPlacement.NORMAL_PLACEMENT);
            }

            return;
        } else if (offlineAdInfo != null) {
            isAdShown = true;

            if (offlineAdDialog == null) {
                offlineAdDialog = new AlertDialog.Builder(this, R.style.d3).create();
                offlineAdDialog.setCancelable(true);
                offlineAdDialog.setCanceledOnTouchOutside(false);
                offlineAdDialog.show();
                Window window = offlineAdDialog.getWindow();
                window.setContentView(R.layout.g2);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (BitmapUtils.screenWidth * 0.9f);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                fillOfflineAd(window);
            } else {
                offlineAdDialog.show();
                fillOfflineAd(offlineAdDialog.getWindow());
            }

            releaseBalloon();

            // Offline ads report their show through showAdvert rather than the SDK statistic call.
            AdSdkApi.showAdvert(CameraApp.getApplication(), offlineAdInfo,
                    isEntranceExit?AdPlacement.ENTRANCE_EXIT_PLACEMENT: AdPlacement.NORMAL_PLACEMENT, "");

            return;
        }
    }

    /**
     * Fills the native ad layout with the ad's icon, title, body, media and call to action, and
     * registers the clickable area so the ad library handles taps on it.
     */
    private void fillNativeAd(Window window) {
        KPNetworkImageView iconImage = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView titleText = (TextView) window.findViewById(R.id.ad_title);
        TextView descText = (TextView) window.findViewById(R.id.ad_context);
        MediaView bannerImage = (MediaView) window.findViewById(R.id.ad_cormImage);
        Button downloadBtn = (Button) window.findViewById(R.id.ad_download);

        NativeAd.Image icon = fbNativeAd.getAdIcon();
        // A missing icon passes a null URL to the image view.
        final String iconUrl = icon != null ? icon.getUrl() : null;
        iconImage.setImageUrl(iconUrl);

        titleText.setText(fbNativeAd.getAdTitle());
        descText.setText(fbNativeAd.getAdBody());
        bannerImage.setNativeAd(fbNativeAd);
        downloadBtn.setText(fbNativeAd.getAdCallToAction());

        View clicker = window.findViewById(R.id.rc);
        fbNativeAd.registerViewForInteraction(clicker);
    }

    /**
     * Adds the current banner, centered, to the dialog's container.
     */
    private void fillAdMobAd(Window window) {
        RelativeLayout container = (RelativeLayout) window.findViewById(R.id.a65);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(adMobBannerView,layoutParams);
    }

    /**
     * Fills the shared ad layout from offlineAdInfo. The banner shows the default drawable until
     * its image loads, and the button reports a click through the ad SDK.
     */
    private void fillOfflineAd(Window window) {
        KPNetworkImageView iconImage = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView titleText = (TextView) window.findViewById(R.id.ad_title);
        TextView descText = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView bannerImage = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        TextView downloadCount = (TextView) window.findViewById(R.id.ad_download_count);
        Button downloadBtn = (Button) window.findViewById(R.id.ad_download);

        iconImage.setImageUrl(offlineAdInfo.getIcon());
        titleText.setText(offlineAdInfo.getName());
        descText.setText(offlineAdInfo.getRemdMsg());
        bannerImage.setDefaultImageResId(R.drawable.ad_default);
        bannerImage.setImageUrl(offlineAdInfo.getBanner());
        downloadCount.setText(offlineAdInfo.getDownloadCountStr());

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadAd can clear offlineAdInfo while the dialog is still open, so the click
                // reads the field when tapped.
                if (offlineAdInfo != null) {
                    AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(),offlineAdInfo,
                            isEntranceExit? AdPlacement.ENTRANCE_EXIT_PLACEMENT: AdPlacement.NORMAL_PLACEMENT,
                            null, false);
                }
            }
        });
    }

    /**
     * Fallback promo dialog, used when the network is down after a no-prize spin or when the
     * balloon timer ends without an ad. It uses the same layout as the offline ad, is built once
     * and is shown again on later calls.
     */
    private void showGosmsDialog() {
        if (gosmsDialog == null) {
            gosmsDialog = new AlertDialog.Builder(this, R.style.d3).create();
            gosmsDialog.setCancelable(true);
            gosmsDialog.setCanceledOnTouchOutside(false);
            gosmsDialog.show();
            Window window = gosmsDialog.getWindow();
            window.setContentView(R.layout.g2);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (BitmapUtils.screenWidth * 0.9f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            fillGosmsPromo(window);
        } else {
            gosmsDialog.show();
            fillGosmsPromo(gosmsDialog.getWindow());
        }
    }

    /**
     * Fills the layout with fixed images and texts, hides the ad mask, and makes the button open a
     * market listing and track the tap.
     */
    private void fillGosmsPromo(Window window) {
        KPNetworkImageView iconImage = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView titleText = (TextView) window.findViewById(R.id.ad_title);
        TextView descText = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView bannerImage = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        Button downloadBtn = (Button) window.findViewById(R.id.ad_download);
        ImageView adTag = (ImageView) window.findViewById(R.id.ad_mask);

        adTag.setVisibility(View.GONE);
        iconImage.setImageResource(R.drawable.home_page_icon_gosms);
        titleText.setText(com.retipuj.R.style.TextAppearance_AppCompat_Widget_Button_Inverse);
        descText.setText(com.retipuj.R.style.TextAppearance_AppCompat_Widget_Button_Colored);
        bannerImage.setImageResource(R.drawable.gosms_down_logo);
        downloadBtn.setText(com.retipuj.R.style.TextAppearance_AppCompat_Widget_Button_Borderless_Colored);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.openMarket(LotteryWheelActivity.this,
                        "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.vigor.camera_wheelHyperlink%26utm_campaign%3Dtraffic");

                EventTracker.track("cus_lottery_d_gosms");
            }
        });
    }

    /**
     * Receives ad load results and moves the show step to the UI thread with runOnUiThread. A type
     * 2 result is an SDK ad, stored in the slot that matches its ad object's class. Any other type
     * keeps the first offline ad if it has an icon.
     */
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean resultOk, AdModuleInfoBean adModuleInfoBean) {
            if (adModuleInfoBean != null) {
                if (adModuleInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                    adModuleDataItem = adModuleInfoBean.getModuleDataItemBean();
                    if (sdkAdSourceAdInfoBean != null) {
                        final List<SdkAdSourceAdWrapper> adWrapperList = sdkAdSourceAdInfoBean.getAdViewList();
                        // Only the first wrapper in the list is used.
                        sdkAdWrapper = adWrapperList.get(0);
                        Object object = sdkAdWrapper.getAdObject();
                        if (object instanceof NativeAd) {
                            fbNativeAd = (NativeAd)object;
                            if(Logger.isEnabled()) {
                                Logger.d("LotteryWheelActivity", "试试手气Native广告位FB广告加载成功" + fbNativeAd.getId());
                            }
                        } else if (object instanceof InterstitialAd) {
                            adMobInterstitial = (InterstitialAd)object;
                            if(Logger.isEnabled()) {
                                Logger.d("LotteryWheelActivity", "试试手气Native广告位Admob全屏广告加载成功" + adMobInterstitial.getAdUnitId());
                            }
                        } else if (object instanceof AdView) {
                            adMobBannerView = (AdView) object;
                            if(Logger.isEnabled()) {
                                Logger.d("LotteryWheelActivity", "试试手气Native广告位Admob Native广告加载成功" + adMobBannerView.getAdUnitId());
                            }
                        }
                    }
                } else {
                    if(Logger.isEnabled()) {
                        Logger.d("LotteryWheelActivity", "试试手气Native广告位离线广告加载成功");
                    }
                    // An offline ad is kept only if the first list entry exists and has an icon.
                    if (adModuleInfoBean.getAdInfoList() != null && adModuleInfoBean.getAdInfoList().size() > 0
                            && adModuleInfoBean.getAdInfoList().get(0) != null
                            && adModuleInfoBean.getAdInfoList().get(0).getIcon() != null) {
                        offlineAdInfo = adModuleInfoBean.getAdInfoList().get(0);
                    }
                }

                if(LotteryWheelActivity.this.isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timer's third tick is the earliest show time. A load that finishes
                        // before then waits for that tick, which calls showAdIfReady itself. Once
                        // the timer has been released, nothing is shown.
                        if (balloonTimer != null && balloonTimer.tickCount >= 3) {
                            showAdIfReady();
                        }
                    }
                });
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
            // Reports the click for SDK ads and closes the native dialog if it is showing.
            // Exceptions are swallowed, so the log line below still runs.
            try {
                if (sdkAdWrapper != null && adModuleDataItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleDataItem,
                            sdkAdWrapper, isEntranceExit? AdPlacement.ENTRANCE_EXIT_PLACEMENT: AdPlacement.NORMAL_PLACEMENT);
                }

                if (!LotteryWheelActivity.this.isFinishing() && nativeAdDialog != null && nativeAdDialog.isShowing()) {
                    nativeAdDialog.dismiss();
                }
            } catch (Exception e) {
            }
            if(Logger.isEnabled()) {
                Logger.d("LotteryWheelActivity", "试试手气Native广告位SDK广告onAdClicked()");
            }
        }

        @Override
        public void onAdClosed(Object o) {
        }
    };

    /**
     * Starts the background blink; the first toggle comes after 700 ms.
     */
    @Override
    protected void onStart() {
        super.onStart();
        animHandler.sendEmptyMessageDelayed(102,700);
    }

    /**
     * Stops everything that should not run while hidden: the balloon and its timer, the pending
     * stop step, the blink, and both animators. Ending the fast spin here leaves the wheel at its
     * fast-spin end with no result step, because stopSpinRunnable is removed first. Ending the
     * decelerating turn still fires spinEndListener and the result step.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releaseBalloon();
        animHandler.removeCallbacks(stopSpinRunnable);
        animHandler.removeMessages(102);
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.end();
        }
        if (decelerateAnimator != null && decelerateAnimator.isRunning()) {
            decelerateAnimator.end();
        }
        isSpinning = false;
        spinButton.setEnabled(true);
        isAutoSpinning = false;
    }

    /**
     * Destroys the loaded ads, removes the download listener by the canonical class name that
     * getListenerKey also returns, and drops the prize callback so the weak reference passed to
     * LotteryDraw can clear.
     */
    @Override
    protected void onDestroy() {
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (adMobBannerView != null) {
            adMobBannerView.destroy();
        }
        DownloadManager.getInstance().removeListener(getClass().getCanonicalName());
        prizeCallback = null;
        super.onDestroy();
    }

    /**
     * This runs 5 ms before the accelerating spin would finish. It snaps that spin to its end and
     * starts a decelerating turn. The turn's length is chosen from prizeType as it stands at this
     * moment, and resultHandled drops any result arriving after this point, so the prize shown
     * is the one of the sector where the wheel stops.
     */
    private Runnable stopSpinRunnable = new Runnable() {
        @Override
        public void run() {
            // The decelerating turn repeats the fast spin's turn count, then adds the offset
            // chosen below.
            int addRotations = spinRotations * 360;
            spinAnimator.end();
            resultHandled = true;
            float rotation = wheelImage.getRotation();
            // Extra rotation so the wheel stops on the sector of the drawn prize
            if (prizeType == 1) {
                if (rotation % 360 == 0) {
                    addRotations += 270;
                } else if (rotation % 360 == 90) {
                    addRotations += 180;
                } else if (rotation % 360 == 180) {
                    addRotations += 90;
                }
                EventTracker.track("custom_l_filter");
            } else if (prizeType == 2) {
                if (rotation % 360 == 0) {
                    addRotations += 180;
                } else if (rotation % 360 == 90) {
                    addRotations += 90;
                } else if (rotation % 360 == 270) {
                    addRotations += 270;
                }
                EventTracker.track("custom_l_gift_card");
            } else if (prizeType == 3) {
                if (rotation % 360 == 0) {
                    addRotations += 90;
                } else if (rotation % 360 == 180) {
                    addRotations += 270;
                } else if (rotation % 360 == 270) {
                    addRotations += 180;
                }
                EventTracker.track("custom_l_discount_vip");
            } else {
                if (rotation % 360 == 90) {
                    addRotations += 270;
                } else if (rotation % 360 == 180) {
                    addRotations += 180;
                } else if (rotation % 360 == 270) {
                    addRotations += 90;
                }
                EventTracker.track("custom_l_ad");
            }

            // The listener of the previous turn is removed so that animator can no longer call
            // handleSpinResult.
            if (decelerateAnimator != null) {
                decelerateAnimator.removeAllListeners();
            }
            decelerateAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", new float[]{rotation, rotation + addRotations});
            // 400 ms per 360 degrees, as in the fast spin: 2160 + 270 = 2430 degrees take 2700 ms.
            decelerateAnimator.setDuration((long) (400 * (float) addRotations / 360));
            decelerateAnimator.setInterpolator(new DecelerateInterpolator());
            decelerateAnimator.addListener(spinEndListener);
            decelerateAnimator.start();
        }
    };

    /**
     * Forwards the draw result to animHandler at the front of its queue, so it is handled ahead of
     * messages already waiting, on the thread that owns the handler.
     */
    private LotteryDraw.PrizeCallback prizeCallback = new LotteryDraw.PrizeCallback() {
        @Override
        public void onPrizeResult(int type, JSONObject jsonObject) {
            Message message = animHandler.obtainMessage(101);
            message.arg1 = type;
            message.obj = jsonObject;
            animHandler.sendMessageAtFrontOfQueue(message);
        }
    };

    /**
     * prizeType was fixed when the stop sector was chosen; resultHandled has blocked any further
     * results since then.
     */
    private void handleSpinResult() {
        // Runs 100 ms after the wheel stops, before any panel or ad step.
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultHandled = true;
                if (LotteryWheelActivity.this.isFinishing()) {
                    return;
                }

                isAutoSpinning = false;

                if (prizeType == 1) {
                    showFilterPrize();
                } else if (prizeType == 2) {
                    showCardPrize();
                } else if (prizeType == 3) {
                    showVipPrize();
                } else {
                    // No balloon or ad when VipManager reports status 1 or CameraPaths.isBlocked()
                    // is true. Only a toast is shown, and the spin button stays enabled by
                    // spinEndListener.
                    if(VipManager.getStatus() == 1 || CameraPaths.isBlocked()) {
                        Toast.makeText(LotteryWheelActivity.this, com.retipuj.R.style.Widget_AppCompat_PopupMenu, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (NetworkChecker.isNetworkAvailable(LotteryWheelActivity.this)) {
                        LotteryWheelActivity.this.startBalloonAnimation();
                    } else {
                        // Without network, the promo dialog replaces the ad sequence.
                        spinButton.setEnabled(true);
                        showGosmsDialog();
                    }
                }
            }
        }, 100);
    }

    /**
     * Inflates the filter panel once, then shows the first prize filter's image and locks the spin
     * button. prizeFilters is not empty here, because parseLotteryResult turns a type 1 result
     * with no unowned filter into 4.
     */
    private void showFilterPrize() {
        if (filterPrizeLayout == null) {
            filterPrizeLayout = ((ViewStub) findViewById(R.id.a5w)).inflate();
            filterPreviewImage = (KPNetworkImageView) filterPrizeLayout.findViewById(R.id.a5i);
            filterCancelButton = (Button) filterPrizeLayout.findViewById(R.id.a5m);
            filterConfirmButton = (Button) filterPrizeLayout.findViewById(R.id.a5n);
            View.OnClickListener prizeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // Cancel hides the spinner and the panel and enables spinning.
                    if(id == R.id.a5m) {
                        spinButton.setEnabled(true);
                        hideDownloadProgress();
                        filterPrizeLayout.setVisibility(View.GONE);
                    } else if(id == R.id.a5n) {
                        EventTracker.track("custom_l_use_filter");
                        FilterInfo prizeFilter = prizeFilters.get(0);
                        // Reports the download to the store service with the user's account, then
                        // starts the local download through downloadFilterPrize.
                        StoreNetUtil.getInstance().download(AccountProvider.getAccount(LotteryWheelActivity.this), prizeFilter.getPackageName(), LotteryWheelActivity.this);
                        // 下载Filter
                        downloadFilterPrize(prizeFilter);
                        EventTracker.trackWithValues("n_store_cli_down", prizeFilter.getPackageName(),String.valueOf(-1),String.valueOf(1),String.valueOf(4),"-1",String.valueOf(-1),String.valueOf(-1));
                    }
                }
            };
            filterCancelButton.setOnClickListener(prizeListener);
            filterConfirmButton.setOnClickListener(prizeListener);
        }
        filterPreviewImage.setDefaultImageResId(R.drawable.ad_default);
        FilterInfo prizeFilter = prizeFilters.get(0);
        filterPreviewImage.setImageUrl(prizeFilter.getImageUrl());
        spinButton.setEnabled(false);
        filterPrizeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the card panel once, draws prizeNumber onto the card template and shows it. The
     * save button writes the shown bitmap to the media save directory off the main thread.
     */
    private void showCardPrize() {
        if (cardSaveLayout == null) {
            cardSaveLayout = ((ViewStub) findViewById(R.id.a5s)).inflate();
            cardImageView = (ImageView) cardSaveLayout.findViewById(R.id.a5i);
            final Button saveButton = (Button) cardSaveLayout.findViewById(R.id.a5l);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stays disabled until the save result or the scan callback, so one tap starts
                    // one save.
                    saveButton.setEnabled(false);
                    Drawable drawable = cardImageView.getDrawable();
                    if (drawable != null) {
                        // showCardPrize fills this view with setImageBitmap, so its drawable is a
                        // BitmapDrawable.
                        final BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                        new AsyncTask<String, Integer, Boolean>() {
                            @Override
                            protected void onPreExecute() {
                                if (saveProgressDialog == null) {
                                    View view = getLayoutInflater().inflate(R.layout.hr,null,false);
                                    saveProgressDialog = new ProgressDialog(LotteryWheelActivity.this, ProgressDialog.THEME_TRADITIONAL);
                                    saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    saveProgressDialog.setCancelable(false);
                                    WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
                                    lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
                                    lp.width=WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.gravity= Gravity.CENTER;
                                    // As with the ad dialogs, the content is set after show so the
                                    // dialog's own setup does not replace it.
                                    saveProgressDialog.show();
                                    saveProgressDialog.setContentView(view, lp);
                                } else {
                                    saveProgressDialog.show();
                                }
                            }

                            @Override
                            protected Boolean doInBackground(String... params) {
                                return BitmapUtils.saveBitmap(LotteryWheelActivity.this,
                                        bmpDrawable.getBitmap(),
                                        MediaUtils.getSaveDirectory(),
                                        "zcamera-" + BitmapUtils.formatTime(System.currentTimeMillis()) + ".png",
                                        new MediaUtils.ScanCompletedListener(){
                                            @Override
                                            public void onScanCompleted(String path, Uri uri,int mediaType) {
                                                // After a save the panel, buttons and dialog are
                                                // reset when the media scan reports back;
                                                // onPostExecute shows the toast.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        saveButton.setEnabled(true);
                                                        spinButton.setEnabled(true);
                                                        cardSaveLayout.setVisibility(View.GONE);
                                                        saveProgressDialog.dismiss();
                                                        EventTracker.track("custom_l_save_card");
                                                    }
                                                });
                                            }
                                        });
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (result) {
                                    Toast.makeText(LotteryWheelActivity.this, R.string.kt, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LotteryWheelActivity.this, R.string.ks, Toast.LENGTH_SHORT).show();
                                    // No scan follows a failed save: the dialog goes and another
                                    // save may be tried.
                                    saveButton.setEnabled(true);
                                    saveProgressDialog.dismiss();
                                }
                            }
                        }.execute();
                    } else {
                        // Without a drawable nothing is saved; an error toast appears, the panel
                        // closes and spinning is allowed.
                        Toast.makeText(LotteryWheelActivity.this, R.string.ks, Toast.LENGTH_SHORT).show();
                        spinButton.setEnabled(true);
                        cardSaveLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        cardImageView.setImageBitmap(CardRenderer.renderCard(
                R.drawable.google_card,
                prizeNumber));
        spinButton.setEnabled(false);
        cardSaveLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the VIP panel once and shows it. Cancel hides it; buy starts a subscription flow
     * through SubscriptionHelper with the value 8, which every tracking call here also sends.
     */
    private void showVipPrize() {
        if (vipLayout == null) {
            vipLayout = ((ViewStub) findViewById(R.id.a5u)).inflate();
            Button cancelButton = (Button) vipLayout.findViewById(R.id.a5m);
            Button buyButton = (Button) vipLayout.findViewById(R.id.a5n);
            View.OnClickListener prizeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if(id == R.id.a5m) {
                        spinButton.setEnabled(true);
                        vipLayout.setVisibility(View.GONE);
                    } else if(id == R.id.a5n) {
                        // One helper at a time. A purchase, an error or a false onSubscribed
                        // disposes it and clears the field, so the next tap builds a new one.
                        if (subscriptionHelper == null) {
                            subscriptionHelper = new SubscriptionHelper(LotteryWheelActivity.this, new SubscriptionHelper.Callback(LotteryWheelActivity.this) {
                                @Override
                                public void onSubscribed(boolean shouldShowSubscribeDialog) {
                                    if (shouldShowSubscribeDialog) {
                                        // Starts the purchase of this product id when the helper
                                        // reports that the subscribe dialog should show.
                                        subscriptionHelper.startPurchase("com.talsabex.camera.subst.onsalevip2", true);

                                        EventTracker.trackWithValue("svip_click",String.valueOf(8));
                                        EventTracker.trackWithValue("svip_click_sl_yearly",String.valueOf(8));
                                    } else {
                                        subscriptionHelper.dispose();
                                        subscriptionHelper = null;
                                    }
                                }

                                @Override
                                public void onPurchased(String sku, boolean isYearly) {
                                    if (subscriptionHelper != null) {
                                        subscriptionHelper.dispose();
                                        subscriptionHelper = null;
                                    }

                                    EventTracker.track("custom_l_buy_vip_s");
                                    EventTracker.trackWithValue("svip_purchase",String.valueOf(8));
                                    if(isYearly){
                                        EventTracker.trackWithValue("svip_purchase_sl_yearly",String.valueOf(8));
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    if (subscriptionHelper != null) {
                                        subscriptionHelper.dispose();
                                        subscriptionHelper = null;
                                    }
                                }
                            }, 8);
                        }
                        // The panel closes and spinning is allowed right after the flow starts;
                        // its results come back through the callbacks and onActivityResult.
                        subscriptionHelper.show();
                        spinButton.setEnabled(true);
                        vipLayout.setVisibility(View.GONE);
                    }
                }
            };
            cancelButton.setOnClickListener(prizeListener);
            buyButton.setOnClickListener(prizeListener);
        }
        // svip_enter is tracked on every show of the panel, not just the first.
        spinButton.setEnabled(false);
        vipLayout.setVisibility(View.VISIBLE);
        EventTracker.trackWithValue("svip_enter",String.valueOf(8));
    }

    /**
     * Passes activity results to the helper so a running purchase flow receives them; its boolean
     * result is not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(subscriptionHelper != null) {
            if(subscriptionHelper.handleActivityResult(requestCode, resultCode, data)){

            }
        }
    }

    /**
     * Back closes the first visible panel in the order card, VIP, filter and enables spinning.
     * With no panel open, it is consumed while the automatic spin runs and otherwise handled as
     * usual.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(cardSaveLayout != null && cardSaveLayout.getVisibility() == View.VISIBLE) {
                cardSaveLayout.setVisibility(View.GONE);
                spinButton.setEnabled(true);
                return true;
            }

            if(vipLayout != null && vipLayout.getVisibility() == View.VISIBLE) {
                vipLayout.setVisibility(View.GONE);
                spinButton.setEnabled(true);
                return true;
            }

            if(filterPrizeLayout != null && filterPrizeLayout.getVisibility() == View.VISIBLE) {
                hideDownloadProgress();
                filterPrizeLayout.setVisibility(View.GONE);
                spinButton.setEnabled(true);
                return true;
            }

            if(isAutoSpinning) {
                return true;
            }
        }
        return super.onKeyUp(keyCode,event);
    }

    /**
     * Counts one-second ticks for the ad sequence. The third tick tries to show an ad; the finish
     * shows the promo dialog if no ad appeared and then releases the balloon.
     */
    class BalloonCountdownTimer extends CountDownTimerBase {
        /**
         * adLoadListener reads this to tell whether the show time has been reached.
         */
        int tickCount = 0;

        public BalloonCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tickCount++;

            // Only at exactly 3, so each timer makes one show attempt from its ticks.
            if(tickCount == 3) {
                showAdIfReady();
            }
        }

        @Override
        public void onFinish() {
            // isAdShown covers an ad shown at any point in this sequence, from a tick or from load
            // completion.
            if (!isAdShown && !LotteryWheelActivity.this.isFinishing()) {
                showGosmsDialog();
            }
            releaseBalloon();
        }
    }

}
