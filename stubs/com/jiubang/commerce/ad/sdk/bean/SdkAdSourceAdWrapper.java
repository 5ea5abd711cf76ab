package com.jiubang.commerce.ad.sdk.bean;

/** Stand-in for the ad SDK's holder of one network ad (Facebook or AdMob object). */
public class SdkAdSourceAdWrapper {

    private final Object adObject;

    public SdkAdSourceAdWrapper(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() { return adObject; }
}
