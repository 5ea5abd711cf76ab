package com.talsabex.camera.community.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A page of posts (the latest feed, whom a user follows). */
public class FollowingResponse {

    private int page;
    private int totalPages;
    private final ArrayList<FeedItem> feeds = new ArrayList<FeedItem>();

    public static FollowingResponse from(JSONObject json) {
        FollowingResponse response = new FollowingResponse();
        response.page = json.optInt("page");
        response.totalPages = json.optInt("totalPages");
        response.feeds.addAll(feeds(json.optJSONArray("feeds")));
        return response;
    }

    static ArrayList<FeedItem> feeds(JSONArray array) {
        ArrayList<FeedItem> list = new ArrayList<FeedItem>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(FeedItem.from(array.optJSONObject(i)));
        }
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getCurrentPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalPage() {
        return totalPages;
    }

    public ArrayList<FeedItem> getFeeds() {
        return feeds;
    }

    public List<FeedItem> getItems() {
        return feeds;
    }
}
