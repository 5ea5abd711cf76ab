/*
 * Gives the folder the app saves pictures into, by delegating to the camera's save path, and a
 * cache folder for pictures waiting to be published, plus listener types for media-store scan
 * results.
 */
package com.talsabex.camera.media;

import android.content.Context;
import android.net.Uri;

import com.talsabex.camera.camera.CameraPaths;

import java.io.File;

/**
 * Where the app saves its pictures, and the callback of a saved picture's media-store entry.
 */
public class MediaUtils {

    /** Told when a saved file has its media-store entry: its path, uri (null on failure) and media type. */
    public interface MediaScanListener {
        /**
         * Uri is null when the scan failed, so implementations check it before use.
         */
        void onScanCompleted(String path, Uri uri, int mediaType);
    }

    /** {@link MediaScanListener} under the name the collage and lottery screens use. */
    public interface ScanCompletedListener extends MediaScanListener {
    }

    /** The album the app saves into (the camera's save folder). */
    public static String getAlbumPath() {
        return CameraPaths.getSavePath();
    }

    /**
     * Same path as getAlbumPath under a second name.
     */
    public static String getSaveDirectory() {
        return getAlbumPath();
    }

    /** The folder of pictures waiting to be published to the community. */
    public static File getPublishDir(Context context) {
        // Under the app's cache directory, which the system may clear when storage runs low.
        File dir = new File(context.getCacheDir(), "publish");
        // The result of mkdirs is not checked: the File is returned whether the folder already
        // existed, was created or could not be made.
        dir.mkdirs();
        return dir;
    }
}
