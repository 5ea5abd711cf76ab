/*
 * Buys one item and hands the store's answer to a list of listeners that the subclass owns. pay
 * maps the item to a product with getSku and passes it to BillingService.purchase; the callback
 * then gives the success flag, with the same item, to every listener in the list. onActivityResult
 * and its alias handleResult always answer false, and destroy does nothing, so forwarding results
 * or teardown here has no effect.
 */
package com.talsabex.camera.extra.util;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import java.util.List;

/**
 * Buys one store item (its package name is the store product) through the store (BillingService)
 * and tells the listeners of the item's kind, on the main thread. ExtraPayHelper, FilterPayHelper
 * and UnlockHelper are this helper for their item kinds.
 */
public abstract class PayHelper<T> {

    public interface PayListener<T> {
        void onPayResult(boolean isSuccess, T item);
    }

    /**
     * Held by reference, so the callback loop reads the list as it is when the store answers, not
     * as it was when pay was called.
     */
    private final List<? extends PayListener<T>> listeners;

    protected PayHelper(Activity activity, List<? extends PayListener<T>> listeners) {
        this.listeners = listeners;
    }

    protected abstract String getSku(T item);

    public void pay(final T item) {
        BillingService.purchase(getSku(item), new BillingService.Callback() {
            @Override
            public void onResult(boolean success) {
                for (PayListener<T> listener : listeners) {
                    listener.onPayResult(success, item);
                }
            }
        });
    }

    /** No store screen is ever started, so no result is the helper's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) { return onActivityResult(requestCode, resultCode, data); }

    public void destroy() {
    }
}
