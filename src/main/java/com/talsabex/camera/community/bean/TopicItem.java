/*
 * from() copies a topic's id, title and imageUrl out of one JSON object, with 0 or an empty string
 * for a missing key. HotPage calls it once per entry of its topics array, and nothing changes the
 * fields afterwards.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

/** A topic of the hot list: a title and its picture. */
public class TopicItem {

    private int id;
    private String title;
    private String imageUrl;

    public static TopicItem from(JSONObject json) {
        TopicItem item = new TopicItem();
        item.id = json.optInt("id");
        item.title = json.optString("title");
        item.imageUrl = json.optString("imageUrl");
        return item;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
