/*
 * Hosts a three-page gallery: a ViewPager holds fragments at indices TYPE_FRAGMENT_GALLERY,
 * TYPE_FRAGMENT_OTHER_GALLERY and TYPE_FRAGMENT_PRIVATE_GALLERY, and currentType names the page
 * that the top bar, tab strip and buttons act on. onCreate first parses the launching intent into
 * intentType, which chooses between plain browsing and the pick modes (collage, screen-lock
 * background, edit variants) and decides which controls appear. Button taps go to the fragment at
 * currentType, and fragments report back through topPanelListener and galleryListener to drive the
 * select bar and mark pages as changed. The activity also runs backup and restore of the private
 * box on background tasks and groups thumbnails under date headers for the fragments. It also
 * keeps an exit ad that finish() shows once before really closing.
 */
package com.talsabex.camera.gallery.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jb.zcamera.image.shareimage.ShareFileCallback;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.activity.AppLockActivity;
import com.talsabex.camera.activity.GOSpeedActivity;
import com.talsabex.camera.ad.AdController;
import com.talsabex.camera.ad.AdEnabledChecker;
import com.talsabex.camera.ad.AdPlacement;
import com.talsabex.camera.ad.AdRequestConfig;
import com.talsabex.camera.ad.AdSessionManager;
import com.talsabex.camera.ad.wrapper.AdmobInterstitialWrapper;
import com.talsabex.camera.ad.wrapper.FacebookAdWrapper;
import com.talsabex.camera.ad.wrapper.InterstitialAdWrapper;
import com.talsabex.camera.background.ProFeatureManager;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.encrypt.UriEncryptor;
import com.talsabex.camera.gallery.other.OtherGalleryFragment;
import com.talsabex.camera.gallery.other.OtherSelectionController;
import com.talsabex.camera.gallery.preview.ImageZoomAnimator;
import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.gallery.privatebox.PrivateGalleryFragment;
import com.talsabex.camera.gallery.privatebox.PrivateMoreDialog;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.util.FileNameUtils;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.gallery.util.MimeTypes;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.gallery.view.GalleryDirs;
import com.talsabex.camera.gallery.view.GalleryViewState;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.image.folder.FolderSelectActivity;
import com.talsabex.camera.image.folder.FolderUtils;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.report.ReportManager;
import com.talsabex.camera.screenlock.setting.ScreenLockSettings;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.ActivityHelper;
import com.talsabex.camera.utils.AppInstallChecker;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.FileCopier;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * onClick is the single listener for every button and tab, so adding a control means adding a
 * branch there; page-directed actions always use the fragment at currentType.
 */
public class GalleryActivity extends CustomThemeActivity implements View.OnClickListener {
    /**
     * Values of the EXTRA_ENTRANCE extra; onCreate logs a different event for each, and only the
     * shortcut value also calls ActivityHelper.handleShortcutEntrance.
     */
    public static final String ENTRANCE_NORMAL = "normal";
    public static final String ENTRANCE_SHORTCUT = "shortcut";
    public static final String ENTRANCE_WIDGET = "widget";
    /**
     * Result extras from FolderSelectActivity read in onActivityResult: the backup path gets a
     * suffix appended before use, the recovery path is used as it comes.
     */
    public static final String EXTRA_BACKUP_PATH = "extra_backup_path";
    public static final String EXTRA_ENTRANCE = "entrance";
    /**
     * When onNewIntent sees this flag set, it tells the private fragment that the password was
     * confirmed.
     */
    public static final String EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY = "extra_from_confirm_pwd_activity";
    public static final String EXTRA_RECOVERY_PATH = "extra_recovery_path";
    /**
     * intentType values set by parseIntent from the intent action; isPickMode treats every value
     * except INTENT_ACTION_NONE as a pick mode, and isPickToCollageMode tests the two collage
     * values together.
     */
    public static final int INTENT_ACTION_NONE = 0;
    public static final int INTENT_ACTION_PICK = 1;
    public static final int INTENT_ACTION_GET_CONTENT = 2;
    public static final int INTENT_ACTION_PICK_TO_COLLAGE = 4;
    public static final int INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE = 12;
    public static final int INTENT_ACTION_PICK_TO_PIP_EDIT = 10;
    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_SHARE = 3;
    public static final int INTENT_ACTION_CHANGE_TO_COLLAGE = 5;
    public static final int INTENT_ACTION_PICK_TO_EDIT = 6;
    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH = 7;
    public static final int INTENT_ACTION_PICK_SCREEN_LOCK_BG = 8;
    public static final int INTENT_ACTION_PICK_TO_ADD_STICKER = 9;
    public static final int INTENT_ACTION_PICK_TO_FUNCTION_EDIT = 11;
    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult;
     * REQUEST_CODE_PREVIEW goes back to the current fragment, every other code is handled in the
     * activity.
     */
    public static final int REQUEST_CODE_BACKUP = 104;
    public static final int REQUEST_CODE_COLLAGE = 106;
    public static final int REQUEST_CODE_MODIFY_PASSWORD = 102;
    public static final int REQUEST_CODE_PICK_TO_EDIT = 107;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_RECOVERY = 105;
    public static final int REQUEST_CODE_RESET_PASSWORD = 103;
    /**
     * Indices into fragments and pager pages; initViews adds the fragments in exactly this order,
     * and every fragments.get(TYPE_...) cast in the class depends on it.
     */
    public static final int TYPE_FRAGMENT_GALLERY = 0;
    public static final int TYPE_FRAGMENT_OTHER_GALLERY = 1;
    public static final int TYPE_FRAGMENT_PRIVATE_GALLERY = 2;
    /**
     * Intent extra keys: TYPE picks the starting page, WITH_DATA says DATA carries a BitmapBean to
     * open in the private page.
     */
    public static final String TYPE = "type";
    public static final String WITH_DATA = "with_data";
    public static final String DATA = "data";
    /**
     * Broadcast action that screenReceiver handles by marking the all and other pages as changed.
     */
    public static final String ACTION_REFRESH_GALLERY = "action_refresh_gallery";
    /**
     * Date keys used by uniformData for dataDistribution entries. They are filled from string
     * resources when the class loads and rewritten in every onStart, so all instances share the
     * latest values.
     */
    public static String TODAY_KEY = CameraApp.getApplication().getString(R.string.si);
    public static String YESTERDAY_KEY = CameraApp.getApplication().getString(R.string.uz);
    public static String MONTH_KEY = CameraApp.getApplication().getString(R.string.sa);
    /**
     * Tab text colours; onThemeChanged and onColorChanged reset them and updateTopBar paints the
     * current tab with selectedTextColor and the other two with textColor.
     */
    private int selectedTextColor;
    private int textColor;
    /**
     * tabStrip is scrolled by PageChangeHandler to follow the pager; indicatorView only receives
     * colours.
     */
    private View tabStrip;
    private View indicatorView;
    /**
     * Set from WITH_DATA in initViews and cleared either when DATA holds no bean or once
     * galleryListener has handed intentThumbnails to the private page.
     */
    private boolean hasIntentData;
    private ArrayList<ThumbnailBean> intentThumbnails;
    /**
     * Function id from the pick-to-function-edit intent, 10 when the extra is absent; exposed
     * through getEditFunctionId.
     */
    private int editFunctionId;
    /**
     * Running count for backup and recovery copies; both tasks subclass it so that every increment
     * also publishes the new count as progress.
     */
    public abstract static class ProgressCounter {

        public int count = 0;

        public void increment() {
            count++;
        }
    }
    /**
     * Package name extra of the add-sticker pick intent; stays null for every other action.
     */
    private String stickerPkgName;
    private PageChangeHandler pageListener;
    /**
     * Images queued for collage or screen-lock background. parseIntent creates the list only for
     * the two collage actions and the screen-lock action, and the start button listener is
     * attached only in those modes, so other modes leave it null.
     */
    private ArrayList<BitmapBean> collageBeans;
    /**
     * Views of the collage bottom bar, which initViews shows only in collage or screen-lock mode;
     * collageContainer holds one tagged thumbnail per entry in collageBeans.
     */
    private LinearLayout collageBottomBar;
    private View collageBar;
    private HorizontalScrollView collageScrollView;
    private LinearLayout collageContainer;
    private TextView collageCountText;
    private Button collageStartButton;
    private RelativeLayout rootLayout;
    /**
     * decryptDialog is shown by decryptImage, progressDialog by both backup and recovery; each is
     * built on first use and reused on later runs.
     */
    private ProgressDialog decryptDialog;
    private ProgressDialog progressDialog;
    /**
     * Confirmation dialogs built lazily by showBackupDialog and showRecoveryDialog, and dismissed
     * in onStart if still open.
     */
    private AlertDialog backupDialog;
    private AlertDialog recoveryDialog;
    /**
     * Created on the first tap of the no-ad button; onActivityResult offers it every result before
     * any other handling.
     */
    private SubscriptionDialog subscriptionDialog;
    /**
     * The exit ad lands in one of these three helpers, chosen in loadAd by the class of the ad
     * object.
     */
    private FacebookAdWrapper nativeAdHelper;
    private InterstitialAdWrapper interstitialAdHelper;
    private AdmobInterstitialWrapper admobAdHelper;
    /**
     * First ad wrapper and its module data from the last loadAd result, kept to report show and
     * click statistics.
     */
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adModuleData;
    /**
     * Full-screen dialog for the native exit ad, built once by showExitAd and reused afterwards.
     */
    private android.app.AlertDialog adDialog;

