/*
 * Binds AdWrapper to a com.facebook.ads NativeAd and adds no extra state.
 */
package com.talsabex.camera.ad.wrapper;

import com.facebook.ads.NativeAd;

/** An AdWrapper of a com.facebook.ads.NativeAd. */
public class FacebookAdWrapper extends AdWrapper<NativeAd> {
    public FacebookAdWrapper(NativeAd ad) { super(ad); }
}
