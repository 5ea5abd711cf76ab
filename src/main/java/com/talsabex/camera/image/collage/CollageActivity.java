/*
 * Runs a collage editor: it decodes the images passed in the launching intent on a background
 * task, then builds a classic collage or a magazine-style collage from them and lets the user
 * rotate, flip, filter, replace and drag single cells before saving. The decoded bitmaps live in
 * mSourceBitmaps, index-aligned with imageBeans and, when there is one image, with singleBitmaps;
 * filter confirmation and image replacement write back into these lists at the slot the active
 * layout reports. Both layouts call back through CollageViewCallback to show the floating pop menu
 * and the drag cover, while onClick and selectTab switch between tool bars that are lazily
 * inflated from view stubs. Saving runs on a second task, and once the media scan reports the
 * file's uri the editor finishes and opens a follow-up activity. No view field is bound until
 * every image has decoded, so most methods are only valid after initViews.
 */
package com.talsabex.camera.image.collage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.media.MediaUtils;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.PictureViewActivity;
import com.talsabex.camera.image.ShareBitmapUtils;
import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.templet.CollageTempletConfig;
import com.talsabex.camera.image.collage.templet.CollageTempletEntry;
import com.talsabex.camera.image.collage.templet.CollageTemplets;
import com.talsabex.camera.image.collage.util.CollageBarListener;
import com.talsabex.camera.image.collage.util.CollageCoverListener;
import com.talsabex.camera.image.collage.util.CollageRatios;
import com.talsabex.camera.image.collage.util.MagazineBitmapListener;
import com.talsabex.camera.image.collage.util.ResourceBackgroundOption;
import com.talsabex.camera.image.collage.util.DrawableBackgroundOption;
import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.collage.view.BackgroundBarView;
import com.talsabex.camera.image.collage.view.CollageCoverView;
import com.talsabex.camera.image.collage.view.CollageFilterBarView;
import com.talsabex.camera.image.collage.view.CollagePathView;
import com.talsabex.camera.image.collage.view.CollageRelativeLayout;
import com.talsabex.camera.image.collage.view.MagazineChildRectfView;
import com.talsabex.camera.image.collage.view.MagazineCollageRelativeLayout;
import com.talsabex.camera.image.collage.view.MagazineTempletBar;
import com.talsabex.camera.image.collage.view.ProgressBarView;
import com.talsabex.camera.image.collage.view.TempletBarView;
import com.talsabex.camera.image.edit.BottomInsideBarView;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.rate.RatePrompt;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.CircleProgressView;
import com.talsabex.camera.utils.ActivityLauncher;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.ViewRectUtils;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener for every button registered in initViews and for the inside
 * bottom bar, and CollageViewCallback so both collage layouts can drive the pop menu and the drag
 * cover from here.
 */
