/*
 * Builds paths to folders under the app's external files folder, creating each folder when its
 * path is asked for, and saves bitmaps there as PNG files named by time.
 */
package com.talsabex.camera.filterstore.imageloade;

import android.graphics.Bitmap;

import com.talsabex.camera.CameraApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Where the store and the community keep their image files, in the app's external files folder. */
public class ImageFileUtils {

    /**
     * mkdirs runs on every call and leaves an existing folder as it is.
     */
    private static File dir(String name) {
        File dir = new File(CameraApp.getApplication().getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir;
    }

    public static String getImageDir() {
        return dir("image").getPath();
    }

    /** The avatar photo's name: the camera writes it and the account screen reads it back. */
    public static String getImageName() {
        return "head_portrait.jpg";
    }

    public static String getShareImagePath() {
        return new File(dir("share"), "share_image.png").getPath();
    }

    /**
     * The same folder that DownloadManager.getPackDir("filter") returns, since both build
     * getExternalFilesDir(null)/filter.
     */
    public static String getFilterDirPath() {
        return dir("filter").getPath();
    }

    /** Saves the bitmap as a PNG in the image folder and returns its path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap) {
        // The name is the current time in milliseconds, so two saves within the same millisecond
        // write the same file and the second replaces the first.
        File file = new File(getImageDir(), System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed in finally, even when compress throws.
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
