/*
 * Checks that PhotoEmojiCheckableItem shows a sticker pack's icon only after the pack is
 * installed. The test fetches pack 201's details from a local StubServer serving
 * stubs/server/data, binds the item, downloads the pack through DownloadManager and binds the item
 * again. The server started in the test is stopped in tearDown, which runs even when an assertion
 * fails.
 */
package com.talsabex.camera.camera.photostick.view;

import android.graphics.drawable.BitmapDrawable;

import com.talsabex.camera.TestUtil;
import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.sticker.StickerBean;
import com.talsabex.camera.store.activity.StoreActivity;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.talsabex.camera.extra.util.ResultCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoEmojiCheckableItemTest {

    /**
     * Held in a field so that tearDown can stop the server whatever the test's outcome.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestUtil.stopServer(server);
    }

    @Test
    public void installedStickerPackShowsItsIconInTheStrip() throws Exception {
        server = TestUtil.startServer(new File("stubs/server/data"));
        StoreActivity host = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // A one-element array lets the anonymous callback hand its result back, since captured
        // locals must be effectively final.
        final StickerBean[] cats = new StickerBean[1];
        StoreNetUtil.getInstance().requestStickerDetail(host, 201, new ResultCallback<StickerBean>() {
            public void onResult(int result, StickerBean data) {
                cats[0] = data;
            }
        });
        // The detail request answers asynchronously, so the test waits until the callback has
        // filled the slot.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return cats[0] != null;
            }
        }));
        String pkg = cats[0].getPackageName();
        PhotoEmojiCheckableItem item = new PhotoEmojiCheckableItem(host);
        item.setPackageName(pkg);
        // The pack is not installed yet, so binding its name gives no drawable.
        assertNull(item.mIcon.getDrawable());

        DownloadManager.getInstance().startDownload(cats[0], 2);
        // The pack counts as installed once ExtraDataManager returns a sticker record for its
        // package.
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return ExtraDataManager.getInstance().query(cats[0].getPackageName(), ExtraItem.TYPE_STICKER) != null;
            }
        }));
        assertTrue(PhotoStickManager.getInstance().getPackageNames().contains(pkg));
        // The first binding found no icon, so the item is bound again to pick up the installed
        // pack; the icon's width is pinned to 32.
        item.setPackageName(pkg);
        assertEquals(32, ((BitmapDrawable) item.mIcon.getDrawable()).getBitmap().getWidth());
        assertEquals(pkg, item.getPackageName());
        // setChecked is passed on to mIcon in both directions.
        item.setChecked(true);
        assertTrue(item.mIcon.isChecked());
        item.setChecked(false);
        assertFalse(item.mIcon.isChecked());
    }
}
