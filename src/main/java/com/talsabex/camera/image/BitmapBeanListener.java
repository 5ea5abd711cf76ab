/*
 * Callbacks the loader uses to report a failed load or a decoded pixel size.
 */
package com.talsabex.camera.image;

/** Hears how the preview's loader fared with one item. */
public interface BitmapBeanListener {

    void onLoadFailed(BitmapBean bean);

    void onSizeDecoded(BitmapBean bean, int imageWidth, int imageHeight);
}
