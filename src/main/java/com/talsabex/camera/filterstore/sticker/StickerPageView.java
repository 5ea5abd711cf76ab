/*
 * A store page fixed to type 2, the sticker packs, with all loading and list behaviour inherited
 * from StorePageView.
 */
package com.talsabex.camera.filterstore.sticker;

import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.filterstore.store.StorePageView;

/** The store's sticker page. */
public class StickerPageView extends StorePageView {

    public StickerPageView(Context context, AttributeSet attrs) {
        super(context, attrs, 2);
    }
}
