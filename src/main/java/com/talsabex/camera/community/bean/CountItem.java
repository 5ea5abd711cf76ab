/*
 * Parses one count entry from a JSON object, which must not be null. optLong leaves a missing or
 * non-numeric type or count at 0.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

/** A count shown over a user's lists: type 1001 their pictures, 1002 whom they follow. */
public class CountItem {

    private long type;
    private long count;

    public static CountItem from(JSONObject json) {
        CountItem item = new CountItem();
        item.type = json.optLong("type");
        item.count = json.optLong("count");
        return item;
    }

    public long getType() {
        return type;
    }

    public long getCount() {
        return count;
    }
}
