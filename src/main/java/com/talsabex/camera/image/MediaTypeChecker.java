/*
 * Defines the four media type codes, groups them with predicates, and picks a code from a mime
 * type and a pixel size.
 */
package com.talsabex.camera.image;

/**
 * The media types a {@link BitmapBean} carries in mType.
 */
public class MediaTypeChecker {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_GIF = 1;
    /** An image too large to decode whole: shown in tiles. */
    public static final int TYPE_LARGE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;

    /** Images wider or higher than this many pixels are large images. */
    static final int LARGE_IMAGE_SIDE = 4096;

    public static boolean isImage(int type) {
        // GIFs and large images also count as images; only video does not.
        return type == TYPE_IMAGE || type == TYPE_GIF || type == TYPE_LARGE_IMAGE;
    }

    public static boolean isGif(int type) {
        return type == TYPE_GIF;
    }

    public static boolean isLargeImage(int type) {
        return type == TYPE_LARGE_IMAGE;
    }

    public static boolean isVideo(int type) {
        return type == TYPE_VIDEO;
    }

    /** The type of a media file from its mime type and size. */
    public static int typeOf(String mime, int width, int height) {
        // Video is checked first, by mime prefix, so a video's size never matters; a null mime
        // falls through to the size check. For example, image/jpeg at 5000x3000 gives
        // TYPE_LARGE_IMAGE, while 4096x4096 gives TYPE_IMAGE because the limit is exclusive.
        if (mime != null && mime.startsWith("video/")) {
            return TYPE_VIDEO;
        }
        if ("image/gif".equals(mime)) {
            return TYPE_GIF;
        }
        return width > LARGE_IMAGE_SIDE || height > LARGE_IMAGE_SIDE ? TYPE_LARGE_IMAGE : TYPE_IMAGE;
    }
}
