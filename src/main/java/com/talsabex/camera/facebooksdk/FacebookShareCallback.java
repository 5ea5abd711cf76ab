/*
 * Callback contract with one method for each way a share can end.
 */
package com.talsabex.camera.facebooksdk;

/** Hears how a Facebook share ended. */
public interface FacebookShareCallback {
    void onSuccess();
    void onFailure();
}
