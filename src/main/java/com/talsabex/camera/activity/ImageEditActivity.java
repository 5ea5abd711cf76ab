/*
 * Hosts the single-image editor. It resolves an image Uri from the launching Intent, decodes it
 * off the main thread into an EditDrawable held in editBitmap, and lets the user switch among tool
 * panels keyed by the view ids kept in currentTool. Each tool previews its change in its own
 * canvas view. confirmCurrentTool takes the result bitmap back, wraps it in a new EditDrawable,
 * releases the previous one and sets edited; cancelCurrentTool restores the panel and the last
 * confirmed image. Bars are inflated lazily from ViewStubs. Saving burns in the chosen watermark,
 * writes an encrypted, album or temporary publish file, then returns a result, shows a share
 * dialog or hands off to another activity.
 */
package com.talsabex.camera.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.gosms.ui.graffito.GraffitoView;
import com.jb.zcamera.image.shareimage.ShareCallback;
import com.jb.zcamera.image.shareimage.ShareImageManager;
import com.jb.zcamera.imagefilter.config.ScaleType;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.gallery.encrypt.EncryptCallback;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.view.PrivacyLock;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapCopier;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.PictureViewActivity;
import com.talsabex.camera.image.beauty.BigEyesView;
import com.talsabex.camera.image.beauty.TailImageView;
import com.talsabex.camera.image.collage.CollageViewCallback;
import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.templet.CollageTempletEntry;
import com.talsabex.camera.image.collage.templet.CollageTemplets;
import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.collage.util.CollageBarListener;
import com.talsabex.camera.image.collage.util.DrawableBackgroundOption;
import com.talsabex.camera.image.collage.util.MagazineBitmapListener;
import com.talsabex.camera.image.collage.util.RatioHelper.RatioType;
import com.talsabex.camera.image.collage.util.ResourceBackgroundOption;
import com.talsabex.camera.image.collage.view.CollagePathView;
import com.talsabex.camera.image.collage.view.CollageRelativeLayout;
import com.talsabex.camera.image.collage.view.MagazineChildRectfView;
import com.talsabex.camera.image.compose.CanvasEditTextView;
import com.talsabex.camera.image.edit.AbsMediaEditActivity;
import com.talsabex.camera.image.edit.AdjustBarView;
import com.talsabex.camera.image.edit.BeautyBarView;
import com.talsabex.camera.image.edit.BottomInsideBarView;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.image.edit.CropBarView;
import com.talsabex.camera.image.edit.CustomNumSeekBar;
import com.talsabex.camera.image.edit.DoodleBarView;
import com.talsabex.camera.image.edit.EmojiBarView;
import com.talsabex.camera.image.edit.FilterBarView;
import com.talsabex.camera.image.edit.FrameBarView;
import com.talsabex.camera.image.edit.MirrorBarView;
import com.talsabex.camera.image.edit.NumSeekBarListener;
import com.talsabex.camera.image.edit.OtherBarView;
import com.talsabex.camera.image.edit.RotateBarView;
import com.talsabex.camera.image.edit.TextBarView;
import com.talsabex.camera.image.edit.TileShiftBarView;
import com.talsabex.camera.image.edit.ToolCallback;
import com.talsabex.camera.image.emoji.CanvasEditEmojiView;
import com.talsabex.camera.image.emoji.StickerListener;
import com.talsabex.camera.image.emoji.util.EmojiDataListener;
import com.talsabex.camera.image.emoji.util.EmojiUtils;
import com.talsabex.camera.image.emoji.util.StickerManager;
import com.talsabex.camera.image.hair.Color_view;
import com.talsabex.camera.image.lip.LipView;
import com.talsabex.camera.image.magazine.EditMagazineCollageRelativeLayout;
import com.talsabex.camera.image.magazine.EditMagazineTempletBar;
import com.talsabex.camera.image.mirror.TempletStore;
import com.talsabex.camera.image.photoframe.PhotoFrameCallback;
import com.talsabex.camera.image.photoframe.view.PhotoFrameView;
import com.talsabex.camera.image.rotate.RotationImageView;
import com.talsabex.camera.media.MediaUtils;
import com.talsabex.camera.pip.activity.pip.fragment.PipTask;
import com.talsabex.camera.pip.activity.pip.view.PipCallback;
import com.talsabex.camera.pip.activity.pip.view.PipProcessView;
import com.talsabex.camera.rate.RatePrompt;
import com.talsabex.camera.ui.AdjustGPUImageView;
import com.talsabex.camera.ui.AnimationCropImageView;
import com.talsabex.camera.ui.CircleProgressView;
import com.talsabex.camera.utils.ActivityHelper;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.DialogUtils;
import com.talsabex.camera.utils.EditDrawable;
import com.talsabex.camera.utils.PathUtils;
import com.talsabex.camera.utils.ViewRectUtils;
import com.talsabex.camera.utils.WatermarkUtils;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.util.ArrayList;

