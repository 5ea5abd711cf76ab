/*
 * Holds one store pack and parses it. fromJson picks the subclass by type (ThemeInfo for 2,
 * StickerInfo otherwise), fills the shared fields from the server's keys, then calls readJson so
 * the subclass can read its own keys from the same object. The setters let ExtraDataManager and
 * ExtraBeanBuilder build items without JSON. Install state comes from two flags, app and zip, and
 * isLocked combines the pay type with the unlocked flag.
 */
package com.talsabex.camera.extra.bean;

import com.talsabex.camera.filterstore.sticker.StickerInfo;
import com.talsabex.camera.filterstore.theme.ThemeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A sticker or theme pack of the store (the "extras" beside filters).
 */
public class ExtraItem implements Serializable {

    public static final int TYPE_STICKER = 1;
    public static final int TYPE_THEME = 2;

    private int mapId;
    private String name = "";
    private String packageName = "";
    private String iconUrl;
    private String description = "";
    private String price = "";
    private String productId;
    private String downloadUrl;
    /**
     * Starts as an empty array rather than null, so an item without an images array still has a
     * zero-length preview list.
     */
    private String[] previewImages = new String[0];
    private int payType;
    /**
     * Defaults to 1, both here and in fromJson, when no downloadtype is given.
     */
    private int downloadType = 1;
    private boolean unlocked;
    private boolean appInstalled;
    private boolean zipInstalled;

    /** A sticker (type 1) or theme (type 2) item of a catalogue page or detail answer. */
    public static ExtraItem fromJson(JSONObject json, int type) {
        // Any type other than 2 makes a StickerInfo, so an unknown type is parsed as a sticker.
        ExtraItem item = type == TYPE_THEME ? new ThemeInfo() : new StickerInfo();
        item.mapId = json.optInt("mapid");
        item.name = json.optString("name");
        item.packageName = json.optString("packagename");
        item.iconUrl = json.optString("icon");
        item.description = json.optString("desc");
        item.price = json.optString("price");
        item.productId = json.optString("productid");
        item.downloadUrl = json.optString("downloadurl");
        item.payType = json.optInt("paytype");
        item.downloadType = json.optInt("downloadtype", 1);
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            item.previewImages = new String[images.length()];
            for (int i = 0; i < images.length(); i++) {
                item.previewImages[i] = images.optString(i);
            }
        }
        // Runs last, after the shared fields are set, so an override can read them or overwrite
        // them.
        item.readJson(json);
        return item;
    }

    /** Reads what a subclass adds. */
    protected void readJson(JSONObject json) {
    }

    /**
     * The base class answers TYPE_STICKER. ExtraDataManager stores and looks up records by this
     * value, so a class must return TYPE_THEME for its record to be found under type 2.
     */
    public int getType() { return TYPE_STICKER; }
    public int getMapId() { return mapId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getIconUrl() { return iconUrl; }
    public String getDescription() { return description; }
    public String getPrice() { return price; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getDownloadUrl() { return downloadUrl; }
    public String[] getPreviewImages() { return previewImages; }
    /** 1 in-app download (a zip), other values a link. */
    public int getDownloadType() { return downloadType; }
    /**
     * Example: an item with paytype 1 that is not unlocked is locked. After setUnlocked(true), or
     * with paytype 0, it is not.
     */
    public boolean isPayType(int type) { return payType == type; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    public void setAppInstalled(boolean installed) { appInstalled = installed; }
    public void setZipInstalled(boolean installed) { zipInstalled = installed; }
    public boolean isZipInstalled() { return zipInstalled; }
    /**
     * True if either flag is set. ExtraDataManager.query sets exactly one of them, chosen by the
     * record's zip value.
     */
    public boolean isInstalled() { return appInstalled || zipInstalled; }
    /** Locked: a pay pack not unlocked. */
    public boolean isLocked() { return isPayType(1) && !unlocked; }
}
