/*
 * Binds AdWrapper to a gms.ads.formats NativeAppInstallAd; expiry and the shown and clicked flags
 * come entirely from the base class.
 */
package com.talsabex.camera.ad.wrapper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

/** An AdWrapper of a com.google.android.gms.ads.formats.NativeAppInstallAd. */
public class NativeAppInstallAdWrapper extends AdWrapper<NativeAppInstallAd> {
    public NativeAppInstallAdWrapper(NativeAppInstallAd ad) { super(ad); }
}
