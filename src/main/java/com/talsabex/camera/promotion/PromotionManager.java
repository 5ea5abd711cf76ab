/*
 * Eagerly created singleton whose isOnSale always returns false, so callers never see a sale.
 */
package com.talsabex.camera.promotion;

/** The VIP sale from the promotion server; that server is not reached here, so no sale is on. */
public class PromotionManager {

    private static final PromotionManager INSTANCE = new PromotionManager();

    public static PromotionManager getInstance() {
        return INSTANCE;
    }

    public boolean isOnSale() {
        return false;
    }
}
