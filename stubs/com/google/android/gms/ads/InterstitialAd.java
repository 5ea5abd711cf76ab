package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' full-screen ad: it never loads, so show does nothing. */
public class InterstitialAd {

    private final String adUnitId;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Fixed false in this stub; the library's ad reports true after loadAd succeeds.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
