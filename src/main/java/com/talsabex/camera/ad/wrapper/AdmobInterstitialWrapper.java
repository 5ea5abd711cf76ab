/*
 * Binds AdWrapper to the gms.ads InterstitialAd; expiry and flags all come from the base class.
 */
package com.talsabex.camera.ad.wrapper;

import com.google.android.gms.ads.InterstitialAd;

/** An AdWrapper of a com.google.android.gms.ads.InterstitialAd. */
public class AdmobInterstitialWrapper extends AdWrapper<InterstitialAd> {
    public AdmobInterstitialWrapper(InterstitialAd ad) { super(ad); }
}
