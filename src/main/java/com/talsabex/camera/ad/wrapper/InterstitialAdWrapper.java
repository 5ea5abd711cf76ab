/*
 * Binds AdWrapper to the com.facebook.ads InterstitialAd, not to the gms.ads class of the same
 * simple name.
 */
package com.talsabex.camera.ad.wrapper;

import com.facebook.ads.InterstitialAd;

/** An AdWrapper of a com.facebook.ads.InterstitialAd. */
public class InterstitialAdWrapper extends AdWrapper<InterstitialAd> {
    public InterstitialAdWrapper(InterstitialAd ad) { super(ad); }
}
