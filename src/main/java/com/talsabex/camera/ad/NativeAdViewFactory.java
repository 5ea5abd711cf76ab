/*
 * A single shared factory for AdMob native ad views. It builds preview pages as AdmobView and
 * sticker pages as StickerAdmobAdView, with one overload for each AdMob ad type.
 */
package com.talsabex.camera.ad;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.talsabex.camera.filterstore.sticker.StickerAdmobAdView;

/** Builds the views of AdMob native ads (no AdMob ad has assets here, so the views stay empty). */
public class NativeAdViewFactory {

    /**
     * Created when the class loads, so getInstance always returns the same object.
     */
    private static final NativeAdViewFactory INSTANCE = new NativeAdViewFactory();

    public static NativeAdViewFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds a new view for the given activity; nothing is cached or reused.
     */
    public AdmobView createContentAdView(NativeContentAd ad, Activity activity, boolean singleView,
            View.OnClickListener closeListener) {
        return new AdmobView(activity);
    }

    public AdmobView createAppInstallAdView(NativeAppInstallAd ad, Activity activity, boolean singleView,
            View.OnClickListener closeListener) {
        return new AdmobView(activity);
    }

    /**
     * Java picks the overload from the declared type of the ad, content or app install.
     */
    public StickerAdmobAdView createStickerAdView(NativeContentAd ad, Activity activity) {
        return new StickerAdmobAdView(activity);
    }

    public StickerAdmobAdView createStickerAdView(NativeAppInstallAd ad, Activity activity) {
        return new StickerAdmobAdView(activity);
    }
}
