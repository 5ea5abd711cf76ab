/*
 * Callback telling whether sticker data changed after a download.
 */
package com.talsabex.camera.image.emoji.util;

/** Told when the sticker data changed (true) after a download. */
public interface EmojiDataListener {

    void onDataChanged(boolean changed);
}
