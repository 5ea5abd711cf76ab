/*
 * Packs whole folder trees into one zip archive and unpacks such an archive into a folder, ticking
 * a progress counter once per regular file. Packing walks each folder recursively and names
 * entries folder/relative path, so unpacking into their common parent recreates the folders. Both
 * directions share pipe for the byte copy and close for quiet cleanup, and report failure by
 * returning false instead of throwing.
 */
package com.talsabex.camera.utils;

import com.talsabex.camera.gallery.common.GalleryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Backs up folders into one archive file and restores them from it. Each folder is kept under its
 * own name, so restoring into their common parent puts every file back. The counter goes up by
 * one per file.
 */
public class FileCopier {

    /** Packs the folders into destFile; tag is kept as the archive's comment. */
    public static boolean copy(String[] srcDirs, String destFile,
            GalleryActivity.ProgressCounter counter, String tag) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(destFile));
            // Sets the archive-level comment, which is written with the central directory on
            // close.
            out.setComment(tag);
            for (String dir : srcDirs) {
                File folder = new File(dir);
                // Paths that are not directories, or do not exist, are skipped without error.
                if (folder.isDirectory()) {
                    add(out, folder, folder.getName(), counter);
                }
            }
            // Closing writes the central directory, without which the archive could not be read
            // back.
            out.close();
            return true;
        } catch (IOException e) {
            // On failure the partly written destFile stays on disk.
            close(out);
            return false;
        }
    }

    /** Unpacks an archive made by the other copy into destDir. */
    public static boolean copy(String srcFile, String destDir, GalleryActivity.ProgressCounter counter) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(srcFile));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here too, since packing writes no directory entries.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream signals end of stream at the end of the current entry, so
                    // pipe copies exactly this one file.
                    pipe(in, out);
                } finally {
                    out.close();
                }
                // Counted only after the file is fully written and closed.
                counter.increment();
            }
            in.close();
            return true;
        } catch (IOException e) {
            close(in);
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String name,
            GalleryActivity.ProgressCounter counter) throws IOException {
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable folder, which is then skipped; empty
            // folders add no entry at all, so unpacking does not recreate them.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName(), counter);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            pipe(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
        // Example: packing a folder named A holding b.jpg and sub/c.jpg gives entries A/b.jpg and
        // A/sub/c.jpg and two counter ticks.
        counter.increment();
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
