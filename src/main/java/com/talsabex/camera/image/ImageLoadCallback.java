/*
 * Lets ImageItemView.loadDiskCache report that no usable cached thumbnail was found.
 */
package com.talsabex.camera.image;

/** Hears that a page's thumbnail is not in the disk cache. */
public interface ImageLoadCallback {

    void onCacheMissed();
}
