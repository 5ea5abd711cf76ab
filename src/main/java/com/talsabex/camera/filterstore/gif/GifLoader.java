/*
 * Fetches GIF bytes on one background thread, one URL at a time, and keeps the raw bytes in memory
 * by URL until clear() is called. Decoding and display happen on the main thread. The caller must
 * set the view's tag to the URL before load or play, because a result whose view tag has since
 * changed is dropped; this keeps recycled views from showing another item's GIF.
 */
package com.talsabex.camera.filterstore.gif;

import android.os.Handler;
import android.os.Looper;

import com.jb.gosms.gif.GifDrawable;
import com.jb.gosms.gif.GifImageView;
import com.talsabex.camera.net.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the store's GIF previews off the main thread, keeps their bytes, and shows one in a view
 * whose tag is still that URL; play() also starts it.
 */
public class GifLoader {

    private static final GifLoader sInstance = new GifLoader();

    /**
     * Has its own lock, because fetch runs on the loader thread while clear may run on any thread.
     */
    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();
    /**
     * One thread, so requests are served in the order they were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GifLoader getInstance() {
        return sInstance;
    }

    public void load(String url, GifImageView view) {
        show(url, view, false);
    }

    public void play(String url, GifImageView view) {
        show(url, view, true);
    }

    private void show(final String url, final GifImageView view, final boolean start) {
        executor.execute(new Runnable() {
            public void run() {
                final byte[] data = fetch(url);
                mainHandler.post(new Runnable() {
                    public void run() {
                        // The tag is checked when the result arrives, not when the request was
                        // made.
                        if (data == null || !url.equals(view.getTag())) {
                            return;
                        }
                        try {
                            // A new drawable is decoded from the cached bytes each time, so no two
                            // views share one drawable.
                            GifDrawable drawable = new GifDrawable(data);
                            view.setImageDrawable(drawable);
                            if (start) {
                                drawable.start();
                            }
                        } catch (Exception e) {
                            // not a GIF: the view keeps what it shows
                        }
                    }
                });
            }
        });
    }

    private byte[] fetch(String url) {
        synchronized (cache) {
            // Only successful fetches are stored, so a URL that failed is fetched again on its
            // next request.
            if (cache.containsKey(url)) {
                return cache.get(url);
            }
        }
        try {
            InputStream in = new URL(ServerConfig.resolve(url)).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            synchronized (cache) {
                cache.put(url, out.toByteArray());
            }
            // toByteArray returns a new array on each call, so the caller's array is separate from
            // the cached one.
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public void clear() {
        synchronized (cache) {
            // Later requests download their GIFs again.
            cache.clear();
        }
    }
}
