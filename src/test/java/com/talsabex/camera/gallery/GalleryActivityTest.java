/*
 * Robolectric tests for GalleryActivity, backed by a MediaStoreProvider installed in setUp. It
 * holds three entries: a.jpg and b.mp4 in the Camera album, added one and two seconds ago, and
 * c.jpg in Download, forty days old. start waits until the current tab's fragment shows at least
 * one cell. page finds that fragment by using activity.getType() as an index into its types array.
 * items and texts walk the view tree depth first and collect the visible GalleryItem cells and
 * TextView strings. The tests treat that order as the on-screen order, so index 0 is the newest
 * cell.
 */
package com.talsabex.camera.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.image.BitmapBean;
import android.support.v4.app.Fragment;

import com.talsabex.camera.gallery.common.AllGalleryFragment;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.other.OtherGalleryFragment;
import com.talsabex.camera.gallery.privatebox.PrivateGalleryFragment;
import com.talsabex.camera.gallery.common.GalleryItem;
import com.ygy.mini.two.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private MediaStoreProvider media;
    private Uri today1;
    private Uri today2;
    private Uri old;

    @Before
    public void setUp() {
        // A new provider is installed before every test, so deletions in one test do not reach
        // another.
        media = MediaStoreProvider.install();
        long now = System.currentTimeMillis();
        today1 = media.add(false, "/sdcard/DCIM/Camera/a.jpg", now - 1000, "cam", "Camera");
        today2 = media.add(true, "/sdcard/DCIM/Camera/b.mp4", now - 2000, "cam", "Camera");
        // The L suffix keeps the product in long arithmetic: 40 × 86400000 = 3,456,000,000, which
        // is above Integer.MAX_VALUE (2,147,483,647) and would overflow as an int.
        old = media.add(false, "/sdcard/Download/c.jpg", now - 40L * 86400000, "dl", "Download");
    }

    static GalleryActivity start(Intent intent) throws InterruptedException {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        final GalleryActivity activity = controller.get();
        // The result of waitFor is ignored here, so a tab that never fills still returns.
        // homeAndEmptyGallery builds its activity itself because start would wait for cells that
        // never come.
        TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return page(activity) != null && items(page(activity)).size() > 0;
            }
        });
        return activity;
    }

    /** The view of the tab shown. */
    static View page(GalleryActivity activity) {
        // The order must match getType values 0, 1 and 2; null is returned while no fragment of
        // that class is attached.
        Class<?>[] types = {AllGalleryFragment.class, OtherGalleryFragment.class, PrivateGalleryFragment.class};
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (types[activity.getType()].isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The visible thumbnail cells under a view. */
    static List<GalleryItem> items(View view) {
        List<GalleryItem> found = new ArrayList<GalleryItem>();
        // A shown cell is collected without searching its children; hidden cells are skipped, but
        // their children are not searched either.
        if (view instanceof GalleryItem && view.isShown()) {
            found.add((GalleryItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(items(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        // Only shown TextViews are collected, so texts reports labels in view-tree order.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void listsMediaByDateAndAlbumsInTabs() throws Exception {
        final GalleryActivity activity = start(new Intent());
        View pager = page(activity);
        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        List<GalleryItem> cells = items(pager);
        // All three entries show, newest first, so cell 0 is today1, and a Today header is among
        // the texts.
        assertEquals(3, cells.size());
        assertEquals(today1, cells.get(0).getBean().getUri());
        assertTrue(texts(pager).contains("Today"));

        // w8 switches to the albums tab, and idleMainLooper lets the fragment change run before
        // the title is read.
        activity.findViewById(R.id.w8).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Albums", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        final ListView albums = (ListView) page(activity).findViewById(R.id.gallery_list);
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                // Two albums are expected, Camera and Download, with Camera first and its count in
                // the label.
                return albums.getChildCount() == 2;
            }
        }));
        assertEquals("Camera (2)", texts(albums.getChildAt(0)).get(0));
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return items(page(activity)).size() == 2;
            }
        }));
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // k6 is expected to step back from the Camera album to the album list, not leave the
        // activity.
        activity.findViewById(R.id.k6).performClick();
        assertEquals("Albums", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void newestFromYesterdayOpenUnderYesterday() throws Exception {
        // Every image and video row is deleted, and one image is added exactly 24 hours old, so
        // the first text must be Yesterday.
        media.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        media.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        media.add(false, "/sdcard/DCIM/Camera/d.jpg", System.currentTimeMillis() - 86400000, "cam", "Camera");
        List<String> texts = texts(page(start(new Intent())));
        assertEquals("Yesterday", texts.get(0));
    }

    @Test
    public void selectsSharesAndDeletes() throws Exception {
        final GalleryActivity activity = start(new Intent());
        View pager = page(activity);
        // w1 starts selection. Cells 0 and 2 are picked, so the counter reads 2/3 and the
        // selection bar w0 shows.
        activity.findViewById(R.id.w1).performClick();
        items(pager).get(0).performClick();
        items(pager).get(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.w0).getVisibility());
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.vg)).getText().toString());
        // w3 sends both picks in one ACTION_SEND_MULTIPLE wrapped in a chooser, and the selection
        // bar closes afterwards.
        activity.findViewById(R.id.w3).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(View.GONE, activity.findViewById(R.id.w0).getVisibility());

        activity.findViewById(R.id.w1).performClick();
        // Cell 1 is today2. After deleting it through the dialog, two cells remain and the second
        // is old.
        items(pager).get(1).performClick();
        activity.findViewById(R.id.w5).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return items(page(activity)).size() == 2;
            }
        }));
        assertEquals(old, items(page(activity)).get(1).getBean().getUri());
    }

    @Test
    public void tapOpensPreviewAndPickReturnsTheUri() throws Exception {
        GalleryActivity activity = start(new Intent());
        // This tap on old queues the preview intent checked below; the long press and release that
        // follow are checked only through the child count.
        items(page(activity)).get(2).performClick();
        ViewGroup tab = (ViewGroup) page(activity);
        int children = tab.getChildCount();
        GalleryItem held = items(tab).get(0);
        held.performLongClick();
        // A long press adds one child view to the tab, and the ACTION_UP event removes it again.
        assertEquals(children + 1, tab.getChildCount());
        held.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(children, tab.getChildCount());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.image.PictureViewActivity", preview.getComponent().getClassName());
        assertEquals(old, preview.getData());

        GalleryActivity pick = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        assertEquals("Choose a photo", ((TextView) pick.findViewById(R.id.title)).getText().toString());
        List<GalleryItem> cells = items(page(pick));
        assertEquals(2, cells.size());
        cells.get(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(old, shadowOf(pick).getResultIntent().getData());
        assertTrue(pick.isFinishing());

        // PICK_TO_FUNCTION_EDIT must pass its action, the chosen URI and the function id on to
        // ImageEditActivity.
        GalleryActivity edit = start(new Intent("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT")
            .putExtra("com.jb.zcamera.extra.FUNCTION_ID", 3));
        items(page(edit)).get(0).performClick();
        Intent editor = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.talsabex.camera.activity.ImageEditActivity", editor.getComponent().getClassName());
        assertEquals("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT", editor.getAction());
        assertEquals(today1, editor.getData());
        assertEquals(3, editor.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 0));

        // CHANGE_IMAGE_TO_COLLAGE returns the chosen image as a BitmapBean under images.
        GalleryActivity change = start(new Intent("com.talsabex.camera.action.CHANGE_IMAGE_TO_COLLAGE"));
        items(page(change)).get(1).performClick();
        BitmapBean bean = shadowOf(change).getResultIntent().getParcelableExtra("images");
        assertEquals(old, bean.mUri);
    }

    @Test
    public void collagePicksImagesOnceAndBackLeavesSelectThenGallery() throws Exception {
        GalleryActivity collage = start(new Intent("com.talsabex.camera.action.SELECT_IMAGE_TO_COLLAGE"));
        List<GalleryItem> cells = items(page(collage));
        assertEquals(2, cells.size());
        // Tapping the same cell twice must not add it twice and shows a toast; after cell 1 the
        // counter reads 2 of 9.
        cells.get(0).performClick();
        cells.get(0).performClick();
        assertEquals("This image is already chosen", ShadowToast.getTextOfLatestToast());
        cells.get(1).performClick();
        assertEquals("2 of 9 chosen", ((TextView) collage.findViewById(R.id.we)).getText().toString());
        ViewGroup chosen = (ViewGroup) collage.findViewById(R.id.wg);
        assertEquals(2, chosen.getChildCount());
        // The view tagged close on the first chosen thumbnail removes it, taking the count back to
        // 1 of 9.
        chosen.getChildAt(0).findViewWithTag("close").performClick();
        assertEquals("1 of 9 chosen", ((TextView) collage.findViewById(R.id.we)).getText().toString());

        GalleryActivity gallery = start(new Intent());
        gallery.findViewById(R.id.w1).performClick();
        items(page(gallery)).get(0).performClick();
        // With selection open, back only closes the selection bar; a later k6 tap then finishes
        // the gallery.
        gallery.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, gallery.findViewById(R.id.w0).getVisibility());
        assertFalse(gallery.isFinishing());
        gallery.findViewById(R.id.k6).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void homeAndEmptyGallery() throws Exception {
        media.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        media.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        // Built directly, since start would wait for cells that an empty gallery never shows.
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent()).setup().get();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return page(gallery) != null && page(gallery).findViewById(R.id.gallery_empty).isShown();
            }
        }));
        // vy must start MainActivity with page extra 1, and vo must show a dialog titled with
        // subscription_title.
        gallery.findViewById(R.id.vy).performClick();
        Intent home = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("com.jb.zcamera.extra.PAGE", 0));
        gallery.findViewById(R.id.vo).performClick();
        assertEquals(gallery.getString(R.string.subscription_title),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
