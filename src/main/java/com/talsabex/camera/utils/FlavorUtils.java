/*
 * Tells callers whether the VIP sale may be offered; SALE_FLAVOR is a compile-time false, so both
 * methods always return false here.
 */
package com.talsabex.camera.utils;

/**
 * What this build's flavour offers. This is the standard flavour: the VIP sale (its own SKU,
 * logo and banner) belongs to the sale flavour.
 */
public class FlavorUtils {

    private static final boolean SALE_FLAVOR = false;

    public static boolean isSaleEnabled() {
        return SALE_FLAVOR;
    }

    public static boolean canShowSale() {
        return isSaleEnabled();
    }
}
