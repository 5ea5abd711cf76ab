/*
 * Feeds a grid with one fixed-size image view per sticker of a pack. For an external pack, the
 * constructor fetches the pack's Resources from StickerResourceLoader, and each cell then shows
 * the drawable named by its sticker entry. For any other pack, each cell loads its entry as a
 * picture URL. isLocal and getLocalSource let the preview popup show the stickers from the same
 * resources.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.store.StickerResourceLoader;
import com.ygy.mini.two.photo.R;

import java.util.List;

/**
 * The stickers of a pack, w x h each: pictures at their URLs, or for an external pack its
 * drawables of those names.
 */
public class StickerGridAdapter extends BaseAdapter {

    private final Activity activity;
    private final StickerBean bean;
    private final int width;
    private final int height;
    private Resources localSource;

    public StickerGridAdapter(Activity activity, StickerBean bean, int width, int height) {
        this.activity = activity;
        this.bean = bean;
        this.width = width;
        this.height = height;
        // Only external packs get resources. Source type 0 is an installed app, read by its
        // package name; any other type is a pack file, read from its zip path. Either call may
        // answer null, which leaves the adapter in URL mode.
        if (bean instanceof ExternalStickerBean) {
            ExternalStickerBean external = (ExternalStickerBean) bean;
            localSource = external.isSourceType(0)
                    ? StickerResourceLoader.getInstance().getResources(external.getPackageName())
                    : StickerResourceLoader.getInstance().getResources(external.getZipPath(), external.getPackageName());
        }
    }

    /** The stickers are drawables of the pack's own resources. */
    public boolean isLocal() {
        return localSource != null;
    }

    public Resources getLocalSource() {
        return localSource;
    }

    private List<String> stickers() {
        return bean.getStickers();
    }

    @Override
    public int getCount() {
        return stickers().size();
    }

    @Override
    public Object getItem(int position) {
        return stickers().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come back as they were, so every property is set again below; the layout
        // params fix each cell to width x height.
        KPNetworkImageView view = convertView != null ? (KPNetworkImageView) convertView : new KPNetworkImageView(activity);
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setDefaultImageResId(R.drawable.filter_store_download_default);
        if (isLocal()) {
            view.setImageDrawable(MainPagePopGifPopup.localDrawable(localSource, stickers().get(position), bean.getPackageName()));
        } else {
            view.setImageUrl(stickers().get(position));
        }
        return view;
    }

    /**
     * Drops the held resources, after which isLocal answers false.
     */
    public void destroy() {
        localSource = null;
    }
}
