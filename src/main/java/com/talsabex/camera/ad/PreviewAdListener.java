/*
 * Receives the outcome of one ad request: either loaded or failed.
 */
package com.talsabex.camera.ad;

/** Hears whether the preview's ad request brought an ad. */
public interface PreviewAdListener {
    void onAdLoaded();
    void onAdFailed();
}
