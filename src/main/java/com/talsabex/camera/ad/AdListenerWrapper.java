/*
 * Adds nothing to AdLoadCallback; every callback is forwarded in the same way.
 */
package com.talsabex.camera.ad;

import com.jiubang.commerce.ad.manager.AdSdkManager;

/** The name FilterDetailsActivity uses for AdLoadCallback. */
public class AdListenerWrapper extends AdLoadCallback {
    public AdListenerWrapper(AdSdkManager.ILoadAdvertDataListener listener) { super(listener); }
}
