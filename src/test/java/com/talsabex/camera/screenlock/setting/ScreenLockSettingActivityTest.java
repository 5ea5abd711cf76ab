package com.talsabex.camera.screenlock.setting;

import android.content.Intent;
import android.widget.TextView;

import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockSettingActivityTest {

    @Test
    public void backgroundsArePickedInGalleryAndCanBeCleared() {
        ScreenLockSettings.getInstance().setBackgroundPaths(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        ScreenLockSettingActivity activity = Robolectric.buildActivity(ScreenLockSettingActivity.class).setup().get();
        TextView count = (TextView) activity.findViewById(R.id.screen_lock_bg_count);
        assertEquals("2 pictures", count.getText().toString());

        activity.findViewById(R.id.screen_lock_bg).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.action.SELECT_SCREEN_LOCK_BG", pick.getAction());
        assertEquals("com.talsabex.camera.gallery.common.GalleryActivity", pick.getComponent().getClassName());

        activity.findViewById(R.id.screen_lock_bg_default).performClick();
        assertEquals("Default background", count.getText().toString());
        assertTrue(ScreenLockSettings.getInstance().getBackgroundImages().isEmpty());
    }
}
