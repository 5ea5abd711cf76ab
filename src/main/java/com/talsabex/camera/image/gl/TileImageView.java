/*
 * Shows one large picture, loaded through TileCache and rotated off the main thread, then set on
 * the UI thread. setBitmapPath records the path, queues a load on the cache's executor, and posts
 * the result back through a main-looper handler. The posted step drops any result whose path no
 * longer matches, so a recycled or reused view is not painted with an old picture. Taps go through
 * PhotoViewHelper, and the decode listener hears whether a picture was shown.
 */
package com.talsabex.camera.image.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.PhotoViewHelper;

/** Shows a large image from its tiles (see TileCache), decoded off the main thread. */
public class TileImageView extends ImageView {

    public interface OnTileTapListener extends PhotoViewHelper.OnViewTapListener {
    }

    public interface OnTileDecodeListener {
        void onDecoded(View view, boolean decoded);
    }

    private final PhotoViewHelper helper;
    private OnTileDecodeListener decodeListener;
    private String path;

    public TileImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        // The helper is built on this view after the scale type is set. setOnViewTapListener
        // forwards tap listeners to it.
        helper = new PhotoViewHelper(this);
    }

    public void setOnViewTapListener(OnTileTapListener listener) {
        helper.setOnViewTapListener(listener);
    }

    public void setDecodeListener(OnTileDecodeListener listener) {
        decodeListener = listener;
    }

    public void setBitmapPath(final String path, final int degree, final boolean isPrivate, final TileCache cache) {
        this.path = path;
        final Handler handler = new Handler(Looper.getMainLooper());
        cache.executor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap tile = cache.load(path, isPrivate);
                // Rotation also runs on the worker. A failed decode skips it and yields null.
                final Bitmap shown = tile == null ? null : BitmapUtils.rotate(tile, degree);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // path holds the latest setBitmapPath value and is null after recycle. An
                        // older load, or one for a recycled view, therefore returns here without
                        // touching the image or the listener.
                        if (!path.equals(TileImageView.this.path)) {
                            return;
                        }
                        // On failure the previous drawable stays and the listener is told false.
                        if (shown != null) {
                            setImageBitmap(shown);
                        }
                        if (decodeListener != null) {
                            decodeListener.onDecoded(TileImageView.this, shown != null);
                        }
                    }
                });
            }
        });
    }

    public void recycle() {
        path = null;
        setImageDrawable(null);
    }
}
