/*
 * Binds AdWrapper to a gms.ads.formats NativeContentAd; expiry and the shown and clicked flags
 * come entirely from the base class.
 */
package com.talsabex.camera.ad.wrapper;

import com.google.android.gms.ads.formats.NativeContentAd;

/** An AdWrapper of a com.google.android.gms.ads.formats.NativeContentAd. */
public class NativeContentAdWrapper extends AdWrapper<NativeContentAd> {
    public NativeContentAdWrapper(NativeContentAd ad) { super(ad); }
}
