/*
 * Forwards each ad SDK callback, with its arguments unchanged, to the listener given at
 * construction, so a screen can be handed to the SDK through one object.
 */
package com.talsabex.camera.ad;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;

/** Hands the ad SDK's answers on to a screen's listener. */
public class AdLoadCallback implements AdSdkManager.ILoadAdvertDataListener {

    /**
     * Must not be null, because every callback calls it directly.
     */
    private final AdSdkManager.ILoadAdvertDataListener listener;

    public AdLoadCallback(AdSdkManager.ILoadAdvertDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdInfoFinish(boolean success, AdModuleInfoBean module) {
        listener.onAdInfoFinish(success, module);
    }

    @Override
    public void onAdImageFinish(AdModuleInfoBean module) {
        listener.onAdImageFinish(module);
    }

    @Override
    public void onAdFail(int reason) {
        listener.onAdFail(reason);
    }

    @Override
    public void onAdShowed(Object ad) {
        listener.onAdShowed(ad);
    }

    @Override
    public void onAdClicked(Object ad) {
        listener.onAdClicked(ad);
    }

    @Override
    public void onAdClosed(Object ad) {
        listener.onAdClosed(ad);
    }
}
