/*
 * Builds a page of posts from JSON. readPage, inherited from PageResponse, reads the page data
 * first, then every element of the "feeds" array becomes a FeedItem. getFeeds and getItems return
 * the same list.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A page of posts (the latest feed, whom a user follows). */
public class FollowingResponse extends PageResponse {

    private final ArrayList<FeedItem> feeds = new ArrayList<FeedItem>();

    public static FollowingResponse from(JSONObject json) {
        FollowingResponse response = new FollowingResponse();
        response.readPage(json);
        response.feeds.addAll(feeds(json.optJSONArray("feeds")));
        return response;
    }

    static ArrayList<FeedItem> feeds(JSONArray array) {
        ArrayList<FeedItem> list = new ArrayList<FeedItem>();
        // A missing "feeds" array gives an empty list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(FeedItem.from(array.optJSONObject(i)));
        }
        return list;
    }

    public ArrayList<FeedItem> getFeeds() {
        return feeds;
    }

    public List<FeedItem> getItems() {
        return feeds;
    }
}
