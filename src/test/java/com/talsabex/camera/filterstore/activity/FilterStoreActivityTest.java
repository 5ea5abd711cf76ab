/*
 * Robolectric tests for FilterStoreActivity. The first two open it with only create() and check
 * which screens it starts before it finishes. The last three start a local server from TestUtil
 * over a temporary folder, write JSON replies into it with serve, and wait for views to change.
 * Every test depends on forgetStoreModules, which runs before and after it and clears the modules
 * field of the StoreNetUtil singleton by reflection, so modules fetched from one test's server are
 * never reused by the next. tearDown stops whatever server the test started.
 */
package com.talsabex.camera.filterstore.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.filterstore.xlistview.XListView;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.talsabex.camera.store.util.StoreNavigator;
import com.ygy.mini.two.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterStoreActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Stays null in tests that never start a server, and tearDown passes it to TestUtil.stopServer
     * in every case.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestUtil.stopServer(server);
    }

    /** Each test fetches the store's modules from its own server; none are kept for other tests. */
    @Before
    @After
    public void forgetStoreModules() throws Exception {
        // The private field is looked up by name, so renaming it makes getDeclaredField throw
        // NoSuchFieldException in setup and fails every test.
        Field modules = StoreNetUtil.class.getDeclaredField("modules");
        modules.setAccessible(true);
        modules.set(StoreNetUtil.getInstance(), null);
    }

    /** A data file of the local server. */
    private void serve(String path, String json) throws Exception {
        // Parent folders are created first so nested paths such as store/module/207/3.json can be
        // written. Files.write replaces an existing file, so serving a path again swaps the reply
        // the server gives.
        new File(data.getRoot(), path).getParentFile().mkdirs();
        Files.write(new File(data.getRoot(), path).toPath(), json.getBytes("UTF-8"));
    }

    private static FilterStoreActivity open(Intent intent) {
        // Only create() runs, so the activity is never started or resumed; the redirect tests
        // check what it did by then.
        return Robolectric.buildActivity(FilterStoreActivity.class, intent).create().get();
    }

    @Test
    public void eachTabOpensTheStoreOfItsTypeAndFinishes() {
        // Asks for the theme page and passes the entry flag with its expected code.
        FilterStoreActivity old = open(new Intent().putExtra(FilterStoreActivity.EXTRA_FIRST_PAGE, FilterStoreActivity.PAGE_THEME)
                .putExtra(FilterStoreActivity.INTO_FILTER_STORE_FLAG, FilterStoreActivity.INTO_FILTER_STORE_CODE));
        assertTrue(old.isFinishing());
        ShadowActivity shadow = shadowOf(old);
        // Each getNextStartedActivity call takes one intent off the queue, so the null check at
        // the end proves exactly one screen was started.
        Intent store = shadow.getNextStartedActivity();
        assertEquals(StoreNavigator.STORE_ACTIVITY, store.getComponent().getClassName());
        // The theme page is expected to map to store type 3 and entrance 9 in the started intent.
        assertEquals(3, store.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, -1));
        assertEquals(9, store.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void openedWithoutEntryFlagAlsoReturnsToTheCamera() {
        // With no extras at all, the activity is still expected to start the store with type 1 and
        // then, as the next queued intent, MainActivity.
        FilterStoreActivity old = open(new Intent());
        ShadowActivity shadow = shadowOf(old);
        assertEquals(1, shadow.getNextStartedActivity().getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, -1));
        assertEquals("com.talsabex.camera.camera.MainActivity", shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePipTabOfAStoreWithThreeModulesStaysEmpty() throws Exception {
        server = TestUtil.startServer(data.getRoot());
        // Three modules with types 1, 2 and 3 are served; the test expects the progress view on
        // the pip page to reach GONE and stay GONE after clicking v_.
        serve("store/modules.json", "{'modules':[{'moduleId':206,'type':1},{'moduleId':301,'type':2},{'moduleId':302,'type':3}]}");
        FilterStoreActivity store = open(new Intent().putExtra(FilterStoreActivity.EXTRA_FIRST_PAGE, FilterStoreActivity.PAGE_PIP));
        View progress = store.findViewById(R.id.a9j).findViewById(R.id.store_progress);
        // waitFor returns whether the condition came true in time, so wrapping it in assertTrue
        // turns a timeout into a failure.
        assertTrue(TestUtil.waitFor(() -> progress.getVisibility() == View.GONE));
        store.findViewById(R.id.v_).performClick();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void theFilterTabLoadsItsFirstPageAgainAfterAFailure() throws Exception {
        server = TestUtil.startServer(data.getRoot());
        // No reply for module 206 exists yet, so the first load of that module cannot succeed;
        // setup() resumes the activity so its views react to clicks.
        FilterStoreActivity store = Robolectric.buildActivity(FilterStoreActivity.class, new Intent()).setup().get();
        assertTrue(TestUtil.waitFor(() -> store.findViewById(R.id.un).getVisibility() == View.VISIBLE));
        // The module 206 reply is copied from the repository's data folder, read relative to the
        // working directory, only after view un shows. The following click on the first child of
        // ut must then load the list again and yield at least three rows.
        serve("store/module/206/1.json", new String(Files.readAllBytes(new File("stubs/server/data/store/module/206/1.json").toPath()), "UTF-8"));
        ((ViewGroup) store.findViewById(R.id.ut)).getChildAt(0).performClick();
        XListView list = (XListView) store.findViewById(R.id.um);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getCount() >= 3));
    }

    @Test
    public void theHotListLoadsPageAfterPage() throws Exception {
        server = TestUtil.startServer(data.getRoot());
        // Module 206 lists modules 206 and 207, and 207 is served as three pages with one item
        // each.
        serve("store/module/206/1.json", "{'modules':[{'moduleId':206},{'moduleId':207}]}");
        for (int page = 1; page <= 3; page++) {
            // For page 2 this writes
            // {'page':2,'pages':3,'items':[{'packagename':'p2','name':'P'}]} to
            // store/module/207/2.json.
            serve("store/module/207/" + page + ".json", "{'page':" + page + ",'pages':3,'items':[{'packagename':'p" + page + "','name':'P'}]}");
        }
        FilterStoreActivity store = Robolectric.buildActivity(FilterStoreActivity.class, new Intent()).setup().get();
        assertTrue(TestUtil.waitFor(() -> store.findViewById(R.id.un).getVisibility() == View.VISIBLE));
        ((ViewGroup) store.findViewById(R.id.ut)).getChildAt(1).performClick();
        XListView hot = (XListView) store.findViewById(R.id.uk);
        // Each round waits until the list holds at least n rows, then reports a scroll with first
        // visible 0, n visible and n in total, so the last row is on screen. Three pages of one
        // item give rows 1, 2 and 3 in turn.
        for (int rows = 1; rows <= 3; rows++) {
            // A final copy of the loop counter is needed for the lambda to capture it.
            final int n = rows;
            assertTrue(TestUtil.waitFor(() -> hot.getCount() >= n));
            hot.onScroll(hot, 0, n, n);
        }
    }
}
