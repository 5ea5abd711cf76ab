package com.talsabex.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    static Uri picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static ImageEditActivity open(Intent intent) throws Exception {
        final ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        final View adjust = activity.findViewById(R.id.a03);
        assertTrue(TestUtil.waitFor(() -> adjust != null && adjust.hasOnClickListeners()));
        frame();
        return activity;
    }

    static ImageEditActivity open() throws Exception {
        return open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, picture(80, 60)));
    }

    @Test
    public void sharedImageOpensOnFilterTab() throws Exception {
        ImageEditActivity activity = open();
        assertTrue(((CheckableImageView) activity.findViewById(R.id.zo)).isChecked());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hx).getVisibility());
    }

    @Test
    public void staticStarterOpensTheEditor() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.startImageEditActivity(host, picture(80, 60), 0, 7, false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), started.getComponent().getClassName());
        ImageEditActivity activity = open(started);
        assertFalse(activity.isFinishing());
    }
}
