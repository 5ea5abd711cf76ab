/*
 * The tab of every device image and video. It passes a null bucket to the shared media query, so
 * no album filter applies, and the kinds listed follow the flags that load sets from the pick
 * mode.
 */
package com.talsabex.camera.gallery.common;

import android.content.Context;

import com.talsabex.camera.gallery.util.SelectionListener;

import java.util.ArrayList;

/**
 * The All tab: every image and video of the device.
 */
public class AllGalleryFragment extends GalleryFragment {

    public AllGalleryFragment(SelectionListener selectionListener, GalleryListener galleryListener) {
        super(GalleryActivity.TYPE_FRAGMENT_GALLERY, selectionListener, galleryListener);
    }

    /** Drops the checks, leaving select mode to the host. */
    public void clearSelection() {
        selection.clear();
    }

    @Override
    protected ArrayList<ThumbnailBean> loadItems(Context context) {
        return queryMedia(context, null, wantImages, wantVideos);
    }
}