public class CollageActivity extends CustomThemeActivity
		implements View.OnClickListener, CollageViewCallback {

	/**
	 * Intent key for the incoming list of BitmapBean, and also for the single replacement
	 * BitmapBean read back from the image picker in onActivityResult.
	 */
	public static final String IMAGE_DATA = "images";
	/**
	 * Request code for the picker launched by the replace button; onActivityResult decodes a
	 * replacement only for this code together with RESULT_OK.
	 */
	public static final int REQUEST_CODE_CHANGE_IMAGE = 101;
	public static final int MODE_CLASSIC = 0;
	public static final int MODE_MAGAZINE = 1;
	/**
	 * Selects the active layout; most actions branch on it to pick classicLayout or
	 * magazineLayout. A click on R.id.z1 sets MODE_MAGAZINE and a click on R.id.yy sets it back.
	 */
	private int mode = MODE_CLASSIC;
	/**
	 * Id of the tab whose tool bar is showing, starting at R.id.zq, the id styleToggle is bound
	 * to. confirmFilter and cancelFilter act only while it equals R.id.zo, and the label colors in
	 * onThemeChanged and onColorChanged key off it.
	 */
	private int currentTabId = R.id.zq;
	private ImageView replaceButton;
	private ImageView rotateButton;
	private ImageView flipButton;
	private ImageView filterButton;
	private ImageView shareButton;
	private ImageView closeButton;
	private RelativeLayout touchLayer;
	private CollageRelativeLayout classicLayout;
	public LinearLayout mPopMenu;
	private BottomInsideBarView insideBottomBar;
	private CollageFilterBarView filterBar;
	private LinearLayout toolContainer;
	private LinearLayout bottomBarLayout;
	private MagazineCollageRelativeLayout magazineLayout;
	private View classicTab;
	private View magazineTab;
	private CheckableImageView frameModeIcon;
	private CheckableImageView magazineModeIcon;
	private View bottomBar;
	private CollageCoverView coverView;
	private ProgressDialog loadingDialog;
	private ProgressDialog saveDialog;
	/**
	 * Holds only the first bitmap when exactly one image was passed, and the classic layout is
	 * then given this list instead of mSourceBitmaps. Its slot is updated alongside mSourceBitmaps
	 * whenever a filter or replacement changes that image.
	 */
	private ArrayList<Bitmap> singleBitmaps;
	/**
	 * Parcelled descriptors from the intent; index i describes mSourceBitmaps index i, and a
	 * replacement swaps both lists at the same index.
	 */
	private ArrayList<BitmapBean> imageBeans;
	/**
	 * Magazine templet entries for the current image count, indexed by the position that the
	 * magazine bar reports to onTempletSelected.
	 */
	private ArrayList<CollageTempletEntry> templetList;
	private int imageCount;
	private AlertDialog exitDialog;
	private boolean needShare;
	private ImageView badgeIcon;
	private TextView classicLabel;
	private TextView magazineLabel;
	private ToggleButton styleToggle;
	private ToggleButton frameToggle;
	private ToggleButton backgroundToggle;
	private View modeBar;
	/**
	 * Created in onCreate; used to delay the post-save navigation while the share helper is not
	 * yet prepared.
	 */
	private Handler handler;
	private Animation bottomOutAnimation;
	private Animation topOutAnimation;
	private Animation topInAnimation;
	private Animation bottomInAnimation;
	private Animation popAnimation;
	private ProgressBar magazineLoading;
	/**
	 * Decoded bitmaps in the same order as imageBeans; assigned only once their count matches the
	 * request, and shared by both layouts.
	 */
	public ArrayList<Bitmap> mSourceBitmaps;

	/**
	 * Finishes at once on a missing or empty image list. Otherwise it inflates the layout and
	 * decodes all images off the main thread. Views are wired only in onPostExecute, so no view
	 * field is set until every bitmap has decoded. A null or short result finishes the activity
	 * instead. The enter event is tracked on every path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		imageBeans = intent.getParcelableArrayListExtra(IMAGE_DATA);
		// The need-share flag chooses the share or save icon, the share bitmap preparation before
		// writing, and the activity opened after saving.
		needShare = intent.getBooleanExtra("com.jb.zcamera.extra.IS_NEED_SHARE", false);

		if (imageBeans == null || imageBeans.size() == 0) {
			finish();
		} else {
			setContentView(R.layout.ek);

			handler = new Handler();

			// The loading dialog is built once and reused; onActivityResult builds the same dialog
			// if this task never created it.
			loadTask = new AsyncTask<Object, Bitmap, ArrayList<Bitmap>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (loadingDialog == null) {
						View loadingView = getLayoutInflater().inflate(R.layout.hr, null, false);
						loadingDialog = new ProgressDialog(CollageActivity.this, ProgressDialog.THEME_TRADITIONAL);
						loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						loadingDialog.setCancelable(false);
						WindowManager.LayoutParams lparams = new WindowManager.LayoutParams();
						lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						lparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						lparams.gravity = Gravity.CENTER;
						// show() comes before setContentView, so the inflated view replaces the
						// content that the progress dialog installs when it is first shown.
						loadingDialog.show();
						loadingDialog.setContentView(loadingView, lparams);
					} else {
						loadingDialog.show();
					}
				}

				@Override
				protected ArrayList<Bitmap> doInBackground(Object... params) {
					// Runs on the pool thread; the list passed to executeOnExecutor is the only
					// parameter.
					return BitmapUtils.decodeBitmaps((ArrayList<BitmapBean>) params[0]);
				}

				@Override
				protected void onPostExecute(ArrayList<Bitmap> result) {
					super.onPostExecute(result);

					// Any throwable from dismiss is only logged, so the result check below still
					// runs.
					try {
						loadingDialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// Any count other than the request size, for example 2 bitmaps for 3 beans,
					// closes the editor instead of building a partial collage.
					if (result != null && result.size() == imageBeans.size()) {
						mSourceBitmaps = result;
						initViews();
					} else {
						finish();
					}
				}

			};
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageBeans);
		}
		EventTracker.trackEvent("col_enter_collage");
	}

	private ProgressBarView progressBarView;
	private TempletBarView templetBar;
	private BackgroundBarView backgroundBar;

	/**
	 * Binds views and listeners, then sets up the classic layout with the first templet for the
	 * image count at a 1:1 ratio and a distance of 15. It is called once, from the load task after
	 * mSourceBitmaps is set, and the templet lookups depend on that list. The theme and color
	 * passes run last so that the views bound here get styled. The badge shows while the magazine
	 * tip preference is set.
	 */
	private void initViews() {
		modeBar = findViewById(R.id.yy);
		classicTab = findViewById(R.id.z1);
		magazineTab = findViewById(R.id.zp);
		magazineTab.setVisibility(View.VISIBLE);
		bottomBar = findViewById(R.id.yv);
		badgeIcon = (ImageView) findViewById(R.id.z5);
		toolContainer = (LinearLayout) findViewById(R.id.za);
		bottomBarLayout = (LinearLayout) findViewById(R.id.yw);
		templetBar = (TempletBarView) findViewById(R.id.zb);
		touchLayer = (RelativeLayout) findViewById(R.id.z7);
		classicLayout = (CollageRelativeLayout) findViewById(R.id.z8);
		magazineLayout = (MagazineCollageRelativeLayout) findViewById(R.id.z9);

		// The layer consumes every touch. On a finger lift outside filter mode it closes the pop
		// menu and clears the selection in both layouts, so tapping empty space ends cell editing.
		touchLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!classicLayout.isInFilterMode() && !magazineLayout.isInFilterMode()) {
						cancelPopMenu();
					}
				}
				return true;
			}
		});

		mPopMenu = (LinearLayout) findViewById(R.id.zk);
		replaceButton = (ImageView) findViewById(R.id.zl);
		rotateButton = (ImageView) findViewById(R.id.zm);
		flipButton = (ImageView) findViewById(R.id.zn);
		filterButton = (ImageView) findViewById(R.id.zo);

		shareButton = (ImageView) findViewById(R.id.i2);
		progressView = (CircleProgressView) findViewById(R.id.i3);
		closeButton = (ImageView) findViewById(R.id.yx);
		frameModeIcon = (CheckableImageView) findViewById(R.id.yz);
		magazineModeIcon = (CheckableImageView) findViewById(R.id.z3);
		styleToggle = (ToggleButton) findViewById(R.id.zq);
		frameToggle = (ToggleButton) findViewById(R.id.zr);
		backgroundToggle = (ToggleButton) findViewById(R.id.zs);
		classicLabel = (TextView) findViewById(R.id.z0);
		magazineLabel = (TextView) findViewById(R.id.z4);

		coverView = (CollageCoverView) findViewById(R.id.zj);
		magazineLoading = (ProgressBar) findViewById(R.id.z_);
		coverView.setListener(coverListener);

		modeBar.setOnClickListener(this);
		classicTab.setOnClickListener(this);
		styleToggle.setOnClickListener(this);
		frameToggle.setOnClickListener(this);
		backgroundToggle.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		replaceButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);

		imageCount = mSourceBitmaps.size();
		// Both lookups use the decoded count, so three images select the three-image templets;
		// templets.get(0) below is the default.
		ArrayList<CollageTemplet> templets = CollageTempletConfig.TEMPLETS.get(imageCount);
		templetList = CollageTemplets.templetGroups.get(imageCount);
		CollageRatios.RatioType initialType = CollageRatios.RatioType.RATIO_1_1;
		classicLayout.setType(initialType);

		singleBitmaps = new ArrayList<Bitmap>();
		// With one image the classic layout gets singleBitmaps rather than mSourceBitmaps. The
		// R.id.yy branch of onClick keeps this by resetting the source list only when imageCount
		// is above 1.
		if (imageCount == 1) {
			singleBitmaps.add(mSourceBitmaps.get(0));
			classicLayout.setSourceBitmaps(singleBitmaps);
		} else {
			classicLayout.setSourceBitmaps(mSourceBitmaps);
		}
		classicLayout.setTemplet(templets.get(0));
		classicLayout.setDistanceProgress(15);
		templetBar.init(templets, initialType, barListener);

		// onThemeChanged styles everything, and the color pass runs on top only for the default
		// theme.
		onThemeChanged();
		if (isDefaultTheme()) {
			onColorChanged();
		}

		if (AppPrefs.isShowMagazineTip()) {
			badgeIcon.setVisibility(View.VISIBLE);
		} else {
			badgeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * When the drag cover gets content, both layouts are told to leave their change state,
	 * whichever mode is active.
	 */
	private CollageCoverListener coverListener = new CollageCoverListener() {
		@Override
		public void onCoverStateChanged(boolean isEmpty) {
			if (!isEmpty) {
				classicLayout.setAllViewNotInChange();
				magazineLayout.setAllViewNotInChange();
			}
		}
	};

	/**
	 * Forwarded to the classic layout; ignored until initViews has bound it.
	 */
	public void setRoundProgress(int progress) {
		if (classicLayout != null) {
			classicLayout.setRoundProgress(progress);
		}
	}

	/**
	 * Same guard as setRoundProgress; initViews calls the layout directly with 15 as the starting
	 * distance.
	 */
	public void setDistanceProgress(int progress) {
		if (classicLayout != null) {
			classicLayout.setDistanceProgress(progress);
		}
	}

	/**
	 * Cancels a pending decode, empties the bitmap lists and releases each layout and bar that
	 * exists. All steps share one try block, so a throwable from any step skips the remaining ones
	 * without a log. System.gc() is requested last, after the references are dropped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			if (mSourceBitmaps != null) {
				mSourceBitmaps.clear();
			}
			if (singleBitmaps != null) {
				singleBitmaps.clear();
			}
			if (classicLayout != null) {
				classicLayout.destroy();
			}

			if (magazineLayout != null) {
				magazineLayout.destroy();
				// The magazine adapter's items are cleared only when the magazine bar was inflated
				// at some point.
				if (magazineTempletBar != null) {
					magazineTempletBar.mMagazineListAdapter.items.clear();
				}
			}
			if (filterBar != null) {
				filterBar.destroy();
			}
			System.gc();
		} catch (Throwable e) {
		}
	}

	/**
	 * Pushes the current primary and emphasis colors into the bottom bar and into each bar or
	 * layout that exists; each null check skips views that are not yet bound or were never
	 * inflated from their stub. A label is recolored to the emphasis color only when it is the
	 * selected one, and the unselected label keeps the color onThemeChanged gave it.
	 */
	@Override
	public void onColorChanged() {
		super.onColorChanged();

		int primaryColor = getPrimaryColor();
		int emphasisColor = getEmphasisColor();
		if (bottomBar != null) {
			bottomBar.setBackgroundColor(primaryColor);
		}

		if (insideBottomBar != null) {
			insideBottomBar.doColorUIChange(primaryColor, emphasisColor);
		}

		if (classicLayout != null) {
			classicLayout.doColorUIChange(primaryColor, emphasisColor);
		}

		if (filterBar != null) {
			filterBar.doColorUIChange(primaryColor, emphasisColor);
		}

		if (progressBarView != null) {
			progressBarView.doColorUIChange(primaryColor, emphasisColor);
		}

		if (backgroundBar != null) {
			backgroundBar.doColorUIChange(primaryColor, emphasisColor);
		}

		if (templetBar != null) {
			templetBar.doColorUIChange(primaryColor, emphasisColor);
		}

		if (templetBar != null) {
			templetBar.doColorUIChange(primaryColor, emphasisColor);
		}

		if (magazineModeIcon != null) {
			magazineModeIcon.doColorUIChange(primaryColor, emphasisColor);
		}

		if (frameModeIcon != null) {
			frameModeIcon.doColorUIChange(primaryColor, emphasisColor);
		}

		if (magazineLabel != null && mode == MODE_MAGAZINE) {
			magazineLabel.setTextColor(emphasisColor);
		}

		if (classicLabel != null && currentTabId == R.id.zq) {
			classicLabel.setTextColor(emphasisColor);
		}

	}

	/**
	 * These three methods use magazineLoading without a null check, so they need initViews to have
	 * run.
	 */
	public void showLoadingMagazineProgress() {
		magazineLoading.setVisibility(View.VISIBLE);
	}

	public void dismissLoadingMagazineProgress() {
		magazineLoading.setVisibility(View.GONE);
	}

	public boolean isLoadingMagazineProgressShowing() {
		return magazineLoading.getVisibility() == View.VISIBLE;
	}

	/**
	 * Applies theme drawables and colors to every bound view and resets the label colors from mode
	 * and currentTabId. Those fields must therefore already match the shown tab when this runs. In
	 * initViews it runs before onColorChanged.
	 */
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();

		int primaryColor = getPrimaryColor();
		int emphasisColor = getEmphasisColor();
		if (bottomBar != null) {
			bottomBar.setBackgroundDrawable(
					getThemeDrawable(R.drawable.image_edit_bottom_bg,
							R.drawable.primary_color));
		}

		if (insideBottomBar != null) {
			insideBottomBar.doThemeChanged(primaryColor, emphasisColor);
		}

		if (classicLayout != null) {
			classicLayout.doThemeChanged(primaryColor, emphasisColor);
		}

		if (filterBar != null) {
			filterBar.doThemeChanged(primaryColor, emphasisColor);
		}

		if (progressBarView != null) {
			progressBarView.doThemeChanged(primaryColor, emphasisColor);
		}

		if (backgroundBar != null) {
			backgroundBar.doThemeChanged(primaryColor, emphasisColor);
		}

		if (templetBar != null) {
			templetBar.doThemeChanged(primaryColor, emphasisColor);
		}

		if (closeButton != null) {
			closeButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
			closeButton.setBackgroundDrawable(
					getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
							R.drawable.top_panel_button_bg_selector));
		}

		// The top-right button shows the share icon when the activity was started for sharing and
		// the save icon otherwise; both reach the same save path in onClick.
		if (shareButton != null) {
			if (needShare) {
				shareButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
			} else {
				shareButton.setImageDrawable(getThemeDrawable(R.drawable.save_icon));
			}

			shareButton.setBackgroundDrawable(
					getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
							R.drawable.top_panel_button_bg_selector));
		}

		if (magazineModeIcon != null) {
			magazineModeIcon.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_magazine_icon),
					getThemeDrawable(R.drawable.collage_magazine_select_icon));
		}

		if (frameModeIcon != null) {
			frameModeIcon.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_frame_icon),
					getThemeDrawable(R.drawable.collage_frame_checked_icon));
		}

		int textColor = getThemeColor(R.color.collage_bottom_text_color,
				R.color.default_color);
		int selectedTextColor = getThemeColor(R.color.collage_bottom_text_checked_color,
				R.color.accent_color);
		if (magazineLabel != null) {
			if (mode == MODE_MAGAZINE) {
				magazineLabel.setTextColor(selectedTextColor);
			} else {
				magazineLabel.setTextColor(textColor);
			}
		}

		if (classicLabel != null) {
			if (currentTabId == R.id.zq) {
				classicLabel.setTextColor(selectedTextColor);
			} else {
				classicLabel.setTextColor(textColor);
			}
		}

		if (mPopMenu != null) {
			mPopMenu.setBackgroundDrawable(
					getThemeDrawable(R.drawable.collage_pop_menu_bg,
							R.drawable.main_bg_color));
		}

		if (filterButton != null) {
			filterButton.setImageDrawable(getThemeDrawable(R.drawable.filter_icon));
			filterButton.setBackgroundDrawable(
					getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,
							R.drawable.image_edit_sencond_bg_selector));
		}

		if (replaceButton != null) {
			replaceButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_icon));
			replaceButton.setBackgroundDrawable(
					getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,
							R.drawable.image_edit_sencond_bg_selector));
		}

		if (rotateButton != null) {
			rotateButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_right));
			rotateButton.setBackgroundDrawable(
					getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,
							R.drawable.image_edit_sencond_bg_selector));
		}

		if (flipButton != null) {
			flipButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_flip));
			flipButton.setBackgroundDrawable(
					getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,
							R.drawable.image_edit_sencond_bg_selector));
		}
	}

	/**
	 * Starts the editor for a result; after a successful save the caller gets its requestCode back
	 * with RESULT_OK.
	 */
	public static void startCollageActivity(Activity context, ArrayList<BitmapBean> bitmaps, int requestCode) {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(IMAGE_DATA, bitmaps);
		intent.setClass(context, CollageActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Adds the need-share flag and the topic id. With the flag set, the saved bitmap first passes
	 * through ShareBitmapUtils, and openSavedImage opens ConfirmReleaseActivity with this topic id
	 * instead of the picture viewer.
	 */
	public static void startCollageActivityShare(Activity context, ArrayList<BitmapBean> bitmaps,
			int requestCode, int topicId) {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(IMAGE_DATA, bitmaps);
		intent.setClass(context, CollageActivity.class);
		intent.putExtra("com.jb.zcamera.extra.IS_NEED_SHARE", true);
		intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Closes the menu and clears the selection in both layouts regardless of mode, so both layouts
	 * must already be bound.
	 */
	public void cancelPopMenu() {
		closePopView();
		classicLayout.cancelSelectEdit();
		magazineLayout.cancelSelectEdit();
	}

	/**
	 * Back is consumed on key release and routed to the confirmation dialog, so the back key never
	 * closes the editor directly.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Dispatches every registered click by view id. R.id.i2 saves; R.id.zq, R.id.zr and R.id.zs
	 * switch the tool bar; R.id.zo enters filter mode; R.id.zl, R.id.zm and R.id.zn act through
	 * the active layout; R.id.rl and R.id.i1 confirm or cancel the filter; R.id.yy and R.id.z1
	 * switch between the classic and magazine layouts.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The collage bitmap is taken on the main thread and only written out on the save task.
		// That task starts before saveCollage records the analytics. The file name is a
		// BitmapUtils.formatTime timestamp with a .jpg suffix.
		if (id == R.id.i2) {
			RatePrompt.recordSave();
			ShareImageHelper.getInstance().prepare(this, false);
			String destDir = MediaUtils.getSaveDirectory();
			Bitmap collageBitmap = null;
			if (mode == MODE_CLASSIC) {
				collageBitmap = classicLayout.getCollageBitmap();
			} else {
				collageBitmap = magazineLayout.getCollageBitmap();
			}
			String name = "zcamera-" + BitmapUtils.formatTime(System.currentTimeMillis()) + ".jpg";
			newSaveTask().execute(collageBitmap, destDir, name);

			saveCollage();
		} else if (id == R.id.yx) {
			showExitDialog();
		} else if (id == R.id.rl) {
			confirmFilter();
		} else if (id == R.id.i1) {
			cancelFilter();
		} else if (id == R.id.zq) {
			currentTabId = R.id.zq;
			selectTab(currentTabId);
			cancelPopMenu();
			EventTracker.trackEvent("col_cli_style");
		} else if (id == R.id.zs) {
			currentTabId = R.id.zs;
			selectTab(currentTabId);
			cancelPopMenu();
			EventTracker.trackEvent("col_cli_background");
		} else if (id == R.id.zr) {
			currentTabId = R.id.zr;
			selectTab(currentTabId);
			cancelPopMenu();
			EventTracker.trackEvent("col_cli_frame");
		} else if (id == R.id.zo) {
			currentTabId = R.id.zo;
			selectTab(currentTabId);
			// magazineTab stays hidden during filtering until a later selectTab(R.id.yy) makes it
			// visible again.
			magazineTab.setVisibility(View.GONE);
			if (mode == MODE_CLASSIC) {
				classicLayout.setFilterMode(true);
			} else {
				magazineLayout.setFilterMode(true);
			}
			EventTracker.trackEvent("col_cli_filter");
		} else if (id == R.id.zl) {
			// The picker returns to onActivityResult with REQUEST_CODE_CHANGE_IMAGE.
			ActivityLauncher.startImagePicker(this, REQUEST_CODE_CHANGE_IMAGE);
			EventTracker.trackEvent("col_cli_replace");
		} else if (id == R.id.zm) {
			// Each press passes another 90 to the rotation of the active layout.
			if (mode == MODE_CLASSIC) {
				classicLayout.rotation(90);
				EventTracker.trackEvent("col_cli_rotation");
			} else {
				magazineLayout.rotation(90);
				EventTracker.trackEvent("col_cli_rotation");
			}
		} else if (id == R.id.zn) {
			if (mode == MODE_CLASSIC) {
				classicLayout.flip(true);
			} else {
				magazineLayout.flip(true);
			}
			EventTracker.trackEvent("col_cli_flip");
		} else if (id == R.id.yy) {
			// Switching back to classic restores the full source list, except with one image,
			// where the layout keeps singleBitmaps. selectTab here ends by clicking styleToggle,
			// which re-enters onClick and leaves currentTabId at R.id.zq.
			mode = MODE_CLASSIC;
			currentTabId = R.id.yy;
			selectTab(currentTabId);
			if (imageCount > 1) {
				classicLayout.setSourceBitmaps(mSourceBitmaps);
			}
			EventTracker.trackEvent("col_cli_classic_collage");
		} else if (id == R.id.z1) {
			// Ignored when already on R.id.z1, so the one-time templet selection and the tracking
			// run only on an actual switch. The pop menu is hidden with GONE here, unlike
			// closePopView.
			if (currentTabId != R.id.z1) {
				currentTabId = R.id.z1;
				mode = MODE_MAGAZINE;
				if (mPopMenu.getVisibility() == View.VISIBLE) {
					mPopMenu.setVisibility(View.GONE);
				}
				magazineTab.setVisibility(View.GONE);
				selectTab(currentTabId);
				magazineLayout.setSourceBitmaps(mSourceBitmaps);
				// On the first switch, the first row of the magazine list is clicked in code,
				// which reaches magazineTempletListener and gives magazineLayout a templet.
				// selectTab(R.id.z1) above has already called getMagazineBar, so
				// magazineTempletBar is set by now.
				if (firstMagazineLoad) {
					magazineTempletBar.mListView.performItemClick(
							magazineTempletBar.mListView.getChildAt(0),
							0, magazineTempletBar.mListView.getItemIdAtPosition(0));
					firstMagazineLoad = false;
				}
				EventTracker.trackEvent("col_cli_magazine_collage");

				// The badge is cleared once, and the preference write keeps initViews from showing
				// it on later launches.
				if (AppPrefs.isShowMagazineTip()) {
					AppPrefs.setShowMagazineTip(false);
					hideMagazineTip();
				}

			}
		}
	}

	public void hideMagazineTip() {
		badgeIcon.setVisibility(View.GONE);
	}

	/**
	 * Records analytics only; the file itself is written by the task onClick started. Classic
	 * saves report the ratio name and bucket the round and distance progress into five bands of
	 * 20. For example, a distance of 15 reports "1", 45 reports "3" and 100 reports "5", while a
	 * value above 100 reports nothing for that key. Magazine saves report the image count.
	 */
	private void saveCollage() {
		if (mode == MODE_CLASSIC) {
			EventTracker.trackEvent("save_classic_collage");
			EventTracker.trackEventValue("cus_c_save_ratio", CollageRatios.ratioNames[templetBar.getRatioIndex()]);

			int roundProgress = classicLayout.getRoundProgress();
			int distanceProgress = classicLayout.getDistanceProgress();

			if (roundProgress < 20) {
				EventTracker.trackEventValue("cus_c_save_r_p", "1");
			} else if (roundProgress < 40) {
				EventTracker.trackEventValue("cus_c_save_r_p", "2");
			} else if (roundProgress < 60) {
				EventTracker.trackEventValue("cus_c_save_r_p", "3");
			} else if (roundProgress < 80) {
				EventTracker.trackEventValue("cus_c_save_r_p", "4");
			} else if (roundProgress <= 100) {
				EventTracker.trackEventValue("cus_c_save_r_p", "5");
			}

			if (distanceProgress < 20) {
				EventTracker.trackEventValue("cus_c_save_d_p", "1");
			} else if (distanceProgress < 40) {
				EventTracker.trackEventValue("cus_c_save_d_p", "2");
			} else if (distanceProgress < 60) {
				EventTracker.trackEventValue("cus_c_save_d_p", "3");
			} else if (distanceProgress < 80) {
				EventTracker.trackEventValue("cus_c_save_d_p", "4");
			} else if (distanceProgress <= 100) {
				EventTracker.trackEventValue("cus_c_save_d_p", "5");
			}
		} else {
			EventTracker.trackEvent("sava_magazine_collage");
			EventTracker.trackEventValue("custom_save_magazine_num", "" + mSourceBitmaps.size());
		}
	}

	/**
	 * Shared by templetBar and the lazily inflated backgroundBar. Templet and ratio changes also
	 * close the pop menu; background changes do not.
	 */
	private CollageBarListener barListener = new CollageBarListener() {
		@Override
		public void onTempletChanged(CollageTemplet templet) {
			classicLayout.setTemplet(templet);
			cancelPopMenu();
		}

		@Override
		public void onRatioChanged(CollageRatios.RatioType type) {
			classicLayout.setType(type);
			// templetBar is told the new ratio too, as at init, where it receives initialType.
			templetBar.setType(type);
			cancelPopMenu();
		}

		@Override
		public void onBackgroundChanged(BackgroundOption option) {
			// Only the two option types checked here are applied; any other BackgroundOption
			// subtype is ignored.
			if (option instanceof DrawableBackgroundOption) {
				DrawableBackgroundOption drawableOption = (DrawableBackgroundOption) option;
				classicLayout.setBgDrawable(drawableOption.getDrawable());
			} else if (option instanceof ResourceBackgroundOption) {
				ResourceBackgroundOption resourceOption = (ResourceBackgroundOption) option;
				classicLayout.setBgResource(resourceOption.getResId());
			}
		}

	};
	/**
	 * Called when a magazine templet is picked. The index selects the templetList entry, and the
	 * bitmap and ratio from the bar go straight to the magazine layout.
	 */
	private MagazineBitmapListener magazineTempletListener = new MagazineBitmapListener() {
		@Override
		public void onTempletSelected(Bitmap result, int index, float ratio) {
			magazineLayout.setRatioAndTempletAndBg(ratio, index, templetList.get(index), result);
		}
	};
	private MagazineTempletBar magazineTempletBar;
	/**
	 * True until the first switch to magazine mode auto-selects the first templet.
	 */
	private boolean firstMagazineLoad = true;
	/**
	 * Holds the latest decode task, either the initial batch or a replacement, so that onDestroy
	 * can cancel it.
	 */
	private AsyncTask loadTask;

	/**
	 * Applies the filtered bitmap only while the filter tab is current. Both branches end filter
	 * mode and the selection, hide the filter bar and bring back the main bottom bar, and then
	 * resetBottomTab restores the layout tab.
	 */
	private void confirmFilter() {
		if (currentTabId == R.id.zo) {
			Bitmap filterBitmap;
			filterBitmap = filterBar.getCurrentBitmap();
			if (mode == MODE_CLASSIC) {
				// changeBitmap returns the replaced slot or a negative value. Only a valid slot is
				// written back, into whichever list the classic layout holds; a single image is
				// kept in both lists.
				int changeIndex = classicLayout.changeBitmap(filterBar.getSourceBitmap(), filterBitmap);
				if (changeIndex >= 0) {
					if (imageCount == 1) {
						singleBitmaps.set(changeIndex, filterBitmap);
					}
					mSourceBitmaps.set(changeIndex, filterBitmap);
				}
				classicLayout.setFilterMode(false);
				classicLayout.cancelSelectEdit();
			} else {
				// Magazine branch: a single image is also stored in singleBitmaps and the classic
				// collage is redrawn, so both layouts show the filtered picture.
				int changeIndex = magazineLayout.changeBitmap(filterBar.getSourceBitmap(), filterBitmap);
				if (changeIndex >= 0) {
					mSourceBitmaps.set(changeIndex, filterBitmap);
					if (imageCount == 1) {
						singleBitmaps.set(changeIndex, filterBitmap);
						classicLayout.invalidateCollage();
					}
				}
				magazineLayout.setFilterMode(false);
				magazineLayout.cancelSelectEdit();
			}
			// getFilterBar shows the inside bar named Original as a side effect on every call;
			// showBottomBar(true, 0) right after swaps the main bar back in.
			getFilterBar().setVisibility(View.GONE, null);
			showBottomBar(true, 0);
			resetBottomTab();
		}
	}

	/**
	 * Puts the filter bar's source bitmap back into the active layout without touching
	 * mSourceBitmaps or singleBitmaps.
	 */
	private void cancelFilter() {
		if (currentTabId == R.id.zo) {
			// restore the unfiltered bitmap
			setFilterBitmap(filterBar.getSourceBitmap());
			if (mode == MODE_CLASSIC) {
				// exit filter mode
				classicLayout.setFilterMode(false);
				classicLayout.cancelSelectEdit();
			} else {
				// exit filter mode
				magazineLayout.setFilterMode(false);
				magazineLayout.cancelSelectEdit();
			}
			getFilterBar().setVisibility(View.GONE, null);
			showBottomBar(true, 0);
			resetBottomTab();
		}
	}

	/**
	 * Picks the layout tab from whichever mode icon is checked; if neither is checked,
	 * currentTabId keeps its value. Through selectTab(R.id.yy) the classic case also lands on the
	 * style bar.
	 */
	private void resetBottomTab() {
		if (frameModeIcon.isChecked()) {
			currentTabId = R.id.yy;
		} else if (magazineModeIcon.isChecked()) {
			currentTabId = R.id.z1;
		}
		selectTab(currentTabId);
		cancelPopMenu();
	}

	/**
	 * Routes the bitmap to the active layout by mode.
	 */
	public void setFilterBitmap(Bitmap bitmap) {
		if (mode == MODE_CLASSIC) {
			classicLayout.setFilterBitmap(bitmap);
		} else {
			magazineLayout.setFilterBitmap(bitmap);
		}
	}

	/**
	 * Hides every child of toolContainer first, so at most the bar chosen below stays visible. The
	 * three tool ids also set the toggles so that exactly one is checked. R.id.zo opens the filter
	 * bar on the active layout's current source bitmap. R.id.yy and R.id.z1 swap which layout is
	 * visible and recolor the labels.
	 */
	private void selectTab(int id) {
		int count = toolContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = toolContainer.getChildAt(i);
			child.setVisibility(View.GONE);
		}

		if (id == R.id.zq) {
			getTempletBar().setVisibility(View.VISIBLE);
			styleToggle.setChecked(true);
			backgroundToggle.setChecked(false);
			frameToggle.setChecked(false);
		} else if (id == R.id.zs) {
			getBackgroundBar().setVisibility(View.VISIBLE);
			backgroundToggle.setChecked(true);
			styleToggle.setChecked(false);
			frameToggle.setChecked(false);
		} else if (id == R.id.zr) {
			getProgressBarView().setVisibility(View.VISIBLE);
			frameToggle.setChecked(true);
			styleToggle.setChecked(false);
			backgroundToggle.setChecked(false);
		} else if (id == R.id.zo) {
			closePopView();
			if (mode == MODE_CLASSIC) {
				getFilterBar().setVisibility(View.VISIBLE, classicLayout.getCurrentSourceBitmap());
			} else {
				getFilterBar().setVisibility(View.VISIBLE, magazineLayout.getCurrentSourceBitmap());
			}
		} else if (id == R.id.yy) {
			magazineLayout.setVisibility(View.GONE);
			classicLayout.setVisibility(View.VISIBLE);
			magazineTab.setVisibility(View.VISIBLE);
			// performClick runs onClick for R.id.zq, which calls selectTab again and
			// cancelPopMenu, so currentTabId ends as R.id.zq.
			styleToggle.performClick();
			updateTabColors(R.id.yy);
		} else if (id == R.id.z1) {
			classicLayout.setVisibility(View.GONE);
			magazineLayout.setVisibility(View.VISIBLE);
			magazineTab.setVisibility(View.GONE);
			// Inflates the magazine bar on first use.
			getMagazineBar().setVisibility(View.VISIBLE);
			updateTabColors(R.id.z1);
		}
	}

	/**
	 * Inflated from its stub on the first call and reused after that.
	 */
	private View getProgressBarView() {
		if (progressBarView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.zg);
			progressBarView = (ProgressBarView) stub.inflate();
		}

		return progressBarView;
	}

	private View getTempletBar() {
		return templetBar;
	}

	/**
	 * Every call, not only the first, shows the inside bottom bar with the name Original.
	 */
	private CollageFilterBarView getFilterBar() {
		if (filterBar == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.zf);
			filterBar = (CollageFilterBarView) stub.inflate();
		}
		showInsideBottomBarWithName("Original");
		return filterBar;
	}

	/**
	 * The background bar shares barListener, so its picks arrive in onBackgroundChanged.
	 */
	private View getBackgroundBar() {
		if (backgroundBar == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.zh);
			backgroundBar = (BackgroundBarView) stub.inflate();
			backgroundBar.init(barListener);
		}
		return backgroundBar;
	}

	/**
	 * Inflated once; each show method below calls it first while the field is null.
	 */
	private void initInsideBottomBar() {
		ViewStub stub = (ViewStub) findViewById(R.id.z6);
		insideBottomBar = (BottomInsideBarView) stub.inflate();
		insideBottomBar.setOnClickListener(this);
	}

	public void showInsideBottomBarWithName(String name) {
		if (insideBottomBar == null) {
			initInsideBottomBar();
		}
		insideBottomBar.setNameText(name);
		showBottomBar(false, 1);
	}

	public void showInsideBottomBarWithName(int id) {
		if (insideBottomBar == null) {
			initInsideBottomBar();
		}
		insideBottomBar.setNameText(id);
		showBottomBar(false, 1);
	}

	public void showInsideBottomBarWithProgress(int progress, int seekBarColor) {
		if (insideBottomBar == null) {
			initInsideBottomBar();
		}
		insideBottomBar.setSeekBarColor(seekBarColor);
		insideBottomBar.setProgress(progress);
		showBottomBar(false, 2);
	}

	public void showInsideBottomBarWithProgress(int progress) {
		if (insideBottomBar == null) {
			initInsideBottomBar();
		}
		insideBottomBar.setSeekBarDefaultColor();
		insideBottomBar.setProgress(progress);
		showBottomBar(false, 2);
	}

	/**
	 * isOut true brings the main bottom bar back and hides the inside bar. isOut false shows the
	 * inside bar with the given type; callers here pass 1 together with a name and 2 together with
	 * a progress. Each swap animates only when the visibility actually changes. When the inside
	 * bar is already showing, only its type is updated, and isOut true with the main bar already
	 * visible does nothing.
	 */
	public void showBottomBar(boolean isOut, int type) {
		if (insideBottomBar == null) {
			initInsideBottomBar();
		}
		if (isOut && bottomBarLayout.getVisibility() == View.GONE) {
			bottomBarLayout.setVisibility(View.VISIBLE);
			insideBottomBar.setVisibility(View.GONE);
			bottomBarLayout.startAnimation(getBottomIn());
			insideBottomBar.startAnimation(getTopOut());
		} else if (!isOut && insideBottomBar.getVisibility() == View.GONE) {
			insideBottomBar.setType(type);
			insideBottomBar.setVisibility(View.VISIBLE);
			bottomBarLayout.setVisibility(View.GONE);
			bottomBarLayout.startAnimation(getBottomOut());
			insideBottomBar.startAnimation(getTopIn());
		} else if (!isOut) {
			insideBottomBar.setType(type);
		}
	}

	/**
	 * Touch position at the last cover show, so moveCollageCover can turn later positions into
	 * offsets.
	 */
	private float lastX;
	private float lastY;

	/**
	 * Shows a floating copy of the touched cell. The start rect is the cell's screen rect, and the
	 * end rect is that rect scaled by 1.1 about the touch point, which is made screen-relative by
	 * adding the layout's offset. For example, a cell from x 100 to 300 with the pivot at 200
	 * grows to 90..310. The copy is rendered by getCurrentBitmap(200).
	 */
	@Override
	public void showCollageCover(CollagePathView collagePathView, MagazineChildRectfView magazineChildRectfView,
			float x, float y) {
		if (coverView != null) {
			if (collagePathView != null) {
				lastX = x;
				lastY = y;
				RectF startRect = ViewRectUtils.getScreenRect(collagePathView);
				Matrix matrix = new Matrix();
				RectF viewRect = classicLayout.getViewRect();
				matrix.postScale(1.1f, 1.1f, viewRect.left + x, viewRect.top + y);
				RectF endRect = new RectF();
				matrix.mapRect(endRect, startRect);
				Bitmap bitmap = collagePathView.getCurrentBitmap(200);
				coverView.setImageBitmap(bitmap);
				coverView.startShowAnimation(startRect, endRect, startRect);
			} else {
				lastX = x;
				lastY = y;
				RectF startRect = ViewRectUtils.getScreenRect(magazineChildRectfView);
				Matrix matrix = new Matrix();
				RectF viewRect = magazineLayout.getViewRect();
				matrix.postScale(1.1f, 1.1f, viewRect.left + x, viewRect.top + y);
				RectF endRect = new RectF();
				matrix.mapRect(endRect, startRect);
				Bitmap bitmap = magazineChildRectfView.getCurrentBitmap(200);
				coverView.setImageBitmap(bitmap);
				coverView.startShowAnimation(startRect, endRect, startRect);
			}
		}
	}

	/**
	 * Like showCollageCover, but the start rect is shifted by dx and dy, and the end rect has the
	 * same size centered on the touch point, then moved into screen space by the layout's offset.
	 * For example, a 200 by 100 rect with the touch at (150, 40) in a layout at (0, 300) ends at x
	 * 50..250 and y 290..390. The unshifted rect is passed as the third argument.
	 */
	@Override
	public void showMoveCover(CollagePathView collagePathView, MagazineChildRectfView magazineChildRectfView,
			float x, float y, float dx, float dy) {
		if (coverView != null) {
			if (collagePathView != null) {
				lastX = x;
				lastY = y;
				RectF startRect = ViewRectUtils.getScreenRect(collagePathView);
				RectF startOriginalRect = new RectF(startRect);
				startRect.offset(dx, dy);
				float bitmapWidth = startRect.width();
				float bitmapHeight = startRect.height();
				RectF viewRect = classicLayout.getViewRect();
				RectF endRect = new RectF(x - bitmapWidth / 2.0f, y - bitmapHeight / 2.0f,
						x + bitmapWidth / 2.0f, y + bitmapHeight / 2.0f);
				endRect.offset(viewRect.left, viewRect.top);
				Bitmap bitmap = collagePathView.getCurrentBitmap(200);
				coverView.setImageBitmap(bitmap);
				coverView.startShowAnimation(startRect, endRect, startOriginalRect);
			} else {
				lastX = x;
				lastY = y;
				RectF startRect = ViewRectUtils.getScreenRect(magazineChildRectfView);
				RectF startOriginalRect = new RectF(startRect);
				startRect.offset(dx, dy);
				float bitmapWidth = startRect.width();
				float bitmapHeight = startRect.height();
				RectF viewRect = magazineLayout.getViewRect();
				RectF endRect = new RectF(x - bitmapWidth / 2.0f, y - bitmapHeight / 2.0f,
						x + bitmapWidth / 2.0f, y + bitmapHeight / 2.0f);
				endRect.offset(viewRect.left, viewRect.top);
				Bitmap bitmap = magazineChildRectfView.getCurrentBitmap(200);
				coverView.setImageBitmap(bitmap);
				coverView.startShowAnimation(startRect, endRect, startOriginalRect);
			}
		}
	}

	/**
	 * Offsets are relative to the touch recorded by the last showCollageCover or showMoveCover;
	 * lastX 100 and x 130 give an added margin of 30.
	 */
	@Override
	public void moveCollageCover(float x, float y) {
		float addX = x - lastX;
		float addY = y - lastY;
		coverView.setAddMargin(addX, addY);
	}

	/**
	 * Hides the cover immediately, without the gone animation that closeCollageCover plays.
	 */
	@Override
	public void closeCollageCoverAndChangeBitmap() {
		if (coverView != null) {
			coverView.setShow(false);
		}
	}

	@Override
	public void closeCollageCover() {
		if (coverView != null) {
			coverView.startGoneAnimation();
		}
	}

	/**
	 * Tapping the same cell while the menu shows closes it. Otherwise the menu goes above the cell
	 * if it fits below the collage's top edge, else below the cell if it fits above the bottom
	 * edge, else over the cell's top. It is centered on the cell horizontally and then clamped
	 * into the collage bounds. For example, a 300 by 100 menu, a cell with top 150 and bottom 400,
	 * and a collage from 100 to 900: 150 is less than 200, so the menu goes below with topMargin
	 * 400.
	 */
	@Override
	public void showPopView(CollagePathView view) {
		if (mPopMenu.getVisibility() == View.VISIBLE && mPopMenu.getTag() == view) {
			cancelPopMenu();
		} else {
			RectF rect = classicLayout.getAllChildRect();
			// adjust the rect by view layout
			RectF viewRect = classicLayout.getViewRect();
			// This puts the child bounds in the same screen space as the rects from ViewRectUtils,
			// so all comparisons below use one coordinate system.
			rect.offset(viewRect.left, viewRect.top);
			RectF tappedRect = ViewRectUtils.getScreenRect(view);
			RectF popRect = ViewRectUtils.getScreenRect(mPopMenu);
			float startCenterX = 0.0f;
			float startCenterY = 0.0f;
			if (tappedRect.top >= rect.top + popRect.height()) {
				startCenterX = tappedRect.centerX();
				startCenterY = tappedRect.top - popRect.height() / 2.0f;
			} else if (tappedRect.bottom + popRect.height() <= rect.bottom) {
				startCenterX = tappedRect.centerX();
				startCenterY = tappedRect.bottom + popRect.height() / 2.0f;
			} else {
				startCenterX = tappedRect.centerX();
				startCenterY = tappedRect.top + popRect.height() / 2.0f;
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
			// Margins come from the computed center; a cell centerX of 200 with a 300 wide menu
			// gives leftMargin 50. The right and bottom clamps come first, so the left and top
			// clamps below win when the menu is larger than the collage.
			params.leftMargin = (int) (startCenterX - popRect.width() / 2.0f);
			params.topMargin = (int) (startCenterY - popRect.height() / 2.0f);

			if (params.leftMargin + popRect.width() > rect.right) {
				params.leftMargin = (int) (rect.right - popRect.width());
			}
			if (params.topMargin + popRect.height() > rect.bottom) {
				params.topMargin = (int) (rect.bottom - popRect.height());
			}
			params.leftMargin = Math.max((int) rect.left, params.leftMargin);
			params.topMargin = Math.max((int) rect.top, params.topMargin);

			mPopMenu.setLayoutParams(params);
			mPopMenu.setVisibility(View.VISIBLE);
			mPopMenu.setTag(view);
		}
	}

	/**
	 * Same placement as the classic overload, plus the pop animation played on the tapped magazine
	 * cell.
	 */
	@Override
	public void showPopView(MagazineChildRectfView view) {
		if (mPopMenu.getTag() == view && mPopMenu.getVisibility() == View.VISIBLE) {
			cancelPopMenu();
		} else {
			popAnimation = AnimationUtils.loadAnimation(this, R.anim.n);
			view.startAnimation(popAnimation);
			RectF rect = magazineLayout.getAllChildRect();
			// adjust the rect by view layout
			RectF viewRect = magazineLayout.getViewRect();
			rect.offset(viewRect.left, viewRect.top);
			RectF tappedRect = ViewRectUtils.getScreenRect(view);
			RectF popRect = ViewRectUtils.getScreenRect(mPopMenu);
			float startCenterX = 0.0f;
			float startCenterY = 0.0f;
			if (tappedRect.top >= rect.top + popRect.height()) {
				startCenterX = tappedRect.centerX();
				startCenterY = tappedRect.top - popRect.height() / 2.0f;
			} else if (tappedRect.bottom + popRect.height() <= rect.bottom) {
				startCenterX = tappedRect.centerX();
				startCenterY = tappedRect.bottom + popRect.height() / 2.0f;
			} else {
				startCenterX = tappedRect.centerX();
				startCenterY = tappedRect.top + popRect.height() / 2.0f;
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
			params.leftMargin = (int) (startCenterX - popRect.width() / 2.0f);
			params.topMargin = (int) (startCenterY - popRect.height() / 2.0f);

			if (params.leftMargin + popRect.width() > rect.right) {
				params.leftMargin = (int) (rect.right - popRect.width());
			}
			if (params.topMargin + popRect.height() > rect.bottom) {
				params.topMargin = (int) (rect.bottom - popRect.height());
			}
			params.leftMargin = Math.max((int) rect.left, params.leftMargin);
			params.topMargin = Math.max((int) rect.top, params.topMargin);

			mPopMenu.setLayoutParams(params);
			mPopMenu.setVisibility(View.VISIBLE);
			mPopMenu.setTag(view);
		}
	}

	@Override
	public void closePopView() {
		// INVISIBLE rather than GONE keeps the menu laid out, so showPopView can still read its
		// size. Clearing the tag lets the next tap on any cell open the menu again.
		mPopMenu.setVisibility(View.INVISIBLE);
		mPopMenu.setTag(null);
	}

	/**
	 * Each animation getter loads its resource once and resets it on reuse, so it replays from its
	 * start.
	 */
	public Animation getBottomIn() {
		if (bottomInAnimation == null) {
			bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.k);
		} else {
			bottomInAnimation.reset();
		}
		return bottomInAnimation;
	}

	public Animation getBottomOut() {
		if (bottomOutAnimation == null) {
			bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.l);
		} else {
			bottomOutAnimation.reset();
		}
		return bottomOutAnimation;
	}

	public Animation getTopIn() {
		if (topInAnimation == null) {
			topInAnimation = AnimationUtils.loadAnimation(this, R.anim.a8);
		} else {
			topInAnimation.reset();
		}
		return topInAnimation;
	}

	public Animation getTopOut() {
		if (topOutAnimation == null) {
			topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.a9);
		} else {
			topOutAnimation.reset();
		}
		return topOutAnimation;
	}

	/**
	 * The dialog is built on first use and reused after that. Back can cancel it but touches
	 * outside cannot, and only the positive button finishes the activity.
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setNegativeButton(R.string.kj,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitDialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.kl,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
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
	 * Returns a new task for each save. The parameters must be exactly the bitmap, the directory
	 * and the file name, in that order, or the task reports failure. The progress ring animates
	 * from 0 to 100 over 1.5 seconds, independent of how long the save takes.
	 */
	private AsyncTask newSaveTask() {

		return new AsyncTask<Object, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				if (saveDialog == null) {
					View loadingView = getLayoutInflater().inflate(R.layout.hr, null, false);
					saveDialog = new ProgressDialog(CollageActivity.this, R.style.f7);
					saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					saveDialog.setCancelable(false);
					WindowManager.LayoutParams lparams = new WindowManager.LayoutParams();
					lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					lparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lparams.gravity = Gravity.CENTER;
					saveDialog.show();
					// The inflated view is hidden before it becomes the content, so this dialog
					// shows no spinner of its own while progressView animates.
					loadingView.setVisibility(View.GONE);
					saveDialog.setContentView(loadingView, lparams);
				} else {
					saveDialog.show();
				}

				progressView.setVisibility(View.VISIBLE);
				ObjectAnimator anim = ObjectAnimator.ofInt(progressView, "progress", 0, 100);
				anim.setDuration(1500);
				anim.start();
			}

			@Override
			protected Boolean doInBackground(Object... params) {

				if (params == null || params.length != 3) {
					return false;
				} else {
					Bitmap bitmap = (Bitmap) params[0];
					// In share mode the bitmap first goes through
					// ShareBitmapUtils.prepareShareBitmap, and that result is what gets saved.
					if (needShare) {
						bitmap = ShareBitmapUtils.prepareShareBitmap(bitmap);
					}
					// The scan listener fires after the file is scanned and continues in
					// openSavedImage.
					return BitmapUtils.saveBitmap(CollageActivity.this, bitmap,
							(String) params[1],
							(String) params[2], new MediaUtils.ScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri, int taskId) {
									openSavedImage(uri, path);
								}
							});
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure the dialog is dismissed and the editor closes; on success the dialog
				// stays until openSavedImage navigates away.
				if (result) {
					AppPrefs.setSaveRecord(AppPrefs.getSaveRecord());
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.kt), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ks), Toast.LENGTH_SHORT)
							.show();
					try {
						saveDialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}

					finish();
				}
			}
		};
	}

	/**
	 * The body is posted with runOnUiThread, so it runs on the UI thread whatever thread the scan
	 * callback uses. If ShareImageHelper is prepared, the navigation runs right away; otherwise it
	 * runs after 2000 ms on handler. It dismisses the save dialog, sets RESULT_OK and finishes. It
	 * then opens ConfirmReleaseActivity with the topic id (default 0) in share mode, or the
	 * picture viewer with the saved uri otherwise.
	 */
	private void openSavedImage(final Uri uri, final String path) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							saveDialog.dismiss();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						setResult(Activity.RESULT_OK);
						finish();
						if (needShare) {
							ConfirmReleaseActivity.startConfirmReleaseActivity(
									CollageActivity.this, path,
									getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0), true);
							finish();
						} else {
							PictureViewActivity.startPictureViewActivityAndStartShare(CollageActivity.this, false, uri);
						}
					}
				};

				if (ShareImageHelper.getInstance().isPrepared()) {
					runOnUiThread(runnable);
				} else {
					handler.postDelayed(runnable, 2000);
				}
			}
		});
	}

	/**
	 * Handles the replace picker and forwards filter store results to the filter bar if it has
	 * been inflated. A replacement is ignored before the views exist or when no BitmapBean comes
	 * back. Otherwise it is decoded in the background, with the classic layout's templet number as
	 * the second argument.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHANGE_IMAGE && resultCode == RESULT_OK) {
			if (classicLayout == null || data == null) {
				return;
			}

			final BitmapBean bean = data.getParcelableExtra(IMAGE_DATA);
			if (bean == null) {
				return;
			}

			loadTask = new AsyncTask<Object, Bitmap, Bitmap>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (loadingDialog == null) {
						View loadingView = getLayoutInflater().inflate(R.layout.hr, null, false);
						loadingDialog = new ProgressDialog(CollageActivity.this, ProgressDialog.THEME_TRADITIONAL);
						loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						loadingDialog.setCancelable(false);
						WindowManager.LayoutParams lparams = new WindowManager.LayoutParams();
						lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						lparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						lparams.gravity = Gravity.CENTER;
						loadingDialog.show();
						loadingDialog.setContentView(loadingView, lparams);
					} else {
						loadingDialog.show();
					}
				}

				@Override
				protected Bitmap doInBackground(Object... params) {
					return BitmapUtils.decodeBitmap((BitmapBean) params[0], (Integer) params[1]);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					super.onPostExecute(bitmap);

					try {
						loadingDialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// A null decode leaves everything unchanged. The layout returns the replaced
					// slot, and only a non-negative slot updates imageBeans and mSourceBitmaps,
					// which keeps them aligned.
					if (bitmap != null) {
						int changeIndex = -1;
						if (mode == MODE_CLASSIC) {
							if (classicLayout != null) {
								changeIndex = classicLayout.changeBitmap(bitmap);
							}
						} else {
							if (magazineLayout != null) {
								changeIndex = magazineLayout.changeBitmap(bitmap);
								// With one image, a magazine replacement is also put into
								// singleBitmaps and the classic collage is redrawn.
								if (mSourceBitmaps.size() == 1) {
									singleBitmaps.set(changeIndex, bitmap);
									classicLayout.invalidateCollage();
								}
							}

						}
						if (changeIndex >= 0) {
							imageBeans.set(changeIndex, bean);
							mSourceBitmaps.set(changeIndex, bitmap);
						}
					}
				}

			};

			// Stored in loadTask so that onDestroy can cancel it.
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean, classicLayout.getTempletNumber());
		} else if (requestCode == FilterStoreActivity.EDIT_FILTER_REQUESTCODE && filterBar != null) {
			filterBar.onActivityResult(requestCode, resultCode, data);
		}
	}

	private CircleProgressView progressView;

	/**
	 * Colors the selected layout label and checks its mode icon; any id other than R.id.yy counts
	 * as magazine. The default theme uses the emphasis color against white, and other themes use
	 * the two theme colors.
	 */
	private void updateTabColors(int viewType) {
		if (isDefaultTheme()) {
			int color = getEmphasisColor();
			classicLabel.setTextColor(viewType == R.id.yy ? color : Color.WHITE);
			magazineLabel.setTextColor(viewType == R.id.yy ? Color.WHITE : color);
		} else {
			int normalColor = getThemeColor(R.color.collage_bottom_text_color, R.color.default_color);
			int checkedColor = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);
			classicLabel.setTextColor(viewType == R.id.yy ? checkedColor : normalColor);
			magazineLabel.setTextColor(viewType == R.id.yy ? normalColor : checkedColor);
		}

		frameModeIcon.setChecked(viewType == R.id.yy);
		magazineModeIcon.setChecked(viewType == R.id.yy ? false : true);
	}

	/**
	 * Inflated once and bound to magazineTempletListener, so its picks reach magazineLayout.
	 */
	private View getMagazineBar() {
		if (magazineTempletBar == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.zi);
			magazineTempletBar = (MagazineTempletBar) stub.inflate();
			magazineTempletBar.init(magazineTempletListener);
		}
		return magazineTempletBar;
	}
}
