/*
 * Base class for paged answers. A subclass's factory calls readPage on the same JSON before it
 * reads its own lists. Each field then has two getters that return the same value, and a missing
 * key reads as 0.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

/** A page of a paged server list: its number and how many pages there are. */
public class PageResponse {

    private int page;
    private int totalPages;

    void readPage(JSONObject json) {
        page = json.optInt("page");
        totalPages = json.optInt("totalPages");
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
}
