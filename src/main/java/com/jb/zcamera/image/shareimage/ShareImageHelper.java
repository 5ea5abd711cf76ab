/*
 * Wraps ExitHandler for one activity, adds teardown that calls hide, and exposes the shared
 * ShareImageManager singleton.
 */
package com.jb.zcamera.image.shareimage;

import android.app.Activity;

import com.talsabex.camera.share.ExitHandler;

/**
 * The share panel of a screen (see {@link ExitHandler}); getInstance() is the app-wide list of
 * share apps ({@link ShareImageManager}).
 */
public class ShareImageHelper extends ExitHandler {

    public ShareImageHelper(Activity activity) {
        super(activity);
    }

    public static ShareImageManager getInstance() {
        return ShareImageManager.getInstance();
    }

    /** Closes the panel when the screen goes away. */
    public void release() {
        hide();
    }

    public void destroy() {
        // Same as release; both only hide the panel.
        release();
    }
}
