package com.talsabex.camera.community.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.talsabex.camera.net.ServerConfig;

/** Loads the community server's pictures (avatars, posts) into views. */
public class AsyncImageLoader {

    private static final AsyncImageLoader INSTANCE = new AsyncImageLoader();

    public static AsyncImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, ImageView view) {
        if (!TextUtils.isEmpty(url)) {
            g_2.a(context).a(ServerConfig.resolve(url)).a(view);
        }
    }

    public void clearCache() {
        g_2.a(com.talsabex.camera.CameraApp.getApplication()).i();
    }
}
