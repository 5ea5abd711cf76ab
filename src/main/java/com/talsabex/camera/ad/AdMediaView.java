/*
 * Lays out a centred column of title, media and body text, with a close button in the top right
 * corner. show fills these from the Facebook native ad cached in AdManager and registers the whole
 * page for the ad's clicks, and setCloseListener wires the close button to the caller.
 */
package com.talsabex.camera.ad;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.talsabex.camera.ad.wrapper.FacebookAdWrapper;

/** The preview page of the cached Facebook native ad: title, media, text and a close button. */
public class AdMediaView extends IPreviewAdView {

    private final ImageView closeView;
    private final TextView titleView;
    private final MediaView mediaView;
    private final TextView bodyView;

    public AdMediaView(Context context, boolean singleView) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        mediaView = new MediaView(context);
        bodyView = new TextView(context);
        content.addView(titleView);
        content.addView(mediaView);
        content.addView(bodyView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        // The content is added before the close button, so the button is drawn above it.
        addView(content, params);
        closeView = new ImageView(context);
        // Uses a platform drawable, so no app resource is needed.
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(closeView, closeParams);
    }

    @Override
    public void show(long id) {
        FacebookAdWrapper wrapper = AdManager.getFacebookAd();
        // A missing cached wrapper and a wrapper holding no ad both lead to a null ad.
        NativeAd ad = wrapper != null ? wrapper.getAd() : null;
        // An ad that has not finished loading is skipped, which leaves the views empty rather than
        // half filled.
        if (ad != null && ad.isAdLoaded()) {
            titleView.setText(ad.getAdTitle());
            mediaView.setNativeAd(ad);
            bodyView.setText(ad.getAdBody());
            // Registering the page itself makes taps anywhere on it count as ad clicks for the
            // Facebook SDK.
            ad.registerViewForInteraction(this);
        }
    }

    @Override
    public void setCloseListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
