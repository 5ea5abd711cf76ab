/*
 * Robolectric tests for ConfirmPasswordActivity, the PIN screen. setUp saves a key built from
 * PasswordHasher.hash("1357") in the EncryptionManager singleton and sets the static
 * GalleryViewState.locked flag, so every test starts locked with a known PIN. The type helper from
 * SetPasswordActivityTest enters digits. Tests check the outcome through the activity's finishing
 * state and result code, and through the static flags locked and screenOff.
 */
package com.talsabex.camera.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.gallery.view.ConfirmPasswordActivity;
import com.talsabex.camera.gallery.view.GalleryViewState;
import com.talsabex.camera.gallery.view.PasswordHasher;
import com.talsabex.camera.gallery.view.SetPasswordActivity;
import com.ygy.mini.two.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.talsabex.camera.gallery.SetPasswordActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPasswordActivityTest {

    @Before
    public void setUp() {
        // The key is saved before every test, so each starts from PIN 1357 whatever an earlier
        // test saved.
        EncryptionManager.getInstance().saveKey(new PrivateBoxKey(true, PasswordHasher.hash("1357")));
        GalleryViewState.locked = true;
    }

    private static ConfirmPasswordActivity start(boolean fromBox) {
        // is_from_private_box decides what back does: finish with RESULT_CANCELED, or start
        // GalleryActivity.
        return Robolectric.buildActivity(ConfirmPasswordActivity.class,
            new Intent().putExtra("is_from_private_box", fromBox)).setup().get();
    }

    @Test
    public void rightPinUnlocksWrongPinShowsTheError() {
        ConfirmPasswordActivity activity = start(true);
        TextView message = (TextView) activity.findViewById(R.id.a_4);
        assertEquals("Enter your PIN", message.getText().toString());
        // A wrong PIN must show the error text, keep the screen open and leave locked set.
        type(activity, "2468");
        assertEquals("Wrong PIN. Try again.", message.getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(GalleryViewState.locked);
        // The right PIN must finish with RESULT_OK and clear the static locked flag.
        type(activity, "1357");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(GalleryViewState.locked);
    }

    @Test
    public void backLeavesToTheBoxOrToTheGallery() {
        ConfirmPasswordActivity fromBox = start(true);
        fromBox.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(fromBox.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fromBox).getResultCode());

        ConfirmPasswordActivity elsewhere = start(false);
        // When not opened from the box, k6 is expected to start GalleryActivity with
        // extra_from_confirm_pwd_activity set to true.
        elsewhere.findViewById(R.id.k6).performClick();
        Intent gallery = shadowOf(elsewhere).getNextStartedActivity();
        assertEquals("com.talsabex.camera.gallery.common.GalleryActivity", gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("extra_from_confirm_pwd_activity", false));
    }

    @Test
    public void changedPasswordIsTakenFromTheBroadcast() {
        ConfirmPasswordActivity activity = start(true);
        // The new key is saved after the screen started, and the screen only picks it up from the
        // broadcast; idleMainLooper delivers it before typing.
        EncryptionManager.getInstance().saveKey(new PrivateBoxKey(true, PasswordHasher.hash("8642")));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talsabex.camera.update.password_action"));
        ShadowLooper.idleMainLooper();
        type(activity, "8642");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modifyingALockedBoxAsksForThePinFirst() {
        // With screenOff set and the box unlocked, opening SetPasswordActivity in modify mode must
        // lock again and start ConfirmPasswordActivity.
        GalleryViewState.screenOff = true;
        GalleryViewState.locked = false;
        SetPasswordActivity modify = Robolectric.buildActivity(SetPasswordActivity.class,
            new Intent().putExtra("mode", SetPasswordActivity.MODE_MODIFY_PASSWORD)).setup().get();
        assertTrue(GalleryViewState.locked);
        Intent confirm = shadowOf(modify).getNextStartedActivity();
        assertEquals(ConfirmPasswordActivity.class.getName(), confirm.getComponent().getClassName());
    }
}
