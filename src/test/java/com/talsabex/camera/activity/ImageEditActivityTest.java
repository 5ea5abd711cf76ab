/*
 * Drives ImageEditActivity end to end. Each test writes a solid-coloured JPEG, opens the editor on
 * it through an intent or a static starter, and works a tool with clicks, seek-bar drags and touch
 * events. After every step, frame advances the main looper 200 ms so posted and delayed work runs.
 * The Bitmap shown in hy is compared by identity: clicking i1 must leave the same object, and
 * clicking rl must swap in a new one. Under native graphics the tests also read pixels. The static
 * controller always belongs to the editor opened last.
 */
package com.talsabex.camera.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.filterstore.data.FilterRepository;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.image.edit.AdjustBarView;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.image.edit.CropBarView;
import com.talsabex.camera.image.edit.FilterBarView;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /**
     * Every call writes the same in.jpg in the cache directory, so each call overwrites the
     * previous file. The fill colour is what the later pixel checks compare against.
     */
    static Uri picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so colours read back can drift slightly; the channel checks allow a
            // delta of 3.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    static void frame() {
        // This moves the paused main looper's clock ahead by 200 ms and runs everything due by
        // then, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Every open call replaces this controller, so newIntent and the lifecycle steps reach the
     * editor opened most recently.
     */
    static org.robolectric.android.controller.ActivityController<ImageEditActivity> controller;

    static ImageEditActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ImageEditActivity.class, intent).setup();
        final ImageEditActivity activity = controller.get();
        final View adjust = activity.findViewById(R.id.a03);
        // a03 gets its click listener only after the editor finishes loading. If a03 is missing or
        // never gets one, the wait fails after 30 seconds.
        assertTrue(TestUtil.waitFor(() -> adjust != null && adjust.hasOnClickListeners()));
        frame();
        return activity;
    }

    static ImageEditActivity open() throws Exception {
        // By default the input is an 80 x 60 picture shared with ACTION_SEND.
        return open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, picture(80, 60)));
    }

    @Test
    public void sharedImageOpensOnFilterTab() throws Exception {
        ImageEditActivity activity = open();
        assertTrue(((CheckableImageView) activity.findViewById(R.id.zo)).isChecked());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hx).getVisibility());
    }

    @Test
    public void staticStarterOpensTheEditor() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The starter only asks the host to start the editor; the recorded intent is then opened
        // by hand.
        ImageEditActivity.startImageEditActivity(host, picture(80, 60), 0, 7, false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), started.getComponent().getClassName());
        ImageEditActivity activity = open(started);
        assertFalse(activity.isFinishing());

        // The function-edit starter must open the editor with a04 checked and the label showing
        // kr.
        ImageEditActivity.startImageEditActivityFunctionEdit(host, picture(80, 60), 0, false, 13);
        ImageEditActivity rotate = open(shadowOf(host).getNextStartedActivity());
        assertTrue(((CheckableImageView) rotate.findViewById(R.id.a04)).isChecked());
        assertEquals(rotate.getString(R.string.kr),
                ((TextView) rotate.findViewById(R.id.edit_inside_name)).getText().toString());
    }

    static Bitmap edited(ImageEditActivity activity) {
        // This throws if hy's drawable is not a BitmapDrawable. Tests compare the returned object
        // by identity to tell whether the image was kept or replaced.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.hy)).getDrawable()).getBitmap();
    }

    static void click(ImageEditActivity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // performClick returns true only when a click listener ran, so a view with no listener
        // also fails here.
        assertTrue(view.performClick());
        frame();
    }

    /** A finger drags the inside seek bar to the given fraction of its width. */
    static void drag(SeekBar bar, float fraction) {
        float y = bar.getHeight() / 2f;
        // x lies on the track between the paddings. For example, width 200, paddings 10 and 10 and
        // fraction 0.5 give 10 + 180 * 0.5 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all land on one point, 10 ms apart, so the thumb jumps straight to
        // that spot.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /** Installs one filter pack of that package and name. */
    public static void installFilter(String pkg, String name) throws Exception {
        File dir = FilterRepository.getInstance().getDir();
        dir.mkdirs();
        // The zip is named after the package and holds the pack config plus a 4 x 4 PNG. The name
        // goes between quotes as it is, so it must need no JSON escaping.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, pkg + ".zip")))) {
            zip.putNextEntry(new ZipEntry(DownloadManager.PACK_CONFIG));
            zip.write(("{\"name\":\"" + name + "\"}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("filter.png"));
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
    }

    @Test
    public void filterChoiceConfirmsIntoTheImage() throws Exception {
        installFilter("pack.warm", "Warm");
        ImageEditActivity activity = open();
        Bitmap before = edited(activity);
        FilterBarView bar = (FilterBarView) activity.findViewById(R.id.a0j);
        AdapterView<?> list = TestUtil.find(bar, AdapterView.class);
        // The installed pack is expected to be the last item in the list.
        int first = list.getAdapter().getCount() - 1;
        list.performItemClick(null, first, first);
        frame();
        SeekBar strength = (SeekBar) activity.findViewById(R.id.edit_inside_seekbar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
        // A newly chosen filter starts at strength 100, and dragging to half the track must lower
        // it.
        assertEquals(100, strength.getProgress());
        drag(strength, 0.5f);
        assertTrue(strength.getProgress() < 100);
        click(activity, R.id.rl);
        assertNotSame(before, edited(activity));
        // Once an edit has been confirmed, i2 must be enabled.
        assertTrue(activity.findViewById(R.id.i2).isEnabled());
    }

    @Test
    public void adjustConfirmReplacesAndCancelKeepsTheImage() throws Exception {
        ImageEditActivity activity = open();
        click(activity, R.id.a03);
        assertTrue(((CheckableImageView) activity.findViewById(R.id.a03)).isChecked());
        AdjustBarView bar = TestUtil.find(activity.getWindow().getDecorView(), AdjustBarView.class);
        // The first adjustment is dragged to 0.9 and cancelled, and the second is dragged to 0.2
        // and confirmed. The new Bitmap must differ from the one seen before the cancel.
        bar.getChildAt(0).performClick();
        frame();
        SeekBar slider = (SeekBar) activity.findViewById(R.id.edit_inside_seekbar);
        drag(slider, 0.9f);
        Bitmap before = edited(activity);
        click(activity, R.id.i1);

        bar.getChildAt(1).performClick();
        frame();
        drag(slider, 0.2f);
        click(activity, R.id.rl);
        assertNotSame(before, edited(activity));
        assertTrue(activity.findViewById(R.id.i2).isEnabled());
    }

    /** Taps save and waits until the editor closes. */
    static void save(final ImageEditActivity activity) throws Exception {
        // Each poll steps one frame, because the editor closes only after posted and delayed work
        // has run.
        click(activity, R.id.i2);
        assertTrue(TestUtil.waitFor(() -> {
            frame();
            return activity.isFinishing();
        }));
    }

    static void openTool(ImageEditActivity activity, int tool, int name) {
        // a04 is clicked before each tool, and afterwards the inside-name label must read the
        // given string.
        click(activity, R.id.a04);
        click(activity, tool);
        assertEquals(activity.getString(name),
                ((TextView) activity.findViewById(R.id.edit_inside_name)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolsCancelKeepAndConfirmReplaceTheImage() throws Exception {
        ImageEditActivity activity = open();
        int[][] tools = {{R.id.a89, R.string.k4}, {R.id.a8b, R.string.ko}};
        for (int[] tool : tools) {
            Bitmap before = edited(activity);
            openTool(activity, tool[0], tool[1]);
            click(activity, R.id.i1);
            assertSame(before, edited(activity));
            assertTrue(((CheckableImageView) activity.findViewById(R.id.a04)).isChecked());
            openTool(activity, tool[0], tool[1]);
            // Unlike rotate, doodle and stickers, these tools enable rl as soon as they open.
            assertTrue(activity.findViewById(R.id.rl).isEnabled());
            click(activity, R.id.rl);
            assertNotSame("tool " + tool[1], before, edited(activity));
        }
        // frame_m's white border, around the picture shrunk into it
        assertEquals(0xffffffff, edited(activity).getPixel(40, 1));
        // The centre keeps the picture's own red, within 3.
        assertEquals(0x33, android.graphics.Color.red(edited(activity).getPixel(40, 30)), 3);
    }

    @Test
    public void cropToSquareCropsTheBitmap() throws Exception {
        ImageEditActivity activity = open();
        Bitmap before = edited(activity);
        // The first pass picks the second crop option and cancels; the second pass picks it again
        // and confirms.
        for (int button : new int[] {R.id.i1, R.id.rl}) {
            openTool(activity, R.id.a84, R.string.kc);
            CropBarView bar = TestUtil.find(activity.getWindow().getDecorView(), CropBarView.class);
            bar.getChildAt(1).performClick();
            frame();
            click(activity, button);
        }
        assertNotSame(before, edited(activity));
        // Cutting an 80 x 60 picture to a square keeps the shorter side, giving 60 x 60.
        assertEquals(60, edited(activity).getWidth());
        assertEquals(60, edited(activity).getHeight());
    }

    @Test
    public void rotateTurnsThePicture() throws Exception {
        ImageEditActivity activity = open();
        Bitmap before = edited(activity);
        openTool(activity, R.id.zm, R.string.kr);
        click(activity, R.id.edit_rotate_right);
        click(activity, R.id.i1);
        assertSame(before, edited(activity));
        openTool(activity, R.id.zm, R.string.kr);
        // rl stays disabled until a rotation has been made.
        assertFalse(activity.findViewById(R.id.rl).isEnabled());
        click(activity, R.id.edit_rotate_right);
        assertTrue(activity.findViewById(R.id.rl).isEnabled());
        click(activity, R.id.rl);
        // One quarter turn swaps the sides, so 80 x 60 becomes 60 x 80.
        assertEquals(60, edited(activity).getWidth());
        assertEquals(80, edited(activity).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watermarkChoiceIsStoredAndSavedImageCarriesIt() throws Exception {
        ImageEditActivity activity = open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, picture(1080, 720)));
        click(activity, R.id.a0g);
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.a3_);
        // The grid must hold 8 cells; picking index 3 and confirming must store 3 under
        // pref_watermark_id.
        assertEquals(8, cells.getChildCount());
        cells.getChildAt(3).performClick();
        click(activity, R.id.rl);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_watermark_id", -1));

        // The sides are recorded before saving, because the decoded file must keep exactly these
        // sizes.
        int width = edited(activity).getWidth(), height = edited(activity).getHeight();
        save(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The media store keeps the picture where it files it: the saved file is the Uri's.
        File saved = new File(BitmapUtils.getPathFromUri(activity, shadowOf(activity).getResultIntent().getData()));
        // The saved name must start with zcamera- and contain .jpg; on failure the message shows
        // the actual name.
        assertTrue(saved.getName(), saved.getName().startsWith("zcamera-") && saved.getName().contains(".jpg"));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
        // watermark 3 (green 0x96) sits in the bottom-right corner; the picture's green is 0x66
        assertTrue(android.graphics.Color.green(out.getPixel(width / 10, height / 10)) < 0x80);
        // With integer arithmetic the samples fall at (108, 72) and at (1080 * 86 / 100, 720 * 91
        // / 100) = (928, 655).
        assertTrue(android.graphics.Color.green(out.getPixel(width * 86 / 100, height * 91 / 100)) > 0x80);
    }

    @Test
    public void backAsksBeforeDroppingAnEdit() throws Exception {
        ImageEditActivity activity = open();
        openTool(activity, R.id.zm, R.string.kr);
        click(activity, R.id.edit_rotate_left);
        click(activity, R.id.rl);
        // After a confirmed rotation, tapping yx must not finish the editor. It shows a dialog,
        // and the editor closes only after the positive button is clicked.
        click(activity, R.id.yx);
        assertFalse(activity.isFinishing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        // The failure message shows the button text and whether the dialog is still showing.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " " + dialog.isShowing(), activity.isFinishing());

        // A second editor with no edits must close at once on yx.
        ImageEditActivity untouched = open();
        click(untouched, R.id.yx);
        assertTrue(untouched.isFinishing());
    }

    /** A finger strokes the view across its middle, from one fraction of its width to another. */
    static void stroke(View canvas, float from, float to) {
        float w = canvas.getWidth(), h = canvas.getHeight();
        long t = SystemClock.uptimeMillis();
        // The stroke runs through the vertical middle. For example, width 200 from 0.25 to 0.75
        // goes down at 50, moves through 100 and lifts at 150.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, h / 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * (from + to) / 2, h / 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * to, h / 2, 0));
        frame();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doodleAndTextAreDrawnIn() throws Exception {
        ImageEditActivity activity = open();
        Bitmap before = edited(activity);
        openTool(activity, R.id.a88, R.string.ke);
        stroke(activity.findViewById(R.id.a09), 0.25f, 0.75f);
        click(activity, R.id.i1);
        assertSame(before, edited(activity));

        openTool(activity, R.id.a88, R.string.ke);
        // rl stays disabled until something has been drawn.
        assertFalse(activity.findViewById(R.id.rl).isEnabled());
        stroke(activity.findViewById(R.id.a09), 0.25f, 0.75f);
        assertTrue(activity.findViewById(R.id.rl).isEnabled());
        // The eraser retraces the left half of the stroke, from 0.25 to 0.5.
        click(activity, R.id.edit_doodle_eraser);
        stroke(activity.findViewById(R.id.a09), 0.25f, 0.5f);
        click(activity, R.id.rl);
        Bitmap drawn = edited(activity);
        // x 50 lies on the part that was stroked but not erased, so it must be pure red. x 30 lies
        // on the erased part, so it keeps the picture's red within 3.
        assertEquals(0xffff0000, drawn.getPixel(50, 30));
        assertEquals(0x33, android.graphics.Color.red(drawn.getPixel(30, 30)), 3);

        openTool(activity, R.id.a88, R.string.ke);
        // Mosaic strokes the same span and must again yield a new Bitmap on confirm.
        click(activity, R.id.edit_doodle_mosaic);
        stroke(activity.findViewById(R.id.a09), 0.25f, 0.75f);
        click(activity, R.id.rl);
        assertNotSame(drawn, edited(activity));

        openTool(activity, R.id.a8_, R.string.kz);
        ((TextView) activity.findViewById(R.id.edit_text_input)).setText("Hello");
        click(activity, R.id.edit_text_add);
        // Adding text leaves the shown Bitmap alone; only rl replaces it.
        before = edited(activity);
        click(activity, R.id.i1);
        assertSame(before, edited(activity));
        openTool(activity, R.id.a8_, R.string.kz);
        ((TextView) activity.findViewById(R.id.edit_text_input)).setText("Hello");
        click(activity, R.id.edit_text_add);
        assertTrue(activity.findViewById(R.id.rl).isEnabled());
        click(activity, R.id.rl);
        assertNotSame(before, edited(activity));
    }

    @Test
    public void blurModesTakeTheSliderAndConfirmReplacesTheImage() throws Exception {
        ImageEditActivity activity = open();
        openTool(activity, R.id.a89, R.string.k4);
        com.talsabex.camera.ui.AdjustGPUImageView gpu =
                (com.talsabex.camera.ui.AdjustGPUImageView) activity.findViewById(R.id.hx);
        click(activity, R.id.edit_blur_radial);
        assertTrue(gpu.isSelectiveBlurEnable());
        SeekBar slider = (SeekBar) activity.findViewById(R.id.edit_inside_seekbar);
        // Radial blur starts the slider at 25.
        assertEquals(25, slider.getProgress());
        drag(slider, 0.8f);
        // The blur size follows progress / 25, so progress 80 gives 3.2, checked within 0.01.
        assertEquals(slider.getProgress() / 25f, ((com.jb.zcamera.imagefilter.filter.GPUImageSelectiveBlurFilter)
                gpu.getFilter()).getBlurSize(), 0.01f);
        click(activity, R.id.edit_blur_linear);
        assertTrue(gpu.isTiltShiftEnable());
        Bitmap before = edited(activity);
        click(activity, R.id.rl);
        assertNotSame(before, edited(activity));
        // After confirming, tilt-shift must be switched off again.
        assertFalse(gpu.isTiltShiftEnable());
    }

    @Test
    public void editFromAnotherAppIgnoresDegreeAndSavesIntoShare() throws Exception {
        ImageEditActivity activity = open(new Intent(Intent.ACTION_EDIT)
                .setDataAndType(picture(80, 60), "image/jpeg").putExtra("degree", 90));
        // A width of 80 shows the degree extra of 90 was not applied on open.
        assertEquals(80, edited(activity).getWidth());
        openTool(activity, R.id.zm, R.string.kr);
        click(activity, R.id.edit_rotate_right);
        click(activity, R.id.rl);
        save(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After saving, this editor also starts PictureViewActivity.
        assertEquals(com.talsabex.camera.image.PictureViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAndPublishStartersFollowSaveWithTheirScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivityAndPublish(host, picture(80, 60), 0, false, 5);
        ImageEditActivity publish = open(shadowOf(host).getNextStartedActivity());
        // The publish editor saves without any edit and must then start ConfirmReleaseActivity.
        save(publish);
        Intent release = shadowOf(publish).getNextStartedActivity();
        assertEquals(com.talsabex.camera.community.activity.ConfirmReleaseActivity.class.getName(),
                release.getComponent().getClassName());

        ImageEditActivity.startImageEditActivityAndShare(host, picture(80, 60), 0, false);
        ImageEditActivity share = open(shadowOf(host).getNextStartedActivity());
        openTool(share, R.id.zm, R.string.kr);
        click(share, R.id.edit_rotate_right);
        click(share, R.id.rl);
        click(share, R.id.i2);
        // A ProgressDialog is itself an AlertDialog, so the poll excludes it to wait for the other
        // notice.
        assertTrue(TestUtil.waitFor(() -> {
            frame();
            android.app.Dialog notice = ShadowAlertDialog.getLatestAlertDialog();
            return notice != null && notice.isShowing() && !(notice instanceof android.app.ProgressDialog);
        }));
        // The share editor must stay open while the notice shows and finish only once it is
        // dismissed.
        assertFalse(share.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        frame();
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareModeSharesAnUneditedPictureWithNoWatermark() throws Exception {
        // commit writes synchronously, so the editor reads 0 as soon as it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_watermark_id", 0).commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivityAndShare(host, picture(80, 60), 0, false);
        ImageEditActivity share = open(shadowOf(host).getNextStartedActivity());
        click(share, R.id.i2);
        // With no edit and watermark 0, i2 must be disabled after the click.
        assertFalse(share.findViewById(R.id.i2).isEnabled());
    }

    /** A sticker pack of two red squares installed, the editor opened by GoToAddEmoji on it. */
    static ImageEditActivity openOnHearts(Activity host) throws Exception {
        File dir = com.talsabex.camera.filterstore.download.DownloadManager.getPackDir("sticker");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.hearts.zip")))) {
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write("{\"packagename\":\"pack.hearts\",\"name\":\"Hearts\"}".getBytes("UTF-8"));
            // The loop writes sizes 7 then 9, so the pack holds exactly two red squares, s7.png
            // first.
            for (int size = 7; size <= 9; size += 2) {
                zip.putNextEntry(new ZipEntry("s" + size + ".png"));
                Bitmap sticker = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                sticker.eraseColor(0xffff0000);
                sticker.compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
        }
        ImageEditActivity.startImageEditActivityGoToAddEmoji(host, picture(80, 60), 0, false, "pack.hearts");
        ImageEditActivity activity = open(shadowOf(host).getNextStartedActivity());
        assertTrue(((CheckableImageView) activity.findViewById(R.id.a04)).isChecked());
        assertEquals(activity.getString(R.string.ku),
                ((TextView) activity.findViewById(R.id.edit_inside_name)).getText().toString());
        final AdapterView<?> panel = (AdapterView<?>) activity.findViewById(R.id.edit_emoji_panel);
        assertTrue(TestUtil.waitFor(() -> {
            frame();
            // Stickers load after open returns, so the panel is polled until both are present.
            return panel.getAdapter() != null && panel.getAdapter().getCount() == 2;
        }));
        return activity;
    }

    @Test
    public void goToAddEmojiOpensTheInstalledPackAndAStickerIsDrawnIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity activity = openOnHearts(host);
        AdapterView<?> panel = (AdapterView<?>) activity.findViewById(R.id.edit_emoji_panel);
        // A width of 7 shows the panel keeps the zip's order.
        assertEquals(7, ((Bitmap) panel.getAdapter().getItem(0)).getWidth());
        Bitmap before = edited(activity);
        panel.performItemClick(null, 0, 0);
        frame();
        click(activity, R.id.i1);
        assertSame(before, edited(activity));
        openTool(activity, R.id.a85, R.string.ku);
        panel.performItemClick(null, 0, 0);
        frame();
        assertTrue(activity.findViewById(R.id.rl).isEnabled());
        click(activity, R.id.rl);
        assertNotSame(before, edited(activity));

        // the store hands the pack to an editor already open on the filter tab
        final ImageEditActivity open = open();
        ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(host, "pack.hearts");
        // The intent is delivered to the editor that is already running rather than starting
        // another.
        controller.newIntent(shadowOf(host).getNextStartedActivity());
        frame();
        assertEquals(open.getString(R.string.ku),
                ((TextView) open.findViewById(R.id.edit_inside_name)).getText().toString());
        final AdapterView<?> stickers = (AdapterView<?>) open.findViewById(R.id.edit_emoji_panel);
        assertTrue(TestUtil.waitFor(() -> {
            frame();
            return stickers.getAdapter() != null && stickers.getAdapter().getCount() == 2;
        }));
    }

    /** One touch event on the sticker canvas at a point of the picture. */
    static void touch(ImageView canvas, int action, float x, float y) {
        float[] p = {x, y};
        // The image matrix maps picture pixels to drawing space inside the padding, so the padding
        // is added to get view coordinates for the touch.
        canvas.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0] + canvas.getPaddingLeft(),
                p[1] + canvas.getPaddingTop(), 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerMovesScalesAndIsDeleted() throws Exception {
        ImageEditActivity activity = openOnHearts(Robolectric.buildActivity(Activity.class).setup().get());
        AdapterView<?> panel = (AdapterView<?>) activity.findViewById(R.id.edit_emoji_panel);
        panel.performItemClick(null, 0, 0);
        frame();
        // the sticker is a third of the picture wide (26.7 px) in its middle (40, 30)
        ImageView canvas = (ImageView) activity.findViewById(R.id.ii);
        touch(canvas, MotionEvent.ACTION_DOWN, 40, 30);
        // This moves the sticker 20 to the right, so its middle is now at (60, 30).
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 30);
        touch(canvas, MotionEvent.ACTION_UP, 60, 30);
        // its bottom-right handle pulled out to twice the distance from its middle
        touch(canvas, MotionEvent.ACTION_DOWN, 73.3f, 43.3f);
        touch(canvas, MotionEvent.ACTION_MOVE, 86.6f, 56.6f);
        touch(canvas, MotionEvent.ACTION_UP, 86.6f, 56.6f);
        click(activity, R.id.rl);
        Bitmap drawn = edited(activity);
        // At double size, half the side is about 26.7, so the sticker spans about 33 to 87 across
        // and 3 to 57 down. (36, 30) and (60, 55) fall inside it; (20, 30) falls outside and keeps
        // the picture's red.
        assertEquals(0xffff0000, drawn.getPixel(36, 30));
        assertEquals(0xffff0000, drawn.getPixel(60, 55));
        assertEquals(0x33, android.graphics.Color.red(drawn.getPixel(20, 30)), 3);

        openTool(activity, R.id.a85, R.string.ku);
        // The new sticker again sits in the middle, so its top-left handle is at (40 - 13.3, 30 -
        // 13.3).
        panel.performItemClick(null, 0, 0);
        frame();
        assertTrue(activity.findViewById(R.id.rl).isEnabled());
        // its top-left handle deletes it
        touch(canvas, MotionEvent.ACTION_DOWN, 26.7f, 16.7f);
        touch(canvas, MotionEvent.ACTION_UP, 26.7f, 16.7f);
        frame();
        // With its only sticker deleted, rl must be disabled again.
        assertFalse(activity.findViewById(R.id.rl).isEnabled());
    }

    @Test
    public void privateImageIsDecryptedToEditAndSavedEncrypted() throws Exception {
        // A private-box key built from a SHA-256 digest is saved before anything is encrypted.
        com.talsabex.camera.gallery.encrypt.EncryptionManager.getInstance().saveKey(
                new com.talsabex.camera.gallery.privatebox.PrivateBoxKey(true,
                        java.security.MessageDigest.getInstance("SHA-256").digest("1234".getBytes("UTF-8"))));
        File plain = new File(picture(80, 60).getPath());
        final Uri[] boxed = new Uri[1];
        // boxed[0] is read right after encryptFile returns, so the test needs onComplete to have
        // run by then. Otherwise the editor opens on a null Uri.
        com.talsabex.camera.gallery.encrypt.EncryptedFileManager.encryptFile(null, plain.getPath(), "one",
                "image/jpeg", plain.length(), 80, 60, 0, new com.talsabex.camera.gallery.encrypt.EncryptCallback() {
                    @Override
                    public void onComplete(Uri source, Uri result) {
                        boxed[0] = result;
                    }
                });
        ImageEditActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .setData(boxed[0]).putExtra("isPrivate", true));
        assertEquals(80, edited(activity).getWidth());
        // leaving the app arms the PIN screen for the return
        shadowOf((android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE))
                .setProcesses(new java.util.ArrayList<android.app.ActivityManager.RunningAppProcessInfo>());
        // With no running processes reported, a full pause, stop, restart and resume cycle must
        // make the editor start ConfirmPasswordActivity.
        controller.pause().stop().restart().resume();
        assertEquals(com.talsabex.camera.gallery.view.ConfirmPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        openTool(activity, R.id.zm, R.string.kr);
        click(activity, R.id.edit_rotate_right);
        click(activity, R.id.rl);
        save(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getData().getPath();
        // The result must be an encrypted file, and decrypting it must give the rotated 60 x 80
        // picture.
        assertTrue(saved, com.talsabex.camera.gallery.encrypt.EncryptedFileManager.isEncryptedFile(saved));
        byte[] data = com.talsabex.camera.gallery.encrypt.EncryptedFileManager.decryptBytes(saved);
        Bitmap out = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(60, out.getWidth());
        assertEquals(80, out.getHeight());
    }

    @Test
    public void filterFromTheStoreIsSelectedOnReturn() throws Exception {
        // With default settings the list's first item opens the store.
        ImageEditActivity activity = open();
        AdapterView<?> list = TestUtil.find(activity.findViewById(R.id.a0j), AdapterView.class);
        list.performItemClick(null, 0, 0);
        frame();
        // Clicking list item 0 must start an activity for result with request code 1006.
        org.robolectric.shadows.ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1006, store.requestCode);
        // The pack is installed before the result arrives, so the returned package can be found.
        installFilter("pack.cool", "Cool");
        Bitmap before = edited(activity);
        // The result names the pack by name and package. The editor must select it at strength 100
        // with rl shown.
        shadowOf(activity).receiveResult(store.intent, 123,
                new Intent().putExtra("extra_name", "Cool").putExtra("extra_package_name", "pack.cool"));
        frame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.edit_inside_seekbar)).getProgress());
        com.talsabex.camera.image.edit.FilterAdapter adapter = (com.talsabex.camera.image.edit.FilterAdapter) list.getAdapter();
        assertEquals("Cool", adapter.getFilter(adapter.getSelectedPosition()).getName());
        click(activity, R.id.rl);
        assertNotSame(before, edited(activity));
    }

    @Test
    public void mirrorMagazineAndPipConfirmGiveTheirPicture() throws Exception {
        final ImageEditActivity activity = open();
        int[][] tools = {{R.id.zn, R.string.kp}, {R.id.a8c, R.string.x4}, {R.id.a8a, R.string.kq}};
        for (int[] tool : tools) {
            Bitmap before = edited(activity);
            openTool(activity, tool[0], tool[1]);
            click(activity, R.id.i1);
            assertSame(before, edited(activity));
            openTool(activity, tool[0], tool[1]);
            if (tool[0] == R.id.a8a) {
                // For a8a, rl is clicked only once PipProcessView's private foreground field on
                // a93, read by reflection, is non-null.
                final java.lang.reflect.Field window = com.talsabex.camera.pip.activity.pip.view.PipProcessView.class
                        .getDeclaredField("foreground");
                window.setAccessible(true);
                assertTrue(TestUtil.waitFor(() -> {
                    try {
                        return window.get(activity.findViewById(R.id.a93)) != null;
                    } catch (IllegalAccessException e) {
                        // A reflection failure ends the test as an assertion error.
                        throw new AssertionError(e);
                    }
                }));
            }
            click(activity, R.id.rl);
            assertNotSame("tool " + tool[1], before, edited(activity));
        }
    }
}
