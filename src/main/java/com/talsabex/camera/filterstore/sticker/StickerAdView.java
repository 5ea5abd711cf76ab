/*
 * Fills itself with one row, the ad's media as a square of the given height beside the ad's title,
 * and registers the whole strip with the ad so taps anywhere on it reach the ad.
 */
package com.talsabex.camera.filterstore.sticker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

/** The sticker preview's strip for a Facebook native ad: title and media at a given height. */
public class StickerAdView extends FrameLayout {

    public StickerAdView(Context context) {
        super(context);
    }

    public void load(NativeAd ad, int heightPx) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        LinearLayout row = new LinearLayout(getContext());
        MediaView media = new MediaView(getContext());
        media.setNativeAd(ad);
        TextView title = new TextView(getContext());
        title.setText(ad.getAdTitle());
        row.addView(media, new LinearLayout.LayoutParams(heightPx, heightPx));
        row.addView(title);
        // Any earlier row is cleared first, so a second load replaces the content instead of
        // stacking under it.
        removeAllViews();
        addView(row);
        ad.registerViewForInteraction(this);
    }
}
