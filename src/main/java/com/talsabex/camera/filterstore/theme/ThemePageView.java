/*
 * A store page fixed to type 3, listing theme packs through StorePageView's loading.
 */
package com.talsabex.camera.filterstore.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.filterstore.store.StorePageView;

/** The store's theme page. */
public class ThemePageView extends StorePageView {

    public ThemePageView(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
    }
}
