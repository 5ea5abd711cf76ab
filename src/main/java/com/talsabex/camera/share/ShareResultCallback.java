/*
 * Listener that ExitHandler calls once an app has been handed a share.
 */
package com.talsabex.camera.share;

/**
 * Told when the user picked an app in the share panel and the share was handed to it.
 */
public interface ShareResultCallback {
    void onShareResult();
}
