package com.talsabex.camera.gallery.view;

import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;

import java.io.File;

/**
 * Folders of the private box besides the encrypted files: the thumbnails of private items, kept
 * under the private folder so that backup and restore carry them.
 */
public class GalleryDirs {

    public static String thumbnailDir = EncryptedFileManager.privateDir + File.separator + "thumbnail";
}
