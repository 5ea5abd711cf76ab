package com.facebook.ads;

/** Stand-in for Facebook Audience Network's full-screen ad: it never loads, so show does nothing. */
public class InterstitialAd implements Ad {

    /**
     * Fixed false in this stub; the SDK's ad reports true once it has loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
