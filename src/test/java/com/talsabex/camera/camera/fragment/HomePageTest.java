/*
 * Drives MainActivity's home page under Robolectric and checks what each view does when shown,
 * clicked, touched or backed out of. open() builds the activity through its full setup and then
 * advances the main looper by 100 ms so that posted work runs. The helpers share the controller
 * and activity fields, so every test calls open() or openWithoutGuide() before view(), click() or
 * back(). click() returns the next activity started for result, which lets a test check the intent
 * a view fires. setCovers() seeds the home_cover preferences before open() so the page can read
 * them at start, and page timers move only when idle() advances the clock.
 */
package com.talsabex.camera.camera.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.rate.RatePrompt;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.ui.TipCoverView;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.talsabex.camera.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Kept so that tests can drive the lifecycle (pause, stop, restart, resume) after setup and
     * watch the page react.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Advances the main looper's clock by ms and runs every task due within that span, so delays
     * and slide timers fire only as far as a test lets them.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void open() {
        // setup() runs create, start, postCreate, resume and visible in order, so the page is
        // fully laid out before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
    }

    private void openWithoutGuide() {
        // Written before the activity is built so the page sees the cleared flag when it sets
        // itself up; tests that call open() directly get the first-run guide.
        AppPrefs.setShouldShowHomeGuide(false);
        open();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * getNextStartedActivityForResult() takes the next recorded start off the queue, or gives null
     * when the click recorded none; the null case is what the community assertion relies on.
     */
    private ShadowActivity.IntentForResult click(int id) {
        view(id).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Both halves are sent because Activity handles KEYCODE_BACK on key up, and only after a
     * matching key down.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The event lands at (1, 1), inside the view's bounds, with the same down and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * A null path stores false under the flag and removes the path key, because putString with
     * null acts as a remove. commit() writes synchronously, so the next open() sees the values.
     */
    private static void setCovers(String storePath, int category, String communityPath) {
        RuntimeEnvironment.getApplication().getSharedPreferences("home_cover", Context.MODE_PRIVATE).edit()
                .putBoolean("store_cover", storePath != null).putString("store_cover_path", storePath)
                .putInt("store_cover_category", category)
                .putBoolean("community_cover", communityPath != null).putString("community_cover_path", communityPath)
                .commit();
    }

    @Test
    public void startShowsTheHomePageAndTheCameraIconGoesToTheCameraPage() {
        // Uses the default preferences except for the guide flag, so no covers are set.
        openWithoutGuide();
        assertEquals(MainActivity.PAGE_HOME, activity.getCurrentPage());
        assertTrue(view(R.id.xs).isShown());
        // The text colours of xs and xt are compared with the white colour resource, and neither
        // may use it on the home page.
        int page = activity.getResources().getColor(R.color.white);
        assertNotEquals(page, ((TextView) view(R.id.xs)).getCurrentTextColor());
        assertNotEquals(page, ((TextView) view(R.id.xt)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(R.id.xz).getVisibility());
        assertEquals(View.GONE, view(R.id.y3).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.y6).getVisibility());
        view(R.id.xx).performClick();
        // Gives the page switch time to finish before the current page is read.
        idle(500);
        assertEquals(MainActivity.PAGE_CAMERA, activity.getCurrentPage());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        openWithoutGuide();
        // The prefix is joined to each class or action name so that the assertions compare full
        // strings.
        String pkg = "com.talsabex.camera.";
        assertEquals(pkg + "activity.SettingActivity", click(R.id.xw).intent.getComponent().getClassName());
        Intent gallery = click(R.id.y6).intent;
        assertEquals(pkg + "gallery.common.GalleryActivity", gallery.getComponent().getClassName());
        // The gallery entry carries no action, unlike y9 and yb, which are told apart only by
        // their actions.
        assertNull(gallery.getAction());
        assertEquals(pkg + "action.SELECT_IMAGE_TO_COLLAGE", click(R.id.y9).intent.getAction());
        assertEquals(pkg + "action.PICK_TO_EDIT", click(R.id.yb).intent.getAction());
        assertEquals(pkg + "pip.activity.pip.PipRealTimeCameraActivity", click(R.id.ye).intent.getComponent().getClassName());
        ShadowActivity.IntentForResult store = click(R.id.xy);
        assertEquals(StoreNavigator.STORE_ACTIVITY, store.intent.getComponent().getClassName());
        // With no cover set, the store click carries request code 1006 and store type 1; the next
        // test shows a cover's category replacing that type.
        assertEquals(1006, store.requestCode);
        assertEquals(1, store.intent.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, 0));
        // The community entry shows an ad, and the ad stand-in has none.
        assertNull(click(R.id.yh));
    }

    @Test
    public void storeCoverOpensItsCategoryOnceAndCommunityEntryDropsItsCover() throws Exception {
        // A real 8×8 PNG in the app cache gives the cover paths a file that decodes.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both covers point at the same file, and the store cover is given category 2.
        setCovers(picture.getPath(), 2, picture.getPath());
        openWithoutGuide();
        // waitFor is used because the covers are only checked after open() returns; y0 must show
        // while yi is hidden.
        assertTrue(waitFor(() -> view(R.id.y0).getVisibility() == View.VISIBLE
                && view(R.id.yi).getVisibility() == View.GONE));
        assertEquals(View.GONE, view(R.id.xz).getVisibility());

        ShadowActivity.IntentForResult store = click(R.id.xy);
        // The first store click uses the cover's category (2) and swaps the views back: xz returns
        // and y0 hides.
        assertEquals(2, store.intent.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, 0));
        assertEquals(View.VISIBLE, view(R.id.xz).getVisibility());
        assertEquals(View.GONE, view(R.id.y0).getVisibility());
        // A second click falls back to type 1, so the cover's category is used only once.
        assertEquals(1, click(R.id.xy).intent.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, 0));

        // After the community click, yi is visible again. A full stop and restart then shows that
        // yj stays gone rather than coming back on resume.
        click(R.id.yh);
        assertEquals(View.VISIBLE, view(R.id.yi).getVisibility());
        controller.pause().stop().restart().start().resume();
        idle(100);
        assertEquals(View.GONE, view(R.id.yj).getVisibility());
    }

    @Test
    public void missingCoverFileKeepsTheIcons() throws Exception {
        // With invalid image data disallowed, Robolectric's BitmapFactory gives null for an
        // unreadable file instead of a placeholder bitmap, so a load can really fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        setCovers("/nonexistent/cover.png", 1, "/nonexistent/community.png");
        openWithoutGuide();
        // The layout's first state is the icon: a failed load is seen once the frame is hidden.
        view(R.id.y1).setVisibility(View.VISIBLE);
        // The restart makes the page check its covers again with the frame already made visible.
        controller.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> view(R.id.y1).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, view(R.id.xz).getVisibility());
        assertEquals(View.GONE, view(R.id.y0).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.yi).getVisibility());
    }

    @Test
    public void bannerTurnsItsSlidesAndOpensTheShownOne() {
        openWithoutGuide();
        TextView banner = (TextView) view(R.id.yp);
        // Trace: the banner starts on the lottery slide and shows the tools slide after 4000 ms. A
        // click then starts AppDistrActivity, and 8000 ms later the shown slide starts
        // LotteryWheelActivity.
        assertEquals(activity.getString(R.string.home_banner_lottery), banner.getText().toString());
        idle(4000);
        assertEquals(activity.getString(R.string.home_banner_tools), banner.getText().toString());
        ShadowActivity.IntentForResult tools = click(R.id.yp);
        assertEquals("com.talsabex.camera.distribution.AppDistrActivity", tools.intent.getComponent().getClassName());
        idle(8000);
        assertEquals("com.talsabex.camera.gift.LotteryWheelActivity",
                click(R.id.yp).intent.getComponent().getClassName());
        // After stop, the banner is back on the lottery slide even though 8000 ms pass.
        controller.pause().stop();
        idle(8000);
        assertEquals(activity.getString(R.string.home_banner_lottery), banner.getText().toString());
    }

    @Test
    public void firstRunGuideOverTheStoreOpensTheStoreWhenTouched() {
        // The guide flag is left at its default here, so the guide view is shown.
        open();
        View guide = view(R.id.ym);
        assertTrue(guide instanceof TipCoverView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Lifting a touch on the guide starts the store with entrance 13, hides the guide and
        // clears the preference, so it is not shown again.
        touch(guide, MotionEvent.ACTION_UP);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(13, store.intent.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, 0));
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(AppPrefs.shouldShowHomeGuide());
    }

    @Test
    public void backHidesTheGuideFirstThenLeaves() {
        open();
        // The first back only hides the guide and clears its flag; the second one finishes the
        // activity.
        back();
        assertEquals(View.GONE, view(R.id.ym).getVisibility());
        assertFalse(AppPrefs.shouldShowHomeGuide());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOffersTheRatePromptOnce() {
        // Arms the rate prompt before the activity exists, so the first back shows its dialog
        // instead of leaving.
        RatePrompt.trigger();
        openWithoutGuide();
        back();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        // Once the dialog is dismissed, back finishes the activity, so the prompt is offered only
        // once.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchOverlayShowsOnceAndGoesOnTheFirstTouch() {
        open();
        View overlay = view(R.id.yo);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        touch(overlay, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, overlay.getVisibility());
        // The second open() still finds yo as an uninflated ViewStub, which shows that the overlay
        // is not inflated again after it has been dismissed.
        open();
        assertTrue(view(R.id.yo) instanceof ViewStub);
    }
}
