package com.game.center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/** Stand-in for a game-center ad library: no ad ever loads here, so there is no ad picture. */
public class AppLovin {

    public static void show(Context appContext, Activity activity) {
        Log.d("AppLovin", "no ad to show");
    }

    public static Bitmap getBitmap(Context context) {
        return null;
    }
}
