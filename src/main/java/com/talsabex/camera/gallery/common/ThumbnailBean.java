/*
 * Plain data holder for one grid cell: file path, date, rotation degree, media type code and uri,
 * plus public album id and name that the album list groups and labels by.
 */
package com.talsabex.camera.gallery.common;

import android.net.Uri;

/**
 * One image or video in a gallery grid.
 */
public class ThumbnailBean {

    /** The album of a media-store item. */
    public String bucketId;
    public String bucketName;
    private String path;
    private long date;
    /**
     * Set only by the full constructor and has no setter, so a bean built with the empty
     * constructor stays false.
     */
    private boolean able;
    private Uri uri;
    private int degree;
    private int type;

    public ThumbnailBean() {
    }

    /**
     * Sets every field except the bucket pair, which callers assign directly.
     */
    public ThumbnailBean(String path, long date, boolean able, Uri uri, int degree, int type) {
        this.path = path;
        this.date = date;
        this.able = able;
        this.uri = uri;
        this.degree = degree;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isAble() {
        return able;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
