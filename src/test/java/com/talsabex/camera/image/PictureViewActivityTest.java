/*
 * Exercises the full-screen picture viewer in its entry modes: one file opened by ACTION_VIEW, the
 * share flow started from an editor, the camera folder with nothing in it, and the private box
 * opened with entrance 3. Tests write small JPEGs into the app's files folder, or encrypt files
 * into the box with EncryptedFileManager after saving a PIN. They then start the activity through
 * Robolectric, wait with TestUtil.waitFor for pages or views to appear, click toolbar and menu
 * buttons, and check the started intents, dialogs, toasts and activity results. emptyBox runs
 * before each test because the box folder and the EncryptionManager singleton outlive a single
 * test.
 */
package com.talsabex.camera.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.gallery.encrypt.EncryptCallback;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.image.activity.MoreInfoActivity;
import com.ygy.mini.two.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest {

    @Before
    public void emptyBox() {
        // The box's folder is fixed for the whole run: each test starts with no PIN and no item.
        File[] files = new File(EncryptedFileManager.encryptedDir).listFiles();
        // listFiles returns null while the folder does not exist, which the loop condition allows
        // for.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        // Cycling the singleton's reference lets it drop what it held from the previous test.
        EncryptionManager.getInstance().getReferenceCounter().releaseReference();
        EncryptionManager.getInstance().getReferenceCounter().acquireReference();
    }

    /**
     * Writes a 40 x 30 JPEG at quality 90 into the app's files folder; that size is what the
     * details screen later reports as the resolution.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Activity view(Uri uri) {
        return Robolectric.buildActivity(PictureViewActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")).setup().get();
    }

    @Test
    public void anEmptyCameraFolderOrBoxShowsTheEmptyViewAndTheGalleryButtonOpensTheGallery() throws Exception {
        // No intent data and no entrance extra open the camera folder, which is empty here.
        final Activity activity = Robolectric.buildActivity(PictureViewActivity.class).setup().get();
        // The empty view vr is not there right after setup, so the test waits for it to exist
        // before checking it.
        assertTrue(TestUtil.waitFor(() -> activity.findViewById(R.id.vr) != null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vr).getVisibility());
        assertEquals("No photos yet", ((TextView) activity.findViewById(R.id.st)).getText().toString());
        // The gallery button a46 starts GalleryActivity for result with request code 257; k6 then
        // finishes the viewer.
        activity.findViewById(R.id.a46).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(257, gallery.requestCode);
        assertEquals("com.talsabex.camera.gallery.common.GalleryActivity", gallery.intent.getComponent().getClassName());
        activity.findViewById(R.id.k6).performClick();
        assertTrue(activity.isFinishing());

        // Entrance 3 opens the private box, emptied by emptyBox: the empty view shows, but the
        // gallery button is hidden there.
        final Activity box = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent().putExtra("entrance", 3)).setup().get();
        assertTrue(TestUtil.waitFor(() -> box.findViewById(R.id.vr) != null));
        assertEquals(View.VISIBLE, box.findViewById(R.id.vr).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.a46).getVisibility());
    }

    @Test
    public void viewAndShareOpensTheSharePanelAndDoneLeavesForTheMainPage() throws Exception {
        // shareApp is called so the share panel has a target to list.
        TestUtil.shareApp();
        File file = picture("saved.jpg");
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper only starts the viewer from the editor activity; that started intent is read
        // back and used to build the viewer.
        PictureViewActivity.startPictureViewActivityAndStartShare(editor, false, Uri.fromFile(file));
        final Activity activity = Robolectric.buildActivity(PictureViewActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The share grid appearing without a click shows the viewer opened straight into sharing;
        // the delete button w5 and the box button w4 are hidden in that mode.
        assertTrue(TestUtil.waitFor(() -> TestUtil.find(activity.getWindow().getDecorView(), GridView.class) != null));
        assertEquals(View.GONE, activity.findViewById(R.id.w5).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.w4).getVisibility());
        // a4g brings up the Shared dialog; dismissing it and idling the looper starts an activity
        // with the PAGE extra set to 1 and finishes the viewer.
        activity.findViewById(R.id.a4g).performClick();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Shared", shadowOf(done).getTitle().toString());
        done.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("com.jb.zcamera.extra.PAGE", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aViewedFileShowsItsNameAndDeletingItLeaves() throws Exception {
        File file = picture("seen.jpg");
        final Activity activity = view(Uri.fromFile(file));
        final TextView title = (TextView) activity.findViewById(R.id.title);
        // The title takes the file's name once the page loads, and only that one file is paged.
        assertTrue(TestUtil.waitFor(() -> "seen.jpg".equals(String.valueOf(title.getText()))));
        assertEquals(1, ((PreViewPager) activity.findViewById(R.id.i7)).getAdapter().getCount());
        assertEquals(PictureViewActivity.class.getName(), activity.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*"), 0).activityInfo.name);

        // w5 asks before deleting; confirming removes the file and finishes the viewer.
        activity.findViewById(R.id.w5).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this picture?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreInfoOpensTheDetailsOfTheItem() throws Exception {
        File file = picture("info.jpg");
        final Activity activity = view(Uri.fromFile(file));
        assertTrue(TestUtil.waitFor(() -> "info.jpg".equals(
                String.valueOf(((TextView) activity.findViewById(R.id.title)).getText()))));
        // vz opens the more menu; for a still picture the set-as entry a9v is shown and the
        // convert entry a9w hidden.
        activity.findViewById(R.id.vz).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.a9v).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.a9w).getVisibility());
        // a9x starts MoreInfoActivity with the item's BitmapBean under extra_bean.
        menu.findViewById(R.id.a9x).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreInfoActivity.class.getName(), next.getComponent().getClassName());
        BitmapBean bean = next.getParcelableExtra("extra_bean");
        assertEquals(file.getPath(), bean.mPath);

        MoreInfoActivity info = Robolectric.buildActivity(MoreInfoActivity.class, next).setup().get();
        View root = info.findViewById(android.R.id.content);
        assertNotNull(root);
        // The details are read by dumping every TextView under the content root; the whole text is
        // the assertion message, so a failure shows what was on screen.
        String text = dump(root);
        assertTrue(text, text.contains("Name: info.jpg"));
        assertTrue(text, text.contains("Resolution: 40 x 30"));
    }

    @Test
    public void shareListsTheAppsThatTakeThePicture() throws Exception {
        TestUtil.shareApp();
        File file = picture("shared.jpg");
        final Activity activity = view(Uri.fromFile(file));
        assertTrue(TestUtil.waitFor(() -> "shared.jpg".equals(
                String.valueOf(((TextView) activity.findViewById(R.id.title)).getText()))));
        // w3 opens the share grid; with one target, clicking item 0 sends ACTION_SEND to that
        // component with the file as EXTRA_STREAM.
        activity.findViewById(R.id.w3).performClick();
        GridView apps = TestUtil.find(activity.getWindow().getDecorView(), GridView.class);
        assertEquals(1, apps.getCount());
        apps.performItemClick(null, 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat.Send", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theEditorsPictureComesFirstAndMovingInWithoutAPinOpensTheBoxSetup() throws Exception {
        File file = picture("edit.jpg");
        final Activity activity = view(Uri.fromFile(file));
        final PreViewPager pager = (PreViewPager) activity.findViewById(R.id.i7);
        assertTrue(TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        // a4c starts the editor for result with request code 258 and the shown file as data; peek
        // leaves that intent queued.
        activity.findViewById(R.id.a4c).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(258, edit.requestCode);
        assertEquals(Uri.fromFile(file), edit.intent.getData());
        File edited = picture("edited.jpg");
        // Returning an edited file adds it as a second page and selects it at index 0, ahead of
        // the original.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Takes the queued editor intent off so the next read returns the intent started by w4.
        shadowOf(activity).getNextStartedActivity();
        // Moving into the box with no PIN saved starts the setup screen with type 2 and the
        // current item, the edited file, as data, and finishes the viewer.
        activity.findViewById(R.id.w4).performClick();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, setup.getIntExtra("type", 0));
        assertEquals(edited.getPath(), ((BitmapBean) setup.getParcelableExtra("data")).mPath);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movingTheLastPrivateItemOutShowsTheEmptyView() throws Exception {
        // Saving a key sets up the box so encryptFile can put an item in it.
        EncryptionManager.getInstance().saveKey(new PrivateBoxKey(true, new byte[32]));
        File file = picture("secret.jpg");
        EncryptedFileManager.encryptFile(null, file.getPath(), "secret", "image/jpeg", file.length(), 40, 30, 0,
                new EncryptCallback() {
                    @Override
                    public void onComplete(Uri source, Uri result) {
                    }
                });
        final Activity activity = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent().putExtra("entrance", 3)).setup().get();
        final PreViewPager pager = (PreViewPager) activity.findViewById(R.id.i7);
        assertTrue(TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        // In the box, w4 asks to move the item out; confirming leaves the box empty, brings up the
        // empty view and puts refresh 5 in the result.
        activity.findViewById(R.id.w4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Move it out of the private box?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestUtil.waitFor(() -> activity.findViewById(R.id.vr) != null));
        assertTrue(BitmapUtils.queryPrivateMedia(activity).isEmpty());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("refresh", 0));
    }

    @Test
    public void aPrivateDynamicVideoConvertsToAGifInTheBox() throws Exception {
        EncryptionManager.getInstance().saveKey(new PrivateBoxKey(true, new byte[32]));
        // An empty file is enough as the video body; it is stored in the box under the name
        // ZDYNAMIC_9.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        new FileOutputStream(video).close();
        final Uri[] boxed = new Uri[1];
        EncryptedFileManager.encryptFile(null, video.getPath(), "ZDYNAMIC_9", "video/mp4", 0, 40, 30, 0,
                new EncryptCallback() {
                    @Override
                    public void onComplete(Uri source, Uri result) {
                        boxed[0] = result;
                    }
                });
        // The shadow retriever answers by data source path, so a 100 ms duration and one frame at
        // time 0 are registered on the decrypted copy's path; the test relies on the viewer
        // decrypting to that same path.
        String copy = EncryptedFileManager.decryptToFile(null, boxed[0], true).getPath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        ShadowMediaMetadataRetriever.addFrame(copy, 0, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        final Activity activity = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent().putExtra("entrance", 3)).setup().get();
        final PreViewPager pager = (PreViewPager) activity.findViewById(R.id.i7);
        assertTrue(TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        activity.findViewById(R.id.vz).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // For the video the set-as entry a9v is hidden; a9w converts it, after which the box holds
        // two items with the GIF first and a Saved toast shows.
        assertEquals(View.GONE, menu.findViewById(R.id.a9v).getVisibility());
        menu.findViewById(R.id.a9w).performClick();
        assertTrue(TestUtil.waitFor(() -> pager.getAdapter().getCount() == 2));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        BitmapBean gif = BitmapUtils.queryPrivateMedia(activity).get(0);
        assertTrue(MediaTypeChecker.isGif(gif.mType));
        // After a conversion the result's refresh extra is 1, against 5 after moving an item out.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("refresh", 0));
    }

    /**
     * Encrypts a file into the box under its own name as a 40 x 30 item with rotation 0, ignoring
     * the callback's result.
     */
    private static void box(File file, String mime) {
        EncryptedFileManager.encryptFile(null, file.getPath(), file.getName(), mime, file.length(), 40, 30, 0,
                new EncryptCallback() {
                    @Override
                    public void onComplete(Uri source, Uri result) {
                    }
                });
    }

    @Test
    public void swipingShowsEachKindOfPageTheVideoPlaysAndATapTogglesTheBars() throws Exception {
        EncryptionManager.getInstance().saveKey(new PrivateBoxKey(true, new byte[32]));
        box(picture("still.jpg"), "image/jpeg");
        box(picture("moving.gif"), "image/gif");
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "movie.mp4");
        new FileOutputStream(video).close();
        box(video, "video/mp4");
        final Activity activity = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent().putExtra("entrance", 3)).setup().get();
        final PreViewPager pager = (PreViewPager) activity.findViewById(R.id.i7);
        // The box holds three items: a JPEG, a GIF and an empty MP4.
        assertTrue(TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        java.util.Set<Class<?>> kinds = new java.util.HashSet<>();
        VideoImageView videoPage = null;
        // Jumps without smooth scrolling to pages 1, 2, 1 and 0, idling each time so the pager
        // builds the pages beside the current one; every child seen is recorded, so both the
        // picture and the video page types are found.
        for (int i : new int[]{1, 2, 1, 0}) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                kinds.add(page.getClass());
                // Keeps the last video page seen.
                videoPage = page instanceof VideoImageView ? (VideoImageView) page : videoPage;
            }
        }
        assertTrue(kinds.contains(BitmapImageView.class));
        assertNotNull(videoPage);

        View topBar = activity.findViewById(R.id.k5);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        // A tap on the video's image hides the top bar k5 once the looper idles, and a second tap
        // shows it again.
        videoPage.getVideoImageView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, topBar.getVisibility());
        videoPage.getVideoImageView().performClick();
        assertEquals(View.VISIBLE, topBar.getVisibility());

        // The play button is taken to be the video page's other child with a click listener; the
        // last such child wins.
        View play = null;
        for (int i = 0; i < videoPage.getChildCount(); i++) {
            View child = videoPage.getChildAt(i);
            play = child != videoPage.getVideoImageView() && child.hasOnClickListeners() ? child : play;
        }
        play.performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("video/*", played.getType());
        assertFalse(EncryptedFileManager.isEncryptedFile(played.getData().getPath()));
    }

    @Test
    public void setAsOpensTheAttachChooserAndPrintHandsALargeImageToThePrinter() throws Exception {
        // A 4100 x 8 picture, much larger in width than the 40 x 30 ones the other tests use.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4100, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final Activity activity = view(Uri.fromFile(file));
        assertTrue(TestUtil.waitFor(() -> "wide.jpg".equals(
                String.valueOf(((TextView) activity.findViewById(R.id.title)).getText()))));
        activity.findViewById(R.id.vz).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // a9v, set-as, starts a chooser that wraps ACTION_ATTACH_DATA on the file's Uri.
        menu.findViewById(R.id.a9v).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(file), attach.getData());

        // The menu is opened again; its print entry a9t is shown for this picture, and the test
        // passes once anything is logged under the PrintUtil tag.
        activity.findViewById(R.id.vz).performClick();
        menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.a9t).getVisibility());
        menu.findViewById(R.id.a9t).performClick();
        assertTrue(TestUtil.waitFor(() -> !ShadowLog.getLogsForTag("PrintUtil").isEmpty()));
    }

    /**
     * Collects the text of every TextView under the view depth first, one per line; a TextView's
     * own children are not visited, and leaf views of other kinds add nothing.
     */
    private static String dump(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(dump(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