    /**
     * Releases ad and cache resources and undoes the ad-session registration made in onCreate and
     * onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdSessionManager.getInstance().unregister(this);
        if (subscriptionDialog != null) {
            subscriptionDialog.dismiss();
        }
        if (nativeAdHelper != null) {
            nativeAdHelper.release();
        }
        if (interstitialAdHelper != null) {
            interstitialAdHelper.release();
        }
        admobAdHelper = null;
        // Cache release and receiver removal share one try because unregisterReceiver throws when
        // the receiver is not registered, and any throw here would otherwise escape onDestroy.
        try {
            ThumbnailCacheManager.getInstance().release();
            unregisterReceiver(screenReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the screen in a fixed order: intent, views, preloaded images, broadcast receiver,
     * entrance event and ad session.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the fragment manager restores no saved
        // fragments, so the three built in initViews are the only ones.
        super.onCreate(null);
        setContentView(R.layout.e6);
        // parseIntent must run before initViews, which reads intentType and relies on collageBeans
        // to decide which controls to show and wire.
        parseIntent();
        initViews();
        // Runs after initViews because preloaded images are added to the collage bar views.
        loadPickedUris();
        // The receiver for screen-off and the refresh action is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(ACTION_REFRESH_GALLERY);
        registerReceiver(screenReceiver, intentFilter);
        Intent intent = getIntent();
        // Logs one entrance event from EXTRA_ENTRANCE; a missing extra falls into the last branch.
        if (ENTRANCE_WIDGET.equals(intent.getStringExtra(EXTRA_ENTRANCE))) {
            EventTracker.logEvent("custom_gallery_c_wg");
        } else if (ENTRANCE_SHORTCUT.equals(intent.getStringExtra(EXTRA_ENTRANCE))) {
            EventTracker.logEvent("custom_gallery_c_sc");
            ActivityHelper.handleShortcutEntrance();
        } else {
            EventTracker.logEvent("custom_gallery_c_no");
        }
        // Registered here with false and again in each onStart with true; onDestroy unregisters.
        AdSessionManager.getInstance().register(this, false);
        ReportManager.getInstance().reportStart();
    }

    /**
     * In screen-lock background mode, fills the collage bar from the URI list in the intent. Each
     * URI is loaded into a BitmapBean on a new thread, and each successful load is posted to the
     * UI thread because addCollageBitmap changes views; repeat checking is off and beans that fail
     * to load are skipped.
     */
    private void loadPickedUris() {
        if (isPickScreenLockBg()) {
            final ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("com.jb.zcamera.extra.URI_ARRAY");
            if (uris != null && uris.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        for (Uri uri : uris) {
                            if (uri != null) {
                                UriEncryptor.encrypt(uri.toString());
                            }
                            final BitmapBean bean = BitmapUtils.loadBean(CameraApp.getApplication(), uri);
                            if (bean != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // addCollageBitmap stops at nine entries, so URIs beyond
                                        // that only raise its limit toast.
                                        addCollageBitmap(new ThumbnailBean(bean.mPath, bean.mDate, true, bean.mUri, bean.mDegree, bean.mType), false);
                                    }
                                });
                            }
                        }
                    }
                }.start();
            }
        }
    }

    public String getPickParams() {
        String param = "0";
        if (isPickMode()) {
            if (isPickToPipEditMode()) {
                param = "1";
            } else if (isPickToEditMode() || isPickToEditAndPublishMode()) {
                param = Build.VERSION.SDK_INT < 18 ? "1" : "3";
            } else {
                String dataType = getDataType();
                if (!TextUtils.isEmpty(dataType)) {
                    if (dataType.equalsIgnoreCase("image/*") || MimeTypes.isImageType(MimeTypes.getMediaType(dataType))) {
                        param = "1";
                    } else if (dataType.equalsIgnoreCase("video/*") || MimeTypes.isVideoType(MimeTypes.getMediaType(dataType))) {
                        param = "2";
                    } else if (dataType.equalsIgnoreCase("zcameraDynamic/*")) {
                        param = "4";
                        if (Build.VERSION.SDK_INT < 18) {
                            param = "1";
                        }
                    } else if (dataType.equalsIgnoreCase("editMedia/*")) {
                        param = "3";
                        if (Build.VERSION.SDK_INT < 18) {
                            param = "1";
                        }
                    }
                }
            }
        }
        return param;
    }

    public String getDataType() {
        return dataType;
    }

    public int getIntentType() {
        return intentType;
    }

    /**
     * True for every INTENT_ACTION_ constant except INTENT_ACTION_NONE, so any action parseIntent
     * recognises counts as a pick mode.
     */
    public boolean isPickMode() {
        return intentType == INTENT_ACTION_GET_CONTENT
            || intentType == INTENT_ACTION_PICK
            || intentType == INTENT_ACTION_PICK_TO_EDIT_AND_SHARE
            || intentType == INTENT_ACTION_PICK_TO_COLLAGE
            || intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE
            || intentType == INTENT_ACTION_CHANGE_TO_COLLAGE
            || intentType == INTENT_ACTION_PICK_TO_EDIT
            || intentType == INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH
            || intentType == INTENT_ACTION_PICK_SCREEN_LOCK_BG
            || intentType == INTENT_ACTION_PICK_TO_ADD_STICKER
            || intentType == INTENT_ACTION_PICK_TO_PIP_EDIT
            || intentType == INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
    }

    public boolean isPickToEditModeAndShare() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT_AND_SHARE;
    }

    public boolean isPickToEditMode() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT;
    }

    public boolean isPickToPipEditMode() {
        return intentType == INTENT_ACTION_PICK_TO_PIP_EDIT;
    }

    public boolean isPickToEditAndPublishMode() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH;
    }

    /**
     * Both collage actions share the collage bar and start button; only the share variant passes a
     * topic id to CollageActivity.
     */
    public boolean isPickToCollageMode() {
        return intentType == INTENT_ACTION_PICK_TO_COLLAGE
            || intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
    }

    public boolean isPickToCollageShareMode() {
        return intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
    }

    public boolean isChangeToCollageMode() {
        return intentType == INTENT_ACTION_CHANGE_TO_COLLAGE;
    }

    public boolean isPickScreenLockBg() {
        return intentType == INTENT_ACTION_PICK_SCREEN_LOCK_BG;
    }

    public boolean isPickToAddSticker() {
        return intentType == INTENT_ACTION_PICK_TO_ADD_STICKER;
    }

    public boolean isPickToFunctionEdit() {
        return intentType == INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
    }

    /**
     * Reads the share flag from the launching intent; false when the intent or the extra is
     * missing.
     */
    public boolean isNeedShare() {
        Intent intent = getIntent();
        return intent == null ? false : intent.getBooleanExtra("com.jb.zcamera.extra.IS_NEED_SHARE", false);
    }

    /**
     * Both are set once by parseIntent; actions without a type branch leave dataType null.
     */
    private int intentType;
    private String dataType;
    /**
     * Returns the index of the page the controls act on, not the intent action.
     */
    public int getType() {
        return currentType;
    }

    /**
     * Maps the intent action to intentType and, for most actions, copies the MIME type into
     * dataType. getPickParams is called only after both fields are set, since it reads them, and
     * its code chooses which event to log. The collage and screen-lock actions also create
     * collageBeans; an unrecognised or null action yields INTENT_ACTION_NONE, which is plain
     * browsing.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            intentType = INTENT_ACTION_GET_CONTENT;
            dataType = intent.getType();
            // Here "1" comes from an image type and "2" from a video type; other codes log
            // nothing.
            String params = getPickParams();
            if (params.equals("1")) {
                EventTracker.logEvent("custom_intent_getcontent_i");
            } else if (params.equals("2")) {
                EventTracker.logEvent("custom_intent_getcontent_v");
            }
        } else if (Intent.ACTION_PICK.equals(action)) {
            intentType = INTENT_ACTION_PICK;
            dataType = intent.getType();
            String params = getPickParams();
            if (params.equals("1")) {
                EventTracker.logEvent("custom_intent_pick_i");
            } else if (params.equals("2")) {
                EventTracker.logEvent("custom_intent_pick_v");
            }
        } else if ("com.talsabex.camera.action.IMAGE_PICK_TO_EDIT_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_SHARE;
            dataType = intent.getType();
            String params = getPickParams();
            if (params.equals("1")) {
                EventTracker.logEvent("custom_pick_image_edit");
            }
        } else if ("com.talsabex.camera.action.SELECT_IMAGE_TO_COLLAGE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_COLLAGE;
            dataType = intent.getType();
            collageBeans = new ArrayList<BitmapBean>();
        } else if ("com.talsabex.camera.action.SELECT_IMAGE_TO_COLLAGE_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
            dataType = intent.getType();
            collageBeans = new ArrayList<BitmapBean>();
        } else if ("com.talsabex.camera.action.SELECT_SCREEN_LOCK_BG".equals(action)) {
            intentType = INTENT_ACTION_PICK_SCREEN_LOCK_BG;
            dataType = intent.getType();
            collageBeans = new ArrayList<BitmapBean>();
        } else if ("com.talsabex.camera.action.CHANGE_IMAGE_TO_COLLAGE".equals(action)) {
            intentType = INTENT_ACTION_CHANGE_TO_COLLAGE;
            dataType = intent.getType();
        } else if ("com.talsabex.camera.action.PICK_TO_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT;
            EventTracker.logEvent("custom_pick_to_edit");
        } else if ("com.talsabex.camera.action.PICK_TO_EDIT_AND_PUBLISH".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH;
        } else if ("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_ADD_STICKER;
            dataType = intent.getType();
            stickerPkgName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
        } else if ("com.talsabex.camera.action.PICK_TO_PIP_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_PIP_EDIT;
        } else if ("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
            dataType = intent.getType();
            editFunctionId = intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
        } else {
            intentType = INTENT_ACTION_NONE;
            dataType = null;
        }
    }

    /**
     * Looks up and wires every view, builds the three fragments in TYPE_FRAGMENT_ order and reads
     * the starting page and optional private data from the intent. It relies on parseIntent having
     * run, and ends with onThemeChanged so theming applies once every view exists.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.g5);
        viewPager = (GalleryViewPager) findViewById(R.id.vv);
        titleText = (TextView) findViewById(com.hp.mss.hpprint.R.id.title);
        backButton = (ImageView) findViewById(R.id.k6);
        topPanel = findViewById(R.id.k5);
        moreButton = (ImageView) findViewById(R.id.vz);
        homeButton = (ImageView) findViewById(R.id.vy);
        duplicateButton = (ImageView) findViewById(R.id.vx);
        moreButton.setOnClickListener(this);
        // The home button that opens MainActivity is offered only in plain browsing; every pick
        // mode hides it.
        if (intentType == INTENT_ACTION_NONE) {
            homeButton.setOnClickListener(this);
        } else {
            homeButton.setVisibility(View.GONE);
        }
        duplicateButton.setOnClickListener(this);
        // The duplicate button shows only when both checks pass; when hidden it stays wired to
        // onClick.
        if (AdEnabledChecker.isEnabled() && ProFeatureManager.getInstance().isEnabled()) {
            duplicateButton.setVisibility(View.VISIBLE);
        } else {
            duplicateButton.setVisibility(View.GONE);
        }
        selectBanner = findViewById(R.id.ux);
        selectTopPanel = findViewById(R.id.w0);
        cancelButton = (ImageView) findViewById(R.id.i1);
        selectButton = findViewById(R.id.w1);
        countText = (TextView) findViewById(R.id.vg);
        checkedSuperscript = (ImageView) findViewById(R.id.w2);
        shareButton = (ImageView) findViewById(R.id.w3);
        moveButton = (ImageView) findViewById(R.id.w4);
        deleteButton = (ImageView) findViewById(R.id.w5);
        collageBottomBar = (LinearLayout) findViewById(R.id.wd);
        collageBar = findViewById(R.id.uw);
        collageScrollView = (HorizontalScrollView) findViewById(com.hp.mss.hpprint.R.id.scrollView);
        collageContainer = (LinearLayout) findViewById(R.id.wg);
        collageCountText = (TextView) findViewById(R.id.we);
        collageStartButton = (Button) findViewById(R.id.wf);
        // The collage bar starts at a count of zero; in screen-lock mode the start button gets
        // another label but follows the same onClick path.
        if (isPickToCollageMode() || isPickScreenLockBg()) {
            collageBottomBar.setVisibility(View.VISIBLE);
            collageBar.setVisibility(View.VISIBLE);
            collageCountText.setText(getString(R.string.p0, 0));
            collageStartButton.setOnClickListener(this);
            if (isPickScreenLockBg()) {
                collageStartButton.setText(R.string.p3);
            }
        }
        cancelButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        allTab = (TextView) findViewById(R.id.w7);
        privateTab = (TextView) findViewById(R.id.w9);
        otherTab = (TextView) findViewById(R.id.w8);
        allTab.setOnClickListener(this);
        privateTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);
        tabStrip = findViewById(R.id.w_);
        indicatorView = findViewById(R.id.wa);
        // Created before currentType is read from the intent, so the handler's fields start from
        // the default page 0.
        pageListener = new PageChangeHandler();
        viewPager.setOnPageChangeListener(pageListener);
        // Initial tab colours; onThemeChanged sets them again at the end of this method.
        selectedTextColor = getThemeColor(R.color.gallery_select_banner_selected_text_color, R.color.accent_color);
        textColor = getThemeColor(R.color.gallery_select_banner_text_color);
        backButton.setOnClickListener(this);
        // Insertion order must match TYPE_FRAGMENT_GALLERY, TYPE_FRAGMENT_OTHER_GALLERY and
        // TYPE_FRAGMENT_PRIVATE_GALLERY, because the class looks fragments up and casts them by
        // those indices.
        fragments = new ArrayList<GalleryFragment>();
        fragments.add(new AllGalleryFragment(topPanelListener, galleryListener));
        fragments.add(new OtherGalleryFragment(topPanelListener, galleryListener));
        PrivateGalleryFragment privateFragment = new PrivateGalleryFragment(topPanelListener, galleryListener);
        // The private fragment takes the shared key from EncryptionManager; recoverFromPath sets
        // it again after a restore.
        privateFragment.setKey(EncryptionManager.getInstance().getKey());
        fragments.add(privateFragment);
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), fragments);
        // An offscreen limit of count minus one, here 2, keeps all three pages alive while swiping
        // between the others.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);
        Intent intent = getIntent();
        // Only currentType is set here; showFragment, reached from
        // galleryListener.onFragmentSelected for the matching page, is what moves the pager.
        currentType = intent.getIntExtra(TYPE, TYPE_FRAGMENT_GALLERY);
        hasIntentData = intent.getBooleanExtra(WITH_DATA, false);
        // Converts the DATA BitmapBean to a one-item ThumbnailBean list; if the extra is missing,
        // the flag is cleared so galleryListener never reads the list.
        if (hasIntentData) {
            intentThumbnails = new ArrayList<ThumbnailBean>(1);
            BitmapBean bean = (BitmapBean) intent.getParcelableExtra(DATA);
            if (bean != null) {
                ThumbnailBean thumbnail = new ThumbnailBean();
                thumbnail.setUri(bean.mUri);
                thumbnail.setType(bean.mType);
                thumbnail.setDate(bean.mDate);
                thumbnail.setDegree(bean.mDegree);
                thumbnail.setPath(bean.mPath);
                intentThumbnails.add(thumbnail);
            } else {
                hasIntentData = false;
                intentThumbnails = null;
            }
        }
        // The long-press tip shows once: the preference is cleared before the overlay is added.
        if (isPickMode() && AppPrefs.isLongPressTipNeeded()) {
            AppPrefs.setLongPressTipNeeded(false);
            showLongPressPreviewTips();
        }
        onThemeChanged();
    }

    /**
     * Only the password-confirmed flag of a new intent is acted on; setIntent is not called, so
     * getIntent keeps returning the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY, false)) {
                PrivateGalleryFragment privateFragment = ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY));
                privateFragment.onPasswordConfirmed();
            }
        }
    }

    /**
     * Most controls are matched by reference, the no-ad and duplicate buttons by view id. Actions
     * on checked items are forwarded to the fragment at currentType.
     */
    @Override
    public void onClick(View v) {
        if (v == selectButton) {
            // Selections on all three pages are cleared before the mode flips, so entering or
            // leaving check mode starts with nothing checked.
            clearSelections();
            checkMode = !checkMode;
            applyCheckMode(checkMode);
        } else if (v == backButton) {
            // The fragment gets the back tap first; only when it returns false does the activity
            // finish, and finish may show the exit ad instead of closing.
            if (!fragments.get(currentType).onBackClick(v)) {
                finish();
            }
        } else if (v == moreButton) {
            // The more dialog is anchored at the button's right edge and top.
            getMoreDialog(currentType).show(moreButton.getRight(), moreButton.getTop());
            EventTracker.logEvent("gallery_cli_more", "" + currentType);
        } else if (v == cancelButton) {
            fragments.get(currentType).onCancelClick(v);
        } else if (v == shareButton) {
            fragments.get(currentType).onShareClick(v);
        } else if (v == moveButton) {
            // Move and delete clear selections on every page after the fragment has acted.
            fragments.get(currentType).onMoveClick(v);
            clearSelections();
        } else if (v == deleteButton) {
            fragments.get(currentType).onDeleteClick(v);
            clearSelections();
        } else if (v == allTab) {
            // Tabs switch only when another page is chosen; tapping the current tab does nothing.
            if (currentType != TYPE_FRAGMENT_GALLERY) {
                showFragment(TYPE_FRAGMENT_GALLERY);
            }
        } else if (v == privateTab) {
            if (currentType != TYPE_FRAGMENT_PRIVATE_GALLERY) {
                clearSelections();
                showFragment(TYPE_FRAGMENT_PRIVATE_GALLERY);
            }
        } else if (v == homeButton) {
            // Brings MainActivity forward with the page extra 1, and marks the all and other pages
            // as changed so they know their data changed when this screen returns.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.jb.zcamera.extra.PAGE", 1);
            startActivity(intent);
            galleryListener.onFragmentDataChanged(TYPE_FRAGMENT_GALLERY);
            galleryListener.onFragmentDataChanged(TYPE_FRAGMENT_OTHER_GALLERY);
            overridePendingTransition(R.anim.a1, R.anim.a2);
            EventTracker.logEvent("custom_click_g_gmain");
        } else if (v == otherTab) {
            if (currentType != TYPE_FRAGMENT_OTHER_GALLERY) {
                clearSelections();
                showFragment(TYPE_FRAGMENT_OTHER_GALLERY);
            }
        } else if (v == collageStartButton) {
            // Needs at least one queued image; an empty list only shows a toast. Screen-lock mode
            // hands the list to ScreenLockSettings and closes, while collage mode opens
            // CollageActivity for REQUEST_CODE_COLLAGE, whose OK result finishes this activity.
            if (collageBeans.size() > 0) {
                if (isPickScreenLockBg()) {
                    ScreenLockSettings.getInstance().setBackgroundImages(collageBeans);
                    finish();
                } else {
                    if (isPickToCollageShareMode()) {
                        CollageActivity.startCollageActivityShare(this, collageBeans, REQUEST_CODE_COLLAGE, getTopicIdFromIntent());
                    } else {
                        CollageActivity.startCollageActivity(this, collageBeans, REQUEST_CODE_COLLAGE);
                    }
                    EventTracker.logEvent("cus_enter_c_number", "" + collageBeans.size());
                }
            } else {
                Toast.makeText(CameraApp.getApplication(), com.retipuj.R.style.Base_TextAppearance_AppCompat_Widget_Button,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.vo) {
            EventTracker.logEvent("custom_cli_g_no_ad");
            // The subscription dialog is built on the first tap and reused later.
            if (subscriptionDialog == null) {
                subscriptionDialog = new SubscriptionDialog(this);
            }
            subscriptionDialog.show(4);
        } else if (v.getId() == R.id.vx) {
            // R.id.vx is duplicateButton's id; the prompt activity opens only when
            // AppInstallChecker reports false, otherwise the tap only logs the event.
            EventTracker.logEvent("duplicate_p_cli_button");
            if (!AppInstallChecker.isInstalled(this)) {
                Intent intent = new Intent(this, GOSpeedActivity.class);
                intent.putExtra("com.jb.zcamera.extra.GA_LINK",
                        "market://details?id=com.gto.zero.zboost&referrer=utm_source%3Dcom.vigor.camera_duplicatephoto%26utm_medium%3DHyperlink%26utm_campaign%3Dduplicatephoto");
                startActivity(intent);
            }
        }
    }

    /**
     * Clears checked items on all three pages, each through its own method.
     */
    private void clearSelections() {
        ((AllGalleryFragment) fragments.get(TYPE_FRAGMENT_GALLERY)).clearSelection();
        ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY)).clearSelection();
        ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).clearCheckState();
    }

    /**
     * Resets the other page's selection controller to selection (0, -1); both page-switching
     * methods call this.
     */
    private void clearOtherSelection() {
        ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY)).selectionController.setSelection(0, -1);
    }

    /**
     * Leaves check mode through a SelectionHandler; the overload below does the same through the
     * other page's controller.
     */
    public void doCancel(SelectionHandler handler) {
        checkMode = false;
        handler.setSelectMode(checkMode);
    }

    public void doCancel(OtherSelectionController controller) {
        checkMode = false;
        controller.onSelectModeChanged(checkMode);
    }

    /**
     * Pushes check mode to the current page: the other page takes it directly, the remaining pages
     * through their selection handler, and a page without a handler is skipped.
     */
    private void applyCheckMode(boolean checkMode) {
        if (currentType == TYPE_FRAGMENT_OTHER_GALLERY) {
            ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY)).setCheckMode(checkMode);
        } else {
            SelectionHandler handler = fragments.get(currentType).getSelectionHandler();
            if (handler != null) {
                handler.setCheckMode(checkMode);
            }
        }
    }

    /**
     * Runs each time the activity becomes visible: re-registers the ad session, reloads date
     * labels, refreshes pages, closes dialogs left open and checks the exit ad.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdSessionManager.getInstance().register(this, true);
        // Labels and static keys are re-read from resources together, so uniformData's header
        // labels and dataDistribution keys stay equal.
        todayLabel = getString(R.string.si);
        yesterdayLabel = getString(R.string.uz);
        monthLabel = getString(R.string.sa);
        TODAY_KEY = todayLabel;
        YESTERDAY_KEY = yesterdayLabel;
        MONTH_KEY = monthLabel;
        // The current page is refreshed, plus the private page when it is not the current one, so
        // no page is refreshed twice.
        fragments.get(currentType).refresh();
        if (currentType != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY).refresh();
        }
        // Dialogs left open when the activity was stopped are closed rather than shown again.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        if (backupDialog != null && backupDialog.isShowing()) {
            backupDialog.dismiss();
        }
        if (recoveryDialog != null && recoveryDialog.isShowing()) {
            recoveryDialog.dismiss();
        }
        maybeLoadAd();
    }

    /**
     * Opens the full preview through the current fragment with REQUEST_CODE_PREVIEW, whose result
     * onActivityResult passes back to that fragment. When another page is current, the private
     * fragment is first told an activity is starting.
     */
    public void startImagePreviewActivity(ThumbnailBean bean) {
        if (currentType != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).markStartingActivity();
        }
        fragments.get(currentType).openPreview(bean, REQUEST_CODE_PREVIEW);
    }

    /**
     * Switches to a page and moves the pager and tab strip with it. Check mode on the old page is
     * cancelled before currentType changes, because the handler is taken from the page at
     * currentType. currentType is set before setCurrentItem so the onPageSelected that call
     * triggers sees position equal to currentType and skips switchFragment.
     */
    public void showFragment(int type) {
        SelectionHandler handler = fragments.get(currentType).getSelectionHandler();
        if (handler != null) {
            doCancel(handler);
        }
        ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY)).resetAlbum();
        clearOtherSelection();
        // Snaps the tab strip to the target page and resets its offset sentinel.
        pageListener.scrollToPage(type);
        if (type == TYPE_FRAGMENT_GALLERY) {
            currentType = TYPE_FRAGMENT_GALLERY;
            viewPager.setCurrentItem(currentType, false);
            fragments.get(currentType).show();
            setMoreBtType(TYPE_FRAGMENT_GALLERY);
            updateTopBar(type);
            EventTracker.logEvent("custom_click_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_my_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_my_album");
            }
        } else if (type == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentType = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateGalleryFragment privateFragment = ((PrivateGalleryFragment) fragments.get(currentType));
            // With a password set, the private page gets mode 1 when the key is enabled and mode 2
            // when not, and the more dialog uses the gallery type; with no password the mode is
            // left alone and the dialog uses the private type.
            privateFragment.prepare();
            if (privateFragment.isPasswordSet()) {
                if (privateFragment.getKey().isEnabled()) {
                    viewPager.setCurrentItem(currentType, false);
                    privateFragment.setMode(1);
                    privateFragment.show();
                    updateTopBar(type);
                } else {
                    viewPager.setCurrentItem(currentType, false);
                    privateFragment.setMode(2);
                    privateFragment.show();
                    updateTopBar(type);
                }
                setMoreBtType(TYPE_FRAGMENT_GALLERY);
            } else {
                viewPager.setCurrentItem(currentType, false);
                privateFragment.show();
                setMoreBtType(TYPE_FRAGMENT_PRIVATE_GALLERY);
                updateTopBar(type);
            }
            EventTracker.logEvent("custom_click_private_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_private_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_private_album");
            }
        } else if (type == TYPE_FRAGMENT_OTHER_GALLERY) {
            currentType = TYPE_FRAGMENT_OTHER_GALLERY;
            viewPager.setCurrentItem(currentType, false);
            fragments.get(currentType).show();
            setMoreBtType(TYPE_FRAGMENT_OTHER_GALLERY);
            updateTopBar(type);
            EventTracker.logEvent("custom_click_other_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_other_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Same page setup as showFragment but without moving the pager or the tab strip;
     * onPageSelected calls it after a swipe, when the pager has already moved and the strip has
     * followed the scroll.
     */
    private void switchFragment(int type) {
        SelectionHandler handler = fragments.get(currentType).getSelectionHandler();
        if (handler != null) {
            doCancel(handler);
        }
        ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY)).resetAlbum();
        clearOtherSelection();
        if (type == TYPE_FRAGMENT_GALLERY) {
            currentType = TYPE_FRAGMENT_GALLERY;
            fragments.get(currentType).show();
            setMoreBtType(TYPE_FRAGMENT_GALLERY);
            updateTopBar(type);
            EventTracker.logEvent("custom_click_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_my_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_my_album");
            }
        } else if (type == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentType = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateGalleryFragment privateFragment = ((PrivateGalleryFragment) fragments.get(currentType));
            privateFragment.prepare();
            if (privateFragment.isPasswordSet()) {
                if (privateFragment.getKey().isEnabled()) {
                    privateFragment.setMode(1);
                    privateFragment.show();
                    updateTopBar(type);
                } else {
                    privateFragment.setMode(2);
                    privateFragment.show();
                    updateTopBar(type);
                }
                setMoreBtType(TYPE_FRAGMENT_GALLERY);
            } else {
                privateFragment.show();
                setMoreBtType(TYPE_FRAGMENT_PRIVATE_GALLERY);
                updateTopBar(type);
            }
            EventTracker.logEvent("custom_click_private_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_private_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_private_album");
            }
        } else if (type == TYPE_FRAGMENT_OTHER_GALLERY) {
            currentType = TYPE_FRAGMENT_OTHER_GALLERY;
            fragments.get(currentType).show();
            setMoreBtType(TYPE_FRAGMENT_OTHER_GALLERY);
            updateTopBar(type);
            EventTracker.logEvent("custom_click_other_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_other_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Opens the private page with the given thumbnails starting at position; any other type does
     * nothing. currentType is set before setCurrentItem for the same reason as in showFragment.
     */
    public void showFragmentWithData(int type, ArrayList<ThumbnailBean> thumbnails, int position) {
        if (type == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentType = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateGalleryFragment fragment = ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY));
            fragment.prepare();
            viewPager.setCurrentItem(TYPE_FRAGMENT_PRIVATE_GALLERY, false);
            fragment.showImages(TYPE_FRAGMENT_PRIVATE_GALLERY, thumbnails, position);
            updateTopBar(type);
            pageListener.scrollToPage(currentType);
        }
    }

    /**
     * Sets title, share and move buttons and tab colours for a page. The move icon flips between
     * move-to-private and move-out, and the other page in mode 0 hides share and move; other modes
     * leave that page's bar unchanged. In any pick mode except collage the title is then replaced
     * by one fixed string.
     */
    private void updateTopBar(int type) {
        if (type == TYPE_FRAGMENT_GALLERY) {
            titleText.setText(com.retipuj.R.style.Widget_AppCompat_Light_PopupMenu_Overflow);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
            allTab.setTextColor(selectedTextColor);
            privateTab.setTextColor(textColor);
            otherTab.setTextColor(textColor);
        } else if (type == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            titleText.setText(R.string.o0);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_out_private_icon));
            allTab.setTextColor(textColor);
            privateTab.setTextColor(selectedTextColor);
            otherTab.setTextColor(textColor);
        } else if (type == TYPE_FRAGMENT_OTHER_GALLERY) {
            OtherGalleryFragment fragment = ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY));
            if (fragment.getMode() == 0) {
                titleText.setText(R.string.mz);
                shareButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
                allTab.setTextColor(textColor);
                privateTab.setTextColor(textColor);
                otherTab.setTextColor(selectedTextColor);
            } else if (fragment.getMode() == 1) {
                titleText.setText(fragment.getAlbumTitle(fragment.getCurrentAlbumIndex()));
                shareButton.setVisibility(View.VISIBLE);
                moveButton.setVisibility(View.VISIBLE);
                moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
                allTab.setTextColor(textColor);
                privateTab.setTextColor(textColor);
                otherTab.setTextColor(selectedTextColor);
            }
        }
        if (isPickMode() && !isPickToCollageMode()) {
            titleText.setText(R.string.p1);
        }
    }

    /**
     * Dispatches results by request code after the subscription dialog has had its turn; a result
     * it consumes goes no further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (subscriptionDialog != null
                && subscriptionDialog.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_CODE_PREVIEW) {
            fragments.get(currentType).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_MODIFY_PASSWORD) {
            // A new password comes back as a byte array and is set on the private key; a missing
            // extra leaves the key unchanged.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    byte[] password = data.getByteArrayExtra("password");
                    if (password != null) {
                        ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getKey().setPassword(password);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RESET_PASSWORD) {
            // On OK with data the reset ends: resetting is cleared, the new password is set when
            // present and the page goes to mode 0. Any other result code keeps the private page
            // resetting through state 1 with ACTION_RESET.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    PrivateGalleryFragment fragment = (PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    fragment.setResetting(false);
                    byte[] password = data.getByteArrayExtra("password");
                    if (password != null) {
                        fragment.getKey().setPassword(password);
                    }
                    fragment.setMode(0);
                }
            } else {
                PrivateGalleryFragment fragment = (PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                fragment.setResetting(true);
                fragment.getStateController().setState(1, PrivateGalleryFragment.ACTION_RESET);
            }
        } else if (requestCode == REQUEST_CODE_BACKUP) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra(EXTRA_BACKUP_PATH);
                    if (!TextUtils.isEmpty(path)) {
                        // The chosen path gets the .zcamerabackup suffix before copying, so a
                        // choice of "box" becomes "box.zcamerabackup".
                        path += ".zcamerabackup";
                        backupToPath(path);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECOVERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra(EXTRA_RECOVERY_PATH);
                    if (!TextUtils.isEmpty(path)) {
                        recoverFromPath(path);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_COLLAGE) {
            // Collage and pick-to-edit close the gallery only on OK; a cancelled child leaves the
            // user in the gallery.
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_PICK_TO_EDIT) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public boolean isEncryption() {
        return ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getKey().isEnabled();
    }

    /**
     * Back first closes the long-press tip when it is showing, then the current fragment may
     * consume the key; the default handling runs only when both decline.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hideLongPressTips()) {
            return true;
        }
        if (fragments.get(currentType).handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Keeps the more dialog's type in step with the page; with no dialog yet it is built with this
     * type, because getMoreDialog uses its argument only on the first build.
     */
    public void setMoreBtType(int type) {
        if (moreDialog != null) {
            moreDialog.setType(type);
        } else {
            getMoreDialog(type);
        }
    }

    /**
     * Starts the password reset flow whose result arrives as REQUEST_CODE_RESET_PASSWORD.
     */
    public void resetPassword() {
        ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).startResetPassword(REQUEST_CODE_RESET_PASSWORD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logPageResume("2");
    }

    /**
     * Handles a mode change on the other page: mode 0 shows a fixed title and hides share and
     * move, mode 1 shows them with the move-to-private icon and titles the bar with the album at
     * albumIndex. The pick-mode title rule of updateTopBar is applied last here too; tab colours
     * are left as they are.
     */
    public void changUIForMode(int mode, int albumIndex) {
        if (mode == 0) {
            titleText.setText(R.string.mz);
            shareButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        } else if (mode == 1) {
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
            OtherGalleryFragment fragment = ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY));
            titleText.setText(fragment.getAlbumTitle(albumIndex));
        }
        if (isPickMode() && !isPickToCollageMode()) {
            titleText.setText(R.string.p1);
        }
    }

    /**
     * Returns the shared more dialog, building it on the first call with one listener for every
     * row; type is used only then, later changes go through setMoreBtType. Each row's action runs
     * before the dialog is dismissed, and only the password rows go to the private fragment.
     */
    public PrivateMoreDialog getMoreDialog(int type) {
        if (moreDialog == null) {
            moreDialog = new PrivateMoreDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == moreDialog.getModifyPasswordView()) {
                        ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY))
                                .startModifyPassword(REQUEST_CODE_MODIFY_PASSWORD);
                        moreDialog.dismiss();
                        EventTracker.logEvent("custom_click_modify_pwd");
                    } else if (v == moreDialog.getPasswordSwitchView()) {
                        ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).switchPassword();
                        moreDialog.dismiss();
                    } else if (v == moreDialog.getOptionView()) {
                        moreDialog.handleOptionClick();
                        moreDialog.dismiss();
                    } else if (v.getId() == R.id.a6y) {
                        Intent intent = new Intent(GalleryActivity.this, AppLockActivity.class);
                        startActivity(intent);
                        moreDialog.dismiss();
                        EventTracker.logEvent("custom_g_cli_applock", "" + currentType);
                    } else if (v.getId() == R.id.a6z) {
                        showBackupDialog();
                        moreDialog.dismiss();
                        EventTracker.logEvent("custom_cli_g_bkup");
                    } else if (v.getId() == R.id.a70) {
                        showRecoveryDialog();
                        moreDialog.dismiss();
                        EventTracker.logEvent("custom_cli_g_rst");
                    }
                }
            }, type);
        }
        return moreDialog;
    }

    /**
     * Decrypts a private item to a file on the thread pool and hands it to callback on the UI
     * thread. A null uri skips the task and calls back with null at once. The file comes from
     * EncryptedFileManager.decryptToFile, with forShare passed through unchanged.
     */
    public void decryptImage(final Uri uri, final ShareFileCallback callback, final boolean forShare) {
        if (uri == null) {
            if (callback != null) {
                callback.onFileReady(null);
            }
        } else {
            new AsyncTask<Void, Integer, File>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The spinner dialog is built once; later calls dismiss it if still showing
                    // from an earlier task and show it again, so overlapping decrypts share one
                    // dialog.
                    if (decryptDialog == null) {
                        View view = getLayoutInflater().inflate(R.layout.hr, null, false);
                        decryptDialog = new ProgressDialog(GalleryActivity.this,
                                ProgressDialog.THEME_TRADITIONAL);
                        decryptDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        decryptDialog.setCancelable(true);
                        decryptDialog.setCanceledOnTouchOutside(false);
                        decryptDialog.show();
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.gravity = Gravity.CENTER;
                        // The custom layout fills the width, wraps its height and is centred.
                        decryptDialog.setContentView(view, layoutParams);
                    } else {
                        if (decryptDialog.isShowing()) {
                            decryptDialog.dismiss();
                        }
                        decryptDialog.show();
                    }
                }

                @Override
                protected File doInBackground(Void... params) {
                    return EncryptedFileManager.decryptToFile(GalleryActivity.this, uri, forShare);
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    // The spinner is dismissed before the callback, so it is gone when the
                    // callback acts on the file.
                    if (decryptDialog.isShowing()) {
                        decryptDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onFileReady(file);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Images are the checked items that are not videos: 5 checked with 2 videos gives 3. Both
     * counts come from topPanelListener.
     */
    public int getCheckedImageNum() {
        return checkedTotal - checkedVideoCount;
    }

    public int getCheckedVideoNum() {
        return checkedVideoCount;
    }

    /**
     * Scrolls tabStrip in step with the pager. Each page owns a third of the screen width, so a
     * pager offset of d pixels moves the strip by d/3; on a 1080 px screen the rest positions are
     * 0, -360 and -720 for pages 0, 1 and 2.
     */
    class PageChangeHandler implements ViewPager.OnPageChangeListener {

        /**
         * currentPage is the page the strip rests on, lastOffset the previous offset in pixels
         * with -1 meaning just snapped, dragging whether a drag is in progress and forward the
         * last drag direction.
         */
        int currentPage = currentType;
        /**
         * lastOffset starts at 0 on page 0 and at the screen width otherwise, and forward starts
         * true only on page 0.
         */
        int lastOffset = currentType == TYPE_FRAGMENT_GALLERY ? 0 : BitmapUtils.screenWidth;
        boolean dragging = false;
        boolean forward = (currentType == TYPE_FRAGMENT_GALLERY);

        /**
         * Only a selection differing from currentType switches pages; showFragment and
         * showFragmentWithData set currentType first, so their own setCurrentItem calls do nothing
         * here.
         */
        @Override
        public void onPageSelected(int position) {
            if (position != currentType) {
                currentPage = position;
                switchFragment(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, a growing offset marks a move toward the next page and a shrinking
            // one toward the previous; an equal offset keeps the last direction.
            if (dragging && lastOffset != -1) {
                if (lastOffset > positionOffsetPixels) {
                    forward = false;
                } else if (lastOffset < positionOffsetPixels) {
                    forward = true;
                }
            }
            // Skipped right after a snap (lastOffset -1) and at zero offset. position is the left
            // of the two visible pages; from page 1 with position 1 and an offset of 540 on a 1080
            // px screen, the strip goes to -360 - 180 = -540, and from page 0 an offset of 540
            // gives -180.
            if (lastOffset != -1 && positionOffsetPixels != 0) {
                if (currentPage == TYPE_FRAGMENT_GALLERY) {
                    tabStrip.scrollTo(-positionOffsetPixels / 3, 0);
                } else if (currentPage == TYPE_FRAGMENT_OTHER_GALLERY) {
                    // From the middle page, position 0 means the pager sits between pages 0 and 1
                    // and position 1 between pages 1 and 2; both directions use the same formulas.
                    if (forward) {
                        if (position == TYPE_FRAGMENT_GALLERY) {
                            tabStrip.scrollTo(-positionOffsetPixels / 3, 0);
                        } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                            tabStrip.scrollTo(-BitmapUtils.screenWidth / 3 - positionOffsetPixels / 3, 0);
                        }
                    } else {
                        if (position == TYPE_FRAGMENT_GALLERY) {
                            tabStrip.scrollTo(-positionOffsetPixels / 3, 0);
                        } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                            tabStrip.scrollTo(-BitmapUtils.screenWidth / 3 - positionOffsetPixels / 3, 0);
                        }
                    }
                } else if (currentPage == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                    tabStrip.scrollTo(-BitmapUtils.screenWidth / 3 - positionOffsetPixels / 3, 0);
                }
            }
            // Recorded on every call, so after a snap the next call only stores a real offset
            // before scrolling resumes.
            lastOffset = positionOffsetPixels;
        }

        /**
         * dragging is true only in the dragging state; at rest the strip snaps to currentType,
         * clearing any drift left by the divided offsets.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                dragging = true;
            } else {
                dragging = false;
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToPage(currentType);
            }
        }

        /**
         * Puts the strip at a page's rest position and sets lastOffset to -1 so the next
         * onPageScrolled only records an offset. Positions outside 0 to 2 are ignored.
         */
        public void scrollToPage(int position) {
            if (position == TYPE_FRAGMENT_GALLERY) {
                currentPage = TYPE_FRAGMENT_GALLERY;
                tabStrip.scrollTo(0, 0);
                lastOffset = -1;
            } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                currentPage = TYPE_FRAGMENT_OTHER_GALLERY;
                tabStrip.scrollTo(-BitmapUtils.screenWidth / 3, 0);
                lastOffset = -1;
            } else if (position == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                currentPage = TYPE_FRAGMENT_PRIVATE_GALLERY;
                // Page 2 rests at two thirds of the width, -720 on a 1080 px screen.
                tabStrip.scrollTo(-BitmapUtils.screenWidth * 2 / 3, 0);
                lastOffset = -1;
            }
        }
    }

    /**
     * Copies the encrypted directory and the thumbnail directory into one backup at backupPath on
     * the thread pool, showing progress up to the private item count. That count is at least 1 so
     * the bar's maximum is never zero, and it is also passed to FileCopier.copy inside the
     * "ZCamera#" label. A failed copy deletes the partial backup; the outcome is reported with a
     * toast and an event.
     */
    private void backupToPath(final String backupPath) {
        final int imageNum = Math.max(((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getTotalCount(), 1);
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The horizontal dialog is shared with recoverFromPath; it is built once, and on
                // reuse it is dismissed if still showing, then title, maximum and progress are
                // reset for this run.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GalleryActivity.this,
                            ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.l0);
                    progressDialog.setMax(imageNum);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setTitle(R.string.l0);
                    progressDialog.setMax(imageNum);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Each increment on the worker thread publishes the running count, which
                // onProgressUpdate writes to the dialog on the UI thread.
                ProgressCounter counter = new ProgressCounter() {
                    @Override
                    public void increment() {
                        super.increment();
                        publishProgress(count);
                    }
                };
                boolean result = FileCopier.copy(new String[] {EncryptedFileManager.encryptedDir,
                        GalleryDirs.thumbnailDir}, backupPath, counter, "ZCamera#" + imageNum);
                if (!result) {
                    FolderUtils.deleteFile(backupPath);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The dialog is closed before the result toast, whichever way the copy went.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result) {
                    EventTracker.logEvent("custom_cli_g_bkup_s");
                    Toast.makeText(GalleryActivity.this,
                            com.retipuj.R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Title,
                            Toast.LENGTH_SHORT).show();
                } else {
                    EventTracker.logEvent("custom_cli_g_bkup_f");
                    Toast.makeText(GalleryActivity.this,
                            com.retipuj.R.style.Base_TextAppearance_AppCompat_Widget_Switch,
                            Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Restores the private box from a backup file. The progress maximum comes from the text after
     * the first '#' in the file name, so a name ending "#12" gives 12; with no '#', or anything
     * unparsable after it, the maximum stays 1.
     */
    private void recoverFromPath(final String recoveryPath) {
        int number = 1;
        String name = FileNameUtils.getFileName(recoveryPath);
        if (!TextUtils.isEmpty(name)) {
            int index = name.indexOf('#');
            if (index != -1) {
                try {
                    number = Integer.valueOf(name.substring(index + 1, name.length()));
                } catch (Throwable e) {
                }
            }
        }
        final int imageNum = number;
        // The copy lands in tempDir first; only when it succeeds are the encrypted and thumbnail
        // directories deleted and replaced from it, so a failed restore leaves the existing box in
        // place.
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GalleryActivity.this,
                            ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.l1);
                    progressDialog.setMax(imageNum);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setTitle(R.string.l1);
                    progressDialog.setMax(imageNum);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                }
                // A reference on the encryption manager is released for the whole restore and
                // taken again in onPostExecute, which runs after success and failure alike,
                // keeping the count balanced.
                EncryptionManager.getInstance().getReferenceCounter().releaseReference();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ProgressCounter counter = new ProgressCounter() {
                    @Override
                    public void increment() {
                        super.increment();
                        publishProgress(count);
                    }
                };
                boolean result = FileCopier.copy(recoveryPath, EncryptedFileManager.tempDir, counter);
                if (result) {
                    // Old data is removed only after the full copy succeeded, then tempDir is
                    // copied into privateDir and deleted.
                    FolderUtils.deleteFile(new File(EncryptedFileManager.encryptedDir));
                    FolderUtils.deleteFile(new File(GalleryDirs.thumbnailDir));
                    FolderUtils.copyDir(EncryptedFileManager.tempDir, EncryptedFileManager.privateDir);
                    FolderUtils.deleteDir(EncryptedFileManager.tempDir);
                } else {
                    FolderUtils.deleteDir(EncryptedFileManager.tempDir);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Reacquired before branching on the result, so both outcomes restore the
                // reference released in onPreExecute.
                EncryptionManager.getInstance().getReferenceCounter().acquireReference();
                if (result) {
                    PrivateGalleryFragment fragment =
                            ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY));
                    // The private page is marked changed and shown again, takes the key
                    // EncryptionManager now holds, and a password-update action is broadcast
                    // app-wide.
                    fragment.setDataChanged(true);
                    fragment.show();
                    PrivateBoxKey key = EncryptionManager.getInstance().getKey();
                    // A null key from EncryptionManager leaves the fragment's key as it was.
                    if (key != null) {
                        fragment.setKey(key);
                    }
                    Intent intent = new Intent("com.talsabex.camera.update.password_action");
                    CameraApp.getApplication().sendBroadcast(intent);
                    EventTracker.logEvent("custom_cli_g_rst_s");
                    Toast.makeText(GalleryActivity.this, R.string.or,
                            Toast.LENGTH_SHORT).show();
                } else {
                    EventTracker.logEvent("custom_cli_g_rst_f");
                    Toast.makeText(GalleryActivity.this, R.string.op,
                            Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Built once and reused. Confirming marks the private fragment as starting an activity, then
     * opens FolderSelectActivity with extra_mode 2 for REQUEST_CODE_BACKUP; the negative button
     * only dismisses.
     */
    private void showBackupDialog() {
        if (backupDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sd);
            builder.setMessage(com.retipuj.R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
            builder.setPositiveButton(com.retipuj.R.style.TextAppearance_AppCompat_Light_SearchResult_Title,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).
                        markStartingActivity();
                    Intent intent = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                    intent.putExtra("extra_mode", 2);
                    startActivityForResult(intent, REQUEST_CODE_BACKUP);
                }
            });
            builder.setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            backupDialog = builder.create();
            backupDialog.setCanceledOnTouchOutside(false);
            backupDialog.show();
        } else {
            backupDialog.show();
        }
    }

    /**
     * Same flow as showBackupDialog but with extra_mode 3 and REQUEST_CODE_RECOVERY, whose result
     * leads to recoverFromPath.
     */
    public void showRecoveryDialog() {
        if (recoveryDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.sd);
            builder.setMessage(R.string.oq);
            builder.setPositiveButton(com.retipuj.R.style.TextAppearance_AppCompat_Light_SearchResult_Title,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).
                        markStartingActivity();
                    Intent intent = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                    intent.putExtra("extra_mode", 3);
                    startActivityForResult(intent, REQUEST_CODE_RECOVERY);
                }
            });
            builder.setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            recoveryDialog = builder.create();
            recoveryDialog.setCanceledOnTouchOutside(false);
            recoveryDialog.show();
        } else {
            recoveryDialog.show();
        }
    }

    // Splits the list into date headers followed by rows of at most columnCount items,
    // recording the number of items under each header key in dataDistribution.
    public ArrayList<Object> uniformData(ArrayList<ThumbnailBean> originList, HashMap<String, Integer> dataDistribution,
                                            DateGroup dateGroup, int columnCount) {
        // The result alternates DateHeaderBean and ArrayList rows, and a row is closed once it
        // holds columnCount items. With columnCount 4, five items from today then two from
        // yesterday give [Today header, [a,b,c,d], [e], Yesterday header, [f,g]] with TODAY_KEY 5
        // and YESTERDAY_KEY 2. An empty list returns an empty result and leaves dataDistribution
        // untouched.
        ArrayList<Object> temp = new ArrayList<Object>();
        int total = originList.size();
        if (total == 0) {
            return temp;
        }
        ThumbnailBean bean = originList.get(0);
        // date of the group currently being filled
        DateGroup start = new DateGroup(bean.getDate());
        // dateGroup is reset to now, so the caller's object is changed; yesterday is exactly 24
        // hours earlier and compared by calendar day.
        dateGroup.setTime(System.currentTimeMillis());
        DateGroup yesterday = new DateGroup(dateGroup.getTime() - 24 * 3600 * 1000);
        boolean containsToday = false;
        boolean containsYesterday = false;
        boolean containsWeekday = false;
        // weekdayFinished true means the weekday section reached the end of the list; false lets
        // the month section run.
        boolean weekdayFinished = false;
        // The first item picks the opening section.
        if (start.isSameDay(dateGroup)) {
            temp.add(new DateHeaderBean(todayLabel, TODAY_KEY));
            containsToday = true;
        } else if (start.isSameDay(yesterday)) {
            temp.add(new DateHeaderBean(yesterdayLabel, YESTERDAY_KEY));
            containsYesterday = true;
        } else if (start.isWithinDays(dateGroup, 7)) {
            temp.add(new DateHeaderBean(start.getWeekDayLabel()));
            containsWeekday = true;
        } else if (start.isSameMonth(dateGroup)) {
            temp.add(new DateHeaderBean(monthLabel, MONTH_KEY));
        } else {
            temp.add(new DateHeaderBean(start.getDateLabel()));
        }
        ArrayList<ThumbnailBean> tempBeans = new ArrayList<ThumbnailBean>();
        temp.add(tempBeans);
        tempBeans.add(bean);
        // curSize counts items in the current row, curTotal items under the current header, and i
        // is the next index to place; each section carries on from i.
        int curSize = tempBeans.size();
        int curTotal = 1;
        int i = 1;
        // After each section below, its contains flag stays true only if the list ended inside it.
        if (containsToday) {
            for (; i < total; i++) {
                DateGroup tempGroup = new DateGroup(originList.get(i).getDate());
                if (tempGroup.isSameDay(dateGroup)) {
                    // A full row starts a new list: curSize drops to 0 and is then incremented
                    // with the item, so it becomes 1.
                    if (curSize < columnCount) {
                        tempBeans.add(originList.get(i));
                    } else {
                        curSize = 0;
                        tempBeans = new ArrayList<ThumbnailBean>();
                        temp.add(tempBeans);
                        tempBeans.add(originList.get(i));
                    }
                    curTotal++;
                    curSize++;
                } else {
                    dataDistribution.put(TODAY_KEY, curTotal);
                    containsToday = false;
                    if (tempGroup.isSameDay(yesterday)) {
                        containsYesterday = true;
                        temp.add(new DateHeaderBean(yesterdayLabel, YESTERDAY_KEY));
                    } else if (tempGroup.isWithinDays(dateGroup, 7)) {
                        containsWeekday = true;
                        temp.add(new DateHeaderBean(tempGroup.getWeekDayLabel()));
                    } else if (tempGroup.isSameMonth(dateGroup)) {
                        temp.add(new DateHeaderBean(monthLabel, MONTH_KEY));
                    } else {
                        temp.add(new DateHeaderBean(tempGroup.getDateLabel()));
                    }
                    tempBeans = new ArrayList<ThumbnailBean>();
                    temp.add(tempBeans);
                    tempBeans.add(originList.get(i));
                    curTotal = 1;
                    curSize = 1;
                    start = tempGroup;
                    // i is advanced past the item just placed under its new header before
                    // breaking, so the next section starts at the following item.
                    i++;
                    break;
                }
            }
            // A missing TODAY_KEY means the loop ran out of items instead of breaking, so the last
            // count is stored here; this relies on dataDistribution holding no TODAY_KEY entry on
            // entry.
            if (dataDistribution.get(TODAY_KEY) == null) {
                dataDistribution.put(TODAY_KEY, curTotal);
                containsToday = true;
                curTotal = 0;
            }
        }
        // This is entered when the list opened with yesterday or the today group ended on an item
        // from yesterday. It mirrors the today loop, with yesterday as the reference day.
        if (containsYesterday) {
            for (; i < total; i++) {
                DateGroup tempGroup = new DateGroup(originList.get(i).getDate());
                if (tempGroup.isSameDay(yesterday)) {
                    if (curSize < columnCount) {
                        tempBeans.add(originList.get(i));
                    } else {
                        curSize = 0;
                        tempBeans = new ArrayList<ThumbnailBean>();
                        temp.add(tempBeans);
                        tempBeans.add(originList.get(i));
                    }
                    curSize++;
                    curTotal++;
                } else {
                    dataDistribution.put(YESTERDAY_KEY, curTotal);
                    containsYesterday = false;
                    if (tempGroup.isWithinDays(dateGroup, 7)) {
                        containsWeekday = true;
                        temp.add(new DateHeaderBean(tempGroup.getWeekDayLabel()));
                    } else if (tempGroup.isSameMonth(dateGroup)) {
                        temp.add(new DateHeaderBean(monthLabel, MONTH_KEY));
                    } else {
                        temp.add(new DateHeaderBean(tempGroup.getDateLabel()));
                    }
                    tempBeans = new ArrayList<ThumbnailBean>();
                    temp.add(tempBeans);
                    tempBeans.add(originList.get(i));
                    curTotal = 1;
                    curSize = 1;
                    start = tempGroup;
                    i++;
                    break;
                }
            }
            // The same end-of-list test as for today, keyed on YESTERDAY_KEY.
            if (dataDistribution.get(YESTERDAY_KEY) == null) {
                dataDistribution.put(YESTERDAY_KEY, curTotal);
                containsYesterday = true;
                curTotal = 0;
            }
        }
        // Runs only when yesterday's group did not reach the end and a weekday header is open.
        // Within seven days each new day gets its own weekday header and its count under its
        // weekday label; the first older item opens a month or date header, clears weekdayFinished
        // and breaks.
        if (!containsYesterday && containsWeekday) {
            weekdayFinished = true;
            for (; i < total; i++) {
                DateGroup tempGroup = new DateGroup(originList.get(i).getDate());
                if (tempGroup.isSameDay(start)) {
                    if (curSize < columnCount) {
                        tempBeans.add(originList.get(i));
                    } else {
                        curSize = 0;
                        tempBeans = new ArrayList<ThumbnailBean>();
                        temp.add(tempBeans);
                        tempBeans.add(originList.get(i));
                    }
                    curSize++;
                    curTotal++;
                } else {
                    dataDistribution.put(start.getWeekDayLabel(), curTotal);
                    if (tempGroup.isWithinDays(dateGroup, 7)) {
                        temp.add(new DateHeaderBean(tempGroup.getWeekDayLabel()));
                    } else {
                        weekdayFinished = false;
                        if (tempGroup.isSameMonth(dateGroup)) {
                            temp.add(new DateHeaderBean(monthLabel, MONTH_KEY));
                        } else {
                            temp.add(new DateHeaderBean(tempGroup.getDateLabel()));
                        }
                    }
                    tempBeans = new ArrayList<ThumbnailBean>();
                    temp.add(tempBeans);
                    tempBeans.add(originList.get(i));
                    curSize = 1;
                    curTotal = 1;
                    start = tempGroup;
                    // A new weekday header keeps the loop going; only a move past seven days
                    // breaks out.
                    if (!weekdayFinished) {
                        i++;
                        break;
                    }
                }
            }
            // The list ended inside a weekday group, so its count is stored here.
            if (weekdayFinished) {
                dataDistribution.put(start.getWeekDayLabel(), curTotal);
                curSize = 0;
                curTotal = 0;
            }
        }
        // Handles what is left after the earlier sections, or everything when the first item is
        // older than seven days. Items are grouped by the calendar month of the previous item, and
        // each new month gets a date-label header. With today the 28th, items from the 10th and
        // 5th of this month then one from last month give MONTH_KEY 2 and a date-label group of 1.
        if (!containsToday && !containsYesterday && !weekdayFinished) {
            for (; i < total; i++) {
                DateGroup tempGroup = new DateGroup(originList.get(i).getDate());
                if (tempGroup.isSameMonth(start)) {
                    if (curSize < columnCount) {
                        tempBeans.add(originList.get(i));
                    } else {
                        curSize = 0;
                        tempBeans = new ArrayList<ThumbnailBean>();
                        temp.add(tempBeans);
                        tempBeans.add(originList.get(i));
                    }
                    curSize++;
                    curTotal++;
                } else {
                    // A group in the current month is counted under MONTH_KEY; any older group is
                    // counted under its date label.
                    if (start.isSameMonth(dateGroup)) {
                        dataDistribution.put(MONTH_KEY, curTotal);
                    } else {
                        dataDistribution.put(start.getDateLabel(), curTotal);
                    }
                    temp.add(new DateHeaderBean(tempGroup.getDateLabel()));
                    tempBeans = new ArrayList<ThumbnailBean>();
                    temp.add(tempBeans);
                    tempBeans.add(originList.get(i));
                    curSize = 1;
                    curTotal = 1;
                }
                // start follows every item, so the month test compares neighbouring items rather
                // than the group's first item.
                start = tempGroup;
            }
            // The last open group is stored under MONTH_KEY when it lies in the current month,
            // otherwise under its date label.
            if (start.isSameMonth(dateGroup)) {
                dataDistribution.put(MONTH_KEY, curTotal);
            } else {
                dataDistribution.put(start.getDateLabel(), curTotal);
            }
        }
        return temp;
    }

    /**
     * Only the task root with no request pending handles the exit ad. With an ad held, the first
     * helper whose ad reports loaded is checked for expiry, and an expired ad is released and
     * replaced; with none held, a new load starts.
     */
    private void maybeLoadAd() {
        if (isTaskRoot() && !loadingAd) {
            if (adLoaded) {
                boolean expired = false;
                if (nativeAdHelper != null && nativeAdHelper.getAd().isAdLoaded()) {
                    expired = nativeAdHelper.isExpired();
                } else if (interstitialAdHelper != null && interstitialAdHelper.getAd().isAdLoaded()) {
                    expired = interstitialAdHelper.isExpired();
                } else if (admobAdHelper != null && admobAdHelper.getAd().isLoaded()) {
                    expired = admobAdHelper.isExpired();
                }

                // Expiry releases the native and interstitial helpers and drops all three
                // references before reloading.
                if (expired) {
                    if (nativeAdHelper != null) {
                        nativeAdHelper.release();
                    }
                    if (interstitialAdHelper != null) {
                        interstitialAdHelper.release();
                    }
                    nativeAdHelper = null;
                    interstitialAdHelper = null;
                    admobAdHelper = null;

                    loadAd();
                }
            } else {
                loadAd();
            }
        }
    }

    /**
     * Requests the exit ad. adLoaded is cleared and loadingAd set before the request, and the
     * callbacks clear loadingAd again through setIsLoading. Only results of ad type 2 are used:
     * the ad object goes, by class, into one of the three helpers, and adLoaded turns true only
     * when that ad reports itself loaded.
     */
    public void loadAd() {
        adLoaded = false;
        loadingAd = true;
        AdController.getInstance().loadAdvertData(new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfoBean) {
                setIsLoading(false);
                if (adModuleInfoBean != null) {
                    if (adModuleInfoBean.getAdType() == 2) {
                        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                        adModuleData = adModuleInfoBean.getModuleDataItemBean();
                        if (sdkAdSourceAdInfoBean != null) {
                            List<SdkAdSourceAdWrapper> list = sdkAdSourceAdInfoBean.getAdViewList();
                            // Only the first wrapper in the list is used, and it is kept for the
                            // show and click statistics.
                            adWrapper = list.get(0);
                            Object ad = adWrapper.getAdObject();
                            if (ad instanceof NativeAd) {
                                nativeAdHelper = new FacebookAdWrapper((NativeAd) ad);
                                if (nativeAdHelper.getAd() != null && nativeAdHelper.getAd().isAdLoaded()) {
                                    adLoaded = true;
                                    if (Logger.isEnabled()) {
                                        Logger.debug(GalleryActivity.class.getSimpleName(),
                                                "Gallery exit广告位FB Native广告加载成功"
                                                + nativeAdHelper.getAd().getId());
                                    }
                                }
                            } else if (ad instanceof InterstitialAd) {
                                interstitialAdHelper = new InterstitialAdWrapper((InterstitialAd) ad);
                                if (interstitialAdHelper.getAd() != null && interstitialAdHelper.getAd().isAdLoaded()) {
                                    adLoaded = true;
                                    if (Logger.isEnabled()) {
                                        Logger.debug(GalleryActivity.class.getSimpleName(), "Gallery exit广告位FB全屏广告加载成功");
                                    }
                                }
                            } else if (ad instanceof com.google.android.gms.ads.InterstitialAd) {
                                admobAdHelper = new AdmobInterstitialWrapper((com.google.android.gms.ads.InterstitialAd) ad);
                                if (admobAdHelper.getAd() != null && admobAdHelper.getAd().isLoaded()) {
                                    adLoaded = true;
                                    if (Logger.isEnabled()) {
                                        Logger.debug(GalleryActivity.class.getSimpleName(),
                                                "Gallery exit广告位Admob全屏广告加载成功"
                                                + admobAdHelper.getAd().getAdUnitId());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
            }

            @Override
            public void onAdFail(int adResultCode) {
                setIsLoading(false);
            }

            @Override
            public void onAdShowed(Object o) {

            }

            // Click statistics need both the wrapper and module data from the last load; any
            // exception from the report is swallowed.
            @Override
            public void onAdClicked(Object o) {
                try {
                    if (adWrapper != null && adModuleData != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleData,
                                adWrapper, AdPlacement.GALLERY_EXIT);
                    }
                } catch (Exception e) {
                }
                if (Logger.isEnabled()) {
                    Logger.debug(GalleryActivity.class.getSimpleName(),
                            "Gallery exit广告位SDK广告onAdClicked()");
                }
            }

            // Closing an interstitial calls finish again; adShown is already true by then, so
            // finish really closes the activity.
            @Override
            public void onAdClosed(Object ad) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, new AdRequestConfig());
    }

    /**
     * loadingAd is written only on the UI thread, where maybeLoadAd reads it, whichever thread the
     * ad callbacks use.
     */
    public void setIsLoading(final boolean isLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingAd = isLoading;
            }
        });
    }

    /**
     * Shows the held exit ad at most once per activity: adShown is set before showing and never
     * cleared, and nothing happens while finishing. The native ad goes into a full-screen dialog
     * whose dismissal finishes the activity; interstitials show themselves and end in onAdClosed.
     * Each path reports a show statistic when the wrapper and module data are known.
     */
    private void showExitAd() {
        if (isFinishing() || adShown) {
            return;
        }
        if (nativeAdHelper != null && nativeAdHelper.getAd().isAdLoaded()) {
            adShown = true;
            if (adDialog == null) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,
                        R.style.f7);
                adDialog = builder.create();
                adDialog.setCancelable(true);
                adDialog.setCanceledOnTouchOutside(false);
                // The dialog is shown first, then gets its content view and a window sized to the
                // full screen width and height.
                adDialog.show();
                adDialog.setContentView(R.layout.cl);
                final Window window = adDialog.getWindow();
                WindowManager.LayoutParams layout = window.getAttributes();
                layout.width = BitmapUtils.screenWidth;
                layout.height = BitmapUtils.screenHeight;
                window.setAttributes(layout);
                adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                // The close view only dismisses; the dismiss listener then calls finish.
                window.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adDialog.dismiss();
                    }
                });

                fillAdView(window);
            } else {
                adDialog.show();
                fillAdView(adDialog.getWindow());
            }

            if (adWrapper != null && adModuleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleData,
                        adWrapper, AdPlacement.GALLERY_EXIT);
            }
        } else if (interstitialAdHelper != null && interstitialAdHelper.getAd().isAdLoaded()) {
            adShown = true;
            interstitialAdHelper.getAd().show();
            if (adWrapper != null && adModuleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleData,
                        adWrapper, AdPlacement.GALLERY_EXIT);
            }
        } else if (admobAdHelper != null && admobAdHelper.getAd().isLoaded()) {
            adShown = true;
            admobAdHelper.getAd().show();
            if (adWrapper != null && adModuleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleData,
                        adWrapper, AdPlacement.GALLERY_EXIT);
            }
        }
    }

    /**
     * Binds the native ad's icon, title, body, media and call-to-action into the dialog, then
     * registers the R.id.rc view so the ad SDK handles taps on it. Called only when nativeAdHelper
     * holds a loaded ad.
     */
    private void fillAdView(Window window) {
        KPNetworkImageView iconImage = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView ad_title = (TextView) window.findViewById(R.id.ad_title);
        TextView ad_context = (TextView) window.findViewById(R.id.ad_context);
        MediaView ad_image = (MediaView) window.findViewById(R.id.ad_cormImage);
        Button ad_download = (Button) window.findViewById(R.id.ad_download);
        NativeAd ad = nativeAdHelper.getAd();
        NativeAd.Image image = ad.getAdIcon();
        String url = image != null ? image.getUrl() : null;
        iconImage.setImageUrl(url);
        ad_title.setText(ad.getAdTitle());
        ad_context.setText(ad.getAdBody());
        ad_image.setNativeAd(ad);
        ad_download.setText(ad.getAdCallToAction());
        ad.registerViewForInteraction(window.findViewById(R.id.rc));
    }

    public String getStickerPkgName() {
        return stickerPkgName;
    }

    public int getEditFunctionId() {
        return editFunctionId;
    }

    private ImageZoomAnimator imagePreviewer;
    /**
     * Starts the zoom preview of an item: the item's parent and the pager stop taking touch events
     * so the gesture stays with the preview until hideImageView restores both. The private flag is
     * passed when the private page is current.
     */
    public void showImageView(ViewGroup rootContainer, GalleryItem item,
            ThumbnailBean selectedBean, RectF startBounds, Bitmap realBitmap) {
        if (imagePreviewer == null) {
            imagePreviewer = new ImageZoomAnimator();
        }
        ViewParent viewParent = item.getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
        viewPager.setCanScroll(false);
        imagePreviewer.show(this, rootContainer, item, selectedBean, startBounds, realBitmap,
                null, getType() == TYPE_FRAGMENT_PRIVATE_GALLERY, false);
    }

    public void hideImageView(GalleryItem item) {
        ViewParent viewParent = item.getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(false);
        }
        viewPager.setCanScroll(true);
        if (imagePreviewer != null) {
            imagePreviewer.hide();
        }
    }

    private View longPressTipView;
    /**
     * Adds the full-screen long-press tip over rootLayout on the first call only; later calls do
     * nothing, even after the tip was hidden. A tap hides it, and so does back through
     * hideLongPressTips.
     */
    public void showLongPressPreviewTips() {
        if (longPressTipView == null) {
            longPressTipView = getLayoutInflater().inflate(R.layout.fm, null, false);
            GifImageView img = (GifImageView) longPressTipView.findViewById(com.hp.mss.hpprint.R.id.image);
            img.setImageResource(R.drawable.long_press_preview_tip);
            RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(longPressTipView, layoutParams);
            longPressTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longPressTipView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns true only when it hid a visible tip, which makes onKeyUp consume the back key.
     */
    public boolean hideLongPressTips() {
        if (longPressTipView != null && longPressTipView.getVisibility() == View.VISIBLE) {
            longPressTipView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Topic id extra for the collage share flow, 0 when the intent or extra is missing.
     */
    public int getTopicIdFromIntent() {
        Intent intent = getIntent();
        return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0) : 0;
    }

    /**
     * Queues an image for collage or screen-lock background, up to nine; a tenth only raises a
     * limit toast. With checkRepeat, a bean equal to one already queued is refused with a toast.
     * Each accepted image gets a tagged thumbnail in the bottom bar, and tapping the thumbnail or
     * its close icon removes both bean and view.
     */
    public void addCollageBitmap(ThumbnailBean bean, boolean checkRepeat) {
        if (collageBeans.size() < 9) {
            final BitmapBean b = new BitmapBean();
            b.mUri = bean.getUri();
            b.mType = bean.getType();
            b.mPath = bean.getPath();
            b.mDegree = bean.getDegree();
            if (checkRepeat && collageBeans.contains(b)) {
                Toast.makeText(CameraApp.getApplication(), R.string.qg, Toast.LENGTH_SHORT).show();
            } else {
                collageBeans.add(b);
                collageCountText.setText(getString(R.string.p0, collageBeans.size()));
                RelativeLayout frameLayout = new RelativeLayout(this);
                frameLayout.setTag(b);
                int imageWidth = getResources().getDimensionPixelSize(R.dimen.fb);
                int closeSize = getResources().getDimensionPixelSize(R.dimen.fc);
                RelativeLayout.LayoutParams imageLayoutParams =
                    new RelativeLayout.LayoutParams(imageWidth, imageWidth);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image is shifted by half the close icon size, 12 px for a 24 px icon, so the
                // icon pinned to the top-left overlaps the image corner.
                imageLayoutParams.topMargin = closeSize / 2;
                imageLayoutParams.leftMargin = closeSize / 2;
                frameLayout.addView(imageView, imageLayoutParams);

                ImageCacheManager.getThumbnailCache().display(b.mPath, b.mDegree, imageView, true);
                ImageView closeView = new ImageView(this);
                // The "close" tag is what onThemeChanged looks up to re-theme these icons.
                closeView.setTag("close");
                closeView.setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
                RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(closeSize, closeSize);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                frameLayout.addView(closeView, layoutParams);

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is found through the parent layout's tag, so removal works
                        // whichever of the two views was tapped.
                        RelativeLayout layout = (RelativeLayout) v.getParent();
                        Object object = layout.getTag();
                        collageBeans.remove(object);
                        collageContainer.removeView(layout);
                        collageCountText.setText(getString(R.string.p0, collageBeans.size()));
                    }
                };
                imageView.setOnClickListener(onClickListener);
                closeView.setOnClickListener(onClickListener);

                int margin = getResources().getDimensionPixelSize(R.dimen.fe);
                int height = getResources().getDimensionPixelSize(R.dimen.fd);
                LinearLayout.LayoutParams layoutParams1 =
                    new LinearLayout.LayoutParams(margin, height);
                collageContainer.addView(frameLayout, layoutParams1);
                // Posted so the scroll runs after the new child is laid out and can reach it.
                collageContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        collageScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
            }
        } else {
            Toast.makeText(CameraApp.getApplication(), com.retipuj.R.style.Base_TextAppearance_AppCompat_SearchResult_Title,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the private fragment an activity is being started from here.
     */
    public void setIsStartActivity() {
        ((PrivateGalleryFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).markStartingActivity();
    }

    /**
     * Exit ad state: adLoaded while a ready ad is held, adShown once it has been shown, loadingAd
     * while a request is pending.
     */
    private boolean adShown = false;
    private boolean adLoaded = false;
    private boolean loadingAd = false;

    /**
     * While a loaded ad has not been shown, finish shows it instead of closing; closing the ad
     * calls finish again, which then closes for real.
     */
    @Override
    public void finish() {
        if (adLoaded && !adShown) {
            showExitAd();
        } else {
            super.finish();
        }
    }

    /**
     * Applies the primary colour to the bars and the emphasis colour to the indicator and selected
     * tab, then updateTopBar repaints the tab text.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int color = getPrimaryColor();
        selectedTextColor = getEmphasisColor();
        selectBanner.setBackgroundColor(color);
        topPanel.setBackgroundColor(color);
        selectTopPanel.setBackgroundColor(color);
        indicatorView.setBackgroundColor(selectedTextColor);
        updateTopBar(currentType);
    }

    /**
     * Re-themes every top-bar and select-bar control and the collage bar, reloads the tab colours
     * and then repaints through updateTopBar, which needs the new colours.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg,
                R.drawable.primary_color));
        selectTopPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg,
                R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        int color = getThemeColor(R.color.top_panel_title_color, R.color.default_color);
        titleText.setTextColor(color);
        homeButton.setImageDrawable(getThemeDrawable(R.drawable.photo_icon));
        homeButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        duplicateButton.setImageDrawable(getThemeDrawable(R.drawable.duplicate_photo_icon));
        duplicateButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        moreButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_more));
        moreButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        shareButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
        shareButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        deleteButton.setImageDrawable(getThemeDrawable(R.drawable.delete_icon));
        deleteButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        cancelButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        moveButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        selectButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        countText.setTextColor(color);
        checkedSuperscript.setImageDrawable(getThemeDrawable(R.drawable.gallery_checked_top_panel_superscript));
        selectBanner.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_select_banner_bg,
                R.drawable.primary_color));
        selectedTextColor = getThemeColor(R.color.gallery_select_banner_selected_text_color, R.color.accent_color);
        textColor = getThemeColor(R.color.gallery_select_banner_text_color);
        indicatorView.setBackgroundColor(getThemeColor(R.color.gallery_select_banner_indicator_color,
                R.color.accent_color));
        collageBottomBar.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_bottom_banner_bg));
        collageCountText.setTextColor(getThemeColor(R.color.gallery_collage_bottom_banner_text_color));
        collageStartButton.setTextColor(getThemeColor(R.color.gallery_collage_start_text_color));
        collageStartButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_start_selector));
        // Each collage child must hold a view tagged "close", as addCollageBitmap creates them.
        int childCount = collageContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) collageContainer.getChildAt(i).findViewWithTag("close");
            imageView.setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
        }
        updateTopBar(currentType);
    }

    private GalleryViewPager viewPager;

    private ArrayList<GalleryFragment> fragments;
    private ImageView backButton;
    private TextView titleText;
    private View topPanel;
    private ImageView moreButton;
    private ImageView homeButton;
    private ImageView duplicateButton;
    private View selectBanner;
    private View selectTopPanel;
    private ImageView cancelButton;
    private View selectButton;
    private TextView countText;
    private ImageView checkedSuperscript;
    private ImageView shareButton;
    private ImageView moveButton;
    private ImageView deleteButton;
    private TextView allTab;
    private TextView privateTab;
    private TextView otherTab;
    private GalleryPagerAdapter pagerAdapter;

    /**
     * Page index used by every page-directed action; only the page-switching methods change it.
     */
    private int currentType = TYPE_FRAGMENT_GALLERY;
    private PrivateMoreDialog moreDialog;
    /**
     * Header labels passed to DateHeaderBean beside the keys; onStart refreshes both.
     */
    private String todayLabel = TODAY_KEY;
    private String yesterdayLabel = YESTERDAY_KEY;
    private String monthLabel = MONTH_KEY;
    /**
     * Activity's copy of check mode, kept in step by onClick, doCancel and onCheckModeChanged.
     */
    private boolean checkMode = false;

    /**
     * Receives selection events from all three fragments and drives the select bar.
     */
    private SelectionListener topPanelListener = new SelectionListener() {
        @Override
        public void onSelectModeChanged(boolean select) {
            // Select mode swaps the top bar for the select bar; the top bar turns invisible and
            // keeps its space, while the hidden select bar leaves the layout.
            if (select) {
                topPanel.setVisibility(View.INVISIBLE);
                selectTopPanel.setVisibility(View.VISIBLE);
            } else {
                topPanel.setVisibility(View.VISIBLE);
                selectTopPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onVideoCountChanged(boolean increase, int total) {
            checkedVideoCount = total;
        }

        // Shows checked over total for the current page, for example "3/120", and enables or dims
        // the action buttons. Zero checked dims them to 0.6 alpha and disables them; on the all
        // and private pages it also leaves check mode, on the other page it resets the album.
        @Override
        public void onCheckedCountChanged(boolean increase, int total) {
            checkedTotal = total;
            countText.setText(total + "/"
                    + fragments.get(currentType).getTotalCount());
            if (currentType == TYPE_FRAGMENT_GALLERY) {
                if (total == 0) {
                    shareButton.setAlpha(0.6f);
                    moveButton.setAlpha(0.6f);
                    shareButton.setEnabled(false);
                    moveButton.setEnabled(false);
                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    SelectionHandler handler = fragments.get(currentType).getSelectionHandler();
                    if (handler != null) {
                        doCancel(handler);
                    }
                } else {
                    moveButton.setAlpha(1.0f);
                    moveButton.setEnabled(true);
                    shareButton.setAlpha(1.0f);
                    deleteButton.setAlpha(1.0f);
                    shareButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            } else if (currentType == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                if (total == 0) {
                    moveButton.setAlpha(0.6f);
                    moveButton.setEnabled(false);
                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    SelectionHandler handler = fragments.get(currentType).getSelectionHandler();
                    if (handler != null) {
                        doCancel(handler);
                    }
                } else {
                    // On the private page sharing works for exactly one checked item; two or more
                    // dim share.
                    if (total == 1) {
                        shareButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                    } else {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                    }
                    moveButton.setAlpha(1.0f);
                    moveButton.setEnabled(true);
                    deleteButton.setAlpha(1.0f);
                    deleteButton.setEnabled(true);
                }
            } else if (currentType == TYPE_FRAGMENT_OTHER_GALLERY) {
                OtherGalleryFragment otherFragment = ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY));
                // The other page updates share and move only in mode 1; in other modes only delete
                // changes.
                if (otherFragment.getMode() == 1) {
                    if (total == 0) {
                        shareButton.setAlpha(0.6f);
                        moveButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        moveButton.setEnabled(false);
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        otherFragment.resetAlbum();
                    } else {
                        moveButton.setAlpha(1.0f);
                        moveButton.setEnabled(true);
                        shareButton.setAlpha(1.0f);
                        deleteButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (total == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        otherFragment.resetAlbum();
                    } else {
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                    }
                }

            }
        }

        @Override
        public void onCheckModeChanged(boolean checkMode) {
            GalleryActivity.this.checkMode = checkMode;
        }
    };

    /**
     * Kept by topPanelListener; getCheckedImageNum subtracts the video count from the total.
     */
    private int checkedVideoCount;
    private int checkedTotal;

    /**
     * Receives page events from the fragments.
     */
    private GalleryListener galleryListener = new GalleryListener() {
        @Override
        public void onFragmentSelected(int type) {
            // The intent thumbnails are used once: hasIntentData is cleared first, the data goes
            // to showFragmentWithData with currentType, and the normal setup below is skipped.
            if (type == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                if (hasIntentData && intentThumbnails != null && intentThumbnails.size() != 0) {
                    hasIntentData = false;
                    showFragmentWithData(currentType, intentThumbnails, 0);
                    return;
                }
                PrivateGalleryFragment fragment = (PrivateGalleryFragment) fragments
                        .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                // Same mode choice as showFragment; with no password the mode is left alone.
                if (fragment.isPasswordSet()) {
                    if (fragment.getKey() != null && fragment.getKey().isEnabled()) {
                        fragment.setMode(1);
                    } else {
                        fragment.setMode(2);
                    }
                }
            }
            // A page reporting itself as the current one gets the full showFragment setup, which
            // also moves the pager there.
            if (type == currentType) {
                showFragment(currentType);
            }
        }

        // Marks a page as holding stale data; the other page in mode 1 switches to photo mode
        // instead.
        @Override
        public void onFragmentDataChanged(int type) {
            if (type == TYPE_FRAGMENT_OTHER_GALLERY) {
                OtherGalleryFragment fragment = (OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY);
                if (fragment.getMode() == 1) {
                    fragment.setPhotoMode(true);
                } else {
                    fragment.setDataChanged(true);
                }
            } else {
                GalleryFragment fragment = fragments.get(type);
                fragment.setDataChanged(true);
            }
        }
    };

    /**
     * Registered in onCreate for screen-off and ACTION_REFRESH_GALLERY; screen-off sets a shared
     * flag in GalleryViewState, and refresh marks the all and other pages as changed.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                GalleryViewState.screenOff = true;
            } else if (intent.getAction().equals(ACTION_REFRESH_GALLERY)) {
                galleryListener.onFragmentDataChanged(TYPE_FRAGMENT_GALLERY);
                galleryListener.onFragmentDataChanged(TYPE_FRAGMENT_OTHER_GALLERY);
            }
        }
    };
}
