package com.friend.tool;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for a cross-promotion ad library (offers of other apps): no offer is ever served here,
 * so its calls only log.
 */
public class Toolbox {

    public static void jump2ColorPopShow(Activity activity) {
        Log.d("Toolbox", "show");
    }

    public static void jump2ColorPopClick(Activity activity) {
        Log.d("Toolbox", "click");
    }

    public static void jump2GP(Activity activity) {
        Log.d("Toolbox", "no offer to open");
    }
}
