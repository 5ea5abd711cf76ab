/*
 * Implements a full-screen pager that previews the app's photos, videos and animated files. The
 * media list comes from one of three places: an asynchronous query of the camera folder, a query
 * of the private encrypted store, or a query of another bucket; callers can also hand a list in
 * through either setData method. PreviewPagerAdapter builds one page per BitmapBean, choosing
 * among an ad view, a tiled large-image view, a GIF view, an animated-file player and a video
 * thumbnail, and starts neighbour preloads each time a page is built. The adapter, the data tasks
 * and the click handlers guard bitmapList with dataLock. An ad page can be inserted at adPosition,
 * with its kind recorded in adType, and each add, delete or move re-attaches the adapter and calls
 * onPageChanged so the title counter, toolbar buttons and playback follow the new current page.
 * The activity has to forward onStart, onStop, onDestroy and activity results for playback, ad
 * removal and cleanup to run.
 */
package com.talsabex.camera.image;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.jb.zcamera.image.shareimage.ShareCallback;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.image.shareimage.ShareParams;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.activity.VideoEditActivity;
import com.talsabex.camera.ad.AdController;
import com.talsabex.camera.ad.AdEnabledChecker;
import com.talsabex.camera.ad.AdLoadCallback;
import com.talsabex.camera.ad.AdManager;
import com.talsabex.camera.ad.AdMediaView;
import com.talsabex.camera.ad.AdmobView;
import com.talsabex.camera.ad.IPreviewAdView;
import com.talsabex.camera.ad.NativeAdViewFactory;
import com.talsabex.camera.ad.PositionedAdView;
import com.talsabex.camera.ad.PreviewAdListener;
import com.talsabex.camera.ad.wrapper.AdmobAdWrapper;
import com.talsabex.camera.ad.wrapper.FacebookAdWrapper;
import com.talsabex.camera.ad.wrapper.NativeAppInstallAdWrapper;
import com.talsabex.camera.ad.wrapper.NativeContentAdWrapper;
import com.talsabex.camera.av.edit.GifConverter;
import com.talsabex.camera.background.pro.GAUtils;
import com.talsabex.camera.camera.CameraHelper;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.files.FileUtils;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.encrypt.EncryptCallback;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.util.DiskCache;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.image.activity.MoreInfoActivity;
import com.talsabex.camera.image.gl.TileCache;
import com.talsabex.camera.image.gl.TileImageView;
import com.talsabex.camera.image.gl.TiledBitmapView;
import com.talsabex.camera.image.gl.ViewRecycler;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.promotion.PromotionManager;
import com.talsabex.camera.theme.IUIChange;
import com.talsabex.camera.utils.ActivityHelper;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.utils.PermissionUtils;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内部使用的图片预览界面。<br/>
 * 使用{@link #gettingData(int, boolean)}方法异步加载图片数据，使用{@link #setData(ArrayList, int, int, int)}
 * 方法设置已有的图片数据。
 */
public class ImagePreviewView extends RelativeLayout implements View.OnClickListener,
        IUIChange {

    /** 关联的Activity */
    private PictureViewActivity activity;
    /** 容器 */
    private PreViewPager viewPager;

    /** 适配器 */
    private PreviewPagerAdapter pagerAdapter;
    /** 预览图片数据列表，对数据的访问必须在dataLock的锁内执行 */
    private ArrayList<BitmapBean> bitmapList;
    /** 图片加载 */
    private ImageLoaderInterface imageLoader;

    /** 主界面UI线程的消息类型 */
    private final int MSG_HIDE_BARS = 291;
    /**
     * Message codes handled by uiHandler; together with MSG_HIDE_BARS they only have to differ
     * from one another. MSG_UPDATE_INDEX carries the 1-based page number in arg1, and
     * MSG_SET_TITLE carries the title text in obj.
     */
    private final int MSG_UPDATE_INDEX = 564;
    private final int MSG_SET_TITLE = 837;

    /**
     * Kinds accepted by prepareAnimation. ANIM_TYPE_TOP prepares topInAnimation and
     * topOutAnimation, which toggleBars and uiHandler play on bottomBar. ANIM_TYPE_BOTTOM prepares
     * the pair they play on topBar.
     */
    private final int ANIM_TYPE_TOP = 1;
    private final int ANIM_TYPE_BOTTOM = 2;
    /** Sign动画类型 */
    private final int ANIM_TYPE_SIGN = 3;

    /**
     * True selects layout f8, where bottomLayer and shareBar are never looked up and bottomBar is
     * never assigned, so all three stay null. Code that uses them checks !isSingleView or null
     * first.
     */
    private boolean isSingleView;

    /** 是否是私密图片 */
    public boolean mIsPrivate;
    /**
     * Fixed at construction. When loading is asynchronous and the view is not private, this flag
     * makes setupViews query the bucket named by the intent extra "bucket_id" instead of the
     * camera folder.
     */
    private boolean isOtherBucket;

    /**
     * In the multi-page layout, bottomBar and bottomLayer both resolve to id mh. bottomBar is
     * shown and hidden by toggleBars and uiHandler, while bottomLayer is only recoloured by the
     * theme methods.
     */
    private View bottomBar;
    private View bottomLayer;
    private View shareBar;
    private View topBar;
    /**
     * The top pair is loaded once and cached by prepareAnimation. The bottom pair is reloaded on
     * every prepareAnimation call, so each show or hide of topBar gets a fresh Animation object.
     */
    private Animation topInAnimation;
    private Animation topOutAnimation;
    private Animation bottomInAnimation;
    private Animation bottomOutAnimation;
    private ImageView shareButton;
    private ImageView editButton;
    private ImageView hintImage;
    private ImageView moveButton;
    private ImageView backButton;
    private ImageView deleteButton;
    private ImageView moreButton;
    private ImageView typeSignView;
    /**
     * Alpha animators on typeSignView, built once in setupViews. They run next to the bar
     * animations, so the GIF or animated-file badge fades in and out with the bars instead of
     * staying on screen.
     */
    private ObjectAnimator showSignAnimator;
    private ObjectAnimator hideSignAnimator;
    /**
     * Each dialog is created on first use and shown again on later calls. On reuse the delete and
     * move dialogs only swap their message text, and the listeners attached at creation stay in
     * place.
     */
    private AlertDialog deleteDialog;
    private AlertDialog viewShareDialog;
    private AlertDialog moveDialog;
    private Dialog moreMenuDialog;
    private View moreMenuView;
    /**
     * The overlay is inflated from overlayStub the first time an animated-file page appears while
     * the tip preference is still set. Both a touch and onKeyUp step from tipPanelOff to
     * tipPanelOn, and the next step hides the whole overlay.
     */
    private View tipOverlay;
    private View tipPanelOn;
    private View tipPanelOff;
    private ViewStub overlayStub;

    /**
     * Shows "index/size" from MSG_UPDATE_INDEX, or the file name of the first item for external
     * data via MSG_SET_TITLE. It is cleared to null whenever the empty view is shown.
     */
    private TextView titleView;

    /**
     * Created lazily by getEmptyGalleryView. setEmptyGalleryViewVisibility(false) only re-enables
     * the toolbar buttons when this is already non-null.
     */
    private View emptyGalleryView;

    private ImageView topEditButton;
    private ImageView galleryButton;
    private ImageView mainPageButton;
    /**
     * Set only by setData(ArrayList). When true, emptying the list finishes the activity instead
     * of showing the empty view. The gallery and move actions also start their activities directly
     * rather than releasing resources and waiting for a result, and edit passes request code 258
     * instead of 256.
     */
    private boolean isExternalSource;
    /**
     * Holds the pager index saved just before releaseResources when the view hands off to
     * GalleryActivity with request code 257. It is public, and this class only writes it.
     */
    public int mLastPosition;

    /**
     * loadingDialog spins while gettingData waits for ImageDataLoader, encryptProgressDialog
     * covers decryptToFile, progressDialog covers transferCurrentItem, and convertProgressDialog
     * shows GIF conversion percent.
     */
    private ProgressDialog loadingDialog;
    private ProgressDialog encryptProgressDialog;
    private ProgressDialog progressDialog;
    private ProgressDialog convertProgressDialog;

    /**
     * Shared by all tiled pages. preloadDiskImages warms it for large images two and three pages
     * away in the swipe direction, and both releaseResources and onDestroy clear it.
     */
    private TileCache tileCache;
    /**
     * Hands out TiledBitmapView instances. After every page is built or destroyed it is asked to
     * recycle views relative to the current item.
     */
    private ViewRecycler viewRecycler;

    // 是否向后翻页
    private boolean isSwipingForward = true;
    /**
     * Monitor for bitmapList and for the BitmapBean fields that loader callbacks write (mIsAble,
     * mWidth, mHeight). Those callbacks and the list replacements in the data tasks can interleave
     * with pager callbacks.
     */
    private Object dataLock = new Object();

    /**
     * Created on the first no-ad button click and reused after that. handleActivityResult forwards
     * results to it, and onDestroy releases it.
     */
    private SubscriptionDialog subscriptionDialog;
    /**
     * Registered in setupViews and unregistered in onDestroy; between those calls this class makes
     * no other use of it.
     */
    private CameraHelper cameraHelper;

    /**
     * Filled in by adLoadListener when the SDK returns these native ad classes. instantiateItem
     * and addNative*Ad read them directly, and onDestroy destroys them.
     */
    private NativeContentAdWrapper nativeContentAdWrapper;
    private NativeAppInstallAdWrapper nativeAppInstallAdWrapper;

    /**
     * Read and written only through the synchronized getter and setter, because adLoadListener
     * calls getAdListener from SDK callbacks. loadAds installs the listener, and onDestroy clears
     * it.
     */
    private PreviewAdListener adListener;

    /**
     * Checked against the current page and its uri in dealStartWXFailed. That method returns early
     * when this is null or does not match.
     */
    private ShareParams shareParams;

    /**
     * Made visible only while an ad page is current. It also hosts the sale icon that setupViews
     * and onStart add at the top right.
     */
    private RelativeLayout adLayout;
    private ImageView noAdButton;

    /**
     * Exists only once a promotion has been seen as on sale. onStart re-attaches it or removes it
     * as that state changes, and doThemeChanged refreshes its drawable.
     */
    private ImageView saleIconView;

    // 广告在列表中的位置
    private int adPosition = 0;
    // 广告类型，0表示没有广告
    private int adType = 0;
    /**
     * Read from the intent extra "bucket_id" in setupViews when the other-bucket path is taken,
     * and handed back through getOtherBucketId.
     */
    private String otherBucketId;
    /**
     * Set true by loadAds when it asks the SDK for an ad, and set back to false by the listener's
     * success or failure callback. The data tasks skip loadAds while it is true, so a reload does
     * not start a second request.
     */
    private boolean isLoadingAd = false;

    /**
     * Shared by every ad page's close control. It removes the page the pager is currently showing,
     * which is the ad page being closed, then rebuilds the pager from the shortened list.
     */
    public class AdCloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Runs under dataLock because the list shrinks here. Example: with 5 items and current
            // index 4, removal leaves size 4, so 4 > 3 clamps the index to 3. With current index 2
            // the index stays 2, which now shows the item that followed the removed one.
            // Re-setting the adapter makes every page rebuild against the new indexes.
            synchronized (dataLock) {
                final int position = viewPager.getCurrentItem();
                bitmapList.remove(position);
                pagerAdapter.notifyDataSetChanged();
                if (bitmapList.size() == 0) {
                    if (!isExternalSource) {
                        setEmptyGalleryViewVisibility(true);
                    } else {
                        activity.finish();
                    }
                } else {
                    viewPager.setAdapter(pagerAdapter);
                    final int itemIndex;
                    if (position > bitmapList.size() - 1) {
                        itemIndex = bitmapList.size() - 1;
                    } else {
                        itemIndex = position;
                    }
                    viewPager.setCurrentItem(itemIndex, true);
                    onPageChanged(itemIndex);
                }
            }
        }

    }

    /**
     * 主界面图片适配器
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        /**
         * Builds each page view directly from bitmapList under dataLock. The view itself serves as
         * the page key.
         */
        private Context context;
        /**
         * A value of -1 makes every page rebuild on a notify. Any other value limits the rebuild
         * to the page whose PositionedAdView position equals it; see getItemPosition.
         */
        private int currentPosition;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
            currentPosition = -1;
        }

        /**
         * Returns 0 while bitmapList is still null, so the pager shows no pages until a data task
         * or setData fills the list.
         */
        @Override
        public int getCount() {
            synchronized (dataLock) {
                return bitmapList == null ? 0 : bitmapList.size();
            }
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison is
         * enough here.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Calls the superclass notify directly, so the override below does not reset
         * currentPosition to -1. Only the page at this index is rebuilt, and the other pages keep
         * their views.
         */
        private void setCurrentPosition(int position) {
            currentPosition = position;
            super.notifyDataSetChanged();
        }

        /**
         * Resetting to -1 makes getItemPosition answer POSITION_NONE for every page, so a delete,
         * move or add rebuilds all pages against the new list.
         */
        @Override
        public void notifyDataSetChanged() {
            currentPosition = -1;
            super.notifyDataSetChanged();
        }

        /**
         * Example: after an ad is inserted at index 3, setCurrentPosition(3) makes the page whose
         * stored position is 3 answer POSITION_NONE, so it is recreated as the ad. A page at
         * another position, or a non-positioned object (whose itemPosition becomes POSITION_NONE
         * and so differs from 3), answers POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            if (currentPosition != -1) {
                int itemPosition = object instanceof PositionedAdView
                        ? ((PositionedAdView) object).getPosition() : POSITION_NONE;
                if (itemPosition != currentPosition)
                    return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        /**
         * Playback stops before the view is detached. The tiled view frees its tiles only after
         * removal, and the recycler then trims cached views around the current item.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            if (view instanceof PlayImageView)
                ((PlayImageView) view).stop();
            container.removeView(view);
            if (view instanceof TiledBitmapView)
                ((TiledBitmapView) view).recycle();

            viewRecycler.recycleViews(container, viewPager.getCurrentItem());
        }

        /**
         * Runs under dataLock and branches on the bean kind. Each branch wires taps so they close
         * the more menu or toggle the bars, sets the page position, triggers preloads and recycles
         * views. Non-current pages are inserted at child index 0, so the current page stays last
         * in drawing order.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            synchronized (dataLock) {
                final BitmapBean bitmapBean = bitmapList.get(position);
                RelativeLayout view;
                // Ad pages get the same tap handling and disk preloading as media pages, so the
                // large images around an ad are still prefetched while the ad is visible.
                if (bitmapBean.isFaceBookAd()) {
                    IPreviewAdView adView = new AdMediaView(context, isSingleView);
                    adView.show(bitmapBean.mId);
                    adView.setCloseListener(new AdCloseListener());
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(adView);
                    } else {
                        container.addView(adView, 0);
                    }
                    adView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (moreMenuView != null && moreMenuView.getVisibility() == VISIBLE) {
                                moreMenuView.setVisibility(GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    // 预取相邻的大图
                    preloadDiskImages(position, isSwipingForward, mIsPrivate);
                    adView.setPosition(position);
                    viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                    view = adView;
                } else if (bitmapBean.isAdmobAd()) {
                    AdmobView adView = new AdmobView(context);
                    RelativeLayout admobContentLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    AdmobAdWrapper admobAdWrapper = AdManager.getAdmobAd();
                    if (admobAdWrapper != null) {
                        AdView admobTextView = admobAdWrapper.getAd();

                        // The id gives the close icon below an anchor for ALIGN_RIGHT. A view
                        // taken from AdManager may still sit in an earlier page's layout, and
                        // ViewGroup.addView throws IllegalStateException for a child that already
                        // has a parent, so it is detached first.
                        admobTextView.setId(android.R.id.closeButton);
                        if (admobTextView.getParent() != null) {
                            ((ViewGroup) admobTextView.getParent()).removeView(admobTextView);
                        }

                        ImageView closeTextView = new ImageView(context);
                        closeTextView.setScaleType(ImageView.ScaleType.CENTER);
                        closeTextView.setImageResource(com.facebook.ads.R.drawable.notification_bg);
                        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, admobTextView.getId());
                        admobContentLayout.addView(admobTextView, contentLayoutParams);
                        admobContentLayout.addView(closeTextView, closeLayoutParams);
                        closeTextView.setOnClickListener(new AdCloseListener());
                    }
                    // When AdManager has no AdMob ad, the page is an empty AdmobView whose layout
                    // holds nothing, but it still toggles the bars on tap.
                    adView.addView(admobContentLayout, layoutParam);
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(adView);
                    } else {
                        container.addView(adView, 0);
                    }

                    adView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (moreMenuView != null && moreMenuView.getVisibility() == VISIBLE) {
                                moreMenuView.setVisibility(GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });

                    // 预取相邻的大图
                    preloadDiskImages(position, isSwipingForward, mIsPrivate);
                    adView.setPosition(position);
                    viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                    view = adView;
                } else if (bitmapBean.isNativeContentAd()) {
                    AdmobView adView;
                    // A missing wrapper still produces a page, an empty AdmobView, so the pager
                    // never gets a null object for an ad bean.
                    if (nativeContentAdWrapper == null) {
                        // fail views
                        adView = new AdmobView(activity);
                    } else {
                        adView = NativeAdViewFactory.getInstance().createContentAdView(nativeContentAdWrapper.getAd(),
                                activity, isSingleView, new AdCloseListener());
                    }
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(adView);
                    } else {
                        container.addView(adView, 0);
                    }

                    adView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (moreMenuView != null && moreMenuView.getVisibility() == VISIBLE) {
                                moreMenuView.setVisibility(GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });

                    // 预取相邻的大图
                    preloadDiskImages(position, isSwipingForward, mIsPrivate);
                    adView.setPosition(position);
                    viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                    view = adView;
                } else if (bitmapBean.isNativeAppInstallAd()) {
                    AdmobView adView;
                    if (nativeAppInstallAdWrapper == null) {
                        // fail views
                        adView = new AdmobView(activity);
                    } else {
                        adView = NativeAdViewFactory.getInstance().createAppInstallAdView(
                                nativeAppInstallAdWrapper.getAd(), activity, isSingleView, new AdCloseListener());
                    }
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(adView);
                    } else {
                        container.addView(adView, 0);
                    }

                    adView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (moreMenuView != null && moreMenuView.getVisibility() == VISIBLE) {
                                moreMenuView.setVisibility(GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    // 预取相邻的大图
                    preloadDiskImages(position, isSwipingForward, mIsPrivate);
                    adView.setPosition(position);
                    viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                    view = adView;
                } else {
                    final int fileType = bitmapBean.mType;

                    if (MediaTypeChecker.isImage(fileType)) {
                        // For GIFs, the private path reads through BitmapUtils.setPrivateGif and
                        // the public path through setImageFile. Both report whether the file could
                        // be read as an animation.
                        if (MediaTypeChecker.isGif(fileType)) {
                            // gif
                            final BitmapImageView imageView = new BitmapImageView(context);

                            boolean isReaded;
                            if (mIsPrivate) {
                                isReaded = BitmapUtils.setPrivateGif(imageView.getImageView(), bitmapBean.mPath);
                            } else {
                                isReaded = imageView.getImageView().setImageFile(bitmapBean.mPath);
                            }

                            imageView.getImageView().setOnViewTapListener(new PhotoViewHelper.OnViewTapListener() {

                                @Override
                                public void onViewTap(View view, float x,
                                                      float y) {
                                    if (moreMenuView != null && moreMenuView.getVisibility() == View.VISIBLE) {
                                        moreMenuView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }

                            });

                            if (viewPager.getCurrentItem() == position) {
                                container.addView(imageView);
                            } else {
                                container.addView(imageView, 0);
                            }
                            // If the file could not be read as a GIF, the bean is retyped to
                            // TYPE_IMAGE and shown as a still image with neighbour preloading. The
                            // new mType also makes later preload passes and setOperationVisible
                            // treat the item as a normal image.
                            if (!isReaded) {
                                bitmapBean.mType = MediaTypeChecker.TYPE_IMAGE;
                                loadImageInto(imageView, bitmapBean);
                                preloadNeighbors(position, imageView, isSwipingForward, mIsPrivate);
                            }
                            // 预取相邻的大图
                            preloadDiskImages(position, isSwipingForward, mIsPrivate);
                            imageView.setPosition(position);
                            viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                            view = imageView;
                        } else if (MediaTypeChecker.isLargeImage(fileType)) {
                            // 大图
                            TiledBitmapView itemView = viewRecycler.obtainTiledView(
                                    activity);

                            loadImageInto(itemView, bitmapBean);
                            itemView.getImageView().setBitmapPath(bitmapBean.mPath, bitmapBean.mDegree,
                                    mIsPrivate, tileCache);

                            itemView.getImageView().setOnViewTapListener(new TileImageView.OnTileTapListener() {

                                @Override
                                public void onViewTap(View view, float x,
                                                      float y) {
                                    if (moreMenuView != null && moreMenuView.getVisibility() == View.VISIBLE) {
                                        moreMenuView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }

                            });

                            itemView.getImageView().setDecodeListener(new TileImageView.OnTileDecodeListener() {

                                @Override
                                public void onDecoded(View view, boolean decoded) {
                                    // A decode result can arrive after the view was detached or
                                    // recycled. In that case the parent is missing or is not a
                                    // TiledBitmapView and the result is dropped.
                                    if (view == null || view.getParent() == null)
                                        return;

                                    View parent = (View) view.getParent();
                                    if (!(parent instanceof TiledBitmapView))
                                        return;

                                    TiledBitmapView tiledView = (TiledBitmapView) parent;
                                    if (decoded) {
                                        tiledView.setDisplayViewGone();
                                    } else {
                                        markLoadFailed(tiledView);
                                    }
                                }

                            });

                            if (viewPager.getCurrentItem() == position) {
                                container.addView(itemView);
                            } else {
                                container.addView(itemView, 0);
                            }

                            // 预取相邻的大图
                            preloadDiskImages(position, isSwipingForward, mIsPrivate);
                            itemView.setPosition(position);
                            viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                            view = itemView;
                        } else {
                            // 普通图片
                            BitmapImageView itemView = new BitmapImageView(context);
                            loadImageInto(itemView, bitmapBean);
                            itemView.getImageView().setOnViewTapListener(new PhotoViewHelper.OnViewTapListener() {

                                @Override
                                public void onViewTap(View view, float x,
                                                      float y) {
                                    if (moreMenuView != null && moreMenuView.getVisibility() == View.VISIBLE) {
                                        moreMenuView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }

                            });

                            if (viewPager.getCurrentItem() == position) {
                                container.addView(itemView);
                            } else {
                                container.addView(itemView, 0);
                            }
                            // 加载当前图片并预加载相邻的三张图片
                            preloadNeighbors(position, itemView, isSwipingForward, mIsPrivate);
                            // 预取相邻的大图
                            preloadDiskImages(position, isSwipingForward, mIsPrivate);
                            itemView.setPosition(position);
                            viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                            view = itemView;
                        }
                    } else {
                        if (FileUtils.isDynamicFile(bitmapBean.mPath)) {
                            // Animated files play inside the page. setup receives the container
                            // and the is-current flag, in place of the addView calls that the
                            // other branches make.
                            PlayImageView itemView = new PlayImageView(context);
                            loadImageInto(itemView, bitmapBean);
                            itemView.setVideoImageViewListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (moreMenuView != null && moreMenuView.getVisibility() == View.VISIBLE) {
                                        moreMenuView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }

                            });
                            itemView.setup(container, bitmapBean, viewPager.getCurrentItem() == position);
                            // 加载当前图片并预加载相邻的三张图片
                            preloadNeighbors(position, itemView, isSwipingForward, mIsPrivate);

                            // 预取相邻的大图
                            preloadDiskImages(position, isSwipingForward, mIsPrivate);
                            itemView.setPosition(position);

                            // Only the current page starts playing. onPageChanged later starts the
                            // page that becomes current and pauses the rest.
                            if (position == viewPager.getCurrentItem()) {
                                itemView.start();
                            }

                            viewRecycler.recycleViews(container, viewPager.getCurrentItem());
                            view = itemView;
                        } else {
                            // 播放视频
                            VideoImageView itemView = new VideoImageView(context);
                            loadImageInto(itemView, bitmapBean);
                            itemView.setPlayVideoListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (mIsPrivate) {
                                        BitmapUtils.playVideo(context, Uri.fromFile(new File(bitmapList.get(position).mPath)));
                                    } else {
                                        BitmapUtils.playVideo(context, bitmapList.get(position).mUri);
                                    }
                                }
                            });
                            itemView.setVideoImageViewListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (moreMenuView != null && moreMenuView.getVisibility() == View.VISIBLE) {
                                        moreMenuView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }
                            });

                            if (viewPager.getCurrentItem() == position) {
                                container.addView(itemView);
                            } else {
                                container.addView(itemView, 0);
                            }

                            // 加载当前图片并预加载相邻的三张图片
                            preloadNeighbors(position, itemView, isSwipingForward, mIsPrivate);

                            // 预取相邻的大图
                            preloadDiskImages(position, isSwipingForward, mIsPrivate);
                            itemView.setPosition(position);
                            viewRecycler.recycleViews(container, viewPager.getCurrentItem());

                            view = itemView;
                        }
                    }
                }

                return view;
            }
        }

        // 加载当前图片并预加载相邻的三张图片
        private void preloadNeighbors(int position, View view, boolean forward, boolean privateImage) {
            // Loads the page's own image and then prefetches nearby pages. For position 0 it only
            // calls loadFirstImage. Otherwise it calls loadImage and then asks for up to three
            // neighbours in the swipe direction: forward +3, +2, +1, backward −3, −2, −1 while the
            // index stays above 0. Ads, large images and GIFs are skipped because other code draws
            // them. A bean already marked not able gets the failure mark instead of a load.
            if (position == 0) {
                BitmapBean bean = bitmapList.get(position);
                if (!bean.isAd() && !MediaTypeChecker.isLargeImage(bean.mType)
                        && !MediaTypeChecker.isGif(bean.mType)) {
                    if (bean.mIsAble) {
                        // The failure callback flips mIsAble under dataLock, so a later rebuild of
                        // this page goes straight to markLoadFailed, and share, edit and move show
                        // a toast instead of acting. The size callback stores the decoded
                        // dimensions, which loadImageInto later uses to size the placeholder.
                        imageLoader.loadFirstImage(bean, view, new BitmapBeanListener() {

                            @Override
                            public void onLoadFailed(BitmapBean bean) {
                                synchronized (dataLock) {
                                    bean.mIsAble = false;
                                }
                            }

                            @Override
                            public void onSizeDecoded(BitmapBean bean,
                                                      int imageWidth, int imageHeight) {
                                synchronized (dataLock) {
                                    bean.mWidth = imageWidth;
                                    bean.mHeight = imageHeight;
                                }
                            }

                        }, privateImage);
                    } else {
                        markLoadFailed(view);
                    }
                }
            } else {
                BitmapBean bean = bitmapList.get(position);
                if (!bean.isAd() && !MediaTypeChecker.isLargeImage(bean.mType)
                        && !MediaTypeChecker.isGif(bean.mType)) {
                    if (bean.mIsAble) {
                        imageLoader.loadImage(bean, view, new BitmapBeanListener() {

                            @Override
                            public void onLoadFailed(BitmapBean bean) {
                                synchronized (dataLock) {
                                    bean.mIsAble = false;
                                }
                            }

                            @Override
                            public void onSizeDecoded(BitmapBean bean,
                                                      int imageWidth, int imageHeight) {
                                synchronized (dataLock) {
                                    bean.mWidth = imageWidth;
                                    bean.mHeight = imageHeight;
                                }
                            }

                        }, privateImage);
                    } else {
                        markLoadFailed(view);
                    }
                }
                // Example: at position 5 in a list of 7 swiping forward, 8 and 7 are out of range
                // and only index 6 is prefetched. Swiping backward from position 2, only index 1
                // passes the index > 0 test.
                if (forward) {
                    if (position + 3 < bitmapList.size()) {
                        BitmapBean neighbor = bitmapList.get(position + 3);
                        if (!(neighbor.isAd()) && !MediaTypeChecker.isLargeImage(neighbor.mType)
                                && !MediaTypeChecker.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapBeanListener() {

                                    @Override
                                    public void onLoadFailed(BitmapBean bean) {
                                        synchronized (dataLock) {
                                            bean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeDecoded(BitmapBean bean,
                                                              int imageWidth, int imageHeight) {
                                        synchronized (dataLock) {
                                            bean.mWidth = imageWidth;
                                            bean.mHeight = imageHeight;
                                        }
                                    }

                                }, privateImage);
                            }
                        }
                    }
                    if (position + 2 < bitmapList.size()) {
                        BitmapBean neighbor = bitmapList.get(position + 2);
                        if (!(neighbor.isAd()) && !MediaTypeChecker.isLargeImage(neighbor.mType)
                                && !MediaTypeChecker.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapBeanListener() {

                                    @Override
                                    public void onLoadFailed(BitmapBean bean) {
                                        synchronized (dataLock) {
                                            bean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeDecoded(BitmapBean bean,
                                                              int imageWidth, int imageHeight) {
                                        synchronized (dataLock) {
                                            bean.mWidth = imageWidth;
                                            bean.mHeight = imageHeight;
                                        }
                                    }

                                }, privateImage);
                            }
                        }
                    }
                    if (position + 1 < bitmapList.size()) {
                        BitmapBean neighbor = bitmapList.get(position + 1);
                        if (!(neighbor.isAd()) && !MediaTypeChecker.isLargeImage(neighbor.mType)
                                && !MediaTypeChecker.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapBeanListener() {

                                    @Override
                                    public void onLoadFailed(BitmapBean bean) {
                                        synchronized (dataLock) {
                                            bean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeDecoded(BitmapBean bean,
                                                              int imageWidth, int imageHeight) {
                                        synchronized (dataLock) {
                                            bean.mWidth = imageWidth;
                                            bean.mHeight = imageHeight;
                                        }
                                    }

                                }, privateImage);
                            }
                        }
                    }
                } else {
                    // Backward prefetch mirrors the forward case in descending distance, using the
                    // same listener updates of mIsAble and size under dataLock.
                    if (position - 3 > 0) {
                        BitmapBean neighbor = bitmapList.get(position - 3);
                        if (!(neighbor.isAd()) && !MediaTypeChecker.isLargeImage(neighbor.mType)
                                && !MediaTypeChecker.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapBeanListener() {

                                    @Override
                                    public void onLoadFailed(BitmapBean bean) {
                                        synchronized (dataLock) {
                                            bean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeDecoded(BitmapBean bean,
                                                              int imageWidth, int imageHeight) {
                                        synchronized (dataLock) {
                                            bean.mWidth = imageWidth;
                                            bean.mHeight = imageHeight;
                                        }
                                    }

                                }, privateImage);
                            }
                        }
                    }
                    if (position - 2 > 0) {
                        BitmapBean neighbor = bitmapList.get(position - 2);
                        if (!(neighbor.isAd()) && !MediaTypeChecker.isLargeImage(neighbor.mType)
                                && !MediaTypeChecker.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapBeanListener() {

                                    @Override
                                    public void onLoadFailed(BitmapBean bean) {
                                        synchronized (dataLock) {
                                            bean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeDecoded(BitmapBean bean,
                                                              int imageWidth, int imageHeight) {
                                        synchronized (dataLock) {
                                            bean.mWidth = imageWidth;
                                            bean.mHeight = imageHeight;
                                        }
                                    }

                                }, privateImage);
                            }
                        }
                    }
                    if (position - 1 > 0) {
                        BitmapBean neighbor = bitmapList.get(position - 1);
                        if (!(neighbor.isAd()) && !MediaTypeChecker.isLargeImage(neighbor.mType)
                                && !MediaTypeChecker.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {

                                imageLoader.preloadImage(neighbor, new BitmapBeanListener() {

                                    @Override
                                    public void onLoadFailed(BitmapBean bean) {
                                        synchronized (dataLock) {
                                            bean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeDecoded(BitmapBean bean,
                                                              int imageWidth, int imageHeight) {
                                        synchronized (dataLock) {
                                            bean.mWidth = imageWidth;
                                            bean.mHeight = imageHeight;
                                        }
                                    }

                                }, privateImage);
                            }
                        }
                    }
                }
            }
        }

        // 预取磁盘中的大图
        private void preloadDiskImages(int position, boolean forward, boolean privateImage) {
            // Only large images that are still able are warmed. Forward covers +3 and +2 and
            // backward covers −3 and −2 above 0; for example position 4 in a list of 6 swiping
            // forward prefetches nothing because 7 and 6 are out of range.
            if (forward) {
                if (position + 3 < bitmapList.size()) {
                    BitmapBean bean = bitmapList.get(position + 3);
                    if (MediaTypeChecker.isLargeImage(bean.mType) && bean.mIsAble) {
                        tileCache.preloadTiles(bean.mPath, privateImage);
                    }
                }
                if (position + 2 < bitmapList.size()) {
                    BitmapBean bean = bitmapList.get(position + 2);
                    if (MediaTypeChecker.isLargeImage(bean.mType) && bean.mIsAble) {
                        tileCache.preloadTiles(bean.mPath, privateImage);
                    }
                }
            } else {
                if (position - 3 > 0) {
                    BitmapBean bean = bitmapList.get(position - 3);
                    if (MediaTypeChecker.isLargeImage(bean.mType) && bean.mIsAble) {
                        tileCache.preloadTiles(bean.mPath, privateImage);
                    }
                }
                if (position - 2 > 0) {
                    BitmapBean bean = bitmapList.get(position - 2);
                    if (MediaTypeChecker.isLargeImage(bean.mType) && bean.mIsAble) {
                        tileCache.preloadTiles(bean.mPath, privateImage);
                    }
                }
            }
        }

        // 为图片设置加载失败的标记
        @SuppressWarnings("deprecation")
        private void markLoadFailed(View view) {
            // Adds a caption in white at alpha 0x7F (about half opacity) below view i6 in the
            // display layout. It also shrinks the display image to wrap content and shows the
            // broken-image drawable. Image and tiled pages use one message, and video pages use
            // another and also hide the play control. Other view types are left unchanged.
            if (view instanceof BitmapImageView) {
                BitmapImageView bitmapImageView = (BitmapImageView) view;
                TextView failTextView = new TextView(context);
                failTextView.setText(R.string.jw);
                failTextView.setTextColor(0x7FFFFFFF);
                LayoutParams lp = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.i6);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.h5);
                bitmapImageView.getDisplayLayout().addView(failTextView, lp);

                ImageView displayImageView = bitmapImageView.getDisplayView();
                LayoutParams imageLp = (LayoutParams) displayImageView.getLayoutParams();
                imageLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                displayImageView.setLayoutParams(imageLp);
                displayImageView.setBackgroundDrawable(null);
                displayImageView.setImageResource(R.drawable.load_image_broken);

                bitmapImageView.getImageView().setImageResource(R.color.transpant);
                bitmapImageView.setDisplayLayoutPaddingBottom(R.dimen.h6);
            } else if (view instanceof VideoImageView) {
                VideoImageView bitmapImageView = (VideoImageView) view;
                TextView failTextView = new TextView(context);
                failTextView.setText(R.string.to);
                failTextView.setTextColor(0x7FFFFFFF);
                LayoutParams lp = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.i6);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.h5);
                bitmapImageView.getDisplayLayout().addView(failTextView, lp);

                ImageView displayImageView = bitmapImageView.getDisplayView();
                LayoutParams imageLp = (LayoutParams) displayImageView.getLayoutParams();
                imageLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                displayImageView.setLayoutParams(imageLp);
                displayImageView.setBackgroundDrawable(null);
                displayImageView.setImageResource(R.drawable.load_image_broken);

                bitmapImageView.getVideoImageView().setImageResource(R.color.transpant);
                bitmapImageView.setDisplayLayoutPaddingBottom(R.dimen.h6);

                bitmapImageView.setPlayViewGone();
            } else if (view instanceof TiledBitmapView) {
                TiledBitmapView bitmapImageView = (TiledBitmapView) view;
                TextView failTextView = new TextView(context);
                failTextView.setText(R.string.jw);
                failTextView.setTextColor(0x7FFFFFFF);
                LayoutParams lp = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.i6);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.h5);
                bitmapImageView.getDisplayLayout().addView(failTextView, lp);

                ImageView displayImageView = bitmapImageView.getDisplayView();
                LayoutParams imageLp = (LayoutParams) displayImageView.getLayoutParams();
                imageLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                displayImageView.setLayoutParams(imageLp);
                displayImageView.setBackgroundDrawable(null);
                displayImageView.setImageResource(R.drawable.load_image_broken);

                bitmapImageView.setDisplayLayoutPaddingBottom(R.dimen.h6);
            }
        }

        private void loadImageInto(ImageItemView itemView, final BitmapBean bitmapBean) {
            // mHeight of -1 or 0 means the size is not known yet. In that case the method only
            // shows a disk-cached thumbnail, or asks the item view to load one, without a
            // placeholder callback. When the disk cache is null nothing is drawn here.
            if (bitmapBean.mHeight == -1 || bitmapBean.mHeight == 0) {
                DiskCache diskCache = ImageCacheManager.getInstance().getDiskCache();
                final ImageView imageView = itemView.getDisplayView();
                if (diskCache != null) {
                    Bitmap bitmap = diskCache.getBitmap(bitmapBean.mPath);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        itemView.loadDiskCache(diskCache, bitmapBean.mPath, null);
                    }
                }
                return;
            }

            // With a known size, a cache hit is drawn at once with FIT_CENTER. A miss, or a null
            // disk cache, runs onCacheMissed to show a sized placeholder until the real image
            // arrives.
            DiskCache diskCache = ImageCacheManager.getInstance().getDiskCache();
            final ImageView imageView = itemView.getDisplayView();
            ImageLoadCallback imageCallback = new ImageLoadCallback() {
                @Override
                public void onCacheMissed() {
                    // The placeholder is applied only when nothing is drawn yet, so it never
                    // covers a bitmap that arrived first. Its size comes from
                    // BitmapUtils.getDisplaySize for the bean and the screen size, and it is
                    // centred on the image_background colour.
                    if (imageView.getDrawable() == null) {
                        int[] dispSize = BitmapUtils.getDisplaySize(bitmapBean,
                                PictureViewActivity.SCREEN_WIDTH, PictureViewActivity.SCREEN_HEIGHT);
                        ViewGroup.LayoutParams displayLayoutParams = imageView.getLayoutParams();
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        displayLayoutParams.height = dispSize[1];
                        displayLayoutParams.width = dispSize[0];
                        imageView.setLayoutParams(displayLayoutParams);
                        imageView.setBackgroundResource(R.color.image_background);
                        imageView.setImageResource(R.drawable.image_default);
                    }
                }
            };
            if (diskCache != null) {
                Bitmap bitmap = diskCache.getBitmap(bitmapBean.mPath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(bitmap);
                } else {
                    itemView.loadDiskCache(diskCache, bitmapBean.mPath, imageCallback);
                }
            } else {
                imageCallback.onCacheMissed();
            }
        }

    }

    public boolean getIsPrivate() {
        return mIsPrivate;
    }

    /**
     * Set only on the other-bucket path in setupViews, so it is null for the camera, private and
     * external sources.
     */
    public String getOtherBucketId() {
        return otherBucketId;
    }


    /**
     * Receives the results of AdController.loadPreviewAd. In the first branch's module kind, only
     * the module and the first SDK wrapper are stored. A module whose getAdType() is 2 also
     * unwraps the ad object by its runtime class into AdManager, or into this view's native
     * wrappers. onAdLoaded is signalled for any non-null module, whether or not an object matched.
     */
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
            if (adModuleInfoBean != null) {
                if (AdModuleInfoBean.isCheetahVideoAd(adModuleInfoBean.getModuleDataItemBean())) {
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                    AdManager.setModuleDataItemBean(adModuleInfoBean.getModuleDataItemBean());
                    if (sdkAdSourceAdInfoBean != null) {
                        List<SdkAdSourceAdWrapper> adList = sdkAdSourceAdInfoBean.getAdViewList();
                        // The size check keeps get(0) from throwing when the SDK returns an empty
                        // list.
                        if (adList != null && adList.size() > 0) {
                            AdManager.setSdkAdWrapper(adList.get(0));
                        }
                    }
                } else if (adModuleInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                    AdManager.setModuleDataItemBean(adModuleInfoBean.getModuleDataItemBean());
                    if (sdkAdSourceAdInfoBean != null) {
                        AdManager.setSdkAdWrapper(sdkAdSourceAdInfoBean.getAdViewList().get(0));
                        Object adObj = AdManager.getSdkAdWrapper().getAdObject();
                        if (adObj instanceof NativeAd) {
                            if (DebugLog.isDebug()) {
                                DebugLog.debug(PictureViewActivity.class.getSimpleName(), "PREVIEW Native广告位FB广告加载成功");
                            }
                            NativeAd nativeAd = (NativeAd) adObj;
                            if (nativeAd != null) {
                                AdManager.setFacebookAd(new FacebookAdWrapper(nativeAd));
                            }
                        } else if (adObj instanceof AdView) {
                            if (DebugLog.isDebug()) {
                                DebugLog.debug("ImagePreviewView", "PREVIEW Native广告位Admob Native广告加载成功");
                            }
                            AdView adView = (AdView) adObj;
                            if (adView != null) {
                                AdManager.setAdmobAd(new AdmobAdWrapper(adView));
                            }
                        } else if (adObj instanceof NativeContentAd) {
                            if (DebugLog.isDebug()) {
                                DebugLog.debug("ImagePreviewView", "PREVIEW Native广告位NativeContentAd广告加载成功");
                            }
                            // These two kinds are kept on this view, not in AdManager. The
                            // listener's onAdLoaded then inserts them with addNativeContentAd or
                            // addNativeAppInstallAd when no Facebook or AdMob ad qualifies.
                            nativeContentAdWrapper = new NativeContentAdWrapper((NativeContentAd) adObj);
                        } else if (adObj instanceof NativeAppInstallAd) {
                            if (DebugLog.isDebug()) {
                                DebugLog.debug("ImagePreviewView", "PREVIEW Native广告位NativeAppInstallAd广告加载成功");
                            }
                            nativeAppInstallAdWrapper = new NativeAppInstallAdWrapper((NativeAppInstallAd) adObj);
                        }
                    }
                }
                if (getAdListener() != null) {
                    getAdListener().onAdLoaded();
                }
            }

        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        }

        // Failure only reaches the listener, which clears isLoadingAd so a later data reload may
        // request ads again.
        @Override
        public void onAdFail(int adResultCode) {
            if (getAdListener() != null) {
                getAdListener().onAdFailed();
            }
        }

        @Override
        public void onAdShowed(Object adObj) {
        }

        // Reports the click with the wrapper and module saved by onAdInfoFinish. The report is
        // skipped when either of them is missing.
        @Override
        public void onAdClicked(Object sdkAdSourceAdWrapperObj) {
            SdkAdSourceAdWrapper sdkAdSourceAdWrapper = AdManager.getSdkAdWrapper();
            BaseModuleDataItemBean baseModuleDataItemBean = AdManager.getModuleDataItemBean();
            //广告点击上报
            if (sdkAdSourceAdWrapper != null && baseModuleDataItemBean != null) {
                AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), baseModuleDataItemBean, sdkAdSourceAdWrapper, null);
            }
        }

        @Override
        public void onAdClosed(Object o) {
        }
    };

    /**
     * 界面构造函数
     */
    public ImagePreviewView(PictureViewActivity activity, boolean isSingleView, int currentIndex) {
        // Camera-folder preview opened at currentIndex: not private, not another bucket, and
        // loaded asynchronously.
        super(activity);
        this.activity = activity;
        this.isSingleView = isSingleView;
        mIsPrivate = false;
        isOtherBucket = false;
        setupViews(true, currentIndex, false, isOtherBucket);
    }

    /**
     * 界面构造函数
     */
    public ImagePreviewView(PictureViewActivity activity, boolean isSingleView, int currentIndex,
                            boolean isPrivate, boolean isOtherBucket) {
        // Asynchronous preview whose source is picked in setupViews: private takes priority, then
        // another bucket, then the camera folder.
        super(activity);
        this.activity = activity;
        this.isSingleView = isSingleView;
        mIsPrivate = isPrivate;
        this.isOtherBucket = isOtherBucket;
        setupViews(true, currentIndex, mIsPrivate, this.isOtherBucket);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 界面构造函数
     */
    public ImagePreviewView(PictureViewActivity activity, boolean isAsyncLoading,
                            boolean isSingleView, boolean isPrivate, boolean isOtherBucket) {
        // With isAsyncLoading false, no query runs and paging stays disabled until setData
        // supplies the list. The start index is always 0 here.
        super(activity);
        this.activity = activity;
        this.isSingleView = isSingleView;
        mIsPrivate = isPrivate;
        this.isOtherBucket = isOtherBucket;
        setupViews(isAsyncLoading, 0, mIsPrivate, this.isOtherBucket);
    }

    private void setupViews(boolean isAsyncLoading, int position, boolean isPrivate, boolean isOtherBucket) {
        // Order matters here. The layout has to be inflated before any findViewById, and
        // typeSignView has to exist before its animators are built. pagerAdapter and tileCache are
        // created before the data tasks start, because their result handlers use both.
        // setupListeners runs before doThemeChanged, which reads the gallery and main-page button
        // visibility that setupListeners sets.
        cameraHelper = new CameraHelper(activity);
        cameraHelper.register();
        viewRecycler = new ViewRecycler(activity);
        if (isSingleView) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.f8, this, true);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.f7, this, true);
            bottomLayer = findViewById(R.id.mh);
            shareBar = findViewById(R.id.a4f);
        }
        topBar = findViewById(R.id.k5);
        backButton = (ImageView) findViewById(R.id.k6);
        titleView = (TextView) findViewById(com.hp.mss.hpprint.R.id.title);
        adLayout = (RelativeLayout) findViewById(R.id.vo);
        noAdButton = (ImageView) findViewById(R.id.a45);
        galleryButton = (ImageView) findViewById(R.id.a46);
        mainPageButton = (ImageView) findViewById(R.id.vy);
        moreButton = (ImageView) findViewById(R.id.vz);
        typeSignView = (ImageView) findViewById(R.id.a48);
        prepareAnimation(ANIM_TYPE_SIGN, true);
        prepareAnimation(ANIM_TYPE_SIGN, false);
        overlayStub = (ViewStub) findViewById(R.id.a4h);

        topEditButton = (ImageView) findViewById(R.id.a4g);
        // The sale icon is added to adLayout at the top right only while a promotion is on sale.
        // onStart re-checks the promotion each time the screen starts.
        if (PromotionManager.getInstance().isOnSale()) {
            saleIconView = new ImageView(activity);
            saleIconView.setScaleType(ImageView.ScaleType.CENTER);
            saleIconView.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_sale_icon));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            adLayout.addView(saleIconView, layoutParams);
        }

        viewPager = (PreViewPager) findViewById(R.id.i7);
        viewPager.setPageTransformer(true, new PreviewPageTransformer());
        moveButton = (ImageView) findViewById(R.id.w4);
        shareButton = (ImageView) findViewById(R.id.w3);
        editButton = (ImageView) findViewById(R.id.a4c);
        hintImage = (ImageView) findViewById(R.id.a4b);
        // The hint stays visible until the first edit click clears the preference.
        if (AppPrefs.shouldShowEditHint()) {
            hintImage.setVisibility(View.VISIBLE);
        }
        deleteButton = (ImageView) findViewById(R.id.w5);
        pagerAdapter = new PreviewPagerAdapter(getContext());
        tileCache = new TileCache();

        if (isAsyncLoading) {
            // App内部的照片异步加载
            if (isPrivate) {
                startGettingPrivateDataTask(position);
            } else if (isOtherBucket) {
                otherBucketId = activity.getIntent().getStringExtra("bucket_id");
                startGettingOtherDataTask(position, otherBucketId);
            } else {
                gettingData(position, true);
            }
        } else {
            // No query runs in this case, so the loader is created here. Paging stays off until
            // setData turns it on.
            imageLoader = new ImageLoaderImpl();
            viewPager.setPagingEnabled(false);
        }
        if (!isSingleView) {
            bottomBar = findViewById(R.id.mh);
        }
        setupListeners(isPrivate);
        doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
    }

    /**
     * A cancel leaves the screen. Entrances 2, 3 and 4 use finishAfterTransition on API 21 and
     * later, where that method exists, and plain finish before that. Other entrances finish with
     * the a1/a2 transition.
     */
    private void showCancelableLoading() {
        View view = activity.getLayoutInflater().inflate(R.layout.hr, null, false);
        loadingDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_TRADITIONAL);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        loadingDialog.setContentView(view, layoutParams);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity.getEntrance() == 2 || activity.getEntrance() == 3 || activity.getEntrance() == 4) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.finishAfterTransition();
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.a1, R.anim.a2);
                }
            }

        });
    }

    public AsyncTask<String, Integer, ArrayList<BitmapBean>> getGettingDataTask(
            final int position, final boolean checkDetail) {
        return new AsyncTask<String, Integer, ArrayList<BitmapBean>>() {

            @Override
            protected ArrayList<BitmapBean> doInBackground(String... paths) {
                // The path is the first execute argument, the camera directory passed by
                // gettingData. The V16 query is used from API 16 on.
                if (Build.VERSION.SDK_INT >= 16) {
                    return BitmapUtils.queryMediaByPathV16(getContext(), paths[0]);
                } else {
                    return BitmapUtils.queryMediaByPath(getContext(), paths[0]);
                }
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> result) {
                // Replaces the whole list under dataLock and dismisses the waiting spinner. An
                // empty or null result shows the empty view and leaves the adapter unset.
                synchronized (dataLock) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    bitmapList = result;
                    if (bitmapList == null || bitmapList.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                        return;
                    }

                    boolean setAdIndex = false;
                    // Ad insertion happens here only on a reload without checkDetail that already
                    // had an ad type. addAd rebuilds the ad entry at adPosition in the fresh list.
                    if (!checkDetail && adType != 0) {
                        if (position >= adPosition) {
                            setAdIndex = true;
                        }
                        addAd();
                        if ((adType == 0) && setAdIndex) {
                            setAdIndex = true;
                        } else {
                            setAdIndex = false;
                        }
                    } else {
                        setAdIndex = false;
                    }
                    setEmptyGalleryViewVisibility(false);
                    // The chosen index is clamped to the last item, so a stale position past the
                    // end shows the final page. For example, 8 items and position 12 give index 7.
                    int current;
                    if (setAdIndex) {
                        current = Math.min(bitmapList.size() - 1, position - 1);
                    } else {
                        // With checkDetail, the incoming position counts only media, so
                        // adjustForAd shifts it past an ad at or before it. For example, with
                        // adType 1 and adPosition 3, position 5 becomes 6.
                        if (checkDetail) {
                            current = Math.min(bitmapList.size() - 1, adjustForAd(position));
                        } else {
                            current = Math.min(bitmapList.size() - 1, position);
                        }
                    }

                    if (viewPager != null) {
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(current);
                    }

                    onPageChanged(current);
                    // Ads are requested after a detail load, or when no ad is in place, unless a
                    // request is still in flight.
                    if (checkDetail || (adType == 0)) {
                        if (!isLoadingAd) {
                            loadAds();
                        }
                    }

                }
            }

        };
    }

    /**
     * 加载私密图片数据
     */
    public void startGettingPrivateDataTask(final int position) {
        // The loader is replaced before the query, so instantiateItem has a loader ready when the
        // adapter is attached. The result is handled like the camera query without the ad
        // insertion step.
        imageLoader = new ImageLoaderImpl();

        new AsyncTask<Void, Integer, ArrayList<BitmapBean>>() {

            @Override
            protected ArrayList<BitmapBean> doInBackground(Void... params) {
                return BitmapUtils.queryPrivateMedia(getContext());
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> result) {
                synchronized (dataLock) {

                    bitmapList = result;
                    if (bitmapList == null || bitmapList.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                        return;
                    }

                    setEmptyGalleryViewVisibility(false);
                    int current = Math.min(bitmapList.size() - 1,
                            adjustForAd(position));

                    if (viewPager != null) {
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(current);
                    }

                    onPageChanged(current);

                    if (!isLoadingAd) {
                        loadAds();
                    }

                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 加载其它相册的数据
     */
    public void startGettingOtherDataTask(final int position, final String bucketId) {
        // Same flow as the private task, but it queries by bucket id, with the V16 variant from
        // API 16 on.
        imageLoader = new ImageLoaderImpl();

        new AsyncTask<Void, Integer, ArrayList<BitmapBean>>() {

            @Override
            protected ArrayList<BitmapBean> doInBackground(Void... params) {
                if (Build.VERSION.SDK_INT >= 16) {
                    return BitmapUtils.queryMediaByBucketV16(getContext(), bucketId);
                } else {
                    return BitmapUtils.queryMediaByBucket(getContext(), bucketId);
                }
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> result) {
                synchronized (dataLock) {
                    bitmapList = result;
                    if (bitmapList == null || bitmapList.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                        return;
                    }
                    setEmptyGalleryViewVisibility(false);
                    int current = Math.min(bitmapList.size() - 1,
                            adjustForAd(position));
                    if (viewPager != null) {
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(current);
                    }
                    onPageChanged(current);
                    if (!isLoadingAd) {
                        loadAds();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 将私密文件解密为可直接使用的文件，完成后回调
     */
    private void decryptToFile(final Uri uri,
                               final ShareCallback callback, final boolean isImage) {
        // A null uri answers the callback with null at once, without showing a dialog or starting
        // a task.
        if (uri == null) {
            if (callback != null)
                callback.onFileReady(null);
            return;
        }

        new AsyncTask<Void, Integer, File>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner is built once. On later calls it is dismissed and shown again, so a
                // second decryption reuses the same dialog.
                if (encryptProgressDialog == null) {
                    View view = activity.getLayoutInflater().inflate(R.layout.hr, null, false);
                    encryptProgressDialog = new ProgressDialog(
                            getContext(), ProgressDialog.THEME_TRADITIONAL);
                    encryptProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    encryptProgressDialog.setCancelable(true);
                    encryptProgressDialog.setCanceledOnTouchOutside(false);
                    encryptProgressDialog.show();
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.gravity = Gravity.CENTER;
                    encryptProgressDialog.setContentView(view, layoutParams);
                } else {
                    if (encryptProgressDialog.isShowing())
                        encryptProgressDialog.dismiss();
                    encryptProgressDialog.show();
                }
            }

            @Override
            protected File doInBackground(Void... params) {
                return EncryptedFileManager.decryptToTempFile(activity, uri, isImage);
            }

            @Override
            protected void onPostExecute(File result) {
                if (encryptProgressDialog.isShowing())
                    encryptProgressDialog.dismiss();
                super.onPostExecute(result);
                if (callback != null)
                    callback.onFileReady(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 启动微信分享失败的处理
     */
    public void dealStartWXFailed() {
        // Retries the share stored in shareParams only while the current page and its uri still
        // match it. Private items are first decrypted to a temporary file, and the share starts
        // once that file is ready.
        synchronized (dataLock) {
            if (bitmapList == null)
                return;

            int position = viewPager.getCurrentItem();
            BitmapBean bitmapBean = bitmapList.get(position);

            if (shareParams == null || !shareParams.matches(position, bitmapBean.mUri))
                return;

            boolean result = true;
            if (mIsPrivate) {
                final boolean isImage = MediaTypeChecker.isImage(bitmapBean.mType);
                decryptToFile(bitmapBean.mUri, new ShareCallback() {

                    @Override
                    public void onFileReady(File file) {
                        if (file == null)
                            return;
                        // One specific target package gets its own private-share start method;
                        // every other target uses the generic one.
                        if ("com.instagram.android".equals(shareParams.getPackageName())) {
                            ShareImageTools.startInstagramPrivateShareActivity(getContext(), shareParams.getPackageName(),
                                    shareParams.getClassName(), file, isImage);
                        } else
                            ShareImageTools.startPrivateShareActivity(getContext(), shareParams.getPackageName(),
                                    shareParams.getClassName(), file, isImage);
                    }

                }, isImage);
            } else {
                result = ShareImageTools.startCommonShareActivity(getContext(),
                        shareParams.getPackageName(), shareParams.getClassName(), shareParams.getShareContent(),
                        MediaTypeChecker.isImage(bitmapBean.mType));
            }

            // Only the public path can set result to false, since the private path starts
            // asynchronously. A false result shows the failure toast.
            moreMenuView.setVisibility(GONE);
            if (result) {
                moreMenuView.setVisibility(GONE);
            } else {
                Toast.makeText(getContext(), R.string.mu,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupListeners(boolean isPrivate) {
        // Entrances 0 and 1 show the gallery button, and any other entrance shows the main-page
        // button. In view-and-share mode most editing controls are hidden and only the top edit
        // button or the share bar stays clickable.
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        if (activity.getEntrance() == 1 || activity.getEntrance() == 0) {
            galleryButton.setOnClickListener(this);
            galleryButton.setVisibility(VISIBLE);
            mainPageButton.setVisibility(GONE);
        } else {
            mainPageButton.setVisibility(VISIBLE);
            mainPageButton.setOnClickListener(this);
            galleryButton.setVisibility(GONE);
        }

        if (activity.getIsViewAndShare()) {
            if (isSingleView) {
                topEditButton.setVisibility(VISIBLE);
                shareButton.setVisibility(GONE);
                editButton.setVisibility(GONE);
                moveButton.setVisibility(GONE);
                deleteButton.setVisibility(GONE);
                findViewById(R.id.a47).setVisibility(GONE);
                mainPageButton.setVisibility(GONE);
                galleryButton.setVisibility(GONE);
                topEditButton.setOnClickListener(this);
            } else {
                shareBar.setVisibility(VISIBLE);
                findViewById(R.id.a49).setVisibility(GONE);
                findViewById(R.id.a4a).setVisibility(GONE);
                findViewById(R.id.a4d).setVisibility(GONE);
                findViewById(R.id.a4e).setVisibility(GONE);
                findViewById(R.id.a47).setVisibility(GONE);
                mainPageButton.setVisibility(GONE);
                galleryButton.setVisibility(GONE);
                shareBar.setOnClickListener(this);
            }
        }
        moveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        noAdButton.setOnClickListener(this);
        // isSwipingForward is derived from pixel offsets while the user drags. Moving toward the
        // next page, the offset grows (for example 0 to 120), which gives forward. Moving back,
        // the pager reports the previous page with the offset shrinking from the page width, which
        // gives backward. Preloading uses this flag to choose its direction.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean isDragging = false;
            int lastPosition = 0;

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
                // adPosition defaults to 0, so selecting page 0 without any ad also reaches
                // reportAdShown. It then sets no flag and sends no report, because that page is
                // not an ad.
                if (position == adPosition) {
                    reportAdShown();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (moreMenuView != null && moreMenuView.getVisibility() == View.VISIBLE) {
                    moreMenuView.setVisibility(View.GONE);
                }
                if (isDragging) {
                    if (lastPosition > positionOffsetPixels) {
                        //向右滑动
                        isSwipingForward = false;
                    } else if (lastPosition < positionOffsetPixels) {
                        //向左滑动
                        isSwipingForward = true;
                    }
                }
                lastPosition = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else {
                    isDragging = false;
                }
            }
        });
        viewPager.setCurrentItem(0, false);
    }


    /**
     * Responds to any key release, without checking keyCode. Returns true when it advanced or
     * closed the tip overlay, or when it hid the more menu, and false otherwise.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (tipOverlay != null && tipOverlay.getVisibility() == VISIBLE) {
            if (tipPanelOn.getVisibility() == VISIBLE) {
                tipOverlay.setVisibility(GONE);
            } else {
                tipPanelOff.setVisibility(GONE);
                tipPanelOn.setVisibility(VISIBLE);
            }
        } else if (moreMenuView != null && moreMenuView.getVisibility() == VISIBLE) {
            moreMenuView.setVisibility(GONE);
        } else
            consumed = false;

        return consumed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Paired case labels route the share-bar and bottom-bar variants of an action to the
            // same code. When mIsAble is false, the toast says image or video according to the
            // bean type.
            case R.id.w3://分享
            case R.id.a49: {
                synchronized (dataLock) {
                    if (bitmapList != null && bitmapList.size() != 0) {
                        int position = viewPager.getCurrentItem();
                        BitmapBean bitmapBean = bitmapList.get(position);
                        boolean result = bitmapBean.mIsAble;
                        boolean isImage = MediaTypeChecker.isImage(bitmapBean.mType);
                        if (result) {
                            activity.showShareDialog(null, bitmapBean, mIsPrivate);
                        } else {
                            Toast.makeText(getContext(), isImage ? R.string.jw : R.string.to, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        setEmptyGalleryViewVisibility(true);
                        break;
                    }
                }
                break;
            }
            case R.id.a4a:
            // Still images open ImageEditActivity, with request code 258 for external data and 256
            // otherwise. Animated-file videos open VideoEditActivity. Plain videos do nothing
            // here, and setOperationVisible already disables the edit button for them.
            case R.id.a4c://编辑
                synchronized (dataLock) {
                    if (bitmapList == null || bitmapList.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                        return;
                    }
                    int position = viewPager.getCurrentItem();
                    BitmapBean bitmapBean = bitmapList.get(position);
                    boolean result = bitmapBean.mIsAble;
                    boolean isImage = MediaTypeChecker.isImage(bitmapBean.mType);
                    if (result) {
                        if (isImage) {
                            if (!isExternalSource) {
                                ImageEditActivity.startImageEditActivity(activity,
                                        bitmapList.get(position).mUri,
                                        bitmapList.get(position).mDegree,
                                        256, mIsPrivate);
                            } else {
                                ImageEditActivity.startImageEditActivity(activity,
                                        bitmapList.get(position).mUri,
                                        bitmapList.get(position).mDegree,
                                        258, mIsPrivate);
                            }
                            GAUtils.uploadEventWithValue("lib_cli_beautify", "1");
                        } else if (MediaTypeChecker.isVideo(bitmapBean.mType) && FileUtils.isDynamicFile(bitmapBean.mPath)) {
                            VideoEditActivity.startVideoEditActivity(activity, bitmapBean.mPath, 256, mIsPrivate);
                            GAUtils.uploadEventWithValue("lib_cli_beautify", "2");
                        }
                        if (activity.getEntrance() == 1) {
                            GAUtils.uploadClick("custom_click_lib_edit");
                        }
                    } else {
                        Toast.makeText(getContext(), isImage ? R.string.jw : R.string.to, Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs after a successful edit dispatch, and also after a toast for an item
                // that cannot be loaded. An empty list returns before it, so the hint stays
                // visible then.
                if (AppPrefs.shouldShowEditHint()) {
                    AppPrefs.setShouldShowEditHint(false);
                    hintImage.setVisibility(View.GONE);
                }
                break;
            case R.id.a4e:
            // Queued bar-hiding messages are removed so the bars stay visible while the delete
            // dialog is open.
            case R.id.w5://删除
                synchronized (dataLock) {
                    if (bitmapList != null && bitmapList.size() != 0) {
                        final int position = viewPager.getCurrentItem();
                        final boolean isImage = MediaTypeChecker.isImage(bitmapList.get(position).mType);
                        GAUtils.uploadEventWithValue("lib_cli_delete", isImage ? "1" : "2");
                        uiHandler.removeMessages(MSG_HIDE_BARS);
                        showDeleteConfirmDialog(isImage, mIsPrivate);
                        if (activity.getEntrance() == 1) {
                            GAUtils.uploadClick("custom_click_lib_delete");
                        }
                    } else {
                        setEmptyGalleryViewVisibility(true);
                    }
                }
                break;

            case R.id.a4d:
            // Moves the item out of the private store when the screen is private or the entrance
            // is 3. Otherwise it asks to move the item into the store if the store is initialized.
            // If not, it passes the bean to GalleryActivity with type 2; the internal path saves
            // the page and releases resources first, and the external path finishes this activity.
            case R.id.w4:
                synchronized (dataLock) {
                    if (bitmapList == null || bitmapList.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                        return;
                    }
                    int position = viewPager.getCurrentItem();
                    BitmapBean bitmapBean = bitmapList.get(position);
                    boolean result = bitmapBean.mIsAble;
                    boolean isImage = MediaTypeChecker.isImage(bitmapBean.mType);
                    if (result) {
                        // 来自私密图库或者是私密图片时，执行移出私密库的操作
                        if (activity.getEntrance() == 3 || mIsPrivate) {
                            showMoveConfirmDialog(false);
                            // 移出私密库
                            GAUtils.uploadClick("custom_click_move_out");
                        } else {
                            if (EncryptionManager.getInstance().getPrivateConfig().isInitialized()) {
                                showMoveConfirmDialog(true);
                            } else {
                                if (!isExternalSource) {
                                    mLastPosition = getPosition();
                                    // releaseResources clears bitmapList and detaches the adapter,
                                    // so this view shows nothing until data is loaded or set
                                    // again.
                                    releaseResources();
                                    Intent intent = new Intent(activity, GalleryActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("with_data", true);
                                    intent.putExtra("data", bitmapBean);
                                    activity.startActivityForResult(intent, 257);
                                } else {
                                    Intent intent = new Intent(activity, GalleryActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("with_data", true);
                                    intent.putExtra("data", bitmapBean);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                            // 移入私密库
                            GAUtils.uploadClick("custom_click_private");
                        }
                    } else {
                        Toast.makeText(getContext(), isImage ? R.string.jw : R.string.to, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Entrances 2, 3 and 4 leave by finishing, using a transition on API 21 and later.
            // Other entrances open GalleryActivity, and for internal data they first save the page
            // and free the bitmaps and tiles.
            case R.id.a46://相册按钮
                if (activity.getEntrance() == 2
                        || activity.getEntrance() == 3
                        || activity.getEntrance() == 4) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.finishAfterTransition();
                    } else
                        activity.finish();
                } else {
                    if (!isExternalSource) {
                        mLastPosition = getPosition();
                        releaseResources();
                        Intent intent = new Intent(activity, GalleryActivity.class);
                        activity.startActivityForResult(intent, 257);
                    } else {
                        Intent intent = new Intent(activity, GalleryActivity.class);
                        activity.startActivity(intent);
                    }
                    GAUtils.uploadClick("custom_click_gallery_bt");
                }
                break;
            case R.id.vy://主页按钮

                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward with
                // this intent, rather than stacking a new one. The extra selects page 1.
                Intent intent = new Intent(activity,
                        MainActivity.class);
                intent.putExtra("com.jb.zcamera.extra.PAGE", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.a1, R.anim.a2);
                GAUtils.uploadClick("custom_click_p_gmain");
                break;
            // Same exit rule as the loading dialog's cancel. Entrance 1 also logs the back click.
            case R.id.k6:
                if (activity.getEntrance() == 1) {
                    GAUtils.uploadClick("custom_click_lib_back");
                }
                if (activity.getEntrance() == 2 || activity.getEntrance() == 3 || activity.getEntrance() == 4) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.finishAfterTransition();
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.a1, R.anim.a2);
                }
                break;
            // Acts as a toggle: it opens the menu for the current bean or dismisses a menu that is
            // already showing.
            case R.id.vz: //更多菜单
                GAUtils.uploadClick("custom_cli_preview_more");
                if (moreMenuDialog == null || !moreMenuDialog.isShowing()) {
                    synchronized (dataLock) {
                        if (bitmapList == null || bitmapList.size() == 0) {
                            setEmptyGalleryViewVisibility(true);
                            return;
                        }
                        int position = viewPager.getCurrentItem();
                        BitmapBean bitmapBean = bitmapList.get(position);
                        showMoreMenu(bitmapBean);
                    }
                } else {
                    dismissMoreMenu();
                }
                break;
            // The more-menu items close the menu first and then run their action on the current
            // page.
            case R.id.a9t:
                GAUtils.uploadClick("custom_cli_print_as");
                dismissMoreMenu();
                printImage();
                break;
            case R.id.a9v:
                GAUtils.uploadClick("custom_cli_set_as");
                dismissMoreMenu();
                attachImage();
                break;
            case R.id.a9x:
                GAUtils.uploadClick("custom_cli_more_info");
                dismissMoreMenu();
                synchronized (dataLock) {
                    if (bitmapList == null || bitmapList.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                        return;
                    }
                    int current = viewPager.getCurrentItem();
                    BitmapBean bitmapBean = bitmapList.get(current);
                    if (bitmapBean != null) {
                        Intent intentMoreInfo = new Intent(activity, MoreInfoActivity.class);
                        intentMoreInfo.putExtra("extra_bean", bitmapBean);
                        intentMoreInfo.putExtra("extra_private", mIsPrivate);
                        activity.startActivity(intentMoreInfo);
                    }
                }
                break;
            case R.id.a9w:
                dismissMoreMenu();
                convertToGif();
                break;
            // The subscription dialog is created once, and show is always called with the argument
            // 3.
            case R.id.a45:
                GAUtils.uploadClick("custom_cli_no_ad");
                if (subscriptionDialog == null) {
                    subscriptionDialog = new SubscriptionDialog(activity);
                }
                subscriptionDialog.show(3);
                break;
            case R.id.a4g:
            // In view-and-share mode these open an info dialog. Its dismiss listener, whether
            // reached by OK or by cancelling, runs handleViewAndShareExit and then
            // finishWithNothing, so this screen is always left after the dialog closes.
            case R.id.a4f:
                if (activity.getIsViewAndShare()) {
                    if (viewShareDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                activity);
                        builder.setTitle(R.string.j5);
                        builder.setMessage(R.string.j4);
                        builder.setNegativeButton(com.hp.mss.hpprint.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ActivityHelper.handleViewAndShareExit(activity);
                                activity.finishWithNothing();
                            }
                        });
                        viewShareDialog = builder.create();
                        viewShareDialog.setCancelable(true);
                        viewShareDialog.setCanceledOnTouchOutside(false);
                        viewShareDialog.show();
                    } else {
                        viewShareDialog.show();
                    }
                }
                break;

            default:
                break;
        }

    }

    private void showMoveConfirmDialog(final boolean isMove) {
        // The message picks the move-in or move-out text from isMove. The positive button
        // transfers the current item and then closes the dialog.
        if (moveDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.sd);
            builder.setMessage(isMove ? R.string.mg : R.string.md);
            builder.setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moveDialog.dismiss();
                }

            });
            builder.setPositiveButton(com.retipuj.R.style.TextAppearance_AppCompat_Light_SearchResult_Title, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    transferCurrentItem(isMove);

                    moveDialog.dismiss();
                }

            });
            moveDialog = builder.create();
            moveDialog.setCancelable(true);
            moveDialog.setCanceledOnTouchOutside(false);
            moveDialog.show();
        } else {
            moveDialog.setMessage(getResources().getString(isMove ? R.string.mg : R.string.md));
            moveDialog.show();
        }
    }

    /**
     * 转移当前对象
     */
    private void transferCurrentItem(final boolean toPrivate) {
        // The index and bean are taken under dataLock when the transfer starts; the result handler
        // later removes that captured index. The progress dialog has a maximum of 1, and each
        // encrypt or decrypt callback publishes {1, ok} (plus the index when decrypting), with ok
        // 1 on success and 0 on failure.
        synchronized (dataLock) {
            if (bitmapList == null || bitmapList.size() == 0) {
                setEmptyGalleryViewVisibility(true);
                return;
            }

            final int position = viewPager.getCurrentItem();
            final BitmapBean bitmapBean = bitmapList.get(position);
            new AsyncTask<Void, Integer, Void>() {

                int progress;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(activity.getString(toPrivate ? com.retipuj.R.style.TextAppearance_AppCompat_Widget_Button
                                    : com.retipuj.R.style.TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse), 1,
                            false, true);
                    progress = 0;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    if (toPrivate) {
                        if (MediaTypeChecker.isVideo(bitmapBean.mType)) {
                            // The encrypted name is built from the current time. Animated-file
                            // videos get the ZDYNAMIC_ prefix in front of it.
                            long date = System.currentTimeMillis();
                            String name = date + "'";
                            if (FileUtils.isDynamicFile(bitmapBean.mPath)) {
                                name = "ZDYNAMIC_" + name;
                            }
                            EncryptedFileManager.encryptVideo(activity, bitmapBean.mUri, bitmapBean.mPath, name,
                                    new EncryptCallback() {

                                        @Override
                                        public void onComplete(Uri srcUri, Uri
                                                encryptedUri) {
                                            if (encryptedUri == null) {
                                                publishProgress(new Integer[]{1, 0});
                                            } else {
                                                publishProgress(new Integer[]{1, 1});
                                            }
                                        }

                                    });
                        } else {
                            EncryptedFileManager.encryptImage(activity, bitmapBean.mUri, bitmapBean.mPath,
                                    "" + System.currentTimeMillis(),
                                    new EncryptCallback() {

                                        @Override
                                        public void onComplete(Uri srcUri, Uri encryptedUri) {
                                            if (encryptedUri == null) {
                                                publishProgress(new Integer[]{1, 0});
                                            } else {
                                                publishProgress(new Integer[]{1, 1});
                                            }
                                        }

                                    });
                        }
                    } else {
                        if (MediaTypeChecker.isVideo(bitmapBean.mType)) {
                            EncryptedFileManager.decryptVideo(activity, bitmapBean.mUri,
                                    new EncryptCallback() {
                                        @Override
                                        public void onComplete(Uri srcUri, Uri encryptedUri) {
                                            if (encryptedUri == null) {
                                                publishProgress(new Integer[]{1, 0, position});
                                            } else {
                                                publishProgress(new Integer[]{1, 1, position});
                                            }
                                        }
                                    });
                        } else {
                            EncryptedFileManager.decryptImage(activity, bitmapBean.mUri,
                                    new EncryptCallback() {

                                        @Override
                                        public void onComplete(Uri srcUri, Uri encryptedUri) {
                                            if (encryptedUri == null) {
                                                publishProgress(new Integer[]{1, 0, position});
                                            } else {
                                                publishProgress(new Integer[]{1, 1, position});
                                            }
                                        }
                                    });
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // Progress is ignored once the activity is finishing or the list has been
                    // released.
                    if (activity.isFinishing() || bitmapList == null)
                        return;

                    // Example: the first callback brings progress from 0 to 1, which meets the
                    // maximum. values {1, 1, 3} then means success, and the item at the captured
                    // index is removed.
                    progress += values[0];
                    progressDialog.setProgress(progress);

                    if (progress >= 1) {
                        boolean result = values[1] == 1;
                        dismissProgressDialog();

                        if (result) {
                            // Entrances 2 and 3 ask the activity to refresh with 5, and entrance 4
                            // with 2. Other entrances set nothing.
                            if (activity.getEntrance() == 3) {
                                activity.setIsNeedRefresh(5);
                            } else if (activity.getEntrance() == 2) {
                                activity.setIsNeedRefresh(5);
                            } else if (activity.getEntrance() == 4) {
                                activity.setIsNeedRefresh(2);
                            }
                            bitmapList.remove(position);
                            pagerAdapter.notifyDataSetChanged();
                            if (bitmapList.size() == 0) {
                                if (!isExternalSource) {
                                    setEmptyGalleryViewVisibility(true);
                                    return;
                                } else {
                                    activity.finish();
                                    return;
                                }
                            }
                            viewPager.setAdapter(pagerAdapter);
                            final int itemIndex;
                            // The same clamping as on delete. For example, removing the last of 4
                            // items at index 3 leaves 3 items and index 2.
                            if (position > bitmapList.size() - 1) {
                                itemIndex = bitmapList.size() - 1;
                            } else {
                                itemIndex = position;
                            }
                            viewPager.setCurrentItem(itemIndex, true);
                            onPageChanged(itemIndex);
                            Toast.makeText(activity, toPrivate ? R.string.mi
                                    : R.string.mf, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, toPrivate ? R.string.mh
                                    : R.string.me, Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onProgressUpdate(values);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 删除确认对话框
     */
    private void showDeleteConfirmDialog(final boolean isImage, final boolean isPrivate) {
        // The positive button deletes the current page's media: private items through
        // deletePrivateMedia, public items by uri and path. On success it sets a refresh code by
        // entrance (1 for 3 and 4, 4 for 2), removes the bean and rebuilds the pager. A failure
        // only shows a toast, and the list stays unchanged.
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.kx);
            builder.setMessage(isImage ? R.string.kv : R.string.kw);
            builder.setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.dismiss();
                }

            });
            builder.setPositiveButton(com.retipuj.R.style.TextAppearance_AppCompat_Light_SearchResult_Title, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean result = false;
                    synchronized (dataLock) {
                        int position = viewPager.getCurrentItem();
                        BitmapBean bitmapBean = bitmapList.get(position);

                        if (isPrivate) {
                            result = BitmapUtils.deletePrivateMedia(getContext(), bitmapBean.mUri, null,
                                    MediaTypeChecker.isImage(bitmapBean.mType));
                        } else {
                            result = BitmapUtils.deleteMedia(getContext(), bitmapBean.mUri, bitmapBean.mPath);
                        }


                        if (result == true) {
                            if (activity.getEntrance() == 3 || activity.getEntrance() == 4) {
                                activity.setIsNeedRefresh(1);
                            } else {
                                if (activity.getEntrance() == 2) {
                                    activity.setIsNeedRefresh(4);
                                }
                            }
                            bitmapList.remove(position);
                            pagerAdapter.notifyDataSetChanged();
                            // After the last item is removed the dialog is dismissed here, because
                            // the early return skips the dismiss at the end of the handler.
                            if (bitmapList.size() == 0) {
                                deleteDialog.dismiss();
                                if (!isExternalSource) {
                                    setEmptyGalleryViewVisibility(true);
                                    return;
                                } else {
                                    activity.finish();
                                    return;
                                }
                            }
                            viewPager.setAdapter(pagerAdapter);
                            final int itemIndex;
                            if (position > bitmapList.size() - 1) {
                                itemIndex = bitmapList.size() - 1;
                            } else {
                                itemIndex = position;
                            }
                            viewPager.setCurrentItem(itemIndex, true);
                            onPageChanged(itemIndex);
                            Toast.makeText(getContext(), com.retipuj.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), com.retipuj.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title, Toast.LENGTH_SHORT).show();
                        }
                    }
                    deleteDialog.dismiss();
                }
            });
            deleteDialog = builder.create();
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            deleteDialog.setMessage(getResources().getString(isImage ? R.string.kv : R.string.kw));
            deleteDialog.show();
        }
    }

    public void onStart() {
        // When ads are no longer enabled, adType is zeroed and the ad page is removed if it is
        // still at adPosition. Example: with the ad at 3 and current page 5, the current index
        // becomes 4. If the current page was the ad itself, index 3 now shows the item that
        // followed it, clamped to the end.
        if (!AdEnabledChecker.isAdEnabled()) {
            if (adType != 0) {
                synchronized (dataLock) {
                    adType = 0;
                    if (bitmapList != null && adPosition < bitmapList.size() && bitmapList.get(adPosition).isAd()) {
                        int position = viewPager.getCurrentItem();
                        bitmapList.remove(adPosition);
                        if (bitmapList.size() == 0) {
                            if (!isExternalSource) {
                                setEmptyGalleryViewVisibility(true);
                                return;
                            } else {
                                activity.finish();
                                return;
                            }
                        }
                        pagerAdapter.notifyDataSetChanged();
                        if (position > adPosition) {
                            position = position - 1;
                        }
                        final int itemIndex;
                        if (position > bitmapList.size() - 1) {
                            itemIndex = bitmapList.size() - 1;
                        } else {
                            itemIndex = position;
                        }
                        viewPager.setCurrentItem(itemIndex, true);
                        onPageChanged(itemIndex);
                    }
                }
            }
        } else {
            // While ads stay enabled, the sale icon is added, re-attached or removed to match the
            // current promotion state.
            if (PromotionManager.getInstance().isOnSale()) {
                if (saleIconView == null) {
                    saleIconView = new ImageView(activity);
                    saleIconView.setScaleType(ImageView.ScaleType.CENTER);
                    saleIconView.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_sale_icon));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    adLayout.addView(saleIconView, layoutParams);
                } else if (saleIconView.getParent() == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    adLayout.addView(saleIconView, layoutParams);
                }
            } else if (saleIconView != null && saleIconView.getParent() != null) {
                adLayout.removeView(saleIconView);
            }
        }

        // Resumes the animated page that is current. Pages at other positions stay paused.
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                PlayImageView imageView = (PlayImageView) view;
                if (imageView.getPosition() == viewPager.getCurrentItem()) {
                    imageView.start();
                }
            }
        }
    }

    public void onStop() {

        // Stops every attached animated page. onStart restarts only the current one.
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                ((PlayImageView) view).stop();
            }
        }
    }

    public void onDestroy() {

        if (subscriptionDialog != null) {
            subscriptionDialog.release();
        }
        cameraHelper.unregister();
        ImageDataLoader.getInstance().setLoadCallback(null);
        synchronized (dataLock) {
            if (viewPager != null) {
                recycleBitmaps();
                viewPager.setAdapter(null);
            }
            if (bitmapList != null) {
                bitmapList.clear();
                bitmapList = null;
            }
        }

        imageLoader.release();
        tileCache.clear();
        if (nativeContentAdWrapper != null) {
            nativeContentAdWrapper.destroy();
        }
        if (nativeAppInstallAdWrapper != null) {
            nativeAppInstallAdWrapper.destroy();
        }

        setAdListener(null);
        AdManager.clear();
    }

    private void recycleBitmaps() {
        // Only tiled pages hold decoded tiles that need freeing. Other page types are left to
        // their own views.
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view != null && view instanceof TiledBitmapView) {
                ((TiledBitmapView) view).getImageView().recycle();
            }
        }
    }

    private void prepareAnimation(int animType, boolean isOpen) {
        // All animations last 200 ms. The top pair is skipped in single-view mode, where bottomBar
        // does not exist. The sign animators are replaced on each call, which only setupViews
        // makes.
        if (animType == ANIM_TYPE_TOP) {
            if (!isSingleView) {
                if (isOpen) {
                    if (topInAnimation == null) {
                        topInAnimation = AnimationUtils.loadAnimation(activity, R.anim.k);
                        topInAnimation.setDuration(200);
                    }
                } else {
                    if (topOutAnimation == null) {
                        topOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.l);
                        topOutAnimation.setDuration(200);
                    }
                }
            }
        } else if (animType == ANIM_TYPE_BOTTOM) {
            if (isOpen) {
                bottomInAnimation = AnimationUtils.loadAnimation(activity, R.anim.a8);
                bottomInAnimation.setDuration(200);
            } else {
                bottomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.a9);
                bottomOutAnimation.setDuration(200);
            }
        } else if (animType == ANIM_TYPE_SIGN) {
            if (isOpen) {
                showSignAnimator = ObjectAnimator.ofFloat(typeSignView, "alpha", new float[]{0, 1});
            } else {
                hideSignAnimator = ObjectAnimator.ofFloat(typeSignView, "alpha", new float[]{1, 0});
            }
        }
    }

    /**
     * Bound to the main looper, so bar changes and title updates always run on the UI thread, in
     * the order the messages are queued.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Hiding closes the more menu, animates out the bottom bar (multi-page only) and the
            // top bar, and fades the type badge if it is showing.
            if (msg.what == MSG_HIDE_BARS) {
                dismissMoreMenu();
                if (!isSingleView) {
                    if (bottomBar.getVisibility() == VISIBLE) {
                        prepareAnimation(ANIM_TYPE_TOP, false);
                        bottomBar.setVisibility(GONE);
                        bottomBar.startAnimation(topOutAnimation);
                        if (typeSignView.getVisibility() == VISIBLE) {
                            hideSignAnimator.start();
                        }
                    }
                }

                if (topBar.getVisibility() == VISIBLE) {
                    prepareAnimation(ANIM_TYPE_BOTTOM, false);
                    topBar.startAnimation(bottomOutAnimation);
                    topBar.setVisibility(GONE);
                    if (typeSignView.getVisibility() == VISIBLE) {
                        hideSignAnimator.start();
                    }
                }
            } else if (msg.what == MSG_UPDATE_INDEX) {

                // Example: arg1 of 6 with 5 items is clamped to show "5/5". This can happen when
                // the list shrank after the message was queued.
                synchronized (dataLock) {
                    if (bitmapList != null) {
                        int index = msg.arg1;
                        if (index > bitmapList.size()) {
                            index = bitmapList.size();
                        }
                        titleView.setText(String.valueOf(index) + "/"
                                + String.valueOf(bitmapList.size()));
                    }
                }
            } else if (msg.what == MSG_SET_TITLE) {
                Object arg = msg.obj;

                // A null obj clears the title rather than showing the text "null".
                titleView.setText(arg != null ? arg.toString() : null);
            }
            super.handleMessage(msg);
        }

    };

    private void toggleBars() {
        // A tap shows the bars when they are hidden. In multi-page mode both bars have to be
        // hidden first. Otherwise any pending hide is removed and one is queued, so repeated taps
        // never stack hide messages.
        if (isSingleView) {
            if (topBar.getVisibility() == View.GONE) {
                prepareAnimation(ANIM_TYPE_BOTTOM, true);
                topBar.setVisibility(VISIBLE);
                topBar.startAnimation(bottomInAnimation);
                if (typeSignView.getVisibility() == VISIBLE) {
                    showSignAnimator.start();
                }
            } else {
                uiHandler.removeMessages(MSG_HIDE_BARS);
                uiHandler.sendEmptyMessage(MSG_HIDE_BARS);
            }
        } else {
            if (bottomBar.getVisibility() == GONE
                    && topBar.getVisibility() == GONE) {
                prepareAnimation(ANIM_TYPE_TOP, true);
                bottomBar.setVisibility(VISIBLE);
                bottomBar.startAnimation(topInAnimation);

                prepareAnimation(ANIM_TYPE_BOTTOM, true);
                topBar.setVisibility(VISIBLE);
                topBar.startAnimation(bottomInAnimation);


                if (typeSignView.getVisibility() == VISIBLE) {
                    showSignAnimator.start();
                }
            } else {
                uiHandler.removeMessages(MSG_HIDE_BARS);
                uiHandler.sendEmptyMessage(MSG_HIDE_BARS);
            }
        }
    }

    /**
     * Public form of the tap rule that the pages use: close the more menu if it is open, otherwise
     * toggle the bars.
     */
    public void clickMenu() {
        if (moreMenuView != null && moreMenuView.getVisibility() == VISIBLE)
            moreMenuView.setVisibility(GONE);
        else
            toggleBars();
    }

    private void onPageChanged(int position) {
        // The title uses a 1-based index, for example page 0 shows "1/n". It is set through the
        // queue, so the count reflects the list size when the message runs.
        Message msg = Message.obtain(uiHandler, MSG_UPDATE_INDEX);
        msg.arg1 = position + 1;
        uiHandler.sendMessage(msg);
        setOperationVisible(position);

        // At most one animated page plays: any page whose position differs is paused, and the
        // matching one is started after the loop.
        PlayImageView playView = null;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                PlayImageView imageView = (PlayImageView) view;
                if (imageView.getPosition() != position) {
                    imageView.pause();
                } else {
                    playView = imageView;
                }
            }
        }

        if (playView != null) {
            playView.start();
        }
    }

    /**
     * 根据当前图片的类型隐藏或者显示操作按钮
     *
     * @param position
     */
    private void setOperationVisible(int position) {
        // position has to be a valid index, since the bean is read directly. On AdMob pages in
        // single-view mode the bars are hidden at once. Ad pages dim the buttons to 0.6 and
        // disable them. Media pages re-enable them, except edit for plain videos.
        synchronized (dataLock) {
            BitmapBean bitmapBean = bitmapList.get(position);
            //当前界面要显示admob广告，隐藏头部和底部工具条
            if (bitmapBean.isAdmobAd() && isSingleView) {
                uiHandler.removeMessages(MSG_HIDE_BARS);
                uiHandler.sendEmptyMessage(MSG_HIDE_BARS);
            }
            if (bitmapBean.isAd()) {
                adLayout.setVisibility(View.VISIBLE);
                if (isSingleView) {
                    moveButton.setAlpha(0.6F);
                    moveButton.setEnabled(false);
                    shareButton.setAlpha(0.6F);
                    shareButton.setEnabled(false);
                    editButton.setAlpha(0.6F);
                    editButton.setEnabled(false);
                    deleteButton.setAlpha(0.6F);
                    deleteButton.setEnabled(false);

                } else {
                    moveButton.setAlpha(0.6F);
                    moveButton.setEnabled(false);
                    shareButton.setAlpha(0.6F);
                    shareButton.setEnabled(false);
                    editButton.setAlpha(0.6F);
                    editButton.setEnabled(false);
                    deleteButton.setAlpha(0.6F);
                    deleteButton.setEnabled(false);
                }
                moreButton.setAlpha(0.6F);
                moreButton.setEnabled(false);
                typeSignView.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.GONE);

                if (isSingleView) {
                    moveButton.setAlpha(1.0F);
                    moveButton.setEnabled(true);
                    shareButton.setAlpha(1.0F);
                    shareButton.setEnabled(true);
                    if (MediaTypeChecker.isVideo(bitmapBean.mType)
                            && !FileUtils.isDynamicFile(bitmapBean.mPath)) {
                        editButton.setAlpha(0.6F);
                        editButton.setEnabled(false);
                    } else {
                        editButton.setAlpha(1.0F);
                        editButton.setEnabled(true);
                    }
                    deleteButton.setAlpha(1.0F);
                    deleteButton.setEnabled(true);
                } else {
                    moveButton.setAlpha(1.0F);
                    moveButton.setEnabled(true);
                    shareButton.setAlpha(1.0F);
                    shareButton.setEnabled(true);
                    if (MediaTypeChecker.isVideo(bitmapBean.mType)
                            && !FileUtils.isDynamicFile(bitmapBean.mPath)) {
                        editButton.setAlpha(0.6F);
                        editButton.setEnabled(false);
                    } else {
                        editButton.setAlpha(1.0F);
                        editButton.setEnabled(true);
                    }
                    deleteButton.setAlpha(1.0F);
                    deleteButton.setEnabled(true);
                }

                moreButton.setAlpha(1.0F);
                moreButton.setEnabled(true);
                // 设置类型图标
                if (MediaTypeChecker.isGif(bitmapBean.mType)) {
                    typeSignView.setImageResource(R.drawable.gif_sign_large);
                    typeSignView.setVisibility(View.VISIBLE);
                } else if (MediaTypeChecker.isVideo(bitmapBean.mType)
                        && FileUtils.isDynamicFile(bitmapBean.mPath)) {
                    typeSignView.setImageResource(R.drawable.dynamic_sign_large);
                    typeSignView.setVisibility(View.VISIBLE);

                    if (topBar.getVisibility() == View.GONE) {
                        typeSignView.setAlpha(0.0F);
                    } else {
                        typeSignView.setAlpha(1.0F);
                    }

                    // The dynamic-file tip is shown once, on the first animated page seen while
                    // the preference is still set.
                    if (AppPrefs.shouldShowDynamicTip()) {
                        AppPrefs.setShouldShowDynamicTip(false);
                        showTipOverlay();
                    }
                } else {
                    typeSignView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showTipOverlay() {
        // The overlay consumes every touch while it is visible. A down event either advances from
        // tipPanelOff to tipPanelOn or hides the overlay.
        if (tipOverlay == null) {
            tipOverlay = overlayStub.inflate();
            tipPanelOn = findViewById(R.id.a4m);
            tipPanelOff = findViewById(R.id.a4n);
            tipOverlay.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consumed = true;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (tipPanelOn.getVisibility() == VISIBLE) {
                            tipOverlay.setVisibility(GONE);
                        } else {
                            tipPanelOff.setVisibility(GONE);
                            tipPanelOn.setVisibility(VISIBLE);
                        }
                    } else if (tipOverlay.getVisibility() != VISIBLE) {
                        consumed = false;
                    }
                    return consumed;
                }

            });
        }
    }

    public void addUri(Uri uri) {
        // A null list means resources were released, so the activity is finished instead. The new
        // bean goes to index 0, and adPosition moves up by one so it still points at the ad; for
        // example an ad at 3 moves to 4.
        synchronized (dataLock) {
            if (bitmapList == null) {
                activity.finish();
                return;
            }
            BitmapBean bitmapBean = BitmapUtils.queryBitmapBean(getContext(), uri);
            if (bitmapBean != null) {
                if (adType != 0) {
                    adPosition++;
                }
                bitmapList.add(0, bitmapBean);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0, true);
                onPageChanged(0);
            }
        }
    }

    public ArrayList<BitmapBean> getData() {
        // Returns a new list holding the same bean objects, or null before data is loaded, so
        // callers can't change bitmapList's size.
        synchronized (dataLock) {
            ArrayList<BitmapBean> result = null;
            if (bitmapList != null) {
                result = new ArrayList<BitmapBean>(bitmapList.size());
                for (int i = 0; i < bitmapList.size(); i++) {
                    result.add(bitmapList.get(i));
                }
            }
            return result;
        }
    }

    public int getPosition() {
        // Returns 0 while the pager is absent.
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public void setData(ArrayList<BitmapBean> bitmaps, int currentPosId, int adType, int adPosition) {
        // The caller's list becomes bitmapList itself. For ad types 3, 4 and 5 the native ad entry
        // at adPosition is removed, and the ad state is reset before loadAds runs. The start index
        // is clamped, so 10 items with currentPosId 12 open at index 9.
        synchronized (dataLock) {
            bitmapList = bitmaps;
            if (bitmapList == null || bitmapList.size() == 0) {
                setEmptyGalleryViewVisibility(true);
                return;
            }
            this.adType = adType;
            this.adPosition = adPosition;

            if (adType == 3 || adType == 4 || adType == 5) {
                if (bitmapList.size() > this.adPosition) {
                    BitmapBean bitmapBean = bitmapList.get(this.adPosition);
                    if (bitmapBean.isNativeContentAd() || bitmapBean.isNativeAppInstallAd()) {
                        bitmapList.remove(this.adPosition);
                    }
                }
                this.adType = 0;
                this.adPosition = 0;
                if (bitmapList.size() == 0) {
                    setEmptyGalleryViewVisibility(true);
                    return;
                }
                loadAds();
            }

            setEmptyGalleryViewVisibility(false);
            int current = Math.min(bitmapList.size() - 1,
                    currentPosId);

            viewPager.setPagingEnabled(true);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(current);
            onPageChanged(current);
        }
    }

    public void setData(ArrayList<BitmapBean> bitmaps) {
        // External lists finish the activity when they are empty. The title is the last path
        // segment of the first item, for example "/a/b/c.jpg" gives "c.jpg". A first item without
        // a path also finishes the activity.
        synchronized (dataLock) {
            isExternalSource = true;
            bitmapList = bitmaps;
            if (bitmapList == null || bitmapList.size() == 0) {
                activity.finish();
                return;
            }

            setEmptyGalleryViewVisibility(false);

            int position = 0;
            viewPager.setPagingEnabled(true);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);

            BitmapBean bitmapBean = bitmapList.get(0);
            if (bitmapBean != null && bitmapBean.mPath != null) {
                int index = bitmapBean.mPath.lastIndexOf(File.separator);
                String title;
                if (index == -1) {
                    title = bitmapBean.mPath;
                } else {
                    title = bitmapBean.mPath.substring(index + 1,
                            bitmapBean.mPath.length());
                }
                Message msg = Message.obtain(uiHandler, MSG_SET_TITLE, title);

                uiHandler.sendMessage(msg);
            } else {
                activity.finish();
            }
        }
    }

    public void dealActionViewActivityResult() {
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // The bean list is emptied but kept, unlike onDestroy, so a later addUri or reload still
        // finds a non-null list.
        synchronized (dataLock) {
            if (viewPager != null) {
                recycleBitmaps();
                viewPager.setAdapter(null);
            }
            if (bitmapList != null) {
                bitmapList.clear();
            }
        }

        imageLoader.release();
        tileCache.clear();
    }


    public void gettingData(final int position, final boolean checkDetail) {
        // Locking the loader singleton keeps the isLoading check and the callback registration
        // together. When a load is running, a cancelable spinner waits, and the finish callback
        // starts the query on the UI thread unless the activity is finishing.
        imageLoader = new ImageLoaderImpl();

        synchronized (ImageDataLoader.getInstance()) {
            if (!ImageDataLoader.getInstance().isLoading()) {
                getGettingDataTask(position, checkDetail).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, CameraPaths.getCameraDir());
            } else {
                ImageDataLoader.getInstance().setLoadCallback(new ImageDataLoader.LoadCallback() {
                    @Override
                    public void onLoadFinished() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGettingDataTask(position, checkDetail).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, CameraPaths.getCameraDir());
                            }
                        });
                    }
                });
                showCancelableLoading();
            }
        }
    }

    /**
     * 获取空视图对象
     *
     * @return 空视图对象
     */
    private View getEmptyGalleryView() {
        // The stub is inflated once. After inflation the stub leaves the hierarchy, so a later
        // lookup falls back to the view with id vr. Its action button opens MainActivity on page
        // 1.
        if (emptyGalleryView == null) {
            ViewStub emptyGalleryViewStub = (ViewStub) findViewById(R.id.vq);
            if (emptyGalleryViewStub != null) {
                emptyGalleryView = emptyGalleryViewStub.inflate();
            } else {
                emptyGalleryView = findViewById(R.id.vr);
            }

            if (emptyGalleryView != null) {
                TextView titleTextView = (TextView) emptyGalleryView.findViewById(R.id.st);
                TextView messageTextView = (TextView) emptyGalleryView.findViewById(R.id.su);
                View actionButton = emptyGalleryView.findViewById(R.id.sv);

                titleTextView.setText(com.retipuj.R.style.Widget_AppCompat_ListPopupWindow);
                messageTextView.setText(com.retipuj.R.style.Widget_AppCompat_ListMenuView);

                actionButton.setVisibility(VISIBLE);
                actionButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("com.jb.zcamera.extra.PAGE", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                        GAUtils.uploadClick("custom_click_n_gmain");
                    }

                });
            }
        }
        return emptyGalleryView;
    }

    private void setEmptyGalleryViewVisibility(boolean shouldShow) {
        // Showing the empty view dims and disables the move, share, edit, delete and more buttons,
        // and clears the title.
        if (shouldShow) {
            if (isSingleView) {
                moveButton.setAlpha(0.6F);
                moveButton.setEnabled(false);
                shareButton.setAlpha(0.6F);
                shareButton.setEnabled(false);
                editButton.setAlpha(0.6F);
                editButton.setEnabled(false);
                deleteButton.setAlpha(0.6F);
                deleteButton.setEnabled(false);
            } else {
                moveButton.setAlpha(0.6F);
                moveButton.setEnabled(false);
                shareButton.setAlpha(0.6F);
                shareButton.setEnabled(false);
                editButton.setAlpha(0.6F);
                editButton.setEnabled(false);
                deleteButton.setAlpha(0.6F);
                deleteButton.setEnabled(false);
            }
            titleView.setText(null);
            // 禁用更多按钮
            moreButton.setEnabled(false);
            moreButton.setAlpha(0.6F);
            getEmptyGalleryView().setVisibility(VISIBLE);
        } else {
            // Buttons are re-enabled only if the empty view was ever created. Otherwise they keep
            // whatever state setOperationVisible gave them.
            if (emptyGalleryView != null) {
                if (isSingleView) {
                    moveButton.setAlpha(1.0F);
                    moveButton.setEnabled(true);
                    shareButton.setAlpha(1.0F);
                    shareButton.setEnabled(true);
                    editButton.setAlpha(1.0F);
                    editButton.setEnabled(true);
                    deleteButton.setAlpha(1.0F);
                    deleteButton.setEnabled(true);
                } else {
                    moveButton.setAlpha(1.0F);
                    moveButton.setEnabled(true);
                    shareButton.setAlpha(1.0F);
                    shareButton.setEnabled(true);
                    editButton.setAlpha(1.0F);
                    editButton.setEnabled(true);
                    deleteButton.setAlpha(1.0F);
                    deleteButton.setEnabled(true);
                }

                // 启用更多按钮
                moreButton.setEnabled(true);
                moreButton.setAlpha(1.0F);
                emptyGalleryView.setVisibility(GONE);
            }
        }
    }

    public int getAdType() {
        return adType;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void addAd() {
        // Re-inserts the ad kind recorded in adType: 1 Facebook, 2 AdMob, 4 native content, 5 app
        // install. Any other value, including 3, leaves the list unchanged. Nothing happens while
        // the activity is finishing.
        if (!activity.isFinishing()) {
            if (adType == 1) {
                addFacebookAd(adPosition);
            } else if (adType == 2) {
                addAdmobAd(adPosition);
            } else if (adType == 4) {
                addNativeContentAd(adPosition);
            } else if (adType == 5) {
                addNativeAppInstallAd(adPosition);
            }
        }
    }

    public void addFacebookAd(int position) {
        // An argument of 0 or less places the ad right after the current page. A positive argument
        // is taken as the old ad index and reused. Example: current page 2 gives an ad at 3, and
        // an argument of 4 gives an ad at 4. With 4 items and current page 3, the ad is appended
        // at index 4.
        synchronized (dataLock) {
            if (viewPager == null || bitmapList == null || activity == null || bitmapList.size() <= 0) {
                adType = 0;
                adPosition = 0;
                return;
            }
            if (position <= 0) {
                position = viewPager.getCurrentItem();
            } else {
                position = position - 1;
            }

            if (position >= bitmapList.size()) {
                position = bitmapList.size() - 1;
            }

            // The ad is only inserted after it has finished loading. Otherwise the ad state is
            // reset to "no ad".
            if (AdManager.getFacebookAd() == null || AdManager.getFacebookAd().getAd() == null
                    || (!AdManager.getFacebookAd().getAd().isAdLoaded())) {
                adType = 0;
                adPosition = 0;
                return;
            }

            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.setIsFaceBookAd();
            adType = 1;
            adPosition = position + 1;
            bitmapList.add(adPosition, bitmapBean);
            // Only the page at the new index is rebuilt. onPageChanged then refreshes the count
            // and buttons for the page before the ad, which is the current page when the argument
            // was 0.
            pagerAdapter.setCurrentPosition(adPosition);
            onPageChanged(position);
        }

    }

    public void addAdmobAd(int position) {
        // Same placement rules as addFacebookAd. The only extra requirement is that an AdMob
        // wrapper holding an AdView exists.
        synchronized (dataLock) {
            if (viewPager == null || bitmapList == null || activity == null || bitmapList.size() <= 0) {
                adType = 0;
                adPosition = 0;
                return;
            }
            if (position <= 0) {
                position = viewPager.getCurrentItem();
            } else {
                position = position - 1;
            }

            if (position >= bitmapList.size()) {
                position = bitmapList.size() - 1;
            }

            if (AdManager.getAdmobAd() == null || AdManager.getAdmobAd().getAd() == null
                    || (AdManager.getAdmobAd().getAd() == null)) {
                adType = 0;
                adPosition = 0;
                return;
            }

            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.setIsAdmobAd();
            adType = 2;
            adPosition = position + 1;
            bitmapList.add(adPosition, bitmapBean);
            pagerAdapter.setCurrentPosition(adPosition);
            onPageChanged(position);
        }
    }

    private void loadAds() {
        // adType is cleared first, so a failed or pending request leaves no ad recorded. In SDK
        // mode the listener is installed once and the load runs asynchronously. Otherwise, ads
        // already held in AdManager are inserted directly.
        adType = 0;
        if (AdManager.isSdkAdEnabled()) {
            isLoadingAd = true;
            if (getAdListener() == null) {
                setAdListener(new PreviewAdListener() {
                    @Override
                    public void onAdFailed() {
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        if (activity == null || activity.isFinishing()) {
                            isLoadingAd = false;
                            return;
                        }
                        // An ad already marked shown by reportAdShown, or already clicked, is not
                        // inserted again. The insertion is posted to the UI thread because it
                        // changes the pager.
                        if (AdManager.getFacebookAd() != null && AdManager.getFacebookAd().getAd() != null &&
                                !AdManager.getFacebookAd().isShown() && !AdManager.getFacebookAd().isClicked()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addFacebookAd(0);
                                }
                            });
                        } else if (AdManager.getAdmobAd() != null && AdManager.getAdmobAd().getAd() != null
                                && !AdManager.getAdmobAd().isShown() && !AdManager.getAdmobAd().isClicked()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addAdmobAd(0);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (nativeContentAdWrapper != null) {
                                        addNativeContentAd(0);
                                    } else if (nativeAppInstallAdWrapper != null) {
                                        addNativeAppInstallAd(0);
                                    }
                                }
                            });
                        }
                        isLoadingAd = false;
                    }
                });
            }
            AdController.getInstance().loadPreviewAd(new AdLoadCallback(adLoadListener));
        } else {
            if (AdManager.getFacebookAd() != null && AdManager.getFacebookAd().getAd() != null
                    && AdManager.getFacebookAd().getAd().isAdLoaded()) {
                addFacebookAd(0);
            } else if (AdManager.getAdmobAd() != null && AdManager.getAdmobAd().getAd() != null) {
                addAdmobAd(0);
            }
        }
    }

    private void reportAdShown() {
        synchronized (dataLock) {
            // adPosition has to index the list. The matching wrapper is marked shown, which keeps
            // onAdLoaded from inserting the same ad a second time.
            BitmapBean bitmapBean = bitmapList.get(adPosition);
            if (bitmapBean.isFaceBookAd()) {
                FacebookAdWrapper adWrapper = AdManager.getFacebookAd();
                if (adWrapper != null) {
                    adWrapper.setShown(true);
                }
            } else if (bitmapBean.isAdmobAd()) {
                AdmobAdWrapper admobAdWrapper = AdManager.getAdmobAd();
                if (admobAdWrapper != null) {
                    admobAdWrapper.setShown(true);
                }
            } else if (bitmapBean.isNativeContentAd()) {
                if (nativeContentAdWrapper != null) {
                    nativeContentAdWrapper.setShown(true);
                }
            } else if (bitmapBean.isNativeAppInstallAd()) {
                if (nativeAppInstallAdWrapper != null) {
                    nativeAppInstallAdWrapper.setShown(true);
                }
            }

            // The show report needs the SDK wrapper and an ad page; it is skipped otherwise.
            SdkAdSourceAdWrapper sdkAdSourceAdWrapper = AdManager.getSdkAdWrapper();
            BaseModuleDataItemBean baseModuleDataItemBean = AdManager.getModuleDataItemBean();
            if (sdkAdSourceAdWrapper != null && bitmapBean.isAd()) {
                //广告展示上报
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), baseModuleDataItemBean, sdkAdSourceAdWrapper, null);
            }
        }
    }


    public void addNativeContentAd(int position) {
        // Same placement rules as addFacebookAd, using this view's own native content wrapper. The
        // recorded type is 4.
        synchronized (dataLock) {
            if (viewPager == null || bitmapList == null || activity == null || bitmapList.size() <= 0) {
                adType = 0;
                adPosition = 0;
                return;
            }
            if (position <= 0) {
                position = viewPager.getCurrentItem();
            } else {
                position = position - 1;
            }

            if (position >= bitmapList.size()) {
                position = bitmapList.size() - 1;
            }

            if (nativeContentAdWrapper == null || nativeContentAdWrapper.getAd() == null) {
                adType = 0;
                adPosition = 0;
                return;
            }

            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.setIsNativeContentAd();
            adType = 4;
            adPosition = position + 1;
            bitmapList.add(adPosition, bitmapBean);
            pagerAdapter.setCurrentPosition(adPosition);
            onPageChanged(position);
        }
    }

    public void addNativeAppInstallAd(int position) {
        // Same placement rules as addFacebookAd, using the app-install wrapper. The recorded type
        // is 5.
        synchronized (dataLock) {
            if (viewPager == null || bitmapList == null || activity == null || bitmapList.size() <= 0) {
                adType = 0;
                adPosition = 0;
                return;
            }
            if (position <= 0) {
                position = viewPager.getCurrentItem();
            } else {
                position = position - 1;
            }

            if (position >= bitmapList.size()) {
                position = bitmapList.size() - 1;
            }

            if (nativeAppInstallAdWrapper == null || nativeAppInstallAdWrapper.getAd() == null) {
                adType = 0;
                adPosition = 0;
                return;
            }

            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.setIsNativeAppInstallAd();
            adType = 5;
            adPosition = position + 1;
            bitmapList.add(adPosition, bitmapBean);
            pagerAdapter.setCurrentPosition(adPosition);
            onPageChanged(position);
        }
    }

    private int adjustForAd(int position) {
        // Converts a media-only index into a list index. Example: with an ad at 3, position 3
        // becomes 4 and position 2 stays 2. With adType 0 the position is unchanged.
        return (adType != 0) && (position >= adPosition) ? position + 1 : position;
    }

    /**
     * Synchronized on the view itself, not on dataLock, because SDK callbacks read the listener
     * without touching the list.
     */
    public synchronized PreviewAdListener getAdListener() {
        return adListener;
    }

    public synchronized void setAdListener(PreviewAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void doColorUIChange(int primary, int emphasis) {
        // Only the background colours change here. Null checks cover single-view mode, where
        // bottomLayer is never found.
        if (bottomLayer != null) {
            bottomLayer.setBackgroundColor(primary);
        }
        if (topBar != null) {
            topBar.setBackgroundColor(primary);
        }
    }

    @SuppressWarnings("deprecation")
    public void doThemeChanged(int primary, int emphasis) {
        // Reloads every themed drawable. The gallery and main-page buttons are only updated when
        // visible, which is why this runs after setupListeners. The move icon follows the same
        // private or entrance-3 rule as the move click.
        backButton.setImageDrawable(activity.getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        noAdButton.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_no_ad_icon));
        noAdButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));

        titleView.setTextColor(activity.getThemeColor(R.color.top_panel_title_color,
                R.color.default_color));

        if (galleryButton.getVisibility() == View.VISIBLE) {
            galleryButton.setImageDrawable(activity.getThemeDrawable(R.drawable.gallery_icon));
            galleryButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        }
        if (mainPageButton.getVisibility() == View.VISIBLE) {
            mainPageButton.setImageDrawable(activity.getThemeDrawable(R.drawable.photo_icon));
            mainPageButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        }
        if (saleIconView != null) {
            saleIconView.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_sale_icon));
        }
        moreButton.setImageDrawable(activity.getThemeDrawable(R.drawable.gallery_more));
        moreButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));

        if (activity.getEntrance() == 3 || mIsPrivate) {
            moveButton.setImageDrawable(activity.getThemeDrawable(R.drawable.move_out_private_icon));
        } else {
            moveButton.setImageDrawable(activity.getThemeDrawable(R.drawable.move_to_private_icon));
        }

        shareButton.setImageDrawable(activity.getThemeDrawable(R.drawable.share_icon));
        editButton.setImageDrawable(activity.getThemeDrawable(R.drawable.edit_icon));
        deleteButton.setImageDrawable(activity.getThemeDrawable(R.drawable.delete_icon));

        topBar.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_bg,
                R.drawable.primary_color));

        viewPager.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_main_bg,
                R.drawable.main_bg_color));

        if (isSingleView) {
            shareButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            editButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            moveButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            deleteButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            if (topEditButton.getVisibility() == VISIBLE) {
                topEditButton.setImageDrawable(activity.getThemeDrawable(R.drawable.edit_icon));
                topEditButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            }
        } else {
            bottomLayer.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_bg,
                    R.drawable.primary_color));
            shareButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector,
                    R.drawable.top_panel_button_bg_selector));
            editButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector,
                    R.drawable.top_panel_button_bg_selector));
            moveButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector,
                    R.drawable.top_panel_button_bg_selector));
            deleteButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector,
                    R.drawable.top_panel_button_bg_selector));

            if (topEditButton.getVisibility() == VISIBLE) {
                topEditButton.setImageDrawable(activity.getThemeDrawable(R.drawable.edit_icon));
                topEditButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector,
                        R.drawable.top_panel_button_bg_selector));
            }
        }
    }

    /**
     * 显示进度框
     *
     * @param title   标题
     * @param maxProgress 最大值
     * @param cancelable  是否可以取消
     */
    private void showProgressDialog(String title, int maxProgress,
                                    boolean cancelable, boolean showProgressInText) {
        // The dialog is built once, as horizontal, and reconfigured on every call. The format
        // "%1d/%2d" shows progress over maximum, for example "0/1". Progress is reset after show,
        // so a reused dialog doesn't keep its old value.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        dismissProgressDialog();

        progressDialog.setProgressNumberFormat(showProgressInText ? "%1d/%2d" : null);
        progressDialog.setCancelable(cancelable);
        progressDialog.setTitle(title);
        progressDialog.setMax(maxProgress);
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    private void dismissProgressDialog() {
        // Any Throwable from dismissing is logged instead of propagating, so a late progress
        // callback cannot crash the screen.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable t) {
            DebugLog.error("ImagePreviewView", "", t);
        }
    }

    private void showConvertProgress(String title, int maxProgress,
                                     boolean cancelable, boolean showProgressInText) {
        // Same setup as showProgressDialog, but for conversion, where convertToGif passes a
        // maximum of 100 so progress is in percent.
        if (convertProgressDialog == null) {
            convertProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            convertProgressDialog.setCanceledOnTouchOutside(false);
            convertProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        dismissConvertProgress();

        convertProgressDialog.setProgressNumberFormat(showProgressInText ? "%1d/%2d" : null);
        convertProgressDialog.setCancelable(cancelable);
        convertProgressDialog.setTitle(title);
        convertProgressDialog.setMax(maxProgress);
        convertProgressDialog.show();
        convertProgressDialog.setProgress(0);
    }

    private void dismissConvertProgress() {
        // Dismissal is also skipped once the activity is finishing, and errors are only logged.
        try {
            if (convertProgressDialog != null && convertProgressDialog.isShowing()
                    && !activity.isFinishing()) {
                convertProgressDialog.dismiss();
            }
        } catch (Throwable t) {
            DebugLog.error("ImagePreviewView", "", t);
        }
    }

    private void showMoreMenu(BitmapBean bitmapBean) {
        // The dialog window is created once at the top right, and its y offset is taken from
        // moreButton's top at that moment. The visibility rules below are recomputed for each
        // bean: print needs print support, a large image and an able bean. Set-as needs an able
        // image, GIF conversion needs an able animated file, and info is always shown.
        if (moreMenuDialog == null) {
            moreMenuDialog = new Dialog(activity, R.style.n9);
            moreMenuDialog.setCancelable(true);
            moreMenuDialog.setCanceledOnTouchOutside(true);
            moreMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    moreMenuDialog.dismiss();
                }

            });

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.hj, null);
            moreMenuDialog.getWindow().setContentView(view);

            WindowManager.LayoutParams attributes = moreMenuDialog.getWindow()
                    .getAttributes();
            attributes.width = LayoutParams.WRAP_CONTENT;
            attributes.height = LayoutParams.WRAP_CONTENT;
            attributes.format = PixelFormat.TRANSPARENT;
            attributes.alpha = 1.0f;
            attributes.dimAmount = 0.5f;
            attributes.gravity = Gravity.RIGHT | Gravity.TOP;
            attributes.x = 0;
            attributes.y = moreButton.getTop();
            moreMenuDialog.getWindow().setAttributes(attributes);
            moreMenuDialog.show();
        } else {
            moreMenuDialog.show();
        }

        Window parent = moreMenuDialog.getWindow();
        View print = parent.findViewById(R.id.a9t);
        View setAs = parent.findViewById(R.id.a9v);
        View info = parent.findViewById(R.id.a9x);
        View gif = parent.findViewById(R.id.a9w);

        print.setOnClickListener(this);
        setAs.setOnClickListener(this);
        info.setOnClickListener(this);
        gif.setOnClickListener(this);

        boolean visibility = PermissionUtils.isPrintSupported();
        visibility = visibility && MediaTypeChecker.isLargeImage(bitmapBean.mType)
                && bitmapBean.mIsAble;
        print.setVisibility(visibility ? VISIBLE : GONE);
        visibility = MediaTypeChecker.isImage(bitmapBean.mType)
                && bitmapBean.mIsAble;
        setAs.setVisibility(visibility ? VISIBLE : GONE);
        visibility = MediaTypeChecker.isVideo(bitmapBean.mType)
                && FileUtils.isDynamicFile(bitmapBean.mPath)
                && bitmapBean.mIsAble;
        gif.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * 关闭更多菜单
     */
    private void dismissMoreMenu() {
        if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
            moreMenuDialog.dismiss();
        }
    }

    private void printImage() {
        // The menu offers print only for large images, while this check accepts any able image.
        // Decoding and printing run on a new thread.
        if (!PermissionUtils.isPrintSupported())
            return;

        synchronized (dataLock) {
            if (bitmapList == null || bitmapList.size() == 0) {
                setEmptyGalleryViewVisibility(true);
                return;
            }

            int position = viewPager.getCurrentItem();
            final BitmapBean bitmapBean = bitmapList.get(position);
            boolean result = bitmapBean.mIsAble;
            boolean isImage = MediaTypeChecker.isImage(bitmapBean.mType);
            if (result && isImage) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        printBitmap(bitmapBean, mIsPrivate);
                    }
                }.start();
            }
        }
    }

    // 打印图片
    private void printBitmap(BitmapBean bitmapBean, boolean isPrivate) {
        // The bitmap is placed in a 4 × 6 inch asset with the default scale type and handed to
        // PrintUtil as one job.
        Bitmap bitmap;
        if (isPrivate) {
            bitmap = BitmapUtils.decodePrivateBitmap(bitmapBean);
        } else {
            bitmap = BitmapUtils.decodeBitmap(bitmapBean);
        }
        if (bitmap != null) {
            ImageAsset imageAsset = new ImageAsset(activity, bitmap,
                    ImageAsset.MeasurementUnits.INCHES, 4.0f, 6.0f);

            ImagePrintItem imagePrintItem = new ImagePrintItem(ImagePrintItem.DEFAULT_SCALE_TYPE,
                    imageAsset);

            PrintJobData printJobData = new PrintJobData(activity, imagePrintItem);
            printJobData.setJobName("Mini Camera");
            PrintUtil.setPrintJobData(printJobData);
            PrintUtil.print(activity);
        }
    }

    // 将图片设置为（壁纸、联系人头像等）
    private void attachImage() {
        // Uses ACTION_ATTACH_DATA through a chooser. Private images are first decrypted to a file,
        // and public ones use mUri, falling back to a file uri from mPath. Any failure to start
        // the activity is swallowed.
        synchronized (dataLock) {
            if (bitmapList == null || bitmapList.size() == 0) {
                setEmptyGalleryViewVisibility(true);
                return;
            }

            final int position = viewPager.getCurrentItem();
            final BitmapBean bitmapBean = bitmapList.get(position);
            boolean isImage = MediaTypeChecker.isImage(bitmapBean.mType);
            boolean result = bitmapBean.mIsAble;
            if (isImage && result) {
                if (mIsPrivate) {
                    decryptToFile(bitmapBean.mUri, new ShareCallback() {

                        @Override
                        public void onFileReady(File file) {
                            if (file == null) {
                                return;
                            }
                            try {//file为本地已解密的图片
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setDataAndType(Uri.fromFile(file), "image/*");
                                intent.putExtra("mimeType", "image/*");
                                activity.startActivity(Intent.createChooser(intent,
                                        activity.getString(R.string.p2)));
                            } catch (Throwable throwable) {
                            }
                        }

                    }, isImage);
                } else {
                    if (bitmapBean.mUri != null || bitmapBean.mPath != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Uri uri = bitmapBean.mUri != null ? bitmapBean.mUri
                                    : Uri.fromFile(new File(bitmapBean.mPath));
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            activity.startActivity(Intent.createChooser(intent,
                                    activity.getString(R.string.p2)));
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                }
            }
        }
    }

    private void convertToGif() {
        // Only able animated files are converted. The converter writes to
        // FileUtils.getOutputPath(activity, 4), and its callbacks hop to the UI thread before
        // touching dialogs or the list.
        synchronized (dataLock) {
            if (bitmapList == null || bitmapList.size() == 0) {
                setEmptyGalleryViewVisibility(true);
                return;
            }

            int position = viewPager.getCurrentItem();
            final BitmapBean bitmapBean = bitmapList.get(position);
            final boolean isPrivate = mIsPrivate;
            final boolean isVideo = MediaTypeChecker.isVideo(bitmapBean.mType)
                    && FileUtils.isDynamicFile(bitmapBean.mPath)
                    && bitmapBean.mIsAble;
            if (isVideo) {
                GAUtils.uploadEvent("lib_cli_conv_gif");
                try {
                    GifConverter converter = new GifConverter(new File(
                            bitmapBean.mPath), FileUtils.getOutputPath(activity,
                            4), new GifConverter.GifProgressCallback() {

                        @Override
                        public void onFailed(final File file) {
                            file.delete();
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (file != null) {
                                        file.delete();
                                    }
                                    dismissConvertProgress();
                                    Toast.makeText(activity, R.string.tq,
                                            Toast.LENGTH_SHORT).show();
                                }

                            });
                        }

                        @Override
                        public void onProgress(final float progress) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (convertProgressDialog != null) {
                                        // Progress in 0..1 is turned into a rounded percent. For
                                        // example, 0.456 becomes 45.6 + 0.5 = 46.1, which
                                        // truncates to 46.
                                        convertProgressDialog.setProgress((int) (progress * 100.0F + 0.5F));
                                    }
                                }
                            });

                        }

                        @Override
                        public void onSuccess(final File file) {
                            // inJustDecodeBounds reads only the GIF's width, height and mime type,
                            // without allocating pixels. These values fill the private encryption
                            // record or the media-store insert.
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(),
                                    options);

                            if (isPrivate) {
                                EncryptedFileManager.encryptFile(
                                        activity, file.getAbsolutePath(),
                                        String.valueOf(System.currentTimeMillis()),
                                        FileUtils.getGifMimeType(), file.length(),
                                        options.outWidth, options.outHeight, 0,
                                        new EncryptCallback() {

                                            @Override
                                            public void onComplete(Uri srcUri, final Uri encryptedUri) {
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        dismissConvertProgress();
                                                        addUri(encryptedUri);
                                                        if (activity.getEntrance() == 2) {
                                                            activity.setIsNeedRefresh(4);
                                                        } else if (activity.getEntrance() == 3) {
                                                            activity.setIsNeedRefresh(1);
                                                        }
                                                        Toast.makeText(activity, getResources().getString(R.string.kt), Toast.LENGTH_SHORT).show();
                                                        GAUtils.uploadEvent("lib_save_conv_gif");
                                                    }
                                                });
                                            }

                                        });
                            } else {
                                // Public results are moved into the album and inserted into the
                                // media store on a worker thread. A null uri ends with the failure
                                // toast, and a valid one goes through addUri onto page 0.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        final File renamedFile = FileUtils.moveToAlbum(activity, file, options.outMimeType);
                                        final Uri uri = FileUtils.insertMedia(activity, renamedFile.getName(),
                                                options.outMimeType, System.currentTimeMillis(), null, 0,
                                                (int) renamedFile.length(), renamedFile.getAbsolutePath(), options.outWidth, options.outHeight);
                                        if (uri != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissConvertProgress();
                                                    addUri(uri);
                                                    if (activity.getEntrance() == 2) {
                                                        activity.setIsNeedRefresh(4);
                                                    } else if (activity.getEntrance() == 3) {
                                                        activity.setIsNeedRefresh(1);
                                                    }
                                                    Toast.makeText(activity, getResources().getString(R.string.kt), Toast.LENGTH_SHORT).show();
                                                    GAUtils.uploadEvent("lib_save_conv_gif");
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissConvertProgress();
                                                    Toast.makeText(activity, R.string.tq, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                    }
                                }.start();

                            }
                        }
                    });

                    // The dialog is shown before start, so the first progress callback already
                    // finds it. A constructor or start failure is logged and shown as a toast.
                    showConvertProgress(activity.getString(R.string.lz), 100, false, true);
                    converter.start();
                } catch (Exception e) {
                    DebugLog.error("ImagePreviewView", "", e);
                    Toast.makeText(activity, R.string.tp, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 接收处理返回事件
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     * @return 是否被消耗
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no subscription dialog was ever opened. Otherwise the dialog decides
        // whether it consumed the result.
        if (subscriptionDialog == null) {
            return false;
        }
        return subscriptionDialog.handleActivityResult(requestCode, resultCode, data);
    }

}
