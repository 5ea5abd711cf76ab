/*
 * The store's PIP page: a StorePageView that only passes the fixed value 4 to its parent's
 * constructor.
 */
package com.talsabex.camera.filterstore.pip;

import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.filterstore.store.StorePageView;

/** The store's PIP page. */
public class PipPageView extends StorePageView {

    public PipPageView(Context context, AttributeSet attrs) {
        super(context, attrs, 4);
    }
}
