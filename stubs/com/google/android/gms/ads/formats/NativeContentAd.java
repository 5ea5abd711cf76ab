package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' native content ad; none ever loads here. */
public class NativeContentAd {
}
