/*
 * Keeps one eagerly created instance whose initialized flag is the constant true. As a result,
 * isInitialized and isEnabled always return true, and this class never reads any remote value.
 */
package com.talsabex.camera.background;

/**
 * The switch of the app's extra features from its remote settings. The settings server is not
 * reached here, so the built-in defaults hold: set up, and on.
 */
public class ProFeatureManager {

    private static final ProFeatureManager INSTANCE = new ProFeatureManager();

    private final boolean initialized = true;

    public static ProFeatureManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isEnabled() { return isInitialized(); }
}
