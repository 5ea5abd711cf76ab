/*
 * Hosts the beauty editing bar: a scrollable row of eight tool tabs, each opening a panel that is
 * inflated from a view stub the first time it is needed. Work goes either to a shared GPU image
 * view driven by filters (one-key, smooth, whiten, complexion) or to a dedicated editing view
 * (hair, lip, eyes, tail) injected through setters. A tab click runs the panel's init, then
 * switchPanel, then applyTabEffect. Confirm and cancel run resetTab for the open tool and then
 * resetTab(-1) to return to the tab row. The working bitmap lives in sourceBitmap, which falls
 * back to the activity's bitmap; confirming a tool replaces it with that tool's output. The
 * one-key and smooth tools run a background beautify task alongside an animation, joined through a
 * Handler and readiness flags.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gosms.ui.graffito.IndicativeHorizontalScrollView;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;
import com.talsabex.camera.activity.BeutyActivity;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.beauty.BeautyOperationListener;
import com.talsabex.camera.image.beauty.BeautyProcessor;
import com.talsabex.camera.image.beauty.BeautyStatusListener;
import com.talsabex.camera.image.beauty.BigEyesView;
import com.talsabex.camera.image.beauty.CustomSeekButton;
import com.talsabex.camera.image.beauty.TailImageView;
import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.hair.Color_view;
import com.talsabex.camera.image.hair.ColorListAdapter;
import com.talsabex.camera.image.hair.CustomSizeSeekBar;
import com.talsabex.camera.image.hair.HairColorItem;
import com.talsabex.camera.image.hair.HairColorPresets;
import com.talsabex.camera.image.hair.StrokeChangeListener;
import com.talsabex.camera.image.lip.LipColorItem;
import com.talsabex.camera.image.lip.LipColorPresets;
import com.talsabex.camera.image.lip.LipView;
import com.talsabex.camera.theme.ThemeAware;
import com.talsabex.camera.ui.AdjustGPUImageView;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.TipHelper;
import com.talsabex.camera.utils.ToastHelper;
import com.ygy.mini.two.photo.R;

public class BeautyBarView extends RelativeLayout implements View.OnClickListener,ThemeAware{

    /**
     * Hidden whenever a tool panel opens and shown again only by the fallback branch of
     * switchPanel, so the tabs cannot be tapped while a panel is open.
     */
    private IndicativeHorizontalScrollView tabScrollView;
    private LinearLayout tabBar;
    private CustomTabButton oneKeyTab;
    private CustomTabButton smoothTab;
    private CustomTabButton whitenTab;
    private CustomTabButton complexionTab;
    private CustomTabButton lipTab;
    private CustomTabButton hairTab;
    private CustomTabButton eyesTab;
    private CustomTabButton tailTab;

    private FrameLayout panelContainer;
    private ImageView undoButton;
    private ImageView compareButton;

    /**
     * Id of the open tab's button, or -1 while the tab row is showing. Confirm, cancel, undo,
     * compare and dealOnTouch all dispatch on this value, so it must be set before any of them
     * runs.
     */
    private int activeTabId = -1;

    /**
     * Each panel field and its child views stay null until the panel's init method first inflates
     * its stub; doThemeChanged and doColorUIChange check the panel for null before touching the
     * children.
     */
    private View oneKeyPanel;
    private CustomSeekButton oneKeySelector;

    private View whitenPanel;
    private TextView whitenTitle;
    private TextView whitenSubtitle;
    private CustomNumSeekBar whitenSeekBar;

    private View smoothPanel;
    private TextView smoothTitle;
    private TextView smoothSubtitle;
    private CustomNumSeekBar smoothSeekBar;

    private View complexionPanel;
    private TextView complexionTitle;
    private TextView complexionSubtitle;
    private CustomNumSeekBar complexionSeekBar;

    private View hairPanel;
    private CustomSizeSeekBar hairSizeSeekBar;
    private CheckableImageView hairDrawButton;
    private CheckableImageView hairEraseButton;
    private HorizontalListView hairColorList;
    private ColorListAdapter hairColorAdapter;

    private View eyesPanel;
    private TextView eyesTitle;
    private TextView eyesSubtitle;
    private CustomNumSeekBar eyesSeekBar;

    private View tailPanel;
    private ImageView tailShortIcon;
    private ImageView tailHighIcon;
    private ImageView tailResetButton;
    private ImageView tailCompareButton;
    private CustomNumSeekBar tailSeekBar;

    private View lipPanel;
    private CustomSizeSeekBar lipSizeSeekBar;
    private CheckableImageView lipDrawButton;
    private CheckableImageView lipEraseButton;
    private HorizontalListView lipColorList;
    private ColorListAdapter lipColorAdapter;

    /**
     * Set by casting the constructor's context, so this view can only be built inside an
     * ImageEditActivity. It supplies the fallback source bitmap, theme colors, the confirm button
     * state and the bottom bar title.
     */
    private ImageEditActivity editActivity;
    /**
     * These views belong to the activity layout and arrive through the setters further down.
     * switchPanel(-1) dereferences the GPU view and all four editing views, so every setter must
     * run before reset() or the first tab click.
     */
    private AdjustGPUImageView gpuImageView;
    private Color_view hairColorView;
    private LipView lipView;
    private BigEyesView bigEyesView;
    private TailImageView tailImageView;
    /**
     * Holds the pre-effect bitmap, loaded by applyTabEffect; dealOnTouch shows it only while the
     * user presses the image on a GPU-filter tool, as a before view.
     */
    private ImageView coverImage;
    private View animatorView;
    private AnimationDrawable magicAnimation;

    /**
     * Created once in the constructor. Each holder wraps the same filter instance, so changing
     * progress through a holder changes the filter that is already set on the GPU view, and the
     * caller then only needs to request a render.
     */
    private GPUImageWhiteBalanceAndToneCurveFilter oneKeyFilter;
    private BeutyActivity.BeautyFilterHolder oneKeyFilterHolder;
    private GPUImageWhiteBalanceFilter complexionFilter;
    private BeutyActivity.BeautyFilterHolder complexionFilterHolder;
    private GPUImageToneCurveFilter whitenFilter;
    private BeutyActivity.BeautyFilterHolder whitenFilterHolder;
    /**
     * Applies no effect. It is used as the reset state and for the smooth tool, whose result is a
     * processed bitmap rather than a GPU effect.
     */
    private GPUImageFilter passthroughFilter;

    private Bitmap sourceBitmap;
    /**
     * Result of the latest background beautify run, or null after a reset or when processing
     * failed. oneKeyTask always refers to the most recent run, which the one-key and smooth tools
     * share.
     */
    private Bitmap oneKeyBitmap;
    private AsyncTask oneKeyTask;

    /**
     * Message codes for handler: start the animation, show the result, or start the one-key or
     * smooth background task.
     */
    private final int animationStartWhat = 1001;
    private final int doneWhat = 1002;
    private final int oneKeyStartWhat = 1003;
    private final int smoothStartWhat = 1004;
    /**
     * oneKeyReady becomes true once the done message has displayed a result, and it gates
     * re-selection of the one-key level. oneKeyBitmapReady and animationStarted record which of
     * the two parallel jobs has finished. doneScheduled makes sure that exactly one done message
     * is posted, by whichever job finishes second.
     */
    private boolean oneKeyReady = false;
    private boolean oneKeyBitmapReady = false;
    private boolean animationStarted = false;
    private boolean doneScheduled = false;

    // Drives the processing animation; the result is shown once both the animation and the bitmap are ready
    private Handler handler = new Handler() {
        // Runs on the thread that built the view. Posts come from applyTabEffect, the one-key
        // selector and the background task's completion, and resetTab removes any that are still
        // pending.
        public void handleMessage(Message msg) {
            // Done: stops the animation and swaps the processed bitmap in. If processing returned
            // null, for example after running out of memory, the source stays on screen, but the
            // tool still counts as ready and confirm is re-enabled.
            if (msg.what == doneWhat) {
                if (magicAnimation != null) {
                    magicAnimation.stop();
                    animatorView.setVisibility(View.GONE);
                }
                if (oneKeyBitmap != null && !oneKeyBitmap.isRecycled()) {
                    // The old image is deleted before the new one is set, the same two-step
                    // sequence setSrcBitmap uses.
                    gpuImageView.getGPUImage().deleteImage();
                    gpuImageView.setImage(oneKeyBitmap);
                }
                oneKeyReady = true;
                if (smoothSeekBar != null) {
                    smoothSeekBar.setEnabled(true);
                }
                editActivity.setConfirmEnable(true);
                return;
            } else if (msg.what == animationStartWhat) {
                animatorView.setBackgroundResource(R.drawable.magic_animator);
                magicAnimation = (AnimationDrawable) animatorView.getBackground();
                magicAnimation.start();
                animationStarted = true;
                if (!doneScheduled && oneKeyBitmapReady) {
                    doneScheduled = true;
                    handler.sendEmptyMessageDelayed(doneWhat, 700);
                    return;
                }
                return;
            } else if (msg.what == oneKeyStartWhat) {
                startBeautyTask(true);
                return;
            } else if (msg.what == smoothStartWhat) {
                startBeautyTask(false);
                return;
            } else {
                return;
            }
        }
    };

    public BeautyBarView(Context context) {
        this(context, null);
    }

    public BeautyBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the three adjustable filters and their holders once per view instance, so filter
     * settings persist across tab switches until the holders are given new progress.
     */
    public BeautyBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        editActivity = (ImageEditActivity) context;
        oneKeyFilter = new GPUImageWhiteBalanceAndToneCurveFilter();
        oneKeyFilterHolder = new BeutyActivity.BeautyFilterHolder(oneKeyFilter);
        complexionFilter = new GPUImageWhiteBalanceFilter();
        complexionFilterHolder = new BeutyActivity.BeautyFilterHolder(complexionFilter);
        whitenFilter = new GPUImageToneCurveFilter();
        whitenFilterHolder = new BeutyActivity.BeautyFilterHolder(whitenFilter);
        passthroughFilter = new GPUImageFilter();
    }

    /**
     * Binds the tab row, the shared undo and compare buttons, and sizes the tabs. Tab click
     * listeners are attached later, in init().
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabScrollView = (IndicativeHorizontalScrollView) findViewById(R.id.a1r);
        tabBar = (LinearLayout) findViewById(R.id.a1s);
        oneKeyTab = (CustomTabButton) findViewById(R.id.a1t);
        smoothTab = (CustomTabButton) findViewById(R.id.a1u);
        whitenTab = (CustomTabButton) findViewById(R.id.a1v);
        complexionTab = (CustomTabButton) findViewById(R.id.a1w);
        hairTab = (CustomTabButton) findViewById(R.id.a1x);
        eyesTab = (CustomTabButton) findViewById(R.id.a1z);
        tailTab = (CustomTabButton) findViewById(R.id.a20);
        lipTab = (CustomTabButton) findViewById(R.id.a1y);

        panelContainer = (FrameLayout) findViewById(R.id.a21);
        undoButton = (ImageView) findViewById(R.id.a2_);
        compareButton = (ImageView) findViewById(R.id.a2a);
        undoButton.setOnClickListener(this);
        // Holding compare shows the original image for the hair, eyes or lip tool, and release or
        // cancel restores the effect. Returning true consumes the whole gesture, so the UP or
        // CANCEL event arrives here. On other tabs only the icon changes.
        compareButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (activeTabId == R.id.a1x) {
                        hairColorView.showOriginalBitmap();
                    } else if (activeTabId == R.id.a1z) {
                        bigEyesView.showOriginalBitmap();
                    } else if (activeTabId == R.id.a1y) {
                        lipView.showOriginalBitmap();
                    }
                    compareButton.setImageResource(R.drawable.image_edit_hair_switch_click);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (activeTabId == R.id.a1x) {
                        hairColorView.showEffect();
                    } else if (activeTabId == R.id.a1z) {
                        bigEyesView.showEffect();
                    } else if (activeTabId == R.id.a1y) {
                        lipView.showEffect();
                    }
                    compareButton.setImageResource(R.drawable.image_edit_hair_switch);
                }
                return true;
            }
        });
        // Every tab gets the same width, a fraction of the screen width. For example, 1080 px /
        // 5.58 gives 193 px, so about five and a half tabs fit across the screen and the rest are
        // reached by scrolling.
        int width = (int) ((float) BitmapUtils.screenWidth / 5.58f);
        int size = tabBar.getChildCount();
        for (int i = 0; i < size; i++) {
            View tab = tabBar.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.width = width;
            tab.setLayoutParams(params);
        }
    }

    /**
     * For a tab id the three steps must run in this order: the init method inflates the panel and
     * creates the seek bars, switchPanel makes the panel visible, and applyTabEffect reads those
     * seek bars. The remaining ids are the draw and erase toggles, the shared undo button and the
     * tail reset button.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a1t) {
            initOneKeyPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_retouch");
        } else if (id == R.id.a1u) {
            initSmoothPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_mopi");
        } else if (id == R.id.a1v) {
            initWhitenPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_whiten");
        } else if (id == R.id.a1w) {
            initComplexionPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_complexion");
        } else if (id == R.id.a1x) {
            initHairPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_hair");
        } else if (id == R.id.a1y) {
            initLipPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_lip");
        } else if (id == R.id.a1z) {
            initEyesPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_eyes");
        } else if (id == R.id.a20) {
            initTailPanel();
            switchPanel(id);
            applyTabEffect(id);
            EventTracker.trackEvent("beauty_cli_tail");
        } else if (id == R.id.hj) {
            hairEraseButton.setChecked(false);
            hairColorView.switchToDraw();
        } else if (id == R.id.hl) {
            hairDrawButton.setChecked(false);
            hairColorView.switchToErase();
        } else if (id == R.id.ho) {
            lipEraseButton.setChecked(false);
            lipView.switchToDraw();
        } else if (id == R.id.hq) {
            lipDrawButton.setChecked(false);
            lipView.switchToErase();
        } else if (id == R.id.a2_) {
            if (activeTabId == R.id.a1x) {
                hairColorView.undo();
            } else if (activeTabId == R.id.a1z) {
                bigEyesView.undo();
            } else if (activeTabId == R.id.a1y) {
                lipView.undo();
            }
        } else if (id == R.id.hw) {
            tailImageView.reset();
            tailResetButton.setEnabled(false);
            tailCompareButton.setEnabled(false);
        }
    }

    /**
     * Hides every child of the panel container first, so at most one panel is visible. GPU-filter
     * tools keep the GPU view visible, while drawing tools hide it and show their own view. Only
     * the -1 branch hides the four editing views again, so returning through -1, as confirm and
     * cancel do, is what clears them.
     */
    private void switchPanel(int id) {
        activeTabId = id;
        int i = 0;
        int count = panelContainer.getChildCount();
        while (i < count) {
            panelContainer.getChildAt(i).setVisibility(View.GONE);
            i++;
        }
        if (activeTabId == R.id.a1t) {
            gpuImageView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            oneKeyPanel.setVisibility(View.VISIBLE);
        } else if (activeTabId == R.id.a1v) {
            gpuImageView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            whitenPanel.setVisibility(View.VISIBLE);
        } else if (activeTabId == R.id.a1w) {
            gpuImageView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            complexionPanel.setVisibility(View.VISIBLE);
        } else if (activeTabId == R.id.a1u) {
            gpuImageView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            smoothPanel.setVisibility(View.VISIBLE);
        } else if (activeTabId == R.id.a1x) {
            gpuImageView.setVisibility(View.GONE);
            hairColorView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            hairPanel.setVisibility(View.VISIBLE);
        } else if (activeTabId == R.id.a1y) {
            gpuImageView.setVisibility(View.GONE);
            lipView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            lipPanel.setVisibility(View.VISIBLE);
        } else if (activeTabId == R.id.a1z) {
            gpuImageView.setVisibility(View.GONE);
            bigEyesView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            eyesPanel.setVisibility(View.VISIBLE);
        } else if (activeTabId == R.id.a20) {
            gpuImageView.setVisibility(View.GONE);
            tailImageView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            tailPanel.setVisibility(View.VISIBLE);
        } else {
            hairColorView.setVisibility(View.GONE);
            lipView.setVisibility(View.GONE);
            bigEyesView.setVisibility(View.GONE);
            tailImageView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepares the image and bottom bar for the tool that was just opened. For -1 it reloads the
     * working bitmap into the GPU view for the tab row.
     */
    private void applyTabEffect(int id) {
        // One-key: clears the readiness flags, loads the current source into the before view and
        // the GPU view, and schedules the animation at 200 ms and the beautify task at 400 ms.
        // Confirm stays disabled until the done message arrives.
        if (id == R.id.a1t) {
            oneKeyReady = false;
            oneKeyBitmapReady = false;
            coverImage.setImageBitmap(getSrcBitmap());
            animatorView.setVisibility(View.VISIBLE);
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(oneKeyFilter);
            handler.sendEmptyMessageDelayed(animationStartWhat, 200);
            handler.sendEmptyMessageDelayed(oneKeyStartWhat, 400);
            editActivity.setConfirmEnable(false);
            editActivity.showInsideBottomBarWithName(R.string.wu);
        } else if (id == R.id.a1v) {
            // The current slider value is pushed into the filter before rendering, so the image
            // matches the slider when the panel opens. After a confirm or cancel the slider is
            // reset to 50.
            coverImage.setImageBitmap(getSrcBitmap());
            whitenSeekBar.setDefaultColorStyle();
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(whitenFilter);
            applyWhitenProgress(whitenSeekBar.getProgress());
            gpuImageView.requestRender();
            editActivity.setConfirmEnable(true);
            editActivity.showInsideBottomBarWithName(R.string.x3);
        } else if (id == R.id.a1w) {
            coverImage.setImageBitmap(getSrcBitmap());
            complexionSeekBar.setDefaultColorStyle();
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(complexionFilter);
            applyComplexionProgress(complexionSeekBar.getProgress());
            gpuImageView.requestRender();
            editActivity.setConfirmEnable(true);
            editActivity.showInsideBottomBarWithName(R.string.wr);
        } else if (id == R.id.a1u) {
            // Smooth runs the same background task as one-key but keeps the passthrough filter, so
            // only the processed bitmap changes the image. The slider stays disabled until the
            // done message, which blocks overlapping runs from onStopTrackingTouch.
            oneKeyReady = false;
            oneKeyBitmapReady = false;
            smoothSeekBar.setDefaultColorStyle();
            smoothSeekBar.setEnabled(false);
            coverImage.setImageBitmap(getSrcBitmap());
            animatorView.setVisibility(View.VISIBLE);
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(passthroughFilter);
            handler.sendEmptyMessageDelayed(animationStartWhat, 200);
            handler.sendEmptyMessageDelayed(smoothStartWhat, 400);
            editActivity.setConfirmEnable(false);
            editActivity.showInsideBottomBarWithName(R.string.wt);
        } else if (id == R.id.a1x) {
            // Shared undo and compare buttons are shown only if the hair view already holds
            // strokes. The view is rebuilt from the working bitmap using the first preset color,
            // the same position resetTab selects.
            if (hairColorView.isChanged()) {
                undoButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                compareButton.setVisibility(View.GONE);
            }
            BackgroundOption option = hairColorAdapter.getOption(0);
            if (option instanceof HairColorItem) {
                int color = ((HairColorItem) option).getColor();
                hairColorView.create(getSrcBitmap(), color);
            }
            editActivity.setConfirmEnable(true);
            editActivity.showInsideBottomBarWithName(R.string.k8);
            // Guide overlay, when the preference allows it, is centered inside the container the
            // activity returns.
            if (AppPrefs.shouldShowBeautyGuide()) {
                RelativeLayout wrapper = editActivity.showGuideView();
                View guide = editActivity.getLayoutInflater().inflate(R.layout.eu, null);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT, TRUE);
                wrapper.addView(guide, params);
            }
        } else if (id == R.id.a1y) {
            if (lipView.isChanged()) {
                undoButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                compareButton.setVisibility(View.GONE);
            }
            BackgroundOption option = lipColorAdapter.getOption(0);
            if (option instanceof LipColorItem) {
                LipColorItem item = (LipColorItem) option;
                lipView.create(getSrcBitmap(), item.getColor(), item.getColorParam());
            }
            editActivity.setConfirmEnable(true);
            editActivity.showInsideBottomBarWithName(R.string.ws);
            if (AppPrefs.shouldShowBeautyGuide()) {
                RelativeLayout wrapper = editActivity.showGuideView();
                View guide = editActivity.getLayoutInflater().inflate(R.layout.eu, null);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT, TRUE);
                wrapper.addView(guide, params);
            }
        } else if (id == R.id.a1z) {
            // Eyes tool uses the shared undo and compare buttons, shown only if the view is
            // already changed, and gets the working bitmap both as its original and as its
            // editable image.
            if (bigEyesView.isChanged()) {
                undoButton.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                compareButton.setVisibility(View.GONE);
            }
            eyesSeekBar.setDefaultColorStyle();
            bigEyesView.setOriginalBitmap(getSrcBitmap());
            bigEyesView.setImageBitmap(getSrcBitmap(), true);
            editActivity.setConfirmEnable(true);
            editActivity.showInsideBottomBarWithName(R.string.wp);
            ToastHelper.getInstance().show(R.string.wq);
        } else if (id == R.id.a20) {
            // Tail tool has its own reset and compare buttons in its panel instead of the shared
            // pair, enabled only when the view holds a change.
            if (tailImageView.isChanged()) {
                tailResetButton.setEnabled(true);
                tailCompareButton.setEnabled(true);
            } else {
                tailResetButton.setEnabled(false);
                tailCompareButton.setEnabled(false);
            }
            tailSeekBar.setDefaultColorStyle();
            tailImageView.setImageBitmap(getSrcBitmap(), true);
            editActivity.setConfirmEnable(true);
            editActivity.showInsideBottomBarWithName(R.string.wy);
        } else {
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(getSrcBitmap());
        }
    }

    /**
     * Throws away the open tool's unconfirmed state. Confirm also calls it, after setSrcBitmap has
     * already stored the result, so reloading the source with the passthrough filter shows the
     * confirmed image rather than the old one. The -1 branch returns the UI to the tab row.
     */
    private void resetTab(int id) {
        if (id == R.id.a1t) {
            // Cancels the latest task and removes pending messages, so a late animation or done
            // message cannot reopen the animator or replace the image after the tool was closed.
            if (oneKeyTask != null && !oneKeyTask.isCancelled()) {
                oneKeyTask.cancel(true);
            }
            handler.removeMessages(animationStartWhat);
            handler.removeMessages(oneKeyStartWhat);
            handler.removeMessages(doneWhat);
            // Animator view is hidden only if the animation was running; before the animation
            // message fires, the view was shown by applyTabEffect and stays as it is here.
            if (magicAnimation != null && magicAnimation.isRunning()) {
                magicAnimation.stop();
                animatorView.setVisibility(View.GONE);
            }
            gpuImageView.setFilter(passthroughFilter);
            setSrcBitmap(getSrcBitmap());
            oneKeyBitmap = null;
            oneKeyReady = false;
            oneKeyBitmapReady = false;
            animationStarted = false;
            doneScheduled = false;
        } else if (id == R.id.a1v) {
            gpuImageView.setFilter(passthroughFilter);
            setSrcBitmap(getSrcBitmap());
        } else if (id == R.id.a1w) {
            gpuImageView.setFilter(passthroughFilter);
            setSrcBitmap(getSrcBitmap());
        } else if (id == R.id.a1u) {
            // Same teardown as one-key, except that the pending smooth start message is removed
            // instead of the one-key one.
            if (oneKeyTask != null && !oneKeyTask.isCancelled()) {
                oneKeyTask.cancel(true);
            }
            handler.removeMessages(animationStartWhat);
            handler.removeMessages(smoothStartWhat);
            handler.removeMessages(doneWhat);
            if (magicAnimation != null && magicAnimation.isRunning()) {
                magicAnimation.stop();
                animatorView.setVisibility(View.GONE);
            }
            gpuImageView.setFilter(passthroughFilter);
            setSrcBitmap(getSrcBitmap());
            oneKeyBitmap = null;
            oneKeyReady = false;
            oneKeyBitmapReady = false;
            animationStarted = false;
            doneScheduled = false;
        } else if (id == R.id.a1x) {
            // Restores hair defaults: brush size 50, first color and draw mode, matching the state
            // initHairPanel sets up.
            hairSizeSeekBar.setProgress(50);
            hairColorAdapter.setSelectedPosition(0);
            hairColorView.reset();
            hairEraseButton.setChecked(false);
            hairDrawButton.setChecked(true);
            undoButton.setVisibility(View.GONE);
            compareButton.setVisibility(View.GONE);
        } else if (id == R.id.a1y) {
            lipSizeSeekBar.setProgress(50);
            lipColorAdapter.setSelectedPosition(0);
            lipView.reset();
            lipEraseButton.setChecked(false);
            lipDrawButton.setChecked(true);
            undoButton.setVisibility(View.GONE);
            compareButton.setVisibility(View.GONE);
        } else if (id == R.id.a1z) {
            bigEyesView.reset();
            undoButton.setVisibility(View.GONE);
            compareButton.setVisibility(View.GONE);
        } else if (id == R.id.a20) {
            tailImageView.reset();
            tailResetButton.setEnabled(false);
            tailCompareButton.setEnabled(false);
        } else {
            activeTabId = -1;
            switchPanel(activeTabId);
            applyTabEffect(activeTabId);
        }
    }

    /**
     * Clears the confirmed flag, so getCurrentBitmap returns null until the next confirm, and
     * returns to the tab row.
     */
    public void reset() {
        confirmed = false;
        resetTab(-1);
    }

    /**
     * True once any tool has been confirmed since the last reset(); getCurrentBitmap and
     * onCancelClick read it.
     */
    private boolean confirmed = false;

    /**
     * Returns false when a tool was open: that tool's result is committed and the bar drops back
     * to the tab row. Returns true only from the tab row. Each branch stores the tool's output
     * first and only then resets that tool, so the output is captured before resetTab swaps to the
     * passthrough filter. The tracked value identifies the tool.
     */
    public boolean onConfirmClick() {
        if (activeTabId == R.id.a1t) {
            // Captured from the GPU view while the whitening, tone or one-key filter is still
            // applied; resetTab must come after this line.
            setSrcBitmap(gpuImageView.getCurrentBitmap());
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a1t);
            oneKeySelector.setCurSelectIndex(1, false);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "1");
            return false;
        } else if (activeTabId == R.id.a1v) {
            setSrcBitmap(gpuImageView.getCurrentBitmap());
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a1v);
            whitenSeekBar.setProgress(50);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "3");
            return false;
        } else if (activeTabId == R.id.a1w) {
            setSrcBitmap(gpuImageView.getCurrentBitmap());
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a1w);
            complexionSeekBar.setProgress(50);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "4");
            return false;
        } else if (activeTabId == R.id.a1u) {
            setSrcBitmap(gpuImageView.getCurrentBitmap());
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a1u);
            smoothSeekBar.setProgress(50);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "2");
            return false;
        } else if (activeTabId == R.id.a1x) {
            // Hair and lip results come from their own views' final bitmaps, not from the GPU
            // view, because the GPU view is hidden for these tools.
            setSrcBitmap(hairColorView.getFinalResult(true));
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a1x);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "5");
            return false;
        } else if (activeTabId == R.id.a1y) {
            setSrcBitmap(lipView.getFinalResult(true));
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a1y);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "8");
            return false;
        } else if (activeTabId == R.id.a1z) {
            setSrcBitmap(bigEyesView.getCurBitmap());
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a1z);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            // Eyes slider goes back to 20, the same default initEyesPanel sets.
            eyesSeekBar.setProgress(20);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "6");
            return false;
        } else if (activeTabId == R.id.a20) {
            setSrcBitmap(tailImageView.getCurBitmap());
            confirmed = true;
            editActivity.setConfirmEnable(true);
            resetTab(R.id.a20);
            tailSeekBar.setProgress(50);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_confirm", "7");
            return false;
        } else {
            EventTracker.trackEventWithValue("beauty_cli_confirm", "0");
            return true;
        }
    }

    /**
     * Confirm stays enabled only if an earlier tool was confirmed, because the working bitmap then
     * differs from the activity's. Cancelling a tool leaves sourceBitmap alone, so earlier
     * confirmed tools survive. Cancelling from the tab row returns true and discards all of them.
     */
    public boolean onCancelClick() {
        if (!confirmed) {
            editActivity.setConfirmEnable(false);
        } else {
            editActivity.setConfirmEnable(true);
        }
        if (activeTabId == R.id.a1t) {
            resetTab(R.id.a1t);
            oneKeySelector.setCurSelectIndex(1, false);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "1");
            return false;
        } else if (activeTabId == R.id.a1v) {
            resetTab(R.id.a1v);
            whitenSeekBar.setProgress(50);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "3");
            return false;
        } else if (activeTabId == R.id.a1w) {
            resetTab(R.id.a1w);
            complexionSeekBar.setProgress(50);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "4");
            return false;
        } else if (activeTabId == R.id.a1u) {
            resetTab(R.id.a1u);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            smoothSeekBar.setProgress(50);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "2");
            return false;
        } else if (activeTabId == R.id.a1x) {
            resetTab(R.id.a1x);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "5");
            return false;
        } else if (activeTabId == R.id.a1y) {
            resetTab(R.id.a1y);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "8");
            return false;
        } else if (activeTabId == R.id.a1z) {
            resetTab(R.id.a1z);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            eyesSeekBar.setProgress(20);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "6");
            return false;
        } else if (activeTabId == R.id.a20) {
            resetTab(R.id.a20);
            tailSeekBar.setProgress(50);
            editActivity.showInsideBottomBarWithName(R.string.k7);
            resetTab(-1);
            EventTracker.trackEventWithValue("beauty_cli_cancel", "7");
            return false;
        } else {
            // A null argument only clears sourceBitmap; reset() then reloads the GPU view through
            // getSrcBitmap, which now falls back to the activity's bitmap.
            setSrcBitmap(null);
            reset();
            EventTracker.trackEventWithValue("beauty_cli_cancel", "0");
            return true;
        }
    }

    /**
     * Must run after inflation, since it uses the tabs bound in onFinishInflate. Attaches tab
     * clicks and applies the theme to the tab row and to any panels already inflated.
     */
    public void init() {
        oneKeyTab.setOnClickListener(this);
        smoothTab.setOnClickListener(this);
        whitenTab.setOnClickListener(this);
        complexionTab.setOnClickListener(this);
        hairTab.setOnClickListener(this);
        eyesTab.setOnClickListener(this);
        tailTab.setOnClickListener(this);
        lipTab.setOnClickListener(this);
        doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
        if (editActivity.isDefaultTheme()) {
            doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
        }
    }

    /**
     * Inflates once. The selector offers three levels and starts at index 1, which
     * getOneKeyBeautyProgress maps to 50.
     */
    private void initOneKeyPanel() {
        if (oneKeyPanel == null) {
            oneKeyPanel = ((ViewStub) findViewById(R.id.a22)).inflate();
            oneKeySelector = (CustomSeekButton) oneKeyPanel.findViewById(R.id.hs);
            Resources resource = getResources();
            oneKeySelector.create(new CustomSeekButton.SelectorBuilder()
                    .addItem(resource.getString(R.string.wv))
                    .addItem(resource.getString(R.string.ww))
                    .addItem(resource.getString(R.string.wx)));
            oneKeySelector.setCurSelectIndex(1, false);
            // While a run is in progress, oneKeyReady is false and the listener returns false
            // without starting anything. Otherwise it clears the flags and reschedules the
            // animation and the task; the task reads the newly selected index when it starts.
            oneKeySelector.setSelectedListener(new CustomSeekButton.SelectedListener() {
                @Override
                public boolean onSelected(boolean selected, int index) {
                    if (selected) {
                        if (!oneKeyReady) {
                            return false;
                        }
                        oneKeyBitmap = null;
                        oneKeyReady = false;
                        oneKeyBitmapReady = false;
                        animationStarted = false;
                        doneScheduled = false;
                        animatorView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(animationStartWhat, 200);
                        handler.sendEmptyMessageDelayed(oneKeyStartWhat, 400);
                        editActivity.setConfirmEnable(false);
                    }
                    return true;
                }
            });
            // Theme and color are applied again right after inflation, because the earlier calls
            // from init() skipped this panel while it was null. Each init method repeats this
            // step.
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    /**
     * Dragging the slider does nothing. Releasing it restarts the whole smooth run with the new
     * value: resetTab cancels the current task, and applyTabEffect schedules a fresh one.
     */
    private void initSmoothPanel() {
        if (smoothPanel == null) {
            smoothPanel = ((ViewStub) findViewById(R.id.a23)).inflate();
            smoothTitle = (TextView) smoothPanel.findViewById(com.google.android.gms.R.id.text1);
            smoothSubtitle = (TextView) smoothPanel.findViewById(com.hp.mss.hpprint.R.id.text2);
            smoothSeekBar = (CustomNumSeekBar) smoothPanel.findViewById(R.id.hg);
            smoothSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                
                public void onProgressChanged(CustomNumSeekBar seekbar, int progress,
                        boolean fromUser) {
                }
                
                public void onStartTrackingTouch(CustomNumSeekBar seekbar) {
                }
                
                public void onStopTrackingTouch(CustomNumSeekBar seekbar) {
                    resetTab(R.id.a1u);
                    applyTabEffect(R.id.a1u);
                }
            });
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    /**
     * Whitening is applied live during the drag, because only a filter parameter and a render are
     * needed, with no bitmap work.
     */
    private void initWhitenPanel() {
        if (whitenPanel == null) {
            whitenPanel = ((ViewStub) findViewById(R.id.a24)).inflate();
            whitenTitle = (TextView) whitenPanel.findViewById(com.google.android.gms.R.id.text1);
            whitenSubtitle = (TextView) whitenPanel.findViewById(com.hp.mss.hpprint.R.id.text2);
            whitenSeekBar = (CustomNumSeekBar) whitenPanel.findViewById(R.id.hg);
            whitenSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                
                public void onProgressChanged(CustomNumSeekBar seekbar, int progress, boolean fromUser) {
                    applyWhitenProgress(progress);
                    gpuImageView.requestRender();
                }
                
                public void onStartTrackingTouch(CustomNumSeekBar seekbar) {
                }
                
                public void onStopTrackingTouch(CustomNumSeekBar seekbar) {
                }
            });
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    private void initComplexionPanel() {
        if (complexionPanel == null) {
            complexionPanel = ((ViewStub) findViewById(R.id.a25)).inflate();
            complexionTitle = (TextView) complexionPanel.findViewById(com.google.android.gms.R.id.text1);
            complexionSubtitle = (TextView) complexionPanel.findViewById(com.hp.mss.hpprint.R.id.text2);
            complexionSeekBar = (CustomNumSeekBar) complexionPanel.findViewById(R.id.hg);
            // Complexion slider hides its number text; the whiten and smooth sliders keep it.
            complexionSeekBar.setShowText(false);
            complexionSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                
                public void onProgressChanged(CustomNumSeekBar seekbar, int progress, boolean fromUser) {
                    applyComplexionProgress(progress);
                    gpuImageView.requestRender();
                }
                
                public void onStartTrackingTouch(CustomNumSeekBar seekbar) {
                }
                
                public void onStopTrackingTouch(CustomNumSeekBar seekbar) {
                }
            });
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    private void initHairPanel() {
        if (hairPanel == null) {
            hairPanel = ((ViewStub) findViewById(R.id.a26)).inflate();
            hairSizeSeekBar = (CustomSizeSeekBar) hairPanel.findViewById(R.id.hk);
            hairDrawButton = (CheckableImageView) hairPanel.findViewById(R.id.hj);
            hairEraseButton = (CheckableImageView) hairPanel.findViewById(R.id.hl);
            hairColorList = (HorizontalListView) hairPanel.findViewById(R.id.hm);
            // Undo and compare are shared with lip and eyes, so stroke-count updates change them
            // only while the hair tab is active. A count of 0 hides both.
            hairColorView.setStrokeChangeListener(new StrokeChangeListener() {
                
                public void onStrokeChanged(int count) {
                    if (activeTabId == R.id.a1x) {
                        if (count == 0) {
                            undoButton.setVisibility(View.GONE);
                            compareButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            compareButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            hairColorAdapter = new ColorListAdapter(getContext(), HairColorPresets.getColorItems());
            hairColorList.setAdapter(hairColorAdapter);
            hairColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    hairColorAdapter.selectItem(position, view);
                    BackgroundOption option = hairColorAdapter.getOption(position);
                    if (option instanceof HairColorItem) {
                        int color = ((HairColorItem) option).getColor();
                        hairColorView.changeColor(color);
                    }
                }
            });
            hairSizeSeekBar.setProgress(50);
            // Hair view itself listens to the size slider; the lip panel wires its slider the same
            // way.
            hairSizeSeekBar.setOnSeekBarChangeListener(hairColorView);
            hairDrawButton.setChecked(true);
            hairDrawButton.setOnClickListener(this);
            hairEraseButton.setOnClickListener(this);
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    private void initLipPanel() {
        if (lipPanel == null) {
            lipPanel = ((ViewStub) findViewById(R.id.a27)).inflate();
            lipSizeSeekBar = (CustomSizeSeekBar) lipPanel.findViewById(R.id.hp);
            lipDrawButton = (CheckableImageView) lipPanel.findViewById(R.id.ho);
            lipEraseButton = (CheckableImageView) lipPanel.findViewById(R.id.hq);
            lipColorList = (HorizontalListView) lipPanel.findViewById(R.id.hr);
            // Same stroke-count handling as hair, but it acts only while the lip tab is active.
            lipView.setStrokeChangeListener(new StrokeChangeListener() {
                
                public void onStrokeChanged(int count) {
                    if (activeTabId == R.id.a1y) {
                        if (count == 0) {
                            undoButton.setVisibility(View.GONE);
                            compareButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            compareButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            lipColorAdapter = new ColorListAdapter(getContext(), LipColorPresets.getColorItems());
            lipColorList.setAdapter(lipColorAdapter);
            lipColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    lipColorAdapter.selectItem(position, view);
                    BackgroundOption option = lipColorAdapter.getOption(position);
                    if (option instanceof LipColorItem) {
                        LipColorItem item = (LipColorItem) option;
                        lipView.changeColor(item.getColor(), item.getColorParam());
                    }
                }
            });
            lipSizeSeekBar.setProgress(50);
            lipSizeSeekBar.setOnSeekBarChangeListener(lipView);
            lipDrawButton.setChecked(true);
            lipDrawButton.setOnClickListener(this);
            lipEraseButton.setOnClickListener(this);
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    private void initEyesPanel() {
        if (eyesPanel == null) {
            eyesPanel = ((ViewStub) findViewById(R.id.a28)).inflate();
            eyesTitle = (TextView) eyesPanel.findViewById(com.google.android.gms.R.id.text1);
            eyesSubtitle = (TextView) eyesPanel.findViewById(com.hp.mss.hpprint.R.id.text2);
            eyesSeekBar = (CustomNumSeekBar) eyesPanel.findViewById(R.id.hg);
            // Operation count and status both drive the shared undo and compare buttons, and each
            // reacts only while the eyes tab is active: zero operations or an all-normal status
            // hides them.
            bigEyesView.setOperationListener(new BeautyOperationListener() {
                @Override
                public void onOperationChanged(int count) {
                    if (activeTabId == R.id.a1z) {
                        if (count == 0) {
                            undoButton.setVisibility(View.GONE);
                            compareButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            compareButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            bigEyesView.setStatusListener(new BeautyStatusListener() {
                @Override
                public void onStatusChanged(boolean allNormal) {
                    if (activeTabId == R.id.a1z) {
                        if (allNormal) {
                            undoButton.setVisibility(View.GONE);
                            compareButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            compareButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Slider value goes straight to the eyes view. While the user drags, the view draws
            // its center circle and a hint toast is shown.
            eyesSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                @Override
                public void onProgressChanged(CustomNumSeekBar seekbar, int progress, boolean fromUser) {
                    bigEyesView.setProgress(progress);
                }
                @Override
                public void onStartTrackingTouch(CustomNumSeekBar seekbar) {
                    bigEyesView.setDrawCenterCircle(true);
                    ToastHelper.getInstance().show(R.string.wq);
                }
                @Override
                public void onStopTrackingTouch(CustomNumSeekBar seekbar) {
                    bigEyesView.setDrawCenterCircle(false);
                }
            });
            // Default of 20, which confirm and cancel also restore.
            eyesSeekBar.setProgress(20);
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    private void initTailPanel() {
        if (tailPanel == null) {
            tailPanel = ((ViewStub) findViewById(R.id.a29)).inflate();
            tailShortIcon = (ImageView) tailPanel.findViewById(R.id.hu);
            tailHighIcon = (ImageView) tailPanel.findViewById(R.id.hv);
            tailResetButton = (ImageView) tailPanel.findViewById(R.id.hw);
            tailCompareButton = (ImageView) tailPanel.findViewById(R.id.ht);
            tailResetButton.setOnClickListener(this);
            // Holding compare shows the original and disables the tail slider, so the effect
            // cannot change while the before image is showing. Release or cancel restores both.
            tailCompareButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (activeTabId == R.id.a20) {
                            tailImageView.showOriginalBitmap();
                            tailSeekBar.setEnabled(false);
                        }
                        tailCompareButton.setImageResource(R.drawable.image_edit_tail_switch_unenabled);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (activeTabId == R.id.a20) {
                            tailImageView.showEffect();
                            tailSeekBar.setEnabled(true);
                        }
                        tailCompareButton.setImageResource(R.drawable.image_edit_tail_switch_selector);
                    }
                    return true;
                }
            });
            tailSeekBar = (CustomNumSeekBar) tailPanel.findViewById(R.id.hg);
            tailSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                @Override
                public void onProgressChanged(CustomNumSeekBar seekbar, int progress, boolean fromUser) {
                    // Only user drags are handled. The progress listener below echoes the view's
                    // value back into the bar, and this check stops that echo from being applied
                    // again.
                    if (fromUser) {
                        // View may clamp the requested value. When the returned value differs, the
                        // bar snaps to it and a tip is shown, with the text chosen by whether the
                        // minimum was reached.
                        int currentProgress = tailImageView.setProgress(progress);
                        if (currentProgress != progress) {
                            tailSeekBar.setProgress(currentProgress);
                            if (tailImageView.isMin()) {
                                TipHelper.getInstance().show(R.string.x0);
                            } else {
                                TipHelper.getInstance().show(R.string.wz);
                            }
                        }
                        if (tailImageView.isChanged()) {
                            tailResetButton.setEnabled(true);
                            tailCompareButton.setEnabled(true);
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(CustomNumSeekBar seekbar) {
                }
                @Override
                public void onStopTrackingTouch(CustomNumSeekBar seekbar) {
                }
            });
            // Keeps the slider in step when the tail view changes its own progress.
            tailImageView.setProgressListener(new TailImageView.ProgressListener() {
                @Override
                public void onProgressChanged(int progress) {
                    tailSeekBar.setProgress(progress);
                }
            });
            doThemeChanged(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            if (editActivity.isDefaultTheme()) {
                doColorUIChange(editActivity.getPrimaryColor(), editActivity.getEmphasisColor());
            }
        }
    }

    public AdjustGPUImageView getAdjustGPUImageView() {
        return gpuImageView;
    }

    /**
     * Each setter stores an activity-owned view. All of them must be set before reset() or the
     * first tab click, because switchPanel and applyTabEffect dereference them without null
     * checks.
     */
    public void setAdjustGPUImageView(AdjustGPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setHairColorView(Color_view hairColorView) {
        this.hairColorView = hairColorView;
    }

    public void setLipColorView(LipView lipView) {
        this.lipView = lipView;
    }

    public void setBigEyesView(BigEyesView bigEyesView) {
        this.bigEyesView = bigEyesView;
    }

    public void setTailView(TailImageView tailImageView) {
        this.tailImageView = tailImageView;
    }

    public void setImageViewCover(ImageView coverImage) {
        this.coverImage = coverImage;
    }

    public void setAnimatorView(View animatorView) {
        this.animatorView = animatorView;
    }

    // Processes the source bitmap in the background, with the one-key level or the smooth seek bar level
    private void startBeautyTask(final boolean isOneKey) {
        // Each call replaces oneKeyTask, so resetTab can cancel only the most recent run.
        oneKeyTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return processBitmap(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onBitmapReady((Bitmap) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Maps slider progress 0–100 to a beautify strength of 0–20, truncated: 50 becomes 10,
            // 75 becomes 15 and 20 becomes 4. A null or recycled source yields null. Running out
            // of memory also yields null and requests garbage collection, and the done handler
            // then leaves the source on screen.
            protected Bitmap processBitmap(Object... params) {
                Bitmap result;
                try {
                    Bitmap source = (Bitmap) params[0];
                    int progress = (Integer) params[1];
                    result = source != null && !source.isRecycled()
                            ? BeautyProcessor.beautify(source, (int) (progress / 100.0F * 20.0F)) : null;
                } catch (OutOfMemoryError error) {
                    result = null;
                    System.gc();
                }
                return result;
            }

            protected void onBitmapReady(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Result is dropped if the bar is no longer visible. For one-key, the
                // white-balance and tone-curve filter is tuned to the same level, so one-key
                // combines CPU beautify with a GPU filter. If the animation has already started,
                // done follows in 100 ms; otherwise the animation message posts it.
                if (BeautyBarView.this.getVisibility() == View.VISIBLE) {
                    oneKeyBitmap = bitmap;
                    oneKeyBitmapReady = true;
                    if (isOneKey) {
                        applyOneKeyBeauty();
                    }
                    if (!doneScheduled && animationStarted) {
                        doneScheduled = true;
                        handler.sendEmptyMessageDelayed(doneWhat, 100);
                    }
                }
            }
        };
        // Source is the current working bitmap. The level comes from the one-key selector or the
        // smooth slider, both read when the task starts.
        oneKeyTask.execute(getSrcBitmap(), Integer.valueOf(isOneKey ? getOneKeyBeautyProgress() : smoothSeekBar.getProgress()));
    }

    /**
     * Called by the activity for touches on the image. Only for the GPU-filter tools, pressing
     * shows the before view and release or cancel hides it again.
     */
    public void dealOnTouch(View v, MotionEvent event) {
        if (activeTabId == R.id.a1t || activeTabId == R.id.a1u || activeTabId == R.id.a1v || activeTabId == R.id.a1w) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                coverImage.setVisibility(View.VISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                coverImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null until a tool has been confirmed since the last reset. Afterwards it is the GPU view's
     * current render, which shows the working bitmap with the passthrough filter once the bar is
     * back at the tab row.
     */
    public Bitmap getCurrentBitmap() {
        if (confirmed) {
            return gpuImageView.getCurrentBitmap();
        }
        return null;
    }

    /**
     * Working bitmap if one is stored, otherwise the activity's bitmap.
     */
    public Bitmap getSrcBitmap() {
        if (sourceBitmap != null) {
            return sourceBitmap;
        }
        return editActivity.getSrcBitmap();
    }

    /**
     * Sizes are compared against the previous working bitmap before it is replaced, and the
     * activity resizes the GPU view only when they differ. For example, 1200×1600 replaced by
     * 1200×1500 sends {1200, 1500}. Passing null clears the stored bitmap and leaves the GPU image
     * as it is. Calling it with getSrcBitmap() reloads the same image without a resize.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        if (!(srcBitmap == null || getSrcBitmap() == null)) {
            if (!(getSrcBitmap().getHeight() == srcBitmap.getHeight() && getSrcBitmap().getWidth() == srcBitmap.getWidth())) {
                editActivity.resetGPUImageView(new int[] { srcBitmap.getWidth(), srcBitmap.getHeight() });
            }
        }
        sourceBitmap = srcBitmap;
        if (sourceBitmap != null) {
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(sourceBitmap);
        }
    }
    
    /**
     * Touches only panels that are already inflated; each init method calls this again after
     * inflating its panel.
     */
    @Override
    public void doColorUIChange(int primaryColor,int emphasisColor) {
        if (oneKeyPanel != null) {
            oneKeySelector.doColorUIChange(primaryColor, emphasisColor);
        }
        if (whitenPanel != null) {
            whitenSeekBar.setDefaultColorStyle(emphasisColor);
        }
        if (complexionPanel != null) {
            complexionSeekBar.setDefaultColorStyle(emphasisColor);
        }
        if (tailPanel != null) {
            tailSeekBar.setDefaultColorStyle(emphasisColor);
        }
        if (smoothPanel != null) {
            smoothSeekBar.setDefaultColorStyle(emphasisColor);
        }
        if (eyesPanel != null) {
            eyesSeekBar.setDefaultColorStyle(emphasisColor);
        }
        if (hairPanel != null) {
            hairDrawButton.doColorUIChangeWithoutBg(primaryColor, emphasisColor);
            hairEraseButton.doColorUIChangeWithoutBg(primaryColor, emphasisColor);
            hairColorAdapter.doColorUIChange(primaryColor, emphasisColor);
        }
        if (lipPanel != null) {
            lipDrawButton.doColorUIChangeWithoutBg(primaryColor, emphasisColor);
            lipEraseButton.doColorUIChangeWithoutBg(primaryColor, emphasisColor);
            lipColorAdapter.doColorUIChange(primaryColor, emphasisColor);
        }
    }

    /**
     * Tabs exist from inflation and are always re-themed. Each panel is themed only if inflated,
     * with background, title colors and slider drawables taken from the activity's current theme.
     */
    public void doThemeChanged(int primaryColor,int emphasisColor) {
        int textColor = editActivity.getThemeColor(R.color.image_edit_sencond_text_color);
        tabScrollView.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        if (oneKeyPanel != null) {
            oneKeyPanel.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            oneKeySelector.doThemeChanged(primaryColor, emphasisColor);
        }
        if (smoothPanel != null) {
            smoothPanel.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            smoothTitle.setTextColor(textColor);
            smoothSubtitle.setTextColor(textColor);
            smoothSeekBar.setNumBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
            smoothSeekBar.setThumbDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
            smoothSeekBar.setProgressFillDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
            smoothSeekBar.setProgressBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
            smoothSeekBar.setTextColor(editActivity.getThemeColor(R.color.image_edit_seekbar_text_color, R.color.default_color));
        }
        if (whitenPanel != null) {
            whitenPanel.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            whitenTitle.setTextColor(textColor);
            whitenSubtitle.setTextColor(textColor);
            whitenSeekBar.setNumBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
            whitenSeekBar.setThumbDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
            whitenSeekBar.setProgressFillDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
            whitenSeekBar.setProgressBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
            whitenSeekBar.setTextColor(editActivity.getThemeColor(R.color.image_edit_seekbar_text_color, R.color.default_color));
        }
        if (complexionPanel != null) {
            complexionPanel.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            complexionTitle.setTextColor(textColor);
            complexionSubtitle.setTextColor(textColor);
            complexionSeekBar.setNumBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
            complexionSeekBar.setThumbDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
            complexionSeekBar.setProgressFillDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
            complexionSeekBar.setProgressBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
            complexionSeekBar.setTextColor(editActivity.getThemeColor(R.color.image_edit_seekbar_text_color, R.color.default_color));
        }
        if (hairPanel != null) {
            hairColorList.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            hairColorAdapter.applyTheme(primaryColor, emphasisColor);
            hairDrawButton.setThemeImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen), editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen_selected));
            hairDrawButton.setThemeBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg), editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
            hairEraseButton.setThemeImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser), editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser_selected));
            hairEraseButton.setThemeBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg), editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
        }
        if (lipPanel != null) {
            lipColorList.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            lipColorAdapter.applyTheme(primaryColor, emphasisColor);
            lipDrawButton.setThemeImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen), editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen_selected));
            lipDrawButton.setThemeBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg), editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
            lipEraseButton.setThemeImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser), editActivity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser_selected));
            lipEraseButton.setThemeBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg), editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
        }
        if (eyesPanel != null) {
            eyesPanel.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            eyesTitle.setTextColor(textColor);
            eyesSubtitle.setTextColor(textColor);
            eyesSeekBar.setNumBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
            eyesSeekBar.setThumbDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
            eyesSeekBar.setProgressFillDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
            eyesSeekBar.setProgressBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
            eyesSeekBar.setTextColor(editActivity.getThemeColor(R.color.image_edit_seekbar_text_color, R.color.default_color));
        }
        if (tailPanel != null) {
            tailPanel.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
            tailShortIcon.setImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_tail_short));
            tailHighIcon.setImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_tail_high));
            tailSeekBar.setNumBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
            tailSeekBar.setThumbDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
            tailSeekBar.setProgressFillDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
            tailSeekBar.setProgressBgDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
            tailSeekBar.setTextColor(editActivity.getThemeColor(R.color.image_edit_seekbar_text_color, R.color.default_color));
        }
        oneKeyTab.setTextColor(textColor, 0);
        hairTab.setTextColor(textColor, 0);
        smoothTab.setTextColor(textColor, 0);
        whitenTab.setTextColor(textColor, 0);
        complexionTab.setTextColor(textColor, 0);
        eyesTab.setTextColor(textColor, 0);
        tailTab.setTextColor(textColor, 0);
        lipTab.setTextColor(textColor, 0);
        oneKeyTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_onekey, -1);
        oneKeyTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        hairTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_hair, -1);
        hairTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        smoothTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_mopi, -1);
        smoothTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        whitenTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_whitening, -1);
        whitenTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        complexionTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_complexion, -1);
        complexionTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        eyesTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_eyes, -1);
        eyesTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        tailTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_tail, -1);
        tailTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
        lipTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_lip, -1);
        lipTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
    }

    /**
     * Each switchTo method fires its tab's click, so it follows the same init, switch and effect
     * path, including tracking, as a user tap.
     */
    public void switchToOneKeyBeauty() {
        oneKeyTab.performClick();
    }

    public void switchToHairColor() {
        hairTab.performClick();
    }

    public void switchToSmooth() {
        smoothTab.performClick();
    }

    public void switchToSkinTone() {
        complexionTab.performClick();
    }

    public void switchToBrighten() {
        whitenTab.performClick();
    }

    public void switchToBigEyes() {
        eyesTab.performClick();
    }

    public void switchToTaller() {
        tailTab.performClick();
    }

    public void switchToLip() {
        lipTab.performClick();
    }

    /**
     * Only updates the whitening filter through its holder; the caller requests the render.
     */
    private void applyWhitenProgress(int progress) {
        whitenFilterHolder.setToneCurveProgress(progress);
    }

    private void applyComplexionProgress(int progress) {
        complexionFilterHolder.setWhiteBalanceProgress(progress);
    }

    /**
     * One level drives both the white-balance and the tone-curve parts of the one-key filter.
     */
    private void applyOneKeyBeauty() {
        int progress = getOneKeyBeautyProgress();
        oneKeyFilterHolder.setWhiteBalanceProgress(progress);
        oneKeyFilterHolder.setToneCurveProgress(progress);
    }

    /**
     * Selector index 0, 1 or 2 maps to 20, 50 or 75; any other index gives 50. It needs the
     * one-key panel to be inflated, which the one-key tab click guarantees before any task uses
     * it.
     */
    private int getOneKeyBeautyProgress() {
        int defaultProgress = 50;
        if (oneKeySelector.getCurSelectIndex() == 0) {
            defaultProgress = 20;
        } else if (oneKeySelector.getCurSelectIndex() == 1) {
            defaultProgress = 50;
        } else if (oneKeySelector.getCurSelectIndex() == 2) {
            defaultProgress = 75;
        }
        return defaultProgress;
    }
}
