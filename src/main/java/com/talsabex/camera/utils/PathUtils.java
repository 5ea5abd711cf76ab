/*
 * Recognises picture files whose name starts with "IMG_", and turns the app's "zcamera-" file
 * names into that form.
 */
package com.talsabex.camera.utils;

import java.io.File;

/**
 * Pictures named the system camera's way ("IMG_..."): the editor adds no watermark to them by
 * default and names their edited copy the same way.
 */
public class PathUtils {

    private static final String LEGACY_PREFIX = "IMG_";
    private static final String APP_PREFIX = "zcamera-";

    public static boolean isLegacyPath(String path) {
        // Only the file name is tested, not the folders around it. "/x/IMG_dir/a.jpg" is not
        // legacy. A null path returns false.
        return path != null && new File(path).getName().startsWith(LEGACY_PREFIX);
    }

    /** "zcamera-20261215_190000.jpg" becomes "IMG_20261215_190000.jpg". */
    public static String toLegacyFileName(String fileName) {
        // Names without the app prefix get "IMG_" added in front of the whole name, so "a.jpg"
        // becomes "IMG_a.jpg". A null name throws.
        if (fileName.startsWith(APP_PREFIX)) {
            return LEGACY_PREFIX + fileName.substring(APP_PREFIX.length());
        }
        return LEGACY_PREFIX + fileName;
    }
}
