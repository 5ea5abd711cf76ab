/*
 * A single shared map from each registered screen to whether it has started; register and
 * unregister both lock the instance.
 */
package com.talsabex.camera.ad;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/** Keeps the screens that take part in an ad session and whether each is in the foreground. */
public class AdSessionManager {

    private static final AdSessionManager INSTANCE = new AdSessionManager();
    /**
     * Weak keys let a destroyed activity be garbage-collected even if it was never unregistered;
     * registering the same activity again replaces its flag.
     */
    private final Map<Activity, Boolean> activities = new WeakHashMap<Activity, Boolean>();

    public static AdSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity, boolean started) {
        activities.put(activity, started);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
