/*
 * Checks which page MainActivity shows in four cases: by default, after AppPrefs' homepage index
 * is set, when the starting or a new intent carries EXTRA_PAGE, and after x6 switches back home.
 * idle() runs 500 ms of posted main-looper work, so posted page changes finish before
 * getCurrentPage is read.
 */
package com.talsabex.camera.camera;

import android.content.Intent;
import android.os.Looper;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void launcherStartsInTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null application shows the launch went through CameraApp's start-up.
        assertNotNull(CameraApp.getApplication());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homepageIndexChoosesTheFirstPage() {
        assertEquals(MainActivity.PAGE_HOME, Robolectric.buildActivity(MainActivity.class).setup().get().getCurrentPage());
        // The index is read when the activity is created, so only the second activity, built after
        // the write, opens on the camera page; index 0 gives home.
        AppPrefs.setHomepageIndex(1);
        assertEquals(MainActivity.PAGE_CAMERA, Robolectric.buildActivity(MainActivity.class).setup().get().getCurrentPage());
    }

    @Test
    public void pageExtraHomeButtonAndNewIntentSwitchPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PAGE, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        idle();
        assertEquals(MainActivity.PAGE_CAMERA, activity.getCurrentPage());
        activity.findViewById(R.id.x6).performClick();
        idle();
        assertEquals(MainActivity.PAGE_HOME, activity.getCurrentPage());
        // A copy of the starting intent, asking for page 1, reaches the running instance through
        // onNewIntent and switches it from home back to the camera page.
        controller.newIntent(new Intent(intent));
        idle();
        assertEquals(MainActivity.PAGE_CAMERA, activity.getCurrentPage());
    }
}
