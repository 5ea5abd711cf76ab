/*
 * Value of one picture, built directly or by from(), which reads id, imageUrl and text from a JSON
 * object. Missing keys give 0 and empty strings, and there are no setters. PhotoListUtils matches
 * photos by getId alone.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

/** One of a user's published pictures. */
public class PhotoItem {

    private long id;
    private String imageUrl;
    private String text;

    public PhotoItem(long id, String imageUrl, String text) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.text = text;
    }

    public static PhotoItem from(JSONObject json) {
        return new PhotoItem(json.optLong("id"), json.optString("imageUrl"), json.optString("text"));
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }
}
