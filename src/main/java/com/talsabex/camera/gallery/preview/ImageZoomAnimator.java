/*
 * Shows a long-press preview as a full-size image view on top of the given container, growing from
 * the pressed cell's bounds to full size over 200 ms. show always removes an earlier preview
 * first, so at most one exists. hide cancels the animation and detaches the view. The picture
 * comes from the passed bitmap when there is one. Otherwise it comes from the thumbnail cache,
 * except for private items, which then stay blank.
 */
package com.talsabex.camera.gallery.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsabex.camera.gallery.common.GalleryItem;
import com.talsabex.camera.gallery.common.ThumbnailBean;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.image.MediaTypeChecker;

/**
 * The long-press preview: the item's picture grows from its cell to fill the tab until hide().
 */
public class ImageZoomAnimator {

    private ImageView zoomView;

    public void show(Activity activity, ViewGroup rootContainer, GalleryItem item, ThumbnailBean bean,
            RectF startBounds, Bitmap bitmap, Object extra, boolean isPrivate, boolean animate) {
        hide();
        zoomView = new ImageView(activity);
        zoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomView.setBackgroundColor(0xCC000000);
        if (bitmap != null) {
            zoomView.setImageBitmap(bitmap);
        } else if (!isPrivate) {
            ImageCacheManager.getThumbnailCache().display(bean.getPath(), bean.getDegree(), zoomView,
                !MediaTypeChecker.isVideo(bean.getType()));
        }
        rootContainer.addView(zoomView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // Before layout the container can measure 0, and dividing by it would give an infinite
        // scale, so both sides are floored at 1.
        int width = Math.max(rootContainer.getWidth(), 1);
        int height = Math.max(rootContainer.getHeight(), 1);
        // Pivoting on the cell's centre makes the view grow out of the cell. A 200 px cell in a
        // 1000 px container starts at scale 0.2 and reaches 1.
        zoomView.setPivotX(startBounds.centerX());
        zoomView.setPivotY(startBounds.centerY());
        zoomView.setScaleX(startBounds.width() / width);
        zoomView.setScaleY(startBounds.height() / height);
        zoomView.animate().scaleX(1).scaleY(1).setDuration(200).start();
    }

    public void hide() {
        if (zoomView != null) {
            zoomView.animate().cancel();
            ((ViewGroup) zoomView.getParent()).removeView(zoomView);
            zoomView = null;
        }
    }
}
