/*
 * Drives the settings screen under Robolectric by clicking its rows and checking three things:
 * which activity each row starts, what it writes to ThemeSettings, CameraPaths, ScreenLockManager
 * and AppPrefs, and which rows it shows or hides. Every test builds a fresh activity through
 * open() and reads launched screens through started(). It advances the main looper with
 * waitMillis() wherever the screen posts delayed work, such as the theme colour preview.
 * Preferences and system services that decide row visibility are set before open(), because the
 * screen reads them while it is being created.
 */
package com.talsabex.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.TestUtil;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.image.folder.FolderSelectActivity;
import com.talsabex.camera.locker.ScreenLockManager;
import com.talsabex.camera.screenlock.setting.ScreenLockSettingActivity;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ThemeColors;
import com.talsabex.camera.theme.ThemeSettings;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The primary colour the tests expect while no theme colour has been chosen; the colour-dialog
     * tests compare against it both before a choice and after a cancel.
     */
    private static final int DEFAULT_PRIMARY = 0xFF1E88E5;

    /**
     * setup() runs create, start, post-create, resume and visible, so views are laid out and
     * listeners attached before a test clicks anything.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * after a click sees only the launch that click caused; null means nothing was started or the
     * intent named no component.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Reads the ColorDrawable background of view k5; the cast throws ClassCastException if that
     * background is any other drawable type, so the screen must keep painting it as a plain
     * colour.
     */
    private static int topPanelColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.k5).getBackground()).getColor();
    }

    /**
     * Runs every main-looper task due within the given span and moves the shadow clock forward;
     * checking at 100 ms and again 600 ms later brackets a delay that ends between the two marks.
     */
    private static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void backAboutAndFeedback() {
        SettingActivity activity = open();
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The second started() call sees only hb's launch because the first call already consumed
        // h6's intent.
        activity.findViewById(R.id.h6).performClick();
        assertEquals(AboutActivity.class.getName(), started(activity));
        activity.findViewById(R.id.hb).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(activity));
        // k6 finishes the activity rather than starting another screen.
        activity.findViewById(R.id.k6).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenFolderBecomesTheSavePath() {
        SettingActivity activity = open();
        // h0 opens FolderSelectActivity; its intent is kept so the picker can be built with the
        // same extras the settings screen sent.
        activity.findViewById(R.id.h0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderSelectActivity.class.getName(), intent.getComponent().getClassName());

        File folder = new File(Environment.getExternalStorageDirectory(), "MyPhotos");
        // mkdirs returns false when the folder already exists, so this assertion needs it absent
        // at the start.
        assertTrue(folder.mkdirs());
        Activity picker = Robolectric.buildActivity(FolderSelectActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.folder_list);
        // The picker lists folders with a trailing slash; the loop clicks the entry "MyPhotos/"
        // and clicks nothing if none matches, which then fails at the save path check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("MyPhotos/".equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // folder_ok both finishes the picker and stores the chosen folder, which
        // CameraPaths.getSavePath must return as the full path folder.getPath().
        picker.findViewById(R.id.folder_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(folder.getPath(), CameraPaths.getSavePath());
    }

    @Test
    public void themeColourPreviewsThenOkStoresIt() {
        SettingActivity activity = open();
        assertEquals(DEFAULT_PRIMARY, topPanelColor(activity));
        activity.findViewById(R.id.gs).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Theme colour", shadowOf(dialog).getTitle().toString());
        // Entry 2 of colorSets maps a primary colour to an array whose element 1 is the emphasis
        // colour the test expects after OK.
        int primary = ThemeColors.colorSets.keyAt(2);
        int emphasis = ThemeColors.colorSets.valueAt(2)[1];

        // A tap on the colour to the right of the middle one (56dp circles overlapping by 20dp).
        View coverFlow = dialog.findViewById(R.id.adi);
        // Idling first lets the dialog lay out, so getWidth is non-zero before the tap position is
        // worked out from it.
        shadowOf(Looper.getMainLooper()).idle();
        // Circles 56dp wide overlapping by 20dp sit 36dp apart, so the centre plus 36dp lands on
        // the right-hand neighbour; at density 2 that is 72 px right of centre.
        float x = coverFlow.getWidth() / 2f + 36 * coverFlow.getResources().getDisplayMetrics().density;
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        // The checks that follow show the top panel repaints only after a delay.
        dialog.findViewById(R.id.adk).performClick();
        // At 100 ms the panel still shows the old colour; by 700 ms in all the preview is painted,
        // yet ThemeSettings still holds the default, so a preview never stores anything.
        waitMillis(100);
        assertEquals(DEFAULT_PRIMARY, topPanelColor(activity));
        waitMillis(600);
        assertEquals(primary, topPanelColor(activity));
        assertEquals(DEFAULT_PRIMARY, ThemeSettings.getInstance().getPrimaryColor());

        // Only the positive button writes both colours to ThemeSettings and repaints the gn text
        // in the new emphasis colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(primary, ThemeSettings.getInstance().getPrimaryColor());
        assertEquals(emphasis, ThemeSettings.getInstance().getEmphasisColor());
        assertEquals(emphasis, ((TextView) activity.findViewById(R.id.gn)).getCurrentTextColor());
    }

    @Test
    public void cancelRepaintsTheSavedColours() {
        SettingActivity activity = open();
        activity.findViewById(R.id.gs).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A preview shown, then another pending when Cancel is pressed.
        ((com.talsabex.camera.ui.coverflow.CoverFlow) dialog.findViewById(R.id.adi)).setSelection(3, true);
        waitMillis(700);
        assertEquals(ThemeColors.colorSets.keyAt(3), topPanelColor(activity));
        // Clicking adm leaves a second preview pending, so the test can check that cancel drops
        // it: after a further 700 ms the panel must still show the saved default.
        dialog.findViewById(R.id.adm).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DEFAULT_PRIMARY, topPanelColor(activity));
        waitMillis(700);
        assertEquals(DEFAULT_PRIMARY, topPanelColor(activity));
        assertEquals(DEFAULT_PRIMARY, ThemeSettings.getInstance().getPrimaryColor());
        assertFalse(dialog.isShowing());

        // Back does what Cancel does.
        activity.findViewById(R.id.gs).performClick();
        ((com.talsabex.camera.ui.coverflow.CoverFlow) dialog.findViewById(R.id.adi)).setSelection(3, true);
        waitMillis(700);
        assertEquals(ThemeColors.colorSets.keyAt(3), topPanelColor(activity));
        // Pressing back on the dialog must restore the saved colour and dismiss it, exactly as the
        // negative button does.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DEFAULT_PRIMARY, topPanelColor(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void randomThemeHidesColourRowAndPicksColoursAtStart() {
        SettingActivity activity = open();
        View colourRow = activity.findViewById(R.id.gs);
        assertEquals(View.VISIBLE, colourRow.getVisibility());
        // gq turns the random theme on, and the colour row gs must disappear at once.
        activity.findViewById(R.id.gq).performClick();
        assertTrue(ThemeSettings.getInstance().isRandomTheme());
        assertEquals(View.GONE, colourRow.getVisibility());

        ((CameraApp) RuntimeEnvironment.getApplication()).onCreate();
        int primary = ThemeSettings.getInstance().getPrimaryColor();
        assertTrue(ThemeColors.indexOfEmphasis(primary, ThemeSettings.getInstance().getEmphasisColor()) >= 0);
    }

    @Test
    public void positionAndScreenLockSwitches() {
        SettingActivity activity = open();
        // gz turns position on and reveals row h3; h4 turns the screen lock on through
        // ScreenLockManager.
        activity.findViewById(R.id.gz).performClick();
        assertTrue(CameraPaths.isPositionEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.h3).getVisibility());
        activity.findViewById(R.id.h4).performClick();
        assertTrue(ScreenLockManager.getInstance().isScreenLockOn());
    }

    @Test
    public void rowsHiddenWhereTheirFeatureIsNotThere() {
        // A secured system lock screen leaves no room for the app's; a theme pack has its own colours.
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Both conditions are set before open() because these rows' visibility is decided while
        // the activity is created.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("theme_settings", Context.MODE_PRIVATE).edit()
                .putString("pref_current_theme", "com.example.theme").apply();
        SettingActivity activity = open();
        // Each of the five rows must be GONE under these two conditions.
        for (int id : new int[] {R.id.h3, R.id.h5, R.id.gp, R.id.gr, R.id.gs}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void rowsOpenScreensAndHomepageChoice() {
        SettingActivity activity = open();
        activity.findViewById(R.id.gx).performClick();
        assertEquals(ScreenLockSettingActivity.class.getName(), started(activity));
        activity.findViewById(R.id.gv).performClick();
        // CameraSettingActivity is compared by its name as a string, while
        // StoreNavigator.STORE_ACTIVITY supplies the store's class name.
        assertEquals("com.talsabex.camera.activity.CameraSettingActivity", started(activity));
        activity.findViewById(R.id.go).performClick();
        assertEquals(StoreNavigator.STORE_ACTIVITY, started(activity));

        TextView homepage = (TextView) activity.findViewById(R.id.gm);
        assertEquals("Home page", homepage.getText().toString());
        // gl opens a single-choice dialog, and TestUtil.find locates its ListView in the dialog's
        // view tree; item 1 both stores homepage index 1 and relabels gm from "Home page" to
        // "Camera".
        activity.findViewById(R.id.gl).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = TestUtil.find(dialog.getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(1);
        assertEquals(1, AppPrefs.getHomepageIndex());
        assertEquals("Camera", homepage.getText().toString());
    }

    @Test
    public void facebookRowsNeedNoService() {
        SettingActivity activity = open();
        // h7 starts an ACTION_VIEW intent; h9 and h_ must start nothing and must not close the
        // screen.
        activity.findViewById(R.id.h7).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        activity.findViewById(R.id.h9).performClick();
        activity.findViewById(R.id.h_).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
