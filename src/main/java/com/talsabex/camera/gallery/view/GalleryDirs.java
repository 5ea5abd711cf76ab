/*
 * Builds the private box's thumbnail folder path once, when the class loads, by appending a
 * thumbnail segment to the encrypted-file manager's private folder.
 */
package com.talsabex.camera.gallery.view;

import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;

import java.io.File;

/**
 * The private box's thumbnail folder, beside its encrypted files under the private folder, so
 * that backup packs it and restore puts it back.
 */
public class GalleryDirs {

    public static String thumbnailDir = EncryptedFileManager.privateDir + File.separator + "thumbnail";
}
