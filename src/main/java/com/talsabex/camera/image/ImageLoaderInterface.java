/*
 * The preview's picture loading: page loads show a picture in a view, preloads only warm the
 * loader up, and release ends loading.
 */
package com.talsabex.camera.image;

import android.view.View;

/** Loads the preview's pictures into their pages, and ahead of them. */
public interface ImageLoaderInterface {

    void loadFirstImage(BitmapBean bean, View view, BitmapBeanListener listener, boolean isPrivate);

    void loadImage(BitmapBean bean, View view, BitmapBeanListener listener, boolean isPrivate);

    void preloadImage(BitmapBean bean, BitmapBeanListener listener, boolean isPrivate);

    void release();
}
