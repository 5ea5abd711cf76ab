/*
 * Runs FolderSelectActivity with extra_mode 1, 2 or 3 against folders made under external storage.
 * Mode 2 returns a new file path inside the chosen folder. Mode 3 lists only backup files and
 * returns the tapped one. Mode 1 refuses a folder deleted after it was picked. Entries are chosen
 * by exact list text, with folders written with a trailing slash.
 */
package com.talsabex.camera.image.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talsabex.camera.camera.CameraPaths;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderSelectActivityTest {

    static Activity open(int mode) {
        Intent intent = new Intent().putExtra("extra_mode", mode);
        return Robolectric.buildActivity(FolderSelectActivity.class, intent).setup().get();
    }

    /** Taps the list entry with that text; false if the list has none. */
    static boolean tap(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.folder_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared to the text with equals, so a folder entry must include its
            // trailing slash. No match returns false, which lets a test show an entry is absent.
            if (text.equals(adapter.getItem(i))) {
                shadowOf(list).performItemClick(i);
                return true;
            }
        }
        return false;
    }

    @Test
    public void backupGoesIntoTheChosenFolder() {
        File backups = new File(Environment.getExternalStorageDirectory(), "Backups");
        assertTrue(backups.mkdirs());
        Activity activity = open(2);
        assertTrue(tap(activity, "Backups/"));
        activity.findViewById(R.id.folder_ok).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("extra_backup_path");
        // The returned path sits directly in Backups and its name starts with ZCamera_.
        assertEquals(backups.getPath(), new File(path).getParent());
        assertTrue(new File(path).getName().startsWith("ZCamera_"));
    }

    @Test
    public void restoreListsOnlyBackupsAndReturnsTheTappedOne() throws Exception {
        File backups = new File(Environment.getExternalStorageDirectory(), "Backups");
        assertTrue(backups.mkdirs());
        File backup = new File(backups, "ZCamera_1.zcamerabackup");
        assertTrue(backup.createNewFile());
        // notes.txt beside the backup must not be listed, and the OK button is hidden in this
        // mode.
        assertTrue(new File(backups, "notes.txt").createNewFile());
        Activity activity = open(3);
        assertEquals(View.GONE, activity.findViewById(R.id.folder_ok).getVisibility());
        assertTrue(tap(activity, "Backups/"));
        assertFalse(tap(activity, "notes.txt"));
        // Tapping a backup file returns its path in extra_recovery_path and finishes at once,
        // without OK.
        assertTrue(tap(activity, "ZCamera_1.zcamerabackup"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(backup.getPath(), shadowOf(activity).getResultIntent().getStringExtra("extra_recovery_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderThatIsGoneIsNotChosen() {
        File gone = new File(Environment.getExternalStorageDirectory(), "Gone");
        assertTrue(gone.mkdirs());
        String savePath = CameraPaths.getSavePath();
        Activity activity = open(1);
        assertTrue(tap(activity, "Gone/"));
        // The folder is removed after it is picked and before OK. OK must then show a toast, keep
        // the activity open and leave the save path unchanged.
        assertTrue(gone.delete());
        activity.findViewById(R.id.folder_ok).performClick();
        assertEquals("Can't save in this folder", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(savePath, CameraPaths.getSavePath());
    }
}
