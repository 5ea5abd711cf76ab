/*
 * String names of the ad slots, kept in one place so show and click statistics use the same names.
 */
package com.talsabex.camera.ad;

/** The ad slots named in the ad SDK's show and click statistics. */
public final class AdPlacement {
    public static final String GALLERY_EXIT = "gallery_exit";
    public static final String STICKER_DETAIL = "sticker_detail";
    public static final String POSITION_FILTER_DETAILS = "filter_details";
    public static final String POSITION_SDK_CLICK = "sdk_click";
    public static final String NORMAL_PLACEMENT = "lottery";
    public static final String ENTRANCE_EXIT_PLACEMENT = "lottery_exit";

    /**
     * Private so the class cannot be instantiated; it only holds constants.
     */
    private AdPlacement() {
    }
}
