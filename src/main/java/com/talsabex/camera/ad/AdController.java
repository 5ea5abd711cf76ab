/*
 * A single shared entry point for ad requests. Each slot's method builds a default request config
 * and passes its callback through loadAdvertData to AdSdkManager.
 */
package com.talsabex.camera.ad;

import com.jiubang.commerce.ad.manager.AdSdkManager;

/**
 * Requests the ad of each slot from the ad SDK. No ad network is reached here (see AdSdkManager),
 * so every request ends in the listener's onAdFail.
 */
public class AdController {

    /**
     * Created when the class loads, so getInstance always returns the same non-null object.
     */
    private static final AdController INSTANCE = new AdController();

    public static AdController getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the listener to AdSdkManager.loadAdvertData, and every reply comes back through that
     * listener.
     */
    public void loadAdvertData(AdSdkManager.ILoadAdvertDataListener listener, AdRequestConfig config) {
        AdSdkManager.loadAdvertData(listener);
    }

    public void loadPreviewAd(AdLoadCallback callback) {
        loadAdvertData(callback, new AdRequestConfig());
    }

    public void loadFilterStoreAd(AdLoadCallback callback) {
        loadAdvertData(callback, new AdRequestConfig());
    }

    public void loadFilterDetailsAd(AdLoadCallback callback) {
        loadAdvertData(callback, new AdRequestConfig());
    }

    public void loadStickerDetailAd(AdLoadCallback callback) {
        loadAdvertData(callback, new AdRequestConfig());
    }

    /** The lottery's ad: the exit slot when leaving, else the normal one. */
    public void loadAd(AdLoadCallback callback, boolean entranceExit) {
        loadAdvertData(callback, new AdRequestConfig());
    }
}
