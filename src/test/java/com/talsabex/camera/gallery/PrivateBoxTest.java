/*
 * Drives the gallery's private box from end to end under Robolectric. setUp clears the
 * EncryptionManager singleton and the private directory, installs the in-memory media store and
 * adds one camera photo that is 40 days old. Each test then moves that photo into the box,
 * creating or confirming a PIN on the password pages. answer links the gallery to those pages by
 * building the page from the intent the gallery started, typing keys on it and, once it finishes,
 * passing its result back. GalleryViewState.locked is static and shared across tests, so tests
 * that depend on it set it first.
 */
package com.talsabex.camera.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.image.folder.FolderUtils;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static com.talsabex.camera.gallery.GalleryActivityTest.items;
import static com.talsabex.camera.gallery.GalleryActivityTest.page;
import static com.talsabex.camera.gallery.GalleryActivityTest.texts;
import static com.talsabex.camera.gallery.SetPasswordActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxTest {

    /**
     * A new store per test, holding the single photo row added in setUp.
     */
    private MediaStoreProvider media;
    private File photo;
    /** The photo was taken weeks ago. */
    private final long taken = System.currentTimeMillis() - 40L * 86400000;

    @Before
    public void setUp() throws Exception {
        // Reflection clears the static "instance" field so a key saved by an earlier test does not
        // carry over into this one.
        java.lang.reflect.Field instance = EncryptionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Leaves the box empty at the start of every test.
        FolderUtils.deleteFile(EncryptedFileManager.privateDir);
        media = MediaStoreProvider.install();
        // A real file on disk, so moving the photo into the box can be checked by the file
        // disappearing.
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write("picture bytes".getBytes());
        out.close();
        // An image row in bucket "cam", dated to the photo's taken time.
        media.add(false, photo.getPath(), taken, "cam", "Camera");
    }

    /** The shown view of that id (the tabs' pages share their layout). */
    private static View shown(View view, int id) {
        // Several views share the id because the tabs share a layout; isShown picks the one on the
        // visible page.
        return TestUtil.find(view, v -> v.getId() == id && v.isShown());
    }

    private static boolean waitForItems(final GalleryActivity activity, final int count) throws InterruptedException {
        return TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                // page(activity) is read again on every poll, so a switch of page between polls is
                // picked up.
                return items(page(activity)).size() == count;
            }
        });
    }

    /** Runs the page the gallery started for a result and hands its result back. */
    private static Activity answer(GalleryActivity gallery, Class<? extends Activity> page, String keys) {
        // Asserting the started class fails at once if the gallery opened some other page.
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        // setup takes the page through create, start and resume with the intent the gallery built,
        // so the page sees its extras.
        Activity activity = Robolectric.buildActivity(page, started).setup().get();
        type(activity, keys);
        // Only a finished page has a result to pass back; a page still open is returned for the
        // caller to inspect or answer.
        if (activity.isFinishing()) {
            shadowOf(gallery).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            // Runs the main-looper work the result posted, so the gallery has handled it before
            // the caller asserts.
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void moveAsksForANewPinThenHidesTheItemInTheBox() throws Exception {
        GalleryActivity gallery = GalleryActivityTest.start(new Intent());
        // With no key saved, w4 shows the set-PIN prompt instead of moving the item.
        gallery.findViewById(R.id.w1).performClick();
        items(page(gallery)).get(0).performClick();
        gallery.findViewById(R.id.w4).performClick();
        assertEquals("Private", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
        assertTrue(texts(page(gallery)).contains("Set a PIN to keep photos and videos here"));
        shown(page(gallery), R.id.private_panel_button).performClick();
        // Eight digits: the set-PIN page takes 2468 once and then again to confirm it.
        answer(gallery, SetPasswordActivity.class, "24682468");
        assertTrue(waitForItems(gallery, 1));
        // The photo's file is gone once the item sits in the box.
        assertFalse(photo.exists());
        // w7 takes the item back out, leaving the box empty.
        gallery.findViewById(R.id.w7).performClick();
        assertTrue(waitForItems(gallery, 0));
    }

    @Test
    public void boxOpensWithThePinAndBackupRestoresIt() throws Exception {
        // An enabled key holding the hash of 1357 makes w4 ask to confirm the PIN instead of
        // setting a new one.
        EncryptionManager.getInstance().saveKey(new PrivateBoxKey(true, PasswordHasher.hash("1357")));
        GalleryActivity gallery = GalleryActivityTest.start(new Intent());
        gallery.findViewById(R.id.w1).performClick();
        items(page(gallery)).get(0).performClick();
        gallery.findViewById(R.id.w4).performClick();
        answer(gallery, ConfirmPasswordActivity.class, "1357");
        assertTrue(waitForItems(gallery, 1));

        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "box");
        gallery.findViewById(R.id.vz).performClick();
        // a6z is the option in the more dialog for mode 2; the positive button then confirms it.
        gallery.getMoreDialog(2).getOptionView().getRootView().findViewById(R.id.a6z).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent folder = shadowOf(gallery).getNextStartedActivity();
        // The folder page must be started in mode 2, the mode the backup uses.
        assertEquals(2, folder.getIntExtra("extra_mode", 0));
        shadowOf(gallery).receiveResult(folder, Activity.RESULT_OK, new Intent().putExtra("extra_backup_path", backup.getPath()));
        // The backup is written to the chosen path with ".zcamerabackup" appended, and the test
        // waits until that file has content.
        final File packed = new File(backup.getPath() + ".zcamerabackup");
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return packed.length() > 0;
            }
        }));
        // The box item's uri path is a file; deleting it gives the restore something to bring
        // back.
        final Uri inBox = items(page(gallery)).get(0).getBean().getUri();
        new File(inBox.getPath()).delete();

        gallery.showRecoveryDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        folder = shadowOf(gallery).getNextStartedActivity();
        // Passing the packed file as the recovery path must recreate the deleted box file.
        shadowOf(gallery).receiveResult(folder, Activity.RESULT_OK, new Intent().putExtra("extra_recovery_path", packed.getPath()));
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return new File(inBox.getPath()).exists();
            }
        }));
    }

    /** A box with PIN 1357; the gallery's first item is moved in, the PIN page started. */
    private org.robolectric.android.controller.ActivityController<GalleryActivity> moveInWithPin1357() throws Exception {
        EncryptionManager.getInstance().saveKey(new PrivateBoxKey(true, PasswordHasher.hash("1357")));
        org.robolectric.android.controller.ActivityController<GalleryActivity> controller =
            Robolectric.buildActivity(GalleryActivity.class, new Intent()).setup();
        GalleryActivity gallery = controller.get();
        // The gallery must have loaded the photo before the first item can be selected.
        assertTrue(waitForItems(gallery, 1));
        gallery.findViewById(R.id.w1).performClick();
        items(page(gallery)).get(0).performClick();
        gallery.findViewById(R.id.w4).performClick();
        return controller;
    }

    @Test
    public void leavingTheAppLocksTheBoxAndItemsMoveOut() throws Exception {
        // Reset first because the flag is static and an earlier test may have left it set.
        GalleryViewState.locked = false;
        org.robolectric.android.controller.ActivityController<GalleryActivity> controller = moveInWithPin1357();
        GalleryActivity gallery = controller.get();
        answer(gallery, ConfirmPasswordActivity.class, "1357");
        assertTrue(waitForItems(gallery, 1));
        // The box lists it under the day it was taken.
        assertEquals(taken, items(page(gallery)).get(0).getBean().getDate());
        // The photo is 40 days old, so no "Today" header may appear.
        assertFalse(texts(page(gallery)).contains("Today"));
        // After this first full cycle the flag still reads false; only the stop that follows sets
        // it.
        controller.pause().stop().restart().resume();
        assertFalse(GalleryViewState.locked);
        controller.pause().stop();
        assertTrue(GalleryViewState.locked);
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        // On resume the box shows its locked message, and the PIN page has to be answered again.
        assertTrue(texts(page(gallery)).contains("The private box is locked"));
        answer(gallery, ConfirmPasswordActivity.class, "1357");
        assertTrue(waitForItems(gallery, 1));

        gallery.findViewById(R.id.w1).performClick();
        items(page(gallery)).get(0).performClick();
        gallery.findViewById(R.id.w4).performClick();
        assertTrue(waitForItems(gallery, 0));
        gallery.findViewById(R.id.w7).performClick();
        assertTrue(waitForItems(gallery, 1));
        // The taken time survives the move back out of the box.
        assertEquals(taken, items(page(gallery)).get(0).getBean().getDate());
    }

    @Test
    public void forgottenPinIsReplacedFromTheLockedBox() throws Exception {
        org.robolectric.android.controller.ActivityController<GalleryActivity> controller = moveInWithPin1357();
        GalleryActivity gallery = controller.get();
        // The PIN page is left with Back: the locked box offers "Forgot PIN?".
        Intent pin = shadowOf(gallery).getNextStartedActivity();
        // A cancelled result with no data, as Back would give.
        shadowOf(gallery).receiveResult(pin, Activity.RESULT_CANCELED, null);
        assertTrue(texts(page(gallery)).contains("The private box is locked"));
        shown(page(gallery), R.id.private_panel_forgot).performClick();
        // The gallery stays stopped while the set-PIN page runs and is restarted afterwards, as
        // when that page covers it.
        controller.pause().stop();
        answer(gallery, SetPasswordActivity.class, "24682468");
        controller.restart().resume();
        assertTrue(waitForItems(gallery, 1));
        // The new key is the hash of 2468, the four digits entered before the four that confirm
        // them.
        assertTrue(java.util.Arrays.equals(PasswordHasher.hash("2468"), EncryptionManager.getInstance().getKey().getKeyBytes()));
    }
}
