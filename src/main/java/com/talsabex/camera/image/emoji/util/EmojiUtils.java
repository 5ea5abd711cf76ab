/*
 * Frees the sticker images in memory and declares the hook through which a download reports new
 * sticker data.
 */
package com.talsabex.camera.image.emoji.util;

import android.graphics.Bitmap;

/** The sticker images in memory, and the hook a download uses to tell the editor of new data. */
public class EmojiUtils {

    /** A sticker download that tells its listener when its pack is in. */
    public interface DownloadSuccessListener {

        void setEmojiDataListener(EmojiDataListener listener);
    }

    /** Frees the sticker images once the editor closes. */
    public static void release() {
        // Recycles every bitmap in every loaded pack. Nothing may draw these bitmaps afterwards,
        // so this belongs at editor close.
        for (StickerManager.StickerPackage pack : StickerManager.getPackages()) {
            for (Bitmap bitmap : pack.stickers) {
                bitmap.recycle();
            }
        }
        // Replaces the shared list with an empty one, dropping the recycled packs.
        StickerManager.clear();
    }
}
