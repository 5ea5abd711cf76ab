/*
 * Tests the filter details screen against the stub store server. catalogueFilter starts the server
 * and reads the filter at a position on the store's first filter page from the same JSON the
 * server serves, so the test and the screen see the same data. open passes that filter with
 * TYPE_ONLINE and keeps the controller, so tests can drive pause, stop and resume and tearDown can
 * destroy the screen. The tests cover display, opening by map id, download then use, downloads
 * across a trip away, a failed download, a locked filter, the hint and the share panel.
 */
package com.talsabex.camera.filterstore.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.talsabex.camera.TestUtil;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.LocalFilterRepository;
import com.talsabex.camera.store.util.StoreNavigator;
import com.ygy.mini.two.photo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterDetailsActivityTest {

    /**
     * Set by catalogueFilter, so only tests that call it have a server to stop.
     */
    private StubServer server;
    /**
     * Null when no screen was built through open or a map-id build, and also after a test has
     * destroyed its own screen.
     */
    private ActivityController<FilterDetailsActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The screen is destroyed after each test so it does not outlive the test.
            controller.pause().stop().destroy();
        }
        TestUtil.stopServer(server);
    }

    /** The filter of the store server's first filter page at that position. */
    private FilterInfo catalogueFilter(int position) throws Exception {
        server = TestUtil.startServer(new File("stubs/server/data"));
        // Reads the stub's store module 206, page 1, and takes its items array.
        JSONArray items = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/data/store/module/206/1.json").toPath()), "UTF-8")).getJSONArray("items");
        return FilterInfo.fromJson(items.getJSONObject(position));
    }

    private FilterDetailsActivity open(FilterInfo info) {
        // FilterInfo goes under extra_contentInfoBO, together with the online resource type.
        Intent intent = new Intent().putExtra("extra_contentInfoBO", info).putExtra("extra_res_type", FilterState.TYPE_ONLINE);
        controller = Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(FilterDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFilterAndBackCloses() throws Exception {
        FilterDetailsActivity details = open(catalogueFilter(0));
        assertEquals("Warm", text(details, R.id.tp));
        assertEquals("Soft warm tones/ Store pack", text(details, R.id.tr));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tw).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ts).getVisibility());
        assertEquals("Download", text(details, R.id.ty));
        // When opened with a filter, tu simply finishes the screen.
        details.findViewById(R.id.tu).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void openedByMapIdLoadsTheFilterAndBackReturnsToTheStore() throws Exception {
        // Called only to start the server; the returned filter is not used.
        catalogueFilter(0);
        // With only extra_map_id, the screen loads the filter from the server itself, so the test
        // waits for the name.
        controller = Robolectric.buildActivity(FilterDetailsActivity.class, new Intent().putExtra("extra_map_id", "104")).setup();
        final FilterDetailsActivity details = controller.get();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return "Film".equals(text(details, R.id.tp));
            }
        }));
        // When opened by map id, tu starts the store screen with store type 1 instead of just
        // closing.
        details.findViewById(R.id.tu).performClick();
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals(StoreNavigator.STORE_ACTIVITY, store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, -1));
        // An intent with neither extra finishes the screen as soon as it is created.
        assertTrue(Robolectric.buildActivity(FilterDetailsActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void downloadThenUseReturnsTheFilter() throws Exception {
        final FilterDetailsActivity details = open(catalogueFilter(0));
        final Button action = (Button) details.findViewById(R.id.ty);
        action.performClick();
        // with ads on, the download starts a second after the tap
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The download completes on another thread, and the button text changing to "Use" marks
        // the end.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return "Use".equals(action.getText().toString());
            }
        }));
        // A finished download is recorded in LocalFilterRepository under the filter's package
        // name.
        assertEquals("Warm", LocalFilterRepository.getInstance().getState("com.talsabex.pack.filter.warm").getName());
        // The second tap on the same button returns result code 123 with the name and package as
        // extras, and finishes the screen.
        action.performClick();
        assertEquals(123, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals("Warm", result.getStringExtra("extra_name"));
        assertEquals("com.talsabex.pack.filter.warm", result.getStringExtra("extra_package_name"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void aDownloadThatEndsWhileAwayShowsUseOnReturn() throws Exception {
        FilterDetailsActivity details = open(catalogueFilter(0));
        final Button action = (Button) details.findViewById(R.id.ty);
        action.performClick();
        // The screen is stopped right after the tap. The wait checks the repository rather than
        // the button, because the screen is not running.
        controller.pause().stop();
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return LocalFilterRepository.getInstance().getState("com.talsabex.pack.filter.warm") != null;
            }
        }));
        controller.restart().resume();
        // These checks run without waiting, so the button must already read "Use" and be enabled
        // once resume has run.
        assertEquals("Use", action.getText().toString());
        assertTrue(action.isEnabled());
    }

    @Test
    public void aDownloadThatStartsWhileAwayShowsUseOnReturn() throws Exception {
        FilterDetailsActivity details = open(catalogueFilter(0));
        Button action = (Button) details.findViewById(R.id.ty);
        action.performClick();
        // The whole trip away ends before the one-second delay, so the download the tap scheduled
        // starts only after the screen is back.
        controller.pause().stop().restart().resume();
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestUtil.waitFor(() -> "Use".equals(action.getText().toString())));
    }

    @Test
    public void failedDownloadResetsTheButton() throws Exception {
        FilterInfo info = catalogueFilter(1);
        // A URL the stub server does not serve makes the download fail. The button must return to
        // an enabled "Download", and no state may be recorded.
        info.setDownloadUrl("http://store.example/store/packs/missing.zip");
        final FilterDetailsActivity details = open(info);
        final Button action = (Button) details.findViewById(R.id.ty);
        action.performClick();
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return action.isEnabled() && "Download".equals(action.getText().toString());
            }
        }));
        assertNull(LocalFilterRepository.getInstance().getState(info.getPackageName()));
    }

    /**
     * Opens the reward dialog from ts and presses its neutral button, then idles the looper so
     * work the press posts has run.
     */
    private static void buyInRewardDialog(FilterDetailsActivity details) {
        details.findViewById(R.id.ts).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(details.getMainLooper()).idle();
    }

    @Test
    public void lockedFilterStaysLockedUntilBought() throws Exception {
        FilterInfo mono = catalogueFilter(2);
        FilterDetailsActivity details = open(mono);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ts).getVisibility());
        // While the pack is not owned, going through the dialog leaves ts shown.
        buyInRewardDialog(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ts).getVisibility());

        // Ownership is set back in finally, so later tests see the pack unowned even if the dialog
        // steps throw.
        BillingService.setOwned(mono.getPackageName(), true);
        try {
            buyInRewardDialog(details);
        } finally {
            BillingService.setOwned(mono.getPackageName(), false);
        }
        assertEquals(View.GONE, details.findViewById(R.id.ts).getVisibility());
        // Buying while owned hides ts and sends the unlock broadcast with the package name. It is
        // the first broadcast this test records.
        Intent unlock = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.talsabex.camera.filterstore.unlock", unlock.getAction());
        assertEquals(mono.getPackageName(), unlock.getStringExtra("packageName"));
    }

    private static void back(FilterDetailsActivity details) {
        // Back is sent as a down then up pair, so the screen's key handling sees a complete press.
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tapHintShowsTheEffectOnceAndShareOpensThePanelThatBackClosesFirst() throws Exception {
        TestUtil.shareApp();
        final FilterDetailsActivity details = open(catalogueFilter(0));
        View hint = details.findViewById(R.id.tz);
        // The hint starts visible and hides when tapped.
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());

        // tq opens a share panel, found by the GridView that appears in the window's decor view.
        details.findViewById(R.id.tq).performClick();
        final View decor = details.getWindow().getDecorView();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return TestUtil.find(decor, GridView.class) != null;
            }
        }));
        // The first back only closes the panel. The second back finishes the screen.
        back(details);
        assertNull(TestUtil.find(decor, GridView.class));
        assertFalse(details.isFinishing());
        back(details);
        assertTrue(details.isFinishing());

        // The screen is destroyed here and controller cleared, so tearDown does not destroy it
        // again. A newly opened screen must keep the hint hidden, because it is shown only once.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(View.GONE, open(catalogueFilter(0)).findViewById(R.id.tz).getVisibility());
    }
}
