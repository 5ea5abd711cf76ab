/*
 * Lazily created single instance, guarded by a synchronized getter. isSaleActive reads the
 * remote_sale_active boolean through ConfigUtils on every call, and nothing is cached here.
 * isSaleHit returns the same answer.
 */
package com.talsabex.camera.config;

import com.talsabex.camera.common.ConfigUtils;

/**
 * The app's remote switches, as last stored in the config preferences. Nothing fetches them
 * here, so each stays off until stored.
 */
public class ConfigManager {

    private static final String KEY_SALE = "remote_sale_active";
    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Whether the VIP sale is running. */
    public boolean isSaleActive() {
        return ConfigUtils.getBoolean(KEY_SALE);
    }

    public boolean isSaleHit() {
        return isSaleActive();
    }
}
