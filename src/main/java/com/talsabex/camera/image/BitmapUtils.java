/*
 * Gathers static helpers for the gallery. Media items are built as BitmapBean from a uri, a file,
 * media-store rows or encrypted private-box files. Decoding opens its source twice: the first pass
 * reads the bounds to choose a power-of-two sample size against a budget of twice the screen's
 * pixels, the second reads the pixels, and the result is then turned by the item's degree. Saving
 * writes the file first and only then registers it with the media store.
 */
package com.talsabex.camera.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.files.FileUtils;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.talsabex.camera.media.MediaUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Pictures and media items: decoding (sampled to the screen and turned upright), rotating,
 * scaling, saving JPEG/PNG into the album, the media-store queries of folders and albums, and the
 * private box's items.
 */
public class BitmapUtils {

    /**
     * Screen size in pixels, taken from the system display metrics when the class loads; decode's
     * memory budget and callers' fitting are derived from these values.
     */
    public static int screenWidth;
    public static int screenHeight;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Column order matters, because query reads values by position: id 0, path 1, date 2, mime 3,
     * width 4, height 5 and, for images only, orientation 6.
     */
    private static final String[] IMAGE_COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.ORIENTATION};
    /**
     * Videos have no orientation column, so query gives them degree 0.
     */
    private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT};

    /**
     * Rounds the platform's dp conversion to the nearest pixel; at density 2, 15 dp gives 30
     * pixels.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /** A time as used in file names: 20240131_235959_123. */
    public static String formatTime(long time) {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
    }

    // ---- media items ----

    /** The media item behind a uri (album row, file, private-box file or another app's content), or null. */
    public static BitmapBean queryBitmapBean(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Tries sources in order: a file uri reads the file itself, a media-store uri reads its
        // row, then a resolvable existing file path, and last only the stream's header.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return fileBean(uri.getPath());
        }
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            // A media-store path containing /video/ is queried with the video columns and anything
            // else as an image. The uri itself is the query, so at most its one row comes back.
            boolean video = uri.getPath() != null && uri.getPath().contains("/video/");
            ArrayList<BitmapBean> list = query(context, uri, video, null, null);
            if (!list.isEmpty()) {
                return list.get(0);
            }
        }
        // A content uri that resolves to an existing file is read as that file, but the caller's
        // uri replaces the file uri that fileBean set.
        String path = getPathFromUri(context, uri);
        if (path != null && new File(path).exists()) {
            BitmapBean bean = fileBean(path);
            bean.mUri = uri;
            return bean;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Only the header is decoded, so no pixels are allocated. An unreadable stream leaves
            // outWidth and outHeight at -1, which are clamped to 0 below.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            BitmapBean bean = new BitmapBean();
            bean.mUri = uri;
            bean.mPath = path;
            bean.mWidth = Math.max(options.outWidth, 0);
            bean.mHeight = Math.max(options.outHeight, 0);
            String mime = context.getContentResolver().getType(uri);
            // The resolver's mime type wins; the decoder's guess is used only when the provider
            // reports none.
            bean.mType = MediaTypeChecker.typeOf(mime != null ? mime : options.outMimeType, bean.mWidth, bean.mHeight);
            return bean;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static BitmapBean createBitmapBean(Context context, Uri uri) {
        return queryBitmapBean(context, uri);
    }

    public static BitmapBean loadBean(Context context, Uri uri) {
        return queryBitmapBean(context, uri);
    }

    /**
     * Builds a bean for a plain file and passes encrypted private-box files to the encrypted-file
     * manager. Returns null for anything that is not a regular file.
     */
    private static BitmapBean fileBean(String path) {
        if (EncryptedFileManager.isEncryptedFile(path)) {
            return EncryptedFileManager.readBean(new File(path));
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        BitmapBean bean = new BitmapBean();
        bean.mPath = path;
        bean.mUri = Uri.fromFile(file);
        bean.mDate = file.lastModified();
        String mime = FileUtils.getMimeType(path);
        // Only images, or files whose type the name does not reveal, have their header read for
        // size, type and EXIF rotation; videos keep width and height at 0.
        if (mime == null || mime.startsWith("image/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            bean.mWidth = Math.max(options.outWidth, 0);
            bean.mHeight = Math.max(options.outHeight, 0);
            // When the name gives no type, the type read from the header is used instead.
            if (mime == null) {
                mime = options.outMimeType;
            }
            bean.mDegree = exifDegree(path);
        }
        bean.mType = MediaTypeChecker.typeOf(mime, bean.mWidth, bean.mHeight);
        return bean;
    }

    /**
     * Maps the EXIF orientation tag to the degrees the picture must be turned. Mirrored
     * orientations, a missing tag or an unreadable file all give 0.
     */
    private static int exifDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The file path behind a uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the provider for its DATA column. A provider without that column, or one whose
        // query throws, gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** The photos and videos of a folder (and its subfolders), newest first. */
    public static ArrayList<BitmapBean> queryMediaByPath(Context context, String dir) {
        // On Android 10 and later, when the folder maps to a relative path, items match by
        // RELATIVE_PATH prefix; otherwise they match by DATA prefix, the folder plus a slash.
        // Either prefix also takes in subfolders.
        String relative = FileUtils.getRelativePath(new File(dir).getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && relative != null) {
            return queryBoth(context, MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?", new String[]{relative + "%"});
        }
        return queryBoth(context, MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{new File(dir).getPath() + "/%"});
    }

    public static ArrayList<BitmapBean> queryMediaByPathV16(Context context, String dir) {
        return queryMediaByPath(context, dir);
    }

    /** The photos and videos of one album (media-store bucket), newest first. */
    public static ArrayList<BitmapBean> queryMediaByBucket(Context context, String bucketId) {
        // The images table's bucket-id column name serves both tables, because queryBoth applies
        // the same selection to images and to videos.
        return queryBoth(context, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{bucketId});
    }

    public static ArrayList<BitmapBean> queryMediaByBucketV16(Context context, String bucketId) {
        return queryMediaByBucket(context, bucketId);
    }

    /** The newest photo or video of a folder, or null. */
    public static BitmapBean getLatestMedia(Context context, String dir) {
        // Runs the full folder query and keeps the first item, which the sort makes the newest.
        ArrayList<BitmapBean> list = queryMediaByPath(context, dir);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The items of the private box, newest first. */
    public static ArrayList<BitmapBean> queryPrivateMedia(Context context) {
        ArrayList<BitmapBean> list = new ArrayList<>();
        // Lists the encrypted folder directly instead of using the media store. Files the manager
        // cannot read as a bean are skipped, and an unreadable folder gives an empty list.
        File[] files = new File(EncryptedFileManager.encryptedDir).listFiles();
        if (files != null) {
            for (File file : files) {
                BitmapBean bean = EncryptedFileManager.readBean(file);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        sortNewestFirst(list);
        return list;
    }

    /**
     * Images and videos come from two separate queries, each already ordered by date, so the
     * merged list is sorted again to interleave them.
     */
    private static ArrayList<BitmapBean> queryBoth(Context context, String selection, String[] args) {
        ArrayList<BitmapBean> list = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, selection, args);
        list.addAll(query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, selection, args));
        sortNewestFirst(list);
        return list;
    }

    /**
     * Reads every matching row into a bean whose uri is the table's content uri plus the row id. A
     * failed query is logged, and the rows read up to that point are still returned.
     */
    private static ArrayList<BitmapBean> query(Context context, Uri uri, boolean video, String selection,
                                               String[] args) {
        ArrayList<BitmapBean> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, video ? VIDEO_COLUMNS : IMAGE_COLUMNS,
                selection, args, MediaStore.MediaColumns.DATE_TAKEN + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                BitmapBean bean = new BitmapBean();
                bean.mId = cursor.getLong(0);
                bean.mPath = cursor.getString(1);
                bean.mDate = cursor.getLong(2);
                bean.mWidth = cursor.getInt(4);
                bean.mHeight = cursor.getInt(5);
                bean.mDegree = video ? 0 : cursor.getInt(6);
                bean.mType = MediaTypeChecker.typeOf(cursor.getString(3), bean.mWidth, bean.mHeight);
                bean.mUri = android.content.ContentUris.withAppendedId(video
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        bean.mId);
                list.add(bean);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static void sortNewestFirst(ArrayList<BitmapBean> list) {
        Collections.sort(list, new Comparator<BitmapBean>() {
            @Override
            public int compare(BitmapBean a, BitmapBean b) {
                // The arguments are swapped, b before a, to give descending order; Long.compare
                // avoids the overflow a subtraction could hit.
                return Long.compare(b.mDate, a.mDate);
            }
        });
    }

    /** Deletes an album item: its file and its media-store row. */
    public static boolean deleteMedia(Context context, Uri uri, String path) {
        // Removes the media-store row for content uris, then the file when a path is given. With a
        // path, success means the file is gone afterwards, so an already missing file still
        // counts. Without a path, success means at least one row was deleted.
        int rows = 0;
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try {
                rows = context.getContentResolver().delete(uri, null, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (path == null) {
            return rows > 0;
        }
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    /** Deletes a private-box item (and its thumbnail file when given). */
    public static boolean deletePrivateMedia(Context context, Uri uri, String thumbnailPath, boolean isImage) {
        // The uri must not be null. The thumbnail's delete result is ignored; success depends only
        // on the file at the uri's path being gone afterwards.
        if (thumbnailPath != null) {
            new File(thumbnailPath).delete();
        }
        File file = new File(uri.getPath());
        return file.delete() || !file.exists();
    }

    // ---- decoding ----

    private interface Source {
        /**
         * Each call opens a fresh stream, because decode needs two: one for the bounds pass and
         * one for the pixels.
         */
        InputStream open() throws IOException;
    }

    /** The picture of an item, sampled to the screen and turned upright; null if it can't be read. */
    public static Bitmap loadBitmap(BitmapBean bean) {
        return decodeBitmap(bean, 1);
    }

    public static Bitmap decodeBitmap(BitmapBean bean) {
        return decodeBitmap(bean, 1);
    }

    /** As {@link #loadBitmap}, for one of count pictures shown together (each gets 1/count of the memory). */
    public static Bitmap decodeBitmap(final BitmapBean bean, int count) {
        if (bean == null) {
            return null;
        }
        // Prefers the path when it names an existing file, and otherwise opens the uri through the
        // content resolver.
        Source source = new Source() {
            @Override
            public InputStream open() throws IOException {
                if (bean.mPath != null && new File(bean.mPath).isFile()) {
                    return new FileInputStream(bean.mPath);
                }
                return CameraApp.getApplication().getContentResolver().openInputStream(bean.mUri);
            }
        };
        // rotate passes null through, so a failed decode still gives null.
        return rotate(decode(source, count), bean.mDegree);
    }

    public static ArrayList<Bitmap> decodeBitmaps(ArrayList<BitmapBean> beans) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (BitmapBean bean : beans) {
            // Each picture gets 1/n of the budget, where n is the size of the whole list. Beans
            // that fail are left out, so the result can be shorter than the input and the indexes
            // need not line up.
            Bitmap bitmap = decodeBitmap(bean, beans.size());
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /** The picture of a private-box item, decrypted, sampled and upright; null if it does not open. */
    public static Bitmap loadPrivateBitmap(BitmapBean bean) {
        // The whole file is decrypted into memory once, and both decode passes read that same
        // array.
        final byte[] data = bean == null ? null : EncryptedFileManager.decryptBytes(bean.mPath);
        if (data == null) {
            return null;
        }
        return rotate(decode(new Source() {
            @Override
            public InputStream open() {
                return new ByteArrayInputStream(data);
            }
        }, 1), bean.mDegree);
    }

    public static Bitmap decodePrivateBitmap(BitmapBean bean) {
        return loadPrivateBitmap(bean);
    }

    private static Bitmap decode(Source source, int count) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = source.open();
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // The pixel budget is twice the screen's area divided by count. Example: a 1080x1920
            // screen gives 4,147,200; a 4000x3000 photo has 12,000,000 pixels, so it needs sample
            // 2 (3,000,000) and decodes at 2000x1500. The max guards stop a zero size or count
            // from dividing by zero.
            long maxPixels = 2L * Math.max(screenWidth, 1) * Math.max(screenHeight, 1) / Math.max(count, 1);
            options.inSampleSize = 1;
            // The sample size only doubles, so it stays a power of two. A failed bounds pass
            // leaves both sizes at -1, whose product is 1, so the loop stops at sample 1.
            while ((long) options.outWidth * options.outHeight
                    / ((long) options.inSampleSize * options.inSampleSize) > maxPixels) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = source.open();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | OutOfMemoryError | RuntimeException e) {
            return null;
        }
    }

    /** Shows a private-box GIF (animated where the platform can) in the view; false if it does not open. */
    public static boolean setPrivateGif(ImageView view, String path) {
        // Tries the platform's ImageDecoder first and starts the result if it is animated. If that
        // fails, it falls back to a still frame from BitmapFactory.
        byte[] data = EncryptedFileManager.decryptBytes(path);
        if (data == null) {
            return false;
        }
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
            if (drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) drawable).start();
            }
            view.setImageDrawable(drawable);
            return true;
        } catch (IOException | RuntimeException e) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return false;
            }
            view.setImageBitmap(bitmap);
            return true;
        }
    }

    // ---- transforming ----

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        // Multiples of 360, including 0 and -360, return the same bitmap object. Any other angle
        // gives a new filtered bitmap and leaves the source untouched.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Rotates, then crops the middle to the width:height shape and scales it to that size; recycle frees the source. */
    public static Bitmap rotateAndScale(Bitmap bitmap, int degree, int width, int height, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap rotated = rotate(bitmap, degree);
        Bitmap result = rotated;
        if (width > 0 && height > 0) {
            // Takes the larger of the two scale factors so the target is fully covered, then crops
            // the overflow. Example: a 4000x3000 picture to 1000x1000 gives scale 0.333, so a
            // 3000x3000 crop from x 500 is scaled to 1000x1000.
            float scale = Math.max(width / (float) rotated.getWidth(), height / (float) rotated.getHeight());
            int cropWidth = Math.min(rotated.getWidth(), Math.round(width / scale));
            int cropHeight = Math.min(rotated.getHeight(), Math.round(height / scale));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            result = Bitmap.createBitmap(rotated, (rotated.getWidth() - cropWidth) / 2,
                    (rotated.getHeight() - cropHeight) / 2, Math.max(cropWidth, 1), Math.max(cropHeight, 1),
                    matrix, true);
            // The intermediate rotated copy is freed only when it is neither the caller's bitmap
            // nor the result.
            if (rotated != bitmap && rotated != result) {
                rotated.recycle();
            }
        }
        // The source is recycled only when asked, and only if it did not itself become the result,
        // as happens when nothing had to change.
        if (recycle && bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Returns the same object when it is already mutable. Otherwise it returns a mutable copy, and
     * only in that case does the caller hold two bitmaps.
     */
    public static Bitmap toMutableBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isMutable()) {
            return bitmap;
        }
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /** The drawable drawn at width x height. */
    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        // A non-positive size returns the drawable unchanged. Otherwise the drawable is rendered
        // once into a new ARGB_8888 bitmap of that size, and setBounds also changes the bounds of
        // the drawable passed in.
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(CameraApp.getApplication().getResources(), bitmap);
    }

    /** The size {width, height} an item takes fitted into the screen (the screen when unknown). */
    public static int[] getDisplaySize(BitmapBean bean, int screenW, int screenH) {
        // An item at 90 or 270 degrees swaps width and height before fitting. Example: a 4000x3000
        // photo at 90 degrees on a 1080x1920 screen becomes 3000x4000; the scale is min(0.36,
        // 0.48) = 0.36, giving 1080x1440.
        boolean turned = bean.mDegree % 180 != 0;
        int width = turned ? bean.mHeight : bean.mWidth;
        int height = turned ? bean.mWidth : bean.mHeight;
        if (width <= 0 || height <= 0) {
            return new int[]{screenW, screenH};
        }
        float scale = Math.min(screenW / (float) width, screenH / (float) height);
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    // ---- saving ----

    /** Writes the bitmap as dir/name (PNG for .png names, else JPEG at quality 100). */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String dir, String name) {
        // Only writes the file; it is not added to the media store.
        return write(bitmap, 100, new File(dir, name));
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String name,
                                     MediaUtils.MediaScanListener listener) {
        return saveBitmapToAlbum(context, bitmap, 100, dir, name, listener);
    }

    /** Saves the bitmap as dir/name and adds it to the media store; the listener hears its path and uri. */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap, int quality, String dir, String name,
                                            MediaUtils.MediaScanListener listener) {
        File file = new File(dir, name);
        if (!write(bitmap, quality, file)) {
            return false;
        }
        // The media-store row is inserted only after the file has been written, using the current
        // time and the bitmap's own size.
        Uri uri = FileUtils.insertMedia(context, name, FileUtils.getMimeType(name), System.currentTimeMillis(), null,
                0, (int) file.length(), file.getPath(), bitmap.getWidth(), bitmap.getHeight());
        // If the insert gave no uri, or the uri's path cannot be read, the listener gets the
        // written file's path, possibly with a null uri, and the call still returns true.
        String stored = uri != null ? getPathFromUri(context, uri) : null;
        if (listener != null) {
            listener.onScanCompleted(stored != null ? stored : file.getPath(), uri, MediaTypeChecker.TYPE_IMAGE);
        }
        return true;
    }

    /**
     * Creates missing parent folders and compresses the bitmap. The file is deleted when
     * compression reports failure or an IOException occurs.
     */
    private static boolean write(Bitmap bitmap, int quality, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        file.getParentFile().mkdirs();
        // Only a name ending in .png, in any letter case, chooses PNG. Every other name, including
        // .webp, is written as JPEG; PNG ignores the quality value.
        boolean png = file.getName().toLowerCase(Locale.US).endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        file.delete();
        return false;
    }

    /** Plays a video in the device's video player (a private-box video from a decrypted copy). */
    public static void playVideo(Context context, Uri uri) {
        // A private-box video is first decrypted to a separate file, and the player gets that
        // file's uri. If decryption fails, nothing is started.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && EncryptedFileManager.isEncryptedFile(uri.getPath())) {
            File copy = EncryptedFileManager.decryptToFile(context, uri, true);
            if (copy == null) {
                return;
            }
            uri = Uri.fromFile(copy);
        }
        // Read permission is granted on the uri. FLAG_ACTIVITY_NEW_TASK is added when the context
        // is not an activity, because startActivity needs it outside one.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
