/*
 * Downloads two pictures on one thread shared by every instance, caches each as a file in the
 * cache folder named from the URL's hashCode, and decodes them. The results are applied on the
 * main thread only if the view's imageUrl is still the one the task started with. Call
 * setImageUrl, then startDownloadAndRender, and call startAnimator only after the render callback,
 * since it does nothing until both bitmaps are in place.
 */
package com.talsabex.camera.filterstore.imageloade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talsabex.camera.net.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A filter's preview: the picture with the filter, and the same picture without it (the
 * background), both downloaded into the cache folder; startAnimator() shows the picture
 * turning from the one to the other.
 */
public class KPNetworkRenderingView extends ImageView {

    /**
     * Static, so downloads for every view on screen queue one after another.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String imageUrl;
    private String backgroundUrl;
    private Bitmap image;
    /**
     * Set together with image on the main thread, but it may be null when its own fetch failed;
     * startAnimator then does nothing.
     */
    private Bitmap background;

    public KPNetworkRenderingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String imageUrl, String backgroundUrl) {
        this.imageUrl = imageUrl;
        this.backgroundUrl = backgroundUrl;
    }

    /** Downloads both pictures and shows the filtered one; then runs onRendered (may be null). */
    public void startDownloadAndRender(final Runnable onRendered) {
        // The URLs are copied, so a later setImageUrl does not change what this task fetches; the
        // comparison below detects that case.
        final String url = imageUrl;
        final String backUrl = backgroundUrl;
        sExecutor.execute(new Runnable() {
            public void run() {
                final Bitmap front = fetch(url);
                // Fetched after the filtered picture; a failure here does not stop the rendering.
                final Bitmap back = fetch(backUrl);
                mainHandler.post(new Runnable() {
                    public void run() {
                        // A result for an outdated URL, or a filtered picture that failed to load,
                        // is dropped, and onRendered is not run.
                        if (url == null || !url.equals(imageUrl) || front == null) {
                            return;
                        }
                        image = front;
                        background = back;
                        setImageBitmap(front);
                        if (onRendered != null) {
                            onRendered.run();
                        }
                    }
                });
            }
        });
    }

    /** From the picture without the filter to the filtered one. */
    public void startAnimator() {
        if (image == null || background == null) {
            return;
        }
        // TransitionDrawable fades from its first layer to its second, so the background comes
        // first.
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                new BitmapDrawable(getResources(), background), new BitmapDrawable(getResources(), image)});
        setImageDrawable(transition);
        // The fade takes 800 ms.
        transition.startTransition(800);
    }

    /** The file the picture at that URL is cached in. */
    public String getCacheBitmapFileName(String url) {
        // String.valueOf turns a null URL into "null". For example, "a".hashCode() is 97, hex 61,
        // giving store_61.png. URLs with equal hash codes share one file.
        return new File(getContext().getCacheDir(), "store_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".png").getPath();
    }

    private Bitmap fetch(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        File file = new File(getCacheBitmapFileName(url));
        try {
            // A file already cached is used as it is and never fetched again.
            if (!file.isFile()) {
                InputStream in = new URL(ServerConfig.resolve(url)).openStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            // A partly written file is removed, so the next attempt downloads it again.
            file.delete();
            return null;
        }
    }
}
