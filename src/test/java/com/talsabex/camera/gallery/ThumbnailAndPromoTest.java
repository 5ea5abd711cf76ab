/*
 * Covers two side paths of the gallery: the thumbnail cache loads a PNG from disk into an
 * ImageView and keeps a copy in the shared disk cache, and the promo page turns the link it was
 * given into a view intent and then finishes.
 */
package com.talsabex.camera.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.activity.GOSpeedActivity;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailAndPromoTest {

    @Test
    public void thumbnailShowsAndIsKeptInTheSharedDiskCache() throws Exception {
        final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png");
        // A 600 × 400 solid red bitmap, saved as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageCacheManager.getThumbnailCache().display(file.getPath(), 90, view, true);
        // Polls because the drawable is set later; only a bitmap taller than 300 pixels, decoded
        // from the 400-pixel-high source, passes.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() > 300;
            }
        }));
        // The disk cache is keyed by file path, and its copy is 400 wide, not the 600 of the
        // source.
        Bitmap cached = ImageCacheManager.getInstance().getDiskCache().getBitmap(file.getPath());
        assertNotNull(cached);
        assertEquals(400, cached.getWidth());
        // Releases the shared caches so their contents do not leak into other tests.
        ImageCacheManager.releaseAll();
    }

    @Test
    public void duplicatePhotoPromoOpensItsStorePage() {
        String link = "market://details?id=com.gto.zero.zboost";
        // The link arrives in an intent extra; the page keeps it for the button.
        GOSpeedActivity activity = Robolectric.buildActivity(GOSpeedActivity.class,
            new Intent().putExtra("com.jb.zcamera.extra.GA_LINK", link)).setup().get();
        activity.findViewById(R.id.go_speed_get).performClick();
        // The button opens the link with ACTION_VIEW and the same data string, and the page then
        // finishes.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(link, store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
