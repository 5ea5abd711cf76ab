/*
 * Tests the publish-confirmation screen. openFromEditor writes an 8×8 PNG into a temp folder, has
 * a plain host activity call startConfirmReleaseActivity, and builds the screen from the intent
 * that call started. The test instance registers itself on EventBus so that onEvent records what
 * publishing posts. The tests cover a successful publish (toast, event, post first in the latest
 * feed), publishing while signed out, and an unreachable server.
 */
package com.talsabex.camera.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.community.activity.CommunityMainActivity;
import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.community.bean.CommunityEvent;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReleaseActivityTest extends CommunityTestBase {

    private final List<CommunityEvent> events = new ArrayList<CommunityEvent>();

    /**
     * EventBus finds this public onEvent method when the instance registers. Events are kept in
     * arrival order, so events.get(0) is the first one posted.
     */
    public void onEvent(CommunityEvent event) {
        events.add(event);
    }

    private ConfirmReleaseActivity openFromEditor() throws Exception {
        File picture = new File(Files.createTempDirectory("edit").toFile(), "edited.png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(picture));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // The remaining arguments are passed as they stand. The started intent is read back from
        // the host's shadow.
        ConfirmReleaseActivity.startConfirmReleaseActivity(editor, picture.getPath(), 3, true);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(ConfirmReleaseActivity.class, intent).setup().get();
    }

    @Test
    public void publishedPictureComesFirstInLatest() throws Exception {
        logIn();
        // Registration happens before the publish tap so the event is caught, and is undone once
        // the screen finishes.
        EventBus.getDefault().register(this);
        final ConfirmReleaseActivity activity = openFromEditor();
        ((TextView) activity.findViewById(R.id.release_text)).setText("My \"best\" shot");
        activity.findViewById(R.id.release_publish).performClick();
        // Publishing completes off the click, so the test waits for the screen to finish as the
        // sign of success.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return activity.isFinishing();
            }
        }));
        EventBus.getDefault().unregister(this);
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        assertEquals(2006, events.get(0).getType());
        // The event's photo carries the entered text unchanged, including the quote marks.
        assertEquals("My \"best\" shot", events.get(0).getPhoto().getText());

        // A new community screen then shows four latest rows, the stub's three plus the upload,
        // with the published text and the signed-in name in row 0.
        CommunityMainActivity community = Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) community.findViewById(R.id.nh)).setCurrentItem(1, false);
        RecyclerView latest = (RecyclerView) community.findViewById(R.id.q4);
        waitForCount(latest, 4);
        settle();
        assertEquals("My \"best\" shot", text(latest.getChildAt(0)));
        assertEquals("Kim", name(latest.getChildAt(0)));
    }

    @Test
    public void publishingNeedsSignIn() throws Exception {
        // Without logIn, the tap is refused at once with a toast and the screen stays open.
        ConfirmReleaseActivity activity = openFromEditor();
        activity.findViewById(R.id.release_publish).performClick();
        assertEquals("Log in to the community to publish", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverRefusalKeepsScreenOpen() throws Exception {
        // The app's server address is set to a local port the test expects to refuse connections,
        // so the publish fails and the screen stays open.
        System.setProperty(com.talsabex.camera.net.ServerConfig.KEY_SERVER, "http://127.0.0.1:1");
        logIn();
        final ConfirmReleaseActivity activity = openFromEditor();
        activity.findViewById(R.id.release_publish).performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return "Publishing failed".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(activity.isFinishing());
    }
}
