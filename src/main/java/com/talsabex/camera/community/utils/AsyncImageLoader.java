/*
 * Single shared loader that sends each URL through ServerConfig.resolve and then to Glide.
 */
package com.talsabex.camera.community.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talsabex.camera.net.ServerConfig;

/** Loads the community server's pictures (avatars, posts) into views. */
public class AsyncImageLoader {

    private static final AsyncImageLoader INSTANCE = new AsyncImageLoader();

    public static AsyncImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, ImageView view) {
        // A null or empty URL makes no request and leaves the view as it is, including any picture
        // it showed before.
        if (!TextUtils.isEmpty(url)) {
            // Glide is given the application context, so the load is tied to the application
            // rather than to the activity that asked.
            Glide.with(context.getApplicationContext()).load(ServerConfig.resolve(url)).into(view);
        }
    }

    public void clearCache() {
        // Only Glide's memory cache is cleared; its disk cache stays.
        Glide.get(com.talsabex.camera.CameraApp.getApplication()).clearMemory();
    }
}
