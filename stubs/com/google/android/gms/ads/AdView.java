package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Google Mobile Ads' banner view: no ad ever loads here, so it stays empty. */
public class AdView extends FrameLayout {

    private final String adUnitId;

    /**
     * In this stub the ad unit comes through the constructor; Google Mobile Ads' AdView takes it
     * through setAdUnitId.
     */
    public AdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void destroy() {
        removeAllViews();
    }
}
