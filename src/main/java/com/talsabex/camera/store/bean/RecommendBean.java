/*
 * Holds one recommended pack's map ID, package name, name, description and icon URL as read from a
 * JSON object of the store server. Instances come only from of or fromJson and are read through
 * the getters alone.
 */
package com.talsabex.camera.store.bean;

import org.json.JSONObject;

/** A pack the store recommends below a pack's details. */
public class RecommendBean {

    private int mapId;
    private String packageName;
    private String name;
    private String description;
    private String iconUrl;

    static RecommendBean of(int mapId, String packageName, String name, String description, String iconUrl) {
        RecommendBean bean = new RecommendBean();
        bean.mapId = mapId;
        bean.packageName = packageName;
        bean.name = name;
        bean.description = description;
        bean.iconUrl = iconUrl;
        return bean;
    }

    public static RecommendBean fromJson(JSONObject json) {
        // The opt getters never throw: a missing field gives 0 for mapid and an empty string for
        // the others.
        return of(json.optInt("mapid"), json.optString("packagename"), json.optString("name"),
                json.optString("desc"), json.optString("icon"));
    }

    public int getMapId() { return mapId; }
    public String getPackageName() { return packageName; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getIconUrl() { return iconUrl; }
}
