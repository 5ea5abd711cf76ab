/*
 * Tests the PIN-setting page through its on-screen keypad: type taps one keypad button per
 * character and is reused by the private box tests, while start opens the page in a chosen mode.
 * The tests cover the two-step pager for entering and confirming a PIN, what happens on a
 * mismatch, how Back and the k6 button behave, and what each mode leaves in the saved key and in
 * the static lock flag.
 */
package com.talsabex.camera.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.gallery.view.GalleryViewState;
import com.talsabex.camera.gallery.view.PasswordHasher;
import com.talsabex.camera.gallery.view.SetPasswordActivity;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    /** Taps the keypad's keys, one per character. */
    public static void type(Activity activity, String keys) {
        // Each character is looked up on its own, so a word such as "Delete" is tapped letter by
        // letter, and a character with no matching button is skipped because the result of click
        // is ignored.
        for (char c : keys.toCharArray()) {
            click((ViewGroup) activity.findViewById(R.id.vt), String.valueOf(c));
            // Idling after each tap lets posted work, such as the pager turning, run before the
            // next key.
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean click(ViewGroup group, String text) {
        // Matches a Button by its exact text; with no match it returns false and nothing is
        // clicked.
        View key = TestUtil.find(group, v -> v instanceof Button && text.equals(((Button) v).getText().toString()));
        return key != null && key.performClick();
    }

    private static SetPasswordActivity start(int mode) {
        return Robolectric.buildActivity(SetPasswordActivity.class,
            new Intent().putExtra("mode", mode)).setup().get();
    }

    @Test
    public void setsPinEnteredTwiceAndReturnsItsHash() {
        SetPasswordActivity activity = start(SetPasswordActivity.MODE_SETTING_PASSWORD);
        assertEquals("Set password", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        type(activity, "1234");
        // Four digits complete the first entry and move the pager to page 1, the confirm page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vv)).getCurrentItem());
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the hash under "password", and the same bytes are saved as an enabled
        // key.
        byte[] hash = shadowOf(activity).getResultIntent().getByteArrayExtra("password");
        assertArrayEquals(PasswordHasher.hash("1234"), hash);
        PrivateBoxKey key = EncryptionManager.getInstance().getKey();
        assertTrue(key.isEnabled());
        assertArrayEquals(hash, key.getKeyBytes());
    }

    @Test
    public void mismatchStartsOverAndBackStepsOutPageByPage() {
        SetPasswordActivity activity = start(SetPasswordActivity.MODE_SETTING_PASSWORD);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vv);
        type(activity, "1234");
        type(activity, "12");
        type(activity, "Delete");
        type(activity, "35");
        // The confirmation differs from 1234, so the pager returns to page 0 and shows the
        // mismatch toast instead of finishing.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("The PINs did not match. Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        type(activity, "5678");
        // Back from the confirm page reached by 5678 steps back to page 0 and leaves the activity
        // open.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        // k6 on page 0 finishes the page with RESULT_CANCELED.
        activity.findViewById(R.id.k6).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void resetUnlocksAndModifyKeepsTheLock() {
        // Set beforehand so the test can show that reset clears it.
        GalleryViewState.locked = true;
        SetPasswordActivity reset = start(SetPasswordActivity.MODE_RESET_PASSWORD);
        assertEquals("Change password", ((TextView) reset.findViewById(R.id.title)).getText().toString());
        // Four digits to enter and four to confirm, as in every mode.
        type(reset, "22222222");
        assertTrue(reset.isFinishing());
        assertFalse(GalleryViewState.locked);

        SetPasswordActivity modify = start(SetPasswordActivity.MODE_MODIFY_PASSWORD);
        type(modify, "99999999");
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Modify saves the hash of 9999 over the key the reset left behind.
        assertArrayEquals(PasswordHasher.hash("9999"), EncryptionManager.getInstance().getKey().getKeyBytes());
    }
}
