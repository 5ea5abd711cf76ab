/*
 * Builds a page whose display layout fills it and holds a centred image view, and fills that view
 * either from the disk cache or with a decoded picture. loadDiskCache reads the cache on the
 * thread pool and draws a hit only if the view shows nothing yet, so a picture already set by
 * showLoaded is not covered by the thumbnail. A miss goes to the ImageLoadCallback instead.
 */
package com.talsabex.camera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsabex.camera.ad.PositionedAdView;
import com.talsabex.camera.gallery.util.DiskCache;
import com.ygy.mini.two.photo.R;

/**
 * One page of the preview: a display layout holding the display view (id i6), which shows the
 * cached thumbnail until the page's own picture is loaded.
 */
public class ImageItemView extends PositionedAdView {

    private final RelativeLayout displayLayout;
    private final ImageView displayView;

    public ImageItemView(Context context) {
        super(context);
        displayLayout = new RelativeLayout(context);
        addView(displayLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        displayView = new ImageView(context);
        displayView.setId(R.id.i6);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        displayLayout.addView(displayView, lp);
    }

    public RelativeLayout getDisplayLayout() {
        return displayLayout;
    }

    public ImageView getDisplayView() {
        return displayView;
    }

    public void setDisplayViewGone() {
        displayView.setVisibility(View.GONE);
    }

    /** Pads the display layout's bottom by a dimension resource. */
    public void setDisplayLayoutPaddingBottom(int dimenRes) {
        // Only the bottom padding is set; left, top and right are reset to zero.
        displayLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(dimenRes));
    }

    /** Shows the page's decoded picture. */
    public void showLoaded(Bitmap bitmap) {
        // The background is cleared and the bitmap fitted whole inside the view, so only the
        // picture is drawn.
        displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        displayView.setBackgroundDrawable(null);
        displayView.setImageBitmap(bitmap);
    }

    /** Reads the thumbnail from the disk cache off the main thread; a miss tells the callback. */
    public void loadDiskCache(final DiskCache diskCache, final String key, final ImageLoadCallback callback) {
        // Runs on the shared thread pool rather than the default serial executor, so several pages
        // can read the cache at once.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A null key counts as a miss without touching the cache.
                return key == null ? null : diskCache.getBitmap(key);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A recycled bitmap cannot be drawn, so it is handled like a miss.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // If the view already has a drawable, for example a full picture that arrived
                    // first, the thumbnail is dropped and the callback is not told.
                    if (displayView.getDrawable() == null) {
                        displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        displayView.setImageBitmap(bitmap);
                    }
                } else if (callback != null) {
                    callback.onCacheMissed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
