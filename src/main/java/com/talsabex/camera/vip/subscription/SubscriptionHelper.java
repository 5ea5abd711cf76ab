/*
 * Asks BillingService for subscription state and purchases, and passes the answers to a Callback.
 * Call show() first: it posts a check and reports whether a subscription is still needed. The
 * caller then uses startPurchase to buy. Once dispose() has run, no callback method is called
 * again.
 */
package com.talsabex.camera.vip.subscription;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;

/**
 * Buys a VIP subscription through the store (BillingService). show() checks whether the user is
 * already subscribed; startPurchase buys; the callback hears each answer on the main thread.
 */
public class SubscriptionHelper {

    /**
     * Built under SKU_PREFIX, so once bought it is counted by SubscriptionUtils.isSubscribed.
     */
    public static final String SKU_YEARLY = SubscriptionUtils.SKU_PREFIX + "vip_yearly";

    public abstract static class Callback {
        /**
         * The activity the callback's owner passes in, kept for the callback's own use, such as
         * showing a Toast.
         */
        protected final Activity activity;

        public Callback(Activity activity) {
            this.activity = activity;
        }

        /** shouldShowSubscribeDialog is true when the user is not subscribed yet. */
        public abstract void onSubscribed(boolean shouldShowSubscribeDialog);

        public abstract void onPurchased(String sku, boolean isYearly);

        public abstract void onError(String errorMessage);
    }

    private final Callback callback;
    private final int entrance;
    /**
     * One-way: nothing sets it back, so a disposed helper stays silent and a new one is needed.
     */
    private boolean disposed;

    /**
     * The activity and entrance are taken, but the helper keeps only the entrance and the
     * callback.
     */
    public SubscriptionHelper(Activity activity, Callback callback, int entrance) {
        this.callback = callback;
        this.entrance = entrance;
    }

    public void show() {
        BillingService.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    // The subscription check runs when the posted task runs, and its result is
                    // inverted. Not subscribed gives true, meaning a purchase is still needed.
                    callback.onSubscribed(!SubscriptionUtils.isSubscribed());
                }
            }
        });
    }

    public void startPurchase(final String sku, final boolean isYearly) {
        BillingService.purchase(sku, new BillingService.Callback() {
            @Override
            public void onResult(boolean success) {
                // A result that comes back after dispose() is dropped, whether it succeeded or
                // failed.
                if (disposed) {
                    return;
                }
                if (success) {
                    callback.onPurchased(sku, isYearly);
                } else {
                    // The message names the product that failed.
                    callback.onError("purchase failed: " + sku);
                }
            }
        });
    }

    /** No store screen is ever started, so no result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
