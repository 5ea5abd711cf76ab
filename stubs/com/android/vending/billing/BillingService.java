package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service. There is no store here: nothing is owned and
 * no payment can be taken, so a purchase fails, unless a test has recorded the product as owned
 * with setOwned (Play then answers "already owned", which counts as bought). Answers are posted to
 * the main thread, as the service answers.
 */
public final class BillingService {

    public interface Callback {
        void onResult(boolean success);
    }

    private static final Set<String> OWNED = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, String> PRICES = Collections.synchronizedMap(new HashMap<String, String>());
    private static volatile boolean supported = true;

    private BillingService() {
    }

    /** For tests only: records (or drops) a purchase of the product, as the store would. */
    public static void setOwned(String sku, boolean owned) {
        if (owned) {
            OWNED.add(sku);
        } else {
            OWNED.remove(sku);
        }
    }

    /** For tests only: whether the store offers billing on this device, and a product's price. */
    public static void setSupported(boolean value) {
        supported = value;
    }

    public static void setPrice(String sku, String price) {
        PRICES.put(sku, price);
    }

    public static boolean isSupported() {
        return supported;
    }

    /** The product's price as the store shows it, or null for a product it does not list. */
    public static String getPrice(String sku) {
        return PRICES.get(sku);
    }

    public static boolean isOwned(String sku) {
        return OWNED.contains(sku);
    }

    /** Whether any owned product id starts with the prefix (a family of subscriptions). */
    public static boolean isOwnedWithPrefix(String prefix) {
        synchronized (OWNED) {
            for (String sku : OWNED) {
                if (sku.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No purchase screen or payment is started in this stub, unlike Play billing. The callback
     * hears only whether setOwned recorded the product, and a null product counts as not owned.
     */
    public static void purchase(String sku, final Callback callback) {
        final boolean owned = sku != null && isOwned(sku);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(owned);
            }
        });
    }

    /** Runs the answer on the main thread, after the caller returns. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
