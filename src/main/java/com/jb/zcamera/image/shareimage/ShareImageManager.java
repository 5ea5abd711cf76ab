/*
 * A process-wide singleton that queries the installed share apps on a background thread and
 * publishes the result through a volatile field. Callers start loadShareData (or prepare) early,
 * poll isShareDataLoaded, then read getShareData, which never returns null.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, ahead of the share panel, the list of apps that take a shared picture (or video).
 */
public class ShareImageManager {

    private static final ShareImageManager INSTANCE = new ShareImageManager();

    private volatile List<ShareImageItem.ItemData> shareData;

    public static ShareImageManager getInstance() {
        return INSTANCE;
    }

    /** Loads the apps for pictures (or videos) in the background. */
    public void loadShareData(Context context, final boolean video) {
        // The application context is captured so the background thread does not keep the calling
        // activity.
        final Context app = context.getApplicationContext();
        // Cleared first so isShareDataLoaded reports false until this load's thread sets the list.
        shareData = null;
        new Thread("ShareImageManager") {
            @Override
            public void run() {
                shareData = ShareImageTools.getShareTools(app, video ? "video/*" : "image/*");
            }
        }.start();
    }

    public void prepare(Context context, boolean video) {
        loadShareData(context, video);
    }

    public boolean isShareDataLoaded() {
        return shareData != null;
    }

    public boolean isPrepared() {
        return isShareDataLoaded();
    }

    /** The apps of the last load (empty until it finished). */
    public List<ShareImageItem.ItemData> getShareData() {
        List<ShareImageItem.ItemData> data = shareData;
        return data != null ? data : new ArrayList<ShareImageItem.ItemData>();
    }
}
