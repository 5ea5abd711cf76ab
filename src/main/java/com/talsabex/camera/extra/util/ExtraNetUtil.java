/*
 * Forwards the request to StoreNetUtil's shared instance, which answers through the given
 * callback. Nothing is cached or returned here.
 */
package com.talsabex.camera.extra.util;

import android.content.Context;

import com.talsabex.camera.extra.data.ExtraGroup;
import com.talsabex.camera.store.module.StoreNetUtil;

import java.util.ArrayList;

/** The store's modules for the sticker, theme and PIP pages. */
public class ExtraNetUtil {

    private static final ExtraNetUtil sInstance = new ExtraNetUtil();

    public static ExtraNetUtil getInstance() {
        return sInstance;
    }

    public void requestModules(ExtraDataCallback<ArrayList<ExtraGroup>> callback, Context context) {
        StoreNetUtil.getInstance().requestModules(callback);
    }
}
