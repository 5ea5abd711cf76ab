/*
 * Holds the type, sale mode and account that InappPurchaser uses to pick a product.
 */
package com.talsabex.camera.vip;

/** What the next purchase is: its type (VipMainActivity's TYPE_BUY_*), sale mode and account. */
public class PurchaseParams {

    private final int type;
    private final boolean saleMode;
    private final String account;

    /**
     * All fields are final, so a change of purchase means a new instance, made through create().
     */
    private PurchaseParams(int type, boolean saleMode, String account) {
        this.type = type;
        this.saleMode = saleMode;
        this.account = account;
    }

    public static PurchaseParams create(int type, boolean saleMode, String account) {
        return new PurchaseParams(type, saleMode, account);
    }

    public int getType() { return type; }
    public boolean isSaleMode() { return saleMode; }
    public String getAccount() { return account; }
}
