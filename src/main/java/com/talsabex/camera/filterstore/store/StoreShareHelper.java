/*
 * Routes a share through a Facebook login first. share marks a share as pending and starts the
 * login. The activity must pass every onActivityResult here; each one feeds the SDK's callback
 * manager, and only a pending share then picks a callback by the result code.
 */
package com.talsabex.camera.filterstore.store;

import android.app.Activity;
import android.content.Intent;

import com.talsabex.camera.facebooksdk.FacebookHelper;

/**
 * Sharing a store pack: Facebook first (its login answers through onActivityResult), else the
 * system's share panel.
 */
public class StoreShareHelper {

    public interface ShareCallback {
        void onFacebookShare();

        void onSystemShare();

        void onCancel();
    }

    private final FacebookHelper facebookHelper;
    private boolean sharing;

    public StoreShareHelper(Activity activity) {
        facebookHelper = new FacebookHelper(activity);
    }

    /** Signs in to Facebook; the answer comes to the activity's onActivityResult. */
    public void share(Activity activity) {
        sharing = true;
        facebookHelper.login(activity);
    }

    /** A Facebook sign-in answer: signed in shares there, else the system's panel. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, ShareCallback callback) {
        // Every result goes to the callback manager first, including results that have nothing to
        // do with a share.
        facebookHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if (!sharing) {
            return;
        }
        // The flag is cleared before any callback runs, so each call to share yields at most one
        // callback.
        sharing = false;
        // RESULT_OK shares on Facebook, RESULT_CANCELED cancels, and any other code falls back to
        // the system's share panel.
        if (resultCode == Activity.RESULT_OK) {
            callback.onFacebookShare();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onSystemShare();
        }
    }

    public void shareLink(String title, String text, String caption, String imageUrl) {
        facebookHelper.shareLink(title, caption, text, imageUrl);
    }
}
