/*
 * Answers purchase questions from BillingService for the product of the current PurchaseParams.
 * Set params and the product list before querying. Every answer but the purchase result goes
 * through answer(), and once release() has run no listener is called.
 */
package com.talsabex.camera.vip;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;

/**
 * The VIP screen's purchases through the store (BillingService): product by purchase type, owned
 * check, purchase and prices. Every answer arrives later on the main thread.
 */
public class InappPurchaser {

    public static final String SKU_VIP = "com.talsabex.camera.combo.normal";
    public static final String SKU_VIP_SALE = "com.talsabex.camera.combo.sale";
    public static final String SKU_ADS = "com.talsabex.camera.combo.ads";
    public static final String SKU_FILTER = "com.talsabex.camera.combo.filter";

    public interface ResultListener {
        void onResult(boolean success);
    }

    public interface SupportListener {
        void onSupportChecked(boolean supported);
    }

    public interface SkuDetailsListener {
        void onSkuDetailsLoaded(ArrayList<SkuInfo> skus);
    }

    /**
     * Type -1 maps to no product, so until setPurchaseParams is called, owned checks look at every
     * product.
     */
    private PurchaseParams params = PurchaseParams.create(-1, false, null);
    private ArrayList<String> skuList = new ArrayList<String>();
    /**
     * Set by release() and checked when each answer runs, not when it is queued.
     */
    private boolean released;

    /**
     * The activity is not kept.
     */
    public InappPurchaser(Activity activity) {
    }

    public void setPurchaseParams(PurchaseParams params) {
        this.params = params;
    }

    public void setSkuList(ArrayList<String> skus) {
        // Keeps the caller's list itself, so later changes to it show up in querySkuDetails. A
        // null list makes that query throw.
        skuList = skus;
    }

    /** The product of the purchase type (VipMainActivity's TYPE_BUY_* values), or null. */
    private String getSku() {
        // Type 1 picks the sale product when sale mode is on and the normal VIP product otherwise.
        // Type 4 picks the ads product, type 5 the filter product, and any other type, such as -1,
        // gives null.
        switch (params.getType()) {
            case 1: return params.isSaleMode() ? SKU_VIP_SALE : SKU_VIP;
            case 4: return SKU_ADS;
            case 5: return SKU_FILTER;
            default: return null;
        }
    }

    /** Success when the store holds the type's product, or for no type any VIP product. */
    public void queryOwnedPurchases(boolean recover, final ResultListener listener) {
        String sku = getSku();
        // Ownership is read now, at the call. Only its delivery waits for the posted answer.
        final boolean owned = sku != null ? BillingService.isOwned(sku)
                : BillingService.isOwned(SKU_VIP) || BillingService.isOwned(SKU_VIP_SALE)
                        || BillingService.isOwned(SKU_ADS) || BillingService.isOwned(SKU_FILTER);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onResult(owned);
            }
        });
    }

    public void purchase(final ResultListener listener) {
        BillingService.purchase(getSku(), new BillingService.Callback() {
            @Override
            public void onResult(boolean success) {
                // A purchase result that arrives after release() is dropped.
                if (!released) {
                    listener.onResult(success);
                }
            }
        });
    }

    public void checkBillingSupported(final SupportListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSupportChecked(BillingService.isSupported());
            }
        });
    }

    /** The listed products the store has a price for. */
    public void querySkuDetails(final SkuDetailsListener listener) {
        final ArrayList<SkuInfo> skus = new ArrayList<SkuInfo>();
        // Products the store has no price for are left out, so an empty or unpriced list yields an
        // empty result, which is still delivered.
        for (String sku : skuList) {
            if (BillingService.getPrice(sku) != null) {
                skus.add(new SkuInfo(sku, BillingService.getPrice(sku)));
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsLoaded(skus);
            }
        });
    }

    /** No store screen is ever started, so no result is the purchaser's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        released = true;
    }

    /**
     * Every answer goes through BillingService.post and is checked against released only when it
     * runs. A release() after the query but before the answer still silences it.
     */
    private void answer(final Runnable answer) {
        BillingService.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    answer.run();
                }
            }
        });
    }
}
