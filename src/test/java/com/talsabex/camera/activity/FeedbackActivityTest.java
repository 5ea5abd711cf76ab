/*
 * Types into FeedbackActivity and taps send. Real text must leave as an ACTION_SENDTO mail whose
 * body starts with that text, and blank text must only raise a toast. The result shows up only
 * after the main looper is drained, so both tests drain it before checking.
 */
package com.talsabex.camera.activity;

import android.content.Intent;
import android.widget.EditText;

import com.talsabex.camera.TestUtil;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsWrittenFeedbackByMail() throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_text)).setText("The timer is too short");
        activity.findViewById(R.id.feedback_send).performClick();
        // getNextStartedActivity removes the intent it returns, so the poll keeps it in a one-slot
        // array that the anonymous class can write to.
        final Intent[] mail = new Intent[1];
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                mail[0] = shadowOf(activity).getNextStartedActivity();
                return mail[0] != null;
            }
        }));
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        // The typed text must be followed by a newline before anything else in the body.
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("The timer is too short\n"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_text)).setText("   ");
        // Spaces alone count as empty text.
        activity.findViewById(R.id.feedback_send).performClick();
        // The pause gives other threads time to post before the looper is drained and the toast is
        // read.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
