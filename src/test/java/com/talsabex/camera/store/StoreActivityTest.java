/*
 * Robolectric tests drive the store screens and the download path against a local StubServer
 * serving a data directory. They check list rows, the intents that taps start, and what
 * DownloadManager, LocalFilterRepository, ExtraDataManager and FilterManager report afterwards. A
 * test that needs the network calls startServer first, and tearDown stops the server after every
 * test. Lists fill asynchronously, so checks either poll through TestUtil.waitFor or idle the main
 * looper before reading rows. The managers are reached through getInstance, so listeners and
 * installed packs carry from one step of a test to the next.
 */
package com.talsabex.camera.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.talsabex.camera.TestUtil;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.LocalFilterRepository;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.sticker.StickerBean;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.image.filter.FilterManager;
import com.talsabex.camera.store.activity.LocalResourcesActivity;
import com.talsabex.camera.store.activity.StoreActivity;
import com.talsabex.camera.store.util.StoreNavigator;
import com.ygy.mini.two.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * Set only by startServer, which overwrites it. A test that starts a second server must stop
     * the first itself, because tearDown stops only whatever is held here.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // Runs after every test, including the navigator test, which never starts a server, so
        // server can still be null when it is handed to stopServer.
        TestUtil.stopServer(server);
    }

    private void startServer(File data) throws Exception {
        server = TestUtil.startServer(data);
    }

    /**
     * The type extra picks the store page. In these tests 1 gives the filter page, 3 the theme
     * page and 4 the page holding store_pip_page. setup() takes the activity through create and
     * resume, so its first load has begun when this returns.
     */
    private StoreActivity openStore(int type) {
        Intent intent = new Intent().putExtra(StoreNavigator.EXTRA_STORE_TYPE, type);
        return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
    }

    /** The visible page's list of the store. */
    private static ListView list(Activity activity) {
        // Only store_pages is walked. The first visible child counts as the current page, so after
        // a tab switch the same call returns the newly shown page's list.
        for (int id : new int[]{R.id.store_pages}) {
            android.view.ViewGroup pages = (android.view.ViewGroup) activity.findViewById(id);
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return (ListView) pages.getChildAt(i).findViewById(R.id.store_list);
                }
            }
        }
        // Reached when no page is visible, and callers then fail on their first use of the list.
        return null;
    }

    private static boolean declared(Intent intent) {
        // True when the package manager resolves the intent to an activity, so a target that the
        // manifest does not declare fails the assertion.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null;
    }

    private static String rowText(ListView list, int position, int id) {
        // Passing no view to recycle makes the adapter build a fresh row from its current data
        // rather than from what was last drawn.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean waitRows(final ListView list, final int rows) throws InterruptedException {
        return TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                // The adapter holds one item beyond the catalogue rows, so the count minus one is
                // compared. For example, waitRows(list, 4) waits for a count of 5.
                return list.getAdapter().getCount() - 1 == rows;
            }
        });
    }

    @Test
    public void navigatorOpensStoreOfTheTypeAndLocalPacksOfTheTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Type 3 and entrance 11 are put on the started intent. That intent is then used to build
        // the store, so the store reads exactly the extras the navigator set.
        StoreNavigator.open(main, 3, 11);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreNavigator.STORE_ACTIVITY, intent.getComponent().getClassName());
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        assertEquals("Themes", ((TextView) store.findViewById(R.id.store_title)).getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_theme_page).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.store_sticker_page).getVisibility());

        // From the theme store, the local button opens local packs on tab 2 and passes the
        // entrance 11 through unchanged.
        store.findViewById(R.id.store_local).performClick();
        Intent local = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreNavigator.LOCAL_ACTIVITY, local.getComponent().getClassName());
        assertEquals(2, local.getIntExtra(StoreNavigator.EXTRA_LOCAL_TAB, -1));
        // Both the store intent and the local-packs intent must resolve, so a component named in
        // StoreNavigator but missing from the manifest fails here.
        assertTrue(declared(intent) && declared(local));
        assertEquals(11, local.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1));

        // This entry starts for a result, so its intent comes from
        // getNextStartedActivityForResult. With these arguments the type extra is 1, and the
        // entrance extra satisfies Entrance.Store.isCamera.
        StoreNavigator.openFilterStoreFrom(main, 1006, 1, 2);
        Intent filters = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, filters.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, -1));
        assertTrue(StoreNavigator.Entrance.Store.isCamera(filters.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1)));
    }

    @Test
    public void filterPageListsCatalogueAndLoadsMoreAtItsEnd() throws Exception {
        // A relative path, resolved against the directory the tests run in.
        startServer(new File("stubs/server/data"));
        StoreActivity store = openStore(1);
        ListView list = list(store);
        // The whole first page shows, so its end is reached and the second page follows.
        assertTrue(waitRows(list, 4));
        // Expected rows are 0 Warm with state Download, 1 Cool, 2 with state Locked, and 3 Film
        // from the second catalogue page.
        assertEquals("Warm", rowText(list, 0, R.id.store_item_name));
        assertEquals("Locked", rowText(list, 2, R.id.store_item_state));
        assertEquals("Download", rowText(list, 0, R.id.store_item_state));
        assertEquals("Film", rowText(list, 3, R.id.store_item_name));
        // performClick on the row view returned by getView fires only the row's own click handler,
        // not the ListView's item listener. The details screen is started for a result and carries
        // the FilterInfo under extra_contentInfoBO.
        list.getAdapter().getView(1, null, list).performClick();
        ShadowActivity.IntentForResult details = shadowOf(store).getNextStartedActivityForResult();
        assertEquals("com.talsabex.camera.filterstore.activity.FilterDetailsActivity", details.intent.getComponent().getClassName());
        assertEquals("Cool", ((FilterInfo) details.intent.getSerializableExtra("extra_contentInfoBO")).getName());
        assertTrue(declared(details.intent));

        // Switching tabs makes the sticker page the visible one, so list(store) now returns that
        // page's list.
        store.findViewById(R.id.store_tab_sticker).performClick();
        ListView stickers = list(store);
        assertTrue(waitRows(stickers, 2));
        assertEquals("Cats", rowText(stickers, 0, R.id.store_item_name));
        stickers.getAdapter().getView(0, null, stickers).performClick();
        Intent sticker = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreNavigator.STICKER_DETAIL_ACTIVITY, sticker.getComponent().getClassName());
        // The sticker row at position 0 carries map id 201 in its StickerBean under extra_data.
        assertEquals(201, ((StickerBean) sticker.getSerializableExtra("extra_data")).getMapId());
    }

    @Test
    public void noNetworkShowsNoNetworkViewAndATapTriesAgain() throws Exception {
        // The directory is empty, so the server has no catalogue to return and the pip page must
        // show its error view.
        File empty = Files.createTempDirectory("none").toFile();
        startServer(empty);
        final StoreActivity store = openStore(4);
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return store.findViewById(R.id.store_pip_page).findViewById(R.id.store_error).getVisibility() == View.VISIBLE;
            }
        }));
        // Only the extra adapter item is left, which means zero catalogue rows.
        assertEquals(0, list(store).getAdapter().getCount() - 1);

        // The first server is stopped here, because startServer replaces the field and tearDown
        // would stop only the second server.
        server.stop();
        startServer(new File("stubs/server/data"));
        // Tapping the error view retries the load, which now reaches the server with data and
        // yields the single row Frame.
        store.findViewById(R.id.store_pip_page).findViewById(R.id.store_error).performClick();
        assertTrue(waitRows(list(store), 1));
        assertEquals("Frame", rowText(list(store), 0, R.id.store_item_name));
    }

    @Test
    public void themeDownloadsInstallsAndIsDeletedFromLocalPacks() throws Exception {
        startServer(new File("stubs/server/data"));
        StoreActivity store = openStore(3);
        final ListView list = list(store);
        assertTrue(waitRows(list, 2));
        // Tapping a downloadable theme row starts its download, and the row's state text turns to
        // Installed once the pack is in place.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return rowText(list, 0, R.id.store_item_state).equals("Installed");
            }
        }));
        // Querying with 2 finds the installed theme by package name. The local screen below also
        // opens tab 2 to list it.
        assertEquals("Night", ExtraDataManager.getInstance().query("com.talsabex.pack.theme.night", 2).getName());

        Intent intent = new Intent().putExtra(StoreNavigator.EXTRA_LOCAL_TAB, 2);
        // The screen is built after the install, so its list reflects what is installed now.
        LocalResourcesActivity local = Robolectric.buildActivity(LocalResourcesActivity.class, intent).setup().get();
        ListView packs = (ListView) local.findViewById(R.id.local_list);
        assertEquals(1, packs.getAdapter().getCount());
        View row = packs.getAdapter().getView(0, null, packs);
        assertEquals("Night", ((TextView) row.findViewById(R.id.local_item_name)).getText().toString());
        row.findViewById(R.id.local_item_delete).performClick();
        // Delete removes the row at once and also drops the pack from ExtraDataManager, so the
        // query that follows returns null.
        assertEquals(0, packs.getAdapter().getCount());
        assertNull(ExtraDataManager.getInstance().query("com.talsabex.pack.theme.night", 2));
    }

    @Test
    public void lockedThemeStaysLockedUntilBought() throws Exception {
        startServer(new File("stubs/server/data"));
        StoreActivity store = openStore(3);
        final ListView list = list(store);
        assertTrue(waitRows(list, 2));
        // Row 1 is the gold theme. While it is not owned, tapping it leaves the state Locked, and
        // DownloadManager reports state 1 for it.
        list.getAdapter().getView(1, null, list).performClick();
        // Runs the tasks posted to the main looper, so the click's effects are applied before the
        // row is read.
        shadowOf(store.getMainLooper()).idle();
        assertEquals("Locked", rowText(list, 1, R.id.store_item_state));
        assertEquals(1, DownloadManager.getInstance().getState("com.talsabex.pack.theme.gold"));

        // BillingService ownership is static, so the finally block clears it even when an
        // assertion fails. Without that, later tests would see the pack as owned.
        BillingService.setOwned("com.talsabex.pack.theme.gold", true);
        try {
            list.getAdapter().getView(1, null, list).performClick();
            shadowOf(store.getMainLooper()).idle();
            assertEquals("Download", rowText(list, 1, R.id.store_item_state));
        } finally {
            BillingService.setOwned("com.talsabex.pack.theme.gold", false);
        }
    }

    private FilterInfo filter(String pkg, String url) {
        FilterInfo info = new FilterInfo();
        info.setPackageName(pkg);
        info.setName("Warm");
        info.setDownloadUrl(url);
        return info;
    }

    /** Downloads through DownloadManager and returns the last progress its listener heard. */
    private int download(FilterInfo info) throws Exception {
        // The anonymous listener can write through a one-element array, which the method then
        // reads. MIN_VALUE means nothing has been heard yet.
        final int[] last = {Integer.MIN_VALUE};
        DownloadListener listener = new DownloadListener() {
            public void onProgress(String pkg, int progress) {
                last[0] = progress;
            }

            public void onFailed(String pkg) {
                // Failure is recorded as -1, which the wait below treats as an end just like a
                // progress of 100.
                last[0] = -1;
            }
        };
        DownloadManager.getInstance().addListener(listener);
        DownloadManager.getInstance().download(info, 2);
        // The result of waitFor is ignored. If the wait runs out, the method returns whatever was
        // last heard, possibly MIN_VALUE or partial progress, and the caller's assertEquals then
        // fails.
        TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return last[0] == 100 || last[0] == -1;
            }
        });
        // Removed before returning, so this listener does not keep writing into this call's array
        // during later downloads.
        DownloadManager.getInstance().removeListener(listener);
        return last[0];
    }

    @Test
    public void downloadedFilterIsInstalledAnnouncedAndListedForCamera() throws Exception {
        startServer(new File("stubs/server/data"));
        FilterInfo info = filter("com.talsabex.pack.filter.warm", "http://store.example/store/packs/com.talsabex.pack.filter.warm.zip");
        assertEquals(100, download(info));
        // The first broadcast sent during the test is the download-finished one, and it carries
        // the FilterInfo under contentInfoBO.
        Intent finish = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.talsabex.camera.filterstore.downloadfinish", finish.getAction());
        assertEquals(info.getPackageName(), ((FilterInfo) finish.getSerializableExtra("contentInfoBO")).getPackageName());
        // Index 1 is the downloaded filter. Index 0 is an entry present even with nothing
        // installed, since the failed-download test still finds a size of 1.
        ArrayList<FilterState> filters = FilterManager.getFilters(RuntimeEnvironment.getApplication());
        assertEquals("Warm", filters.get(1).getName());
        assertEquals(FilterState.TYPE_INSTALLED, filters.get(1).getType());
        assertTrue(new File(filters.get(1).getPath()).isFile());
        assertTrue(FilterManager.hasNewFilter());

        // Tab 0 lists the filter packs, with the one just installed at position 0.
        Intent intent = new Intent().putExtra(StoreNavigator.EXTRA_LOCAL_TAB, 0);
        LocalResourcesActivity local = Robolectric.buildActivity(LocalResourcesActivity.class, intent).setup().get();
        ListView packs = (ListView) local.findViewById(R.id.local_list);
        packs.getAdapter().getView(0, null, packs).findViewById(R.id.local_item_delete).performClick();
        // Deleting a filter sets result code 3002 and puts the deleted FilterState list under
        // mDeleteLocalFilterList. The repository no longer knows the package afterwards.
        assertEquals(3002, shadowOf(local).getResultCode());
        ArrayList<?> deleted = (ArrayList<?>) shadowOf(local).getResultIntent().getSerializableExtra("mDeleteLocalFilterList");
        assertEquals(info.getPackageName(), ((FilterState) deleted.get(0)).getPackageName());
        assertNull(LocalFilterRepository.getInstance().getState(info.getPackageName()));
    }

    @Test
    public void listenersInEachFormHearFailuresUntilRemovedByTheirKey() throws Exception {
        // The directory is empty, so every download in this test fails.
        startServer(Files.createTempDirectory("none").toFile());
        final ArrayList<String> heard = new ArrayList<String>();
        // The two listeners use different hooks. lottery overrides onDownloadError and
        // getListenerKey, while details overrides onFailed and getClassName, so both failure
        // callbacks and both ways of naming a listener are covered.
        DownloadListener lottery = new DownloadListener() {
            public void onProgress(String pkg, int progress) {
            }

            public void onDownloadError(String pkg) {
                heard.add("lottery " + pkg);
            }

            public String getListenerKey() {
                return "lottery";
            }
        };
        DownloadListener details = new DownloadListener() {
            public void onProgress(String pkg, int progress) {
            }

            public void onFailed(String pkg) {
                heard.add("details " + pkg);
            }

            public String getClassName() {
                return "details";
            }
        };
        DownloadManager.getInstance().addListener(lottery);
        DownloadManager.getInstance().addListener(details);
        // download adds its own listener as well, and that listener's onFailed is what yields -1
        // here.
        assertEquals(-1, download(filter("a", "http://store.example/store/packs/a.zip")));
        // lottery is removed by its key and details is cancelled by its class name, so neither
        // records anything for the second download b.
        DownloadManager.getInstance().removeListener("lottery");
        DownloadManager.getInstance().cancel("details");
        assertEquals(-1, download(filter("b", "http://store.example/store/packs/b.zip")));
        // Each listener heard only the first download, and entries appear in registration order:
        // lottery, then details.
        assertEquals("[lottery a, details a]", heard.toString());
    }

    @Test
    public void failedOrBadDownloadLeavesPackNotInstalled() throws Exception {
        File data = Files.createTempDirectory("bad").toFile();
        new File(data, "store/packs").mkdirs();
        // bad.zip arrives but is not a zip, so the install step fails. gone.zip does not exist, so
        // that request itself fails.
        Files.write(new File(data, "store/packs/bad.zip").toPath(), "not a zip".getBytes("UTF-8"));
        startServer(data);
        assertEquals(-1, download(filter("bad", "http://store.example/store/packs/bad.zip")));
        assertEquals(-1, download(filter("gone", "http://store.example/store/packs/gone.zip")));
        assertNull(LocalFilterRepository.getInstance().getState("bad"));
        // After the failure the progress reads -1, and no bad.part file is left in the repository
        // directory.
        assertEquals(-1, DownloadManager.getInstance().getProgress("bad"));
        assertFalse(new File(LocalFilterRepository.getInstance().getDir(), "bad.part").exists());
        // Only the entry that is present without any install remains.
        assertEquals(1, FilterManager.getFilters(RuntimeEnvironment.getApplication()).size());
    }
}
