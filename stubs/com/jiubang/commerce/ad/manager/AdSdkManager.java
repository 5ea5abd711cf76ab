package com.jiubang.commerce.ad.manager;

import android.os.Handler;
import android.os.Looper;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

/**
 * Stand-in for the maker's ad SDK loader: there is no ad network here, so every request ends in
 * onAdFail(NO_FILL), posted to the main thread as the SDK answers.
 */
public class AdSdkManager {

    public static final int NO_FILL = 21;

    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(boolean success, AdModuleInfoBean module);
        void onAdImageFinish(AdModuleInfoBean module);
        void onAdFail(int reason);
        void onAdShowed(Object ad);
        void onAdClicked(Object ad);
        void onAdClosed(Object ad);
    }

    public static void loadAdvertData(final ILoadAdvertDataListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFail(NO_FILL);
            }
        });
    }
}
