/*
 * Seeds ScreenLockSettings with two background pictures, then checks that the settings screen
 * counts them, launches the gallery picker and clears them back to the default.
 */
package com.talsabex.camera.screenlock.setting;

import android.content.Intent;
import android.widget.TextView;

import com.talsabex.camera.image.BitmapBean;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockSettingActivityTest {

    @Test
    public void backgroundsArePickedInGalleryAndCanBeCleared() {
        ArrayList<BitmapBean> picked = new ArrayList<BitmapBean>();
        for (String path : new String[] {"/sdcard/a.jpg", "/sdcard/b.jpg"}) {
            BitmapBean bean = new BitmapBean();
            bean.mPath = path;
            picked.add(bean);
        }
        // The singleton is filled before the activity is built, so the count label shows 2
        // pictures from the start.
        ScreenLockSettings.getInstance().setBackgroundImages(picked);
        ScreenLockSettingActivity activity = Robolectric.buildActivity(ScreenLockSettingActivity.class).setup().get();
        TextView count = (TextView) activity.findViewById(R.id.screen_lock_bg_count);
        assertEquals("2 pictures", count.getText().toString());

        // screen_lock_bg starts GalleryActivity with the screen-lock background action.
        activity.findViewById(R.id.screen_lock_bg).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.action.SELECT_SCREEN_LOCK_BG", pick.getAction());
        assertEquals("com.talsabex.camera.gallery.common.GalleryActivity", pick.getComponent().getClassName());

        // The default option empties the stored list and changes the label to Default background.
        activity.findViewById(R.id.screen_lock_bg_default).performClick();
        assertEquals("Default background", count.getText().toString());
        assertTrue(ScreenLockSettings.getInstance().getBackgroundImages().isEmpty());
    }
}
