/*
 * Shared base for the community tests. @Before starts the stub server on the default data folder,
 * and a test may restart it on a folder of its own. @After stops it and resets CommunityAccount,
 * so a sign-in does not carry into the next test. waitForCount polls until a list has an adapter
 * with exactly the given row count, and settle advances the paused main looper. name and text read
 * a row's community_name and community_text fields.
 */
package com.talsabex.camera.community;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.community.bean.UserInfo;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.ygy.mini.two.photo.R;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the local server for each test and waits for community lists to fill. */
public abstract class CommunityTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        startServer(new File("stubs/server/data"));
    }

    protected void startServer(File data) throws Exception {
        // The running server is stopped before the new one starts, so a test that restarts on its
        // own data replaces the @Before server rather than adding a second one.
        TestUtil.stopServer(server);
        server = TestUtil.startServer(data);
    }

    @After
    public void stopServer() {
        TestUtil.stopServer(server);
        CommunityAccount.reset();
    }

    /** What a completed sign-in would leave: the test's own account. */
    protected static void logIn() {
        // Saves the account directly, without contacting the server. Tests call it either before
        // building a screen or before posting a sign-in event.
        CommunityAccount.save("token-1", "5", new UserInfo("Kim", "", ""));
    }

    protected static void waitForCount(final RecyclerView list, final int count) throws Exception {
        assertTrue("rows: " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()),
                TestUtil.waitFor(new TestUtil.Condition() {
                    public boolean met() {
                        // The match is exact: a list that grows past count never matches, and the
                        // wait then fails.
                        return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
                    }
                }));
    }

    protected static void waitForCount(final ListView list, final int count) throws Exception {
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        }));
    }

    /** Lets pending layout passes run, as frames would on a device. */
    protected static void settle() {
        // Runs the main-looper tasks due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String name(View row) {
        return ((TextView) row.findViewById(R.id.community_name)).getText().toString();
    }

    protected static String text(View row) {
        return ((TextView) row.findViewById(R.id.community_text)).getText().toString();
    }
}
