package com.talsabex.camera.gallery.common;

/**
 * What a gallery tab tells its host about itself.
 */
public interface GalleryListener {

    /** The tab's view is ready. */
    void onFragmentSelected(int type);

    /** The media behind a tab changed. */
    void onFragmentDataChanged(int type);
}
