/*
 * An immutable record of the page position, the item uri and the chosen package and activity;
 * matches lets a caller check that a stored choice still fits the page and item before reusing it.
 */
package com.jb.zcamera.image.shareimage;

import android.net.Uri;

/**
 * The share target last chosen for one page of the preview, kept to retry the share.
 */
public class ShareParams {

    private final int position;
    private final Uri uri;
    private final String packageName;
    private final String className;

    public ShareParams(int position, Uri uri, String packageName, String className) {
        this.position = position;
        this.uri = uri;
        this.packageName = packageName;
        this.className = className;
    }

    /** Whether these parameters were made for that page and item. */
    public boolean matches(int position, Uri uri) {
        // A null stored uri never matches, even against a null uri, and the positions must also be
        // equal.
        return this.position == position && this.uri != null && this.uri.equals(uri);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /** What is shared: the item's uri. */
    public Uri getShareContent() {
        return uri;
    }
}
