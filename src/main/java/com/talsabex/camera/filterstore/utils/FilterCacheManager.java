/*
 * Holds one process-wide map from string keys to any objects, created lazily by getInstance. Reads
 * and writes lock that single instance, so puts from any thread are seen by later gets.
 */
package com.talsabex.camera.filterstore.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The store's last answers, kept while the app runs, so a list shows at once when reopened. */
public class FilterCacheManager {

    private static FilterCacheManager sInstance;

    private final Map<String, Object> cache = new HashMap<String, Object>();

    public static synchronized FilterCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FilterCacheManager();
        }
        return sInstance;
    }

    public synchronized Object getCache(String key) {
        // A missing key gives null.
        return cache.get(key);
    }

    public synchronized void putCache(String key, Object value) {
        cache.put(key, value);
    }
}
