/*
 * Drives the community main screen under Robolectric against the stub server that the base class
 * starts, covering its tab strip, paged feeds, signed-in state, share entry, menu and avatar
 * flows. Each test builds the activity with setup() so it is resumed. It then waits with
 * waitForCount until a server response has filled a list, and calls settle() so rows are laid out
 * before they are read. The helpers find views by resource id. Because list only searches pages
 * the pager already holds, a page must be current or next to the current one before its list can
 * be found. Sign-in state comes from logIn() and is cleared after every test by the base class.
 */
package com.talsabex.camera.community;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.TestUtil;
import com.talsabex.camera.common.ConfigUtils;
import com.talsabex.camera.community.activity.AccountSettingActivity;
import com.talsabex.camera.community.activity.CommunityLoginActivity;
import com.talsabex.camera.community.activity.CommunityMainActivity;
import com.talsabex.camera.community.activity.CommunityMessageActivity;
import com.talsabex.camera.community.activity.LikeMessageActivity;
import com.talsabex.camera.community.activity.OthersActivity;
import com.talsabex.camera.community.bean.CommunityEvent;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityMainActivityTest extends CommunityTestBase {

    /**
     * setup() takes the activity through create, start and resume, so its first loads have already
     * been requested when this returns.
     */
    private CommunityMainActivity open() {
        return Robolectric.buildActivity(CommunityMainActivity.class).setup().get();
    }

    private static ViewGroup tabs(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.pj);
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.nh);
    }

    /** The list of the pager's page at position. */
    private static RecyclerView list(Activity activity, int position, int id) {
        // position is only used in the failure message. The lookup walks every page the pager
        // currently holds and returns the first view with that id, so the page must already be
        // attached.
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View found = pager.getChildAt(i).findViewById(id);
            if (found != null) {
                return (RecyclerView) found;
            }
        }
        // Throwing an AssertionError makes a missing page fail the test the way an assert would,
        // instead of handing back null.
        throw new AssertionError("no list " + position);
    }

    /**
     * Signed out, the screen shows two tabs. The first page's list holds four rows from the first
     * page of data, with a topic in row 0 and a post with its text in row 1.
     */
    @Test
    public void opensOnHotWithTopicsAndPostsMerged() throws Exception {
        CommunityMainActivity activity = open();
        assertEquals("Community", ((TextView) activity.findViewById(R.id.q6)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.q7).getVisibility());
        assertEquals(2, tabs(activity).getChildCount());
        assertEquals("Hot", ((TextView) tabs(activity).getChildAt(0)).getText().toString());
        RecyclerView hot = list(activity, 0, R.id.pm);
        // The adapter count is ready before rows exist; settle() must run before getChildAt,
        // because children only appear after a layout pass.
        waitForCount(hot, 4);
        settle();
        assertEquals("Sunsets", name(hot.getChildAt(0)));
        assertEquals("Mia", name(hot.getChildAt(1)));
        assertEquals("Golden hour", text(hot.getChildAt(1)));
    }

    @Test
    public void hotLoadsItsNextPageAtTheEnd() throws Exception {
        CommunityMainActivity activity = open();
        RecyclerView hot = list(activity, 0, R.id.pm);
        waitForCount(hot, 4);
        settle();
        // An oversized scroll reaches the end of the list, which is what asks for the next page.
        hot.scrollBy(0, 100000);
        // Page 2's two topics, and page 1's post at sort index 4 placed after the 4th topic.
        waitForCount(hot, 7);
        // scrollToPosition and then settle lay out position 5, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        hot.scrollToPosition(5);
        settle();
        assertEquals("Leo", name(hot.findViewHolderForAdapterPosition(5).itemView));
    }

    /**
     * Tapping the second tab child moves the pager to item 1. The latest list there fills with
     * three rows, the tapped tab takes the strip's light foreground color, and scrolling to the
     * end adds a fourth row.
     */
    @Test
    public void tabTapShowsLatestAndItsNextPage() throws Exception {
        CommunityMainActivity activity = open();
        tabs(activity).getChildAt(1).performClick();
        settle();
        assertEquals(1, pager(activity).getCurrentItem());
        RecyclerView latest = list(activity, 1, R.id.q4);
        waitForCount(latest, 3);
        settle();
        assertEquals("Morning coffee", text(latest.getChildAt(0)));
        assertEquals(activity.getResources().getColor(R.color.community_tab_strip_fg_tabs_light),
                ((TextView) tabs(activity).getChildAt(1)).getCurrentTextColor());
        latest.scrollBy(0, 100000);
        waitForCount(latest, 4);
    }

    @Test
    public void latestAsksAgainAfterAnEmptyPage() throws Exception {
        // The test builds its own data folder with the same relative path the stub server serves.
        // Page 1 is the stub's own page, page 2 has no feeds but still reports three pages in
        // total, and page 3 is a copy of the stub's second page.
        File data = Files.createTempDirectory("latest").toFile(), pages = new File(data, "zcamera/community/latest");
        pages.mkdirs();
        Files.copy(new File("stubs/server/data/zcamera/community/latest/1.json").toPath(), new File(pages, "1.json").toPath());
        Files.write(new File(pages, "2.json").toPath(), "{\"page\": 2, \"totalPages\": 3, \"feeds\": []}".getBytes("UTF-8"));
        Files.copy(new File("stubs/server/data/zcamera/community/latest/2.json").toPath(), new File(pages, "3.json").toPath());
        // This replaces the server started by @Before; the base class stops that one first.
        startServer(data);
        CommunityMainActivity activity = open();
        // Passing false switches pages without animation, so the page is current at once.
        pager(activity).setCurrentItem(1, false);
        final RecyclerView latest = list(activity, 1, R.id.q4);
        waitForCount(latest, 3);
        settle();
        // Each poll scrolls up a little and back past the end, so another end-of-list scroll
        // reaches the screen after the empty page added nothing. The count becomes 4 only once
        // page 3 has been fetched.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                latest.scrollBy(0, -10);
                latest.scrollBy(0, 100000);
                return latest.getAdapter().getItemCount() == 4;
            }
        }));
    }

    @Test
    public void postOpensItsAuthorsPage() throws Exception {
        CommunityMainActivity activity = open();
        pager(activity).setCurrentItem(1, false);
        RecyclerView latest = list(activity, 1, R.id.q4);
        waitForCount(latest, 3);
        settle();
        // Clicking row 1 of the latest list must start OthersActivity, carrying the author's
        // account id and name as extras.
        latest.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OthersActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8L, started.getLongExtra("othersAccountId", 0));
        assertEquals("Leo", started.getStringExtra("userName"));
    }

    @Test
    public void failedLoadShowsEmptyView() throws Exception {
        // An empty data folder gives the server nothing to return, so the first load fails and the
        // view under n1 must become visible.
        startServer(Files.createTempDirectory("none").toFile());
        final CommunityMainActivity activity = open();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return activity.findViewById(R.id.n1).getVisibility() == View.VISIBLE;
            }
        }));
    }

    @Test
    public void loggedInShowsPersonalTabWithWorksAndFollowing() throws Exception {
        // Signing in before the screen is built makes it start in the signed-in layout: q7 gone,
        // q8 shown, and a third tab.
        logIn();
        CommunityMainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.q7).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.q8).getVisibility());
        assertEquals(3, tabs(activity).getChildCount());
        pager(activity).setCurrentItem(2, false);
        RecyclerView works = list(activity, 2, R.id.pp);
        waitForCount(works, 2);
        // The works list's parent holds the profile fields. The name comes from logIn's UserInfo,
        // and the two counts come from the stub data.
        View page = (View) works.getParent();
        assertEquals("Kim", ((TextView) page.findViewById(R.id.px)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.mn)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.py)).getText().toString());
        settle();
        // The personal page scrolls inside a NestedScrollView, so the end is reached by scrolling
        // that parent, not the RecyclerView. This loads a second works page and brings the count
        // from 2 to 3.
        android.support.v4.widget.NestedScrollView scroll =
                (android.support.v4.widget.NestedScrollView) page.getParent();
        scroll.scrollTo(0, 100000);
        waitForCount(works, 3);
        // q2 swaps the lists: the following list (pq) is shown with one row and the works list is
        // hidden.
        page.findViewById(R.id.q2).performClick();
        RecyclerView following = list(activity, 2, R.id.pq);
        waitForCount(following, 1);
        assertEquals(View.VISIBLE, following.getVisibility());
        assertEquals(View.GONE, works.getVisibility());
    }

    @Test
    public void signInEventAddsPersonalTab() {
        CommunityMainActivity activity = open();
        // The screen is built signed out and the account is saved only afterwards. Event type 2001
        // is what makes it add the personal tab.
        logIn();
        EventBus.getDefault().post(new CommunityEvent(2001, 0, null));
        // These asserts follow the post with no wait, so the screen must handle the event while
        // post runs.
        assertEquals(3, tabs(activity).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.q7).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.q8).getVisibility());
        activity.finish();
    }

    @Test
    public void shareLinkOpensOneLatestPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty link starts nothing. A real link starts an intent with community_enter_type 2,
        // and that same intent is then used to build the screen.
        CommunityMainActivity.startShareActivity(host, "");
        assertNull(shadowOf(host).getNextStartedActivity());
        CommunityMainActivity.startShareActivity(host, "http://community.example/s/22");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("community_enter_type", 0));

        logIn();
        // Opened from a share, the screen shows one page and hides both q7 and q8 even when signed
        // in. Row 1's background is a ColorDrawable in the community_shared_bg color, and event
        // 2005 finishes the screen.
        CommunityMainActivity activity = Robolectric.buildActivity(CommunityMainActivity.class, intent).setup().get();
        assertEquals("Shared post", ((TextView) activity.findViewById(R.id.q6)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.q7).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.q8).getVisibility());
        assertEquals(1, pager(activity).getAdapter().getCount());
        RecyclerView latest = list(activity, 0, R.id.q4);
        waitForCount(latest, 3);
        settle();
        assertEquals(activity.getResources().getColor(R.color.community_shared_bg),
                ((android.graphics.drawable.ColorDrawable) latest.getChildAt(1).getBackground()).getColor());
        EventBus.getDefault().post(new CommunityEvent(2005, 0, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginButtonOpensSignInWhichFails() {
        CommunityMainActivity activity = open();
        // q7 opens the sign-in screen. Against the stub server, the community_login button only
        // shows a failure toast, keeps that screen open and leaves the token empty.
        activity.findViewById(R.id.q7).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityLoginActivity.class.getName(), login.getComponent().getClassName());
        CommunityLoginActivity screen = Robolectric.buildActivity(CommunityLoginActivity.class, login).setup().get();
        screen.findViewById(R.id.community_login).performClick();
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", CommunityAccount.getToken());
    }

    private PopupWindow openMenu(CommunityMainActivity activity) {
        activity.findViewById(R.id.q8).performClick();
        // The menu is a PopupWindow shown from q8, so it is fetched from the application's shadow
        // rather than from the view tree.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void menuClearsRedDotsAndOpensNotices() {
        logIn();
        // Both red-dot flags are set before the screen is built so that q9 starts visible. Opening
        // the menu clears only the "more" flag, so the notice dot (oi) inside the menu is still
        // shown.
        ConfigUtils.setBoolean("community_red_icon_more", true);
        ConfigUtils.setBoolean("community_red_icon_notice", true);
        CommunityMainActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.q9).getVisibility());
        PopupWindow menu = openMenu(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.q9).getVisibility());
        assertFalse(ConfigUtils.getBoolean("community_red_icon_more"));
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.oi).getVisibility());
        // og clears the notice flag, dismisses the menu and, with the default message mode, opens
        // LikeMessageActivity.
        menu.getContentView().findViewById(R.id.og).performClick();
        assertFalse(ConfigUtils.getBoolean("community_red_icon_notice"));
        assertFalse(menu.isShowing());
        assertEquals(LikeMessageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With community_message_mode set to 1 in the "config" preferences, the same og entry
        // opens CommunityMessageActivity instead, and its list is expected to fill with two rows.
        SharedPreferences config = CameraApp.getApplication().getSharedPreferences("config", 0);
        config.edit().putInt("community_message_mode", 1).apply();
        openMenu(activity).getContentView().findViewById(R.id.og).performClick();
        Intent notices = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityMessageActivity.class.getName(), notices.getComponent().getClassName());
        CommunityMessageActivity screen = Robolectric.buildActivity(CommunityMessageActivity.class, notices).setup().get();
        waitForList(screen, 2);
    }

    /**
     * The checked Exception is wrapped in a RuntimeException so that a test without a throws
     * clause, such as the menu test, can call this.
     */
    private void waitForList(Activity screen, int count) throws RuntimeException {
        try {
            waitForCount((android.widget.ListView) screen.findViewById(R.id.community_list), count);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void menuOpensFacebookPageAndLogsOut() {
        logIn();
        CommunityMainActivity activity = open();
        // oj starts a view intent for the app's page link. ok signs out: the token becomes empty
        // and the screen finishes.
        openMenu(activity).getContentView().findViewById(R.id.oj).performClick();
        assertEquals("https://www.facebook.com/exampleapppage",
                shadowOf(activity).getNextStartedActivity().getDataString());
        openMenu(activity).getContentView().findViewById(R.id.ok).performClick();
        assertEquals("", CommunityAccount.getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void avatarOpensAccountSettingsAndTakesNewName() throws Exception {
        logIn();
        CommunityMainActivity activity = open();
        pager(activity).setCurrentItem(2, false);
        View page = (View) list(activity, 2, R.id.pp).getParent();
        // The avatar (pw) on the personal page opens AccountSettingActivity. Saving a new name
        // there sets UPDATE_ACCOUNT_RESULT_CODE.
        page.findViewById(R.id.pw).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountSettingActivity.class.getName(), settings.getComponent().getClassName());
        AccountSettingActivity screen = Robolectric.buildActivity(AccountSettingActivity.class, settings).setup().get();
        ((TextView) screen.findViewById(R.id.account_name)).setText("Kim Lee");
        screen.findViewById(R.id.account_save).performClick();
        assertEquals(CommunityMainActivity.UPDATE_ACCOUNT_RESULT_CODE, shadowOf(screen).getResultCode());
        // Feeding that result back into the main screen must update both the shown name (px) and
        // the stored UserInfo.
        shadowOf(activity).receiveResult(settings, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Kim Lee", ((TextView) page.findViewById(R.id.px)).getText().toString());
        assertEquals("Kim Lee", CommunityAccount.getUserInfo().getName());
    }

    @Test
    public void newAvatarFromCameraReachesCommunityScreen() throws Exception {
        logIn();
        CommunityMainActivity activity = open();
        // The settings screen is built on its own, with no intent. The community screen opened
        // above must still pick up the change.
        AccountSettingActivity screen = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        screen.findViewById(R.id.account_avatar).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The picture is written to the ImageFileUtils directory under its image name before the
        // result arrives, because the screen reads that file rather than any data in the result
        // intent, which is null.
        File head = new File(com.talsabex.camera.filterstore.imageloade.ImageFileUtils.getImageDir(),
                com.talsabex.camera.filterstore.imageloade.ImageFileUtils.getImageName());
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(head));
        // Result code 1001 is delivered as it stands. settle() then runs work the screen posts,
        // and afterwards the stored head path must equal this file's path and the avatar must have
        // a drawable.
        shadowOf(screen).receiveResult(picker, 1001, null);
        settle();
        assertEquals(head.getPath(), CommunityAccount.getUserInfo().getHeadPath());
        pager(activity).setCurrentItem(2, false);
        View page = (View) list(activity, 2, R.id.pp).getParent();
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.pw)).getDrawable() != null);
    }
}
