package com.jiubang.commerce.ad.sdk.bean;

import java.util.List;

/** Stand-in for the ad SDK's list of network ads in one answer; none is ever served here. */
public class SdkAdSourceAdInfoBean {

    private final List<SdkAdSourceAdWrapper> adViewList;

    public SdkAdSourceAdInfoBean(List<SdkAdSourceAdWrapper> adViewList) {
        this.adViewList = adViewList;
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() { return adViewList; }
}
