/*
 * Static holder that lets one page store the ad it loaded, along with the SDK data its statistics
 * need, for another page to read later. All access locks on the class, so a get never sees a set
 * that is only half done.
 */
package com.talsabex.camera.ad;

import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.talsabex.camera.ad.wrapper.AdmobAdWrapper;
import com.talsabex.camera.ad.wrapper.FacebookAdWrapper;

/** Holds the preview's last loaded ad and what the SDK's statistics need, shared across pages. */
public class AdManager {

    /**
     * Each slot holds at most one ad; a new set replaces the previous ad, which stays with any
     * caller that still holds it.
     */
    private static FacebookAdWrapper facebookAd;
    private static AdmobAdWrapper admobAd;
    private static SdkAdSourceAdWrapper sdkAdWrapper;
    private static BaseModuleDataItemBean moduleDataItemBean;

    public static synchronized FacebookAdWrapper getFacebookAd() { return facebookAd; }
    public static synchronized void setFacebookAd(FacebookAdWrapper ad) { facebookAd = ad; }
    public static synchronized AdmobAdWrapper getAdmobAd() { return admobAd; }
    public static synchronized void setAdmobAd(AdmobAdWrapper ad) { admobAd = ad; }
    public static synchronized SdkAdSourceAdWrapper getSdkAdWrapper() { return sdkAdWrapper; }
    public static synchronized void setSdkAdWrapper(SdkAdSourceAdWrapper ad) { sdkAdWrapper = ad; }
    public static synchronized BaseModuleDataItemBean getModuleDataItemBean() { return moduleDataItemBean; }
    public static synchronized void setModuleDataItemBean(BaseModuleDataItemBean bean) { moduleDataItemBean = bean; }

    /** SDK ads are requested whenever ads are on. */
    public static boolean isSdkAdEnabled() {
        return AdEnabledChecker.isEnabled();
    }

    /**
     * Clearing all four slots under one lock means no reader sees some slots emptied and others
     * not.
     */
    public static synchronized void clear() {
        facebookAd = null;
        admobAd = null;
        sdkAdWrapper = null;
        moduleDataItemBean = null;
    }
}
