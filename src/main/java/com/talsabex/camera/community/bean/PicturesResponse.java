/*
 * from() builds one page of pictures. readPage first takes the paging fields from the same JSON.
 * Then the photos and counts arrays become PhotoItem and CountItem lists, in their array order.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A page of a user's pictures, with the counts shown over them. */
public class PicturesResponse extends PageResponse {

    private final ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    private final ArrayList<CountItem> counts = new ArrayList<CountItem>();

    public static PicturesResponse from(JSONObject json) {
        PicturesResponse response = new PicturesResponse();
        response.readPage(json);
        JSONArray photos = json.optJSONArray("photos");
        // The null check sits in the loop condition, so a missing array skips the loop and leaves
        // its list empty instead of failing.
        for (int i = 0; photos != null && i < photos.length(); i++) {
            response.photos.add(PhotoItem.from(photos.optJSONObject(i)));
        }
        JSONArray counts = json.optJSONArray("counts");
        for (int i = 0; counts != null && i < counts.length(); i++) {
            response.counts.add(CountItem.from(counts.optJSONObject(i)));
        }
        return response;
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    public ArrayList<CountItem> getCounts() {
        return counts;
    }
}
