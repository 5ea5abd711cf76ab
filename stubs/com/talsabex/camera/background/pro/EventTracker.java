package com.talsabex.camera.background.pro;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the analytics service: every form the app calls records the event and its values
 * in memory and in the log, and sends nothing.
 */
public class EventTracker {

    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void logEvent(String name, Object... values) {
        String event = values == null || values.length == 0 ? name : name + " " + Arrays.toString(values);
        sEvents.add(event);
        Log.d("EventTracker", event);
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }

    public static void trackEvent(String name) { logEvent(name); }
    public static void track(String name) { logEvent(name); }
    public static void logClick(String name) { logEvent(name); }
    public static void trackClick(String name) { logEvent(name); }
    public static void trackCustom(String name) { logEvent(name); }
    public static void countEvent(String name) { logEvent(name); }
    public static void trackPage(String name) { logEvent(name); }
    public static void logPageResume(String name) { logEvent(name); }
    public static void trackVipEvent(String name) { logEvent(name); }
    public static void trackWithValue(String name, String value) { logEvent(name, value); }
    public static void trackEventWithValue(String name, String value) { logEvent(name, value); }
    public static void trackEventValue(String name, String value) { logEvent(name, value); }
    public static void trackCustomValue(String name, String value) { logEvent(name, value); }
    public static void trackCustomWithValue(String name, String value) { logEvent(name, value); }
    public static void trackClickValue(String name, String value) { logEvent(name, value); }
    public static void countEventWithEntry(String name, String entry) { logEvent(name, entry); }
    public static void trackWithValues(String name, Object... values) { logEvent(name, values); }
    public static void uploadStoreStatistic(String name, Object... values) { logEvent(name, values); }
    public static void trackAction(String name, String value, int position) { logEvent(name, value, position); }
    public static void trackPosition(String name, String value, int position) { logEvent(name, value, position); }
}
