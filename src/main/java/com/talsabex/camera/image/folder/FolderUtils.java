/*
 * Recursive helpers that remove and copy directory trees with plain java.io streams. deleteFile
 * empties a folder depth-first before deleting it. copyDir walks the source tree, creating target
 * folders as it goes, and copies each file through copyFile. Failures come back as false rather
 * than as exceptions.
 */
package com.talsabex.camera.image.folder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Deleting and copying files and whole folders.
 */
public class FolderUtils {

    /** Deletes the file, or the folder with all it holds; true if nothing is left. */
    public static boolean deleteFile(File file) {
        // listFiles is null for plain files and unreadable folders, so those go straight to
        // delete. A child that fails to delete is not reported, but it leaves the parent
        // non-empty, so the parent's delete fails.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A path that no longer exists counts as success, so deleting a missing file returns true.
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    public static boolean deleteDir(String path) {
        return deleteFile(new File(path));
    }

    /** Copies the folder's files and folders into dest (made where missing); true if all were copied. */
    public static boolean copyDir(String src, String dest) {
        File[] children = new File(src).listFiles();
        File destDir = new File(dest);
        // Fails before copying anything when the source is missing or unreadable, or when dest is
        // a file or cannot be created.
        if (children == null || !(destDir.isDirectory() || destDir.mkdirs())) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            File target = new File(destDir, child.getName());
            // &= keeps copying after a failure. The result is false if any one file or subfolder
            // failed, while the rest are still copied.
            ok &= child.isDirectory() ? copyDir(child.getPath(), target.getPath()) : copyFile(child, target);
        }
        return ok;
    }

    private static boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream and 0 only for an empty buffer, so > 0 stops
            // exactly at end of file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed even after a failed copy. A close error is swallowed, so it
            // cannot change the boolean result.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
