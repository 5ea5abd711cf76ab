package com.talsabex.camera.filterstore.sticker;

/** A sticker pack of the store's sticker page. */
public class StickerInfo extends StickerBean {
}
