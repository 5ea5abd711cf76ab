package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry: there is no Facebook here, so nothing starts. */
public class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        // Only the context is kept in this stub; the SDK also reads the app id and starts its
        // services.
        applicationContext = context.getApplicationContext();
    }
}
