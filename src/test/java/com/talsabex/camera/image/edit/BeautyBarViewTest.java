/*
 * Opens ImageEditActivity on an 80x80 checkerboard PNG, enters the beauty bar and drives each
 * tool. The GPU view's first image is kept as source. Later results are compared with it by
 * identity, by single pixels, or by noise, the red difference between two neighbouring centre
 * pixels. Tools whose result appears later are awaited by polling the looper. Seek bars and
 * painting views receive raw touch sequences from drag. rl and i1 act first inside an open tool
 * and then at the bar's own level.
 */
package com.talsabex.camera.image.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jb.zcamera.imagefilter.filter.GPUImageToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;
import com.talsabex.camera.TestUtil;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.image.beauty.BigEyesView;
import com.talsabex.camera.image.beauty.TailImageView;
import com.talsabex.camera.image.hair.Color_view;
import com.talsabex.camera.image.lip.LipView;
import com.talsabex.camera.ui.AdjustGPUImageView;
import com.talsabex.camera.ui.HorizontalListView;
import com.ygy.mini.two.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's beauty tools, opened from its beauty button. */
@RunWith(RobolectricTestRunner.class)
public class BeautyBarViewTest {

    private ImageEditActivity activity;
    private BeautyBarView bar;
    private AdjustGPUImageView gpu;
    private Bitmap source;

    @Before
    public void openBeauty() throws Exception {
        // Pixels whose x + y is even get the base colour plus 8 in each channel, the rest minus 8,
        // so neighbours differ by 16 per channel.
        int[] px = new int[80 * 80];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xffdca88c + ((i % 80 + i / 80) % 2 == 0 ? 0x080808 : -0x080808);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(px, 80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))
                .setClass(RuntimeEnvironment.getApplication(), ImageEditActivity.class);
        activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        gpu = (AdjustGPUImageView) activity.findViewById(R.id.hx);
        // The GPU view loads the picture after setup. That first bitmap is kept as source for
        // identity and pixel checks.
        assertTrue(TestUtil.waitFor(() -> gpu.getGPUImage().getImage() != null));
        source = gpu.getGPUImage().getImage();
        // a04 then a86 reach the beauty bar, shown by the title Beauty. The bar is found as the
        // parent of a1r.
        activity.findViewById(R.id.a04).performClick();
        activity.findViewById(R.id.a86).performClick();
        idle(0);
        assertEquals("Beauty", ((android.widget.TextView) activity.findViewById(R.id.edit_inside_name)).getText().toString());
        bar = (BeautyBarView) activity.findViewById(R.id.a1r).getParent();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls, idling 200 ms per round, until rl is enabled again and the GPU view holds a bitmap
     * other than source.
     */
    private boolean waitShown() throws InterruptedException {
        return TestUtil.waitFor(() -> {
            idle(200);
            return activity.findViewById(R.id.rl).isEnabled() && gpu.getGPUImage().getImage() != source;
        });
    }

