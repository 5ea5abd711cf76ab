/*
 * Drives the camera page of MainActivity end to end with Robolectric's camera, media scanner,
 * toast and dialog shadows, checking the files, results and view states each control produces.
 * Every test calls start(), which builds a fresh MainActivity, keeps it in the activity field and
 * lets half a second of posted work run. The other helpers read views from that activity, find the
 * CameraFragment among its fragments and advance the main looper after each click, key or touch,
 * so delayed saves and animations finish. Photos are judged by listing the save folder, videos by
 * the paths handed to the media scanner. Native graphics mode gives bitmaps real pixels, which the
 * size and colour checks on saved pictures rely on.
 */
package com.talsabex.camera.camera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsabex.camera.activity.ImageEditActivityTest;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.ui.MultiToggleImageButton;
import com.talsabex.camera.ui.ParameterAdvanceSettingView2;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera page of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest {

    /**
     * Set only by start(); every helper reads views and fragments from it, so no helper may run
     * before start().
     */
    private MainActivity activity;

    @Before
    public void addCameras() {
        // Marking the first-use hint as shown keeps it from taking the first back press, as
        // firstUseHintGoesWithBackForGood shows when it is not shown.
        AppPrefs.setHintShown(true);
        // saved() counts everything in the save folder, so files already there are removed first;
        // listFiles returns null when the folder does not exist yet.
        File[] old = new File(CameraPaths.getSavePath()).listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Camera 0 faces back and camera 1 faces front; tests read
        // ShadowCamera.getLastOpenedCameraId to see which one opened, and clearCameraInfo removes
        // both for the no-camera case.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    private MainActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Capture intents carry an action and are left as given; a plain intent gets page 1, which
        // MainActivity maps to its camera page, so the fragment is on screen.
        if (intent.getAction() == null && !intent.hasExtra("com.jb.zcamera.extra.PAGE")) {
            intent.putExtra("com.jb.zcamera.extra.PAGE", 1);
        }
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    /**
     * Returns the first attached CameraFragment, or null, in which case callers fail with a
     * NullPointerException.
     */
    private CameraFragment page() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraFragment) {
                return (CameraFragment) f;
            }
        }
        return null;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Unchecked cast: a wrong view type fails only where the result is used.
     */
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * performClick returns true only when a click listener ran, so the assertion catches an id
     * with no handler; 1200 ms then lets saves and animations posted by the click complete.
     */
    private void click(int id) {
        assertTrue(view(id).performClick());
        idle(1200);
    }

    /**
     * Sends a full press, down then up, through the activity's dispatch so its key handlers see it
     * as a user press; with KEYCODE_BACK this can finish the activity.
     */
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(1000);
    }

    /**
     * An absent save folder gives an empty list rather than null.
     */
    private List<File> saved(String suffix) {
        List<File> list = new ArrayList<>();
        File[] files = new File(CameraPaths.getSavePath()).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(suffix)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first path handed to the media scanner with the given ending, or null if there
     * is none.
     */
    private static String scanned(String suffix) {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (path.endsWith(suffix)) {
                return path;
            }
        }
        return null;
    }

    /**
     * decodeByteArray returns null for bytes that are not an image.
     */
    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Tab positions used below: 0 shows the video button a6i, 1 is the default photo tab and 2
     * shows the motion button a6j.
     */
    private void selectTab(int position) {
        CustomTabLayout tabs = view(R.id.ub);
        tabs.getAllTabs().get(position).getView().performClick();
        idle(1000);
    }

    /**
     * Each event gets the current uptime as both down time and event time; the 100 ms idle moves
     * the clock between successive touches.
     */
    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle(100);
    }

    /**
     * A fling from the centre of the fragment's root with no MOVE events: the up comes 50 ms later
     * at (x+dx, y+dy), so dx = -300 is a fast leftward swipe; the tests treat negative dx as the
     * next tab and negative dy as a swipe up.
     */
    private void swipe(float dx, float dy) {
        View root = page().getView();
        long t = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(1000);
    }

    // 1. photo

    @Test
    public void shutterSavesJpegAndUpdatesGalleryIcon() throws Exception {
        start(new Intent());
        click(R.id.a6h);
        List<File> photos = saved(".jpg");
        assertEquals(1, photos.size());
        Bitmap picture = decode(photos.get(0));
        // The photo must be 960 pixels wide and 1280 high.
        assertEquals(960, picture.getWidth());
        assertEquals(1280, picture.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos.get(0).getPath()));
        // With no filter chosen, the EXIF image description holds the filter name "Original".
        assertEquals("Original", new ExifInterface(photos.get(0).getPath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        ImageView thumb = view(R.id.a6c);
        // After the save, the gallery thumbnail a6c must hold a BitmapDrawable.
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);

        // The volume-down key and a long press on the shutter each take a further picture, giving
        // three files in all.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(view(R.id.a6h).performLongClick());
        idle(1000);
        assertEquals(3, saved(".jpg").size());
    }

    @Test
    public void timerCountsDownThenShoots() {
        start(new Intent());
        // One click on x_ sets the timer to "3" and moves the button to state 1.
        click(R.id.x_);
        assertEquals("3", CameraPaths.getTimer());
        assertEquals(1, ((MultiToggleImageButton) view(R.id.x_)).getState());
        view(R.id.a6h).performClick();
        // 100 ms after the shutter the countdown R.id.in shows "3" and nothing is saved; 3100 ms
        // later, past three seconds, exactly one photo exists.
        idle(100);
        TextView countdown = view(R.id.in);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        assertEquals(0, saved(".jpg").size());
        idle(3100);
        assertEquals(1, saved(".jpg").size());
    }

    // 2. video

    @Test
    public void recordsVideoWithPauseAndSnapshot() {
        start(new Intent());
        // On tab 0, a6i starts recording and reveals a6o.
        selectTab(0);
        assertEquals(View.VISIBLE, view(R.id.a6i).getVisibility());
        click(R.id.a6i);
        assertEquals(View.VISIBLE, view(R.id.a6o).getVisibility());
        // Pressing a6o twice pauses and resumes; the fragment must stay visible to the user in
        // between.
        click(R.id.a6o);
        assertTrue(page().isVisibleToUser());
        click(R.id.a6o);
        // a6e saves a still while recording, so one .jpg exists before the video is stopped.
        click(R.id.a6e);
        assertEquals(1, saved(".jpg").size());
        idle(2000);
        // After 2 s of recording, the time label xp reads "00:00:0" followed by one digit, so it
        // shows under ten seconds.
        assertTrue(((TextView) view(R.id.xp)).getText().toString().startsWith("00:00:0"));
        // Stopping hands an .mp4 under the save folder to the media scanner and hides a6o.
        click(R.id.a6i);
        assertTrue(scanned(".mp4").startsWith(CameraPaths.getSavePath()));
        assertEquals(View.GONE, view(R.id.a6o).getVisibility());
    }

    // 3. motion

    @Test
    public void motionHoldSavesAndSlideOffCancels() {
        start(new Intent());
        selectTab(2);
        View motion = view(R.id.a6j);
        assertEquals(View.VISIBLE, motion.getVisibility());
        // A press held on a6j for a second records a clip that is scanned on release.
        touch(motion, MotionEvent.ACTION_DOWN, 5, 5);
        idle(1000);
        touch(motion, MotionEvent.ACTION_UP, 5, 5);
        assertNotNull(scanned(".mp4"));

        touch(motion, MotionEvent.ACTION_DOWN, 5, 5);
        // Moving to (-500, -500), outside the button, switches the hint a74 to string m_;
        // releasing there must not add a second scanned path.
        touch(motion, MotionEvent.ACTION_MOVE, -500, -500);
        assertEquals(activity.getString(R.string.m_), ((TextView) view(R.id.a74)).getText().toString());
        touch(motion, MotionEvent.ACTION_UP, -500, -500);
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    // 4. modes

    @Test
    public void tabsAndSwipesSwitchModes() {
        start(new Intent());
        CustomTabLayout tabs = view(R.id.ub);
        // Three tabs with 1 selected at start; one left swipe moves to 2 and shows a6j, and two
        // right swipes reach 0, where a6i replaces the shutter a6h.
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        swipe(-300, 0);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, view(R.id.a6j).getVisibility());
        swipe(300, 0);
        swipe(300, 0);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, view(R.id.a6i).getVisibility());
        assertEquals(View.GONE, view(R.id.a6h).getVisibility());
    }

    @Test
    public void captureIntentsLimitTheTabs() {
        // A video-capture request offers one tab; the app's capture-to-edit action offers two.
        start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        CustomTabLayout tabs = view(R.id.ub);
        assertEquals(1, tabs.getTabCount());
        assertEquals(activity.getString(com.retipuj.R.style.Base_Widget_AppCompat_ActionBar_TabView),
                tabs.getAllTabs().get(0).getText().toString());
        start(new Intent("com.talsabex.camera.action.CAPTURE_TO_EDIT_AND_PUBLISH"));
        tabs = view(R.id.ub);
        assertEquals(2, tabs.getTabCount());
    }

    // 5. toggles

    @Test
    public void switchCameraAndFlash() {
        start(new Intent());
        // The back camera, id 0, opens first, and flash x8 starts in state 0; each click steps it,
        // from 0 to 1 to 2.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        MultiToggleImageButton flash = view(R.id.x8);
        assertEquals(0, flash.getState());
        click(R.id.x8);
        assertEquals(1, flash.getState());
        click(R.id.x8);
        assertEquals(2, flash.getState());
        // xb switches to camera 1; clicking flash there turns CameraPaths' light on and puts the
        // button in state 5.
        click(R.id.xb);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(page().isVisibleToUser());
        click(R.id.x8);
        assertTrue(CameraPaths.isLightOn());
        assertEquals(5, flash.getState());
    }

    @Test
    public void secondRowTogglesGridTouchVignetteAndTiltShift() {
        start(new Intent());
        // xc opens the second row xd; each toggle after it is checked right after its click, and
        // xc closes the row again at the end.
        click(R.id.xc);
        assertEquals(View.VISIBLE, view(R.id.xd).getVisibility());
        click(R.id.xg);
        assertEquals(1, ((MultiToggleImageButton) view(R.id.xg)).getState());
        click(R.id.xh);
        assertTrue(CameraPaths.isTouchShot());
        click(R.id.xe);
        assertEquals(1, ((MultiToggleImageButton) view(R.id.xe)).getState());
        // xf's first use shows the tip adw with string sb; each touch on the tip's parent advances
        // it, first to sc and then out of sight.
        click(R.id.xf);
        assertEquals(1, ((MultiToggleImageButton) view(R.id.xf)).getState());
        TextView tip = view(R.id.adw);
        assertEquals(activity.getString(R.string.sb), tip.getText().toString());
        touch((View) tip.getParent(), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(activity.getString(R.string.sc), tip.getText().toString());
        touch((View) tip.getParent(), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, ((View) tip.getParent()).getVisibility());
        // Neither the tip nor a click on a6m may leave R.id.in showing.
        assertEquals(View.GONE, view(R.id.in).getVisibility());
        assertTrue(view(R.id.a6m).performClick());
        idle(100);
        assertEquals(View.GONE, view(R.id.in).getVisibility());
        click(R.id.xc);
        assertEquals(View.GONE, view(R.id.xd).getVisibility());
    }

    @Test
    public void hdrRefusedOnFrontCameraAndWithVignette() {
        start(new Intent());
        // After xe, the HDR button xi is refused with toast jg; after xb switches to the front
        // camera it is refused with toast jf, and CameraPaths never records HDR as on.
        click(R.id.xe);
        click(R.id.xi);
        assertEquals(activity.getString(R.string.jg), ShadowToast.getTextOfLatestToast());
        click(R.id.xb);
        click(R.id.xi);
        assertEquals(activity.getString(R.string.jf), ShadowToast.getTextOfLatestToast());
        assertFalse(CameraPaths.isHdr());
    }

    // 6. collage and ratio

    @Test
    public void collageOfFourShotsIsOnePicture() {
        start(new Intent());
        // x9 opens the collage panel; child 3 of afe picks a layout and closes panel ke.
        click(R.id.x9);
        LinearLayout list = view(R.id.afe);
        list.getChildAt(3).performClick();
        idle(500);
        assertEquals(View.GONE, view(R.id.ke).getVisibility());
        assertTrue(page().isVisibleToUser());
        // The first three shots write nothing; the fourth writes one combined .jpg and starts
        // PictureViewActivity.
        for (int i = 0; i < 3; i++) {
            click(R.id.a6h);
        }
        assertEquals(0, saved(".jpg").size());
        click(R.id.a6h);
        assertEquals(1, saved(".jpg").size());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.image.PictureViewActivity", preview.getComponent().getClassName());
    }

    @Test
    public void collageSettingsAndSquareRatio() throws Exception {
        start(new Intent());
        click(R.id.x9);
        // afg turns the square ratio on, afj sets a collage delay of 2 and afk turns auto-save on,
        // each moving its button to state 1; back closes ke, and the next shot must have equal
        // width and height.
        click(R.id.afg);
        assertTrue(CameraPaths.isSquare());
        click(R.id.afj);
        assertEquals(2, AppPrefs.getCollageDelay());
        assertEquals(1, ((MultiToggleImageButton) view(R.id.afj)).getState());
        click(R.id.afk);
        assertTrue(AppPrefs.isCollageAutoSave());
        assertEquals(1, ((MultiToggleImageButton) view(R.id.afk)).getState());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, view(R.id.ke).getVisibility());
        click(R.id.a6h);
        Bitmap picture = decode(saved(".jpg").get(0));
        assertEquals(picture.getWidth(), picture.getHeight());
    }

    // 7. filters

    @Test
    public void filterBarChoosesAFilterForThePhoto() throws Exception {
        // installFilter adds a filter named Warm, so the bar a0k lists two entries, Original and
        // Warm.
        ImageEditActivityTest.installFilter("com.test.filter.warm", "Warm");
        start(new Intent());
        click(R.id.a6m);
        HorizontalListView list = view(R.id.a0k);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 selects Warm, which then shows in R.id.in and is returned by
        // getCurrentFilterName.
        list.performItemClick(null, 1, 1);
        idle(100);
        assertEquals("Warm", ((TextView) view(R.id.in)).getText().toString());
        assertEquals("Warm", page().getCurrentFilterName());
        click(R.id.xc);
        // While a filter is in use, HDR is refused with toast je.
        click(R.id.xi);
        assertEquals(activity.getString(R.string.je), ShadowToast.getTextOfLatestToast());
        assertFalse(CameraPaths.isHdr());
        // Tapping the selected entry again takes a picture, and its EXIF description records the
        // filter name.
        list.performItemClick(null, 1, 1);
        idle(1000);
        assertEquals("Warm", new ExifInterface(saved(".jpg").get(0).getPath())
                .getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        // Here horizontal swipes step through the filters, right back to Original and left to
        // Warm, instead of changing mode tabs as in tabsAndSwipesSwitchModes.
        swipe(300, 0);
        assertEquals("Original", page().getCurrentFilterName());
        swipe(-300, 0);
        assertEquals("Warm", page().getCurrentFilterName());
    }

    @Test
    public void randomFilterAndLongPressForOriginal() throws Exception {
        ImageEditActivityTest.installFilter("com.test.filter.warm", "Warm");
        start(new Intent());
        // With Warm the only installed filter, a6n's random pick is Warm; a long press resets to
        // Original.
        click(R.id.a6n);
        assertEquals("Warm", page().getCurrentFilterName());
        assertTrue(view(R.id.a6n).performLongClick());
        assertEquals("Original", page().getCurrentFilterName());
    }

    @Test
    public void withoutFiltersRandomOffersTheStore() {
        start(new Intent());
        // With no filters installed, a6n shows a dialog whose positive button starts StoreActivity
        // for a result.
        click(R.id.a6n);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.talsabex.camera.store.activity.StoreActivity", store.getComponent().getClassName());
    }

    @Test
    public void filterReturnedByTheStoreIsSelected() throws Exception {
        start(new Intent());
        click(R.id.a6m);
        // zu starts the store for a result with request code 1006; the filter is installed before
        // the result arrives, so the name "Warm" in extra_name can be resolved and selected.
        assertTrue(view(R.id.zu).performClick());
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1006, store.requestCode);
        ImageEditActivityTest.installFilter("com.test.filter.warm", "Warm");
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("extra_name", "Warm"));
        idle(500);
        assertEquals("Warm", page().getCurrentFilterName());
    }

    // 8. advanced parameters

    @Test
    public void swipeUpShowsExposureScale() {
        start(new Intent());
        // A 400 px swipe up opens the parameter view i8, whose child 2 is the exposure SeekBar
        // starting at progress 6.
        swipe(0, -400);
        ParameterAdvanceSettingView2 params = view(R.id.i8);
        assertTrue(params.isVisible());
        SeekBar exposure = (SeekBar) params.getChildAt(2);
        assertEquals(View.VISIBLE, exposure.getVisibility());
        assertEquals(6, exposure.getProgress());
        // One DPAD right step from 6 makes child 0 read string sf followed by ": 1".
        exposure.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(activity.getString(R.string.sf) + ": 1", ((TextView) params.getChildAt(0)).getText().toString());
    }

    // 9. stickers

    @Test
    public void placedStickerIsDrawnIntoThePhoto() throws Exception {
        start(new Intent());
        // a6k opens the sticker bar afn; clicking the first sticker places it on the fragment's
        // stickerCanvasView.
        click(R.id.a6k);
        StickBarView bar = view(R.id.afn);
        assertNotNull(bar);
        ViewGroup stickers = (ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
        stickers.getChildAt(0).performClick();
        idle(100);
        System.out.println("CANVAS " + page().stickerCanvasView.getWidth() + " " + page().stickerCanvasView.getBeans().get(0).rect);
        assertEquals(1, page().stickerCanvasView.getBeans().size());
        click(R.id.a6h);
        Bitmap picture = decode(saved(".jpg").get(0));
        // The test requires a red channel above 0x80 at the centre pixel of the saved photo and
        // takes that as the sticker drawn into it.
        int center = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue((center & 0xFF0000) > 0x800000);
    }

    // 10. zoom

    @Test
    public void zoomKeyShowsTheZoomBar() {
        start(new Intent());
        // The zoom key shows ahk; after 2.5 s with no further zoom it is hidden again.
        key(KeyEvent.KEYCODE_ZOOM_IN);
        assertEquals(View.VISIBLE, view(R.id.ahk).getVisibility());
        idle(2500);
        assertEquals(View.GONE, view(R.id.ahk).getVisibility());
    }

    // 11. gallery and settings

    @Test
    public void galleryAndSettingsOpenTheirScreens() {
        start(new Intent());
        // a6a opens PictureViewActivity; xj, reached once xc opens its row, opens
        // CameraSettingActivity.
        click(R.id.a6a);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.image.PictureViewActivity", next.getComponent().getClassName());
        click(R.id.xc);
        click(R.id.xj);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.activity.CameraSettingActivity", next.getComponent().getClassName());
    }

    // 12. capture for other apps

    @Test
    public void imageCaptureReturnsThePicture() {
        // An image-capture request ends after one shot with RESULT_OK and a "data" extra, and
        // writes nothing to the save folder.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(MainActivity.PAGE_CAMERA, activity.getCurrentPage());
        click(R.id.a6h);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("data"));
        assertEquals(0, saved(".jpg").size());

        // The gallery button then only shows toast mv.
        click(R.id.a6a);
        assertEquals(activity.getString(R.string.mv), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageCaptureWritesToTheOutput() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        // With EXTRA_OUTPUT, the picture is written to that file, which must decode as an image.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
        click(R.id.a6h);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(decode(out));
    }

    @Test
    public void videoCaptureReturnsTheVideo() {
        start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        // The first click starts recording and the second stops it; the activity must then be
        // finishing with a result intent whose data is non-null.
        click(R.id.a6i);
        click(R.id.a6i);
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void secureCameraFinishesOnScreenOff() {
        // A secure-camera launch marks the fragment secure; a screen-off broadcast must then
        // finish the activity.
        start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
        assertTrue(page().isSecure());
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertTrue(activity.isFinishing());
    }

    // 13. launch options and back

    @Test
    public void launchOptionsFromTheIntent() {
        // BEAUTY_ON sets xa to state 1 and CAMERA_FACING 1 opens camera 1; with both set, xb only
        // shows toast we.
        start(new Intent().putExtra("com.jb.zcamera.extra.BEAUTY_ON", true)
                .putExtra("com.jb.zcamera.extra.CAMERA_FACING", 1));
        assertEquals(1, ((MultiToggleImageButton) view(R.id.xa)).getState());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.xb);
        assertEquals(activity.getString(R.string.we), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOneLayerPerPress() {
        start(new Intent());
        click(R.id.xc);
        click(R.id.a6m);
        // Each back press returns true and closes one layer, starting with the second row xd;
        // after two presses the activity is still open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, view(R.id.xd).getVisibility());
        idle(1000);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(1000);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstUseHintGoesWithBackForGood() {
        // With the hint not yet shown, the first back press is consumed and marks it shown; the
        // next back press finishes the activity.
        AppPrefs.setHintShown(false);
        start(new Intent());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(AppPrefs.isHintShown());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    // errors

    @Test
    public void noCameraShowsAToastAndNoPicture() {
        // With no cameras registered, the page shows toast camera_unavailable and the shutter
        // saves nothing.
        ShadowCamera.clearCameraInfo();
        start(new Intent());
        assertEquals(activity.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
        click(R.id.a6h);
        assertEquals(0, saved(".jpg").size());
    }
}
