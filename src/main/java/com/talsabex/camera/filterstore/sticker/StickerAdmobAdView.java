/*
 * load only sizes the strip to full width and the given height; nothing inside it is built here.
 */
package com.talsabex.camera.filterstore.sticker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The sticker preview's strip for an AdMob native ad (built by NativeAdViewFactory). */
public class StickerAdmobAdView extends FrameLayout {

    public StickerAdmobAdView(Context context) {
        super(context);
    }

    public void load(int heightPx) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
    }
}
