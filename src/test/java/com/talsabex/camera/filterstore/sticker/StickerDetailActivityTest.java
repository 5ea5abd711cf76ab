/*
 * Robolectric tests for StickerDetailActivity. Packs come from JSON files under
 * stubs/server/data/store/detail, turned into StickerBean objects by ExtraItem.fromJson. The first
 * pack call in a test starts one local server over the same data folder, and it answers the
 * activity's later loads by map id, downloads and recommendations. open keeps the
 * ActivityController in a field so tearDown can take the activity through pause, stop and destroy
 * before stopping the server. install taps the action, runs a second of looper time, and waits
 * until ExtraDataManager reports the cats pack installed. State that ExtraDataManager holds stays
 * visible to later activities in the same test.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest {

    private StubServer server;
    /**
     * Holds the activity from the latest open call; tests that destroy their activity themselves
     * set it to null so tearDown does not destroy it twice.
     */
    private ActivityController<StickerDetailActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The calls follow the lifecycle order after setup(): pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        TestUtil.stopServer(server);
    }

    /** Starts the store server and returns its sticker pack of that map id. */
    private StickerBean pack(int mapId) throws Exception {
        // The map id picks the file, so 201 reads stubs/server/data/store/detail/201.json.
        return pack(json(mapId));
    }

    private StickerBean pack(JSONObject json) throws Exception {
        // Starts the server only once per test, however often pack is called, including for packs
        // built from edited JSON.
        if (server == null) {
            server = TestUtil.startServer(new File("stubs/server/data"));
        }
        // The cast relies on fromJson returning a StickerBean when asked for TYPE_STICKER.
        return (StickerBean) ExtraItem.fromJson(json, ExtraItem.TYPE_STICKER);
    }

    private static JSONObject json(int mapId) throws Exception {
        // The path is relative to the working directory, and the bytes are decoded as UTF-8.
        return new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/data/store/detail/" + mapId + ".json").toPath()), "UTF-8"));
    }

    /** Taps the action to download the pack and waits until it is installed. */
    private static View install(StickerDetailActivity details) throws Exception {
        final View action = details.findViewById(R.id.tn);
        action.performClick();
        // with ads on, the download starts a second after the tap
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both checks are needed: the action is enabled again after a failed download as well, so
        // only the ExtraDataManager query shows the pack was really installed.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return action.isEnabled() && ExtraDataManager.getInstance().query("com.talsabex.pack.sticker.cats", 1) != null;
            }
        }));
        // The same view is returned so callers can tap it again to open the installed pack.
        return action;
    }

    private StickerDetailActivity openCats(int detailEntrance) throws Exception {
        // Pack 201 is the cats pack. The entrance value picks where opening it leads: 0 and 3 lead
        // to MainActivity, 4 to ImageEditActivity.
        return open(new Intent().putExtra("extra_data", pack(201)).putExtra("extra_detail_store_entrance", detailEntrance));
    }

    private StickerDetailActivity open(Intent intent) {
        // setup() creates, starts and resumes the activity, so its views can be clicked at once.
        controller = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(StickerDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPackAndCloseFinishes() throws Exception {
        StickerDetailActivity details = open(new Intent().putExtra("extra_data", pack(201)));
        // The title, price label and action label shown are expected to come from 201.json.
        assertEquals("Cats", text(details, R.id.t1));
        assertEquals("Free", text(details, R.id.ab7));
        assertEquals("Download", text(details, R.id.so));
        // The pack is expected to show one pager page and two grid cells.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.ab4)).getAdapter().getCount());
        assertEquals(2, ((GridView) details.findViewById(R.id.sx)).getAdapter().getCount());
        details.findViewById(R.id.ab9).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void openedByMapIdLoadsThePack() throws Exception {
        // Called only so the server runs; the returned pack is not used, and the activity must
        // fetch 202 by its map id.
        pack(202);
        final StickerDetailActivity details = open(new Intent().putExtra("extra_map_id", 202));
        // The pack arrives asynchronously, so the test waits for the title before checking the
        // price label.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return "Dogs".equals(text(details, R.id.t1));
            }
        }));
        // Checked only after the title shows, so the price label is read after the pack has
        // arrived.
        assertEquals("0.99 / Store pack", text(details, R.id.ab7));
    }

    @Test
    public void unknownMapIdOrNoExtraCloses() throws Exception {
        // Starts the server; no file exists for map id 999, so the load fails.
        pack(201);
        final StickerDetailActivity details = open(new Intent().putExtra("extra_map_id", 999));
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return details.isFinishing();
            }
        }));
        // A failed load is expected to finish with result code 100 and put 1008 under
        // fail_entrance.
        assertEquals(100, shadowOf(details).getResultCode());
        assertEquals(1008, shadowOf(details).getResultIntent().getIntExtra("fail_entrance", 0));
        // The test destroys the activity itself and clears the field, so tearDown skips it.
        controller.destroy();
        controller = null;
        // With no extras at all, the activity is expected to finish during create().
        assertTrue(Robolectric.buildActivity(StickerDetailActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void tappingAStickerShowsItLarge() throws Exception {
        StickerDetailActivity details = open(new Intent().putExtra("extra_data", pack(201)));
        GridView grid = (GridView) details.findViewById(R.id.sx);
        // getView builds a new cell for position 1, which is passed as both position and id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof MainPagePopGifPopup);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void downloadThenOpenStartsTheMainScreenWithThePack() throws Exception {
        StickerDetailActivity details = openCats(0);
        // The first tap installs the pack; the second tap on the returned view opens it.
        install(details).performClick();
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals("com.talsabex.camera.camera.MainActivity", camera.getComponent().getClassName());
        assertEquals(MainActivity.PAGE_CAMERA, camera.getIntExtra(MainActivity.EXTRA_PAGE, -1));
        assertEquals("com.talsabex.pack.sticker.cats", camera.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME"));
    }

    @Test
    public void installedPackOpensInTheEditorOrCameraAsTheEntranceSays() throws Exception {
        StickerDetailActivity details = openCats(4);
        install(details).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("com.talsabex.pack.sticker.cats", edit.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME"));
        // The first activity is closed here because the controller field is about to be reused for
        // the second one, which tearDown then closes.
        controller.pause().stop().destroy();

        details = openCats(3);
        // The pack installed above is still known to ExtraDataManager, so a single tap opens it
        // without downloading again.
        details.findViewById(R.id.tn).performClick();
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(MainActivity.PAGE_CAMERA, camera.getIntExtra(MainActivity.EXTRA_PAGE, -1));
        assertEquals("com.talsabex.pack.sticker.cats", camera.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME"));
        // the camera page opens its sticker bar on the pack
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        AppPrefs.setHintShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, camera).setup().get();
        // Running 1.5 seconds of looper time lets delayed work in MainActivity finish before the
        // sticker bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        StickBarView bar = (StickBarView) main.findViewById(R.id.afn);
        assertNotNull(bar);
        assertEquals("com.talsabex.pack.sticker.cats", bar.getCurrentselectPackageName());
    }

    @Test
    public void failedDownloadResetsTheButton() throws Exception {
        // The download URL is replaced with an archive the server does not have, so the download
        // fails.
        JSONObject json = json(201).put("downloadurl", "http://store.example/store/packs/missing.zip");
        final StickerDetailActivity details = open(new Intent().putExtra("extra_data", pack(json)));
        final View action = details.findViewById(R.id.tn);
        action.performClick();
        // As in install, a second of looper time passes before the download can start.
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return action.isEnabled();
            }
        }));
        // After the failure the label is expected to read Download again, and no cats pack may be
        // stored.
        assertEquals("Download", text(details, R.id.so));
        assertTrue(ExtraDataManager.getInstance().query("com.talsabex.pack.sticker.cats", 1) == null);
    }

    @Test
    public void aPackServedByLinkOpensItsLink() throws Exception {
        // With downloadtype 2 the action is expected to open downloadurl through ACTION_VIEW
        // instead of downloading.
        JSONObject json = json(201).put("downloadtype", 2);
        StickerDetailActivity details = open(new Intent().putExtra("extra_data", pack(json)));
        details.findViewById(R.id.tn).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(json.getString("downloadurl"), link.getDataString());
    }

    @Test
    public void lockedPackStaysLockedWhenUnpaid() throws Exception {
        // Pack 202 is locked: view ab2 shows and the action label asks for a video.
        StickerDetailActivity details = open(new Intent().putExtra("extra_data", pack(202)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ab2).getVisibility());
        assertEquals("Watch a video to unlock", text(details, R.id.so));
        details.findViewById(R.id.tn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The neutral button leaves the dialog, and idle() runs what that posts; the pack must
        // stay locked and start no screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(details.getMainLooper()).idle();
        assertEquals(View.VISIBLE, details.findViewById(R.id.ab2).getVisibility());
        assertEquals("Watch a video to unlock", text(details, R.id.so));
        assertTrue(shadowOf(details).getNextStartedActivity() == null);
    }

    @Test
    public void recommendationsShowOtherPacksAndOpenThem() throws Exception {
        StickerDetailActivity details = open(new Intent().putExtra("extra_data", pack(201)));
        final android.view.ViewGroup recommendations = (android.view.ViewGroup) details.findViewById(R.id.ab8);
        // Recommendations load asynchronously, so the test waits for the first child before
        // counting them.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return recommendations.getChildCount() > 0;
            }
        }));
        // Only Dogs, map id 202, is expected; tapping it opens another detail screen by map id
        // with entrance 10.
        assertEquals(1, recommendations.getChildCount());
        View dogs = recommendations.getChildAt(0);
        assertEquals("Dogs", ((TextView) dogs.findViewById(R.id.abg)).getText().toString());
        dogs.performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(202, next.getIntExtra("extra_map_id", -1));
        assertEquals(10, next.getIntExtra("extra_detail_store_entrance", -1));
    }

    @Test
    public void recommendationsArrivingAfterTheScreenClosedLoadTheirPictures() throws Exception {
        // create() then destroy() runs before any recommendations can arrive. The controller is
        // not kept, so tearDown leaves this activity alone; the test passes only if late results
        // still fill its view.
        StickerDetailActivity details = Robolectric.buildActivity(StickerDetailActivity.class,
                new Intent().putExtra("extra_data", pack(201))).create().destroy().get();
        final android.view.ViewGroup recommendations = (android.view.ViewGroup) details.findViewById(R.id.ab8);
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return recommendations.getChildCount() > 0;
            }
        }));
    }

    @Test
    public void shareOpensThePanelAndBackClosesItFirst() throws Exception {
        StickerDetailActivity details = open(new Intent().putExtra("extra_data", pack(201)));
        // Tapping ab6 must show the share panel mj.
        details.findViewById(R.id.ab6).performClick();
        View panel = details.findViewById(R.id.mj);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // onKeyUp is called directly with a back key-up event; the first back only hides the panel
        // and must not finish the activity.
        details.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(!details.isFinishing());
    }
}
