package com.ygy;

import android.util.Log;

import com.facebook.ads.Ad;

/** Stand-in for the ad hooks of the app's start-up library: they only log the ad events. */
public class InitUtils {

    public static void onAdLoaded(Ad ad) {
        Log.d("InitUtils", "ad loaded");
    }

    public static void onAdClick(Ad ad) {
        Log.d("InitUtils", "ad click");
    }
}
