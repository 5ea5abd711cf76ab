/*
 * Value object filled from one JSON post by from(). Every field is read with an opt getter, so a
 * missing key gives 0 for numbers and an empty string for text, never null.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

/** One post of the community feed: who posted it, its picture and text. */
public class FeedItem {

    private long id;
    private long userId;
    private String userName;
    private String headUrl;
    private String imageUrl;
    private String text;
    private String shareUrl;
    private int sortIndex;

    /**
     * json must not be null; a null object throws NullPointerException on the first opt call.
     */
    public static FeedItem from(JSONObject json) {
        FeedItem item = new FeedItem();
        item.id = json.optLong("id");
        item.userId = json.optLong("userId");
        item.userName = json.optString("userName");
        item.headUrl = json.optString("headUrl");
        item.imageUrl = json.optString("imageUrl");
        item.text = json.optString("text");
        // This is the value FeedAdapter compares to mark the shared post.
        item.shareUrl = json.optString("shareUrl");
        item.sortIndex = json.optInt("sortIndex");
        return item;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /** Where the hot list places this post among the topics (see CommunityMainActivity.mergeTopics). */
    public int getSortIndex() {
        return sortIndex;
    }
}
