/*
 * Hands out Resources for external sticker packs through one shared instance. For an installed
 * app, it asks the platform for that package's context on every call. For a pack file, it builds
 * an AssetManager over the file by reflection and caches the result by path.
 */
package com.talsabex.camera.filterstore.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.talsabex.camera.CameraApp;

import java.util.HashMap;
import java.util.Map;

/** The resources of an external sticker pack: an installed app's, or a pack file's. */
public class StickerResourceLoader {

    private static final StickerResourceLoader sInstance = new StickerResourceLoader();

    private final Map<String, Resources> cache = new HashMap<String, Resources>();

    public static StickerResourceLoader getInstance() {
        return sInstance;
    }

    /** The installed app's resources, or null. */
    public Resources getResources(String packageName) {
        try {
            // Any failure, such as the package not being installed, answers null. Nothing is
            // cached on this path, so every call asks the platform again.
            return CameraApp.getApplication().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (Exception e) {
            return null;
        }
    }

    /** The resources of the pack file (an APK-format file), or null. */
    public synchronized Resources getResources(String path, String packageName) {
        // Failures are cached too, as null, so a bad path is never tried again while this instance
        // lives; containsKey is what tells a cached null apart from a path not yet seen.
        if (cache.containsKey(path)) {
            return cache.get(path);
        }
        Resources resources = null;
        try {
            AssetManager assets = AssetManager.class.newInstance();
            // addAssetPath is reached by reflection; the cookie it returns is 0 when the file
            // could not be added, and that leaves the result null.
            Object cookie = AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            if (cookie instanceof Integer && (Integer) cookie != 0) {
                Resources own = CameraApp.getApplication().getResources();
                // The new Resources share the app's display metrics and configuration, so
                // drawables resolve for this device's screen.
                resources = new Resources(assets, own.getDisplayMetrics(), own.getConfiguration());
            }
        } catch (Exception e) {
            resources = null;
        }
        cache.put(path, resources);
        return resources;
    }
}
