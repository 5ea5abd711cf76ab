/*
 * Binds AdWrapper to a banner AdView and adds no state of its own.
 */
package com.talsabex.camera.ad.wrapper;

import com.google.android.gms.ads.AdView;

/** An AdWrapper of a com.google.android.gms.ads.AdView. */
public class AdmobAdWrapper extends AdWrapper<AdView> {
    public AdmobAdWrapper(AdView ad) { super(ad); }
}
