/*
 * Drives the lottery wheel screen against local HTTP servers that answer the draw with a chosen
 * prize JSON, then checks what each prize type leads to: a card that can be saved to the gallery,
 * a filter pack returned to the caller, a VIP discount panel, and a promo dialog. spinFor lays out
 * a data folder for TestUtil's stub server, starts the activity, waits for the draw to be answered
 * and advances the main looper until the spin is over. Two more tests cover the cooldown toast and
 * a draw answered too late. A server started by spinFor is kept in the server field so tearDown
 * can stop it.
 */
package com.talsabex.camera.gift;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talsabex.camera.TestUtil;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.net.ServerConfig;
import com.talsabex.camera.utils.AppPrefs;
import com.talsabex.camera.vip.VipManager;
import com.ygy.mini.two.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LotteryWheelActivityTest {

    /**
     * Package name of the filter pack whose zip is copied from the stubs folder into the served
     * store, so a won filter can be downloaded.
     */
    private static final String FILM = "com.talsabex.pack.filter.film";
    private StubServer server;

    @After
    public void tearDown() {
        TestUtil.stopServer(server);
    }

    /** Opens the wheel with a lottery server whose only prize is the given answer; the first spin runs to its end. */
    private LotteryWheelActivity spinFor(String prize) throws Exception {
        // One temp folder holds the prize answer under zcamera/lottery and the pack zip under
        // store/packs; startServer serves that folder.
        File data = Files.createTempDirectory("lottery").toFile();
        new File(data, "zcamera/lottery").mkdirs();
        Files.write(new File(data, "zcamera/lottery/prizes").toPath(), prize.getBytes("UTF-8"));
        new File(data, "store/packs").mkdirs();
        Files.copy(new File("stubs/server/data/store/packs/" + FILM + ".zip").toPath(),
                new File(data, "store/packs/" + FILM + ".zip").toPath());
        server = TestUtil.startServer(data);
        LotteryWheelActivity activity = Robolectric.buildActivity(LotteryWheelActivity.class).setup().get();
        // A lottery state above zero marks that the draw was answered; only then is looper time
        // advanced.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return AppPrefs.getLotteryState() > 0;
            }
        }));
        // Ten seconds of looper time covers the whole spin, which comes to rest at 4.8 s.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return activity;
    }

    /**
     * Dispatches both the down and the up event of the back key, as a real key press would.
     */
    private void pressBack(LotteryWheelActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void spinsByItselfAndSavesTheWonCardAfterAFailedSave() throws Exception {
        final LotteryWheelActivity activity = spinFor("{\"prizetype\":2,\"lottryinterval\":60,\"prizenumber\":\"1234 5678\"}");
        // The answer's lottryinterval of 60 becomes the minutes left until the next spin.
        assertEquals(60, AppPrefs.getRemainingMinutes());
        float rotation = ((ImageView) activity.findViewById(R.id.a5q)).getRotation();
        // The wheel turns more than one full circle and, for this prize, stops at 180 degrees
        // modulo 360.
        assertTrue(rotation > 360);
        assertEquals(180f, rotation % 360, 0.01f);
        final View card = activity.findViewById(R.id.a5l);
        assertNotNull(((ImageView) activity.findViewById(R.id.a5i)).getDrawable());
        String album = CameraPaths.getSavePath();
        // Pointing the save path at a plain file rather than a folder makes the first save fail.
        CameraPaths.setSavePath(File.createTempFile("not", "folder").getPath());
        card.performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return activity.getString(R.string.ks).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // After the failure toast the card stays enabled and the latest dialog is no longer
        // showing, so the user can click again.
        assertTrue(card.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the album path restored, the second click saves.
        CameraPaths.setSavePath(album);
        card.performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return activity.getString(R.string.kt).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // A successful save hides the card's parent.
        assertEquals(View.GONE, ((View) card.getParent()).getVisibility());
        Cursor saved = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(saved.moveToFirst());
        File file = new File(saved.getString(0));
        saved.close();
        // The saved image is registered in MediaStore as a nonempty PNG whose name starts with
        // zcamera-.
        assertTrue(file.getName().startsWith("zcamera-") && file.getName().endsWith(".png") && file.length() > 0);
    }

    @Test
    public void drawAnsweredWhileTheWheelSlowsDownIsDropped() throws Exception {
        // asked holds the server's handler back until the main looper reaches 3 s; answered tells
        // the main thread the response body has been written.
        final Semaphore asked = new Semaphore(0), answered = new Semaphore(0);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            asked.acquireUninterruptibly();
            byte[] body = "{\"prizetype\":2,\"lottryinterval\":60,\"prizenumber\":\"1234\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.release();
        });
        slow.start();
        // Points the app at this server in place of the stub one.
        System.setProperty(ServerConfig.KEY_SERVER, "http://127.0.0.1:" + slow.getAddress().getPort());
        // The answer comes once the stop sector is chosen (2.4 s) and before the wheel rests (4.8 s).
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs on the main looper at 3000 ms of looper time: it lets the request through,
            // blocks until the body is sent, then parks 300 ms of real time so the background
            // reply can reach the activity while the wheel is still slowing.
            asked.release();
            answered.acquireUninterruptibly();
            LockSupport.parkNanos(300000000L);
        }, 3000);
        LotteryWheelActivity activity = Robolectric.buildActivity(LotteryWheelActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // stop(0) closes the server without waiting for open exchanges.
        slow.stop(0);
        // The late answer is dropped: the wheel rests at 0 degrees modulo 360 and no prize card is
        // inflated.
        assertEquals(0f, ((ImageView) activity.findViewById(R.id.a5q)).getRotation() % 360, 0.01f);
        assertNull(activity.findViewById(R.id.a5l));
    }

    @Test
    public void spinInsideTheCooldownShowsTheMinutesLeft() {
        // A last spin at the current time with a 30-minute interval puts the screen inside the
        // cooldown, so the toast reports all 30 minutes and the lottery state stays 0.
        AppPrefs.setLotteryInterval(30);
        AppPrefs.setLastLotteryTime(System.currentTimeMillis());
        LotteryWheelActivity activity = Robolectric.buildActivity(LotteryWheelActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Next spin in 30 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPrefs.getLotteryState());
        // Back with no panel open finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wonFilterIsDownloadedAndReturned() throws Exception {
        // Prize type 1 carries a filter list whose only entry points at the pack zip copied into
        // the served store.
        final LotteryWheelActivity activity = spinFor("{\"prizetype\":1,\"lottryinterval\":60,\"filter\":[{\"name\":\"Film\","
                + "\"packagename\":\"" + FILM + "\",\"size\":\"1KB\",\"downloadurl\":\"http://store.example/store/packs/" + FILM + ".zip\"}]}");
        activity.findViewById(R.id.a5n).performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return activity.isFinishing();
            }
        }));
        // Clicking a5n downloads the pack and finishes with result code 123, naming the filter and
        // its package in the extras.
        assertEquals(123, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Film", result.getStringExtra("extra_name"));
        assertEquals(FILM, result.getStringExtra("extra_package_name"));
    }

    @Test
    public void vipDiscountOffersTheSubscriptionUnpaidAndBackClosesThePanel() throws Exception {
        LotteryWheelActivity activity = spinFor("{\"prizetype\":3,\"lottryinterval\":60}");
        // The prize panel is the grandparent of the a5n button.
        View panel = (View) activity.findViewById(R.id.a5n).getParent().getParent();
        // Back first closes the open panel and does not leave the screen.
        pressBack(activity);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.a5o).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Events are counted before the click so only those logged by the a5n click are checked.
        int before = EventTracker.getEvents().size();
        activity.findViewById(R.id.a5n).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        List<String> events = EventTracker.getEvents();
        // The click logs svip_click but no svip_purchase, and VIP status stays 0: the offer opens
        // without any payment.
        assertTrue(events.subList(before, events.size()).contains("svip_click [8]"));
        assertFalse(events.subList(before, events.size()).contains("svip_purchase [8]"));
        assertEquals(0, VipManager.getStatus());
        // a5r then finishes the activity.
        activity.findViewById(R.id.a5r).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherPrizeWithNoAdShowsThePromo() throws Exception {
        // Prize type 4 with no ad available: after 21 s of looper time the latest dialog is the
        // promo, titled Messages.
        LotteryWheelActivity activity = spinFor("{\"prizetype\":4,\"lottryinterval\":60}");
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        assertEquals("Messages", ((TextView) promo.findViewById(R.id.ad_title)).getText().toString());
    }
}
