/*
 * Treats any owned product whose id starts with SKU_PREFIX as an active VIP subscription.
 */
package com.talsabex.camera.vip.subscription;

import com.android.vending.billing.BillingService;

/** Whether the store holds one of the VIP subscriptions (product ids under SKU_PREFIX). */
public class SubscriptionUtils {

    public static final String SKU_PREFIX = "com.talsabex.camera.subst.";

    public static boolean isSubscribed() {
        return BillingService.isOwnedWithPrefix(SKU_PREFIX);
    }
}
