package com.talsabex.camera;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Waits for work that other threads hand to the main looper. */
public class TestUtil {

    public interface Condition {
        boolean met();
    }

    public static boolean waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
