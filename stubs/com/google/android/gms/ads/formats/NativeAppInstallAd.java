package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' native app-install ad; none ever loads here. */
public class NativeAppInstallAd {
}
