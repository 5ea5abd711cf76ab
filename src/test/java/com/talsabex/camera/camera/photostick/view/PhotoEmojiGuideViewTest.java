/*
 * Checks the button of PhotoEmojiGuideView in download mode. tapButton() builds the view on a
 * given host, binds CATS, confirms that the text and the button label come from it, clicks the
 * button and returns what the host started for result. The test runs it once on MainActivity and
 * once on a plain Activity, and only the entrance extra changes with the host.
 */
package com.talsabex.camera.camera.photostick.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.image.emoji.model.EmojiInfo;
import com.talsabex.camera.store.util.StoreNavigator;
import com.ygy.mini.two.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoEmojiGuideViewTest {

    /**
     * The third argument is the guide text and the fourth is the button label, as the assertions
     * in tapButton() show.
     */
    private static final EmojiInfo CATS = new EmojiInfo("com.talsabex.pack.sticker.cats",
            "http://store.example/store/images/cats.png", "Get the cat stickers", "Download");

    private static ShadowActivity.IntentForResult tapButton(Activity host) {
        PhotoEmojiGuideView guide = new PhotoEmojiGuideView(host);
        guide.setRes(PhotoEmojiGuideView.MODE_DOWNLOAD, CATS);
        assertEquals("Get the cat stickers", ((TextView) guide.findViewById(R.id.aba)).getText().toString());
        Button button = (Button) guide.findViewById(R.id.abb);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void buttonOpensStickerStoreAtThePackForResult() {
        ShadowActivity.IntentForResult started = tapButton(Robolectric.buildActivity(MainActivity.class).setup().get());
        // From MainActivity, the button starts the store with request code 1007, store type 2,
        // CATS's package and entrance 3.
        assertEquals(1007, started.requestCode);
        Intent intent = started.intent;
        assertEquals(StoreNavigator.STORE_ACTIVITY, intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, -1));
        assertEquals("com.talsabex.pack.sticker.cats", intent.getStringExtra(StoreNavigator.EXTRA_STORE_PACKAGE));
        assertEquals(3, intent.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1));

        // Hosted by a plain Activity, the same button sends entrance 4 instead of 3.
        Intent fromEditor = tapButton(Robolectric.buildActivity(Activity.class).setup().get()).intent;
        assertEquals(4, fromEditor.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1));
    }
}
