/*
 * Shows a full-width popup holding a square pager with one image view per sticker, and the ad view
 * under it. The constructor sets the popup's size and how it is dismissed. setLocal chooses
 * between two modes: stickers as drawable names in given resources, or stickers as picture URLs.
 * showMainPagePopGif builds the pages from that choice and then shows the popup, so setLocal must
 * be called before it to have any effect.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talsabex.camera.filterstore.adapter.PageAdapter;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pack's stickers shown large, one page each, starting at the tapped one, with the ad view
 * below when there is one; a tap outside closes it.
 */
public class MainPagePopGifPopup extends PopupWindow {

    private final Activity activity;
    private final List<String> stickers;
    private final int position;
    private final View adView;
    /**
     * Non-null only in local mode; while it is null, every page loads its sticker entry as a URL.
     */
    private Resources localSource;

    public MainPagePopGifPopup(Activity activity, List<String> stickers, int position, View adView) {
        super(activity);
        this.activity = activity;
        this.stickers = stickers;
        this.position = position;
        this.adView = adView;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with outside-touchable and focusable lets a tap outside the popup,
        // or Back, dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** The stickers are drawables of these resources (an external pack). */
    public void setLocal(boolean local, Resources source) {
        localSource = local ? source : null;
    }

    static Drawable localDrawable(Resources resources, String name, String packageName) {
        // getIdentifier answers 0 when the package has no drawable of that name; the caller then
        // gets null and the view shows no picture.
        int id = resources.getIdentifier(name, "drawable", packageName);
        return id == 0 ? null : resources.getDrawable(id);
    }

    public void showMainPagePopGif(View parent, int gravity, int x, int y) {
        // The screen width in pixels is used for both sides, so the pager is a square exactly as
        // wide as the screen.
        int size = parent.getResources().getDisplayMetrics().widthPixels;
        ArrayList<View> pages = new ArrayList<View>();
        for (String sticker : stickers) {
            KPNetworkImageView page = new KPNetworkImageView(activity);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (localSource != null) {
                page.setImageDrawable(localDrawable(localSource, sticker, activity.getPackageName()));
            } else {
                page.setImageUrl(sticker);
            }
            pages.add(page);
        }
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PageAdapter(pages));
        // This is set after the adapter so the pager opens on the tapped sticker rather than on
        // the first one.
        pager.setCurrentItem(position);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pager, new LinearLayout.LayoutParams(size, size));
        if (adView != null) {
            // A view can have only one parent, so the ad view is first detached from wherever it
            // was last shown; adding it while it still had a parent would throw.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            content.addView(adView);
        }
        setContentView(content);
        showAtLocation(parent, gravity, x, y);
    }
}
