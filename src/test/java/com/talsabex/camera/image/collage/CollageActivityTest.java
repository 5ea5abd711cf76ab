/*
 * Drives CollageActivity under Robolectric using generated PNG pictures. The helpers write each
 * picture into the cache and pass it in through IMAGE_DATA. They then wait for mSourceBitmaps and
 * step the paused main looper so layout and posted clicks complete before assertions. The tests
 * reach views by resource id and often by child index, so they depend on the inflated layouts
 * keeping their order of children. Raw touch events cover taps and long-press drags. Started
 * activities and delivered results stand in for the picker and the screens opened after saving.
 */
package com.talsabex.camera.image.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.activity.ImageEditActivityTest;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.collage.view.CollageRelativeLayout;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

    /**
     * Writes a width-by-height PNG filled with one colour into the app cache as name.png. It
     * returns a bean carrying both the file path and the file Uri. Reusing a name overwrites the
     * earlier file.
     */
    static BitmapBean picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapBean bean = new BitmapBean();
        bean.mPath = file.getPath();
        bean.mUri = Uri.fromFile(file);
        return bean;
    }

    static CollageActivity open(int count) throws Exception {
        return open(count, new Intent());
    }

    /**
     * Each picture gets its own width, 40 + 10·i by 30, so two pictures are 40x30 and 50x30.
     * mSourceBitmaps may still be null right after setup, so this polls for it and then idles one
     * frame before callers read views.
     */
    static CollageActivity open(int count, Intent intent) throws Exception {
        ArrayList<BitmapBean> beans = new ArrayList<BitmapBean>();
        for (int i = 0; i < count; i++) {
            beans.add(picture("p" + i, 40 + 10 * i, 30));
        }
        intent.putParcelableArrayListExtra(CollageActivity.IMAGE_DATA, beans);
        final CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        assertTrue(TestUtil.waitFor(() -> activity.mSourceBitmaps != null));
        frame();
        return activity;
    }

    /**
     * The main looper is paused in these tests. Idling 100 ms runs queued tasks and delayed ones
     * due within that window, enough for a layout pass and posted clicks.
     */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Down time and event time are both now, and x and y are in the view's own frame, so (5,5) is
     * near its top-left corner.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A DOWN and UP at one point read as a click. The frame afterwards runs the click the view
     * posts on release.
     */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        frame();
    }

    static View findText(View root, String text) {
        return TestUtil.find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    @Test
    public void noImagesFinishes() {
        // With no IMAGE_DATA extra there is nothing to lay out, and the activity must already be
        // finishing once setup returns.
        Activity activity = Robolectric.buildActivity(CollageActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensThePicturesInTheFirstLayoutAndChangesRatio() throws Exception {
        CollageActivity activity = open(2);
        // z8 holds one child per picture and starts square before any ratio is chosen.
        CollageRelativeLayout layout = activity.findViewById(R.id.z8);
        assertEquals(2, layout.getChildCount());
        assertEquals(layout.getWidth(), layout.getHeight());
        // The ratio option is found by its label inside zb. After one frame, width over height
        // must be 16/9 ≈ 1.78 within 0.02.
        findText(activity.findViewById(R.id.zb), "16:9").performClick();
        frame();
        assertEquals(16f / 9, layout.getWidth() / (float) layout.getHeight(), 0.02f);
    }

    @Test
    public void frameSpacingAndMagazineTabs() throws Exception {
        CollageActivity activity = open(3);
        ViewGroup layout = activity.findViewById(R.id.z8);
        int left = layout.getChildAt(0).getLeft();
        activity.findViewById(R.id.zr).performClick();
        frame();
        assertEquals(View.GONE, activity.findViewById(R.id.zb).getVisibility());
        // This lookup goes by index: child 2 of za, its child 1, then that view's child 1.
        // Reordering those layouts breaks it.
        ViewGroup frameBar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.za)).getChildAt(2);
        SeekBar spacing = (SeekBar) ((ViewGroup) frameBar.getChildAt(1)).getChildAt(1);
        // The listener is called directly with progress 80 and fromUser true, without moving the
        // bar. Wider spacing must push the first cell right of its recorded left edge.
        shadowOf(spacing).getOnSeekBarChangeListener().onProgressChanged(spacing, 80, true);
        frame();
        assertTrue(layout.getChildAt(0).getLeft() > left);
        // z1 shows z9, which fills with one child per picture (three here) while z8 is hidden.
        activity.findViewById(R.id.z1).performClick();
        final ViewGroup magazine = activity.findViewById(R.id.z9);
        assertTrue(TestUtil.waitFor(() -> magazine.getChildCount() == 3));
        assertEquals(View.VISIBLE, magazine.getVisibility());
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void cellMenuReplacesThePicture() throws Exception {
        final CollageActivity activity = open(2);
        ViewGroup layout = activity.findViewById(R.id.z8);
        tap(layout.getChildAt(1));
        assertEquals(View.VISIBLE, activity.mPopMenu.getVisibility());
        // zm then zl lead to a picker started for a result with REQUEST_CODE_CHANGE_IMAGE.
        activity.findViewById(R.id.zm).performClick();
        activity.findViewById(R.id.zl).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CollageActivity.REQUEST_CODE_CHANGE_IMAGE, picker.requestCode);
        // Replacement happens after the result arrives, so the old bitmap is kept and the slot is
        // polled until it holds a different object. A width of 20 shows it came from the new file.
        final Bitmap old = activity.mSourceBitmaps.get(1);
        Intent result = new Intent().putExtra(CollageActivity.IMAGE_DATA, picture("new", 20, 20));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertTrue(TestUtil.waitFor(() -> activity.mSourceBitmaps.get(1) != old));
        assertEquals(20, activity.mSourceBitmaps.get(1).getWidth());
    }

    @Test
    public void dragSwapsTwoCells() throws Exception {
        CollageActivity activity = open(2);
        ViewGroup layout = activity.findViewById(R.id.z8);
        View first = layout.getChildAt(0);
        Bitmap a = activity.mSourceBitmaps.get(0);
        Bitmap b = activity.mSourceBitmaps.get(1);
        // The press is held past the long-press timeout, plus a 50 ms margin, before the move
        // starts.
        touch(first, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Coordinates are relative to the first cell, so the target is the second cell's left + 5
        // − the first cell's left. With cells at 0 and 200 that is 205.
        float dx = layout.getChildAt(1).getLeft() + 5 - first.getLeft();
        touch(first, MotionEvent.ACTION_MOVE, dx, 5);
        touch(first, MotionEvent.ACTION_UP, dx, 5);
        frame();
        assertSame(b, activity.mSourceBitmaps.get(0));
        assertSame(a, activity.mSourceBitmaps.get(1));
    }

    @Test
    public void filterConfirmOrCancelReturnsToTheCells() throws Exception {
        CollageActivity activity = open(2);
        ViewGroup layout = activity.findViewById(R.id.z8);
        // Slot 1 is never given a filter here. Its bitmap object must survive both the confirm
        // path and the cancel path.
        Bitmap before = activity.mSourceBitmaps.get(1);
        tap(layout.getChildAt(0));
        // zo opens the filter bar for the tapped cell and hides yw. rl confirms without picking a
        // filter and must bring yw back; i1 below must do the same.
        activity.findViewById(R.id.zo).performClick();
        frame();
        assertEquals(View.GONE, activity.findViewById(R.id.yw).getVisibility());
        activity.findViewById(R.id.rl).performClick();
        frame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yw).getVisibility());
        tap(layout.getChildAt(1));
        assertEquals(View.VISIBLE, activity.mPopMenu.getVisibility());
        activity.findViewById(R.id.zo).performClick();
        activity.findViewById(R.id.i1).performClick();
        frame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yw).getVisibility());
        assertSame(before, activity.mSourceBitmaps.get(1));
    }

    /** Picks the installed filter for the selected cell and confirms it. */
    static void filter(CollageActivity activity) {
        // The last adapter position, count − 1, is clicked, which is where the freshly installed
        // filter is expected to sit. rl then confirms.
        activity.findViewById(R.id.zo).performClick();
        AdapterView<?> list = TestUtil.find(TestUtil.find(activity.findViewById(R.id.za),
                com.talsabex.camera.image.collage.view.CollageFilterBarView.class), AdapterView.class);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        activity.findViewById(R.id.rl).performClick();
        frame();
    }

    @Test
    public void aSingleFilteredPictureStaysFilteredInBothModes() throws Exception {
        ImageEditActivityTest.installFilter("pack.warm", "Warm");
        CollageActivity activity = open(1);
        CollageRelativeLayout classic = activity.findViewById(R.id.z8);
        Bitmap before = activity.mSourceBitmaps.get(0);
        tap(classic.getChildAt(0));
        filter(activity);
        // Filtering must put a new bitmap object into the slot, not change the old one.
        assertNotSame(before, activity.mSourceBitmaps.get(0));
        // The picture is filtered again from z9. After yy, tapping the z8 cell must show the
        // latest slot bitmap, so an edit made in one mode reaches the other.
        activity.findViewById(R.id.z1).performClick();
        final ViewGroup magazine = activity.findViewById(R.id.z9);
        assertTrue(TestUtil.waitFor(() -> magazine.getChildCount() == 1));
        tap(magazine.getChildAt(0));
        filter(activity);
        activity.findViewById(R.id.yy).performClick();
        tap(classic.getChildAt(0));
        assertSame(activity.mSourceBitmaps.get(0), classic.getCurrentSourceBitmap());
    }

    @Test
    public void saveWritesTheCollageAndOpensIt() throws Exception {
        final CollageActivity activity = open(2);
        View layout = activity.findViewById(R.id.z8);
        // Each poll idles 500 ms until the activity finishes. The next started activity then
        // carries the saved image's Uri.
        activity.findViewById(R.id.i2).performClick();
        assertTrue(TestUtil.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.isFinishing();
        }));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertNotNull(preview);
        String path = BitmapUtils.getPathFromUri(activity, preview.getData());
        // The name prefix and a decoded size equal to z8's width and height show the collage is
        // written at its on-screen size.
        assertTrue(new File(path).getName().startsWith("zcamera-"));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(layout.getWidth(), bitmap.getWidth());
        assertEquals(layout.getHeight(), bitmap.getHeight());
    }

    @Test
    public void closeAsksBeforeLeaving() throws Exception {
        CollageActivity activity = open(1);
        // yx shows an AlertDialog. Its negative button keeps the activity, and its positive button
        // finishes it.
        activity.findViewById(R.id.yx).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frame();
        assertTrue(!activity.isFinishing());
        activity.findViewById(R.id.yx).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareModeSavesAndOpensPublishing() throws Exception {
        // The share flag turns on share mode, and topic id 7 must reach the next screen as
        // topicId.
        Intent intent = new Intent().putExtra("com.jb.zcamera.extra.IS_NEED_SHARE", true)
                .putExtra("com.jb.zcamera.extra.TOPIC_ID", 7);
        final CollageActivity activity = open(2, intent);
        // zs opens a bar whose row is child 3 of za. Clicking child 1 of that row's first child
        // must give z8 a new background Drawable.
        activity.findViewById(R.id.zs).performClick();
        frame();
        View layout = activity.findViewById(R.id.z8);
        android.graphics.drawable.Drawable before = layout.getBackground();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.za)).getChildAt(3);
        ((ViewGroup) row.getChildAt(0)).getChildAt(1).performClick();
        assertNotSame(before, layout.getBackground());
        // In share mode, saving starts ConfirmReleaseActivity with the topic id and the path of a
        // written file, rather than a viewer Uri.
        activity.findViewById(R.id.i2).performClick();
        assertTrue(TestUtil.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.isFinishing();
        }));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.community.activity.ConfirmReleaseActivity", next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("topicId", 0));
        assertTrue(new File(next.getStringExtra("path")).isFile());
    }
}
