/*
 * Parses one page of the hot list from a JSON object. from() reads the page number and page count,
 * turns each entry of the topics array into a TopicItem in array order, and hands the feeds array
 * to FollowingResponse.feeds for the posts. The getters return the page's own lists, so a caller's
 * changes to them show in the page.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A page of the hot list: topics, and posts placed among them by their sort index. */
public class HotPage {

    private int page;
    private int totalPages;
    private final ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
    private final ArrayList<FeedItem> feeds = new ArrayList<FeedItem>();

    public static HotPage from(JSONObject json) {
        HotPage hot = new HotPage();
        // optInt gives 0 for a missing key, so an answer without paging reads as page 0 of 0.
        hot.page = json.optInt("page");
        hot.totalPages = json.optInt("totalPages");
        JSONArray topics = json.optJSONArray("topics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            hot.topics.add(TopicItem.from(topics.optJSONObject(i)));
        }
        hot.feeds.addAll(FollowingResponse.feeds(json.optJSONArray("feeds")));
        return hot;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<TopicItem> getTopics() {
        return topics;
    }

    public ArrayList<FeedItem> getFeeds() {
        return feeds;
    }
}
