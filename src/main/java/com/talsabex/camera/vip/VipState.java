/*
 * Holds one static sale-mode flag for the whole process, false until setSaleMode is called.
 */
package com.talsabex.camera.vip;

/** Whether the next purchase is made at the sale price. */
public class VipState {

    private static boolean saleMode;

    public static void setSaleMode(boolean sale) {
        saleMode = sale;
    }

    public static boolean isSaleMode() {
        return saleMode;
    }
}
