/*
 * A positioned pager page that has no content of its own.
 */
package com.talsabex.camera.ad;

import android.content.Context;

/** The preview page that holds an AdMob ad (empty when the ad failed). */
public class AdmobView extends PositionedAdView {
    public AdmobView(Context context) { super(context); }
}
