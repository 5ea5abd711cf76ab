/*
 * Opens AboutActivity, clicks its views one at a time and checks what follows: intents started on
 * the activity or the application, dialogs recorded by ShadowDialog, and texts. The update tests
 * start a stub server before opening the activity, and tearDown stops it and clears its address
 * afterwards. The other tests leave the server field null.
 */
package com.talsabex.camera.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.update.UpdateInfo;
import com.talsabex.camera.update.UpdateManager;
import com.ygy.mini.two.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Only the update tests set this field; otherwise it stays null, which stopServer accepts.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestUtil.stopServer(server);
    }

    private AboutActivity open() {
        // setup drives create, start and resume, so the views are laid out and clickable.
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private void startServer(File data) throws Exception {
        server = TestUtil.startServer(data);
    }

    @Test
    public void showsVersionAndTitle() {
        AboutActivity activity = open();
        String version = ((TextView) activity.findViewById(R.id.ev)).getText().toString();
        // The text must begin with a version line, and a later line must join the package name
        // with the same version.
        assertTrue(version.startsWith("Version 2.49\n"));
        assertTrue(version.contains("com.ygy.mini.two.photo 2.49"));
        assertEquals("About", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void shareOpensChooserWithText() {
        AboutActivity activity = open();
        activity.findViewById(R.id.ey).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://goo.gl/FrHiYc"));
    }

    @Test
    public void updateWithNewerVersionShowsDialogThenOpensIt() throws Exception {
        // The stub data folder holds the update entry that this test expects to be newer than the
        // app.
        startServer(new File("stubs/server/data"));
        final AboutActivity activity = open();
        activity.findViewById(R.id.ex).performClick();
        // The store intent appears only after posted work has run, so it is polled for. peek
        // leaves the intent in place for the check below.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        assertEquals("market://details?id=com.ygy.mini.two.photo",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // By the time the store page is started, the latest dialog must already be closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateWithoutNewerVersionShowsNothing() throws Exception {
        // A fresh temporary tree holding only an update file whose versionCode must come back as
        // STATUS_LATEST.
        File data = Files.createTempDirectory("update").toFile();
        new File(data, "zcamera/update").mkdirs();
        Files.write(new File(data, "zcamera/update/check.json").toPath(),
                "{\"versionCode\": 249, \"url\": \"market://x\"}".getBytes("UTF-8"));
        startServer(data);
        AboutActivity activity = open();
        final CountDownLatch done = new CountDownLatch(1);
        // The listener is registered before the click so the status change cannot be missed. The
        // latch lets the test wait up to 10 seconds for it.
        UpdateManager.getInstance().addListener(new UpdateManager.UpdateListener() {
            public void onStatusChanged(int status) {
                if (status == UpdateManager.STATUS_LATEST) {
                    done.countDown();
                }
            }
            public void onUpdateAvailable(UpdateInfo info, int status) {
            }
        });
        activity.findViewById(R.id.ex).performClick();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // This runs anything posted along with the status, so a dialog or intent queued after it
        // would still be caught by the checks below.
        shadowOf(activity.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateOpensStorePage() {
        open().findViewById(R.id.ew).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // For this view the started intent is looked for on the application, not on the activity.
        assertEquals("market://details?id=com.ygy.mini.two.photo",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyOpensEnglishPage() {
        AboutActivity activity = open();
        activity.findViewById(R.id.f0).performClick();
        // The policy must be loaded into a dialog rather than started as an intent.
        assertEquals("file:///android_asset/rivacy_policy_en.htm", policyShown());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void privacyOpensChinesePageInChinese() {
        AboutActivity activity = open();
        activity.findViewById(R.id.f0).performClick();
        assertEquals("file:///android_asset/rivacy_policy_cn.htm", policyShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String policyShown() {
        // This throws if the latest dialog is not an AlertDialog or its view is not a WebView. It
        // returns the last URL the WebView shadow recorded as loaded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
    }

    @Test
    public void adChoicesOpensItsLink() {
        AboutActivity activity = open();
        activity.findViewById(R.id.ez).performClick();
        assertEquals("https://m.facebook.com/ads/ad_choices",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackOpensMail() throws Exception {
        final AboutActivity activity = open();
        activity.findViewById(R.id.eu).performClick();
        // The mail intent is started only after the looper has been drained, so the test polls for
        // it.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@camera.example", mail.getDataString());
    }

    @Test
    public void backFinishes() {
        AboutActivity activity = open();
        activity.findViewById(R.id.k6).performClick();
        // isFinishing is true once finish has been called.
        assertTrue(activity.isFinishing());
    }
}
