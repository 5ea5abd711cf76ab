/*
 * Runs the camera screen's UI around one CameraController. It finds and themes the views, sends
 * clicks, keys, swipes and touches to the controller, and shows the controller's state back in
 * icons, panels, hints and the gallery thumbnail. The launching intent sets the starting mode and
 * which mode tabs exist; capture-style intents hand their result back through the activity before
 * it finishes. Panels such as the filter bar, sticker bar, record and motion top bars, collage
 * panel, zoom bar and hints are inflated from ViewStubs on first use, so their fields stay null
 * until then and are null-checked. Work from other threads reaches the views through runOnUiThread
 * or the weakly held uiHandler, and onResume and onPause register and unregister the sensors,
 * orientation, location and broadcasts in pairs.
 */
package com.talsabex.camera.camera.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.camera.activity.CameraSettingActivity;
import com.talsabex.camera.ad.AdEnabledChecker;
import com.talsabex.camera.background.FilterStoreHelper;
import com.talsabex.camera.background.ProFeatureManager;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraController;
import com.talsabex.camera.camera.CameraHelper;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.camera.CollageDefaults;
import com.talsabex.camera.camera.HintController;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.camera.SensorManagerHelper;
import com.talsabex.camera.camera.TiltShiftHelper;
import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.camera.preview.PreviewSize;
import com.talsabex.camera.camera.view.ZoomBarLayout;
import com.talsabex.camera.config.ConfigManager;
import com.talsabex.camera.extra.util.HomeCoverPrefs;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.gallery.encrypt.EncryptManager;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.ImageDataLoader;
import com.talsabex.camera.image.MediaTypeChecker;
import com.talsabex.camera.image.collage.view.ShapeImageView;
import com.talsabex.camera.image.edit.FilterAdapter;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.image.filter.RandomFilterPicker;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.pip.activity.pip.PipRealTimeCameraActivity;
import com.talsabex.camera.common.ConfigUtils;
import com.talsabex.camera.wecloudpush.PushHelper;
import com.talsabex.camera.rate.RatePrompt;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.CollageView;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.ui.MainRelativeLayout;
import com.talsabex.camera.ui.MultiToggleImageButton;
import com.talsabex.camera.ui.MySeekBar;
import com.talsabex.camera.ui.ParameterAdvanceSettingView2;
import com.talsabex.camera.ui.PreviewMaskView;
import com.talsabex.camera.ui.SwipeHelper;
import com.talsabex.camera.ui.arcseekbar.ArcSeekBarAdapter;
import com.talsabex.camera.ui.dialog.LoadingDialog;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.DensityUtils;
import com.talsabex.camera.utils.FlavorUtils;
import com.talsabex.camera.utils.PermissionUtils;
import com.talsabex.camera.utils.RotationUtils;
import com.talsabex.camera.view.ChristmasDragView;
import com.talsabex.camera.vip.subscription.SVipActivity;
import com.talsabex.camera.wecloudpush.WeCloudPush;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * attachActivity must run before onActivityCreated, because mMainActivity is dereferenced there
 * and almost everywhere else. cameraController is built in onActivityCreated, so the later
 * lifecycle and click methods assume it exists. Only onHide, onShow and onSaveInstanceState check
 * it for null.
 */
public class CameraFragment extends BaseFragment {
  /**
   * Timer choices in seconds. timerIndex indexes this array and also the timer button's image
   * states, which applyThemeDrawables lists in the same order (off, 3s, 5s, 10s). clickedTimer
   * steps through it modulo its length, so index 3 wraps back to 0.
   */
  private static final String[] TIMER_OPTIONS = {"0", "3", "5", "10"};
  /**
   * Message codes for uiHandler; CameraUIHanlder.handleMessage sends each code to one private
   * method of the fragment.
   */
  private static final int WHAT_SHOW_HINT = 0;
  private static final int WHAT_HIDE_HINT = 1;
  private static final int WHAT_SHOW_COUNT_DOWN_TICK = 2;
  private static final int WHAT_SHOW_ZOOM = 3;
  private static final int WHAT_HIDE_ZOOM = 4;
  private static final int WHAT_SHOW_GALLERY = 5;
  private static final int WHAT_TOAST_MSG = 10;
  private static final int WHAT_HIDE_MOTION_HINT = 11;
  private static final int WHAT_SHOW_MOTION_HINT = 12;
  private static final int WHAT_START_DETECTION = 13;
  private MainActivity mMainActivity;
  private SensorManagerHelper mSensorManagerHelper;
  private CameraHelper mLocationHelper;
  private MultiToggleImageButton gridButton;
  private MultiToggleImageButton touchButton;
  private MultiToggleImageButton hdrButton;
  private ImageView settingsButton;
  private ImageView settingsButtonRecord;
  private ImageView settingsButtonMotion;
  private MultiToggleImageButton flashButton;
  private MultiToggleImageButton flashButtonRecord;
  private MultiToggleImageButton flashButtonMotion;
  private View mRootView;//根View
  private ImageView switchCameraButton;
  private ImageView switchCameraRecord;
  private ImageView switchCameraMotion;
  private ViewStub filterStub;
  private ViewStub stickerStub;
  private ViewStub recordTopStub;
  private ViewStub motionTopStub;
  private ViewStub zoomStub;
  private ViewStub motionHintStub;
  private MultiToggleImageButton collageSwitchButton;
  private ViewGroup cameraContainer;
  private ImageView shutterButton;
  private ImageView shutterRing;
  private ImageView videoButton;
  private ImageView motionButton;
  private ProgressBar progressBar;
  private View recordTopBg;
  private ImageView videoPauseButton;
  private ImageView videoPauseBg;
  private ImageView collageShutterButton;
  private ImageView collageShutterBg;
  private View bottomBar;
  private MultiToggleImageButton timerButton;
  private MultiToggleImageButton collageDelayButton;
  private ImageView tiltShiftTipImage;
  private View tiltShiftTipView;
  private TextView tiltShiftTipText;
  private ImageView motionHintIcon;
  private TextView motionHintText;
  private View motionHintView;
  private ImageView filterButton;
  private ImageView randomFilterButton;
  private boolean hasGalleryThumb;
  /**
   * Created in onActivityCreated, enabled in onResume and disabled in onPause, so raw orientation
   * readings only reach onOrientationRotated while the fragment is resumed.
   */
  private OrientationEventListener orientationListener = null;
  private RelativeLayout collagePanel;
  private RelativeLayout collagePanelInner;
  private LinearLayout collageList;
  private ImageView ratioIcon1;
  private ImageView ratioIcon2;
  private ImageView ratioIcon3;
  private View ratioDivider;
  private View tipView;
  private View dimmingView;
  private View dimmingTipLeft;
  private View dimmingTipRight;
  private HorizontalListView filterListView = null;
  private View filterPanel = null;
  private View unusedView = null;
  private View recordTopPanel = null;
  private View motionTopPanel;
  private ImageView filterCloseButton = null;
  private ImageView stickBarCloseButton = null;
  private FilterAdapter filterAdapter = null;
  /**
   * Position in TIMER_OPTIONS. At startup it is derived from the stored CameraPaths.getTimer
   * value, and any stored value other than "3", "5" or "10" falls back to 0.
   */
  private int timerIndex = 0;
  private FilterStoreHelper filterStoreHelper;
  /**
   * Chooses the "new" variant of the filter icon in updateFilterIcon and resetFilter. It is
   * cleared when the user opens the filter store, and refreshFilterState reloads it from
   * FilterManager on each start.
   */
  private boolean hasNewFilter;
  private RandomFilterPicker randomFilterPicker;
  private TextView countdownText = null;
  private ZoomBarLayout zoomBarLayout;
  private ShapeImageView galleryIconFront = null;
  private ShapeImageView galleryIconBack = null;
  private ImageView homeBadgeTop;
  private ImageView homeBadgeRecord;
  private ImageView homeBadgeMotion;
  private ImageView topToggleIcon;
  private View morePanel;
  private View topPanel;
  private ImageView stickerHintView;
  private int screenHeight;
  private float screenDensity;
  private int topPanelHeightPx;
  private int bottomPanelHeightPx;
  private boolean isSecureCamera;
  /**
   * Heights in dp of the top and bottom panels. onActivityCreated turns them into pixels with the
   * screen density, e.g. 55 dp at density 2.0 gives 110 px.
   */
  private float topPanelHeightDp = 55;
  private float bottomPanelHeightDp = 90;
  /**
   * The running top-bar swap from animateSwap. It is ended before a new swap starts, so two swaps
   * never move the same panel at once.
   */
  private AnimatorSet topPanelAnimator;
  private ChristmasDragView christmasDragView;
  private MainRelativeLayout mainLayout;
  private RelativeLayout collageLayout;
  private RelativeLayout previewTouchLayout;
  private RelativeLayout previewLayout;
  private PreviewMaskView previewMaskTop;
  private PreviewMaskView previewMaskBottom;
  private PreviewMaskView previewMaskLeft;
  private PreviewMaskView previewMaskRight;
  private int screenWidth;
  private int screenDensityDpi;
  private AnimationDrawable saleVipAnimation;
  private AnimationDrawable stickerHintAnimation;
  private CustomTabLayout modeTabLayout;
  private LoadingDialog loadingDialog;
  /**
   * Set as soon as toggleFilterPanel starts, not when its animation ends. Back handling and swipes
   * read it to decide whether filter gestures apply.
   */
  private boolean isFilterPanelShown = false;
  private boolean isStickBarShown = false;

  public boolean isStickBarShown() {
    return isStickBarShown;
  }

  private View emojiButton;
  /**
   * 黑色遮罩
   */
  private View blackCoverView;
  /**
   * Fade-in and fade-out animators for blackCoverView. They are kept in fields so runAfterCover,
   * hideCover and fadeOutCover can cancel, end or chain onto an animation already running.
   */
  private ObjectAnimator coverShowAnimator;
  private ObjectAnimator coverHideAnimator;
  /**
   * Animates the four preview masks in animatePreviewMask; it is not used for blackCoverView. The
   * same set is reused and ended before each new start.
   */
  private AnimatorSet coverAnimatorSet = new AnimatorSet();
  public StickBarView stickBarView;
  public PhotoStickerCanvasEditEmojiView stickerCanvasView;
  /**
   * Adapter position of the selected filter. How a position maps to a controller filter depends on
   * AppPrefs.useFilterStoreBar: with the store bar, 0 is the original image and position k is
   * filter k-1; without it, 0 is the store entry, 1 is the original and k is filter k-2.
   */
  public int filterIndex = 1;
  /**
   * Name used to find the selected filter again after refreshFilterList reloads the list. Intents
   * and activity results may set it before the filter panel exists.
   */
  public String filterName = "Original";
  private CameraController cameraController = null;
  /**
   * Device orientation snapped to 0, 90, 180 or 270 by onOrientationRotated. layoutUI and the
   * collage preview ratio both read it.
   */
  private int currentOrientation = 0;
  private ImageView recordTimeIcon = null;
  private TextView recordTimeText = null;
  /**
   * Lock for toggleFilterPanel: while true, further toggle calls return at once. It is cleared
   * only in animation-end listeners, so a panel animation that never ends leaves the toggle
   * locked.
   */
  private boolean isAnimatingPanel = false;
  //动画锁：stick bar
  private boolean isAnimatingStickBar = false;
  /** The sticker pack the intent asked the sticker bar to open on. */
  private String stickerPackage;
  private ParameterAdvanceSettingView2 paramAdvanceView;
  private ImageView homeButton;
  private ImageView homeButtonRecord;
  private ImageView homeButtonMotion;
  private MultiToggleImageButton beautyButton;
  private MultiToggleImageButton vignetteButton;
  private MultiToggleImageButton tiltShiftButton;
  private CollageView collageView;
  private ViewStub collageStub;
  /**
   * Created near the end of onActivityCreated. The sliding detector and the back key read it only
   * at event time, after it exists.
   */
  private HintController hintController;

  /**
   * Reacts to mode-tab selection. The tag is 0 for video, 1 for photo and 2 for motion, as set in
   * initTabs. The controller mode switch waits behind the black cover, but switchMode relays out
   * the buttons at once.
   */
  private CustomTabLayout.OnTabSelectedListener tabSelectedListener =
      new CustomTabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(CustomTabLayout.Tab tab) {
          // lastTabTag is -1 only before the first selection. That first selection comes from
          // rebuildTabs adding a selected tab, while the controller is already in the mode chosen
          // in onActivityCreated, so no controller switch is made.
          if (lastTabTag != -1) {
            if (((Integer) tab.getTag()) == 0) {
              runAfterCover(new Runnable() {
                @Override
                public void run() {
                  cameraController.switchToVideo();
                  EventTracker.track("pic_switch_video");
                }
              });
            } else if (((Integer) tab.getTag()) == 1) {
              runAfterCover(new Runnable() {
                @Override
                public void run() {
                  cameraController.switchToPhoto();
                }
              });
            } else if (((Integer) tab.getTag()) == 2) {
              runAfterCover(new Runnable() {
                @Override
                public void run() {
                  cameraController.switchToMotion();
                  EventTracker.track("pic_switch_motion");
                }
              });
            }
            // Runs right away, while the controller switch above is still waiting for the cover to
            // fade in, so the buttons and top bar change under the growing cover.
            switchMode(lastTabTag, (Integer) tab.getTag());
          } else {
            // lastTabTag is -1 here, so this test always passes and the first selection is always
            // laid out starting from the photo layout the inflated view begins in.
            if (lastTabTag != (Integer) photoTab.getTag()) {
              switchMode((Integer) photoTab.getTag(), (Integer) tab.getTag());
            }
          }
          lastTabTag = (Integer) tab.getTag();
        }

        @Override
        public void onTabUnselected(CustomTabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(CustomTabLayout.Tab tab) {
        }
      };

  private CustomTabLayout.Tab videoTab;
  private CustomTabLayout.Tab photoTab;
  private CustomTabLayout.Tab motionTab;
  /**
   * Tag of the last selected tab, or -1 before any selection. It is passed as the "from" tab to
   * switchMode.
   */
  private int lastTabTag = -1;
  /**
   * Obtained from the tab layout in initTabs. Swipes call its onPageSelected with a neighbouring
   * position to change mode as if a pager had moved.
   */
  private ViewPager.OnPageChangeListener pageChangeListener;

