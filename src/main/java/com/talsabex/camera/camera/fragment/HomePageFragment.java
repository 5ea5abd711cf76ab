/*
 * Builds and runs the app's home screen. onCreateView inflates the layout, caches the entry views,
 * picks which tiles show, sizes the banner strip and creates the MainBanner. onActivityCreated
 * then applies theme colours and drawables and marks the page created. onStart loads the store and
 * community cover images from HomeCoverPrefs, places the sale badge once layout is done, starts
 * the banner and updates the promo badges, and onStop and onDestroy stop and release them. Taps
 * reach clickedButton, which logs an event and opens the screen chosen by view id. A badge spin
 * runs through a weakly held Handler that reposts message 6 to itself, repeating every 15 seconds
 * until onStop or refreshPromoBadges removes it.
 */
package com.talsabex.camera.camera.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.friend.tool.Toolbox;
import com.game.center.AppLovin;
import com.talsabex.camera.activity.SettingActivity;
import com.talsabex.camera.ad.AdEnabledChecker;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.config.ConfigManager;
import com.talsabex.camera.extra.util.HomeCoverPrefs;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.image.collage.view.ShapeImageView;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.mainbanner.BannerConfig;
import com.talsabex.camera.mainbanner.MainBanner;
import com.talsabex.camera.pip.activity.pip.PipRealTimeCameraActivity;
import com.talsabex.camera.rate.RatePrompt;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ThemeManager;
import com.talsabex.camera.ui.TipCoverView;
import com.talsabex.camera.ui.VisibleCallback;
import com.talsabex.camera.utils.ActivityLauncher;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.DensityUtils;
import com.talsabex.camera.utils.DeviceUtils;
import com.talsabex.camera.utils.ImageLoader;
import com.talsabex.camera.utils.ViewRectUtils;
import com.talsabex.camera.vip.VipMainActivity;
import com.ygy.mini.two.photo.R;

import java.lang.ref.WeakReference;

public class HomePageFragment extends BaseFragment {

    private static final String TAG = HomePageFragment.class.getSimpleName();

    /**
     * Must be set through setActivity before onCreateView runs, because onCreateView reads display
     * metrics from it and initBanner builds the banner with it.
     */
    private Activity hostActivity;

    private TextView titleText;
    private TextView subtitleText;
    private ImageView settingIcon;
    private ImageView cameraIcon;

    private View storeEntry;
    private View collageEntry;
    private View editEntry;
    private View communityEntry;


    private ImageView storeIcon;
    private ShapeImageView storeImage;
    private ImageView storeImageFrame;
    private TextView storeLabel;

    private View vipEntry;
    private ImageView vipIcon;
    private TextView vipLabel;

    private View galleryEntry;
    private ImageView galleryIcon;
    private TextView galleryLabel;

    private View pipEntry;
    private ImageView pipIcon;
    private TextView pipLabel;

    private ImageView collageIcon;
    private TextView collageLabel;
    private ImageView editIcon;
    private TextView editLabel;
    private ImageView communityIcon;
    private ShapeImageView communityImage;
    private ImageView communityBadge;
    private TextView communityLabel;

    private ImageView vipBadge;
    private View touchOverlay;

    private View bannerContainer;
    private MainBanner banner;

    private RelativeLayout rootLayout;

    /**
     * Set only at the end of onActivityCreated, so onPageShown logs the entrance event only once
     * the views have been themed.
     */
    private boolean created;
    /**
     * Inflated lazily from a ViewStub in showGuide. While it is non-null and visible, the back key
     * dismisses it instead of leaving the page.
     */
    private TipCoverView tipCover;

    private ImageView promoBadge;
    private ImageView spinBadge;
    /**
     * Created once, in onResume or startSpinAnimation. It rotates from 0 to 1800 degrees, five
     * full turns, over 2000 ms.
     */
    private ObjectAnimator spinAnimator;
    private boolean animating = false;
    /**
     * Set true in onResume. startSpinAnimation creates the animator only when this is true, and
     * refreshPromoBadges schedules the spin only when it is.
     */
    private boolean resumed = false;
    /**
     * Its delayed message 6 drives the repeating badge spin; the handler holds this fragment only
     * weakly.
     */
    private Handler uiHandler = new UIHanlder(this);