public class ImageEditActivity extends AbsMediaEditActivity implements
        View.OnClickListener, CollageViewCallback {

    /**
     * Custom action strings are matched with equals in onCreate and onNewIntent and are set by the
     * static start helpers at the end of the class. Renaming one side without the other makes that
     * launch mode unreachable, and the activity then opens as a plain editor.
     */
    private static final String ACTION_PRE = "com.talsabex.camera.action.";

    private static final String ACTION_IMAGE_EDIT_AND_SHARE = ACTION_PRE + "IAMGE_EDIT_AND_SHARE";
    private static final String ACTION_IMAGE_EDIT_AND_PUBLISH = ACTION_PRE + "IAMGE_EDIT_AND_PUBLISH";
    private static final String ACTION_PICK_TO_EDIT = ACTION_PRE + "PICK_TO_EDIT";
    private static final String ACTION_PICK_TO_ADD_STICKER_EDIT = ACTION_PRE + "PICK_TO_ADD_STICKER_EDIT";
    private static final String ACTION_PICK_TO_FUNCTION_EDIT = ACTION_PRE + "PICK_TO_FUNCTION_EDIT";

    /**
     * Default shared-preferences key holding the last confirmed watermark index. initViews and the
     * watermark cancel path read it with a fallback of 1, and only the watermark confirm path
     * writes it.
     */
    private final String WATERMARK_PREF_KEY = "pref_watermark_id";

    /**
     * Written to the saved-instance Bundle under "bean" and read back from it; its mPath and
     * mDegree drive the legacy-path check and the decode.
     */
    private BitmapBean	sourceBean; // 原图信息
    /** 需要编辑的图片 */
    private EditDrawable editBitmap;
    /**
     * Candidate replacement for editBitmap, used only by filterCallback: onConfirm swaps it in and
     * releases the old drawable, and onCancel releases it. editBitmap is the single confirmed
     * image that every tool reads from and every committing branch replaces.
     */
    private EditDrawable pendingBitmap;
    private boolean isFunctionEdit;
    /**
     * Set by every confirm branch that commits and by the picture-in-picture done callback. It
     * decides whether cancel and back ask before leaving, and whether the save button stays
     * enabled in normal mode.
     */
    private boolean edited = false;
    /**
     * True for ACTION_SEND and ACTION_EDIT launches. Together with the pick, sticker and function
     * flags, it makes finishWithResult open the picture viewer after a normal save.
     */
    private boolean launchedExternally = false;
    /**
     * Read from the FUNCTION_ID extra with a default of 10 in publish and function modes;
     * applyLaunchFunction turns it into one or two selectTool calls.
     */
    private int functionId;

    /**
     * View id of the active tool. R.id.a03, R.id.zo and R.id.a04 are the ids of the three tab
     * views, R.id.a0h is the watermark tool, and the other ids are sub-tools opened under
     * R.id.a04. onClick, the touch and seek-bar listeners, the back key and both the confirm and
     * cancel paths all branch on it.
     */
    private int	currentTool = R.id.zo;
    /**
     * Launch-mode flags set from the Intent action in onCreate. One action matches at most one
     * branch, but onNewIntent can later turn on isAddStickerMode alongside whatever was set first.
     */
    private boolean isShareMode = false;
    private boolean isPublishMode = false;
    private boolean isPickToEdit = false;
    private boolean isAddStickerMode = false;
    private String stickerPackageName;

    /** 底层父布局 */
    private RelativeLayout editContentContainer;
    /** 工具条的容器 */
    private ViewGroup toolContainer;

    /**
     * Watermark picker bar, inflated from its stub on first request and given a theme background
     * both when it is filled and in onThemeChanged.
     */
    private View secondBarView; // 水印选择条
    /**
     * Inflated from a ViewStub on first use by initInsideBar, so every caller either checks it for
     * null first or relies on a show call having run.
     */
    private BottomInsideBarView insideBottomBar;
    private LinearLayout bottomBarLayout;

    private AnimationCropImageView cropImageView;
    private RotationImageView rotationImageView;
    private TailImageView tailImageView;
    private LipView lipView;
    private Color_view hairColorView;
    private BigEyesView bigEyesView;
    private ImageView beautyCoverView;
    private AdjustGPUImageView gpuImageView;
    private CollageRelativeLayout collageLayout;
    private EditMagazineCollageRelativeLayout magazineLayout;
    private RelativeLayout guideView;
    private FilterBarView filterBar;

    private GraffitoView graffitoView;
    private CanvasEditTextView textCanvasView;
    private CanvasEditEmojiView emojiCanvasView;
    private RelativeLayout watermarkLayout; // 水印view
    private ImageView watermarkView; // 水印icon

    private AdjustBarView adjustBar;
    private CropBarView cropBar;
    private MirrorBarView mirrorBar;
    private DoodleBarView doodleBar;
    private RotateBarView rotateBar;
    private EmojiBarView emojiBar;
    private TextBarView textBar;
    private TileShiftBarView tileShiftBar;
    private BeautyBarView beautyBar;
    private OtherBarView otherBar;
    private PhotoFrameView photoFrameView;
    private FrameBarView frameBar;
    private EditMagazineTempletBar magazineBar;
    /** 底部3个checkbox按钮 */
    private CheckableImageView adjustTab;
    private CheckableImageView filterTab;
    private CheckableImageView toolTab;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private ImageView shareIcon;
    /**
     * Bubble showing the seek-bar value while dragging; setProgressTint and resetProgressTint
     * recolour its background drawable.
     */
    private TextView progressText;// 拖动进度提示textview
    private ProgressBar magazineProgress;
    private View bottomPanel;
    private View toolbarBackground;
    private View mainBackground;
    private CircleProgressView saveProgressView;
    private View animatorView;
    /**
     * Created in bindListeners, so it stays null, and getLoadEmojiFinish stays false, until the
     * first image has decoded.
     */
    public StickerManager mStickerManager;

    private int watermarkId;
    /**
     * watermarkId indexes this array and watermarkSizes in parallel, so both must keep the same
     * length and order. Index 0 is the no-watermark choice, and any stored id outside 0 to length
     * minus 1 is reset to 1.
     */
    private final int[] watermarkDrawables = {
            R.drawable.no_watermark,
            R.drawable.water_mark,
            R.drawable.watermark_1,
            R.drawable.watermark_2,
            R.drawable.watermark_3,
            R.drawable.watermark_4,
            R.drawable.watermark_5,
            R.drawable.watermark_6
    };
    /**
     * Width and height pair for each watermark drawable. It is passed to WatermarkUtils both when
     * laying out the on-screen box and when burning the mark into the saved bitmap.
     */
    private final int[][] watermarkSizes = new int[][] {
            {196, 96},
            {200, 56},
            {236, 60},
            {258, 81},
            {194, 144},
            {114, 127},
            {245, 70},
            {260, 79}
    };
    /**
     * Created on first request by the getters below and reset on reuse, so a finished instance
     * plays again from the start.
     */
    private Animation bottomInAnim;
    private Animation topInAnim;
    private Animation bottomOutAnim;
    private Animation topOutAnim;
    private AlphaAnimation alphaInAnim;
    private AlphaAnimation alphaOutAnim;
    private ProgressDialog progressDialog;

    /**
     * True when PathUtils reports the source path as legacy. The watermark then starts at 0 (off)
     * unless one is confirmed in this session, and saved file names go through toLegacyFileName.
     */
    private boolean useLegacyPath;

    /**
     * From the "isPrivate" extra. It selects the private decoder, encrypted saving and the
     * PrivacyLock checks in onStart and onStop.
     */
    private boolean privateMode;
    /**
     * Created in initViews on the main thread; finishWithResult uses it to delay finishing by 2000
     * ms when share data is not loaded yet.
     */
    private Handler uiHandler;

    private ProgressDialog saveDialog;
    private AlertDialog shareDialog;

    // 记住当前图集的模板
    private ArrayList<CollageTempletEntry> magazineTemplets;
    // 记住编辑加载后的边框
    private Drawable frameDrawable;
    /**
     * Target size of the frame view computed by computeFrameViewSize; the default frame drawable
     * is scaled to it the first time the frame tool opens.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Index of the last magazine template chosen through magazineCallback. It indexes
     * magazineTemplets, which is group 1 of CollageTemplets.templetGroups, and is reported in
     * tracking on confirm.
     */
    private int magazineIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Read before anything else because the legacy-path check, decoding and saving all depend
        // on it.
        privateMode = intent.getBooleanExtra("isPrivate", false);

        // An ACTION_SEND launch carries the image in EXTRA_STREAM. Every other launch, and a send
        // without a stream, falls back to the Intent data Uri; with no Uri at all the activity
        // finishes at once.
        Uri uri = null;
        String action = intent.getAction();
        if (action != null && Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                uri = extras.getParcelable(Intent.EXTRA_STREAM);
            }
        }
        if (uri == null) {
            uri = intent.getData();
        }

        if (uri == null) {
            finish();
            return;
        }

        // Only the first matching action takes effect. An unknown or missing action leaves all
        // mode flags false, so the editor behaves as a plain edit that returns its result.
        if (action != null) { // 如果是分享的action都要和系统自带的编辑打点区分
            if (action.equals(Intent.ACTION_SEND)) {
                EventTracker.trackCustom("custom_others_share");
                launchedExternally = true;
            } else if (action.equals(Intent.ACTION_EDIT)) {
                EventTracker.trackCustom("custom_others_edit");
                launchedExternally = true;
            } else if (action.equals(ACTION_IMAGE_EDIT_AND_SHARE)) {
                isShareMode = true;
            } else if (action.equals(ACTION_IMAGE_EDIT_AND_PUBLISH)) {
                isPublishMode = true;
                // Publish mode also carries a function id, so applyLaunchFunction can open a tool
                // straight away; without the extra it opens the R.id.zo tab.
                functionId = intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
            } else if (action.equals(ACTION_PICK_TO_EDIT)) {
                isPickToEdit = true;
            } else if (action.equals(ACTION_PICK_TO_ADD_STICKER_EDIT)) {
                isAddStickerMode = true;
                stickerPackageName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
            } else if (action.equals(ACTION_PICK_TO_FUNCTION_EDIT)) {
                isFunctionEdit = true;
                functionId = intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
            }
        }

        // Any Throwable during bean creation, layout inflation or task start is only logged. If it
        // happens after setContentView, the activity stays open without an image.
        try {
            if (launchedExternally) {
                sourceBean = BitmapUtils.createBitmapBean(this, uri);
            } else {
                sourceBean = BitmapUtils.createBitmapBean(this, uri);
                if (sourceBean != null) {
                    // Only launches that are not send or edit honour the "degree" extra, with a
                    // default of 0; for those two, mDegree is whatever createBitmapBean set.
                    sourceBean.mDegree = intent.getIntExtra("degree", 0);
                }
            }
            if (sourceBean == null) {
                finish();
                return;
            }
            String path = sourceBean.mPath;
            // In private mode the legacy check runs on the path resolved from the Uri instead of
            // the bean path. initViews reads the result, so this must run before it.
            useLegacyPath = PathUtils.isLegacyPath(privateMode ? BitmapUtils.getPathFromUri(this, uri): path);

            setContentView(R.layout.ep);
            initViews();

            // Decoding runs off the main thread. editBitmap is written in doInBackground and first
            // read in onPostExecute, after which only the main thread uses it.
            AsyncTask<Void, Void, Void> decodeTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (privateMode) {
                        editBitmap = new EditDrawable(getResources(),
                                BitmapUtils.loadPrivateBitmap(sourceBean));
                    } else {
                        editBitmap = new EditDrawable(getResources(),
                                BitmapUtils.loadBitmap(sourceBean));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // A failed decode, or a layout that did not supply the crop view, shows the
                    // R.string.kn toast and closes. fitGpuViewSize below dereferences editBitmap,
                    // so this check must come first.
                    if (editBitmap == null || editBitmap.getBitmap() == null
                            || cropImageView == null) {
                        Toast.makeText(getApplicationContext(),
                                getResources()
                                        .getString(R.string.kn),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    gpuImageView.setScaleType(ScaleType.CENTER_INSIDE);
                    fitGpuViewSize();

                    // Posted so the new GPU view layout params apply before the image is set.
                    // bindListeners runs here, so none of the listeners it attaches exist until
                    // the image is ready.
                    gpuImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            cropImageView.setImageDrawable(editBitmap);
                            gpuImageView.setImage(editBitmap.getBitmap());
                            gpuImageView.setVisibility(View.VISIBLE);
                            bindListeners();

                        }
                    });
                }
            };

            decodeTask.execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        // Starts on the filter tab id. showOnlyCanvas and showToolBar are not called here, so the
        // first panel state comes from the layout itself.
        currentTool = R.id.zo;
        editContentContainer = (RelativeLayout) findViewById(R.id.g5);
        toolbarBackground = findViewById(R.id.yv);
        mainBackground = findViewById(R.id.z7);
        toolContainer = (ViewGroup) findViewById(R.id.za);

        cropImageView = (AnimationCropImageView) findViewById(R.id.hy);
        rotationImageView = (RotationImageView) findViewById(R.id.a07);
        beautyCoverView = (ImageView) findViewById(R.id.a06);
        animatorView = findViewById(R.id.hz);

        graffitoView = (GraffitoView) findViewById(R.id.a09);
        textCanvasView = (CanvasEditTextView) findViewById(R.id.a08);
        emojiCanvasView = (CanvasEditEmojiView) findViewById(R.id.ii);
        gpuImageView = (AdjustGPUImageView) findViewById(R.id.hx);
        gpuImageView.setVisibility(View.GONE);
        collageLayout = (CollageRelativeLayout) findViewById(R.id.a0_);

        hairColorView = (Color_view) findViewById(R.id.a0a);//染发
        bigEyesView = (BigEyesView) findViewById(R.id.a0d);//大眼
        tailImageView= (TailImageView) findViewById(R.id.a0e);//修身
        lipView = (LipView) findViewById(R.id.a0f);//唇彩
        photoFrameView = (PhotoFrameView) findViewById(R.id.a0b);//边框
        magazineLayout = (EditMagazineCollageRelativeLayout) findViewById(R.id.a0c);//图集
        guideView = (RelativeLayout) findViewById(R.id.a0z);
        // The guide view dismisses on tap only while the guide preference is on; dismissGuideView
        // then turns that preference off.
        if (AppPrefs.isBeautyGuideEnabled()) {
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGuideView();
                }
            });
        }
        filterBar = (FilterBarView) findViewById(R.id.a0j);

        bottomBarLayout = (LinearLayout) findViewById(R.id.yw);
        cancelButton = (ImageView) findViewById(R.id.yx);
        confirmButton = (ImageView) findViewById(R.id.i2);
        saveProgressView = (CircleProgressView) findViewById(R.id.i3);
        adjustTab = (CheckableImageView) findViewById(R.id.a03);
        filterTab = (CheckableImageView) findViewById(R.id.zo);
        toolTab = (CheckableImageView) findViewById(R.id.a04);
        shareIcon = (ImageView) findViewById(R.id.a05);
        bottomPanel = findViewById(R.id.sm);
        progressText = (TextView) findViewById(R.id.a0i);
        magazineProgress = (ProgressBar) findViewById(R.id.z_);

        // Worked cases: a legacy path gives 0, which turns the mark off; a stored 9 or -1 fails
        // the range check and becomes 1; a stored 3 stays 3 and turns the mark on.
        if (useLegacyPath) {
            watermarkId = 0;
        } else {
            watermarkId = PreferenceManager
                    .getDefaultSharedPreferences(ImageEditActivity.this)
                    .getInt(WATERMARK_PREF_KEY, 1);
        }
        if (watermarkId > watermarkDrawables.length - 1
                || watermarkId < 0) {
            watermarkId = 1;
        }
        if (watermarkId == 0) {
            watermarkEnabled = false;
        } else {
            watermarkEnabled = true;
        }
        // setWatermarkVisible posts to the crop view, so it can be called here even though
        // watermarkLayout is only looked up by initWatermark below.
        setWatermarkVisible(watermarkEnabled);

        pipContainer = (LinearLayout) findViewById(R.id.a0x);

        // Must follow the id selection because it picks the icon from watermarkId. It also
        // registers the layout listener that keeps the box aligned with the image.
        initWatermark();
        uiHandler = new Handler();

        // Magazine templates come from group 1; magazineCallback indexes into this list with the
        // index the bar reports.
        magazineTemplets = CollageTemplets.templetGroups.get(1);
        // Applies theme drawables to the tabs and the cancel and confirm buttons without null
        // checks, so it must stay after those views are found. No bar is inflated yet, so the bar
        // branches are all skipped.
        onThemeChanged();

    }

    /**
     * Runs once, from the post in onCreate, after editBitmap holds a decoded image; it also
     * creates the sticker manager and opens any tool requested at launch.
     */
    private void bindListeners() {
        watermarkLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        adjustTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        toolTab.setOnClickListener(this);

        // Touches on the GPU view go to the filter bar on the filter tab and to the beauty bar in
        // the beauty tool. For any other tool it returns false, so the event is not consumed.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                if (currentTool == R.id.zo) {
                    if (filterBar != null) {
                        filterBar.dealOnTouch(v, event);
                    }
                } else if (currentTool == R.id.a86) {
                    if (beautyBar != null) {
                        beautyBar.dealOnTouch(v, event);
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        // Posted so the crop view has laid out its new drawable before the watermark box is
        // measured against it.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                watermarkLayout.setVisibility(View.VISIBLE);
                if (editBitmap != null && watermarkLayout != null) {
                    layoutWatermarkFrame(
                            ViewRectUtils.getViewRect((View) cropImageView.getParent()),
                            getDrawableRect(cropImageView));
                }
            }
        });
        // getLoadEmojiFinish reports false until this manager exists and has finished loading. Its
        // load-finished callback closes the emoji bar's waiting dialog.
        mStickerManager = new StickerManager(this);
        mStickerManager.setStickerListener(new StickerListener() {

            @Override
            public void onLoadFinished() {
                if (emojiBar != null) {
                    emojiBar.dismissWaitingDialog();
                }
            }
        });

        // Gives the filter bar the decoded image to build previews from; confirms and tab switches
        // replace it later when editBitmap changes.
        filterBar.setBaseBitmap(editBitmap.getBitmap());

        // The R.id.a04 tab is selected before the emoji sub-tool so the tab checked states match.
        // The sticker package tab is opened here only if stickers have already loaded.
        if (isAddStickerMode && !TextUtils.isEmpty(stickerPackageName)) {
            selectTool(R.id.a04);
            selectTool(R.id.a85);
            if (getLoadEmojiFinish()) {
                emojiBar.dealSelectEmojiTab(stickerPackageName, true);
            }
        }
        applyLaunchFunction();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Reached when the sticker start helper reuses this instance through CLEAR_TOP and
            // SINGLE_TOP. Only the sticker action is handled: it switches to the emoji tool unless
            // already there, first discarding an unconfirmed filter preview. Any exception is
            // swallowed.
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)
                    && action.equals(ACTION_PICK_TO_ADD_STICKER_EDIT)) {
                isAddStickerMode = true;
                stickerPackageName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
                if (!TextUtils.isEmpty(stickerPackageName)) {
                    if (currentTool != R.id.a85) {
                        if (currentTool == R.id.zo) {// 取消数据变换操作
                            cancelCurrentTool();
                        }
                        selectTool(R.id.a04);
                        selectTool(R.id.a85);
                    }
                    if (getLoadEmojiFinish() && emojiBar != null) {
                        emojiBar.dealSelectEmojiTab(stickerPackageName, true);
                    }

                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the source bean and the private flag are saved. onRestoreInstanceState decodes the
        // source again, so edits confirmed before recreation are not kept.
        outState.putParcelable("bean", sourceBean);
        outState.putBoolean("isPrivate", privateMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring decodes synchronously on the main thread and forces the filter tab, so the tab
        // states, canvas, bar and source view are all reset to match.
        currentTool = R.id.zo;
        sourceBean = savedInstanceState.getParcelable("bean");
        privateMode = savedInstanceState.getBoolean("isPrivate", false);
        if (sourceBean == null) {
            finish();
            return;
        }
        try {
            if (privateMode) {
                editBitmap = new EditDrawable(getResources(),
                        BitmapUtils.loadPrivateBitmap(sourceBean));
            } else {
                editBitmap = new EditDrawable(getResources(),
                        BitmapUtils.loadBitmap(sourceBean));
            }
        } catch (OutOfMemoryError e) {
        }
        // If decoding failed or ran out of memory, editBitmap is null or has no bitmap, and the
        // activity closes.
        if (editBitmap == null || editBitmap.getBitmap() == null) {
            finish();
            return;
        }
        cropImageView.setImageDrawable(editBitmap);

        adjustTab.setChecked(false);
        filterTab.setChecked(true);
        toolTab.setChecked(false);
        setConfirmEnable(true);
        showOnlyCanvas(currentTool);
        showToolBar(currentTool);
        refreshSourceView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (shareIcon != null) {
            // The share icon is shown only while the magazine or the beauty feature is still
            // flagged new; selectTool clears those flags when the feature is opened.
            if (AppPrefs.isMagazineNew() || AppPrefs.isBeautyNew()) {
                shareIcon.setVisibility(View.VISIBLE);
            } else {
                shareIcon.setVisibility(View.GONE);
            }
        }

        // In private mode, PrivacyLock asks for verification again whenever onStop flagged that
        // the app left the foreground.
        if (privateMode) {
            if (PrivacyLock.needVerify) {
                PrivacyLock.verify(ImageEditActivity.this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Going to the background, rather than only to another activity of this app, arms the
        // privacy check for the next onStart.
        if (privateMode) {
            if (!ActivityHelper.isAppForeground(ImageEditActivity.this)) {
                PrivacyLock.needVerify = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume reports page "3" to EventTracker, including returns from the filter store
        // or other activities.
        EventTracker.trackPage("3");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are offered first to the picture-in-picture view and then to the emoji bar. An
        // empty branch means that handler consumed the result; only otherwise are the request
        // codes below checked.
        if ((pipProcessView != null)
                && pipProcessView
                .handleActivityResult(requestCode, resultCode, data)) {

        } else if (emojiBar != null && emojiBar.onSVipDialogActivityResult(requestCode, resultCode, data)) {

        } else if (requestCode == FilterStoreActivity.EDIT_FILTER_REQUESTCODE) {
            // Result code 123 with an "extra_name" extra means one filter was picked. The editor
            // moves to the filter tab, cancelling an open emoji tool first, and hands the result
            // on. Any other result only refreshes the filter list.
            if (resultCode == 123) {
                String stickerName = data.getStringExtra("extra_name");
                if (stickerName != null) {
                    if (currentTool != R.id.zo) {
                        if (currentTool == R.id.a85) {
                            cancelCurrentTool();
                        }
                        selectTool(R.id.zo);
                    }
                    if (filterBar != null) {
                        filterBar.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    filterBar.onRefreshActivityResult(requestCode, resultCode, data);
                }
            } else {
                // 滤鏡更新
                filterBar.onRefreshActivityResult(requestCode, resultCode, data);
            }

            // Store results can change the installed stickers too, so the sticker list and emoji
            // data are refreshed after either case.
            if (mStickerManager != null) {
                mStickerManager.refresh();
            }
            if (emojiBar != null) {
                emojiBar.checkEmojiData();
            }
        } else if (requestCode == 1009) {
            if (emojiBar != null) {
                emojiBar.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1007) {
            // A 1007 result shows the R.string.uf toast only when its "fail_entrance" extra is
            // 1008; other results with this code are ignored.
            if (data != null) {
                int fromEntrance = data.getIntExtra("fail_entrance", 0);
                if (fromEntrance == 1008) {
                    Toast.makeText(ImageEditActivity.this, R.string.uf,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void showSaveProgress() {
        // The dialog is created once and then reused. Cancelling it closes the editor, first
        // opening ChristmasActivity in share mode, unless the activity is already finishing.
        if (saveDialog == null) {
            saveDialog = DialogUtils.showProgressDialog(this, true, false);
            saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!isFinishing()) {
                        if (isShareMode) {
                            Intent intent = new Intent(ImageEditActivity.this, ChristmasActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            });
        } else {
            saveDialog.show();
        }
    }

    private void hideSaveProgress() {
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

    public void decryptImage(final Uri uri,
                             final ShareCallback callback, final boolean isPrivate) {
        // A null Uri reports a null file at once without any progress UI. Otherwise the file is
        // decrypted on the thread-pool executor behind the progress dialog, and the callback runs
        // on the main thread with whatever decryptToFile returned.
        if (uri == null) {
            if (callback != null) {
                callback.onFileReady(null);
            }
            return;
        }
        AsyncTask<Void, Integer, File> task = new AsyncTask<Void, Integer, File>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showSaveProgress();
                // showSaveProgress guarantees saveDialog exists; making it non-cancellable keeps
                // its cancel listener from finishing the activity while decryption runs.
                saveDialog.setCancelable(false);
            }

            @Override
            protected File doInBackground(Void... params) {
                return EncryptedFileManager
                        .decryptToFile(ImageEditActivity.this, uri, isPrivate);
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);
                hideSaveProgress();
                if (callback != null) {
                    callback.onFileReady(result);
                }
            }

        };
        // The thread-pool executor lets decryption run alongside other tasks instead of waiting
        // behind them in a serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel button asks before discarding confirmed edits. With nothing edited it leaves
        // at once, first opening ChristmasActivity in share mode.
        if (id == R.id.yx) {
            if (edited) {
                confirmExit();
            } else {
                if (isShareMode) {
                    startActivity(new Intent(ImageEditActivity.this, ChristmasActivity.class));
                }
                finish();
            }
        } else if (id == R.id.i2) {
            // Saving needs an edit, a watermark, publish or share mode; publish and share go ahead
            // even on an unedited image. The button is disabled first so a second tap cannot start
            // a second save.
            if ((edited || watermarkEnabled || isPublishMode || isShareMode)
                    && editBitmap != null) {
                confirmButton.setEnabled(false);
                // Album directory for normal and private saves; publish mode ignores it and writes
                // to the publish directory instead.
                String albumPath = MediaUtils.getAlbumPath();

                if (watermarkEnabled) {
                    EventTracker.trackCustomValue(
                            "custom_edit_save_watermark", "1"); // 1
                                                                            // for
                                                                            // watermark
                                                                            // on,
                                                                            // 0
                                                                            // for
                                                                            // off
                    EventTracker.trackCustomValue(
                            "custom_save_watermark_name",
                            watermarkId + "");
                } else {
                    EventTracker.trackCustomValue(
                            "custom_edit_save_watermark", "0");
                }

                // Normal saves start loading share data now, ahead of finishWithResult, which
                // checks isShareDataLoaded. Publish and share modes skip this preload.
                if (!isPublishMode && !isShareMode) {
                    ShareImageManager.getInstance().loadShareData(ImageEditActivity.this, false);
                }

                if (isPublishMode) {
                    AsyncTask<String, Integer, Boolean> saveTask = createShareTask();
                    saveTask.execute();
                } else {
                    // Private saves pass the current time in milliseconds as the title and leave
                    // the file naming to EncryptedFileManager. Public saves build a "zcamera-"
                    // name from BitmapUtils.formatTime of the same clock.
                    if (privateMode) {
                        AsyncTask<String, Integer, Boolean> saveTask = createSaveTask();
                        saveTask.execute(new String[] { albumPath,
                                System.currentTimeMillis() + "", });

                    } else {
                        String fileName = "zcamera-"
                                + BitmapUtils
                                .formatTime(System.currentTimeMillis())
                                + ".jpg";
                        String title;
                        if (useLegacyPath) {
                            title = PathUtils.toLegacyFileName(fileName);
                        } else {
                            title = fileName;
                        }
                        AsyncTask<String, Integer, Boolean> saveTask = createSaveTask();
                        saveTask.execute(new String[] { albumPath, title });
                    }

                }
                EventTracker.trackClick("lib_cli_save");
            }

        } else if (id == R.id.i1) {// 取消操作
            cancelCurrentTool();
        } else if (id == R.id.rl) {// 点击了确认按钮
            confirmCurrentTool();
        } else if (id == R.id.a0g) {
            EventTracker.trackClick("lib_cli_watermark");
            if (currentTool != R.id.a0h) {
                currentTool = R.id.a0h;
                showToolBar(R.id.a0h);
                setConfirmEnable(true);
                showInsideBottomBarWithName(R.string.m7);

                if (watermarkId == 0) {
                    watermarkView
                            .setImageResource(R.drawable.watermark_default);
                }
                updateWatermarkLayout();
            }
        } else { // 底部选项卡切换
            selectTool(id);

        }
    }

    /**
     * Undoes the preview of the active tool and returns to its tab. Most branches end in
     * filterCallback.onCancel, which shows editBitmap again and drops pendingBitmap. The frame,
     * magazine, mirror and watermark branches restore their own state instead. The beauty bar may
     * veto the cancel, and then nothing else changes.
     */
    private void cancelCurrentTool() { // 主线程调用
        if (currentTool == R.id.a03) {
            getAdjustBar().cancelFilter();
            filterCallback.onCancel();
        } else if (currentTool == R.id.zo) {
            // The filter preview is reset before onCancel puts the confirmed image back into the
            // crop view.
            filterBar.reset();
            filterCallback.onCancel();
        } else if (currentTool == R.id.a84) {
            filterCallback.onCancel();
        } else if (currentTool == R.id.zm) {
            if (rotateBar != null) {
                rotateBar.restore();
            }
            filterCallback.onCancel();
        } else if (currentTool == R.id.a85) {
            if (emojiBar != null &&
                    emojiBar.getEmojiPanelButNotInit() != null) {
                emojiBar.setEmojiPanelVisible(false, false);
                emojiBar.restore(true);
            }
            emojiCanvasView.reset();
            filterCallback.onCancel();
        } else if (currentTool == R.id.a88) {
            graffitoView.reset();
            filterCallback.onCancel();
        } else if (currentTool == R.id.a89) {
            getTileShiftBar().cancel();
            filterCallback.onCancel();
            EventTracker.trackClick("lib_tt_cancel");
        } else if (currentTool == R.id.a8_) {
            textCanvasView.reset();
            filterCallback.onCancel();
        } else if (currentTool == R.id.a8b) {
            if (frameBar != null) {
                // Passing false tears down only this visit's frame state; onDestroy passes true
                // when the activity itself ends.
                frameBar.onDestroy(false);
            }

        } else if (currentTool == R.id.a8c) {
            if (magazineBar != null) {
                magazineBar.onDestroy(false);
            }
        } else if (currentTool == R.id.a86) {
            // onCancelClick returning false aborts the whole cancel, leaving the beauty tool, the
            // panels and the save button unchanged.
            if (!beautyBar.onCancelClick()) {
                return;
            }
            // Re-fits the GPU view to the image currently shown by the crop view when leaving
            // beauty.
            syncGpuViewSize();
            filterCallback.onCancel();
        } else if (currentTool == R.id.a0h) {
            // Once a watermark was confirmed in this session, the stored choice is used even for
            // legacy paths. Before that, a legacy path always reverts to 0, matching initViews.
            if (watermarkChanged) {
                watermarkId = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt(WATERMARK_PREF_KEY, 1);
            } else {
                if (useLegacyPath) {
                    watermarkId = 0;
                } else {
                    watermarkId = PreferenceManager.getDefaultSharedPreferences(this)
                            .getInt(WATERMARK_PREF_KEY, 1);
                }
            }
            // Same range guard as initViews: a stored id outside the table becomes 1.
            if (watermarkId > watermarkDrawables.length - 1
                    || watermarkId < 0) {
                watermarkId = 1;
            }
            if (watermarkId == 0) {
                watermarkEnabled = false;
                watermarkView
                        .setImageResource(R.drawable.add_watermark_selector);
            } else {
                watermarkEnabled = true;
                watermarkView.setImageResource(watermarkDrawables[watermarkId]);
            }
            updateWatermarkLayout();
        } else if (currentTool == R.id.zn) {
            mirrorBar.reset();
        } else {
            filterCallback.onCancel();
        }
        // 重置currentTool
        int oldTool = currentTool;
        // Sub-tools return to the R.id.a04 tab. The watermark tool returns to whichever tab is
        // checked and stays R.id.a0h if none is. The adjust and filter tabs stay where they are.
        if (currentTool != R.id.a03 && currentTool != R.id.zo) {
            if (currentTool == R.id.a0h) {// 从一级菜单不能到二级菜单水印的逻辑,



                if (adjustTab.isChecked()) {
                    currentTool = R.id.a03;
                } else if (filterTab.isChecked()) {
                    currentTool = R.id.zo;
                } else if (toolTab.isChecked()) {
                    currentTool = R.id.a04;
                }
            } else {
                currentTool = R.id.a04;
            }
        }
        // oldTool is needed because currentTool has already moved back to a tab;
        // picture-in-picture cleanup runs only when leaving that tool.
        if (oldTool == R.id.a8a) {
            if (pipProcessView != null) {
                pipProcessView.onCancel();
            }
        }
        showOnlyCanvas(currentTool);
        showToolBar(currentTool);
        showBottomBar(true, 1);
        // In normal mode the save button is usable only with a confirmed edit or an active
        // watermark; updateSaveButton keeps it enabled in share and publish modes regardless.
        if (edited || watermarkEnabled) {
            updateSaveButton(true);
        } else {
            updateSaveButton(false);
        }
    }

    /**
     * Set on the first watermark confirm. From then on, cancelling the watermark tool restores the
     * stored index even when the source path is legacy.
     */
    private boolean watermarkChanged = false;

    /**
     * Commits the active tool's result into editBitmap. When a result bitmap is non-null and not
     * the current one, it is wrapped in a new EditDrawable, shown, and swapped in after the old
     * drawable is released; otherwise the old image is shown again. edited is set even when the
     * bitmap came back unchanged.
     */
    private void confirmCurrentTool() {// 主线程调用
        if (currentTool == R.id.a03) {
            // The adjusted bitmap is read before cancelFilter clears the adjust filter, and
            // deleteImage then drops the GPU copy; refreshSourceView sets the new image again
            // afterwards.
            Bitmap bitmap = gpuImageView.getCurrentBitmap();
            getAdjustBar().cancelFilter();
            gpuImageView.getGPUImage().deleteImage();
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;

            } else {
                cropImageView.setImageDrawable(editBitmap);
            }
            edited = true;

        } else if (currentTool == R.id.zo) {
            // Renders editBitmap through a fresh instance of the selected filter rather than
            // reading the preview. The filter bar's base is then pointed at the committed image so
            // its next previews start from it.
            Bitmap bitmap = gpuImageView.getCurrentBitmap(
                    editBitmap.getBitmap(), filterBar.newCurrentFilter());
            gpuImageView.getGPUImage().deleteImage();
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;
            } else {
                cropImageView.setImageDrawable(editBitmap);
            }
            filterBar.reset();
            Bitmap baseBitmap = filterBar.getBaseBitmap();
            if (baseBitmap == null || baseBitmap != editBitmap.getBitmap()) {
                filterBar.setBaseBitmap(editBitmap.getBitmap());
            }
            edited = true;

            EventTracker
                    .trackClickValue("lib_cli_filter_save",
                            getCurrentFilterName());
        } else if (currentTool == R.id.a84) {// 裁剪
            // syncGpuViewSize is posted, so it measures the crop view after the new drawable below
            // is set. The cropped result goes through toMutableBitmap before it becomes
            // editBitmap.
            syncGpuViewSize();
            Bitmap bitmap = cropImageView.getCroppedImage();
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                Bitmap mutableBmp = BitmapUtils
                        .toMutableBitmap(bitmap);

                EditDrawable newDrawable = new EditDrawable(getResources(), mutableBmp);
                cropImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;
            } else {
                cropImageView.setImageDrawable(editBitmap);
            }
            edited = true;

        } else if (currentTool == R.id.zm) {
            syncGpuViewSize();
            // The rotated bitmap is read before rotateBar.restore resets the bar. The rotation
            // view also gets the new drawable so it shows the committed image.
            Bitmap bitmap = rotationImageView.getCurrentBitmap();
            if (rotateBar != null) {
                rotateBar.restore();
            }
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);

                rotationImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;
            } else {
                cropImageView.setImageDrawable(editBitmap);
            }
            edited = true;

        } else if (currentTool == R.id.a85) {
            // The emoji panel is closed first in both outcomes. Stickers are merged only when the
            // emoji bar reports something to save, and the destination bitmap is read before reset
            // clears the canvas.
            if (emojiBar != null &&
                    emojiBar.getEmojiPanelButNotInit() != null) {
                emojiBar.setEmojiPanelVisible(false, false);
                emojiBar.restore(true);
            }

            if (emojiBar != null && emojiBar.getEmojiIsNeedSave()) {// 去确认
                Bitmap bitmap = emojiCanvasView.getDstBitmap();
                emojiCanvasView.reset();
                if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                    EditDrawable newDrawable = new EditDrawable(
                            getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    emojiCanvasView.setImageBitmap(bitmap);

                    if (editBitmap != null) {
                        editBitmap.release();
                    }
                    editBitmap = newDrawable;
                } else {
                    cropImageView.setImageDrawable(editBitmap);
                }
                edited = true;

            } else {
                emojiCanvasView.reset();
            }

        } else if (currentTool == R.id.a88) {
            // The doodle result is taken before graffitoView.reset, which runs only after the
            // swap.
            Bitmap bitmap = graffitoView.getContentBitmap();
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;
            } else {
                cropImageView.setImageDrawable(editBitmap);
            }
            graffitoView.reset();
            edited = true;

        } else if (currentTool == R.id.a89) {
            // The blur mode is logged from the GPU view's state before deleteImage drops its
            // image; the tilt-shift bar is cancelled only after the result was taken.
            Bitmap bitmap = gpuImageView.getCurrentBitmap();
            if (gpuImageView.isSelectiveBlurEnable()) {
                EventTracker.trackClick("lib_tt_radial");
            } else if (gpuImageView.isTiltShiftEnable()) {
                EventTracker.trackClick("lib_tt_linear");
            }
            gpuImageView.getGPUImage().deleteImage();
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;
            } else {
                cropImageView.setImageDrawable(editBitmap);
            }

            getTileShiftBar().cancel();

            edited = true;

        } else if (currentTool == R.id.a8_) {
            // Text follows the emoji pattern: the composed bitmap is read before reset, and
            // nothing is merged when the text bar reports nothing to save.
            if (textBar != null && textBar.getTextIsNeedSave()) {// 判断是否有要保存的文字
                Bitmap bitmap = textCanvasView.getDstBitmap();
                textCanvasView.reset();
                if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                    EditDrawable newDrawable = new EditDrawable(
                            getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    textCanvasView.setImageBitmap(bitmap);

                    if (editBitmap != null) {
                        editBitmap.release();
                    }
                    editBitmap = newDrawable;
                } else {
                    cropImageView.setImageDrawable(editBitmap);
                }
                edited = true;
            } else {
                textCanvasView.reset();
            }

        } else if (currentTool == R.id.a0h) {
            if (watermarkId == 0) {
                watermarkView
                        .setImageResource(R.drawable.add_watermark_selector);
            } else {
                watermarkView.setImageResource(watermarkDrawables[watermarkId]);
            }
            updateWatermarkLayout();

            // The chosen index is stored with commit, which writes synchronously; watermarkChanged
            // makes later cancels restore this stored value instead of reverting a legacy path to
            // 0.
            PreferenceManager
                    .getDefaultSharedPreferences(ImageEditActivity.this).edit()
                    .putInt(WATERMARK_PREF_KEY, watermarkId).commit();
            watermarkChanged = true;
        } else if (currentTool == R.id.a86) {
            // onConfirmClick returning false aborts the confirm, so the beauty tool stays open and
            // editBitmap is untouched.
            if (!beautyBar.onConfirmClick()) {
                return;
            }
            Bitmap bitmap = beautyBar.getCurrentBitmap();
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;
            } else {
                cropImageView.setImageDrawable(editBitmap);
            }

            beautyBar.reset();

            edited = true;

        } else if (currentTool == R.id.zn) {
            syncGpuViewSize();
            // The mirrored result is read from collageLayout as one bitmap, so the templet, ratio
            // and background chosen there all become part of editBitmap.
            Bitmap bitmap = collageLayout.getCollageBitmap();
            if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = newDrawable;
            } else {
                cropImageView.setImageDrawable(editBitmap);
            }
            mirrorBar.reset();
            edited = true;

        } else if (currentTool == R.id.a8a) {
            // Picture-in-picture commits asynchronously: onSave starts processing, and
            // PipCallback.onProcessDone in showPipBar swaps the bitmap and sets edited later.
            pipProcessView.onSave();
        } else if (currentTool == R.id.a8b) {
            if (frameBar != null) {
                // The frame result is built from frameDrawable, the scaled frame currently shown;
                // the view and the bar are reset before the swap.
                Bitmap bitmap = photoFrameView
                        .getDestBitmap(frameDrawable);
                photoFrameView.reset();

                if (frameBar != null) {
                    frameBar.onDestroy(false);
                }
                if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                    EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    if (editBitmap != null) {
                        editBitmap.release();
                    }
                    editBitmap = newDrawable;
                } else {
                    cropImageView.setImageDrawable(editBitmap);
                }

                edited = true;
                EventTracker.trackClick("lib_save_cli_frame");
            }
        } else if (currentTool == R.id.a8c) {
            syncGpuViewSize();
            if (magazineLayout != null) {
                // Magazine confirms only when the magazine layout exists; the bar is torn down
                // with false after the swap, and magazineIndex is reported.
                Bitmap bitmap = magazineLayout.getCollageBitmap();
                if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                    EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    if (editBitmap != null) {
                        editBitmap.release();
                    }
                    editBitmap = newDrawable;
                } else {
                    cropImageView.setImageDrawable(editBitmap);
                }
                if (magazineBar != null) {
                    magazineBar.onDestroy(false);
                }

                edited = true;
                EventTracker.trackClick("lib_save_cli_magazine");
                EventTracker.trackCustomValue("edit_cli_magazine_confirm",
                        "" + magazineIndex);
            }
        } else {
            // Tools without their own branch commit whatever pendingBitmap holds.
            filterCallback.onConfirm();
        }
        // 重置currentTool
        if (currentTool != R.id.a03 && currentTool != R.id.zo) {
            if (currentTool == R.id.a0h) {
                if (adjustTab.isChecked()) {
                    currentTool = R.id.a03;
                } else if (filterTab.isChecked()) {
                    currentTool = R.id.zo;
                } else if (toolTab.isChecked()) {
                    currentTool = R.id.a04;
                }
            } else {
                currentTool = R.id.a04;
            }
        }
        // refreshSourceView runs with the tab id just restored, so after a sub-tool it reloads the
        // GPU view from the new editBitmap.
        showToolBar(currentTool);
        refreshSourceView();
        showOnlyCanvas(currentTool);
        showBottomBar(true, 1);
        if (edited || watermarkEnabled) {
            updateSaveButton(true);
        } else {
            updateSaveButton(false);
        }
    }

    /**
     * Switches to a tab or sub-tool; selecting the current id again does nothing. Tab ids only
     * change the visible bar and the checked states, while sub-tool ids also show the inside bar
     * with a name, the matching canvas and the current image.
     */
    private void selectTool(int id) {// 切换不同tab
        if (currentTool != id) {
            currentTool = id;
            if (currentTool == R.id.a03) {
                EventTracker.trackClick("lib_cli_adjust");
                showToolBar(currentTool);
                adjustTab.setChecked(true);
                filterTab.setChecked(false);
                toolTab.setChecked(false);
                setConfirmEnable(true);

            } else if (currentTool == R.id.zo) {
                EventTracker.trackClick("lib_cli_filter");
                showToolBar(currentTool);
                adjustTab.setChecked(false);
                filterTab.setChecked(true);
                toolTab.setChecked(false);
                setConfirmEnable(true);

                // The filter bar's base bitmap is replaced only when editBitmap has changed since
                // it was last set.
                Bitmap baseBitmap = filterBar.getBaseBitmap();
                if (baseBitmap == null || baseBitmap != editBitmap.getBitmap()) {
                    filterBar.setBaseBitmap(editBitmap.getBitmap());
                }

            } else if (currentTool == R.id.a04) {
                EventTracker.trackClick("lib_cli_others");
                showToolBar(currentTool);
                adjustTab.setChecked(false);
                filterTab.setChecked(false);
                toolTab.setChecked(true);
                setConfirmEnable(true);
                if (shareIcon != null) {
                    shareIcon.setVisibility(View.GONE);
                }

            } else {
                // Crop, blur, mirror, picture-in-picture, frame and magazine let the user confirm
                // at once; rotate, emoji, doodle, text and beauty start with confirm disabled.
                if (currentTool == R.id.a84) {
                    EventTracker.trackClick("lib_cli_cut");
                    showInsideBottomBarWithName(R.string.kc);
                    setConfirmEnable(true); // 裁剪功能可直接点击确认

                } else if (currentTool == R.id.zm) {
                    EventTracker.trackClick("lib_cli_spin");
                    showInsideBottomBarWithName(R.string.kr);
                    setConfirmEnable(false);

                } else if (currentTool == R.id.a85) {
                    EventTracker.trackClick("lib_cli_emoji");
                    showInsideBottomBarWithName(R.string.ku);
                    setConfirmEnable(false);

                } else if (currentTool == R.id.a88) {
                    EventTracker.trackClick("lib_cli_doodle");
                    showInsideBottomBarWithName(R.string.ke);
                    setConfirmEnable(false);

                } else if (currentTool == R.id.a89) {
                    EventTracker.trackClick("lib_cli_tiltshift");
                    showInsideBottomBarWithName(R.string.k4);
                    setConfirmEnable(true); // 模糊可直接点击确认

                } else if (currentTool == R.id.a8_) {
                    EventTracker.trackClick("lib_cli_addtext");
                    showInsideBottomBarWithName(R.string.kz);
                    setConfirmEnable(false);

                } else if (currentTool == R.id.a86) {
                    EventTracker.trackClick("lib_cli_beauty");
                    showInsideBottomBarWithName(com.retipuj.R.style.Base_V21_Theme_AppCompat_Light_Dialog);
                    setConfirmEnable(false);
                    // Opening beauty clears its new flag and stops the bar animation; the share
                    // icon hides once neither beauty nor magazine is still flagged new.
                    if (otherBar != null && AppPrefs.isBeautyNew()) {
                        AppPrefs.setBeautyNew(false);
                        otherBar.stopBeautyAnimation();
                    }
                    if (!(AppPrefs.isMagazineNew() || AppPrefs.isBeautyNew())) {
                        if (shareIcon != null) {
                            shareIcon.setVisibility(View.GONE);
                        }
                    }

                } else if (currentTool == R.id.zn) {
                    EventTracker.trackClick("lib_cli_mirror");
                    showInsideBottomBarWithName(R.string.kp);
                    setConfirmEnable(true); // 镜像功能可直接点击确认

                    if (mirrorBar != null) {
                        // The mirror bar is rebased only when editBitmap has changed since the bar
                        // last saw it.
                        if (mirrorBar.getBaseBitmap() != editBitmap.getBitmap()) {
                            mirrorBar.setBaseBitmap(editBitmap.getBitmap());
                        }
                    }
                } else if (currentTool == R.id.a8a) {
                    EventTracker.trackClick("lib_cli_pip");
                    showInsideBottomBarWithName(R.string.kq);
                    setConfirmEnable(true);
                } else if (currentTool == R.id.a8b) {
                    EventTracker.trackClick("lib_cli_frame");
                    showInsideBottomBarWithName(R.string.ko);
                    setConfirmEnable(true);

                    // 如果还没有计算frame的bitmap
                    computeFrameViewSize();
                    // The frame view is resized on every entry, but the default frame drawable is
                    // scaled only the first time; later entries keep the frame last chosen through
                    // frameCallback.
                    if (frameDrawableNeeded) {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.frame_m);
                        frameDrawable = BitmapUtils.scaleDrawable(drawable, frameWidth,
                                frameHeight);

                        photoFrameView.setBackgroundDrawable(frameDrawable);
                        frameDrawableNeeded = false;
                    }

                } else if (currentTool == R.id.a8c) {
                    EventTracker.trackClick("lib_cli_magazine");
                    showInsideBottomBarWithName(R.string.x4);

                    setConfirmEnable(true);

                    if (otherBar != null && AppPrefs.isMagazineNew()) {
                        AppPrefs.setMagazineNew(false);
                        otherBar.stopMagazineAnimation();
                    }

                    if (!(AppPrefs.isMagazineNew() || AppPrefs.isBeautyNew())) {
                        if (shareIcon != null) {
                            shareIcon.setVisibility(View.GONE);
                        }
                    }

                }
                // Sub-tools end by showing their canvas and bar and then loading editBitmap into
                // the canvas for currentTool.
                showOnlyCanvas(currentTool);
                showToolBar(currentTool);
                refreshSourceView();
            }
        }

    }

    /**
     * Cleared after the default frame is first scaled and applied, so reopening the frame tool
     * keeps the previously chosen frame.
     */
    private boolean frameDrawableNeeded = true;

    /**
     * Sizes the GPU view to the image as the crop view currently draws it. It is posted so it
     * reads the crop view after pending layout. If there is no drawable or the scale is still
     * zero, the size is computed from the screen instead.
     */
    private void syncGpuViewSize() { // 主线程调用
        // 让gpuImageView宽高与图片实际显示大小一致
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                float[] size = getCurrentSize(cropImageView);
                if (size[0] != 0 && size[1] != 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpuImageView
                            .getLayoutParams();
                    params.width = (int) size[0];
                    params.height = (int) size[1];
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    gpuImageView.setLayoutParams(params);
                } else {
                    fitGpuViewSize();
                }


            }
        });
    }

    /**
     * Fits imageSize inside the crop view's current size, keeping its aspect ratio. Example: a
     * 1080x1500 view and a 2000x1000 image give 2.0, which is at least 0.72, so width stays 1080
     * and height becomes (int)(1080/2000*1000+0.5) = 540.
     */
    public void resetGPUImageView(int[] imageSize) {
        int maxWidth = cropImageView.getWidth();
        int maxHeight = cropImageView.getHeight();
        int w = imageSize[0];
        int h = imageSize[1];
        if (w * 1.0f / h >= maxWidth * 1.0f / maxHeight) {
            maxHeight = (int) (maxWidth * 1.0f / w * h + 0.5f);
        } else {
            maxWidth = (int) (maxHeight * 1.0f / h * w + 0.5f);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        params.width = maxWidth;
        params.height = maxHeight;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gpuImageView.setLayoutParams(params);
    }

    /**
     * 获取编辑部分应该占的大小
     */
    private void computeFrameViewSize() {
        // Limits are the screen minus twice R.dimen.gm across, and minus twice R.dimen.gn plus
        // R.dimen.ga and R.dimen.gy down; the derived side gets one extra pixel. Example: limits
        // 1000x1400 and a 3000x2000 image: 1.5 is at least 0.71, so width is 1000 and height
        // (int)(666.7+0.5)+1 = 668.
        Resources res = getResources();
        int imgWidth = editBitmap.getBitmap().getWidth();
        int imgHeight = editBitmap.getBitmap().getHeight();
        int maxWidth = BitmapUtils.screenWidth
                - res.getDimensionPixelSize(R.dimen.gm) * 2;
        int maxHeight = BitmapUtils.screenHeight
                - res.getDimensionPixelSize(R.dimen.gn)
                * 2
                - res.getDimensionPixelSize(R.dimen.ga)
                - res.getDimensionPixelSize(R.dimen.gy);

        if (imgWidth * 1.0f / imgHeight >= maxWidth * 1.0f / maxHeight) {
            frameWidth = maxWidth;
            frameHeight = (int) (frameWidth * 1.0f / imgWidth * imgHeight + 0.5f) + 1;
        } else {
            frameHeight = maxHeight;
            frameWidth = (int) (frameHeight * 1.0f / imgHeight * imgWidth + 0.5f) + 1;
        }

        ViewGroup.LayoutParams params = photoFrameView.getLayoutParams();
        params.width = frameWidth;
        params.height = frameHeight;
        photoFrameView.setLayoutParams(params);
    }

    /**
     * 编辑gpuImageView宽高跟图片实际显示大小一致
     */
    private void fitGpuViewSize() {
        // Same limits as computeFrameViewSize, without the extra pixel, applied to the GPU view
        // before the crop view has laid out. Example: limits 1000x1400 and a 1000x2000 image: 0.5
        // is below 0.71, so height stays 1400 and width becomes (int)(700+0.5) = 700.
        Resources res = getResources();
        int imgWidth = editBitmap.getBitmap().getWidth();
        int imgHeight = editBitmap.getBitmap().getHeight();
        int maxWidth = BitmapUtils.screenWidth
                - res.getDimensionPixelSize(R.dimen.gm) * 2;
        int maxHeight = BitmapUtils.screenHeight
                - res.getDimensionPixelSize(R.dimen.gn)
                * 2
                - res.getDimensionPixelSize(R.dimen.ga)
                - res.getDimensionPixelSize(R.dimen.gy);
        if (imgWidth * 1.0f / imgHeight >= maxWidth * 1.0f / maxHeight) {
            maxHeight = (int) (maxWidth * 1.0f / imgWidth * imgHeight + 0.5f);
        } else {
            maxWidth = (int) (maxHeight * 1.0f / imgHeight * imgWidth + 0.5f);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        params.width = maxWidth;
        params.height = maxHeight;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gpuImageView.setLayoutParams(params);
    }

    /**
     * In share and publish modes the button always ends up enabled with the share icon, so an
     * unedited image can still be shared; only normal mode greys it out.
     */
    private void updateSaveButton(boolean enable) {// 更新最右上角确认按钮是否置灰
        if (enable) {
            confirmButton.setEnabled(true);
            if (!isShareMode && !isPublishMode) {
                confirmButton
                        .setImageDrawable(getThemeDrawable(
                                R.drawable.image_edit_button_selector,
                                R.drawable.save_icon));
            } else {
                confirmButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
            }
        } else {
            confirmButton.setEnabled(false);
            if (!isShareMode && !isPublishMode) {
                confirmButton.setImageDrawable(getThemeDrawable(R.drawable.save_icon_unenable));
            } else {
                confirmButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
                confirmButton.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing until the inside bar has been inflated.
     */
    public void setConfirmEnable(boolean flag) {
        if (insideBottomBar != null) {
            insideBottomBar.setConfirmEnable(flag);
        }
    }

    @Override
    public void showBottomBar(boolean value, int type) { // 切换导航栏
        // Swaps the main bottom bar and the inside bar with slide animations, but only when the
        // target bar is hidden; if the inside bar is already up, only its type changes. Type 1
        // goes with a name and type 2 with a progress value.
        if (insideBottomBar == null) {
            initInsideBar();
        }
        if (value && bottomBarLayout.getVisibility() == View.GONE) {
            bottomBarLayout.setVisibility(View.VISIBLE);
            insideBottomBar.setVisibility(View.GONE);
            bottomBarLayout.startAnimation(getBottomIn());
            insideBottomBar.startAnimation(getTopOut());
        } else if (!value && insideBottomBar.getVisibility() == View.GONE) {
            insideBottomBar.setType(type);
            insideBottomBar.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.GONE);
            bottomBarLayout.startAnimation(getBottomOut());
            insideBottomBar.startAnimation(getTopIn());
        } else if (!value) {
            insideBottomBar.setType(type);
        }

        // The watermark box shows with the main bar and hides with the inside bar, except in the
        // watermark tool, where it stays visible to preview the choice.
        if (value) {
            setWatermarkVisible(true);
        } else if (currentTool != R.id.a0h) {
            setWatermarkVisible(false);
        }
    }

    @Override
    public void showInsideBottomBarWithName(String name) {
        if (insideBottomBar == null) {
            initInsideBar();
        }
        insideBottomBar.setNameText(name);
        showBottomBar(false, 1);
    }

    public void showInsideBottomBarWithName(int stringResId) {
        if (insideBottomBar == null) {
            initInsideBar();
        }
        insideBottomBar.setNameText(stringResId);
        showBottomBar(false, 1);
    }

    @Override
    public void showInsideBottomBarWithProgress(int progress, int color) {
        if (insideBottomBar == null) {
            initInsideBar();
        }
        // The given colour tints both the seek bar and the progress bubble; the overload below
        // resets both to the default and emphasis colours.
        insideBottomBar.setSeekBarColor(color);
        setProgressTint(color);
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    public void showInsideBottomBarWithProgress(int progress) {
        if (insideBottomBar == null) {
            initInsideBar();
        }
        insideBottomBar.setSeekBarDefaultColor();
        resetProgressTint(getEmphasisColor());
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    @Override
    public int getSeekBarProgress() {
        // Reads insideBottomBar directly, so it may only be called after a show method has
        // inflated the inside bar.
        return insideBottomBar.getProgress();
    }

    /**
     * Shared by the inside bar's seek bar; created together with that bar in initInsideBar.
     */
    private NumSeekBarListener insideProgressListener;

    @Override
    protected void applyFilter(GPUImageFilter filter) {
        // Hooks from AbsMediaEditActivity: filters and render requests go to the GPU view, which
        // stays null only until initViews has run.
        if (gpuImageView != null) {
            gpuImageView.setFilter(filter);
        }
    }

    @Override
    protected void requestFilterRender() {
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    private void initInsideBar() {
        // A ViewStub can be inflated only once, which is why every caller checks insideBottomBar
        // for null before calling this.
        ViewStub insideBottomBarViewStub = (ViewStub) findViewById(R.id.z6);
        insideBottomBar = (BottomInsideBarView) insideBottomBarViewStub
                .inflate();

        insideProgressListener = new NumSeekBarListener() {
            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                // While the seek bar is dragged, the tool bar fades out and bottomPanel, which
                // holds the progress bubble, shows instead; releasing reverses this.
                toolContainer.startAnimation(getAlphaIn());
                toolContainer.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                toolContainer.startAnimation(getAlphaOut());
                toolContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
            }

            // 底部进度条进度改变时被调用
            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress,
                          boolean fromUser) {
                progressText.setText("" + progress);
                if (fromUser) { // 判断改变进度条原因，是用户拖拽还是更改progress值
                    // Routing follows currentTool, so progress reaches only the filter, adjust or
                    // blur bar that is active; other tools only see the bubble text change.
                    if (currentTool == R.id.zo) {
                        filterBar.onProgressChange(progress);
                    } else if (currentTool == R.id.a03) {
                        adjustBar.onProgressChange(progress);
                    } else if (currentTool == R.id.a89) {
                        tileShiftBar.onProgressChange(progress);
                    }
                }
            }
        };
        insideBottomBar.setOnProgressChangeListener(insideProgressListener);
        insideBottomBar.setOnClickListener(this);
    }

    /**
     * Each getter builds its animation once and resets it on later calls so the same instance can
     * start again.
     */
    public Animation getBottomIn() {
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.k);
        } else {
            bottomInAnim.reset();
        }
        return bottomInAnim;
    }

    public Animation getBottomOut() {
        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.l);
        } else {
            bottomOutAnim.reset();
        }
        return bottomOutAnim;
    }

    public Animation getTopIn() {
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this, R.anim.a8);
        } else {
            topInAnim.reset();
        }
        return topInAnim;
    }

    public Animation getTopOut() {
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(this, R.anim.a9);
        } else {
            topOutAnim.reset();
        }
        return topOutAnim;
    }

    /**
     * The fades run 180 ms and are created in code instead of loaded from resources.
     */
    public Animation getAlphaIn() {
        if (alphaInAnim == null) {
            alphaInAnim = new AlphaAnimation(0, 1);
            alphaInAnim.setDuration(180L);
        } else {
            alphaInAnim.reset();
        }
        return alphaInAnim;
    }

    public Animation getAlphaOut() {
        if (alphaOutAnim == null) {
            alphaOutAnim = new AlphaAnimation(1, 0);
            alphaOutAnim.setDuration(180L);
        } else {
            alphaOutAnim.reset();
        }
        return alphaOutAnim;
    }

    // ///////////////////////////////水印///////////////////////////////////////
    private boolean watermarkEnabled = false;

    /**
     * Picks the icon for the current watermarkId and re-lays out the watermark box whenever the
     * crop view's layout changes.
     */
    private void initWatermark() {
        watermarkLayout = (RelativeLayout) findViewById(R.id.a0g);
        watermarkView = (ImageView) findViewById(R.id.a0h);
        if (watermarkId == 0) {
            watermarkView
                    .setImageResource(R.drawable.add_watermark_selector);
        } else {
            watermarkView.setImageResource(watermarkDrawables[watermarkId]);
        }

        cropImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                updateWatermarkLayout();
            }
        });
    }

    private void updateWatermarkLayout() {
        // Posted so it measures after layout; nothing is moved while the box is hidden.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                if (editBitmap != null && watermarkLayout != null
                        && watermarkLayout.getVisibility() == View.VISIBLE) {
                    layoutWatermarkFrame(
                            ViewRectUtils
                                    .getViewRect((View) cropImageView.getParent()),
                            getDrawableRect(cropImageView));
                }
            }
        });
    }

    /**
     * The watermark box is the watermark rect padded by 5 dp on each side and clipped to the
     * image. Example: with 10 px padding, markRect (100,200)-(300,260) and imageRect (0,0)-(320,265),
     * the box is (90,190)-(310,265): 220 x 75.
     */
    private void layoutWatermarkFrame(RectF screenRect, RectF imageRect) {
        // markRect is where WatermarkUtils places a mark of the chosen size inside the displayed
        // image; the padded box is derived from it.
        RectF markRect = WatermarkUtils.getWatermarkRect(ImageEditActivity.this, imageRect,
                watermarkSizes[watermarkId][0], watermarkSizes[watermarkId][1]);

        int offset = BitmapUtils.dpToPx(getResources(), 5);
        float l = markRect.left - offset;
        if (l < imageRect.left)
            l = imageRect.left;
        float t = markRect.top - offset;
        if (t < imageRect.top)
            t = imageRect.top;
        float r = markRect.right + offset;
        if (r > imageRect.right)
            r = imageRect.right;
        float b = markRect.bottom + offset;
        if (b > imageRect.bottom)
            b = imageRect.bottom;
        RectF frameRect = new RectF(l, t, r, b);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
        params.width = (int) (frameRect.width() + 0.5f);
        params.height = (int) (frameRect.height() + 0.5f);
        // Margins are the box's offset from screenRect, the rect of the crop view's parent. Width
        // and height are rounded to the nearest pixel, while the margins are truncated.
        params.topMargin = (int) (frameRect.top - screenRect.top);
        params.leftMargin = (int) (frameRect.left - screenRect.left);
        watermarkLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        iconParams.width = (int) markRect.width();
        iconParams.height = (int) markRect.height();
        // The icon sits inside the padded box at its own offset. That offset shrinks when the
        // padding was clipped: markRect.left 3 with imageRect.left 0 gives l 0 and a left margin of 3
        // instead of 5 dp.
        iconParams.topMargin = (int) (markRect.top - t);
        iconParams.leftMargin = (int) (markRect.left - l);
        watermarkView.setLayoutParams(iconParams);
    }

    private void setWatermarkVisible(final boolean visible) {
        // Posted so calls made during initViews, before bindListeners, still take effect once the
        // views are laid out.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    watermarkLayout.setVisibility(View.VISIBLE);
                } else {
                    watermarkLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private View getWatermarkBar() {
        if (secondBarView == null) {
            inflateWatermarkBar();
        }
        return secondBarView;
    }

    /**
     * Inflates the watermark stub once and fills it with one cell per watermark drawable.
     */
    private void inflateWatermarkBar() {
        ViewStub secondBarViewStub = (ViewStub) findViewById(R.id.a0s);
        secondBarView = secondBarViewStub.inflate();
        fillWatermarkList((LinearLayout) secondBarView
                .findViewById(R.id.a3_));
    }

    private void fillWatermarkList(LinearLayout barLayout) {
        secondBarView.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_sencond_bg,
                R.drawable.main_bg_color));

        int len = watermarkDrawables.length;
        int width = getResources().getDimensionPixelSize(
                R.dimen.le);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cell's tag is its index into watermarkDrawables, and a view without a tag
                // selects 1. The choice is only a preview here: it is stored on confirm and
                // reverted on cancel.
                int drawableId = 1;
                if (v.getTag() != null) {
                    drawableId = Integer.valueOf(v.getTag().toString());
                }
                watermarkId = drawableId;
                if (watermarkId == 0) {
                    watermarkEnabled = false;
                    watermarkView
                            .setImageResource(R.drawable.watermark_default);
                } else {
                    watermarkEnabled = true;
                    watermarkView
                            .setImageResource(watermarkDrawables[watermarkId]);

                }
                updateWatermarkLayout();
            }
        };
        // Cells are R.dimen.le wide and fill the bar height, with each icon centred and unscaled.
        for (int i = 0; i < len; i++) {
            RelativeLayout cell = new RelativeLayout(this);
            cell.setTag(i);
            cell.setBackgroundResource(R.drawable.image_edit_sencond_bg_selector);
            cell.setOnClickListener(listener);
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(watermarkDrawables[i]);
            cell.addView(imageView, iconParams);
            barLayout.addView(cell, cellParams);
        }
    }

    /**
     * Displayed size of the crop view's drawable: its bounds times the matrix scale entries at
     * index 0 (x) and 4 (y). Example: bounds 2000x1000 under a 0.54 scale give 1080x540. Rotation
     * or skew in the matrix is not taken into account, and with no drawable the result is 0,0.
     */
    public float[] getCurrentSize(AnimationCropImageView view) {
        float[] values = new float[] { 0, 0 };
        Drawable drawable = view
                .getDrawable();
        if (drawable != null) {
            Rect rect = drawable.getBounds();
            int boundsWidth = rect.width();
            int boundsHeight = rect.height();
            Matrix matrix = view.getImageMatrix();
            float[] matrixValues = new float[10];
            matrix.getValues(matrixValues);
            values[0] = boundsWidth * matrixValues[0];
            values[1] = boundsHeight * matrixValues[4];
        }
        return values;
    }

    /**
     * Window rect of the drawable, assuming it is centred in the crop view. Example: a 1080x1500
     * view at window (0,200) showing 1080x540 gives offsets 0 and 480, so the rect is
     * (0,680)-(1080,1220).
     */
    public RectF getDrawableRect(AnimationCropImageView view) {
        float[] size = getCurrentSize(view);
        float parentWidth = view.getWidth();
        float parentHeight = view.getHeight();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int parentLeft = location[0];
        int parentTop = location[1];
        float xTo = (float) ((parentWidth - size[0]) / 2.0);
        float yTo = (float) ((parentHeight - size[1]) / 2.0);

        int drawableLeft = (int) (xTo + parentLeft + 0.5);
        int drawableTop = (int) (yTo + parentTop + 0.5);

        int drawableRight = (int) (drawableLeft + size[0] + 0.5f);
        int drawableBottom = (int) (drawableTop + size[1] + 0.5f);

        return new RectF(drawableLeft, drawableTop, drawableRight,
                drawableBottom);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back first closes whatever is open inside the current tool (the emoji panel, a doodle
        // popup or the beauty guide) and consumes the key. Otherwise it leaves the editor like the
        // cancel button, without cancelling the active tool first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTool == R.id.a85) {
                if (emojiBar != null &&
                        emojiBar.getEmojiPanelButNotInit() != null &&
                        emojiBar.getEmojiPanelButNotInit().getVisibility() == View.VISIBLE) {
                    emojiBar.setEmojiPanelVisible(false, true);
                    emojiBar.restore(true);
                    return handled;
                }
            } else if (currentTool == R.id.a88) {
                if (doodleBar != null) {
                    View brushesView = doodleBar.getBrushesPopupView();
                    View eraserView = doodleBar.getEraserPopupView();
                    if (brushesView != null && brushesView.getVisibility() == View.VISIBLE) {
                        doodleBar.setBrushesPopupVisibility(View.GONE);
                        return handled;
                    } else if (eraserView != null && eraserView.getVisibility() == View.VISIBLE) {
                        doodleBar.setEraserPopupVisibility(View.GONE);
                        return handled;
                    }
                }
            } else if (currentTool == R.id.a86) {
                if (isTipsOn()) {
                    dismissGuideView();
                    return handled;
                }
            }
            if (edited) {
                confirmExit();
            } else {
                if (isShareMode) {
                    startActivity(new Intent(ImageEditActivity.this, ChristmasActivity.class));
                }
                finish();
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Bars are torn down only if they were ever inflated; the frame and magazine bars get true
        // here, against false when only their tool is closed.
        super.onDestroy();
        if (filterBar != null) {
            filterBar.onDestroy();
        }
        if (mStickerManager != null) {
            mStickerManager.destroy();
        }
        if (magazineBar != null) {
            magazineBar.onDestroy(true);
        }
        if (frameBar != null) {
            frameBar.onDestroy(true);
        }
        EmojiUtils.release();
        if (emojiBar != null) {
            emojiBar.destroy();
        }
        if (collageLayout != null) {
            collageLayout.destroy();
        }
    }

    private AlertDialog exitDialog;

    /**
     * Built once and reused. The positive button leaves, first opening ChristmasActivity in share
     * mode. The dialog can be dismissed with back but not by touching outside it.
     */
    private void confirmExit() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ImageEditActivity.this);
            builder.setNegativeButton(R.string.kj,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitDialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.kl,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isShareMode) {
                                Intent intent = new Intent(ImageEditActivity.this, ChristmasActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
            builder.setTitle(R.string.km);
            builder.setMessage(R.string.kk);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    /**
     * Builds the save task for normal and private mode. execute must receive exactly the album
     * directory and a title, otherwise nothing is written and the failure path closes the
     * activity. Finishing with a result happens from the save callbacks, not from onPostExecute.
     */
    private AsyncTask<String, Integer, Boolean> createSaveTask() {
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.showDefaultProgressDialog(ImageEditActivity.this);
                } else {
                    progressDialog.show();
                }

                // The circular progress runs from 0 to 100 over 1500 ms on a timer and is not tied
                // to the actual write.
                saveProgressView.setVisibility(View.VISIBLE);

                ObjectAnimator anim = ObjectAnimator.ofInt(saveProgressView,
                        "progress", new int[] { 0, 100 }).setDuration(1500);
                anim.start();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                if (params != null && params.length == 2) {
                    Bitmap bitmap = editBitmap.getBitmap();
                    // The mark is drawn only when enabled; watermarkId picks both the drawable and
                    // its size pair.
                    if (watermarkEnabled) {
                        bitmap = WatermarkUtils
                                .drawWatermark(ImageEditActivity.this,
                                        bitmap,
                                        watermarkDrawables[watermarkId],
                                        watermarkSizes[watermarkId][0],
                                        watermarkSizes[watermarkId][1]);
                    }

                    if (privateMode) {
                        return EncryptedFileManager
                                .saveEncryptedBitmap(ImageEditActivity.this,
                                        bitmap,
                                        100,
                                        params[0],
                                        params[1],
                                        useLegacyPath,
                                        new EncryptCallback() {

                                            @Override
                                            public void onSaved(Uri sourceFile,
                                                             Uri newUri) {
                                                finishWithResult(newUri,
                                                        null);
                                            }
                                        });
                    } else {
                        return BitmapUtils
                                .saveBitmapToAlbum(ImageEditActivity.this,
                                        bitmap,
                                        100,
                                        params[0],
                                        params[1],
                                        new MediaUtils.MediaScanListener() {
                                            @Override
                                            public void onScanCompleted(
                                                    String path,
                                                    Uri uri, int status) {
                                                finishWithResult(
                                                        uri, path);

                                            }
                                        }
                                );
                    }

                } else
                    return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Success only records the save mark and shows the R.string.kt toast. Failure
                // shows R.string.ks, dismisses the dialog and finishes without setting a result.
                if (result) {
                    AppPrefs.setSaveMark(AppPrefs.getCurrentSaveMark());
                    Toast.makeText(
                            getApplicationContext(),
                            getResources()
                                    .getString(R.string.kt),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.ks),
                            Toast.LENGTH_SHORT).show();
                    try {
                        progressDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    ImageEditActivity.this.finish();
                }
            }
        };
        return task;
    }

    private AsyncTask<String, Integer, Boolean> createShareTask() {
        // Publish writes to a fixed name in the publish directory, so each publish replaces the
        // last file. The task always finishes the activity, after either opening
        // ConfirmReleaseActivity or showing the failure toast.
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
            private String fileName;
            private String filePath;

            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.showProgressDialog(ImageEditActivity.this, false, false);
                } else {
                    progressDialog.show();
                }

            }

            @Override
            protected Boolean doInBackground(String... params) {
                fileName = "temp_publish.jpg";
                filePath = MediaUtils
                        .getPublishDir(ImageEditActivity.this).getAbsolutePath();
                Bitmap bitmap = BitmapCopier.copy(editBitmap.getBitmap());
                if (watermarkEnabled) {
                    bitmap = WatermarkUtils
                            .drawWatermark(ImageEditActivity.this,
                                    bitmap,
                                    watermarkDrawables[watermarkId],
                                    watermarkSizes[watermarkId][0],
                                    watermarkSizes[watermarkId][1]);
                }
                return BitmapUtils.saveBitmapToFile(ImageEditActivity.this, bitmap, filePath, fileName);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    progressDialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (result) {
                    // The topic id comes from the launch Intent with a default of 0, and edited
                    // tells the next screen whether the image was changed.
                    ConfirmReleaseActivity.startConfirmReleaseActivity(ImageEditActivity.this, filePath + "/" + fileName, getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0), edited);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ks),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
        return task;
    }

    private void finishWithResult(final Uri url, final String filePath) {
        // The body runs through runOnUiThread, so the save callbacks can call this from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Closes the progress dialog and triggers the rate prompt once, then picks the
                // exit by mode: share mode shows a dialog whose dismissal opens the main page,
                // publish mode opens ConfirmReleaseActivity with filePath, and otherwise the saved
                // Uri is returned as RESULT_OK.
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (!RatePrompt.isTriggered()) {
                            RatePrompt.trigger();
                        }

                        if (isShareMode) {
                            if (shareDialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditActivity.this);
                                builder.setTitle(R.string.j5);
                                builder.setMessage(R.string.j4);
                                builder.setNegativeButton(
                                        com.hp.mss.hpprint.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                // Dismissal by any route, the button or back, opens the main page
                                // and finishes, so the share dialog is the last screen of this
                                // activity.
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ActivityHelper.openMainPage(ImageEditActivity.this);
                                        finish();
                                    }
                                });
                                shareDialog = builder.create();
                                shareDialog.setCancelable(true);
                                shareDialog.setCanceledOnTouchOutside(false);
                                shareDialog.show();
                            } else {
                                shareDialog.show();
                            }
                        } else if (isPublishMode) {
                            ConfirmReleaseActivity.startConfirmReleaseActivity(ImageEditActivity.this, filePath, getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0), edited);
                            finish();
                        } else {
                            final Intent intent = new Intent();
                            intent.setData(url);
                            setResult(Activity.RESULT_OK, intent);
                            // Launches from outside, and pick, sticker and function flows, also
                            // open the picture viewer with sharing started; plain internal edits
                            // only return the result.
                            if (launchedExternally || isPickToEdit || isAddStickerMode || isFunctionEdit) {
                                PictureViewActivity.startPictureViewActivityAndStartShare(ImageEditActivity.this, privateMode, url);
                            }
                            finish();
                        }
                    }
                };

                // If share data has not loaded yet, the action runs once after 2000 ms, whether or
                // not loading has finished by then.
                if (ShareImageManager.getInstance().isShareDataLoaded()) {
                    runOnUiThread(action);
                } else {
                    uiHandler.postDelayed(action, 2000);
                }
            }
        });

    }

    /**
     * Shows only the views that belong to the tool: one canvas for most tools, the crop view plus
     * the frame view for frames, and the crop and GPU views for tabs, the watermark tool and any
     * unlisted id.
     */
    private void showOnlyCanvas(int id) {
        if ((id == R.id.a88)) { // 自由涂鸦
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.VISIBLE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if ((id == R.id.a89)) { // 模糊
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if ((id == R.id.a8_)) { // 加文字
            textCanvasView.setVisibility(View.VISIBLE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if ((id == R.id.a85)) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if ((id == R.id.a84)) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if ((id == R.id.zm)) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.VISIBLE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
            if (rotateBar != null) {
                rotateBar.restore();
            }
        } else if ((id == R.id.a86)) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if ((id == R.id.zn)) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.VISIBLE);
            // Entering mirror always resets the collage to the first mirror templet.
            collageLayout.setTemplet(TempletStore.templets.get(0));
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if ((id == R.id.a8a)) { // pip 操作
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            // The GPU surface is removed for picture-in-picture; resetSurfaceView in the
            // PipCallback handlers restores it.
            gpuImageView.removeSurfaceView();
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
            showPipBar();
        } else if ((id == R.id.a8b)) {// photoframe
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.VISIBLE);
            magazineLayout.setVisibility(View.GONE);

        } else if ((id == R.id.a8c)) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.VISIBLE);
        } else {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        }
        // The crop overlay shows only for the crop tool; showToolBar also turns it on, and this
        // hides it for every other tool.
        if (id == R.id.a84) {// 裁剪
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        } else {
            cropImageView.setCropOverlayViewVisibility(View.GONE);
        }

    }

    /**
     * Loads the current editBitmap into the canvas of the active tool after a commit or tool
     * switch. GPU-based tools and the R.id.a04 tab drop the previous GPU image before setting the
     * new one. Crop, watermark and picture-in-picture have no branch.
     */
    private void refreshSourceView() {// editBitmap资源变值后，要更新所有资源view
        if (currentTool == R.id.a88) {
            graffitoView.setExtraBitmap(editBitmap.getBitmap(), true); // 涂鸦
            if (doodleBar != null) {
                // The doodle view is reset with the bar's mosaic type only once the doodle bar
                // exists.
                graffitoView.reset(doodleBar.getMosaicType());
            }

        } else if (currentTool == R.id.a03 || currentTool == R.id.a89
                || currentTool == R.id.zo) {
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(editBitmap.getBitmap());
        } else if (currentTool == R.id.a86) { // 美肤
            beautyBar.setSrcBitmap(editBitmap.getBitmap());
        } else if (currentTool == R.id.a8_) { // 加文字
            textCanvasView.setImageDrawable(editBitmap);
        } else if (currentTool == R.id.a85) {
            emojiCanvasView.setImageDrawable(editBitmap);

        } else if (currentTool == R.id.zm) {
            rotationImageView.setImageDrawable(editBitmap);
        } else if (currentTool == R.id.a04) {
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(editBitmap.getBitmap());
        } else if (currentTool == R.id.zn) { // 镜像
            collageLayout.setSourceBitmaps(editBitmap.getBitmap());
        } else if (currentTool == R.id.a8b) {
            photoFrameView.setSrcImage(editBitmap);
        } else if (currentTool == R.id.a8c) {
            magazineLayout.setSourceBitmap(editBitmap.getBitmap());
        }

    }

    // 只显示当前工具对应的工具条
    private void showToolBar(int id) {
        // Hides every child of the tool container, then shows only the bar for id, inflating it on
        // first use; an id with no branch leaves all bars hidden.
        int childCount = toolContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            toolContainer.getChildAt(i).setVisibility(View.GONE);
        }

        if (id == R.id.a84) { // 裁剪
            View cropBar = getCropBar();
            cropBar.setVisibility(View.VISIBLE);
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        } else if (id == R.id.zm) { // 旋转
            View rotateBar = getRotateBar();
            rotateBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.zo) { // 滤镜
            if (filterBar != null) {
                filterBar.reset();
            }
            filterBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a03) { // 调整
            View adjustBar = getAdjustBar();
            adjustBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a88) { // 涂鸦
            View doodleBar = getDoodleBar();
            doodleBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a8_) {
            View textBar = getTextBar();
            textBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a85) {
            View emojiBar = getAddEmojiBarView();
            emojiBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a0h) {// 水印
            View wmBar = getWatermarkBar();
            wmBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a89) {// 模糊
            View tileShiftBar = getTileShiftBar();
            tileShiftBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a04) { // 其他
            View otherBar = getOtherBar();
            otherBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a86) { // 美肤
            View beautyBar = getBeautyBar();
            beautyBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.zn) { // 镜像
            View mirrorBar = getMirrorBar();
            mirrorBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a8b) {
            View frameBar = getFrameBar();
            frameBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a8c) {
            View magazineView = getMagazineBar();
            magazineView.setVisibility(View.VISIBLE);
            // The first time magazine opens, a click on the first template row is performed so a
            // template loads without user input.
            if (firstMagazineSelect) {
                magazineBar.mListView.performItemClick(
                        magazineBar.mListView.getChildAt(0), 0,
                        magazineBar.mListView.getItemIdAtPosition(0));
                firstMagazineSelect = false;
            }
        }
    }

    /**
     * Cleared after the simulated first-template click, so later visits keep the user's template
     * selection in the bar.
     */
    private boolean firstMagazineSelect = true;

    /**
     * Each bar getter below inflates its ViewStub once, wires the bar to the canvas it drives and
     * calls init; later calls return the same instance.
     */
    private OtherBarView getOtherBar() { // 切换其他
        if (otherBar == null) {
            ViewStub otherBarStub = (ViewStub) findViewById(R.id.a0l);
            otherBar = (OtherBarView) otherBarStub.inflate();
            // The bar gets this activity as its click listener, so ids it reports reach onClick,
            // where ids without their own branch go to selectTool.
            otherBar.setOnClickListener(this);
        }
        return otherBar;
    }

    private AdjustBarView getAdjustBar() { // 调整
        if (adjustBar == null) {
            ViewStub adjustBarStub = (ViewStub) findViewById(R.id.a0o);
            adjustBar = (AdjustBarView) adjustBarStub.inflate();
            adjustBar.setAdjustGPUImageView(gpuImageView);
            adjustBar.init();
        }
        return adjustBar;
    }

    private DoodleBarView getDoodleBar() { // 涂鸦
        if (doodleBar == null) {
            ViewStub doodleBarStub = (ViewStub) findViewById(R.id.a0p);
            doodleBar = (DoodleBarView) doodleBarStub.inflate();
            doodleBar.setGraffitoView(graffitoView);

            doodleBar.init();
        }
        return doodleBar;
    }

    private void createRotateBar() { // 旋转
        ViewStub rotationStub = (ViewStub) findViewById(R.id.a0n);
        rotateBar = (RotateBarView) rotationStub.inflate();
        rotateBar
                .setRotationImageView(rotationImageView);
        rotateBar.init();
    }

    private View getRotateBar() {
        if (rotateBar == null) {
            createRotateBar();
        }
        return rotateBar;
    }

    private void createCropBar() { // 裁剪
        ViewStub cropBarStub = (ViewStub) findViewById(R.id.a0m);
        cropBar = (CropBarView) cropBarStub.inflate();
        cropBar.setAnimationCropImageView(cropImageView);
        cropBar.init();
    }

    private View getCropBar() {
        if (cropBar == null) {
            createCropBar();
        }
        return cropBar;
    }

    public View getAddEmojiBarView() {
        if (emojiBar == null) {
            createEmojiBar();
        }
        return emojiBar;
    }

    private void createEmojiBar() {
        ViewStub emojiBarVStub = (ViewStub) findViewById(R.id.a0r);
        emojiBar = (EmojiBarView) emojiBarVStub.inflate();
        emojiBar.setCanvasEditEmojiView(emojiCanvasView);
        emojiBar.setContentView(editContentContainer);
        emojiBar.init();
    }

    /**
     * Lets bars and panels ask which tool is active.
     */
    public int getCurId() {
        return currentTool;
    }

    /**
     * Refreshes the sticker list and emoji data on the main thread, and only when the flag says
     * the data changed.
     */
    private EmojiDataListener emojiCallback = new EmojiDataListener() {
        @Override
        public void onDataChanged(boolean flag) {
            if (flag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStickerManager != null) {
                            mStickerManager.refresh();
                        }
                        if (emojiBar != null) {
                            emojiBar.checkEmojiData();
                        }
                    }
                });

            }
        }
    };

    public void setDownloadSuccessListener(EmojiUtils.DownloadSuccessListener listener) {
        listener.setEmojiDataListener(emojiCallback);
    }

    private View getTextBar() {
        if (textBar == null) {
            createTextBar();
        }
        return textBar;
    }

    private void createTextBar() {
        ViewStub textStub = (ViewStub) findViewById(R.id.a0q);
        textBar = (TextBarView) textStub.inflate();
        textBar.setContentView(editContentContainer);
        textBar.setCanvasEditTextView(textCanvasView);
        textBar.init();
    }

    private TileShiftBarView getTileShiftBar() {
        if (tileShiftBar == null) {
            createTileShiftBar();
        }
        return tileShiftBar;
    }

    private void createTileShiftBar() {

        ViewStub tileShiftBarVStub = (ViewStub) findViewById(R.id.a0t);
        tileShiftBar = (TileShiftBarView) tileShiftBarVStub.inflate();
        tileShiftBar.setAdjustGPUImageView(gpuImageView);
        tileShiftBar.init();
    }

    /**
     * Shared completion for tools without their own bitmap path. onConfirm swaps pendingBitmap in
     * only if it differs from editBitmap. onCancel puts editBitmap back on the crop view and
     * releases any pending drawable.
     */
    private ToolCallback filterCallback = new ToolCallback() {
        @Override
        public void onConfirm() {// 确定
            if (pendingBitmap != null && pendingBitmap != editBitmap) {
                if (editBitmap != null) {
                    editBitmap.release();
                }
                editBitmap = pendingBitmap;
                edited = true;
                pendingBitmap = null;
            }
        }

        @Override
        public void onCancel() {// 取消
            cropImageView.setImageDrawable(editBitmap);
            if (pendingBitmap != null) {
                pendingBitmap.release();
            }

            pendingBitmap = null;
        }
    };

    /**
     * Null-safe access to the committed bitmap for bars and tasks.
     */
    public Bitmap getSrcBitmap() {
        return editBitmap != null ? editBitmap.getBitmap() : null;
    }

    private BeautyBarView getBeautyBar() {
        if (beautyBar == null) {
            ViewStub beautyBarVStub = (ViewStub) findViewById(R.id.a0u);
            beautyBar = (BeautyBarView) beautyBarVStub.inflate();
            // The beauty bar drives several overlay views besides the GPU view, and all are handed
            // over before init runs.
            beautyBar.setAdjustGPUImageView(gpuImageView);
            beautyBar.setHairColorView(hairColorView);
            beautyBar.setLipColorView(lipView);
            beautyBar.setBigEyesView(bigEyesView);
            beautyBar.setTailView(tailImageView);
            beautyBar.setAnimatorView(animatorView);
            beautyBar.setImageViewCover(beautyCoverView);
            beautyBar.init();
        }
        return beautyBar;
    }

    private MirrorBarView getMirrorBar() {
        if (mirrorBar == null) {
            ViewStub mirrorBarVStub = (ViewStub) findViewById(R.id.a0v);
            mirrorBar = (MirrorBarView) mirrorBarVStub.inflate();
            // The collage is set to a square ratio, mode 1 and share operation before the bar is
            // initialised with the mirror templets and templetCallback.
            RatioType type = RatioType.RATIO_1_1;
            collageLayout.setType(type);
            collageLayout.setMode(1);
            collageLayout.setShareOperation(true);
            mirrorBar.init(TempletStore.templets, type, templetCallback);
            mirrorBar.setBaseBitmap(getSrcBitmap());
        }
        return mirrorBar;
    }

    public String getCurrentFilterName() {
        // Falls back to "Original" before the filter bar exists.
        return filterBar != null ? filterBar.getCurrentFilterName()
                : "Original";
    }

    /**
     * Mirror bar events go straight to collageLayout; background options other than the drawable
     * and resource kinds are ignored.
     */
    private CollageBarListener templetCallback = new CollageBarListener() {

        @Override
        public void onTempletChanged(CollageTemplet templet) {
            collageLayout.setTemplet(templet);
        }

        @Override
        public void onRatioChanged(RatioType type) {
            collageLayout.setType(type);
        }



        @Override
        public void onBackgroundChanged(BackgroundOption option) {
            if (option instanceof DrawableBackgroundOption) {
                DrawableBackgroundOption drawableOption = (DrawableBackgroundOption) option;
                Drawable drawable = drawableOption.getDrawable();

                collageLayout.setBgDrawable(drawable);

            } else if (option instanceof ResourceBackgroundOption) {
                ResourceBackgroundOption resourceOption = (ResourceBackgroundOption) option;
                int resId = resourceOption.getResId();

                collageLayout.setBgResource(resId);

            }
        }
    };

    /**
     * SRC_IN tints the bubble background with the colour; the reset variant clears any earlier
     * filter before applying the new one.
     */
    private void setProgressTint(int tintColor) {
        Drawable bg = progressText.getBackground();
        bg.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        progressText.setBackgroundDrawable(bg);

    }

    private void resetProgressTint(int tintColor) {
        Drawable bg = progressText.getBackground();
        bg.clearColorFilter();
        bg.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        progressText.setBackgroundDrawable(bg);
    }

    /**
     * Scales each chosen frame to the frame view's current size and keeps it in frameDrawable for
     * the confirm path; the source drawable's callback is cleared after scaling.
     */
    private PhotoFrameCallback frameCallback = new PhotoFrameCallback() {
        @Override
        public void onFrameChanged(Drawable drawable) {
            frameDrawable = BitmapUtils.scaleDrawable(drawable,
                    photoFrameView.getWidth(), photoFrameView.getHeight());
            drawable.setCallback(null);

            photoFrameView.setBackgroundDrawable(frameDrawable);
        }
    };

    /**
     * index selects the template from magazineTemplets and is also kept in magazineIndex for
     * tracking.
     */
    private MagazineBitmapListener magazineCallback = new MagazineBitmapListener() {
        @Override
        public void onTempletSelected(Bitmap bitmap, int index, float ratio) {
            magazineIndex = index;
            magazineLayout.setRatioAndTempletAndBg(ratio, index,
                    magazineTemplets.get(index), bitmap);
        }

    };

    private FrameBarView getFrameBar() {
        if (frameBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.a0w);
            frameBar = (FrameBarView) stub.inflate();
            frameBar.init(frameCallback);
        }
        return frameBar;

    }

    private View getMagazineBar() {
        if (magazineBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.zi);
            magazineBar = (EditMagazineTempletBar) stub.inflate();
            magazineBar.setMagazineView(magazineLayout);
            magazineBar.init(magazineCallback);
        }
        return magazineBar;
    }

    /**
     * Rebuilds the picture-in-picture view on every entry and starts a PipTask on the committed
     * bitmap, with a maximum size of 1000 and the view's crop size.
     */
    private void showPipBar() {

        pipContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.pip_process_view_layout, pipContainer);

        pipProcessView = (PipProcessView) pipContainer
                .findViewById(R.id.a93);
        pipProcessView
                .init(null,
                        new PipCallback() {
                            @Override
                            public void onProcessDone(Bitmap bitmap) {
                                // On completion the result is committed like a confirm. The GPU
                                // surface comes back, the view reference is dropped, and the
                                // canvas, GPU size and save button are refreshed.
                                if (bitmap != null && bitmap != editBitmap.getBitmap()) {
                                    EditDrawable newDrawable = new EditDrawable(getResources(), bitmap);
                                    cropImageView.setImageDrawable(newDrawable);
                                    if (editBitmap != null) {
                                        editBitmap.release();
                                    }
                                    editBitmap = newDrawable;
                                } else {
                                    cropImageView.setImageDrawable(editBitmap);
                                }
                                pipContainer.removeAllViews();
                                gpuImageView.resetSurfaceView();
                                pipProcessView = null;
                                refreshSourceView();
                                syncGpuViewSize();
                                edited = true;

                                if (edited || watermarkEnabled) {
                                    updateSaveButton(true);
                                } else {
                                    updateSaveButton(false);
                                }

                            }

                            @Override
                            public void onProcessStart() {
                            }

                            @Override
                            public void onProcessCancel() {
                                // Cancel restores the committed image and the GPU surface without
                                // marking anything edited.
                                cropImageView.setImageDrawable(editBitmap);
                                pipContainer.removeAllViews();
                                gpuImageView.resetSurfaceView();
                                pipProcessView = null;
                                refreshSourceView();
                            }

                        }, 2);

        PipTask pipTask = new PipTask();
        pipTask.setSourceBitmap(getSrcBitmap());
        pipTask.setCropSize(pipProcessView.getCropImageSize());
        pipTask.setProcessView(pipProcessView);
        pipTask.setMaxSize(1000);
        pipTask.execute();
    }


    /**
     * Container and view for picture-in-picture; pipProcessView is null whenever that tool is not
     * in progress, which the result and cancel paths check.
     */
    private LinearLayout pipContainer;
    private PipProcessView pipProcessView;

    // ///////////////////////////////贴图商店////////////////////////////

    public boolean getLoadEmojiFinish() {

        // False until bindListeners has created the sticker manager and the manager reports that
        // loading has finished.
        return mStickerManager == null ? false : mStickerManager
                .isLoadFinished();

    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        // Only bars already inflated get the new colours, and the inside bar is recoloured only on
        // the adjust tab.
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        if (adjustTab != null) {
            adjustTab.doColorUIChange(primaryColor, emphasisColor);
        }
        if (toolTab != null) {
            toolTab.doColorUIChange(primaryColor, emphasisColor);
        }
        if (rotateBar != null) {
            rotateBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (adjustBar != null) {
            adjustBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (cropBar != null) {
            cropBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (doodleBar != null) {
            doodleBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (tileShiftBar != null) {
            tileShiftBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (textBar != null) {
            textBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (beautyBar != null) {
            beautyBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (emojiBar != null) {
            emojiBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (toolbarBackground != null) {
            toolbarBackground.setBackgroundColor(primaryColor);
        }
        if (collageLayout != null) {
            collageLayout.doColorUIChange(primaryColor, emphasisColor);
        }
        if (mirrorBar != null) {
            mirrorBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (currentTool == R.id.a03 && insideBottomBar != null) {
            insideBottomBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (progressText != null) {
            resetProgressTint(emphasisColor);
        }
    }

    @Override
    public void onThemeChanged() {
        // Called from initViews before any bar is inflated, so bars are null-checked while the tab
        // and button views found earlier are not.
        super.onThemeChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();


        if (adjustBar != null) {
            adjustBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (filterBar != null) {
            filterBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (otherBar != null) {
            otherBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (cropBar != null) {
            cropBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (rotateBar != null) {
            rotateBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (emojiBar != null) {
            emojiBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (beautyBar != null) {
            beautyBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (doodleBar != null) {
            doodleBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (tileShiftBar != null) {
            tileShiftBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (textBar != null) {
            textBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (collageLayout != null) {
            collageLayout.doThemeChanged(primaryColor, emphasisColor);
        }
        if (mirrorBar != null) {
            mirrorBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (secondBarView != null) {
            secondBarView
                    .setBackgroundDrawable(getThemeDrawable(
                            R.drawable.image_edit_sencond_bg,
                            R.drawable.main_bg_color));
        }

        if (bottomPanel != null) {
            bottomPanel
                    .setBackgroundDrawable(getThemeDrawable(
                            R.drawable.image_edit_sencond_bg,
                            R.drawable.main_bg_color));
        }
        if (progressText != null) {
            progressText.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_big_progress_bg));
            progressText.setTextColor(getThemeColor(
                    R.color.image_edit_big_progress_text_color, R.color.default_color));
        }
        if (mainBackground != null) {
            mainBackground
                    .setBackgroundDrawable(getThemeDrawable(
                            R.drawable.image_edit_main_bg,
                            R.drawable.main_bg_color));
        }
        if (toolbarBackground != null) {
            toolbarBackground
                    .setBackgroundDrawable(getThemeDrawable(
                            R.drawable.image_edit_bottom_bg,
                            R.drawable.primary_color));
        }
        filterTab.setThemeImageDrawable(
                getThemeDrawable(R.drawable.filter_icon),
                getThemeDrawable(R.drawable.filter_checked_icon));
        filterTab
                .setBackgroundDrawable(getThemeDrawable(
                        R.drawable.image_edit_bottom_bg_selector,
                        R.drawable.top_panel_button_bg_selector));

        adjustTab
                .setThemeImageDrawable(
                        getThemeDrawable(com.facebook.ads.R.drawable.notification_action_background),
                        getThemeDrawable(R.drawable.adjust_checked_icon));
        adjustTab
                .setBackgroundDrawable(getThemeDrawable(
                        R.drawable.image_edit_bottom_bg_selector,
                        R.drawable.top_panel_button_bg_selector));

        toolTab.setThemeImageDrawable(
                getThemeDrawable(R.drawable.tool_icon),
                getThemeDrawable(R.drawable.tool_checked_icon));
        toolTab.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_bottom_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        cancelButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
        cancelButton
                .setBackgroundDrawable(getThemeDrawable(
                        R.drawable.image_edit_bottom_bg_selector,
                        R.drawable.top_panel_button_bg_selector));

        // Re-applies the save icon for the button's current state; in share and publish modes that
        // state is always enabled.
        updateSaveButton(confirmButton.isEnabled());

        if (insideBottomBar != null) {
            insideBottomBar.doThemeChanged(primaryColor, emphasisColor);
        }
    }

    @Override
    public void onStickerUninstalled(String packageName, boolean isUninstalled) {
        // Installing or removing a sticker package refreshes the sticker list and the emoji bar's
        // data.
        super.onStickerUninstalled(packageName, isUninstalled);
        if (mStickerManager != null) {
            mStickerManager.refresh();
        }

        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }


    }


    @Override
    public void onStickerInstalled(String packageName, boolean isInstalled) {
        super.onStickerInstalled(packageName, isInstalled);
        if (mStickerManager != null) {
            mStickerManager.refresh();
        }

        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }

    }

    public static void startImageEditActivity(final Activity activity, Uri uri,
                                              int degree, String action, int requestCode, boolean isPrivate) {
        // For-result starter: the caller receives RESULT_OK with the saved Uri from
        // finishWithResult. The degree extra is honoured unless the given action is ACTION_SEND or
        // ACTION_EDIT.
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(action);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startImageEditActivity(final Activity activity, Uri uri,
                                              int degree, String action, int requestCode, boolean isPrivate, int topicId) {
        // Same as above, plus the topic id that the publish paths read later.
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(action);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startImageEditActivity(final Activity activity, Uri uri,
                                              int degree, int requestCode, boolean isPrivate) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 直接跳到edit页面点击分享
     */
    public static void startImageEditActivityAndShare(final Activity activity, Uri uri,
                                                      int degree, boolean isPrivate) {
        // The share and publish starters use startActivity, so no result comes back; the flow ends
        // inside this activity.
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(ACTION_IMAGE_EDIT_AND_SHARE);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        activity.startActivity(intent);
    }

    public static void startImageEditActivityAndPublish(final Activity activity,
                                                        Uri uri, int degree, boolean isPrivate, int topicId) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(ACTION_IMAGE_EDIT_AND_PUBLISH);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        activity.startActivity(intent);
    }

    public static void startImageEditActivityGoToAddEmoji(
            final Activity activity, Uri uri, int degree, boolean isPrivate, String packageName) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(ACTION_PICK_TO_ADD_STICKER_EDIT);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", packageName);
        activity.startActivity(intent);
    }

    public static void startImageEditActivityFunctionEdit(
            final Activity activity, Uri uri, int degree, boolean isPrivate, int function) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(ACTION_PICK_TO_FUNCTION_EDIT);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", function);
        activity.startActivity(intent);
    }

    public static void startImageEditActivityAndPublish(final Activity activity,
                                                        Uri uri, int degree, boolean isPrivate, int topicId, int function) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(ACTION_IMAGE_EDIT_AND_PUBLISH);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", function);
        activity.startActivity(intent);
    }


    public static void startImageEditActivityGoToAddEmojiNewIntent(
            final Activity activity, String packageName) {
        // Carries no data Uri, so it only works when an editor instance already on top receives it
        // through onNewIntent; a fresh instance finds no Uri in onCreate and finishes.
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setAction(ACTION_PICK_TO_ADD_STICKER_EDIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", packageName);
        activity.startActivity(intent);
    }

    private void applyLaunchFunction() {
        // Maps functionId to the tool to open, selecting the R.id.a04 tab before any sub-tool so
        // the tab state matches. An id with no branch leaves the filter tab active. The beauty
        // variants rely on selectTool having created beautyBar through showToolBar.
        if (isFunctionEdit || isPublishMode) {
            if (functionId == 10) {
                selectTool(R.id.zo);
            } else if (functionId == 11) {
                selectTool(R.id.a03);
            } else if (functionId == 12) {

                selectTool(R.id.a04);
                selectTool(R.id.a84);
            } else if (functionId == 13) {
                selectTool(R.id.a04);
                selectTool(R.id.zm);
            } else if (functionId == 14) {
                selectTool(R.id.a04);
                selectTool(R.id.a85);

                // The package tab opens only when stickers have loaded; stickerPackageName is set
                // only by the sticker action, not by this mode.
                if (getLoadEmojiFinish()) {
                    emojiBar.dealSelectEmojiTab(stickerPackageName, true);
                }
            } else if (functionId == 15) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
            } else if (functionId == 16) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToOneKeyBeauty();
            } else if (functionId == 17) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToHairColor();
            } else if (functionId == 18) {
                selectTool(R.id.a04);
                selectTool(R.id.a88);
            } else if (functionId == 19) {
                selectTool(R.id.a04);
                selectTool(R.id.a89);
            } else if (functionId == 20) {
                selectTool(R.id.a04);
                selectTool(R.id.a8_);
            } else if (functionId == 21) {
                selectTool(R.id.a04);
                selectTool(R.id.zn);
            } else if (functionId == 22) {
                selectTool(R.id.a04);
                selectTool(R.id.a8a);
            } else if (functionId == 23) {
                selectTool(R.id.a04);
                selectTool(R.id.a8b);
            } else if (functionId == 24) {
                selectTool(R.id.a04);
                selectTool(R.id.a8c);
            } else if (functionId == 25) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToSmooth();
            } else if (functionId == 26) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToBrighten();
            } else if (functionId == 27) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToSkinTone();
            } else if (functionId == 28) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToBigEyes();
            } else if (functionId == 29) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToTaller();
            } else if (functionId == 33) {
                selectTool(R.id.a04);
                selectTool(R.id.a86);
                beautyBar.switchToLip();

            }
        }
    }

    /**
     * True while a package from the sticker action is still pending; setCheckedStickerPkgNameNull
     * clears it.
     */
    public boolean needGoToPkg() {
        return isAddStickerMode && !TextUtils.isEmpty(stickerPackageName);
    }

    public void setCheckedStickerPkgNameNull() {
        stickerPackageName = null;
    }

    public String getStickerPkgName() {
        return stickerPackageName;
    }

    /**
     * The guide is shown on request and hidden by dismissGuideView, which also turns the guide
     * preference off; isTipsOn reads the same visibility for the back key.
     */
    public RelativeLayout showGuideView() {
        guideView.setVisibility(View.VISIBLE);
        return guideView;
    }

    public RelativeLayout dismissGuideView() {
        AppPrefs.setBeautyGuideEnabled(false);
        guideView.setVisibility(View.GONE);

        return guideView;
    }

    /**
     * Spinner for magazine loading, toggled and queried through these public methods.
     */
    public void showLoadingMagazineProgress() {
        magazineProgress.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingMagazineProgress() {
        magazineProgress.setVisibility(View.GONE);
    }

    public boolean isLoadingMagazineProgressShowing() {
        return magazineProgress.getVisibility() == View.VISIBLE;
    }

    public boolean isTipsOn() {
        return guideView.getVisibility() == View.VISIBLE;
    }

    /**
     * The collage callbacks below are no-ops, so this editor takes no action on collage cover or
     * pop-up events.
     */
    @Override
    public void showMoveCover(CollagePathView imageview,
                              MagazineChildRectfView magazineChildRectfView, float dX, float dY,
                              float rawDX, float rawDY) {
    }

    @Override
    public void closePopView() {
    }

    @Override
    public void showCollageCover(CollagePathView imageview,
                                 MagazineChildRectfView magazineChildRectfView, float dX, float dY) {
    }

    @Override
    public void moveCollageCover(float rawDX, float rawDY) {
    }

    @Override
    public void closeCollageCoverAndChangeBitmap() {
    }

    @Override
    public void showPopView(CollagePathView imageview) {
    }

    @Override
    public void closeCollageCover() {
    }

    @Override
    public void showPopView(MagazineChildRectfView magazineChildRectfView) {
    }

}
