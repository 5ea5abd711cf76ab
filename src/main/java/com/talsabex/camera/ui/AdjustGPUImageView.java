/*
 * Keeps an image and a filter in a GPUImage and shows the image in a child ImageView that fills
 * the frame. requestRender puts gpuImage.getImage() into that child without passing the filter;
 * bitmaps through the filter come from getCurrentBitmap via GPUImage.render. The child can be
 * removed and recreated, and the image and filter setters refresh it.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.zcamera.imagefilter.GPUImage;
import com.jb.zcamera.imagefilter.config.ScaleType;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageSelectiveBlurFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageTiltShiftFilter;

/**
 * The editor's preview of an image through a filter. The GL surface is a renderer: here a plain
 * image view shows the image, while the filter and its parameters are kept.
 */
public class AdjustGPUImageView extends FrameLayout {

    private final GPUImage gpuImage = new GPUImage();
    private ImageView surfaceView;

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetSurfaceView();
    }

    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is carried over; every other ScaleType is shown as FIT_CENTER.
        surfaceView.setScaleType(scaleType == ScaleType.CENTER_CROP
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return gpuImage.getFilter();
    }

    public void requestRender() {
        if (surfaceView != null) {
            // The filter is not applied here, so setting a new filter leaves the shown pixels as
            // they were.
            surfaceView.setImageBitmap(gpuImage.getImage());
        }
    }

    /** The current image through the current filter. */
    public Bitmap getCurrentBitmap() {
        return GPUImage.render(gpuImage.getImage(), gpuImage.getFilter());
    }

    /** {@code src} through {@code filter}, off screen. */
    public Bitmap getCurrentBitmap(Bitmap src, GPUImageFilter filter) {
        return GPUImage.render(src, filter);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public boolean isSelectiveBlurEnable() {
        // False when no filter is set, and true for subclasses of the blur filter too.
        return gpuImage.getFilter() instanceof GPUImageSelectiveBlurFilter;
    }

    public boolean isTiltShiftEnable() {
        return gpuImage.getFilter() instanceof GPUImageTiltShiftFilter;
    }

    public void removeSurfaceView() {
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView = null;
        }
    }

    public void resetSurfaceView() {
        // Does nothing while a child exists, so repeated calls never stack views; a new child is
        // given the kept image at once.
        if (surfaceView == null) {
            surfaceView = new ImageView(getContext());
            surfaceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            requestRender();
        }
    }
}
