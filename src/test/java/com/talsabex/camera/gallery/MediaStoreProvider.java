/*
 * Serves the platform media store authority to Robolectric tests, keeping every inserted row in
 * one in-memory list tagged with the table name taken from its uri. add builds a camera-style row
 * and sends it through the content resolver, so it reaches insert, which stamps an increasing _id.
 * query and delete both go through match, which filters by table, by an optional trailing id and
 * by an optional bucket id. Rows last only as long as the provider instance, and update changes
 * nothing.
 */
package com.talsabex.camera.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's media store for tests: rows kept per table, queried by bucket or id. */
public class MediaStoreProvider extends ContentProvider {

    /**
     * All tables share this list, and each row carries its table under the "table" key so match
     * can tell images from videos.
     */
    private final List<ContentValues> rows = new ArrayList<ContentValues>();
    /**
     * Only insert advances this, so ids start at 1 and are not reused after a delete.
     */
    private long nextId = 1;

    /**
     * Registers a new instance under MediaStore.AUTHORITY, so resolver calls the app makes on
     * media uris land here; install it before the app first queries the store.
     */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds an image or video file as the camera would; returns its uri. */
    public Uri add(boolean video, String path, long date, String bucketId, String bucketName) {
        // The keys are media store column names, so a query whose projection names them reads
        // these values back.
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("datetaken", date);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("mime_type", video ? "video/mp4" : "image/jpeg");
        // Goes through the resolver instead of calling insert directly; the first image added
        // comes back as the images uri with id 1 appended.
        return getContext().getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String table(Uri uri) {
        // For the images uri the path segments are external, images, media, so index 1 gives
        // "images", or "video" for the video uri.
        return uri.getPathSegments().get(1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The caller's ContentValues object is changed in place and becomes the stored row itself.
        values.put("_id", nextId);
        values.put("table", table(uri));
        rows.add(values);
        // Post-increment: the returned uri carries the id just stored, and the next insert gets
        // one more.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The cursor's columns come only from the projection, which must not be null; a column a
        // row lacks reads as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : match(uri, selection, args)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private List<ContentValues> match(Uri uri, String selection, String[] args) {
        List<ContentValues> found = new ArrayList<ContentValues>();
        // More than three segments means an id follows external/images/media, e.g. ".../media/5"
        // gives "5"; otherwise every row of the table matches.
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (ContentValues row : rows) {
            // Any non-null selection is treated as a bucket_id test against args[0], whatever its
            // text says, and sortOrder is ignored, so rows come back in insert order.
            if (row.getAsString("table").equals(table(uri)) && (id == null || id.equals(row.getAsString("_id")))
                && (selection == null || row.getAsString("bucket_id").equals(args[0]))) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> found = match(uri, selection, args);
        // Each row has its own _id, so removeAll drops exactly the matched rows and no
        // look-alikes.
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
