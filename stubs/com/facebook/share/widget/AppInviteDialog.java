package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's app invite dialog: there is no Facebook here, so it can never
 * show (canShow is false) and a show attempt ends in the callback's onError.
 */
public class AppInviteDialog {

    public static class Result {
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    /**
     * Fixed false in this stub; the SDK returns true where the invite dialog can be shown.
     */
    public static boolean canShow() {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(AppInviteContent content) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook is not available"));
        }
    }
}
