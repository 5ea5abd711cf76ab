/*
 * Pairs a product id with its price text, as InappPurchaser.querySkuDetails delivers them.
 */
package com.talsabex.camera.vip;

/** A store product and its price as the store shows it. */
public class SkuInfo {

    private final String sku;
    private final String price;

    public SkuInfo(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
}
