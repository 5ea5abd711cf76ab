package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image loader, under the entry name the app calls: a(context).a(url)
 * .a(placeholder).b(error).a(imageView) shows the placeholder, loads the URL, file or content
 * Uri (file:///android_asset/ too) off the main thread, and shows the picture, or the error drawable when it fails. i() clears
 * the memory cache.
 */
public class g_2 {

    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(32);
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    /** The last URL asked for each view, so a recycled row shows only its own picture. */
    private static final Map<ImageView, String> sTargets = new WeakHashMap<ImageView, String>();

    private final Context context;

    private g_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static g_2 a(Context context) {
        return new g_2(context);
    }

    public Request a(String url) {
        return new Request(url);
    }

    public void i() {
        sCache.evictAll();
    }

    public class Request {
        private final String url;
        private int placeholder;
        private int error;

        Request(String url) {
            this.url = url;
        }

        public Request a(int placeholderRes) {
            placeholder = placeholderRes;
            return this;
        }

        public Request b(int errorRes) {
            error = errorRes;
            return this;
        }

        public void a(final ImageView view) {
            sTargets.put(view, url);
            Bitmap cached = url == null ? null : sCache.get(url);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            sExecutor.execute(new Runnable() {
                public void run() {
                    final Bitmap bitmap = load();
                    sMain.post(new Runnable() {
                        public void run() {
                            if (sTargets.get(view) != url) {
                                return;
                            }
                            if (bitmap != null) {
                                sCache.put(url, bitmap);
                                view.setImageBitmap(bitmap);
                            } else if (error != 0) {
                                view.setImageResource(error);
                            }
                        }
                    });
                }
            });
        }

        private Bitmap load() {
            if (url == null || url.length() == 0) {
                return null;
            }
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                InputStream in;
                if (url.startsWith("file:///android_asset/")) {
                    in = context.getAssets().open(url.substring("file:///android_asset/".length()));
                } else if (scheme == null || "file".equals(scheme)) {
                    return BitmapFactory.decodeFile(scheme == null ? url : uri.getPath());
                } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                    in = context.getContentResolver().openInputStream(uri);
                } else {
                    in = new URL(url).openStream();
                }
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
