/*
 * Binds the shared AsyncImageLoader to one activity, so a screen's adapters can load a URL into a
 * view without passing a context. The loader skips empty URLs.
 */
package com.talsabex.camera.community.utils;

import android.app.Activity;
import android.widget.ImageView;

/** Loads the pictures of a screen's lists for that screen. */
public class ImageRequestHelper {

    private final Activity activity;

    public ImageRequestHelper(Activity activity) {
        this.activity = activity;
    }

    public void load(String url, ImageView view) {
        AsyncImageLoader.getInstance().loadImage(activity, url, view);
    }
}
