package com.talsabex.camera.gallery.util;

/**
 * File names out of paths.
 */
public class FileNameUtils {

    /** The last path segment without its extension: "/a/ZCamera#3.zcamerabackup" gives "ZCamera#3". */
    public static String getFileName(String path) {
        // Everything after the last slash is used; with no slash, the whole path. The extension is
        // dropped only when the dot is not first, so ".nomedia" stays whole and "a.b.c" gives
        // "a.b".
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
