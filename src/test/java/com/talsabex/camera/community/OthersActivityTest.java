/*
 * Tests OthersActivity, which is opened with an intent holding othersAccountId and userName. It
 * must finish when there is no own account or the other id is 0. Otherwise it shows the other
 * user's pictures and following list with paging, a share action and a failure toast.
 */
package com.talsabex.camera.community;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.camera.community.activity.OthersActivity;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OthersActivityTest extends CommunityTestBase {

    private OthersActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersActivity.class)
                .putExtra("othersAccountId", id).putExtra("userName", "Mia");
        return Robolectric.buildActivity(OthersActivity.class, intent).setup().get();
    }

    @Test
    public void closesWithoutOwnAccountOrOtherId() {
        // Signed out, even a valid id closes the screen; signed in, id 0 closes it too.
        assertTrue(open(7).isFinishing());
        logIn();
        assertTrue(open(0).isFinishing());
    }

    @Test
    public void showsPicturesFollowingAndNextPage() throws Exception {
        logIn();
        OthersActivity activity = open(7);
        assertEquals("Profile", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView pictures = (ListView) activity.findViewById(R.id.ps);
        // Counts are written as 1 plus the pictures, because the list holds one row besides them.
        // For that reason child 1 is used below as a picture row.
        waitForCount(pictures, 1 + 2);
        assertEquals("Mia", ((TextView) activity.findViewById(R.id.px)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.mn)).getText().toString());
        // onLoadMore is called directly rather than by scrolling, and it adds one more picture.
        activity.onLoadMore();
        waitForCount(pictures, 1 + 3);
        settle();
        pictures.getChildAt(1).findViewById(R.id.community_share).performClick();
        // The share tap starts a chooser. The wrapped intent in EXTRA_INTENT carries the picture's
        // image URL as its text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://community.example/zcamera/community/img/p41.jpg", share.getStringExtra(Intent.EXTRA_TEXT));

        // q2 switches to the following list (pu), making pt visible and hiding pr.
        activity.findViewById(R.id.q2).performClick();
        ListView following = (ListView) activity.findViewById(R.id.pu);
        waitForCount(following, 1 + 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pr).getVisibility());
    }

    @Test
    public void failedLoadShowsToast() throws Exception {
        logIn();
        // Id 99 is expected to have no stub data, so the load fails and a toast is the only sign
        // of it.
        OthersActivity activity = open(99);
        assertTrue(com.talsabex.camera.TestUtil.waitFor(new com.talsabex.camera.TestUtil.Condition() {
            public boolean met() {
                return ShadowToast.getLatestToast() != null;
            }
        }));
        assertEquals("Loading failed, please try again", ShadowToast.getTextOfLatestToast());
    }
}