    /**
     * Must be called before the fragment creates its view; a null activity here fails on the first
     * metrics lookup.
     */
    public void setActivity(Activity activity) {
        hostActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen density, for example 1.5 on hdpi or 3.0 on xxhdpi, later decides the label text
        // size.
        DisplayMetrics dm = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.eh, container, false);
        rootLayout = rootView;

        titleText = (TextView) rootView.findViewById(R.id.xs);
        subtitleText = (TextView) rootView.findViewById(R.id.xt);
        settingIcon = (ImageView) rootView.findViewById(R.id.xw);
        cameraIcon = (ImageView) rootView.findViewById(R.id.xx);
        storeEntry = rootView.findViewById(R.id.xy);
        collageEntry = rootView.findViewById(R.id.y9);
        editEntry = rootView.findViewById(R.id.yb);
        communityEntry = rootView.findViewById(R.id.yh);

        storeIcon = (ImageView) rootView.findViewById(R.id.xz);
        storeLabel = (TextView) rootView.findViewById(R.id.y2);
        storeImage = (ShapeImageView) rootView.findViewById(R.id.y0);
        // Both cover images, store and community, are given the same shape resource.
        storeImage.setShapeResource(R.drawable.store_shape_image);
        storeImageFrame = (ImageView) rootView.findViewById(R.id.y1);

        vipIcon = (ImageView) rootView.findViewById(R.id.y4);
        vipLabel = (TextView) rootView.findViewById(R.id.y5);

        galleryIcon = (ImageView) rootView.findViewById(R.id.y7);
        galleryLabel = (TextView) rootView.findViewById(R.id.y8);

        collageIcon = (ImageView) rootView.findViewById(R.id.y_);
        collageLabel = (TextView) rootView.findViewById(R.id.ya);

        editIcon = (ImageView) rootView.findViewById(R.id.yc);
        editLabel = (TextView) rootView.findViewById(R.id.yd);

        communityIcon = (ImageView) rootView.findViewById(R.id.yi);
        communityImage = (ShapeImageView) rootView.findViewById(R.id.yj);
        communityImage.setShapeResource(R.drawable.store_shape_image);
        communityLabel = (TextView) rootView.findViewById(R.id.yl);

        pipIcon = (ImageView) rootView.findViewById(R.id.yf);
        pipLabel = (TextView) rootView.findViewById(R.id.yg);

        communityBadge = (ImageView) rootView.findViewById(R.id.yk);

        spinBadge = (ImageView) rootView.findViewById(R.id.xv);
        promoBadge = (ImageView) rootView.findViewById(R.id.xu);

        vipEntry = rootView.findViewById(R.id.y3);
        galleryEntry = rootView.findViewById(R.id.y6);
        pipEntry = rootView.findViewById(R.id.ye);

        // Both branches leave the vip tile GONE and the gallery tile VISIBLE. Because
        // updateVipBadge requires vipEntry to be VISIBLE, the sale badge is never added in this
        // state.
        if (DeviceUtils.shouldHideVipEntry()) {
            vipEntry.setVisibility(View.GONE);
            galleryEntry.setVisibility(View.VISIBLE);
        } else {
            vipEntry.setVisibility(View.GONE);
            galleryEntry.setVisibility(View.VISIBLE);
        }

        // The shown flag is saved before the overlay is inflated, so later view creations skip it
        // even if the user never touched it.
        if (!AppPrefs.isTouchOverlayShown()) {
            if (AppPrefs.shouldShowTouchOverlay()) {
                AppPrefs.setTouchOverlayShown(true);
                showTouchOverlay(rootView);
            }
        }

        // Runs after every label has been looked up, because it sets their sizes directly.
        adjustTextSize(density);

