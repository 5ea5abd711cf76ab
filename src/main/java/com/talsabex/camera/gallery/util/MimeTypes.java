/*
 * Maps a MIME string to image, video or unknown by its top-level type.
 */
package com.talsabex.camera.gallery.util;

/**
 * Media kinds of MIME types.
 */
public class MimeTypes {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public static int getMediaType(String mime) {
        if (mime == null) {
            return TYPE_UNKNOWN;
        }
        // The prefix check ignores case, so "IMAGE/JPEG" counts as an image. Null and any other
        // type give TYPE_UNKNOWN.
        mime = mime.toLowerCase();
        return mime.startsWith("image/") ? TYPE_IMAGE : mime.startsWith("video/") ? TYPE_VIDEO : TYPE_UNKNOWN;
    }

    public static boolean isImageType(int type) {
        return type == TYPE_IMAGE;
    }

    public static boolean isVideoType(int type) {
        return type == TYPE_VIDEO;
    }
}
