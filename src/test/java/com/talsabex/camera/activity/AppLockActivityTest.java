/*
 * Opens AppLockActivity and checks its title. Clicking hc must record custom_applock_ad_click with
 * EventTracker, and clicking k6 must leave the activity finishing.
 */
package com.talsabex.camera.activity;

import android.widget.TextView;

import com.talsabex.camera.background.pro.EventTracker;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    @Test
    public void showsTitleLogsAdClickAndGoesBack() {
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        assertEquals("App Lock", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.hc).performClick();
        // The test only asks that the event be present, so other recorded events do not matter.
        assertTrue(EventTracker.getEvents().contains("custom_applock_ad_click"));
        activity.findViewById(R.id.k6).performClick();
        assertTrue(activity.isFinishing());
    }
}