  /**
   * Registered in setWindowFlagsForCamera only for ACTION_SCREEN_OFF and only for the secure
   * camera. It finishes the activity when the screen turns off, and onDestroyView unregisters it
   * under the same isSecureCamera test.
   */
  private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      mMainActivity.finish();
    }
  };
  /**
   * Passes accelerometer events to the controller. It is registered in onResume and unregistered
   * in onPause through mSensorManagerHelper.
   */
  private SensorEventListener accelerometerListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      cameraController.onAccelerometerChanged(event);
    }

    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
    }
  };
  /**
   * Passes gyroscope events to the controller; it is registered and unregistered in the same
   * places as the accelerometer listener.
   */
  private SensorEventListener gyroListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      cameraController.onGyroscopeChanged(event);
    }

    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
    }
  };
  private boolean mIsRegisterEdge = false;
  private int autoFilterCount = 0;
  private boolean hasResumed = false;
  /**
   * Created from the fragment's field initializer, so it is bound to the looper of the thread that
   * builds the fragment. Posting to it is how other threads and delayed hints reach the views.
   */
  private Handler uiHandler = new CameraUIHanlder(this);
  /**
   * Registered in onResume and unregistered in onPause, so broadcasts are only handled while
   * resumed.
   */
  private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        if ("action_update_gallary_icon".equals(intent.getAction())) {
          // Several gallery-update broadcasts arriving before the handler runs collapse into one
          // WHAT_SHOW_GALLERY message, so the thumbnail is reloaded once.
          if (!uiHandler.hasMessages(WHAT_SHOW_GALLERY)) {
            uiHandler.sendEmptyMessage(WHAT_SHOW_GALLERY);
          }
        } else if ("action_activity_result".equals(intent.getAction())) {
          // A result URI from another screen is passed on as this activity's RESULT_OK data, and
          // the activity then finishes. A missing URI is ignored.
          Uri uri = intent.getParcelableExtra("data");
          if (uri != null) {
            Intent resultIntent = new Intent();
            resultIntent.setData(uri);
            mMainActivity.setResult(Activity.RESULT_OK, resultIntent);
            mMainActivity.finish();
          }
        }
      }

    }
  };
  /**
   * Swipe actions from MainRelativeLayout's sliding detector. Each returns true when it used the
   * gesture and false so the detector can treat it as unused.
   */
  private SwipeHelper.Listener slidingCallback = new SwipeHelper.Listener() {

    @Override
    public boolean onSwipeAdvanceParams() {
      showAdvanceParams();
      EventTracker.track("pic_swipe_advan_param");
      return true;
    }

    @Override
    public boolean onSwipeSwitchCamera() {
      // The camera cannot be switched by swipe during recording, so the swipe is reported as
      // unused.
      if (!cameraController.isRecording()) {
        clickedSwitchCamera(null);
        EventTracker.track("pic_swipe_front");
        return true;
      }
      return false;
    }

    @Override
    public boolean onSwipeNext() {
      // All horizontal swipes are ignored until ProFeatureManager reports it is initialized.
      if (ProFeatureManager.getInstance().isInitialized()) {
        // With the filter panel open, a swipe changes the filter. Otherwise it moves one mode tab
        // to the right, unless the sticker bar is open or the last tab is already selected.
        if (isFilterPanelShown) {
          cameraController.onFilterSwiped();
          nextFilter();
          EventTracker.track("pic_switch_filter");
          return true;
        } else if (!isStickBarShown
            && modeTabLayout.getSelectedTabPosition()
            < modeTabLayout.getTabCount() - 1) {
          pageChangeListener
              .onPageSelected(modeTabLayout.getSelectedTabPosition() + 1);
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean onSwipePrevious() {
      if (ProFeatureManager.getInstance().isInitialized()) {
        // Mirror of onSwipeNext: previous filter while the filter panel is open, otherwise one tab
        // to the left when not already on the first.
        if (isFilterPanelShown) {
          cameraController.onFilterSwiped();
          previousFilter();
          EventTracker.track("pic_switch_filter");
          return true;
        } else if (!isStickBarShown
            && modeTabLayout.getSelectedTabPosition() > 0) {
          pageChangeListener
              .onPageSelected(modeTabLayout.getSelectedTabPosition() - 1);
          return true;
        }
      }
      return false;
    }
  };

  private View.OnTouchListener tiltShiftTouchListener;

  /**
   * The collage panel is null until showCollagePanel first inflates it, so a null panel counts as
   * hidden.
   */
  private boolean isCollagePanelShown() {
    return collagePanel != null && collagePanel.getVisibility() == View.VISIBLE;
  }

  /**
   * Even when asked to show, the sticker canvas only becomes visible if it holds at least one
   * sticker bean; an empty or null bean list keeps it GONE.
   */
  public void setStickerCanvasVisible(boolean isVisible) {
    if (stickerCanvasView != null) {
      if (isVisible) {
        if (stickerCanvasView.getBeans() != null && stickerCanvasView.getBeans().size() > 0) {
          stickerCanvasView.setVisibility(View.VISIBLE);
        } else {
          stickerCanvasView.setVisibility(View.GONE);
        }
      } else {
        stickerCanvasView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Hit test against the view's on-screen rectangle, edges included. The event's X and Y are
   * compared directly with screen coordinates. Null or non-visible views never count as hit, so
   * panels that are not inflated yet are skipped.
   */
  public static boolean isTouchInside(View view, MotionEvent event) {
    if (view == null || view.getVisibility() != View.VISIBLE) {
      return false;
    }
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];

    if (event.getX() < (float) x
        || event.getX() > (float) (x + view.getWidth())
        || event.getY() < (float) y
        || event.getY() > (float) (y + view.getHeight())) {
      return false;
    }

    return true;
  }

  /**
   * Must be called before onActivityCreated; the cast fails with ClassCastException if the
   * activity is not a MainActivity.
   */
  public void attachActivity(Activity a) {
    mMainActivity = (MainActivity) a;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.an, container, false);

    return view;
  }

  /**
   * Startup runs in a fixed order. The intent flags and isSecureCamera come before
   * setWindowFlagsForCamera, which reads isSecureCamera. The controller is built before the views
   * that call it (collage view, filter icon). The sticker button is set up before handleIntent,
   * which may click it. applyThemeDrawables runs after every view it touches has been found.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "onCreate");
    }

    long startupTime = System.currentTimeMillis();
    Intent intent = mMainActivity.getIntent();
    String intentAction = intent.getAction();
    // Three capture types are checked; motion capture also covers the edit-and-publish and
    // capture-and-share motion actions. Only the first match is tracked, and the same flags pick
    // the starting camera mode below.
    final boolean isImageCapture = isImageCaptureAction();
    final boolean isVideoCapture = isVideoCaptureAction();
    final boolean isMotionCapture =
        isMotionCaptureAction() || isMotionCaptureToEditAndPublish() || isMotionCaptureAndShare();
    if (isImageCapture) {
      EventTracker.trackCustom("custom_capt_image");
    } else if (isVideoCapture) {
      EventTracker.trackCustom("custom_capt_video");
    } else if (isMotionCapture) {
      EventTracker.trackCustom("custom_capt_motion");
    }

    // Secure mode comes from either of the two secure MediaStore actions or from a boolean extra.
    // It later decides whether the window shows over the lock screen and whether the screen-off
    // receiver is registered.
    isSecureCamera = MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(intentAction)
        || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(intentAction)
        || intent.getBooleanExtra("secure_camera", false);

    if (isSecureCamera) {
      EventTracker.trackCustom("custom_capt_secure");
    }

    setWindowFlagsForCamera();
    mSensorManagerHelper = new SensorManagerHelper(mMainActivity);
    mLocationHelper = new CameraHelper(mMainActivity);
    mRootView = getView().findViewById(R.id.g1);
    galleryIconFront = (ShapeImageView) getView().findViewById(R.id.a6c);
    galleryIconBack = (ShapeImageView) getView().findViewById(R.id.a6b);

    shutterButton = (ImageView) getView().findViewById(R.id.a6h);
    shutterRing = (ImageView) getView().findViewById(R.id.a6g);
    videoButton = (ImageView) getView().findViewById(R.id.a6i);
    motionButton = (ImageView) getView().findViewById(R.id.a6j);
    videoPauseButton = (ImageView) getView().findViewById(R.id.a6p);
    videoPauseBg = (ImageView) getView().findViewById(R.id.a6o);
    collageShutterButton = (ImageView) getView().findViewById(R.id.a6e);
    collageShutterBg = (ImageView) getView().findViewById(R.id.a6d);
    bottomBar = getView().findViewById(R.id.a6a);

    cameraContainer = (ViewGroup) getView().findViewById(R.id.ih);
    // Photo is the default; a video capture intent starts in video mode and any motion-capture
    // intent in motion mode. The flags are exclusive because of the if/else order.
    int initCameraMode = CameraController.MODE_PHOTO;
    if (isVideoCapture) {
      initCameraMode = CameraController.MODE_VIDEO;
    } else if (isMotionCapture) {
      initCameraMode = CameraController.MODE_MOTION;
    }
    // The controller receives the saved state and the container that holds the preview, and init()
    // runs before any view below calls into it.
    cameraController = new CameraController(this, savedInstanceState,
        cameraContainer, initCameraMode);
    cameraController.init();

    orientationListener = new OrientationEventListener(mMainActivity.getApplicationContext()) {
      @Override
      public void onOrientationChanged(int orientation) {
        onOrientationRotated(orientation);
      }
    };

    //long press
    shutterButton.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        // A long press logs the current filter name and lets the controller decide whether it
        // consumed the press.
        EventTracker.trackWithValue("pic_long_photo", CameraFragment.this.getCurrentFilterName());
        return cameraController.onShutterLongClick();
      }
    });
    // Turns off the system click sound for the shutter button.
    shutterButton.setSoundEffectsEnabled(false);

    //touch event for motion
    motionButton.setClickable(false);
    // Holding the motion button captures: ACTION_DOWN starts with takePicture(true), UP or CANCEL
    // ends with onMotionReleased. Sliding the finger out of the button turns the progress bar red
    // and shows the cancel hint; sliding back in restores blue. The button is made non-clickable
    // so only this listener handles it.
    motionButton.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean isTouchInButton = false;
        boolean needChange = false;
        // Event coordinates are local to the button here, so the inside test compares them with 0
        // and the view's width and height.
        if (event.getX() >= 0 && event.getX() <= v.getWidth()) {
          if (event.getY() >= 0 && event.getY() <= v.getHeight()) {
            isTouchInButton = true;
          }
        }
        // Only a change between inside and outside calls the controller. This check runs before
        // the action checks, so on ACTION_DOWN the enter callback can fire before takePicture
        // starts.
        if (isTouchInButton != cameraController.isMotionTouchInside()) {
          needChange = true;
        }
        if (needChange) {
          if (isTouchInButton) {
            cameraController.onMotionTouchEnter();
            setProgressDrawable(R.drawable.motion_progress_blue_drawable);
            hideMotionHint();
          } else {
            cameraController.onMotionTouchExit();
            setProgressDrawable(R.drawable.motion_progress_red_drawable);
            showMotionCancelHint();
          }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          motionButton
              .setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_pressed));

          hideMotionHint();

          cameraController.takePicture(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          motionButton
              .setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_normal));
          hideMotionHint();

          cameraController.onMotionReleased();
        } else {
          // MOVE and other actions return false, but only after the inside/outside update above
          // has already run for them.
          return false;
        }
        return true;
      }
    });

    homeButton = (ImageView) getView().findViewById(R.id.x6);
    homeBadgeTop = (ImageView) getView().findViewById(R.id.x7);
    topToggleIcon = (ImageView) getView().findViewById(R.id.xc);
    morePanel = getView().findViewById(R.id.xd);
    gridButton = (MultiToggleImageButton) getView().findViewById(R.id.xg);
    touchButton = (MultiToggleImageButton) getView().findViewById(R.id.xh);
    hdrButton = (MultiToggleImageButton) getView().findViewById(R.id.xi);
    settingsButton = (ImageView) getView().findViewById(R.id.xj);
    countdownText = (TextView) getView().findViewById(R.id.in);
    flashButton = (MultiToggleImageButton) getView().findViewById(R.id.x8);
    switchCameraButton = (ImageView) getView().findViewById(R.id.xb);
    timerButton = (MultiToggleImageButton) getView().findViewById(R.id.x_);
    // Converts the stored timer string back to its index in TIMER_OPTIONS, e.g. "5" gives 2.
    // Anything unrecognised, including "0", gives 0.
    String selectedTimer = CameraPaths.getTimer();
    if (selectedTimer.equals("10")) {
      timerIndex = 3;
    } else if (selectedTimer.equals("3")) {
      timerIndex = 1;
    } else if (selectedTimer.equals("5")) {
      timerIndex = 2;
    } else {
      timerIndex = 0;
    }
    filterButton = (ImageView) getView().findViewById(R.id.a6m);
    randomFilterButton = (ImageView) getView().findViewById(R.id.a6n);

    // Long-pressing the random-filter button goes back to the original image: index 0 with the
    // filter store bar, index 1 without it (see filterIndex).
    randomFilterButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {

        if (AppPrefs.useFilterStoreBar()) {
          setFilterIndex(0);
        } else {
          setFilterIndex(1);
        }
        EventTracker.track("pic_clean_filter");
        return true;
      }
    });
    mainLayout = (MainRelativeLayout) getView();
    // canSlide blocks a swipe when it could clash with another control: multi-touch, touches
    // inside the drag view, the top bars or the zoom bar, a visible tip, hint or collage panel, a
    // filter list being touched, the advanced-parameter view, or a touch on the active sticker in
    // controller function 1.
    mainLayout.setSlidingDetector(
        new MainRelativeLayout.SlidingDetector(mMainActivity, slidingCallback) {
          @Override
          public boolean canSlide(MotionEvent ev) {

            if (ev.getPointerCount() > 1) {
              return false;
            }

            if (isTouchInside(christmasDragView, ev)) {
              return false;
            }
            if (isTouchInside(topPanel, ev)) {
              return false;
            }
            if (isTouchInside(recordTopPanel, ev)) {
              return false;
            }
            if (isTouchInside(motionTopPanel, ev)) {
              return false;
            }
            if (isTouchInside(zoomBarLayout, ev)) {
              return false;
            }
            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
              return false;
            }
            if (hintController.isShowing()) {
              return false;
            }
            if (isCollagePanelShown()) {
              return false;
            }
            if (filterListView != null && filterListView.isTouch()) {
              return false;
            }
            if (paramAdvanceView != null && paramAdvanceView.isVisible()) {
              return false;
            }

            // In controller function 1 a touch inside the current sticker's touch rectangle
            // belongs to the sticker canvas (for dragging), so the swipe is refused.
            if (cameraController.getFunction() == 1
                && stickerCanvasView != null
                && stickerCanvasView.getBeans() != null
                && stickerCanvasView.getBeans().size() > 0
                && stickerCanvasView.getCurrentTouchRectf() != null
                && stickerCanvasView.getCurrentTouchRectf()
                .contains(ev.getX(), ev.getY())) {
              return false;
            }
            return true;
          }
        });

    collageLayout = (RelativeLayout) getView().findViewById(R.id.ig);
    previewTouchLayout = (RelativeLayout) getView().findViewById(R.id.ip);
    previewLayout = (RelativeLayout) getView().findViewById(R.id.ix);
    topPanel = getView().findViewById(R.id.x5);
    previewMaskTop = (PreviewMaskView) getView().findViewById(R.id.ij);
    previewMaskBottom = (PreviewMaskView) getView().findViewById(R.id.ik);
    previewMaskLeft = (PreviewMaskView) getView().findViewById(R.id.il);
    previewMaskRight = (PreviewMaskView) getView().findViewById(R.id.im);

    //set event interceptor
    View.OnTouchListener preventAllEventOnTouchListener = new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    };

    previewTouchLayout.setOnTouchListener(preventAllEventOnTouchListener);
    previewMaskTop.setOnTouchListener(preventAllEventOnTouchListener);
    previewMaskLeft.setOnTouchListener(preventAllEventOnTouchListener);
    previewMaskRight.setOnTouchListener(preventAllEventOnTouchListener);
    previewMaskBottom.setOnTouchListener(preventAllEventOnTouchListener);

    // Reads the real screen size and density once; the panel pixel heights below are derived from
    // the density.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;
    screenDensity = displayMetrics.density;
    screenDensityDpi = displayMetrics.densityDpi;

    topPanelHeightPx = DensityUtils.dpToPx(screenDensity, topPanelHeightDp);
    bottomPanelHeightPx = DensityUtils.dpToPx(screenDensity, bottomPanelHeightDp);

    // Reads the new-filter flag before the first updateFilterIcon, so the icon starts with the
    // right variant.
    hasNewFilter = FilterManager.hasNewFilter();
    updateFilterIcon();

    filterStub = (ViewStub) getView().findViewById(R.id.it);
    stickerStub = (ViewStub) getView().findViewById(R.id.iu);
    recordTopStub = (ViewStub) getView().findViewById(R.id.iq);
    motionTopStub = (ViewStub) getView().findViewById(R.id.ir);
    zoomStub = (ViewStub) getView().findViewById(R.id.iw);
    motionHintStub = (ViewStub) getView().findViewById(R.id.j1);

    beautyButton = (MultiToggleImageButton) getView().findViewById(R.id.xa);
    vignetteButton = (MultiToggleImageButton) getView().findViewById(R.id.xe);
    tiltShiftButton = (MultiToggleImageButton) getView().findViewById(R.id.xf);
    collageView = (CollageView) getView().findViewById(R.id.x9);
    // The collage button starts with the default collage layout, drawn from the controller's
    // collage manager.
    collageView.setCollage(CollageDefaults.DEFAULT_COLLAGE, cameraController.getCollageManager());

    collageStub = (ViewStub) getView().findViewById(R.id.iy);

    stickerCanvasView = (PhotoStickerCanvasEditEmojiView) getView().findViewById(R.id.ii);

    blackCoverView = getView().findViewById(R.id.io);
    // The black cover starts fully transparent; runAfterCover and hideCover later make it visible
    // and opaque.
    blackCoverView.setAlpha(0f);

    initTabs();
    paramAdvanceView = (ParameterAdvanceSettingView2)
        getView().findViewById(R.id.i8);
    // Any ACTION_DOWN on the advanced-parameter overlay closes it and consumes the gesture; other
    // actions are not consumed.
    paramAdvanceView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          hideAdvanceParams();
          handled = true;
        }
        return handled;
      }
    });

    initStickerButton();

    initSaleBanner();

    hintController = new HintController(getView(), homeButton);
    // The first-run hint is shown once (per AppPrefs) and never when the app was opened by a
    // capture intent.
    if (!AppPrefs.isHintShown() && !isImageCapture && !isVideoCapture && !isMotionCapture) {
      hintController.show();
    }

    // Themes the views first; the update calls that follow then set each toggle's state over the
    // themed images.
    applyThemeDrawables();
    updateTouchIcon();

    updateGridIcon(false);

    updateAllIcons();

    updateHdrIcon(false);

    updateTimerIcon();

    // Runs last so the controller, filter state and sticker button all exist before intent extras
    // act on them.
    handleIntent(mMainActivity.getIntent());

    if (Logger.isEnabled()) {
      Logger.d(
          "CameraFragment",
          "time for Activity startup: "
              + (System.currentTimeMillis() - startupTime));
    }
  }

  /**
   * Sets up the sticker entry button and starts the looping hint animation on the view next to it.
   */
  private void initStickerButton() {
    emojiButton = getView().findViewById(R.id.a6k);
    stickerHintView = (ImageView) getView().findViewById(R.id.a6l);
    stickerHintView.setVisibility(View.VISIBLE);
    startStickerHintAnimation();

  }

  /**
   * Applies intent extras: turning beauty on (forces the photo tab), a camera-facing value (1
   * front, 2 back, other values ignored), a filter name, and a sticker pack to open. It is called
   * at startup and may be called again by the activity.
   */
  public void handleIntent(Intent intent) {
    if (intent.getBooleanExtra("com.jb.zcamera.extra.BEAUTY_ON", false)) {
      selectPhotoTab();
      toggleBeautyFilter();
    }

    int cameraFacing = intent.getIntExtra("com.jb.zcamera.extra.CAMERA_FACING", 0);
    if (cameraFacing == 1) {
      cameraController.openFrontCamera();
    } else if (cameraFacing == 2) {
      cameraController.openBackCamera();
    }

    String filterName = intent.getStringExtra("com.jb.zcamera.extra.FILTER_NAME");
    if (!TextUtils.isEmpty(filterName)) {
      setFilterName(filterName);
    }

    // The requested pack is stored in stickerPackage even if the sticker bar is not built yet;
    // toggleStickBar reads it when it inflates the bar. The click opens the bar only if it is not
    // already shown.
    stickerPackage = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
    if (!TextUtils.isEmpty(stickerPackage) && !isStickBarShown) {
      if (stickBarView != null) {
        stickBarView.setCurrentselectPackageName(stickerPackage);
      }
      emojiButton.performClick();
    }
  }

  /**
   * Creates the three mode tabs with tags 0 video, 1 photo and 2 motion, but does not add them;
   * checkTabs in onStart adds them through rebuildTabs.
   */
  private void initTabs() {
    modeTabLayout = (CustomTabLayout) getView().findViewById(R.id.ub);

    videoTab = modeTabLayout.newTab().setText(
        com.retipuj.R.style.Base_Widget_AppCompat_ActionBar_TabView).setTag(0);
    photoTab = modeTabLayout.newTab().setText(
        com.retipuj.R.style.Base_Widget_AppCompat_ActionBar_TabText).setTag(1);
    motionTab = modeTabLayout.newTab().setText(
        com.retipuj.R.style.Base_V21_ThemeOverlay_AppCompat_Dialog).setTag(2);


    modeTabLayout.setOnTabSelectedListener(tabSelectedListener);
    pageChangeListener = modeTabLayout.createOnPageChangeListener();
  }

  /**
   * Chooses the tabs from the launching intent: a capture intent gets only its own mode,
   * capture-to-edit-and-publish gets photo and motion, and a normal launch gets video, photo and
   * motion with photo selected. Adding the selected tab fires tabSelectedListener.
   */
  private void rebuildTabs() {
    modeTabLayout.removeAllTabs();
    if (isImageCaptureAction() || isImageCaptureAndShare() || isImageCaptureAndEdit()) {
      modeTabLayout.addTab(photoTab, true);
    } else if (isVideoCaptureAction()) {
      modeTabLayout.addTab(videoTab, true);
    } else if (isMotionCaptureAction() || isMotionCaptureAndShare()) {
      modeTabLayout.addTab(motionTab, true);
    } else if (isCaptureToEditAndPublish()) {
      modeTabLayout.addTab(photoTab, true);
      modeTabLayout.addTab(motionTab, false);
    } else if (isMotionCaptureToEditAndPublish()) {
      modeTabLayout.addTab(motionTab, true);
    } else {
      modeTabLayout.addTab(videoTab, false);
      modeTabLayout.addTab(photoTab, true);
      modeTabLayout.addTab(motionTab, false);
    }
  }

  /**
   * Rebuilds the tabs only when the current set differs from what rebuildTabs would produce for
   * this intent, e.g. a plain launch that does not have exactly the three tabs. This avoids firing
   * tab selection again on every onStart.
   */
  private void checkTabs() {
    boolean good = true;
    ArrayList<CustomTabLayout.Tab> tabs = modeTabLayout.getAllTabs();
    if (tabs == null) {
      good = false;
    } else if (isImageCaptureAction() || isImageCaptureAndShare() || isImageCaptureAndEdit()) {
      if (tabs.size() != 1 || !tabs.contains(photoTab)) {
        good = false;
      }
    } else if (isVideoCaptureAction()) {
      if (tabs.size() != 1 || !tabs.contains(videoTab)) {
        good = false;
      }
    } else if (isMotionCaptureAction() || isMotionCaptureAndShare() || isMotionCaptureToEditAndPublish()) {
      if (tabs.size() != 1 || !tabs.contains(motionTab)) {
        good = false;
      }
    } else if (isCaptureToEditAndPublish()) {
      if (tabs.size() != 2
          || !tabs.contains(photoTab)
          || !tabs.contains(motionTab)) {
        good = false;
      }
    } else {
      if (tabs.size() != 3
          || !tabs.contains(photoTab)
          || !tabs.contains(videoTab)
          || !tabs.contains(motionTab)) {
        good = false;
      }
    }

    if (!good) {
      rebuildTabs();
    }
  }

  /**
   * The sale banner animates only when the flavor allows sales, ads are enabled, the banner was
   * never clicked and the config reports a sale hit. Stopping before starting makes the loop
   * restart from its first frame.
   */
  private void initSaleBanner() {
    final RelativeLayout saleBanner = (RelativeLayout) getView().findViewById(R.id.is);
    boolean isSaleTopClicked = ConfigUtils.getBoolean("pref_sale_vip_top");
    if (FlavorUtils.canShowSale() && AdEnabledChecker.isEnabled() && !isSaleTopClicked
        && ConfigManager.getInstance().isSaleHit()) {
      saleBanner.setBackgroundResource(R.drawable.sale_vip_animation);
      saleVipAnimation = (AnimationDrawable) saleBanner.getBackground();
      saleVipAnimation.setOneShot(false);
      if (saleVipAnimation.isRunning()) {
        saleVipAnimation.stop();
      }
      saleVipAnimation.start();
      saleBanner.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          saleBanner.setVisibility(View.GONE);
          // The clicked flag is saved so the banner never shows again on later launches, and the
          // subscription screen is then opened.
          ConfigUtils.putBoolean("pref_sale_vip_top", true);
          SVipActivity.startSVipActivity(mMainActivity, 2, false);
        }
      });
    }
  }

  /**
   * Two-step tilt-shift tip: the first tap swaps to the second text and image, the second tap
   * hides the tip and tells the controller. The stub is inflated only on the first call.
   */
  public void showTiltShiftTip() {
    if (tiltShiftTipView == null) {
      ViewStub tiltShiftTipStub = (ViewStub) getView().findViewById(R.id.j0);
      tiltShiftTipView = tiltShiftTipStub.inflate();
      tiltShiftTipText = (TextView) tiltShiftTipView.findViewById(R.id.adw);
      tiltShiftTipImage = (ImageView) tiltShiftTipView.findViewById(R.id.adx);
    }
    tiltShiftTipText.setText(R.string.sb);
    tiltShiftTipImage.setImageResource(R.drawable.tiltshift_click_tip);
    tiltShiftTipView.setVisibility(View.VISIBLE);
    tiltShiftTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Any touch marks the tip as seen, so it will not be shown again.
        TiltShiftHelper.setShowTip(false);
        // A null event stands for the back key (handleKeyDown passes null) and moves the tip on
        // one step like a tap. The current step is told apart by comparing the displayed text with
        // the first-step string.
        if (event == null || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
          if (tiltShiftTipText.getText().toString().equals(getString(R.string.sb))) {
            tiltShiftTipText.setText(R.string.sc);
            tiltShiftTipImage.setImageResource(R.drawable.tiltshift_scale_tip);
          } else {
            tiltShiftTipView.setVisibility(View.GONE);
            cameraController.onTiltShiftTipDismissed();
          }
        }

        return true;
      }
    };
    tiltShiftTipView.setOnTouchListener(tiltShiftTouchListener);
  }

  /**
   * Posted to uiHandler so it runs on the handler's thread even when called from elsewhere.
   * Full-frame photo outside collage mode clears the masks; square (1), rect (0.75) or the collage
   * ratio masks off the excess preview.
   */
  public void updatePreviewMask() {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {

        cameraController.refreshPreview();

        if (!CameraPaths.isSquare() && !CameraPaths.isRect()
            && !cameraController.getCollageManager().isCollageMode()) {
          resetPreviewMask();
        } else {
          float previewRatio = 0f;
          if (cameraController.getCollageManager().isCollageMode()) {
            previewRatio = cameraController.getCollageManager().getRatio(currentOrientation);
          } else if (CameraPaths.isSquare()) {
            previewRatio = 1f;
          } else if (CameraPaths.isRect()) {
            previewRatio = 0.75f;
          }

          PreviewSize currentSize = cameraController.getPreviewSize();
          // Video and motion modes, a missing preview size or a non-positive ratio all clear the
          // masks instead of sizing them.
          if (cameraController.isVideoOrMotionMode() || currentSize == null || previewRatio <= 0f) {
            resetPreviewMask();
          } else {
            int topHeight;
            int sideWidth;
            // If the preview is narrower than the target ratio, top and bottom bars are masked,
            // else the sides. E.g. a 1080x1920 preview with square ratio: 1080/1920 = 0.5625 <= 1,
            // so topHeight = (1920 - 1080) / 2 = 420. With ratio 0.75: (1920 - 1440) / 2 = 240. A
            // 1920x1080 preview with ratio 1 gives sideWidth = (1920 - 1080) / 2 = 420.
            if ((float) currentSize.getWidth()
                / (float) currentSize.getHeight()
                <= previewRatio) {
              topHeight = (int) ((currentSize.getHeight() - ((float) currentSize.getWidth()
                  / previewRatio)) / 2f);
              sideWidth = 0;
            } else {
              topHeight = 0;
              sideWidth = (int) ((currentSize.getWidth()
                  - (previewRatio * (float) currentSize.getHeight())) / 2f);
            }
            animatePreviewMask(sideWidth, topHeight);
          }

          collageView.postInvalidate();
        }
      }
    });
  }

  /**
   * Animates the left/right masks to sideWidth and the top/bottom masks to topHeight, starting
   * from their current sizes, through the masks' layoutWidth and layoutHeight properties.
   */
  private void animatePreviewMask(int sideWidth, int topHeight) {
    // Ending a running set jumps the masks to its old targets first, so the new animation starts
    // from settled sizes.
    if (coverAnimatorSet.isRunning()) {
      coverAnimatorSet.end();
    }
    ObjectAnimator leftAnim =
        ObjectAnimator.ofInt(previewMaskLeft, "layoutWidth",
            previewMaskLeft.getWidth(), sideWidth);
    ObjectAnimator rightAnim =
        ObjectAnimator.ofInt(previewMaskRight, "layoutWidth",
            previewMaskRight.getWidth(), sideWidth);
    ObjectAnimator topAnim =
        ObjectAnimator.ofInt(previewMaskTop, "layoutHeight",
            previewMaskTop.getHeight(), topHeight);
    ObjectAnimator bottomAnim =
        ObjectAnimator.ofInt(previewMaskBottom, "layoutHeight",
            previewMaskBottom.getHeight(), topHeight);
    coverAnimatorSet.playTogether(leftAnim, rightAnim, topAnim,
        bottomAnim);
    coverAnimatorSet.start();
  }

  private void resetPreviewMask() {
    animatePreviewMask(0, 0);
  }

  /**
   * The first call builds the filter panel, moves previewLayout down by its height, then
   * slideFilterPanelUp moves the panel up and clears the lock. Later calls move both views in
   * sequence. The method does not compare show with isFilterPanelShown, so callers pass the
   * opposite of the current state.
   */
  private void toggleFilterPanel(boolean show) {
    if (isAnimatingPanel) {
      return;
    }

    isAnimatingPanel = true;

    // Before the panel opens, the vignette and tilt-shift icons are refreshed without hints.
    updateVignetteIcon(false);
    updateTiltShiftIcon(false);

    if (filterPanel == null) {
      initFilterPanel();
      ObjectAnimator animator = slideInAnimator(previewLayout);
      animator.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          slideFilterPanelUp();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });
      animator.start();
      isFilterPanelShown = show;
    } else {
      // Showing moves previewLayout down (100 ms) and then the filter panel up (200 ms); hiding
      // moves previewLayout up and then the panel down. The listener clears isAnimatingPanel when
      // the whole sequence ends.
      AnimatorSet animatorSet = new AnimatorSet();
      ObjectAnimator animator1;
      ObjectAnimator animator2;
      if (show) {
        animator1 = slideOutAnimator(filterPanel);
        animator2 = slideInAnimator(previewLayout);
        // The adapter is told it is being shown before the animation starts.
        filterAdapter.onPanelShown();
      } else {
        animator1 = slideOutAnimator(previewLayout);
        animator2 = slideInAnimator(filterPanel);
      }
      animatorSet.playSequentially(animator2, animator1);
      animatorSet.start();
      animatorSet.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          isAnimatingPanel = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });
      isFilterPanelShown = show;
    }
  }

  public FilterAdapter getFilterAdapter() {
    return filterAdapter;
  }

  /**
   * Fills the filter bar from FilterManager. A tap on the selected item acts as a shutter press; a
   * tap on another item selects it. A tap on an installed filter whose file is missing opens the
   * filter store instead.
   */
  private void initFilterList() {
    filterAdapter = new FilterAdapter(mMainActivity,
        FilterManager.getFilters(mMainActivity), 1);
    filterListView.setAdapter(filterAdapter);
    filterListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
            // Tapping the selected filter: takes a picture except in motion mode, logs photo
            // events only in photo mode, and in video or motion mode closes the panel instead.
            if (position == filterAdapter.getSelectedPosition()) {
              if (!cameraController.isMotionMode()) {
                cameraController.takePicture(false);
              }
              if (!cameraController.isVideoOrMotionMode()) {
                EventTracker.trackWithValue("pic_cli_photo", getFilterNameAt(position));
                EventTracker.track("pic_f_item_photo");
              }
              if (cameraController.isVideoOrMotionMode()) {
                toggleFilterPanel(false);
              }
              return;
            }

            // With the store bar, every position is a filter (0 is the original), and the store is
            // reached through the bar's own summary button wired in initFilterPanel.
            if (AppPrefs.useFilterStoreBar()) {
              EventTracker.trackWithValue("pic_cli_filter_pre", getFilterNameAt(position));
              FilterState filter = filterAdapter.getFilter(position);
              if (filter.getType() == FilterState.TYPE_INSTALLED) {
                String fullName = filter.getPath();
                File srcImgFile = new File(fullName);
                if (!srcImgFile.exists()) {
                  // Request code 1006 is the one onActivityResult matches to apply the filter
                  // chosen in the store.
                  StoreNavigator.openFilterStore(mMainActivity, 1006, 1);
                  return;
                }
              }
              setFilterIndexWithView(position, view, true);
            } else {
              // Without the store bar, position 0 is the store entry: it opens the store, marks
              // the entry as clicked and drops the new-filter badge.
              if (position == 0) {
                StoreNavigator.openFilterStoreFrom(mMainActivity, 1006, 1, 2);
                filterAdapter.markStoreClicked(view);
                hasNewFilter = false;
                updateFilterIcon();
                EventTracker.trackCustomWithValue("custom_cli_fstore_c", "1");
                EventTracker.trackAction("click_fstore", "-1", 1);
                EventTracker.trackCustom("custom_click_main_fstore");
              } else {
                EventTracker.trackWithValue("pic_cli_filter_pre", getFilterNameAt(position));
                FilterState filter = filterAdapter.getFilter(position);
                if (filter.getType() == FilterState.TYPE_INSTALLED) {
                  String fullName = filter.getPath();
                  File srcImgFile = new File(fullName);
                  if (!srcImgFile.exists()) {
                    StoreNavigator.openFilterStore(mMainActivity, 1006, 1);
                    return;
                  }
                }
                setFilterIndexWithView(position, view, false);
              }
            }
          }
        });
  }

  /**
   * Releases the controller when the view goes away. The screen-off receiver is unregistered under
   * the same isSecureCamera test that registered it, and the sale animation is stopped if running.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    cameraController.release();
    if (isSecureCamera) {
      mMainActivity.unregisterReceiver(finishReceiver);
    }

    if (saleVipAnimation != null && saleVipAnimation.isRunning()) {
      saleVipAnimation.stop();
    }
  }

  /**
   * Volume keys return true on key-up as well, matching key-down, which fires the shutter; the
   * focus key reports release to the controller. Other keys return false so the caller can handle
   * them.
   */
  public boolean handleKeyUp(int keyCode, KeyEvent event) {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "onKeyUp: " + keyCode);
    }

    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        break;
      case KeyEvent.KEYCODE_FOCUS:
        cameraController.onFocusKey(false);
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * Volume and camera keys act like the shutter (takePicture is skipped in motion mode); zoom keys
   * step the zoom; back goes through a priority chain. The return value tells the caller whether
   * the key was consumed.
   */
  public boolean handleKeyDown(int keyCode, KeyEvent event) {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "onKeyDown: " + keyCode);
    }

    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      case KeyEvent.KEYCODE_CAMERA:
        if (!cameraController.isMotionMode()) {
          cameraController.takePicture(false);
        }
        if (!cameraController.isVideoOrMotionMode()) {
          EventTracker.trackWithValue("pic_volume_photo", getCurrentFilterName());
        }
        return true;
      case KeyEvent.KEYCODE_FOCUS:
        // Held focus keys repeat key-down events; only the first (repeat count 0) starts focusing.
        if (event.getRepeatCount() == 0) {
          cameraController.onFocusKey(true);
        }
        return true;
      case KeyEvent.KEYCODE_ZOOM_IN:
        cameraController.zoomIn();
        return true;
      case KeyEvent.KEYCODE_ZOOM_OUT:
        cameraController.zoomOut();
        return true;
      // Back closes the topmost layer first: guide tip (may then show the dimming guide once),
      // tilt-shift tip, dimming view, more panel, collage panel, filter panel, sticker bar, rate
      // prompt, hint, advanced parameters, controller-handled state, collage mode. Only when none
      // applies does it fall through and return false.
      case KeyEvent.KEYCODE_BACK:
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
          tipView.setVisibility(View.GONE);
          if (AppPrefs.needShowDimmingGuide()) {
            AppPrefs.setNeedShowDimmingGuide(false);
            showDimmingView();
          }
          return true;
        } else if (tiltShiftTipView != null
            && tiltShiftTipView.getVisibility() == View.VISIBLE) {
          // Reuses the tip's touch listener with a null view and event, which the listener treats
          // as one tap.
          tiltShiftTouchListener.onTouch(null, null);
          return true;
        } else if (dimmingView != null
            && dimmingView.getVisibility() == View.VISIBLE) {
          dimmingView.setVisibility(View.GONE);
          return true;
        } else if (isMorePanelShown()) {
          hideMorePanel();
          return true;
        } else if (isCollagePanelShown()) {
          hideCollagePanel();
          return true;
        } else if (isFilterPanelShown) {
          toggleFilterPanel(false);
          return true;
        } else if (isStickBarShown) {
          toggleStickBar(false);
          return true;
        } else if (!RatePrompt.hasShown() && RatePrompt.shouldShow(mMainActivity)) {
          RatePrompt.show(mMainActivity);
          return true;
        } else if (hintController.onBackPressed()) {
          return true;
        } else if (paramAdvanceView.isVisible()) {
          hideAdvanceParams();
          return true;
        } else if (cameraController.canHandleBack()) {
          cameraController.handleBack();
          return true;
        } else if (cameraController.getCollageManager().isCollageMode()) {
          cameraController.setCollageType(0);
          return true;
        } else {
          // When the screen was entered from a push, back also opens the home screen before
          // returning false for normal handling.
          int pushType = mMainActivity.getIntent().getIntExtra("com.jb.zcamera.extra.PUSH_TYPE", 0);
          if (mMainActivity.getIntent().getBooleanExtra("extra_is_wecloud_enter", false) || pushType == 1) {
            PushHelper.openHome(mMainActivity);
          }
        }
        break;
      case KeyEvent.KEYCODE_MENU:
        return false;
      default:
        break;
    }

    return false;
  }

  public Location getLocation() {
    return mLocationHelper.getLocation();
  }

  /**
   * Redraws the filter icon only when the new-filter flag has actually changed since last time.
   */
  private void refreshFilterState() {
    boolean newState = FilterManager.hasNewFilter();
    if (newState != hasNewFilter) {
      hasNewFilter = newState;
      updateFilterIcon();
    }
  }

  /**
   * The arguments are ignored; any change just re-reads the home prefs and updates the badges.
   */
  public void onTopIconsChanged(int topList, String iconMap) {
    updateTopIcons();
  }

  /**
   * The home badge shows on all three top bars when either home pref is on. The record and motion
   * badges are null until their bars are inflated, so they are skipped until then.
   */
  private void updateTopIcons() {
    if (HomeCoverPrefs.isHomeIconEnabled() || HomeCoverPrefs.isHomeEntryEnabled()) {
      if (homeBadgeTop != null) {
        homeBadgeTop.setVisibility(View.VISIBLE);
      }
      if (homeBadgeRecord != null) {
        homeBadgeRecord.setVisibility(View.VISIBLE);
      }
      if (homeBadgeMotion != null) {
        homeBadgeMotion.setVisibility(View.VISIBLE);
      }
    } else {
      if (homeBadgeTop != null) {
        homeBadgeTop.setVisibility(View.GONE);
      }
      if (homeBadgeRecord != null) {
        homeBadgeRecord.setVisibility(View.GONE);
      }
      if (homeBadgeMotion != null) {
        homeBadgeMotion.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Per start: an intent filter name may be applied, the filter panel is built, the tabs are
   * checked, the controller starts, and the filter list and icon are refreshed.
   */
  @Override
  public void onStart() {
    super.onStart();
    Intent intent = mMainActivity.getIntent();
    // && binds tighter than ||, so the two motion actions take the intent's filter name only when
    // video filters are supported, while the image share/edit actions always take it.
    if (isImageCaptureAndShare() || isImageCaptureAndEdit()
        || (isMotionCaptureAndShare() || isMotionCaptureAction()) && PermissionUtils.supportsVideoFilter()) {
      String inputFilterName = intent.getStringExtra("com.jb.zcamera.extra.FILTER_NAME");
      if (inputFilterName != null) {
        filterName = inputFilterName;
      }
    }

    // filterName starts as "Original" and only non-empty values are assigned to it in this file,
    // so in practice the filter panel is built on the first start.
    if (filterName != null) {
      initFilterPanel();
    }
    checkTabs();

    cameraController.onStart();
    refreshFilterState();

    refreshFilterList();

    EncryptManager.getInstance().onCameraStart();

    updateTopIcons();
    WeCloudPush.report(mMainActivity, "1");
  }

  /**
   * Stops the controller and drops any pending WHAT_START_DETECTION message so it cannot run after
   * the fragment stops.
   */
  @Override
  public void onStop() {

    super.onStop();
    cameraController.onStop();
    uiHandler.removeMessages(WHAT_START_DETECTION);
  }

  /**
   * Registrations here are paired with onPause: sensors, orientation, location and the broadcast
   * receiver. Unregistering a receiver that was never registered throws, so the pairing must be
   * kept.
   */
  @Override
  public void onResume() {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "onResume");
    }
    super.onResume();
    mSensorManagerHelper.registerAccelerometer(accelerometerListener);
    mSensorManagerHelper.registerGyroscope(gyroListener);
    orientationListener.enable();
    mLocationHelper.start();

    // Lays the rotated controls out again for the current display rotation before the preview
    // resumes.
    layoutUI();

    refreshGalleryIcon(false);
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_update_gallary_icon");
    filter.addAction("action_activity_result");
    // Only senders holding the app's own CAMERA_BROADCAST permission can deliver gallery and
    // result broadcasts here.
    mMainActivity.registerReceiver(cameraReceiver, filter,
        mMainActivity.getPackageName() + ".permission.CAMERA_BROADCAST", null);

    cameraController.onResume();

    hasResumed = true;

    // Removing first means repeated resumes leave a single pending message.
    uiHandler.removeMessages(WHAT_START_DETECTION);
    uiHandler.sendEmptyMessageDelayed(WHAT_START_DETECTION, 0);
  }

  /**
   * Only acts when the base class says the fragment is no longer visible to the user. The
   * controller is told, and the hint is shown again unless a capture intent started the screen.
   */
  @Override
  public void onHide() {

    if (!isVisibleToUser()) {
      super.onHide();
      if (cameraController != null) {
        cameraController.onHide();
      }
      if (getView() != null && !isExternalCaptureIntent()) {
        hintController.show();
      }
    }
  }

  /**
   * Makes the black cover opaque before the controller is shown, so the preview comes back under
   * the cover.
   */
  @Override
  public void onShow() {
    if (isVisibleToUser()) {
      super.onShow();
      if (cameraController != null) {
        hideCover();
        cameraController.onShow();
      }
    }
  }

  /**
   * Undoes onResume's registrations in the same set: both sensors, orientation, location, the
   * controller and the broadcast receiver.
   */
  @Override
  public void onPause() {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "onPause");
    }
    super.onPause();
    mSensorManagerHelper.unregisterAccelerometer(accelerometerListener);
    mSensorManagerHelper.unregisterGyroscope(gyroListener);
    orientationListener.disable();
    mLocationHelper.stop();
    cameraController.onPause();
    mMainActivity.unregisterReceiver(cameraReceiver);
  }

  /**
   * Counter-rotates the on-screen controls so they stay upright while the activity is locked to
   * portrait. The device orientation is added to the display rotation and the result is inverted
   * for the views and the controller.
   */
  public void layoutUI() {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "layoutUI");
    }

    int degrees = 0;
    switch (mMainActivity.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        break;
    }
    // E.g. device at 90 with display rotation 0: relativeOrientation = 90, rotation = (360 - 90) %
    // 360 = 270.
    int relativeOrientation = (currentOrientation + degrees) % 360;
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment",
          "    mCurrentOrientation = " + currentOrientation);
      Logger.d("CameraFragment", "    degrees = " + degrees);
      Logger.d("CameraFragment",
          "    relative_orientation = " + relativeOrientation);
    }
    int rotation = (360 - relativeOrientation) % 360;
    cameraController.setUiRotation(rotation);
    float oldRotation = shutterButton.getRotation();
    // Shortens a turn of more than +180: old 0 to new 270 becomes -90, so the buttons turn 90
    // degrees back instead of 270 degrees forward.
    if (rotation - oldRotation > 180f) {
      rotation -= 360;
    }

    RotationUtils.rotate(shutterButton, oldRotation, rotation);
    RotationUtils.rotate(homeButton, oldRotation, rotation);
    RotationUtils.rotate(gridButton, oldRotation, rotation);
    RotationUtils.rotate(touchButton, oldRotation, rotation);
    RotationUtils.rotate(hdrButton, oldRotation, rotation);
    RotationUtils.rotate(settingsButton, oldRotation, rotation);
    RotationUtils.rotate(countdownText, oldRotation, rotation);
    RotationUtils.rotate(switchCameraButton, oldRotation, rotation);
    RotationUtils.rotate(bottomBar, oldRotation, rotation);
    RotationUtils.rotate(flashButton, oldRotation, rotation);
    // The record and motion bars are rotated only after being inflated; switchCameraRecord or
    // switchCameraMotion being non-null is the sign that they exist.
    if (switchCameraRecord != null) {
      RotationUtils.rotate(homeButtonRecord, oldRotation,
          rotation);
      RotationUtils.rotate(switchCameraRecord, oldRotation, rotation);
      RotationUtils.rotate(flashButtonRecord, oldRotation, rotation);
      RotationUtils.rotate(settingsButtonRecord, oldRotation, rotation);
    }

    if (switchCameraMotion != null) {
      RotationUtils.rotate(homeButtonMotion, oldRotation,
          rotation);
      RotationUtils.rotate(switchCameraMotion, oldRotation, rotation);
      RotationUtils.rotate(flashButtonMotion, oldRotation, rotation);
      RotationUtils.rotate(settingsButtonMotion, oldRotation, rotation);
    }

    RotationUtils.rotate(timerButton, oldRotation, rotation);
    RotationUtils.rotate(filterButton, oldRotation, rotation);
    RotationUtils.rotate(randomFilterButton, oldRotation, rotation);
    RotationUtils.rotate(videoPauseButton, oldRotation, rotation);
    // The snapshot button is rotated only when PermissionUtils reports snapshots as unsupported.
    if (PermissionUtils.isSnapshotUnsupported()) {
      RotationUtils.rotate(collageShutterButton, oldRotation,
          rotation);
    }
    RotationUtils.rotate(beautyButton, oldRotation, rotation);

    RotationUtils.rotate(vignetteButton, oldRotation, rotation);

    RotationUtils.rotate(tiltShiftButton, oldRotation, rotation);

    RotationUtils.rotate(collageView, oldRotation, rotation);

    // The collage manager rotates its own cells with the same old and new angles.
    cameraController.getCollageManager().rotate(oldRotation, rotation);

    if (collageDelayButton != null) {
      RotationUtils.rotate(collageDelayButton, oldRotation,
          rotation);
    }

    if (collageSwitchButton != null) {
      RotationUtils.rotate(collageSwitchButton, oldRotation,
          rotation);
    }
  }

  /**
   * Raw readings snap to the nearest quarter turn only after moving more than 60 degrees from the
   * current one, which stops flicker near boundaries. E.g. current 0 and reading 100: diff 100 >
   * 60, so (100 + 45) / 90 * 90 = 90. Reading 340 when current is 90: diff 250 becomes 110, (385)
   * / 90 * 90 % 360 = 0.
   */
  private void onOrientationRotated(int rotation) {
    if (rotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
      int diff = Math.abs(rotation - currentOrientation);
      // Differences wrap around the circle: current 0 and reading 350 give 10, which is below 60,
      // so nothing changes.
      diff = diff > 180 ? (360 - diff) : diff;
      if (diff > 60) {
        rotation = ((rotation + 45) / 90 * 90) % 360;
        if (rotation != currentOrientation) {
          currentOrientation = rotation;
          if (Logger.isEnabled()) {
            Logger.d("CameraFragment",
                "mCurrentOrientation is now: " + currentOrientation);
          }
          layoutUI();

          updateCollageView();
        }
      }
      // The controller gets every known reading: the snapped value after a jump of more than 60
      // degrees, otherwise the raw one.
      cameraController.onOrientationChanged(rotation);
    }
  }

  /**
   * The controller reacts before the base class handles the new configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "onConfigurationChanged()");
    }
    cameraController.onConfigurationChanged();
    super.onConfigurationChanged(newConfig);
  }

  private void updateTimerIcon() {
    timerButton.setState(timerIndex);
  }

  /**
   * Flash button states are 0 off, 1 on, 2 auto, 3 torch, the same order as the image ids set in
   * applyThemeDrawables. Unknown modes show as off. The record-bar flash button is also made
   * visible in every branch.
   */
  private void updateFlashIcons(String flashMode) {
    if ("flash_torch".equals(flashMode)) {
      flashButton.setState(3);
      if (flashButtonRecord != null) {
        flashButtonRecord.setState(3);
        flashButtonRecord.setVisibility(View.VISIBLE);
      }
      if (flashButtonMotion != null) {
        flashButtonMotion.setState(3);
      }
    } else if ("flash_on".equals(flashMode)) {
      flashButton.setState(1);
      if (flashButtonRecord != null) {
        flashButtonRecord.setState(1);
        flashButtonRecord.setVisibility(View.VISIBLE);
      }
      if (flashButtonMotion != null) {
        flashButtonMotion.setState(1);
      }
    } else if ("flash_auto".equals(flashMode)) {
      flashButton.setState(2);
      if (flashButtonRecord != null) {
        flashButtonRecord.setState(2);
        flashButtonRecord.setVisibility(View.VISIBLE);
      }
      if (flashButtonMotion != null) {
        flashButtonMotion.setState(2);
      }
    } else {
      flashButton.setState(0);
      if (flashButtonRecord != null) {
        flashButtonRecord.setState(0);
        flashButtonRecord.setVisibility(View.VISIBLE);
      }
      if (flashButtonMotion != null) {
        flashButtonMotion.setState(0);
      }
    }
  }

  /**
   * States 4 and 5 are the light-off and light-on images that follow the flash states; they are
   * used for the front camera.
   */
  private void updateLightIcons(boolean isOpened) {
    if (isOpened) {
      flashButton.setState(5);
      if (flashButtonRecord != null) {
        flashButtonRecord.setState(5);
      }
      if (flashButtonMotion != null) {
        flashButtonMotion.setState(5);
      }
    } else {
      flashButton.setState(4);
      if (flashButtonRecord != null) {
        flashButtonRecord.setState(4);
      }
      if (flashButtonMotion != null) {
        flashButtonMotion.setState(4);
      }
    }
  }

  /**
   * Full override drives the screen to maximum brightness for the front light;
   * BRIGHTNESS_OVERRIDE_NONE goes back to the user's setting.
   */
  private void setScreenBrightness(boolean maxBrightness) {
    WindowManager.LayoutParams layoutParams = mMainActivity.getWindow().getAttributes();
    if (maxBrightness) {
      layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
    } else {
      layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    }

    mMainActivity.getWindow().setAttributes(layoutParams);
  }

  /**
   * Can be called from any thread: icons are refreshed on the UI thread, and the hint travels
   * through uiHandler as WHAT_SHOW_HINT.
   */
  public void showFlashToast(final String flashMode, final boolean displayToast) {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateAllIcons();
        if (displayToast) {
          Message message = new Message();
          message.what = WHAT_SHOW_HINT;
          message.obj = flashModeText(flashMode);
          uiHandler.sendMessage(message);
        }
      }
    });
  }

  /**
   * Picks one of four strings for the flash hint; any unrecognised mode gets the last one.
   */
  private String flashModeText(String flashMode) {
    if ("flash_torch".equals(flashMode)) {
      return getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionButton_Overflow);
    } else if ("flash_on".equals(flashMode)) {
      return getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionButton_CloseMode);
    } else if ("flash_auto".equals(flashMode)) {
      return getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionBar_TabView_Inverse);
    } else {
      return getString(com.retipuj.R.style.Widget_AppCompat_Light_ActionButton);
    }
  }

  /**
   * On the front camera the button toggles the screen light pref (updateAllIcons then sets
   * brightness), with a hint only when turning on. On the back camera it asks the controller to
   * cycle the flash mode.
   */
  public void clickedLight(View view) {
    if (cameraController.isFrontCamera()) {
      EventTracker.track("pic_click_light");
      boolean isOn = !CameraPaths.isLightOn();
      CameraPaths.setLightOn(isOn);
      if (isOn) {
        Message message = new Message();
        message.what = WHAT_SHOW_HINT;
        message.obj = getString(com.retipuj.R.style.Widget_AppCompat_Button_Colored);
        uiHandler.sendMessage(message);
      }
      updateAllIcons();
    } else {
      EventTracker.track("pic_cli_lights");
      cameraController.cycleFlashMode();
    }
  }

  /**
   * Ratio buttons only work outside collage mode or before the first collage shot, so a collage in
   * progress keeps one ratio. Square and rect are set as mutually exclusive prefs.
   */
  public void clickedSquareRatio(View view) {
    if (!cameraController.getCollageManager().isCollageMode()
        || cameraController.getCollageManager().getTakenCount() == 0) {
      EventTracker.track("pic_cli_squre");
      CameraPaths.setSquare(true);
      CameraPaths.setRect(false);
      updateRatioIcons();
    }
  }

  public void clickedRectRatio(View view) {
    if (!cameraController.getCollageManager().isCollageMode()
        || cameraController.getCollageManager().getTakenCount() == 0) {
      EventTracker.track("pic_cli_rect");
      CameraPaths.setSquare(false);
      CameraPaths.setRect(true);
      updateRatioIcons();
    }
  }

  public void clickedNormalRatio(View view) {
    if (!cameraController.getCollageManager().isCollageMode()
        || cameraController.getCollageManager().getTakenCount() == 0) {
      EventTracker.track("pic_cli_normal");

      CameraPaths.setSquare(false);
      CameraPaths.setRect(false);
      updateRatioIcons();
    }
  }

  /**
   * Sets the native-ratio icon from the preview's aspect ratio and hides the square or 3:4 choice
   * when it matches the native one. E.g. preview ratio 1.333 gives 1/1.333 = 0.75, so ratioIcon3
   * and the divider are hidden. Then it marks the selected ratio and has the controller apply it.
   */
  public void updateRatioIcons() {
    int ratioIconNormal = R.drawable.main_top_ratio_other;
    int ratioIconChecked = R.drawable.main_top_ratio_other_checked;
    if (cameraController.getPreviewRatio() > 0) {
      // Matches within 0.01; a preview ratio of 1.7778 gives 0.5625 and the 9:16 icons. A
      // non-positive ratio keeps the "other" icons and leaves the visibilities as they were.
      double ratio = 1.0 / cameraController.getPreviewRatio();
      //9_16
      if (Math.abs(ratio - 0.5625) <= 0.01f) {
        ratioIconNormal = R.drawable.main_top_ratio_9_16;
        ratioIconChecked = R.drawable.main_top_ratio_9_16_checked;
        ratioIcon2.setVisibility(View.VISIBLE);
        ratioIcon3.setVisibility(View.VISIBLE);
        ratioDivider.setVisibility(View.VISIBLE);
      }
      //2_3
      else if (Math.abs(ratio - 2f / 3f) <= 0.01f) {
        ratioIconNormal = R.drawable.main_top_ratio_2_3;
        ratioIconChecked = R.drawable.main_top_ratio_2_3_checked;
        ratioIcon2.setVisibility(View.VISIBLE);
        ratioIcon3.setVisibility(View.VISIBLE);
        ratioDivider.setVisibility(View.VISIBLE);
      }
      //3_4
      else if (Math.abs(ratio - 0.75) <= 0.01f) {
        ratioIconChecked = R.drawable.main_top_ratio_3_4_checked;
        ratioIcon3.setVisibility(View.GONE);
        ratioDivider.setVisibility(View.GONE);
        ratioIconNormal = R.drawable.main_top_ratio_3_4;
      }
      //1_1
      else if (Math.abs(ratio - 1.0) <= 0.01f) {
        ratioIconChecked = R.drawable.main_top_ratio_1_1_checked;
        ratioIcon2.setVisibility(View.GONE);
        ratioDivider.setVisibility(View.GONE);
        ratioIconNormal = R.drawable.main_top_ratio_1_1;
      } else {
        ratioIconNormal = R.drawable.main_top_ratio_other;
        ratioIconChecked = R.drawable.main_top_ratio_other_checked;
        ratioIcon2.setVisibility(View.VISIBLE);
        ratioIcon3.setVisibility(View.VISIBLE);
        ratioDivider.setVisibility(View.VISIBLE);
      }
    }

    // Square or rect counts as selected only if its icon is still visible; otherwise the native
    // icon is shown as checked.
    if (ratioIcon2.getVisibility() == View.VISIBLE
        && CameraPaths.isSquare()) {
      ratioIcon1.setImageDrawable(getThemeDrawable(ratioIconNormal));
      ratioIcon2
          .setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1_checked));
      ratioIcon3.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4));
    } else if (ratioIcon3.getVisibility() == View.VISIBLE
        && CameraPaths.isRect()) {
      ratioIcon1.setImageDrawable(getThemeDrawable(ratioIconNormal));
      ratioIcon2.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1));
      ratioIcon3
          .setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4_checked));
    } else {
      ratioIcon1.setImageDrawable(getThemeDrawable(ratioIconChecked));
      ratioIcon2.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1));
      ratioIcon3.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4));
    }
    //调整比例
    cameraController.applyRatio();
  }

  /**
   * Runs on the UI thread. State 1 needs HDR to be both on and supported; the inner isHdrOn test
   * repeats the outer one, so the hint is shown only in that same case.
   */
  public void updateHdrIcon(final boolean showHint) {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (cameraController.isHdrOn()
            && cameraController.isHdrSupported()) {

          if (cameraController.isHdrOn()) {

            hdrButton.setState(1);
            if (showHint) {
              Message message = new Message();
              message.what = WHAT_SHOW_HINT;
              message.obj = getString(R.string.jh);
              uiHandler.sendMessage(message);
            }
          } else {

            hdrButton.setState(0);
          }

        } else {
          hdrButton.setState(0);
        }
      }
    });
  }

  /**
   * Ignored in video and motion modes. When HDR is unavailable, the first matching reason is shown
   * (front camera, vignette, tilt shift, active filter) and the toggle is skipped; if none
   * matches, the toggle goes ahead.
   */
  public void clickedHdr(View view) {

    if (cameraController.isVideoOrMotionMode()) {
      return;
    }


    if (!cameraController.isHdrAvailable()) {
      if (cameraController.isFrontCamera()) {
        Toast.makeText(mMainActivity, R.string.jf,
            Toast.LENGTH_SHORT).show();
        return;
      } else if (cameraController.isVignetteOn()) {
        Toast.makeText(mMainActivity, R.string.jg,
            Toast.LENGTH_SHORT).show();
        return;
      } else if (cameraController.isLinearTiltShift()
          || cameraController.isRadialTiltShift()) {
        Toast.makeText(mMainActivity, R.string.jd,
            Toast.LENGTH_SHORT).show();
        return;
      } else if (cameraController.isFilterApplied()) {
        Toast.makeText(mMainActivity, R.string.je,
            Toast.LENGTH_SHORT).show();
        return;
      }
    }

    EventTracker.track("pic_cli_hdr");

    cameraController.setHdr(!CameraPaths.isHdr());
    updateHdrIcon(true);
  }

  /**
   * Moves to the next timer option, saves it, and shows it as a hint such as "5s"; after "10" it
   * wraps to "0" and shows "0s".
   */
  public void clickedTimer(View view) {
    EventTracker.track("pic_cli_timer");
    timerIndex = (timerIndex + 1) % TIMER_OPTIONS.length;
    CameraPaths.setTimer(TIMER_OPTIONS[timerIndex]);
    Message message = Message.obtain();
    message.what = WHAT_SHOW_HINT;
    message.obj = TIMER_OPTIONS[timerIndex] + "s";
    uiHandler.sendMessage(message);
    updateTimerIcon();
  }

  /**
   * Switching is refused with a toast when the intent fixed the front or the rear camera.
   * Otherwise the switch waits until the black cover has faded in.
   */
  public void clickedSwitchCamera(View view) {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "clickedSwitchCamera");
    }
    if (isFrontCameraIntent()) {
      Toast.makeText(mMainActivity, R.string.we, Toast.LENGTH_SHORT).show();
    } else if (isRearCameraIntent()) {
      Toast.makeText(mMainActivity, R.string.wd, Toast.LENGTH_SHORT).show();
    } else {
      runAfterCover(new Runnable() {

        @Override
        public void run() {
          EventTracker.track("pic_cli_front");
          cameraController.switchCamera();
        }
      });
    }
  }

  /**
   * Grid button state mirrors the controller; the hint appears only when turning on with showToast
   * set.
   */
  public void updateGridIcon(boolean showToast) {
    if (cameraController.isGridOn()) {
      gridButton.setState(1);
      if (showToast) {
        Message message = new Message();
        message.what = WHAT_SHOW_HINT;
        message.obj = getString(com.facebook.ads.R.style.Widget_AppCompat_Spinner_DropDown_ActionBar);
        uiHandler.sendMessage(message);
      }
    } else {
      gridButton.setState(0);
    }
  }

  public void clickedGrid(View view) {
    if (cameraController.isGridOn()) {
      cameraController.setGrid(false);
    } else {
      cameraController.setGrid(true);
    }
    updateGridIcon(true);
  }

  public void updateTouchIcon() {
    if (CameraPaths.isTouchShot()) {
      touchButton.setState(1);
    } else {
      touchButton.setState(0);
    }
  }

  /**
   * Touch-to-shoot is stored in CameraPaths; enabling it shows a hint, disabling it is silent.
   */
  public void clickedTouch(View view) {
    if (CameraPaths.isTouchShot()) {
      CameraPaths.setTouchShot(false);
    } else {
      CameraPaths.setTouchShot(true);
      Message message = new Message();
      message.what = WHAT_SHOW_HINT;
      message.obj = getString(R.string.t9);
      uiHandler.sendMessage(message);
    }
    updateTouchIcon();
  }

  /**
   * Runs on the UI thread. The front camera uses light icons and brightness; the back camera uses
   * the flash mode, hides the record-bar flash while recording or paused, and restores normal
   * brightness.
   */
  public void updateAllIcons() {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (cameraController.isFrontCamera()) {
          updateLightIcons(CameraPaths.isLightOn());
          setScreenBrightness(CameraPaths.isLightOn());
        } else {
          updateFlashIcons(cameraController.getFlashMode());

          if (cameraController.isRecording() || cameraController.isVideoPaused()) {
            if (flashButtonRecord != null) {
              flashButtonRecord.setVisibility(View.GONE);
            }
          }

          setScreenBrightness(false);
        }
      }
    });
  }

  /**
   * One toggle serves two panels: it closes the collage panel if open, else closes the more panel
   * if open, else opens the more panel.
   */
  private void clickedTopToggle(View view) {
    EventTracker.track("pic_cli_switch");
    if (isCollagePanelShown()) {
      hideCollagePanel();
    } else if (isMorePanelShown()) {
      hideMorePanel();
    } else {
      showMorePanel();
    }
  }

  public void openSettings() {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "openSettings");
    }
    EventTracker.track("pic_cli_ca_setting");
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(mMainActivity, CameraSettingActivity.class);
        startActivity(intent);
      }
    });
  }

  public void openPipCamera() {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(mMainActivity, PipRealTimeCameraActivity.class);
        startActivity(intent);
      }
    });
  }


  /**
   * Locks portrait, keeps the screen on and sets fullscreen flags on both the window and the
   * fragment view. isSecureCamera must already be set, because it adds show-when-locked and
   * registers finishReceiver.
   */
  private void setWindowFlagsForCamera() {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "setWindowFlagsForCamera");
    }
    mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    WindowManager.LayoutParams layout = mMainActivity.getWindow().getAttributes();

    layout.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    if (isSecureCamera) {
      layout.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
      // Filter for screen off so that we can finish secure camera.
      IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
      mMainActivity.registerReceiver(finishReceiver, filter);
    }
    mMainActivity.getWindow().setAttributes(layout);

    // Set system UI visibility flags on camera layout.
    getView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE);
  }

  /**
   * Runs on the UI thread. Clearing the bitmap first makes the resource placeholder replace any
   * thumbnail on both icons.
   */
  public void resetGalleryIcon() {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (Logger.isEnabled()) {
          Logger.d("CameraFragment", "updateGalleryIconToBlank");
        }

        galleryIconFront.setImageBitmap(null);
        galleryIconFront.setImageResource(R.drawable.gallery);
        galleryIconBack.setImageResource(R.drawable.gallery);
      }
    });
  }

  /**
   * Scales the bitmap to the front icon's current size, so the icon must already be laid out for a
   * useful size. A null bitmap is ignored.
   */
  public void setGalleryBitmapRotated(Bitmap bitmap, int rotation) {
    if (bitmap != null) {
      hasGalleryThumb = true;

      Bitmap rotatedScaledBitmap =
          BitmapUtils.rotateAndScale(bitmap, rotation, galleryIconFront
              .getWidth(), galleryIconFront.getHeight(), true);
      setGalleryBitmap(rotatedScaledBitmap, true);
    }
  }

  /**
   * The animated path slides the front icon in over 500 ms while the back icon still shows the old
   * image; the back icon takes the new bitmap when the slide ends.
   */
  public void setGalleryBitmap(final Bitmap bitmap, final boolean animated) {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (Logger.isEnabled()) {
          Logger.d("CameraFragment", "updateGalleryIconToBitmap");
        }

        if (animated) {
          // The slide starts one icon-width above its final place (the width is used as the
          // vertical distance).
          TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -galleryIconFront.getWidth(), 0);
          translateAnimation.setDuration(500);
          translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              galleryIconBack.setImageBitmap(bitmap);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
          });

          galleryIconFront.setImageBitmap(bitmap);

          galleryIconFront.startAnimation(translateAnimation);
        } else {
          galleryIconFront.setImageBitmap(bitmap);
          galleryIconBack.setImageBitmap(bitmap);
        }
      }
    });
  }

  /**
   * Runs on a new background thread because it queries MediaStore. Image thumbnails are rotated by
   * their stored degree; video thumbnails are used as they are. The result is handed to
   * setGalleryBitmap or resetGalleryIcon, which move to the UI thread.
   */
  public void refreshGalleryIcon(final boolean animated) {
    new Thread(new Runnable() {

      @Override
      public void run() {
        if (Logger.isEnabled()) {
          Logger.d("CameraFragment", "updateGalleryIcon");
        }

        Bitmap bitmap = null;
        long startUpdateGalleryIcon = System.currentTimeMillis();
        BitmapBean bean = BitmapUtils.getLatestMedia(
            mMainActivity, CameraPaths.getSavePath());
        if (bean != null) {
          hasGalleryThumb = true;

          if (MediaTypeChecker.isImage(bean.mType)) {
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                mMainActivity.getContentResolver(), bean.mId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
            bitmap = BitmapUtils.rotate(thumbnail,
                bean.mDegree);
          } else {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                mMainActivity.getContentResolver(), bean.mId,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
          }
        } else {
          // hasGalleryThumb records whether any media was found, even when its thumbnail later
          // turns out null.
          hasGalleryThumb = false;
        }

        if (bitmap != null) {
          if (Logger.isEnabled()) {
            Logger.d("CameraFragment", "set gallery button to thumbnail");
          }

          setGalleryBitmap(bitmap, animated);
        } else {
          if (Logger.isEnabled()) {
            Logger.d("CameraFragment", "set gallery button to blank");
          }

          resetGalleryIcon();
        }
        if (Logger.isEnabled()) {
          Logger.d("CameraFragment",
              "time to update gallery icon: "
                  + (System.currentTimeMillis() - startUpdateGalleryIcon));
        }
      }
    }).start();
  }

  /**
   * Capture intents get a toast instead of the gallery. Otherwise the picture viewer is started by
   * explicit component with a custom transition.
   */
  public void clickedGallery(View view) {
    if (isExternalCaptureIntent()) {
      Toast.makeText(mMainActivity, R.string.mv, Toast.LENGTH_SHORT)
          .show();
    } else {
      ComponentName name = new ComponentName(
          "com.ygy.mini.two.photo",
          "com.talsabex.camera.image.PictureViewActivity");
      Intent intent = new Intent();
      intent.setComponent(name);
      startActivity(intent);
      mMainActivity.overridePendingTransition(R.anim.a3, R.anim.a4);
      EventTracker.track("pic_cli_lib");
    }
  }


  public void startImageLoad() {
    ImageDataLoader.getInstance().startLoad();
  }

  public void stopImageLoad() {
    ImageDataLoader.getInstance().stopLoad();
  }

  /**
   * The controller's state is saved after the base class's, and only when the controller exists.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (Logger.isEnabled()) {
      Logger.d("CameraFragment", "onSaveInstanceState");
    }
    super.onSaveInstanceState(outState);
    if (cameraController != null) {
      cameraController.onSaveInstanceState(outState);
    }
  }

  public Handler getHandler() {
    return uiHandler;
  }

  /**
   * Adds one plain "menu" item. onMenuItemSelected then toggles the top panels on the photo tab
   * and returns false.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.add("menu");
    super.onCreateOptionsMenu(menu, inflater);
  }

  public boolean onMenuItemSelected(int featureId, Menu item) {
    if (isPhotoTab()) {
      clickedTopToggle(null);
    }
    return false;
  }

  /**
   * Lays out the bottom buttons and top bar for the new tab (0 video, 1 photo, 2 motion) and swaps
   * the old top bar for the new one. The record and motion top bars are inflated on first entry,
   * and the swap then waits for their first layout because animateSwap needs real heights.
   */
  public void switchMode(final int currentTab, int newTab) {
    if (newTab == 1) {
      filterButton.setVisibility(View.VISIBLE);
      randomFilterButton.setVisibility(View.VISIBLE);
      shutterButton.setVisibility(View.VISIBLE);
      shutterRing.setVisibility(View.VISIBLE);
      videoButton.setVisibility(View.GONE);
      motionButton.setVisibility(View.GONE);

      videoPauseButton.setVisibility(View.GONE);
      videoPauseBg.setVisibility(View.GONE);
      collageShutterButton.setVisibility(View.GONE);
      collageShutterBg.setVisibility(View.GONE);
      bottomBar.setVisibility(View.VISIBLE);
      setStickerCanvasVisible(true);
      if (emojiButton != null) {
        emojiButton.setVisibility(View.VISIBLE);
      }

      // Coming from a top bar that was never inflated passes null, and animateSwap then does
      // nothing.
      if (currentTab == 0) {
        animateSwap(recordTopPanel, topPanel);
      } else if (currentTab == 2) {
        animateSwap(motionTopPanel, topPanel);
      }
      hideMotionHint();
    } else if (newTab == 0) {
      // Without video filter support, entering video or motion clears the filter and hides the
      // filter buttons; switching back to photo shows them again.
      if (!PermissionUtils.supportsVideoFilter()) {
        resetFilter();
        filterButton.setVisibility(View.GONE);
        randomFilterButton.setVisibility(View.GONE);
      }
      shutterButton.setVisibility(View.GONE);
      shutterRing.setVisibility(View.GONE);
      videoButton.setVisibility(View.VISIBLE);
      motionButton.setVisibility(View.GONE);

      setStickerCanvasVisible(false);
      if (emojiButton != null) {
        emojiButton.setVisibility(View.GONE);
      }
      if (recordTopPanel == null) {
        recordTopStub.inflate();
        recordTopPanel = getView().findViewById(R.id.xk);
        recordTimeIcon = (ImageView) getView().findViewById(R.id.xo);
        recordTimeText = (TextView) getView().findViewById(R.id.xp);
        homeButtonRecord = (ImageView) getView().findViewById(R.id.xl);
        homeBadgeRecord = (ImageView) getView().findViewById(R.id.xm);
        if (HomeCoverPrefs.isHomeIconEnabled()) {
          homeBadgeRecord.setVisibility(View.VISIBLE);
        }
        flashButtonRecord = (MultiToggleImageButton) getView().findViewById(R.id.xn);
        switchCameraRecord = (ImageView) getView().findViewById(R.id.xq);
        settingsButtonRecord = (ImageView) getView().findViewById(R.id.xr);

        // Listening until the first layout pass gives the new bar a height; the listener removes
        // itself so the swap runs only once.
        recordTopPanel.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                recordTopPanel.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
                animateSwap(
                    currentTab == 1 ? topPanel : motionTopPanel,
                    recordTopPanel);
              }
            });
        initTopPanelIcons();
      } else {
        animateSwap(
            currentTab == 1 ? topPanel : motionTopPanel,
            recordTopPanel);
      }
      hideMotionHint();
    } else if (newTab == 2) {
      if (!PermissionUtils.supportsVideoFilter()) {
        resetFilter();
        filterButton.setVisibility(View.GONE);
        randomFilterButton.setVisibility(View.GONE);
      }
      shutterButton.setVisibility(View.GONE);
      shutterRing.setVisibility(View.GONE);
      videoButton.setVisibility(View.GONE);
      motionButton.setVisibility(View.VISIBLE);

      setStickerCanvasVisible(false);
      if (emojiButton != null) {
        emojiButton.setVisibility(View.GONE);
      }
      if (motionTopPanel == null) {
        motionTopStub.inflate();
        motionTopPanel = getView().findViewById(R.id.wx);
        recordTopBg = getView().findViewById(R.id.wz);
        progressBar = (ProgressBar) getView().findViewById(R.id.wy);

        setProgressDrawable(R.drawable.motion_progress_blue_drawable);

        homeButtonMotion = (ImageView) getView().findViewById(R.id.x0);
        homeBadgeMotion = (ImageView) getView().findViewById(R.id.x1);
        if (HomeCoverPrefs.isHomeIconEnabled()) {
          homeBadgeMotion.setVisibility(View.VISIBLE);
        }
        flashButtonMotion = (MultiToggleImageButton) getView().findViewById(R.id.x2);
        switchCameraMotion = (ImageView) getView().findViewById(R.id.x3);
        settingsButtonMotion = (ImageView) getView().findViewById(R.id.x4);

        motionTopPanel.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                motionTopPanel.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
                animateSwap(
                    currentTab == 1 ? topPanel : recordTopPanel,
                    motionTopPanel);
              }
            });
        initMotionTopIcons();
      } else {
        animateSwap(
            currentTab == 1 ? topPanel : recordTopPanel,
            motionTopPanel);
      }

    }
    // Icons are refreshed last because the record and motion flash buttons may have just been
    // inflated.
    updateAllIcons();
  }

  /**
   * Themes the record top bar. The flash image ids follow the state order used by updateFlashIcons
   * and updateLightIcons (states 0 to 5).
   */
  public void initTopPanelIcons() {
    recordTopPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
    recordTimeIcon
        .setImageDrawable(getThemeDrawable(R.drawable.main_top_record_time_icon));
    recordTimeText.setTextColor(getThemeColor(R.color.main_top_text_color,
        R.color.default_color));
    homeButtonRecord.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
    homeButtonRecord.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    flashButtonRecord.overrideImageIds(new int[]{R.drawable.main_top_flash_off,
        R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto,
        R.drawable.main_top_flash_torch, R.drawable.main_top_light_off,
        R.drawable.main_top_light_on});
    flashButtonRecord.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    switchCameraRecord
        .setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
    switchCameraRecord.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    settingsButtonRecord.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
    settingsButtonRecord.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
  }

  /**
   * Themes the motion top bar the same way as the record bar, using the same six flash states.
   */
  public void initMotionTopIcons() {
    recordTopBg.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));

    homeButtonMotion.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
    homeButtonMotion.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    flashButtonMotion.overrideImageIds(new int[]{R.drawable.main_top_flash_off,
        R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto,
        R.drawable.main_top_flash_torch, R.drawable.main_top_light_off,
        R.drawable.main_top_light_on});
    flashButtonMotion.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    switchCameraMotion
        .setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
    switchCameraMotion.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    settingsButtonMotion.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
    settingsButtonMotion.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
  }

  public boolean isShutterPressed() {
    return shutterButton.isPressed();
  }

  /**
   * Formats milliseconds as HH:MM:SS on the UI thread, e.g. 3725000 ms gives 1 h, 2 min, 5 s,
   * shown as "01:02:05". Nothing is shown until the record bar exists.
   */
  public void updateRecordTime(final long time) {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (recordTimeText != null) {
          long hour = time / 1000 / 60 / 60;
          long min = time / 1000 / 60 % 60;
          long seconds = time / 1000 % 60;
          String result = String.format("%02d:%02d:%02d", hour, min, seconds);
          recordTimeText.setText(result);
        }
      }
    });
  }

  public void setRecordProgress(final int progress) {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progressBar != null) {
          progressBar.setProgress(progress);
        }
      }
    });
  }

  /**
   * Runs on the UI thread. Zero hides the countdown text; any other value shows it as plain
   * digits.
   */
  public void setCountdown(final int seconds) {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (seconds == 0) {
          countdownText.setVisibility(View.GONE);
        } else {
          if (countdownText.getVisibility() != View.VISIBLE) {
            countdownText.setVisibility(View.VISIBLE);
          }
          countdownText.setText("" + seconds);
        }
      }
    });
  }

  /**
   * Applies an adapter position: selects it, stores its name, converts it to a controller filter
   * index, refreshes the icon and scrolls the list, then shows the name as a hint. Repeating the
   * current index, or calling before the filter adapter exists, does nothing.
   */
  public void setFilterIndex(int index) {
    if (filterIndex != index && filterAdapter != null) {
      filterAdapter.setSelected(index);
      filterIndex = index;
      filterName = getCurrentFilterName();

      // E.g. with the store bar, position 3 becomes controller filter 2; without it, position 3
      // becomes filter 1, and position 1 (the original) becomes -1, meaning no filter.
      if (AppPrefs.useFilterStoreBar()) {
        if (index == 0) {
          cameraController.setFilter(-1);
        } else {
          cameraController.setFilter((index - 1));
        }
      } else if (index == 1) {
        cameraController.setFilter(-1);
      } else {
        cameraController.setFilter((index - 2));
      }

      updateFilterIcon();
      filterListView.setSelection(filterIndex);
      filterAdapter.notifyDataSetChanged();
      Message message = Message.obtain();
      message.what = WHAT_SHOW_HINT;
      message.obj = filterName;
      uiHandler.sendMessage(message);
    }
  }

  /**
   * Same as setFilterIndex, except the caller states the layout with isFirstRow instead of reading
   * AppPrefs, the tapped view is passed to the adapter, and the adapter is not told to redraw
   * everything.
   */
  public void setFilterIndexWithView(int index, View view, boolean isFirstRow) {
    if (filterIndex != index) {
      filterAdapter.setSelectedWithView(index, view);
      filterIndex = index;
      filterName = getCurrentFilterName();
      if (isFirstRow) {
        if (index == 0) {
          cameraController.setFilter(-1);
        } else {
          cameraController.setFilter((index - 1));
        }
      } else if (index == 1) {
        cameraController.setFilter(-1);
      } else {
        cameraController.setFilter((index - 2));
      }

      updateFilterIcon();
      filterListView.setSelection(filterIndex);
      Message message = Message.obtain();
      message.what = WHAT_SHOW_HINT;
      message.obj = filterName;
      uiHandler.sendMessage(message);
    }
  }

  /**
   * Puts the selection back on the original entry and resets filterName and the filter icon. The
   * controller's filter is not changed here.
   */
  public void resetFilter() {
    if (AppPrefs.useFilterStoreBar()) {
      filterIndex = 0;
    } else {
      filterIndex = 1;
    }
    if (filterAdapter != null) {
      filterAdapter.setSelected(filterIndex);
      filterListView.setSelection(filterIndex);
      filterAdapter.notifyDataSetChanged();
    }
    filterName = "Original";
    if (hasNewFilter) {
      filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_new));
    } else {
      filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_normal));
    }
  }

  /**
   * Four icon variants: on or off, depending on whether the controller has a filter applied, each
   * with or without the new-filter badge.
   */
  public void updateFilterIcon() {
    if (cameraController.isFilterApplied()) {
      if (hasNewFilter) {
        filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_on_new));
      } else {
        filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_on_normal));
      }
    } else {
      if (hasNewFilter) {
        filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_new));
      } else {
        filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_normal));
      }
    }
  }

  /**
   * Falls back to "Original" until the filter adapter is built.
   */
  public String getCurrentFilterName() {
    if (filterAdapter != null) {
      return filterAdapter.getFilter(filterIndex).getName();
    }
    return "Original";
  }

  public String getFilterNameAt(int index) {
    if (filterAdapter != null) {
      return filterAdapter.getFilter(index).getName();
    }
    return "Original";
  }

  /**
   * Posted to the UI thread; skipped until the zoom bar has been inflated.
   */
  public void updateZoomOffset(final float percent) {
    mMainActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (zoomBarLayout != null) {
          zoomBarLayout.updateOffsetByPercent(percent);
        }
      }
    });
  }

  /**
   * Recording hides the controls that must not be used mid-capture (flash, camera switch, home,
   * settings, bottom bar and, with video filters, the filter buttons), shows progress, and in
   * video mode shows stop, pause and, where supported, the snapshot button. Stopping undoes each
   * change.
   */
  public void updateRecordingUi(boolean isVideoRecording) {
    if (isVideoRecording) {
      if (cameraController.isVideoMode()) {
        videoButton
            .setImageDrawable(getThemeDrawable(R.drawable.main_take_video_stop_selector));
        if (videoPauseButton != null) {
          videoPauseButton.setVisibility(View.VISIBLE);
          videoPauseButton
              .setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause));
        }

        if (videoPauseBg != null) {
          videoPauseBg.setVisibility(View.VISIBLE);
        }

        if (collageShutterButton != null
            && !PermissionUtils.isSnapshotUnsupported()) {
          collageShutterButton.setVisibility(View.VISIBLE);
          if (collageShutterBg != null) {
            collageShutterBg.setVisibility(View.VISIBLE);
          }
        }
      }

      if (flashButtonRecord != null) {
        flashButtonRecord.setVisibility(View.GONE);
      }

      if (switchCameraRecord != null) {
        switchCameraRecord.setVisibility(View.GONE);
      }

      if (homeButtonRecord != null) {
        homeButtonRecord.setVisibility(View.GONE);
      }

      if (homeBadgeRecord != null) {
        homeBadgeRecord.setVisibility(View.GONE);
      }

      if (settingsButtonRecord != null) {
        settingsButtonRecord.setVisibility(View.GONE);
      }

      if (recordTopBg != null) {
        recordTopBg.setVisibility(View.GONE);
      }

      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
        setProgressDrawable(R.drawable.motion_progress_blue_drawable);
      }

      if (bottomBar != null) {
        bottomBar.setVisibility(View.GONE);
      }
      if (PermissionUtils.supportsVideoFilter()) {
        filterButton.setVisibility(View.GONE);
        randomFilterButton.setVisibility(View.GONE);
      }

    } else {
      if (cameraController.isVideoMode()) {
        videoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_selector));

        if (videoPauseButton != null) {
          videoPauseButton.setVisibility(View.GONE);
        }

        if (videoPauseBg != null) {
          videoPauseBg.setVisibility(View.GONE);
        }

        if (collageShutterButton != null) {
          collageShutterButton.setVisibility(View.GONE);
        }

        if (collageShutterBg != null) {
          collageShutterBg.setVisibility(View.GONE);
        }
      }

      if (flashButtonRecord != null) {
        flashButtonRecord.setVisibility(View.VISIBLE);
      }

      if (switchCameraRecord != null) {
        switchCameraRecord.setVisibility(View.VISIBLE);
      }

      if (homeButtonRecord != null) {
        homeButtonRecord.setVisibility(View.VISIBLE);
      }

      // After recording, the home badge comes back only if the home icon pref is on.
      if (homeBadgeRecord != null
          && HomeCoverPrefs.isHomeIconEnabled()) {
        homeBadgeRecord.setVisibility(View.VISIBLE);
      }

      if (settingsButtonRecord != null) {
        settingsButtonRecord.setVisibility(View.VISIBLE);
      }

      if (recordTopBg != null) {
        recordTopBg.setVisibility(View.VISIBLE);
      }

      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }

      if (bottomBar != null) {
        bottomBar.setVisibility(View.VISIBLE);
      }

      if (PermissionUtils.supportsVideoFilter()) {
        filterButton.setVisibility(View.VISIBLE);
        randomFilterButton.setVisibility(View.VISIBLE);

        if (AdEnabledChecker.isEnabled()
            && AppPrefs.getPromotionCount() <= 0) {

        }
      }

      if (cameraController.isMotionMode()) {

        motionButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_normal));
      }
    }
  }

  /**
   * In video mode the pause button shows pause while recording and a start image while paused;
   * other modes leave it alone.
   */
  public void updatePauseIcon(boolean videoRecording) {
    if (cameraController.isVideoMode()) {
      if (videoRecording) {
        videoPauseButton
            .setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause));
      } else {
        videoPauseButton
            .setImageDrawable(getThemeDrawable(R.drawable.main_bottom_start_normal));
      }
    }
  }

  /**
   * Moves the old top bar up out of view (200 ms) and then the new one down into place (100 ms). A
   * bar that is not in its expected resting position is placed directly without animating. Any
   * swap already running is ended first.
   */
  private void animateSwap(View from, View to) {

    if (from == null || to == null) {
      return;
    }
    if (topPanelAnimator != null && topPanelAnimator.isRunning()) {
      topPanelAnimator.end();
      topPanelAnimator = null;
    }
    List<Animator> animators = new ArrayList<Animator>(2);

    // Only a bar resting at y 0 with a real height is animated up; a bar with a height but
    // elsewhere is parked one height above the top at once.
    if (from.getHeight() > 0 && from.getY() == 0) {
      ObjectAnimator fromUp =
          ObjectAnimator.ofFloat(from, "y", from.getY(),
              from.getY() - from.getHeight());
      fromUp.setDuration(200);
      animators.add(fromUp);
    } else if (from.getHeight() > 0) {
      from.setY(-from.getHeight());
    }

    // The new bar slides down only from exactly one height above; otherwise it is set to y 0
    // immediately.
    if (to.getHeight() > 0 && to.getY() == -to.getHeight()) {
      ObjectAnimator toDown =
          ObjectAnimator.ofFloat(to, "y", to.getY(),
              to.getY() + to.getHeight());
      toDown.setDuration(100);
      animators.add(toDown);
    } else {
      to.setY(0);
    }

    if (animators.size() > 0) {
      topPanelAnimator = new AnimatorSet();
      topPanelAnimator.playSequentially(animators);
      topPanelAnimator.start();
    }
  }

  /**
   * Moves a view up by its own height over 200 ms, starting from its current y.
   */
  private ObjectAnimator slideOutAnimator(View view) {

    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y",
        view.getY(), view.getY() - view.getHeight());
    animator.setDuration(200);
    return animator;
  }

  /**
   * Moves a view down by its own height over 100 ms, starting from its current y.
   */
  private ObjectAnimator slideInAnimator(View view) {

    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y",
        view.getY(), view.getY() + view.getHeight());
    animator.setDuration(100);
    return animator;
  }

  /**
   * A panel still at y 0 has just been inflated and may have no height yet, so the upward move
   * waits for the next layout pass. Both paths clear isAnimatingPanel when the move ends.
   */
  private void slideFilterPanelUp() {
    if (filterPanel.getY() == 0) {
      filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          filterPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          ObjectAnimator animator = ObjectAnimator.ofFloat(filterPanel, "y", filterPanel.getY(),
              filterPanel.getY() - filterPanel.getHeight());
          animator.setDuration(200);
          animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              isAnimatingPanel = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
          });
          animator.start();
        }
      });

    } else {
      ObjectAnimator animator = ObjectAnimator.ofFloat(filterPanel, "y", filterPanel.getY(), filterPanel.getY() - filterPanel.getHeight());
      animator.setDuration(200);
      animator.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          isAnimatingPanel = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });
      animator.start();
    }
  }

  /**
   * Screen-rectangle hit test of the filter close button, edges included, in the same way as
   * isTouchInside.
   */
  private boolean isInsideFilterCloseButton(MotionEvent motionEvent) {
    int[] location = new int[2];
    filterCloseButton.getLocationOnScreen(location);

    int x = location[0];
    int y = location[1];

    if (motionEvent.getX() < (float) x
        || motionEvent.getX() > (float) (x + filterCloseButton.getWidth())
        || motionEvent.getY() < (float) y
        || motionEvent.getY() > (float) (y + filterCloseButton
        .getHeight())) {
      return false;
    }

    return true;
  }

  /**
   * Only MOVE events over the filter close button are intercepted, and only while the filter panel
   * is shown.
   */
  public boolean shouldInterceptTouch(MotionEvent motionEvent) {
    return isFilterPanelShown && motionEvent.getAction() == MotionEvent.ACTION_MOVE && isInsideFilterCloseButton(motionEvent);
  }

  /**
   * Runs on the UI thread and cannot be dismissed without pressing the button, which finishes the
   * activity. Failures to show the dialog are logged rather than thrown.
   */
  public void showFinishDialog() {
    mMainActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
        builder.setCancelable(false)
            .setMessage(com.retipuj.R.style.Base_Widget_AppCompat_Button_Small)
            .setPositiveButton(com.hp.mss.hpprint.R.string.ok,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog,
                      int which) {
                    mMainActivity.finish();
                  }
                });
        try {
          builder.show();
        } catch (Throwable e) {
          Logger.e("CameraFragment", "", e);
        }
      }
    });

  }

  public boolean isZoomTouching() {
    return zoomBarLayout != null ? zoomBarLayout.isTouch() : false;
  }

  /**
   * Reloads the filter list and selects the entry whose name equals filterName, e.g. if "Mono" is
   * now at position 4 the selection becomes 4. If the name is missing it falls back to the
   * original entry and filterName becomes "Original". The controller receives the matching index
   * and the new-badge state is brought in line with hasNewFilter.
   */
  private void refreshFilterList() {
    if (filterAdapter != null) {
      ArrayList<FilterState> filters = FilterManager.getFilters(mMainActivity);
      filterAdapter.setFilters(filters);
      if (AppPrefs.useFilterStoreBar()) {
        filterIndex = 0;
      } else {
        filterIndex = 1;
      }
      for (int index = 0; index < filters.size(); index++) {
        if (filters.get(index).getName().equals(filterName)) {
          filterIndex = index;
          break;
        }
      }
      // At the original entry, -1 is sent, and then filterIndex minus the offset, which again
      // gives -1, so the controller ends with no filter.
      if (AppPrefs.useFilterStoreBar()) {
        if (filterIndex == 0) {
          filterName = "Original";
          cameraController.setFilter(-1);
        }
        filterAdapter.setSelected(filterIndex);
        cameraController.setFilter(filterIndex - 1);
      } else {
        if (filterIndex == 1) {
          filterName = "Original";
          cameraController.setFilter(-1);
        }
        filterAdapter.setSelected(filterIndex);
        cameraController.setFilter(filterIndex - 2);
      }
      updateFilterIcon();
      filterListView.setSelection(filterIndex);
      // The new-badge lives on the store helper's summary when the store bar is used, otherwise on
      // the adapter's store entry; it is refreshed only when it differs from hasNewFilter.
      if (AppPrefs.useFilterStoreBar()) {
        if (filterStoreHelper.hasNewMark() != hasNewFilter) {
          filterStoreHelper.refreshNewMark();
        }
      } else {
        if (filterAdapter.hasNewMark() != hasNewFilter) {
          filterAdapter.refreshNewMark();
        }
      }
      filterAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Request 1001 with RESULT_OK passes the result through and finishes. Request 1006 (the filter
   * store) with data applies the filter named in the "extra_name" extra.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
      mMainActivity.setResult(resultCode, data);
      mMainActivity.finish();
    } else if (requestCode == 1006 && data != null) {
      setFilterName(data.getStringExtra("extra_name"));
    }
  }

  /**
   * Empty names are ignored. Before the controller exists the name is only stored and is applied
   * in onStart. Afterwards, video or motion mode without video filter support switches to photo
   * first, and then the panel is built and the list refreshed so the name is selected.
   */
  public void setFilterName(String newFilterName) {
    if (!TextUtils.isEmpty(newFilterName)) {
      if (cameraController != null) {
        if (cameraController.isVideoOrMotionMode()
            && !PermissionUtils.supportsVideoFilter()) {
          selectPhotoTab();
        }
        filterName = newFilterName;
        initFilterPanel();
        refreshFilterList();
      } else {
        filterName = newFilterName;
      }
    }
  }

  /**
   * Inflates the sticker bar on first access, so callers always get a built view.
   */
  private View getStickBarView() {
    if (stickBarView == null) {
      initStickBar();
    }
    return stickBarView;
  }

  /**
   * Links the sticker bar, the sticker canvas, the root view and this fragment to each other
   * before init() runs. The close button hides the bar and clears the canvas's selection bounds.
   */
  private void initStickBar() {
    stickerStub.inflate();

    stickBarView = (StickBarView) getView().findViewById(R.id.afn);

    stickBarView.setCanvasEditEmojiView(stickerCanvasView);
    stickerCanvasView.setCameraFragment(CameraFragment.this);
    stickBarView.setContentView(mRootView);
    stickBarView.setCameraFragment(CameraFragment.this);
    stickBarCloseButton = (ImageView) getView().findViewById(R.id.afo);
    stickBarCloseButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
    stickBarCloseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.photosticker_layout_close_bg_selector));
    stickBarCloseButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        toggleStickBar(false);
        if (stickerCanvasView != null) {
          stickerCanvasView.clearBound();
        }
      }
    });
    stickBarView.init();
  }

  /**
   * Builds the filter panel only once; later calls do nothing. It resets filterIndex to the
   * original entry, inflates the stub, attaches the store summary when the store bar is used, and
   * wires the close button and the list.
   */
  public void initFilterPanel() {
    if (filterPanel == null) {
      filterStoreHelper = new FilterStoreHelper((CustomThemeActivity) getActivity(), 1);
      if (AppPrefs.useFilterStoreBar()) {
        filterIndex = 0;
      } else {
        filterIndex = 1;
      }
      filterStub.inflate();

      filterPanel = getView().findViewById(R.id.afl);
      filterListView = (HorizontalListView) getView().findViewById(R.id.a0k);
      if (AppPrefs.useFilterStoreBar()) {
        RelativeLayout summaryLayout = (RelativeLayout) filterPanel.findViewById(R.id.zu);
        filterStoreHelper.attach(summaryLayout, filterListView, new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            StoreNavigator.openFilterStoreFrom(mMainActivity, 1006, 1, 2);
            filterStoreHelper.onStoreClicked();
            hasNewFilter = false;
            updateFilterIcon();
            EventTracker.trackCustomWithValue("custom_cli_fstore_d", "1");
            EventTracker.trackAction("click_fstore", "-1", 1);
            EventTracker.trackCustom("custom_click_main_fstore");
          }
        });
      }
      filterCloseButton = (ImageView) getView().findViewById(R.id.afm);
      filterCloseButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
      filterCloseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close_bg_selector));
      filterCloseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleFilterPanel(false);
        }
      });
      initFilterList();
    }
  }

  /**
   * Picks a random real filter, skipping the store and original entries at the front of the list,
   * and applies it. With no real filters the store dialog opens instead. A missing installed file
   * sends the user to the store.
   */
  private void randomFilter() {
    initFilterPanel();
    int index;
    int start;
    if (AppPrefs.useFilterStoreBar()) {
      start = 1;
    } else {
      start = 2;
    }
    // count is the number of selectable filters, e.g. 12 adapter items without the store bar gives
    // 12 - 2 = 10, added back to start as offsets.
    int count = filterAdapter.getCount() - start;
    if (count <= 0) {
      showFilterStoreDialog();
    } else {
      if (randomFilterPicker == null) {
        randomFilterPicker = new RandomFilterPicker();
      }

      index = randomFilterPicker.next(count);
      // With more than one choice, a pick equal to the current filter is drawn once more; the
      // redraw is not checked again.
      if (count > 1) {
        if (index + start == filterIndex) {
          index = randomFilterPicker.next(count);
        }
      }

      FilterState filter = filterAdapter.getFilter(index + start);
      if (filter.getType() == FilterState.TYPE_INSTALLED
          && !new File(filter.getPath()).exists()) {
        StoreNavigator.openFilterStore(mMainActivity, 1006, 1);
      } else {
        setFilterIndex(index + start);

        // Until the store dialog has been shown once, every fifth random pick shows it and records
        // that it was shown.
        if (!AppPrefs.isFilterStoreDialogShown()) {
          autoFilterCount++;
          if (autoFilterCount >= 5) {
            autoFilterCount = 0;

            showFilterStoreDialog();
            AppPrefs.setFilterStoreDialogShown(true);
          }
        }
      }
    }
  }

  /**
   * Steps back one filter but never before the original entry (0 with the store bar, 1 without).
   */
  private void previousFilter() {
    initFilterPanel();
    if (AppPrefs.useFilterStoreBar()) {
      if (filterIndex > 0) {
        setFilterIndex(filterIndex - 1);
      }
    } else {
      if (filterIndex > 1) {
        setFilterIndex(filterIndex - 1);
      }
    }
  }

  /**
   * Steps forward one filter and stops at the last adapter item.
   */
  private void nextFilter() {
    initFilterPanel();
    int count = filterAdapter.getCount();
    if (filterIndex < count - 1) {
      setFilterIndex(filterIndex + 1);
    }
  }

  /**
   * The positive button opens the store with request 1006, clears the new-filter badge where it
   * lives (store helper or adapter entry) and redraws the icon; the negative button only closes.
   */
  private void showFilterStoreDialog() {
    new AlertDialog.Builder(mMainActivity)
        .setTitle(R.string.sd)
        .setMessage(com.retipuj.R.style.Widget_AppCompat_Spinner_DropDown)
        .setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            })
        .setPositiveButton(
            com.retipuj.R.style.Widget_AppCompat_Spinner,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                StoreNavigator.openFilterStoreFrom(mMainActivity, 1006, 1, 12);
                if (AppPrefs.useFilterStoreBar()) {
                  filterStoreHelper.onStoreClicked();
                } else {
                  filterAdapter.markStoreClicked(null);
                }
                hasNewFilter = false;
                updateFilterIcon();
                EventTracker.trackAction("click_fstore", "-1", 3);
                EventTracker.trackCustom("custom_click_enter_filter_store");
              }
            }
        ).show();
  }

  /**
   * The vignette button is read from the controller state; the hint appears only when it is on and
   * showHint is set.
   */
  public void updateVignetteIcon(boolean showHint) {
    if (vignetteButton != null) {
      if (cameraController.isVignetteOn()) {
        vignetteButton.setState(1);
        if (showHint) {
          Message message = new Message();
          message.what = WHAT_SHOW_HINT;
          message.obj = getString(R.string.tr);
          uiHandler.sendMessage(message);
        }
      } else {
        vignetteButton.setState(0);
      }
    }
  }

  public void clickedVignette(View view) {
    cameraController.toggleVignette();
    EventTracker.track("pic_cli_vignette");
  }

  /**
   * The collage button toggles the collage panel; only opening is logged.
   */
  public void clickedCollage(View view) {
    if (isCollagePanelShown()) {
      hideCollagePanel();
    } else {
      EventTracker.track("pic_cli_collage");
      showCollagePanel();
    }
  }

  /**
   * A rear-camera-only intent blocks beauty with a toast. Otherwise the controller toggles between
   * beauty and photo behind the black cover.
   */
  public void clickedBeauty(View view) {
    if (isRearCameraIntent()) {
      Toast.makeText(mMainActivity, R.string.wd, Toast.LENGTH_SHORT).show();
    } else if (cameraController.isBeautyMode()) {
      runAfterCover(new Runnable() {

        @Override
        public void run() {
          cameraController.switchToPhoto();
        }
      });

    } else {
      runAfterCover(new Runnable() {

        @Override
        public void run() {
          cameraController.switchToBeauty();
          EventTracker.track("pic_switch_beauty");
        }
      });
    }
  }

  /**
   * Cycles the collage delay 2 -> 4 -> 0 -> 2 seconds; any other stored value jumps to 2.
   */
  public void clickedDelay(View view) {
    if (AppPrefs.getCollageDelay() == 2) {
      AppPrefs.setCollageDelay(4);
    } else if (AppPrefs.getCollageDelay() == 4) {
      AppPrefs.setCollageDelay(0);
    } else {
      AppPrefs.setCollageDelay(2);
    }
    updateDelayIcon();
    EventTracker.track("pic_cli_cl_delay");
  }

  /**
   * Delay 2 and 4 map to states 1 and 2, everything else to 0, following the delay image ids (off,
   * 2s, 4s).
   */
  public void updateDelayIcon() {
    int delay = AppPrefs.getCollageDelay();
    if (delay == 2) {
      collageDelayButton.setState(1);
    } else if (delay == 4) {
      collageDelayButton.setState(2);
    } else {
      collageDelayButton.setState(0);
    }
  }

  public void clickedSwitchAutoSave(View view) {
    AppPrefs.setCollageAutoSave(!AppPrefs.isCollageAutoSave());
    updateAutoSaveIcon();
  }

  public void updateAutoSaveIcon() {
    if (AppPrefs.isCollageAutoSave()) {
      collageSwitchButton.setState(1);
    } else {
      collageSwitchButton.setState(0);
    }
  }

  public void updateBeautyButton() {
    mMainActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (cameraController.isBeautyMode()) {
          beautyButton.setState(1);
        } else {
          beautyButton.setState(0);
        }
      }
    });
  }

  /**
   * Redraws the collage button from the manager's current type, highlighting the current cell only
   * after the first one (index 0 means nothing is highlighted), and then recomputes the preview
   * masks.
   */
  public void updateCollageView() {
    if (collageView != null) {
      collageView.setCollage(cameraController.getCollageManager().getCollageType(),
          cameraController.getCollageManager());
      if (cameraController.getCollageManager().getCurrentIndex() == 0) {
        collageView.setDrawCurrent(false);
      } else {
        collageView.setDrawCurrent(true);
      }
      collageView.postInvalidate();
    }

    updatePreviewMask();
  }

  /**
   * The more panel is closed first so only one top panel is open. The collage panel is inflated on
   * first use, and the ratio icons are refreshed every time it opens.
   */
  private void showCollagePanel() {
    if (isMorePanelShown()) {
      hideMorePanel();
    }
    if (collagePanel == null) {
      collageStub.inflate();
      collagePanel = (RelativeLayout) getView().findViewById(R.id.ke);
      collagePanelInner = (RelativeLayout) collagePanel.findViewById(R.id.afd);
      collagePanelInner.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
      // Any touch on the panel's background closes it; the listener consumes the touch.
      collagePanel.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          hideCollagePanel();
          return true;
        }
      });

      collageList = (LinearLayout) getView().findViewById(R.id.afe);
      // Choosing a layout sets the collage type on the controller and closes the panel; type 0 is
      // not logged.
      cameraController.getCollageManager().bindCollageList(collageList,
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              CollageView collageView = (CollageView) v;
              cameraController.setCollageType(collageView.getCollage().getType());
              if (collageView.getCollage().getType() != 0) {
                EventTracker.track("pic_select_collage");
              }
              hideCollagePanel();
            }
          });

      collageDelayButton = (MultiToggleImageButton) getView().findViewById(R.id.afj);
      collageDelayButton.overrideImageIds(new int[]{
          R.drawable.collage_delay_off,
          R.drawable.collage_delay_2s,
          R.drawable.collage_delay_4s});
      collageDelayButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

      collageSwitchButton = (MultiToggleImageButton) getView().findViewById(R.id.afk);
      collageSwitchButton.overrideImageIds(new int[]{
          R.drawable.collage_switch_off,
          R.drawable.collage_switch_on});
      collageSwitchButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

      ratioIcon1 = (ImageView) getView().findViewById(R.id.aff);
      ratioIcon2 = (ImageView) getView().findViewById(R.id.afg);
      ratioIcon3 = (ImageView) getView().findViewById(R.id.afi);
      ratioDivider = getView().findViewById(R.id.afh);
      updateDelayIcon();
      updateAutoSaveIcon();
    }
    collagePanel.setVisibility(View.VISIBLE);
    topToggleIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
    updateRatioIcons();
  }

  private void hideCollagePanel() {
    if (collagePanel != null) {
      collagePanel.setVisibility(View.GONE);
      topToggleIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
    }
  }

  public boolean isSecure() {
    return isSecureCamera;
  }

  public void clickedTiltShift(View view) {
    cameraController.toggleTiltShift();
  }

  /**
   * Tilt-shift states are 0 off, 1 radial and 2 linear, matching the images set in
   * applyThemeDrawables; each active state can show its own hint.
   */
  public void updateTiltShiftIcon(boolean showHint) {
    if (cameraController.isRadialTiltShift()) {
      tiltShiftButton.setState(1);
      if (showHint) {
        Message message = new Message();
        message.what = WHAT_SHOW_HINT;
        message.obj = getString(com.retipuj.R.style.Base_V21_Theme_AppCompat_Dialog);
        uiHandler.sendMessage(message);
      }
    } else if (cameraController.isLinearTiltShift()) {
      tiltShiftButton.setState(2);
      if (showHint) {
        Message message = new Message();
        message.what = WHAT_SHOW_HINT;
        message.obj = getString(com.retipuj.R.style.Base_V21_Theme_AppCompat);
        uiHandler.sendMessage(message);
      }
    } else {
      tiltShiftButton.setState(0);
    }

  }

  /**
   * Runs action once the black cover is opaque. While a fade-in is running, its listeners are
   * replaced, so only the newest action runs when it ends. If the cover is already opaque, the
   * action runs now. Otherwise a 300 ms fade-in starts and runs the action at its end.
   */
  public void runAfterCover(final Runnable action) {
    // Cancelling an Animator also calls its onAnimationEnd, so a running fade-out first hides the
    // cover with alpha 0; the checks below then see a hidden cover and start a new fade-in.
    if (coverHideAnimator != null) {
      coverHideAnimator.cancel();
    }

    if (coverShowAnimator != null && coverShowAnimator.isRunning()) {
      coverShowAnimator.removeAllListeners();
      coverShowAnimator.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (action != null) {
            action.run();
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });
    } else if (blackCoverView.getVisibility() == View.VISIBLE && blackCoverView.getAlpha() == 1f) {
      // The cover is already fully opaque, so there is nothing to wait for.
      if (action != null) {
        action.run();
      }
    } else {
      blackCoverView.setVisibility(View.VISIBLE);
      coverShowAnimator = ObjectAnimator.ofFloat(blackCoverView, "alpha", 0f, 1f);
      coverShowAnimator.setDuration(300);
      coverShowAnimator.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (action != null) {
            action.run();
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });

      coverShowAnimator.start();
    }

  }

  /**
   * Makes the cover opaque at once. Ending a running fade-in calls its end listener, so any action
   * waiting in runAfterCover runs here before the alpha is forced to 1.
   */
  public void hideCover() {
    if (coverHideAnimator != null) {
      coverHideAnimator.cancel();
    }

    if (coverShowAnimator != null && coverShowAnimator.isRunning()) {
      coverShowAnimator.end();
    }

    blackCoverView.setAlpha(1f);
    blackCoverView.setVisibility(View.VISIBLE);
  }

  /**
   * Runs on the UI thread. Cancelling a fade-in fires its end listener, so a waiting action still
   * runs before the 300 ms fade-out. A fade-out already in progress is left alone instead of
   * restarted.
   */
  public void fadeOutCover() {

    mMainActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (blackCoverView.getVisibility() == View.VISIBLE) {
          if (coverShowAnimator != null) {
            coverShowAnimator.cancel();
          }
          if (coverHideAnimator == null || !coverHideAnimator.isRunning()) {
            coverHideAnimator = ObjectAnimator.ofFloat(blackCoverView, "alpha", 1f, 0f);
            coverHideAnimator.setDuration(300);
            coverHideAnimator.addListener(new Animator.AnimatorListener() {

              @Override
              public void onAnimationStart(Animator animation) {
              }

              @Override
              public void onAnimationRepeat(Animator animation) {
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                // At the end of the fade-out the cover is made transparent and GONE, which
                // runAfterCover relies on to start the next fade-in from 0.
                blackCoverView.setAlpha(0f);
                blackCoverView.setVisibility(View.GONE);
              }

              @Override
              public void onAnimationCancel(Animator animation) {
              }
            });
            coverHideAnimator.start();
          }

        }
      }
    });
  }

  /**
   * Colors the tab text, tab indicator, shutter ring, snapshot background and pause button with
   * the theme's accent color.
   */
  @Override
  public void onThemeChanged() {
    super.onThemeChanged();
    int accentColor = getAccentColor();
    getPrimaryColor();
    modeTabLayout.setTabSelectedTextColor(accentColor);
    modeTabLayout.setSelectedIndicatorColor(accentColor);
    shutterRing.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

    collageShutterBg.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    videoPauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Puts themed drawables on every view that exists; views from stubs not yet inflated are skipped
   * and themed when they are built. The image-id arrays fix what each toggle state index shows, so
   * they must stay in the order the update methods use.
   */
  @Override
  public void applyThemeDrawables() {
    super.applyThemeDrawables();
    mRootView.setBackgroundDrawable(getThemeBackground(R.drawable.main_bg, R.drawable.primary_color));
    homeButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
    homeButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
    flashButton.overrideImageIds(new int[]{R.drawable.main_top_flash_off,
        R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto,
        R.drawable.main_top_flash_torch, R.drawable.main_top_light_off,
        R.drawable.main_top_light_on});
    flashButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    collageView.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    timerButton.overrideImageIds(new int[]{
        R.drawable.main_top_delay_off,
        R.drawable.main_top_delay_3s,
        R.drawable.main_top_delay_5s,
        R.drawable.main_top_delay_10s});
    timerButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    beautyButton.overrideImageIds(new int[]{R.drawable.main_top_beauty_off,
        R.drawable.main_top_beauty_on});
    beautyButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));


    switchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
    switchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
    // The toggle icon follows the more panel's current visibility, so changing theme does not flip
    // its open or closed look.
    if (morePanel.getVisibility() == View.VISIBLE) {
      topToggleIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
    } else {
      topToggleIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
    }

    vignetteButton.overrideImageIds(new int[]{R.drawable.main_top_vignette_off,
        R.drawable.main_top_vignette_on});
    vignetteButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    tiltShiftButton.overrideImageIds(new int[]{
        R.drawable.main_top_tiltshift_off,
        R.drawable.main_top_tiltshift_radial,
        R.drawable.main_top_tiltshift_linear});
    tiltShiftButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    gridButton.overrideImageIds(new int[]{R.drawable.main_top_grid_off,
        R.drawable.main_top_grid_on});
    gridButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    touchButton.overrideImageIds(new int[]{R.drawable.main_top_touch_off,
        R.drawable.main_top_touch_on});
    touchButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    hdrButton.overrideImageIds(new int[]{R.drawable.main_top_hdr_off,
        R.drawable.main_top_hdr_on});
    hdrButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    settingsButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
    settingsButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    if (collageDelayButton != null) {
      collageDelayButton.overrideImageIds(new int[]{
          R.drawable.collage_delay_off,
          R.drawable.collage_delay_2s,
          R.drawable.collage_delay_4s});
      collageDelayButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
    }
    if (collageSwitchButton != null) {
      collageSwitchButton.overrideImageIds(new int[]{
          R.drawable.collage_switch_off,
          R.drawable.collage_switch_on});
      collageSwitchButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
    }

    if (collagePanel != null) {
      updateRatioIcons();
    }

    cameraController.applyTheme();
    shutterButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_selector));
    shutterRing.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_bg));

    randomFilterButton.setImageDrawable(getThemeDrawable(R.drawable.main_random_filter_selector));

    updateFilterIcon();
    if (filterAdapter != null) {
      filterAdapter.setThemeColors(getPrimaryColor(), getAccentColor());
    }

    modeTabLayout.setTabTextColor(getThemeColor(
        R.color.main_select_banner_text_color,
        R.color.default_color));
    modeTabLayout.setTabSelectedTextColor(getThemeColor(
        R.color.main_select_banner_selected_text_color,
        R.color.accent_color));
    modeTabLayout.setSelectedIndicatorColor(getThemeColor(
        R.color.main_select_banner_indicator_color,
        R.color.accent_color));

    // The video button keeps its stop look while recording or paused.
    if (!cameraController.isRecording() && !cameraController.isVideoPaused()) {
      videoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_selector));
    } else {
      videoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_stop_selector));
    }
    motionButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_normal));


    collageShutterButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_selector));
    collageShutterBg.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_bg));

    videoPauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause));
    videoPauseBg.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause_bg_selector));

    galleryIconFront.setShapeDrawable(getThemeDrawable(R.drawable.main_gallery_icon));
    galleryIconBack.setShapeDrawable(getThemeDrawable(R.drawable.main_gallery_icon));

    if (filterCloseButton != null) {
      filterCloseButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
      filterCloseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close_bg_selector));
    }

    previewMaskTop.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
    previewMaskBottom.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
    previewMaskLeft.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
    previewMaskRight.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
    blackCoverView.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));

    topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
    if (collagePanelInner != null) {
      collagePanelInner.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
    }

    if (recordTopPanel != null) {
      initTopPanelIcons();
    }

    if (motionTopPanel != null) {
      initMotionTopIcons();
    }

    if (filterStoreHelper != null) {
      filterStoreHelper.setThemeColors(getPrimaryColor(), getAccentColor());
    }
  }

  /**
   * Each of these action checks returns false when the activity has no intent.
   */
  public boolean isImageCaptureAndShare() {
    Intent intent = mMainActivity.getIntent();
    return intent != null
        && "com.talsabex.camera.action.IMAGE_CAPTURE_AND_SHARE".equals(intent.getAction());
  }

  public boolean isImageCaptureAndEdit() {
    Intent intent = mMainActivity.getIntent();
    return intent != null
        && "com.talsabex.camera.action.IMAGE_CAPTURE_AND_EDIT".equals(intent.getAction());
  }

  public boolean isMotionCaptureAndShare() {
    Intent intent = mMainActivity.getIntent();
    return intent != null
        && "com.talsabex.camera.action.MOTION_CAPTURE_AND_SHARE".equals(intent.getAction());
  }

  public boolean isCaptureToEditAndPublish() {
    Intent intent = mMainActivity.getIntent();
    return intent != null
        && "com.talsabex.camera.action.CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent.getAction());
  }

  public boolean isMotionCaptureToEditAndPublish() {
    Intent intent = mMainActivity.getIntent();
    return intent != null
        && "com.talsabex.camera.action.MOTION_CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent
        .getAction());
  }

  /**
   * The camera-facing extra value 1 means the intent fixed the front camera; 2, in
   * isRearCameraIntent, fixes the rear.
   */
  public boolean isFrontCameraIntent() {
    Intent intent = mMainActivity.getIntent();
    if (intent != null
        && 1 == intent.getIntExtra("com.jb.zcamera.extra.CAMERA_FACING", 0)) {
      return true;
    }
    return false;
  }

  public boolean isRearCameraIntent() {
    Intent intent = mMainActivity.getIntent();
    return intent != null
        && 2 == intent.getIntExtra("com.jb.zcamera.extra.CAMERA_FACING", 0);
  }

  public int getTopicId() {
    Intent intent = mMainActivity.getIntent();
    return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0) : 0;
  }

  public int getFunctionId() {
    Intent intent = mMainActivity.getIntent();
    return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 0) : 0;
  }

  /**
   * Unlike the checks above, this one and the two below do not check for a null intent.
   */
  public boolean isImageCaptureAction() {
    Intent intent = mMainActivity.getIntent();
    String intentAction = intent.getAction();
    return MediaStore.ACTION_IMAGE_CAPTURE.equals(intentAction)
        || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(intentAction);
  }

  public boolean isVideoCaptureAction() {
    Intent intent = mMainActivity.getIntent();
    String intentAction = intent.getAction();
    return MediaStore.ACTION_VIDEO_CAPTURE.equals(intentAction)
        || MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(intentAction);
  }

  public boolean isMotionCaptureAction() {
    Intent intent = mMainActivity.getIntent();
    String intentAction = intent.getAction();
    return "com.talsabex.camera.action.MOTION_CAPTURE".equals(intentAction);
  }

  /**
   * True for any of the eight actions that start the camera for another flow, all compared with
   * the activity's current intent.
   */
  public boolean isExternalCaptureIntent() {
    return isCaptureToEditAndPublish()
        || isMotionCaptureToEditAndPublish()
        || isImageCaptureAndShare()
        || isImageCaptureAction()
        || isVideoCaptureAction()
        || isMotionCaptureAction()
        || isMotionCaptureAndShare()
        || isImageCaptureAndEdit();
  }

  /**
   * Builds a fresh adapter over the controller's white balance, ISO and exposure lists, shows the
   * current value of each list that exists, and applies the user's changes. Each adapter call
   * rebuilds its list from the controller.
   */
  private void showAdvanceParams() {
    final ParameterAdvanceSettingView2.ParamAdapter adapter = new ParameterAdvanceSettingView2.ParamAdapter() {
      @Override
      public ArcSeekBarAdapter getExposureOptions() {
        return CameraFragment.this.getExposureOptions();
      }

      @Override
      public ArcSeekBarAdapter getIsoOptions() {
        return CameraFragment.this.getIsoOptions();
      }

      @Override
      public ArcSeekBarAdapter getWhiteBalanceOptions() {
        return CameraFragment.this.getWhiteBalanceOptions();
      }
    };
    paramAdvanceView.setAdapter(adapter);

    if (adapter.getWhiteBalanceOptions() != null) {
      String whiteBalanceMode = cameraController.getWhiteBalance();
      String whiteBalanceLabel = whiteBalanceLabel(whiteBalanceMode);
      paramAdvanceView.setWhiteBalance(whiteBalanceLabel);
    }

    if (adapter.getIsoOptions() != null) {
      String value = cameraController.getIso();
      // The ISO value is shown without its "ISO" prefix, the same way getIsoOptions labels its
      // entries.
      if (value != null && value.startsWith("ISO")) {
        value = value.substring(3);
      }
      paramAdvanceView.setISO(value);
    }

    if (adapter.getExposureOptions() != null) {
      int exposureIndex = cameraController.getExposureIndex();
      paramAdvanceView.setExposureValue(String.valueOf(exposureIndex));
    }

    paramAdvanceView.setOnParamScaleChangedListener(new ParameterAdvanceSettingView2.OnParamScaleChangedListener() {
      @Override
      public void onParamScaleChanged(int paramType, int index, int max, int min) {
        // paramType 1 is white balance, 3 is ISO and 2 is exposure. Each change updates the tip,
        // sets the value on the controller and is logged; unknown labels and empty items are
        // ignored.
        if (paramType == 1) {
          ArcSeekBarAdapter.Item item = null;
          {
            ArcSeekBarAdapter whiteBalanceAdapter = adapter.getWhiteBalanceOptions();
            if (whiteBalanceAdapter != null) {
              item = whiteBalanceAdapter.getItem(index);
            }
          }

          if (item != null) {
            // Labels are mapped back to white balance modes by comparing them with the same
            // strings used to build them.
            String whiteBalanceMode = whiteBalanceValue(item.getLabel());
            if (!TextUtils.isEmpty(whiteBalanceMode)) {
              paramAdvanceView.updateTip(getString(R.string.sh), item.getLabel());
              cameraController.setWhiteBalance(whiteBalanceMode);
              EventTracker.track("pic_cha_white_blance");
            }
          }
        } else if (paramType == 3) {
          ArcSeekBarAdapter.Item item = null;
          {
            ArcSeekBarAdapter isoAdapter = adapter.getIsoOptions();
            if (isoAdapter != null) {
              item = isoAdapter.getItem(index);
            }
          }

          if (item != null && !TextUtils.isEmpty(item.getLabel())) {
            paramAdvanceView.updateTip(getString(R.string.sg), item.getLabel());
            cameraController.setIso(item.getLabel());
            EventTracker.track("pic_cha_iso");
          }
        } else if (paramType == 2) {
          ArcSeekBarAdapter.Item item = null;
          {
            ArcSeekBarAdapter evAdapter = adapter.getExposureOptions();
            if (evAdapter != null) {
              item = evAdapter.getItem(index);
            }
          }

          if (item != null && !TextUtils.isEmpty(item.getLabel())) {
            paramAdvanceView.updateTip(getString(R.string.sf), item.getLabel());
            cameraController.setExposure(item.getLabel());
            EventTracker.track("pic_cha_ev");
          }
        }
      }
    });

    paramAdvanceView.showParamAdvanceView(getResources()
        .getDimensionPixelSize(com.retipuj.R.id.notification_main_column_container));
  }

  private void hideAdvanceParams() {
    paramAdvanceView.hideWithAnimation(0, null);
  }

  /**
   * Keeps only the eight known white balance modes, each with an icon and a label, e.g. "auto" and
   * "daylight". Returns null unless the controller reports more than one mode and at least two of
   * them are known, so a single choice shows no control.
   */
  public ArcSeekBarAdapter getWhiteBalanceOptions() {
    ArcSeekBarAdapter adapter = null;
    List<String> options = cameraController.getSupportedWhiteBalances();
    if (options != null && options.size() > 1) {
      final List<Integer> images = new ArrayList<>();
      final List<String> labels = new ArrayList<>();

      for (String option : options) {
        if ("auto".equals(option)) {
          images.add(R.drawable.ic_camera_wb_auto);
          labels.add(getString(R.string.up));
        } else if ("incandescent".equals(option)) {
          images.add(R.drawable.ic_camera_wb_incandescent);
          labels.add(getString(R.string.ut));
        } else if ("fluorescent".equals(option)) {
          images.add(R.drawable.ic_camera_wb_fluorescent);
          labels.add(getString(R.string.us));
        } else if ("warm-fluorescent".equals(option)) {
          images.add(R.drawable.ic_camera_wb_warm_fluorescent);
          labels.add(getString(R.string.uw));
        } else if ("daylight".equals(option)) {
          images.add(R.drawable.ic_camera_wb_daylight);
          labels.add(getString(R.string.ur));
        } else if ("cloudy-daylight".equals(option)) {
          images.add(R.drawable.ic_camera_wb_cloudy_daylight);
          labels.add(getString(R.string.uq));
        } else if ("twilight".equals(option)) {
          images.add(R.drawable.ic_camera_wb_twilight);
          labels.add(getString(R.string.uv));
        } else if ("shade".equals(option)) {
          images.add(R.drawable.ic_camera_wb_shade);
          labels.add(getString(R.string.uu));
        }
      }

      if (images.size() > 1) {
        adapter = new ArcSeekBarAdapter() {
          @Override
          public Item getItem(final int position) {
            return new Item() {
              @Override
              public int getValue() {
                return images.get(position);
              }

              @Override
              public String getLabel() {
                return labels.get(position);
              }
            };
          }

          @Override
          public int getCount() {
            return images.size();
          }

          @Override
          public int getSize() {
            return images.size();
          }
        };
      }
    }
    return adapter;
  }

  /**
   * Builds at most seven ISO entries. The "ISO" prefix is stripped, "auto" is kept, and other
   * values must parse as positive integers, e.g. ["auto", "ISO100", "ISO200"] gives ["auto",
   * "100", "200"]. Unparsable values are skipped. Returns null with fewer than two entries.
   */
  public ArcSeekBarAdapter getIsoOptions() {
    ArcSeekBarAdapter adapter = null;
    List<String> options = cameraController.getSupportedIsos();
    if (options != null && options.size() >= 2) {
      final List<String> values = new ArrayList<>();

      int index = 0;
      // The seven-entry limit counts kept values, so skipped entries do not use it up.
      while (index < options.size() && values.size() < 7) {
        String value = options.get(index);
        if (value.startsWith("ISO")) {
          value = value.substring(3);
        }

        if ("auto".equals(value)) {
          values.add("auto");
        } else {
          try {
            int isoValue = Integer.valueOf(value);
            if (isoValue > 0) {
              values.add(value);
            }
          } catch (Throwable e) {
          }
        }

        index++;
      }

      if (values.size() >= 2) {
        adapter = new ArcSeekBarAdapter() {
          @Override
          public Item getItem(final int position) {
            return new Item() {
              @Override
              public int getValue() {
                return 0;
              }

              @Override
              public String getLabel() {
                return values.get(position);
              }
            };
          }

          @Override
          public int getCount() {
            return values.size();
          }

          @Override
          public int getSize() {
            return values.size();
          }
        };
      }
    }
    return adapter;
  }

  /**
   * Exposure labels are used exactly as the controller reports them; at least two are needed,
   * otherwise null is returned.
   */
  public ArcSeekBarAdapter getExposureOptions() {
    ArcSeekBarAdapter adapter = null;

    List<String> options = cameraController.getSupportedExposures();
    if (options != null && options.size() >= 2) {

      final String[] values = new String[options.size()];
      options.toArray(values);

      adapter = new ArcSeekBarAdapter() {
        @Override
        public Item getItem(final int position) {
          return new Item() {
            @Override
            public int getValue() {
              return 0;
            }

            @Override
            public String getLabel() {
              return values[position];
            }
          };
        }

        @Override
        public int getCount() {
          return values.length;
        }

        @Override
        public int getSize() {
          return values.length;
        }
      };
    }
    return adapter;
  }

  /**
   * Maps a controller white balance mode to its display label; unknown modes give null.
   */
  private String whiteBalanceLabel(String whiteBalanceMode) {
    if ("auto".equals(whiteBalanceMode)) {
      return getString(R.string.up);
    } else if ("incandescent".equals(whiteBalanceMode)) {
      return getString(R.string.ut);
    } else if ("fluorescent".equals(whiteBalanceMode)) {
      return getString(R.string.us);
    } else if ("warm-fluorescent".equals(whiteBalanceMode)) {
      return getString(R.string.uw);
    } else if ("daylight".equals(whiteBalanceMode)) {
      return getString(R.string.ur);
    } else if ("cloudy-daylight".equals(whiteBalanceMode)) {
      return getString(R.string.uq);
    } else if ("twilight".equals(whiteBalanceMode)) {
      return getString(R.string.uv);
    } else if ("shade".equals(whiteBalanceMode)) {
      return getString(R.string.uu);
    } else {
      return null;
    }
  }

  /**
   * Inverse of whiteBalanceLabel; unknown labels give null, which the parameter listener ignores.
   */
  private String whiteBalanceValue(String whiteBalanceLabel) {
    if (getString(R.string.up).equals(whiteBalanceLabel)) {
      return "auto";
    } else if (getString(R.string.ut).equals(whiteBalanceLabel)) {
      return "incandescent";
    } else if (getString(R.string.us).equals(whiteBalanceLabel)) {
      return "fluorescent";
    } else if (getString(R.string.uw).equals(whiteBalanceLabel)) {
      return "warm-fluorescent";
    } else if (getString(R.string.ur).equals(whiteBalanceLabel)) {
      return "daylight";
    } else if (getString(R.string.uq).equals(whiteBalanceLabel)) {
      return "cloudy-daylight";
    } else if (getString(R.string.uv).equals(whiteBalanceLabel)) {
      return "twilight";
    } else if (getString(R.string.uu).equals(whiteBalanceLabel)) {
      return "shade";
    } else {
      return null;
    }
  }

  /**
   * Callable from any thread; the toast is shown by uiHandler.
   */
  public void showToast(String message) {
    Message msg = uiHandler.obtainMessage(WHAT_TOAST_MSG, message);
    uiHandler.sendMessage(msg);
  }

  /**
   * The old drawable's bounds are copied onto the new one so it draws at the same size at once
   * instead of having empty bounds until the next layout.
   */
  private void setProgressDrawable(int resId) {
    if (progressBar != null) {
      Drawable resDrawable = getResources().getDrawable(resId);
      Rect bound = progressBar.getProgressDrawable().getBounds();
      progressBar.setProgressDrawable(resDrawable);
      progressBar.getProgressDrawable().setBounds(bound);
    }
  }

  /**
   * Inflates the motion hint stub once and keeps its three views.
   */
  private void initMotionHint() {
    if (motionHintView == null) {
      motionHintStub.inflate();
      motionHintView = getView().findViewById(R.id.a72);
      motionHintIcon = (ImageView) getView().findViewById(R.id.a73);
      motionHintText = (TextView) getView().findViewById(R.id.a74);
    }
  }

  /**
   * Shows the motion hint after 600 ms unless hideMotionHint removes the message first, e.g. when
   * the user presses the motion button.
   */
  public void showMotionHintDelayed() {
    uiHandler.sendEmptyMessageDelayed(WHAT_SHOW_MOTION_HINT, 600);
  }

  /**
   * The normal hint has a transparent background and no icon, and hides itself after 2000 ms.
   */
  private void showMotionHint() {
    initMotionHint();
    motionHintView.setVisibility(View.VISIBLE);
    motionHintView.setBackgroundColor(getResources().getColor(R.color.transpant));
    motionHintIcon.setVisibility(View.GONE);
    motionHintText.setText(R.string.ma);
    motionHintText.setTextColor(Color.WHITE);
    uiHandler.removeMessages(WHAT_HIDE_MOTION_HINT);
    uiHandler.sendEmptyMessageDelayed(WHAT_HIDE_MOTION_HINT, 2000);
  }

  /**
   * The cancel hint has the cancel overlay color, icon and text color, and stays until
   * hideMotionHint, because it removes any pending auto-hide.
   */
  private void showMotionCancelHint() {
    initMotionHint();
    motionHintView.setVisibility(View.VISIBLE);
    motionHintView.setBackgroundColor(getResources().getColor(R.color.motion_cancel_overlay_color));
    motionHintIcon.setImageResource(R.drawable.motion_cancel_icon);
    motionHintIcon.setVisibility(View.VISIBLE);
    motionHintText.setText(R.string.m_);
    motionHintText.setTextColor(getResources().getColor(R.color.motion_unavaliable_progerss_color));
    uiHandler.removeMessages(WHAT_HIDE_MOTION_HINT);
  }

  /**
   * Also removes pending show and hide messages, so a delayed hint cannot reappear afterwards.
   */
  public void hideMotionHint() {
    if (motionHintView != null) {
      motionHintView.setVisibility(View.GONE);
    }
    uiHandler.removeMessages(WHAT_SHOW_MOTION_HINT);
    uiHandler.removeMessages(WHAT_HIDE_MOTION_HINT);
  }

  /**
   * Compares against the video tab's actual index, which is correct whichever set of tabs was
   * built.
   */
  private boolean isVideoTab() {
    return modeTabLayout.getSelectedTabPosition() == modeTabLayout.getAllTabs().indexOf(videoTab);
  }

  /**
   * Position 1 is where rebuildTabs puts the photo tab in the default three-tab layout.
   */
  private boolean isPhotoTab() {
    return modeTabLayout.getSelectedTabPosition() == 1;
  }

  /**
   * Shows the dimming guide with the left tip; showDimmingTip uses the same view with the right
   * tip.
   */
  public void showDimmingView() {
    initDimmingView();
    dimmingView.setVisibility(View.VISIBLE);
    dimmingTipLeft.setVisibility(View.VISIBLE);
    dimmingTipRight.setVisibility(View.GONE);
  }

  /**
   * Inflated once; any touch on the dimming view hides it and is consumed.
   */
  private void initDimmingView() {
    if (dimmingView == null) {
      ViewStub dimmingStub = (ViewStub) getView().findViewById(R.id.j2);
      dimmingView = dimmingStub.inflate();
      dimmingView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          dimmingView.setVisibility(View.GONE);
          return true;
        }
      });
      dimmingTipLeft = getView().findViewById(R.id.a76);
      dimmingTipRight = getView().findViewById(R.id.a77);
    }
  }

  private void showDimmingTip() {
    initDimmingView();
    dimmingView.setVisibility(View.VISIBLE);
    dimmingTipLeft.setVisibility(View.GONE);
    dimmingTipRight.setVisibility(View.VISIBLE);
  }

  private boolean isMorePanelShown() {
    return morePanel.getVisibility() == View.VISIBLE;
  }

  private void showMorePanel() {
    topToggleIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
    morePanel.setVisibility(View.VISIBLE);
  }

  private void hideMorePanel() {
    topToggleIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
    morePanel.setVisibility(View.GONE);
  }

  public void notifyCameraController() {
    cameraController.handleNotify();
  }

  /**
   * Routes every button click by view id. Ids shared by the main, record and motion top bars reach
   * the same handler (light, switch camera, settings).
   */
  @Override
  public void clickedButton(View view) {
    int id = view.getId();
    if (id == R.id.xa) {
      clickedBeauty(view);
    } else if (id == R.id.x9) {
      clickedCollage(view);
    } else if (id == R.id.x2 || id == R.id.xn || id == R.id.x8) {
      clickedLight(view);
    } else if (id == R.id.x3 || id == R.id.xb || id == R.id.xq) {
      clickedSwitchCamera(view);
    } else if (id == R.id.a6a) {
      clickedGallery(view);
    } else if (id == R.id.xf) {
      clickedTiltShift(view);
    } else if (id == R.id.xe) {
      clickedVignette(view);
    } else if (id == R.id.x_) {
      clickedTimer(view);
    } else if (id == R.id.xg) {
      clickedGrid(view);
    } else if (id == R.id.xh) {
      clickedTouch(view);
    } else if (id == R.id.xi) {
      clickedHdr(view);
    } else if (id == R.id.xc) {
      clickedTopToggle(view);
    } else if (id == R.id.xj || id == R.id.xr || id == R.id.x4) {
      cameraController.openSettings();
    } else if (id == R.id.a6h) {
      EventTracker.trackWithValue("pic_cli_photo", getCurrentFilterName());
      // Each shutter click counts toward the rate prompt until it has been shown.
      if (!RatePrompt.hasShown()) {
        RatePrompt.countShot();
      }
      cameraController.takePicture(false);
    } else if (id == R.id.a6i) {
      cameraController.takePicture(false);
    } else if (id == R.id.a6o) {
      cameraController.togglePause();
    } else if (id == R.id.a6e) {
      cameraController.takeSnapshot();
    } else if (id == R.id.a6m) {
      EventTracker.track("pic_cli_filter");
      toggleFilterPanel(true);
    } else if (id == R.id.a6n) {
      randomFilter();
      EventTracker.track("pic_random_filter");
    } else if (id == R.id.a6k) {
      // Opening stickers hides the zoom bar, shows the canvas and sizes it to the preview before
      // the bar slides in.
      if (emojiButton != null) {
        if (zoomBarLayout != null && zoomBarLayout.getVisibility() == View.VISIBLE) {
          zoomBarLayout.setVisibility(View.GONE);
        }
        stickerCanvasView.setVisibility(View.VISIBLE);
        resizeStickerCanvas();
        toggleStickBar(true);
        EventTracker.track("pic_cli_photosticker");
      }
    } else if (id == R.id.afj) {
      clickedDelay(view);
    } else if (id == R.id.afk) {
      clickedSwitchAutoSave(view);
    } else if (id == R.id.aff) {
      clickedNormalRatio(view);
    } else if (id == R.id.afg) {
      clickedSquareRatio(view);
    } else if (id == R.id.afi) {
      clickedRectRatio(view);
    }
  }

  /**
   * Same restart pattern as the sale banner: stop, then start the looping background animation.
   */
  private void startStickerHintAnimation() {
    if (stickerHintView != null) {
      stickerHintView.setImageResource(R.drawable.sticker_click_test2_selector);
      stickerHintView.setBackgroundResource(R.drawable.sticker_animator_test2);
      stickerHintAnimation = (AnimationDrawable) stickerHintView.getBackground();
      stickerHintAnimation.setOneShot(false);
      if (stickerHintAnimation.isRunning()) {
        stickerHintAnimation.stop();
      }
      stickerHintAnimation.start();
    }
  }

  /**
   * 调整画布大小
   */
  public void resizeStickerCanvas() {
    // Matches the sticker canvas to the preview view's current size so sticker positions line up
    // with the preview.
    if (stickerCanvasView != null) {
      ViewGroup.LayoutParams layoutParams = stickerCanvasView.getLayoutParams();
      layoutParams.width = cameraController.getPreviewView().getWidth();
      layoutParams.height = cameraController.getPreviewView().getHeight();
      stickerCanvasView.setLayoutParams(layoutParams);
    }
  }

  /**
   * 添加或隐藏emoji面板
   */
  public void toggleStickBar(boolean isShown) {
    // The first call only moves previewLayout; when that ends the sticker bar is inflated, given
    // the intent's pack, handed to the activity and the controller, and the lock is cleared. Later
    // calls run both views in sequence like the filter panel.
    if (isAnimatingStickBar) {
      return;
    }

    isAnimatingStickBar = true;

    // isStickBarShown is set right after start, before the first-time inflate in the end listener.
    if (stickBarView == null) {
      ObjectAnimator animator = slideInAnimator(previewLayout);
      animator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          getStickBarView();
          if (!TextUtils.isEmpty(stickerPackage)) {
            stickBarView.dealSelectEmojiTab(stickerPackage, true);
          }
          mMainActivity.setStickBarView(stickBarView);
          mMainActivity.setCanvasEditEmojiView(stickerCanvasView);

          isAnimatingStickBar = false;
          cameraController.setStickerCanvas(stickerCanvasView);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
      });

      animator.start();
      isStickBarShown = isShown;
    } else {
      AnimatorSet animatorSet = new AnimatorSet();
      ObjectAnimator animatorIn;
      ObjectAnimator animatorOut;
      // Showing moves previewLayout down and then the sticker bar up; hiding moves previewLayout
      // up and then the bar down. The lock clears when the sequence ends.
      if (isShown) {
        animatorOut = slideOutAnimator(stickBarView);
        animatorIn = slideInAnimator(previewLayout);
      } else {
        animatorOut = slideOutAnimator(previewLayout);
        animatorIn = slideInAnimator(stickBarView);
      }
      animatorSet.playSequentially(animatorIn, animatorOut);
      animatorSet.start();
      animatorSet.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          isAnimatingStickBar = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });
      isStickBarShown = isShown;
      // On show, the remembered pack is reopened if it is still installed, otherwise the first
      // pack is selected.
      if (isShown) {
        if (stickBarView != null) {
          if (PhotoStickManager.getInstance().getPackageNames().contains(
              stickBarView.getCurrentselectPackageName())) {
            stickBarView.dealSelectEmojiTab(
                stickBarView.getCurrentselectPackageName(), true);
          } else {
            stickBarView.dealSelectEmojiTab(
                PhotoStickManager.getInstance().getPackageNames().get(0), true);
          }
        }
      } else {
        // On hide, the bar is set to the first pack, but the previous pack name is saved and put
        // back so the next show reopens it.
        if (stickBarView != null) {
          String currentSelectPackageName = stickBarView.getCurrentselectPackageName();
          stickBarView.dealSelectEmojiTab(
              PhotoStickManager.getInstance().getPackageNames().get(0), true);
          stickBarView.setCurrentselectPackageName(currentSelectPackageName);
        }
        // A canvas whose bean list is empty is hidden when the bar closes; a null list leaves it
        // as it is.
        if (stickerCanvasView.getBeans() != null && stickerCanvasView.getBeans().size() <= 0) {
          stickerCanvasView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Shows a short text in the countdown view for 1000 ms. Any pending hide is removed first so
   * every new hint gets its full second; empty text only cancels the hide.
   */
  private void showCountdownHint(String text) {
    uiHandler.removeMessages(WHAT_HIDE_HINT);
    if (!TextUtils.isEmpty(text)) {
      countdownText.setText(text);
      countdownText.setVisibility(View.VISIBLE);
      uiHandler.sendEmptyMessageDelayed(WHAT_HIDE_HINT, 1000);
    }
  }

  private void hideCountdownText() {
    countdownText.setVisibility(View.GONE);
  }

  /**
   * Counts down one second per message, e.g. 3 shows "3", then "2", "1", and hides at 0 after
   * three seconds.
   */
  private void showCountdownTick(int seconds) {
    if (seconds > 0) {
      countdownText.setText("" + seconds);
      countdownText.setVisibility(View.VISIBLE);

      Message message = new Message();
      message.what = WHAT_SHOW_COUNT_DOWN_TICK;
      message.arg1 = seconds - 1;

      uiHandler.sendMessageDelayed(message, 1000);
    } else {
      countdownText.setVisibility(View.GONE);
    }
  }

  /**
   * Not shown while the sticker bar is open. The bar is inflated on first use, its value changes
   * go to the controller's zoom, and each call restarts the 2000 ms auto-hide.
   */
  private void showZoomBarView() {
    if (!isStickBarShown) {
      uiHandler.removeMessages(WHAT_HIDE_ZOOM);
      if (zoomBarLayout == null) {
        zoomStub.inflate();
        MySeekBar.OnValueChangedListener onZoomValueChangedListener = new MySeekBar.OnValueChangedListener() {

          @Override
          public void onValueChanged(float percent) {
            cameraController.setZoom(percent);
          }
        };
        zoomBarLayout = (ZoomBarLayout) getView().findViewById(R.id.ahk);
        zoomBarLayout
            .setOnSeekBarChangeListener(onZoomValueChangedListener);
      }
      zoomBarLayout.setVisibility(View.VISIBLE);
      uiHandler.sendEmptyMessageDelayed(WHAT_HIDE_ZOOM, 2000);
    }
  }

  /**
   * Only reached through WHAT_HIDE_ZOOM, which is sent only after the zoom bar has been inflated.
   */
  private void hideZoomBarView() {
    zoomBarLayout.setVisibility(View.GONE);
  }

  /**
   * Shows the gallery guide once on the video tab where it is supported, then reloads the
   * thumbnail with the slide-in animation.
   */
  private void handleShowGallery() {
    if (AppPrefs.needShowGalleryGuide()
        && isVideoTab()
        && PermissionUtils.supportsGalleryGuide()) {
      AppPrefs.setNeedShowGalleryGuide(false);
      showDimmingTip();
    }
    refreshGalleryIcon(true);
  }

  private void showToastMessage(String message) {
    Toast.makeText(mMainActivity, message, Toast.LENGTH_SHORT).show();
  }

  private void onHintTimeout() {
    hideMotionHint();
  }

  private void onShowMotionHint() {
    showMotionHint();
  }

  /**
   * Runs on the UI thread; the dialog is created on first use and reused afterwards.
   */
  public void showLoadingDialog() {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loadingDialog == null) {
          loadingDialog = new LoadingDialog(mMainActivity);
        }
        loadingDialog.show();
      }
    });
  }

  public void dismissLoadingDialog() {
    mMainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loadingDialog != null) {
          loadingDialog.dismiss();
        }
      }
    });
  }

  /**
   * Selecting the tab fires tabSelectedListener, which switches the controller to photo behind the
   * cover.
   */
  public void selectPhotoTab() {
    photoTab.select();
  }

  public void toggleBeautyFilter() {
    cameraController.switchToBeauty();
  }

  /**
   * Keeps only a weak reference to the fragment, so delayed hint and zoom messages do not keep a
   * destroyed fragment alive; messages that arrive after it is collected are dropped.
   */
  private static class CameraUIHanlder extends Handler {
    private final WeakReference<CameraFragment> fragmentRef;

    public CameraUIHanlder(CameraFragment cameraFragment) {
      fragmentRef = new WeakReference<>(cameraFragment);
    }

    @Override
    public void handleMessage(Message msg) {
      CameraFragment cameraFragment = fragmentRef.get();
      if (cameraFragment == null) {
        return;
      }

      switch (msg.what) {

        case WHAT_SHOW_HINT:
          cameraFragment.showCountdownHint(msg.obj != null ? (String) msg.obj : null);
          break;
        case WHAT_HIDE_HINT:
          cameraFragment.hideCountdownText();
          break;
        case WHAT_SHOW_COUNT_DOWN_TICK:
          cameraFragment.showCountdownTick(msg.arg1);
          break;
        case WHAT_SHOW_ZOOM:
          cameraFragment.showZoomBarView();
          break;
        case WHAT_HIDE_ZOOM:
          cameraFragment.hideZoomBarView();
          break;

        case WHAT_SHOW_GALLERY:
          cameraFragment.handleShowGallery();
          break;

        case WHAT_TOAST_MSG:
          cameraFragment.showToastMessage(msg.obj != null ? (String) msg.obj : null);
          break;
        case WHAT_HIDE_MOTION_HINT:
          cameraFragment.onHintTimeout();
          break;
        case WHAT_SHOW_MOTION_HINT:
          cameraFragment.onShowMotionHint();
          break;
        default:
          break;
      }
    }
  }
}
