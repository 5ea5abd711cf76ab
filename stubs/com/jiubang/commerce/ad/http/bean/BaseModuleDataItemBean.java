package com.jiubang.commerce.ad.http.bean;

/** Stand-in for the ad SDK's description of one ad slot; the app only hands it back to the SDK. */
public class BaseModuleDataItemBean {

    private final boolean cheetahVideo;

    public BaseModuleDataItemBean(boolean cheetahVideo) {
        this.cheetahVideo = cheetahVideo;
    }

    public boolean isCheetahVideo() { return cheetahVideo; }
}
