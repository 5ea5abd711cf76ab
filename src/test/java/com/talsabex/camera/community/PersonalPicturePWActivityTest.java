package com.talsabex.camera.community;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.talsabex.camera.community.activity.PersonalPicturePWActivity;
import com.talsabex.camera.filterstore.imageloade.ImageFileUtils;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalPicturePWActivityTest {

    /** The device's media store: it takes the camera's output file in as a content Uri. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Every method name and argument gets the same reply, one content Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private PersonalPicturePWActivity open() {
        return Robolectric.buildActivity(PersonalPicturePWActivity.class).setup().get();
    }

    @Test
    public void cameraWritesAvatarFileAndAnswersTakeCode() {
        // The provider is registered before the screen opens, so calls the camera flow makes to
        // the media authority reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PersonalPicturePWActivity activity = open();
        activity.findViewById(R.id.ov).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file exists as soon as the capture intent is sent, before any result comes back.
        assertTrue(new File(ImageFileUtils.getImageDir(), "head_portrait.jpg").exists());
        // A cancelled capture leaves the screen open. RESULT_OK with null data is enough, because
        // the picture is the file written above.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(PersonalPicturePWActivity.CAMERA_TAKE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumAnswersSelectCodeWithPicture() {
        PersonalPicturePWActivity activity = open();
        activity.findViewById(R.id.ow).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        Intent picked = new Intent().setData(Uri.parse("content://media/1"));
        // The picked Uri must come back unchanged in the result intent, next to the ALBUM_SELECT
        // code.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, picked);
        assertEquals(PersonalPicturePWActivity.ALBUM_SELECT, shadowOf(activity).getResultCode());
        assertEquals(picked.getData(), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void cancelOrTouchOutsideCloses() {
        PersonalPicturePWActivity activity = open();
        activity.findViewById(R.id.ox).performClick();
        assertTrue(activity.isFinishing());
        activity = open();
        // A down event at (1, 1), with zero down and event times, is enough to close the screen.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(activity.isFinishing());
    }
}