    /**
     * Points are x,y pairs. The first becomes DOWN, the last UP and those between MOVE, at times t
     * + i. One pair gives only a DOWN with no UP, and two equal pairs make a tap.
     */
    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0));
        }
    }

    /**
     * (40,40) has an even sum and (41,40) an odd one. On the source this gives |228 − 212| = 16,
     * and smoothing must lower it.
     */
    private static int noise(Bitmap b) {
        return Math.abs(((b.getPixel(40, 40) >> 16) & 255) - ((b.getPixel(41, 40) >> 16) & 255));
    }

    private Bitmap edited() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.hy)).getDrawable()).getBitmap();
    }

    @Test
    public void oneKeyBeautySmoothsAndConfirmKeepsIt() throws Exception {
        // a1t starts processing, and rl stays disabled until the result is shown.
        activity.findViewById(R.id.a1t).performClick();
        assertFalse(activity.findViewById(R.id.rl).isEnabled());
        assertTrue(waitShown());
        assertTrue(noise(gpu.getGPUImage().getImage()) < noise(source));
        int before = noise(source);
        // The first rl returns to the a1r panel. The second commits the edit, so the hy image must
        // be smoother than the source's 16.
        activity.findViewById(R.id.rl).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a1r).getVisibility());
        activity.findViewById(R.id.rl).performClick();
        assertTrue(noise(edited()) < before);
    }

    @Test
    public void smoothRunsAgainAtTheReleasedStrength() throws Exception {
        activity.findViewById(R.id.a1u).performClick();
        assertTrue(waitShown());
        int at50 = noise(gpu.getGPUImage().getImage());
        SeekBar seekBar = (SeekBar) bar.findViewById(R.id.hg);
        // A tap on the seek bar's last pixel sets progress 100. The bar is disabled while that
        // strength runs, and the stronger pass must leave less noise than the first.
        drag(seekBar, seekBar.getWidth() - 1, 5, seekBar.getWidth() - 1, 5);
        assertEquals(100, seekBar.getProgress());
        assertFalse(seekBar.isEnabled());
        assertTrue(waitShown());
        assertTrue(noise(gpu.getGPUImage().getImage()) < at50);
    }

    /** The seek bar of the open panel (several panels name theirs hg). */
    private SeekBar seek() {
        // a21's children are the panels. The first visible one supplies its hg bar, and null means
        // no panel is open.
        ViewGroup panels = (ViewGroup) bar.findViewById(R.id.a21);
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (panels.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (SeekBar) panels.getChildAt(i).findViewById(R.id.hg);
            }
        }
        return null;
    }

    @Test
    public void whitenAndSkinToneDriveTheirFilters() {
        activity.findViewById(R.id.a1v).performClick();
        // setProgress fires the listener. At 100 the tone curve's second composite control point
        // has y 0.75, and confirming stores a current bitmap on the bar.
        seek().setProgress(100);
        assertEquals(0.75f, ((GPUImageToneCurveFilter) gpu.getFilter()).getRgbCompositeControlPoints()[1].y, 0.001f);
        activity.findViewById(R.id.rl).performClick();
        assertNotNull(bar.getCurrentBitmap());
        activity.findViewById(R.id.a1w).performClick();
        // Skin tone at 80 must set the white-balance temperature to 6200.
        seek().setProgress(80);
        assertEquals(6200f, ((GPUImageWhiteBalanceFilter) gpu.getFilter()).getTemperature(), 0.1f);
        activity.findViewById(R.id.rl).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a1r).getVisibility());
    }

    @Test
    public void cancelDropsTheTabThenEveryBeautyEdit() {
        activity.findViewById(R.id.a1w).performClick();
        seek().setProgress(80);
        // i1 inside a tab drops only that tab: a1r returns and the white-balance filter is gone.
        activity.findViewById(R.id.i1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a1r).getVisibility());
        assertFalse(gpu.getFilter() instanceof GPUImageWhiteBalanceFilter);
        activity.findViewById(R.id.a1v).performClick();
        seek().setProgress(100);
        activity.findViewById(R.id.rl).performClick();
        int pixel = source.getPixel(3, 3);
        // i1 at the bar level then drops every beauty edit. The bar's current bitmap is cleared,
        // and the editor image matches source at (3,3).
        activity.findViewById(R.id.i1).performClick();
        assertNull(bar.getCurrentBitmap());
        assertEquals(pixel, edited().getPixel(3, 3));
    }

    @Test
    public void bigEyesEnlargesTappedEyesByTheBar() {
        activity.findViewById(R.id.a1z).performClick();
        assertEquals(activity.getString(R.string.wq), ShadowToast.getTextOfLatestToast());
        BigEyesView eyes = (BigEyesView) activity.findViewById(R.id.a0d);
        // The view is laid out at the bitmap's 80x80 size so the tap at (30,30) falls inside it.
        eyes.layout(0, 0, 80, 80);
        seek().setProgress(100);
        // At full strength a tap changes the bitmap and shows undo. Strength 0 hides undo and 60
        // shows it again. Undo then hides itself and restores a bitmap equal to source.
        drag(eyes, 30, 30, 30, 30);
        View undo = bar.findViewById(R.id.a2_);
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertFalse(eyes.getCurBitmap().sameAs(source));
        seek().setProgress(0);
        assertEquals(View.GONE, undo.getVisibility());
        seek().setProgress(60);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        assertEquals(View.GONE, undo.getVisibility());
        assertTrue(eyes.getCurBitmap().sameAs(source));
    }

    @Test
    public void tallerStopsAtItsLimitsAndResets() {
        activity.findViewById(R.id.a20).performClick();
        idle(100);
        TailImageView tail = (TailImageView) activity.findViewById(R.id.a0e);
        SeekBar seekBar = seek();
        // A tap at x 0 clamps progress to 25, shows the x0 toast and shrinks the 80-row image to
        // 72 rows. Reset returns to 50 and 80 rows. The right edge stops at 87 with the wz toast,
        // and confirming leaves a 92-row source on the bar.
        drag(seekBar, 0, 5, 0, 5);
        assertEquals(25, seekBar.getProgress());
        assertEquals(activity.getString(R.string.x0), ShadowToast.getTextOfLatestToast());
        assertEquals(72, tail.getCurBitmap().getHeight());
        View reset = bar.findViewById(R.id.hw);
        assertTrue(reset.isEnabled());
        reset.performClick();
        assertEquals(50, seekBar.getProgress());
        assertEquals(80, tail.getCurBitmap().getHeight());
        drag(seekBar, seekBar.getWidth() - 1, 5, seekBar.getWidth() - 1, 5);
        assertEquals(87, seekBar.getProgress());
        assertEquals(activity.getString(R.string.wz), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl).performClick();
        assertEquals(92, bar.getSrcBitmap().getHeight());
    }

    @Test
    public void tabsOpenedWithNoOwnSourceTakeTheEditorsImage() {
        // With the bar's source cleared, hair (a1x) and lip (a1y) are opened and cancelled. Big
        // eyes must then use the editor's own bitmap object.
        bar.setSrcBitmap(null);
        activity.findViewById(R.id.a1x).performClick();
        activity.findViewById(R.id.i1).performClick();
        activity.findViewById(R.id.a1y).performClick();
        activity.findViewById(R.id.i1).performClick();
        activity.findViewById(R.id.a1z).performClick();
        assertSame(source, ((BigEyesView) activity.findViewById(R.id.a0d)).getCurBitmap());
        activity.findViewById(R.id.i1).performClick();
        activity.findViewById(R.id.a20).performClick();
        // Taller at its lower limit, once confirmed, gives the GPU view an 80-wide by 72-high
        // shape, ratio ≈ 1.11.
        drag(seek(), 0, 5, 0, 5);
        activity.findViewById(R.id.rl).performClick();
        assertEquals(80f / 72, gpu.getLayoutParams().width / (float) gpu.getLayoutParams().height, 0.02f);
    }

    @Test
    public void lipPaintsInTheChosenColourAndErases() {
        activity.findViewById(R.id.a1y).performClick();
        LipView lip = (LipView) activity.findViewById(R.id.a0f);
        lip.layout(0, 0, 80, 80);
        HorizontalListView colours = (HorizontalListView) bar.findViewById(R.id.hr);
        // Picks the colour at position 2, then strokes along y = 40 from x 20 to 60 through the
        // centre.
        colours.performItemClick(null, 2, 2);
        drag(lip, 20, 40, 40, 40, 60, 40);
        int red = lip.getFinalResult(false).getPixel(40, 40);
        assertNotEquals(source.getPixel(40, 40), red);
        // hq unchecks ho. The same stroke then restores (40,40) to the source colour while undo
        // stays shown.
        bar.findViewById(R.id.hq).performClick();
        assertFalse(((CheckableImageView) bar.findViewById(R.id.ho)).isChecked());
        drag(lip, 20, 40, 40, 40, 60, 40);
        assertEquals(source.getPixel(40, 40), lip.getFinalResult(false).getPixel(40, 40));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.a2_).getVisibility());
    }

    @Test
    public void hairPaintsUndoesAndCompares() {
        activity.findViewById(R.id.a1x).performClick();
        Color_view hair = (Color_view) activity.findViewById(R.id.a0a);
        assertEquals(View.VISIBLE, hair.getVisibility());
        hair.layout(0, 0, 80, 80);
        // A stroke along y = 40 from x 10 to 70 paints the centre pixel and shows undo.
        drag(hair, 10, 40, 40, 40, 70, 40);
        View undo = bar.findViewById(R.id.a2_);
        assertEquals(View.VISIBLE, undo.getVisibility());
        Bitmap painted = hair.getFinalResult(false);
        assertNotEquals(source.getPixel(40, 40), painted.getPixel(40, 40));
        // A lone DOWN on a2a has no UP, so it stays pressed while undo is clicked. Undo then hides
        // and the source pixel returns.
        drag(bar.findViewById(R.id.a2a), 1, 1);
        undo.performClick();
        assertEquals(View.GONE, undo.getVisibility());
        assertEquals(source.getPixel(40, 40), hair.getFinalResult(false).getPixel(40, 40));
    }
}
