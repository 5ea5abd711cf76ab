package com.talsabex.camera.background.pro;

/** Stand-in for the second analytics service: records through EventTracker. */
public class GAUtils {
    public static void uploadEvent(String name) { EventTracker.logEvent(name); }
    public static void uploadClick(String name) { EventTracker.logEvent(name); }
    public static void uploadEventWithValue(String name, String value) { EventTracker.logEvent(name, value); }
}
