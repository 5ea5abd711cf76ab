package com.talsabex.camera.utils;

import java.util.Locale;

/**
 * Facts about the device's language and region.
 */
public class DeviceUtils {

    public static boolean isChineseLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
