/*
 * Decides whether ads may show by asking VipManager for the user's status and asking
 * BillingService whether the no-ads product is owned.
 */
package com.talsabex.camera.ad;

import com.android.vending.billing.BillingService;
import com.talsabex.camera.vip.InappPurchaser;
import com.talsabex.camera.vip.VipManager;

/** Ads are shown unless the user is VIP or bought the no-ads product. */
public class AdEnabledChecker {

    public static boolean isEnabled() {
        return VipManager.getStatus() != 1 && !BillingService.isOwned(InappPurchaser.SKU_ADS);
    }

    /**
     * Another name for isEnabled; both give the same answer.
     */
    public static boolean isAdEnabled() { return isEnabled(); }
}
