/*
 * Passes report calls straight to PushHelper.reportPageEnter.
 */
package com.talsabex.camera.wecloudpush;

import android.content.Context;

/** The name CameraFragment uses for PushHelper.reportPageEnter. */
public class WeCloudPush {
    public static void report(Context context, String page) { PushHelper.reportPageEnter(context, page); }
}
