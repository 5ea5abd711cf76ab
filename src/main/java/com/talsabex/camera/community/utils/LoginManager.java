/*
 * Single shared instance. login() answers through the callback at once, on the calling thread, and
 * never calls onSuccess. logout() runs CommunityAccount.clear before finishing the given activity,
 * so the account is gone before the screen closes.
 */
package com.talsabex.camera.community.utils;

import android.app.Activity;

/**
 * Signs the community account in and out. Sign-in is a stand-in (no sign-in service here): every
 * login attempt fails. Logout forgets the account and closes the screen it was called from.
 */
public class LoginManager {

    public interface LoginCallback {
        void onSuccess();

        void onFailed();
    }

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, LoginCallback callback) {
        callback.onFailed();
    }

    public void logout(Activity activity) {
        CommunityAccount.clear();
        activity.finish();
    }
}