        bannerContainer = rootView.findViewById(R.id.yp);
        // The width fills the parent and the height comes from BannerConfig. It is set before
        // initBanner so the banner is built into a container of that size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BannerConfig.getBannerHeight());
        bannerContainer.setLayoutParams(params);
        initBanner();
        return rootView;
    }

    private void adjustTextSize(float density) {
        // setTextSize(float) uses sp. At density 1.5 or below every label is forced to 10sp; at
        // 2.0 and above the layout's own sizes stay.
        if (density <= 1.5) {
            storeLabel.setTextSize(10.0F);
            vipLabel.setTextSize(10.0F);
            galleryLabel.setTextSize(10.0F);
            collageLabel.setTextSize(10.0F);
            editLabel.setTextSize(10.0F);
            communityLabel.setTextSize(10.0F);
            pipLabel.setTextSize(10.0F);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the views cached by onCreateView, so it cannot run earlier. created is set only
        // after theming succeeds.
        applyTheme();
        created = true;
    }

    @Override
    public synchronized void onStart() {
        super.onStart();
        // Posting defers the badge until vipEntry has been laid out; updateVipBadge measures its
        // rect, and before layout that rect would be empty.
        vipEntry.post(new Runnable() {
            @Override
            public void run() {
                updateVipBadge();
            }
        });


        // Covers are reloaded on every start so that flags changed by other screens show up when
        // the user returns.
        refreshStoreCover();
        refreshCommunityCover();

        // Paired with stopBanner in onStop.
        banner.startBanner();
        refreshPromoBadges();
    }

    /**
     * Runs only if the view has been created. On success the bitmap replaces the plain icon and
     * the frame is shown; on failure the themed store icon returns and the image and frame are
     * hidden. The type argument is not read.
     */
    public void loadStoreImage(final int type, final String imagePath) {
        if (storeIcon != null) {
            ImageLoader.loadStoreCover(hostActivity, imagePath, new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    storeIcon.setVisibility(View.GONE);
                    storeImage.setImageBitmap(bitmap);
                    ImageLoader.showCover(storeImage, storeImageFrame);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeImage.setVisibility(View.GONE);
                    storeImageFrame.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs only if the view has been created. On success it hides the plain icon and shows the
     * cover image with its badge; on failure it restores the themed community icon and hides the
     * image and badge.
     */
    public void loadCommunityImage(final String imagePath) {
        if (communityIcon != null) {
            ImageLoader.loadCommunityCover(hostActivity, imagePath, new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    communityIcon.setVisibility(View.GONE);
                    communityImage.setImageBitmap(AppLovin.getBitmap(communityImage.getContext()));
                    ImageLoader.showCover(communityImage, communityBadge);
                }

                @Override
                public void onFailed() {
                    communityIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_community));
                    communityIcon.setVisibility(View.VISIBLE);
                    communityImage.setVisibility(View.GONE);
                    communityBadge.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * With no saved cover, or when loading fails, the tile falls back to the themed store icon
     * with the image and frame hidden.
     */
    public void refreshStoreCover() {
        if (HomeCoverPrefs.hasStoreCover()) {
            ImageLoader.loadStoreCover(hostActivity, HomeCoverPrefs.getStoreCoverPath(), new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    storeIcon.setVisibility(View.GONE);
                    storeImage.setImageBitmap(bitmap);
                    ImageLoader.showCover(storeImage, storeImageFrame);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeImage.setVisibility(View.GONE);
                    storeImageFrame.setVisibility(View.GONE);
                }
            });
        } else {
            storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
            storeIcon.setVisibility(View.VISIBLE);
            storeImage.setVisibility(View.GONE);
            storeImageFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the sale badge only while a sale is active, ads are enabled and the vip tile is
     * visible; otherwise it hides any existing badge. The badge is created once and later only
     * toggled.
     */
    public void updateVipBadge() {
        if (ConfigManager.getInstance().isSaleActive() && AdEnabledChecker.isEnabled() && vipEntry.getVisibility() == View.VISIBLE) {
            if (vipBadge == null) {
                vipBadge = new ImageView(rootLayout.getContext());
                vipBadge.setImageResource(R.drawable.svip_state_sale);

                // The badge is square, 53dp per side, for example 106px at density 2.
                int width = DensityUtils.dip2px(hostActivity, 53.0F);
                int height = width;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                RectF area = ViewRectUtils.getViewRect(vipEntry);
                RectF root = ViewRectUtils.getViewRect(rootLayout);

                // Example at density 2 with area.top 400: 400 + 0.5 - 53 + 4 = 351.5, giving 351,
                // which puts the badge's centre 2dp below the tile's top edge. With root.right
                // 1080 and area.right 1040, the right margin is 40 + 0.5 + 24, giving 64.
                int topMargin = (int) (area.top + 0.5F - height / 2 + DensityUtils.dip2px(hostActivity, 2.0F));
                int endMargin = (int) (root.right - area.right + 0.5F + DensityUtils.dip2px(hostActivity, 12.0F));
                params.topMargin = topMargin;
                params.rightMargin = endMargin;
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // Inserting at childCount - 1 places the badge just below the last child, so that
                // topmost child still draws over it.
                rootLayout.addView(vipBadge, rootLayout.getChildCount() - 1, params);
            } else {
                vipBadge.setVisibility(View.VISIBLE);
            }
        } else {
            if (vipBadge != null) {
                vipBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        resumed = true;
        // On first resume with a visible badge the animator is built but not started; message 6,
        // due in 2 s, starts it through restartSpin. On later resumes only the message is
        // rescheduled.
        if (spinAnimator == null && spinBadge.getVisibility() == View.VISIBLE) {
            int size = getResources().getDimensionPixelSize(R.dimen.hc);
            // The pivot is half the dimension on both axes, so the badge turns around the centre
            // of a square that size.
            spinBadge.setPivotX(size / 2f);
            spinBadge.setPivotY(size / 2f);
            spinAnimator = ObjectAnimator.ofFloat(spinBadge, "rotation", 0f, 1800f).setDuration(2000);
            spinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Removing first keeps repeated resumes from queuing more than one pending spin.
            uiHandler.removeMessages(6);
            uiHandler.sendEmptyMessageDelayed(6, 2000);
        } else if (spinBadge.getVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(6);
            uiHandler.sendEmptyMessageDelayed(6, 2000);
        }
    }

    @Override
    public synchronized void onStop() {
        super.onStop();
        // Stops banner work while the page is off screen; onStart restarts it.
        banner.stopBanner();
        if (spinBadge != null) {
            spinBadge.clearAnimation();
        }
        if (spinAnimator != null) {
            // end() jumps to the final 1800 degrees, a multiple of 360, so the badge is left
            // upright.
            spinAnimator.end();
        }
        // Cancels the pending spin so nothing animates while the page is stopped.
        uiHandler.removeMessages(6);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Releases the static image loader and the banner together when the fragment is destroyed.
        ImageLoader.release();
        banner.doOnDestroy();
    }

    @Override
    public synchronized void onPageShown() {
        // The isPageShowing check keeps repeated show calls from logging the entrance event more
        // than once per showing.
        if (!isPageShowing()) {
            super.onPageShown();
            if (created) EventTracker.trackEvent("home_entrance");
        }
    }

    @Override
    public void clickedButton(View v) {
        // Dispatches on the tapped view's id. Most branches log an event before opening the target
        // screen.
        int id = v.getId();
        if (id == R.id.xw) {
            EventTracker.trackEvent("home_cli_setting");
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.xy) {
            // A saved store cover is used up on tap: the flag is cleared and the tile reverts to
            // the plain icon at once, and the store opens on the saved category. Category 1 also
            // resets FilterManager's category first. Without a cover the store opens on category
            // 1.
            if (HomeCoverPrefs.hasStoreCover()) {
                int category = HomeCoverPrefs.getStoreCoverCategory();
                if (category == 1) {
                    FilterManager.resetCategory();
                }
                HomeCoverPrefs.setHasStoreCover(false);
                StoreNavigator.startStore(getActivity(), 1006, category, 1);

                storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                storeIcon.setVisibility(View.VISIBLE);
                storeImage.setVisibility(View.GONE);
                storeImageFrame.setVisibility(View.GONE);
            } else {
                StoreNavigator.startStore(getActivity(), 1006, 1, 1);
            }
            EventTracker.trackEvent("home_cli_store");
            EventTracker.trackAction("click_fstore", "-1", 6);
        } else if (id == R.id.y3) {
            EventTracker.trackEvent("home_cli_vip");
            EventTracker.trackVipEvent("vip_click_menu");
            VipMainActivity.startVipAcitivity(getActivity(), true, 10);
        } else if (id == R.id.y9) {
            EventTracker.trackEvent("home_cli_collage");
            ActivityLauncher.startCollage(getActivity());
        } else if (id == R.id.yb) {
            EventTracker.trackEvent("home_cli_edit");
            ActivityLauncher.startEdit(getActivity());
        } else if (id == R.id.yh) {
            // Tapping community clears the saved cover and restores the plain icon before the
            // call. The host must be a MainActivity, or the cast throws ClassCastException.
            communityIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_community));
            communityBadge.setVisibility(View.GONE);
            communityIcon.setVisibility(View.VISIBLE);
            communityImage.setVisibility(View.GONE);
            HomeCoverPrefs.setHasCommunityCover(false);
            AppLovin.show(((MainActivity) hostActivity).getApplicationContext(), hostActivity);
        } else if (id == R.id.y6) {
            EventTracker.trackEvent("home_cli_gallery");
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.ye) {
            // Unlike the other branches, this one logs no event and starts the activity through
            // the fragment.
            startActivity(new Intent(getActivity(), PipRealTimeCameraActivity.class));
        } else if (id == R.id.xu) {
            Toolbox.jump2ColorPopClick(hostActivity);
            Toolbox.jump2GP(hostActivity);
        }
    }

    /**
     * Returns true when it consumed the back press. A visible guide wins first, and dismissing it
     * this way also turns the guide off for good; next comes the rate prompt if the user has not
     * rated and it may show; otherwise the caller handles back.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tipCover != null && tipCover.getVisibility() == View.VISIBLE) {
                AppPrefs.setShouldShowHomeGuide(false);
                tipCover.setVisibility(View.GONE);
                return true;
            }
            if (!RatePrompt.hasRated() && RatePrompt.canShow(hostActivity)) {
                RatePrompt.show(hostActivity);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs getView() to be non-null, so it must run after onCreateView. A ViewStub can be
     * inflated only once, so tipCover is cached and reused on later calls.
     */
    public void showGuide() {
        if (AppPrefs.shouldShowHomeGuide()) {
            if (tipCover == null) {
                ViewStub stub = (ViewStub) getView().findViewById(R.id.ym);
                tipCover = (TipCoverView) stub.inflate();
                tipCover.setVisibleListener(new VisibleCallback() {
                    @Override
                    public void onVisible() {
                    }

                    @Override
                    public void onDismiss() {
                        // Dismissing the guide reverts a saved store cover to the plain icon,
                        // opens the store and turns the guide off.
                        if (HomeCoverPrefs.hasStoreCover()) {
                            storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                            storeIcon.setVisibility(View.VISIBLE);
                            storeImage.setVisibility(View.GONE);
                            storeImageFrame.setVisibility(View.GONE);
                        }
                        StoreNavigator.startStore(getActivity(), 1006, 1, 13);
                        AppPrefs.setShouldShowHomeGuide(false);
                    }
                });
            }
            Resources res = getResources();

            Drawable effectCard = res.getDrawable(R.drawable.homepage_guide_image);
            int bottomGap = res.getDimensionPixelSize(R.dimen.g5);
            // The guide cuts a clear hole over the store tile. The text baseline sits above the
            // card image: with a tile bottom of 900, gap g5 of 20, card height 200 and g6 of 30,
            // textBottom is 880 and the text y is 880 - 200 - 30 = 650.
            RectF area = ViewRectUtils.getViewRect(storeEntry);
            float textBottom = area.bottom - bottomGap;
            float offsetHeight = effectCard.getIntrinsicHeight();
            tipCover.setTransparentRect(area);
            tipCover.setBgColor(getResources().getColor(R.color.homepage_guide_overlayout));
            tipCover.setText(R.string.jv, -1.0F, textBottom - offsetHeight - res.getDimensionPixelSize(R.dimen.g6));

            DisplayMetrics dm = new DisplayMetrics();
            hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // The density > 0 test keeps zero or unset metrics on the g3 path; low densities such
            // as 1.0 or 1.5 use g4 for the drawable.
            if (density > 0 && density <= 1.5) {
                tipCover.setDrawable(effectCard, res.getDimensionPixelSize(R.dimen.g4), textBottom);
            } else {
                tipCover.setDrawable(effectCard, res.getDimensionPixelSize(R.dimen.g3), textBottom);
            }
            tipCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // The default theme gets a plain white background, and other themes get their own
        // background drawable.
        if (ThemeManager.getInstance().isDefaultTheme()) {
            rootLayout.setBackgroundColor(hostActivity.getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.homepage_bg));
        }
        titleText.setTextColor(getThemeColorOrDefault(R.color.homepage_title_color, R.color.default_color));
        titleText.getPaint().setFakeBoldText(true);
        subtitleText.setTextColor(getThemeColorOrDefault(R.color.homepage_sub_title_color, R.color.default_color));
        settingIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_setting_selector));
        cameraIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_camera_selector));

        // Each tile takes its theme-specific selector, or the generic item selector when the theme
        // has none.
        storeEntry.setBackgroundDrawable(getThemeDrawableOrDefault(R.drawable.homepage_store_background_selector, R.drawable.homepage_item_background_selector));
        collageEntry.setBackgroundDrawable(getThemeDrawableOrDefault(R.drawable.homepage_collage_background_selector, R.drawable.homepage_item_background_selector));
        editEntry.setBackgroundDrawable(getThemeDrawableOrDefault(R.drawable.homepage_edit_background_selector, R.drawable.homepage_item_background_selector));
        communityEntry.setBackgroundDrawable(getThemeDrawableOrDefault(R.drawable.homepage_facebook_background_selector, R.drawable.homepage_item_background_selector));

        vipEntry.setBackgroundDrawable(getThemeDrawableOrDefault(R.drawable.homepage_vip_background_selector, R.drawable.homepage_item_background_selector));
        galleryEntry.setBackgroundDrawable(getThemeDrawableOrDefault(R.drawable.homepage_gallery_background_selector, R.drawable.homepage_item_background_selector));
        pipEntry.setBackgroundDrawable(getThemeDrawableOrDefault(R.drawable.homepage_gosms_background_selector, R.drawable.homepage_item_background_selector));

        pipLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));

        // Reloads the store cover so that a theme change does not overwrite a loaded cover with
        // the plain icon.
        if (HomeCoverPrefs.hasStoreCover()) {
            ImageLoader.loadStoreCover(hostActivity, HomeCoverPrefs.getStoreCoverPath(), new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    storeIcon.setVisibility(View.GONE);
                    storeImage.setImageBitmap(bitmap);
                    ImageLoader.showCover(storeImage, storeImageFrame);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeImage.setVisibility(View.GONE);
                    storeImageFrame.setVisibility(View.GONE);
                }
            });
        } else {
            storeIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_store));
            storeIcon.setVisibility(View.VISIBLE);
            storeImage.setVisibility(View.GONE);
            storeImageFrame.setVisibility(View.GONE);
        }

        refreshCommunityCover();

        storeLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        vipIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_vip));
        vipLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        galleryIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_gallery));
        galleryLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        collageIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_collage));
        collageLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        editIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_edit));
        editLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        // Only the drawable changes here; the visibility set by refreshCommunityCover stays, so a
        // shown cover keeps hiding the icon.
        communityIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_community));
        communityLabel.setTextColor(getThemeColor(R.color.homepage_item_text_color));
        pipIcon.setImageDrawable(getThemeDrawable(R.drawable.home_page_icon_pip));
    }

    /**
     * A saved cover goes through the loader. With no cover, or when loading fails, the themed
     * community icon returns and the image and badge are hidden.
     */
    public void refreshCommunityCover() {
        if (HomeCoverPrefs.hasCommunityCover()) {
            ImageLoader.loadCommunityCover(hostActivity, HomeCoverPrefs.getCommunityCoverPath(), new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    communityIcon.setVisibility(View.GONE);
                    communityImage.setImageBitmap(AppLovin.getBitmap(communityImage.getContext()));
                    ImageLoader.showCover(communityImage, communityBadge);
                }

                @Override
                public void onFailed() {
                    communityIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_community));
                    communityIcon.setVisibility(View.VISIBLE);
                    communityImage.setVisibility(View.GONE);
                    communityBadge.setVisibility(View.GONE);
                }
            });
        } else {
            communityIcon.setImageDrawable(getThemeDrawable(R.drawable.homepage_community));
            communityIcon.setVisibility(View.VISIBLE);
            communityImage.setVisibility(View.GONE);
            communityBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated only when not already present. The first touch anywhere on it hides it, consumes
     * the event so nothing below reacts, and drops the reference.
     */
    private void showTouchOverlay(View rootView) {
        if (touchOverlay == null) {
            ViewStub overlayStub = (ViewStub) rootView.findViewById(R.id.yo);
            touchOverlay = overlayStub.inflate();
            touchOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (touchOverlay != null) {
                        touchOverlay.setVisibility(View.GONE);
                        touchOverlay = null;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Called from onCreateView after the container has been sized; onStart then relies on banner
     * being non-null.
     */
    private void initBanner() {
        if (Logger.isEnabled()) Logger.debug(TAG, "HomePageFrame initMainBanner");
        banner = new MainBanner(hostActivity);
        banner.initBanner(bannerContainer);
    }

    /**
     * Both badges end up hidden on either path. When ads are enabled and the promo count is 0 or
     * less, a spin is scheduled in 2 s if the page has been resumed. Otherwise any animation is
     * cleared, the animator is ended upright and the pending spin is cancelled.
     */
    private void refreshPromoBadges() {
        Toolbox.jump2ColorPopShow(hostActivity);
        if (AdEnabledChecker.isEnabled() && AppPrefs.getPromoCount() <= 0) {
            if (resumed) {
                uiHandler.removeMessages(6);
                uiHandler.sendEmptyMessageDelayed(6, 2000);
            }
            promoBadge.setVisibility(View.GONE);
            spinBadge.setVisibility(View.GONE);
        } else {
            if (spinBadge.getVisibility() == View.VISIBLE) {
                spinBadge.setVisibility(View.GONE);
            }
            if (promoBadge.getVisibility() == View.VISIBLE) {
                promoBadge.setVisibility(View.GONE);
            }
            spinBadge.clearAnimation();
            if (spinAnimator != null) {
                spinAnimator.end();
            }
            uiHandler.removeMessages(6);
        }
    }

    private void startSpinAnimation() {
        // The animator is built lazily, and only while the badge is visible and the page resumed;
        // without it this call does nothing.
        if (spinAnimator == null && spinBadge.getVisibility() == View.VISIBLE && resumed) {
            int size = getResources().getDimensionPixelSize(R.dimen.hc);
            spinBadge.setPivotX(size / 2f);
            spinBadge.setPivotY(size / 2f);
            spinAnimator = ObjectAnimator.ofFloat(spinBadge, "rotation", 0f, 1800f).setDuration(2000);
            spinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        if (spinAnimator != null) {
            // Each spin lasts 2 s and the next is due 15 s after the start, leaving a 13 s pause
            // between spins while the loop runs.
            spinAnimator.start();
            uiHandler.removeMessages(6);
            uiHandler.sendEmptyMessageDelayed(6, 15000);
        }
    }

    /**
     * Entry point for the handler's message 6.
     */
    private void restartSpin() {
        startSpinAnimation();
    }

    /**
     * Being static and holding only a weak reference, the handler's delayed messages do not keep a
     * destroyed fragment reachable.
     */
    private static class UIHanlder extends Handler {
        private final WeakReference<HomePageFragment> fragmentRef;

        public UIHanlder(final HomePageFragment fragment) {
            this.fragmentRef = new WeakReference<HomePageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped. Only what == 6
            // does anything.
            HomePageFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 6:
                        fragment.restartSpin();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
