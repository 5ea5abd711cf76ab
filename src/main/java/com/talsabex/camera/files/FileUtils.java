/*
 * Decides where captured media files live and how the media store learns of them. getOutputPath
 * names new files in the app cache, and moveToAlbum puts a file into the album folder. insertMedia
 * adds a saved file to the store, moving it again when Android 10 or later picks another name.
 * getMimeType gives the mime those steps switch on. Both moves try a rename and fall back to copy
 * then delete; copy leaves closing its streams to the caller.
 */
package com.talsabex.camera.files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.media.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Media files: dynamic (motion) videos, output paths, moving into the album and adding to the
 * media store.
 */
public class FileUtils {

    /** Output types of {@link #getOutputPath}. */
    public static final int TYPE_GIF = 4;

    /** Dynamic (motion) videos are named with the ZDYNAMIC prefix. */
    public static boolean isDynamicFile(String path) {
        // Only the file name is tested, and case counts, so a folder with the prefix does not
        // match; null gives false.
        return path != null && new File(path).getName().startsWith("ZDYNAMIC");
    }

    /** A new file path in the app's cache for an output of the given type (4 = GIF, else JPEG). */
    public static String getOutputPath(Context context, int type) {
        File dir = new File(context.getCacheDir(), "output");
        dir.mkdirs();
        // The name is the current time in milliseconds, so two calls for the same type within one
        // millisecond get the same path. Any type other than 4 gives .jpg.
        return new File(dir, System.currentTimeMillis() + (type == TYPE_GIF ? ".gif" : ".jpg")).getPath();
    }

    public static String getGifMimeType() {
        return "image/gif";
    }

    /** The mime type of a media file from its name, or null. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        // Lowercasing makes the test ignore case: "IMG.PNG" gives "image/png".
        String name = path.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp")) {
            // The extension becomes the subtype: ".webp" gives "image/webp".
            return "image/" + name.substring(name.lastIndexOf('.') + 1);
        }
        if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
            // ".3gp" gives "video/3gp". Any other extension, or none, falls through to null.
            return "video/" + name.substring(name.lastIndexOf('.') + 1);
        }
        return null;
    }

    /** Moves a file into the album as zcamera-&lt;time&gt;; returns the moved file (the same file if it could not move). */
    public static File moveToAlbum(Context context, File file, String mime) {
        // The extension is the mime's subtype: "video/mp4" gives ".mp4". A null mime, or one with
        // no slash after its first character, gives no extension.
        String ext = mime != null && mime.indexOf('/') > 0 ? "." + mime.substring(mime.indexOf('/') + 1) : "";
        // The "image/jpeg" subtype is shortened so album photos end in .jpg.
        if (".jpeg".equals(ext)) {
            ext = ".jpg";
        }
        File dir = new File(MediaUtils.getAlbumPath());
        dir.mkdirs();
        File target = new File(dir, "zcamera-" + BitmapUtils.formatTime(System.currentTimeMillis()) + ext);
        // A rename is tried first because it is cheap, but it only works within one file system.
        if (file.renameTo(target)) {
            return target;
        }
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(target);
            try {
                // The copy covers a source and album on different file systems.
                copy(in, out);
            } finally {
                // Both streams are closed even when the copy throws.
                in.close();
                out.close();
            }
            // The source is removed only once the copy has finished without an exception.
            file.delete();
            return target;
        } catch (IOException e) {
            // A failed copy removes the partial target and returns the source, left where it was.
            target.delete();
            return file;
        }
    }

    /**
     * Adds a saved file to the media store (images or videos by mime); returns its uri or null.
     * Since Android 10 the store names the file itself (in the same folder relative to the storage
     * root, when that folder is allowed): the file is moved to that name.
     */
    public static Uri insertMedia(Context context, String name, String mime, long date, Location location,
                                  int orientation, int size, String path, int width, int height) {
        // The mime picks the collection and whether image-only columns are written; a null mime is
        // treated as an image.
        boolean video = mime != null && mime.startsWith("video/");
        // From Android 10 the store owns file paths, so DATA is left out and RELATIVE_PATH is used
        // instead.
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        ContentValues values = new ContentValues();
        // The title is the name without its last extension: "a.b.jpg" gives "a.b".
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, date);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        // Worked out in both cases but only used under scoped storage.
        String relative = getRelativePath(new File(path).getParent());
        if (!scoped) {
            values.put(MediaStore.MediaColumns.DATA, path);
        } else if (relative != null) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative);
        }
        if (!video) {
            // Orientation is an image column, so videos skip it.
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        }
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        try {
            try {
                uri = resolver.insert(collection, values);
            } catch (IllegalArgumentException e) {
                // The folder is not one the store takes: it goes to the store's default folder.
                values.remove(MediaStore.MediaColumns.RELATIVE_PATH);
                // If this second insert also fails, its RuntimeException goes to the outer catch.
                uri = resolver.insert(collection, values);
            }
            // The store's path is looked up only under scoped storage. Before Android 10, DATA
            // already holds path, so nothing moves.
            String stored = uri != null && scoped ? BitmapUtils.getPathFromUri(context, uri) : null;
            // When the store picked another name or folder, the file is moved there so the new row
            // points at the real data.
            if (stored != null && !stored.equals(path)) {
                File target = new File(stored);
                // The store may name a folder that does not exist yet.
                target.getParentFile().mkdirs();
                if (!new File(path).renameTo(target)) {
                    InputStream in = new FileInputStream(path);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    // The original is deleted only after the copy completed.
                    new File(path).delete();
                }
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A row whose file could not be moved is removed, so the store does not list a missing
            // file.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }

    /** A folder's path below the shared storage root ("DCIM/Camera/"), as the media store keeps it; null outside it. */
    public static String getRelativePath(String dir) {
        // The root is the parent of the DCIM folder plus a slash: with DCIM at /sd/DCIM, the root
        // is /sd/.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParent() + "/";
        String folder = dir + "/";
        // Adding a slash to both sides stops a sibling such as /sdx from matching. With root /sd/,
        // the folder /sd/DCIM/Camera gives DCIM/Camera/ and /other/x gives null.
        return folder.startsWith(root) ? folder.substring(root.length()) : null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Data moves in 64 KiB pieces.
        byte[] buffer = new byte[64 * 1024];
        int count;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}
