package com.jiubang.commerce.ad;

import android.content.Context;
import android.util.Log;

import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

/**
 * Stand-in for the maker's ad SDK statistics entry: no ad is ever served here, so these calls only
 * log what they are given.
 */
public class AdSdkApi {

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean module,
            SdkAdSourceAdWrapper ad, String placement) {
        Log.d("AdSdkApi", "show " + placement);
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean module,
            SdkAdSourceAdWrapper ad, String placement) {
        Log.d("AdSdkApi", "click " + placement);
    }

    public static void showAdvert(Context context, AdInfoBean ad, String placement, String tab) {
        Log.d("AdSdkApi", "show offline " + placement);
    }

    public static void clickAdvertWithToast(Context context, AdInfoBean ad, String placement,
            String tab, boolean toast) {
        Log.d("AdSdkApi", "click offline " + placement);
    }
}
