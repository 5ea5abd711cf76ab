package com.talsabex.camera.background.pro;

/** Stand-in for the statistics upload: records through EventTracker. */
public class StatisticsUtils {
    public static void uploadEvent(String name) { EventTracker.logEvent(name); }
}
