/*
 * Builds a page view that lays a full-size PhotoView over what ImageItemView already provides.
 * When a bitmap arrives, showLoaded puts it in the PhotoView and hides the display view.
 */
package com.talsabex.camera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jb.gosms.gif.GifDrawable;
import com.jb.gosms.gif.GifImageView;

/** A picture page: the zoomable picture over the display view's thumbnail; a GIF plays in it. */
public class BitmapImageView extends ImageItemView {

    /** The zoomable picture view; a GIF file set on it plays. */
    public static class PhotoView extends GifImageView {

        private final PhotoViewHelper helper;

        /**
         * The helper is created once here and kept for the view's whole life; tap listeners are
         * passed on to it.
         */
        public PhotoView(Context context) {
            super(context, null);
            setScaleType(ScaleType.FIT_CENTER);
            helper = new PhotoViewHelper(this);
        }

        public void setOnViewTapListener(PhotoViewHelper.OnViewTapListener listener) {
            helper.setOnViewTapListener(listener);
        }

        /** Shows the GIF file; false when it does not decode. */
        public boolean setImageFile(String path) {
            try {
                // Any exception while opening or decoding the GIF is caught and reported as false,
                // and the previous drawable stays in place.
                setImageDrawable(new GifDrawable(path));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private final PhotoView imageView;

    public BitmapImageView(Context context) {
        super(context);
        imageView = new PhotoView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public PhotoView getImageView() {
        return imageView;
    }

    @Override
    public void showLoaded(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Hiding the display view lets the full picture take the place of the thumbnail beneath
        // it.
        setDisplayViewGone();
    }
}
