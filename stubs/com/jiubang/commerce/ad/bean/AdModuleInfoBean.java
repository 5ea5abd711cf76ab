package com.jiubang.commerce.ad.bean;

import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

/**
 * Stand-in for the ad SDK's answer to an ad request (type 2 = an SDK ad, else offline offers);
 * no request is ever answered here, so none is made.
 */
public class AdModuleInfoBean {

    private final int adType;
    private final BaseModuleDataItemBean moduleDataItemBean;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private final List<AdInfoBean> adInfoList;

    public AdModuleInfoBean(int adType, BaseModuleDataItemBean module, SdkAdSourceAdInfoBean sdkAds,
            List<AdInfoBean> adInfoList) {
        this.adType = adType;
        this.moduleDataItemBean = module;
        this.sdkAdSourceAdInfoBean = sdkAds;
        this.adInfoList = adInfoList;
    }

    /** Whether the module serves video ads of the Cheetah network. */
    public static boolean isCheetahVideoAd(BaseModuleDataItemBean module) {
        return module != null && module.isCheetahVideo();
    }

    public int getAdType() { return adType; }
    public BaseModuleDataItemBean getModuleDataItemBean() { return moduleDataItemBean; }
    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() { return sdkAdSourceAdInfoBean; }
    public List<AdInfoBean> getAdInfoList() { return adInfoList; }
}
