/*
 * Gives a screen a Facebook helper whose actions all end without reaching Facebook: login and
 * shareLink only log, and share reports failure. Each helper makes one callback manager, and
 * create returns that same one rather than a new one.
 */
package com.talsabex.camera.facebooksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;

/**
 * Facebook login and sharing for a screen. There is no Facebook here (see com.facebook stand-ins):
 * login never succeeds, the share dialog can't show, and a share ends in onFailure.
 */
public class FacebookHelper {

    private static final String TAG = "FacebookHelper";

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookHelper(Activity activity) {
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public CallbackManager create() { return getCallbackManager(); }

    public void login(Activity activity) {
        Log.i(TAG, "Facebook login is not available");
    }

    /** Posts a link with its text; the dialog can't show, so nothing is posted. */
    public void shareLink(String title, String url, String text, String imageUrl) {
        Log.i(TAG, "Facebook share dialog can't show: " + url);
    }

    /** Posts a picture with a link; it fails, and the callback hears so on the main thread. */
    public void share(String imageUrl, String url, String text, final FacebookShareCallback callback) {
        // Posting to the main looper makes onFailure arrive after share has returned, even when
        // share is called on the main thread. callback must not be null, or the failure happens
        // there later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
