/*
 * Reads VIP status from BillingService each time it is asked, with nothing cached.
 */
package com.talsabex.camera.vip;

import com.android.vending.billing.BillingService;
import com.talsabex.camera.vip.subscription.SubscriptionUtils;

/** The user's VIP state from the store's purchases: 1 = VIP (bought or subscribed), 0 = not. */
public class VipManager {

    public static int getStatus() {
        // Only the two VIP products or a subscription count. Owning only the ads or filter product
        // still gives 0.
        boolean vip = BillingService.isOwned(InappPurchaser.SKU_VIP)
                || BillingService.isOwned(InappPurchaser.SKU_VIP_SALE)
                || SubscriptionUtils.isSubscribed();
        return vip ? 1 : 0;
    }
}
