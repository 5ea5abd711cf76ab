/*
 * Callback for when a sticker pack load has published its packs.
 */
package com.talsabex.camera.image.emoji;

/** Told when the sticker packs have loaded. */
public interface StickerListener {

    void onLoadFinished();
}
