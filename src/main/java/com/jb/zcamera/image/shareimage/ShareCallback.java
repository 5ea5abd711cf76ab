/*
 * Single callback of a share flow; one call hands over the file or null.
 */
package com.jb.zcamera.image.shareimage;

import java.io.File;

/**
 * Told when a (decrypted) file to share is ready: the file, or null when there is none.
 */
public interface ShareCallback {
    void onFileReady(File file);
}
