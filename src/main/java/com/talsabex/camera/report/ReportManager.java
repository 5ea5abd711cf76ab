/*
 * Eager singleton that counts starts in memory and logs each at debug level; the count starts over
 * with every new process.
 */
package com.talsabex.camera.report;

import android.util.Log;

/** Reports the app's use (starts) to the statistics service; it records them in the log. */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    private int starts;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so concurrent starts each log a distinct number.
     */
    public synchronized void reportStart() {
        starts++;
        Log.d("ReportManager", "start " + starts);
    }
}
