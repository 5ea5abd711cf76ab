/*
 * Carries one catalogue pack from the server to the store screens. fromJson builds it from one
 * server object, and the screens read it and keep download and unlock state on it through setters.
 * FilterState.installed copies its catalogue fields once the pack is on the device. equals is not
 * overridden, so two infos are equal only if they are the same object.
 */
package com.talsabex.camera.filterstore.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A filter or PIP pack of the store catalogue, as the store server describes it.
 */
public class FilterInfo implements Serializable {

    private int id;
    /**
     * name, packageName, description and size start as empty strings; the other string fields
     * start as null.
     */
    private String name = "";
    private String packageName = "";
    private String description = "";
    private String iconUrl;
    private String previewUrl;
    private String imageUrl;
    private String color;
    private String size = "";
    /**
     * Not read from JSON; only setSizeLabel fills it.
     */
    private String sizeLabel;
    private String version;
    private String downloadUrl;
    private int type;
    private int subType;
    private int labelType;
    private int payType;
    private int unlockType;
    /**
     * status, progress, unlocked and installed are kept by the app and never come from the server
     * object.
     */
    private int status;
    private int progress;
    private boolean unlocked;
    private boolean installed;
    private boolean pip;

    /** The item of a catalogue page or of a detail answer. */
    public static FilterInfo fromJson(JSONObject json) {
        FilterInfo info = new FilterInfo();
        // The opt getters never throw on a missing key: a missing number reads as 0, a missing
        // string as empty and a missing flag as false.
        info.setId(json.optInt("mapid"));
        info.setName(json.optString("name"));
        info.setPackageName(json.optString("packagename"));
        info.setDescription(json.optString("desc"));
        info.setIconUrl(json.optString("icon"));
        info.setPreviewUrl(json.optString("preview"));
        info.setImageUrl(json.optString("image"));
        info.setColor(json.optString("color"));
        info.setSize(json.optString("size"));
        info.setVersion(json.optString("version"));
        info.setDownloadUrl(json.optString("downloadurl"));
        info.setType(json.optInt("type"));
        info.setSubType(json.optInt("stype"));
        info.setLabelType(json.optInt("label"));
        // payType 1 with unlocked false makes getLockState 1. setUnlocked(true) makes it 0, and so
        // does any other payType, including a missing paytype read as 0.
        info.payType = json.optInt("paytype");
        // unlockType has no setter, so this is the only place it is set.
        info.unlockType = json.optInt("unlocktype");
        info.pip = json.optBoolean("pip");
        return info;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * setMapId, setSummary, setIcon, getImageUrls, setImageUrls and getBackgroundColor are other
     * names for existing fields, so either name reads or writes the same value.
     */
    public void setMapId(int mapId) { setId(mapId); }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setSummary(String summary) { setDescription(summary); }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setIcon(String icon) { setIconUrl(icon); }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    /** One URL, or "background##image" for a rendered preview, or a GIF. */
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageUrls() { return getImageUrl(); }
    public void setImageUrls(String imageUrls) { setImageUrl(imageUrls); }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getBackgroundColor() { return getColor(); }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getSizeLabel() { return sizeLabel; }
    public void setSizeLabel(String sizeLabel) { this.sizeLabel = sizeLabel; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSubType() { return subType; }
    public void setSubType(int subType) { this.subType = subType; }
    public int getLabelType() { return labelType; }
    public void setLabelType(int labelType) { this.labelType = labelType; }
    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
    /** 3: unlocked by a reward video. */
    public int getUnlockType() { return unlockType; }
    /** 1 while a pay pack is not unlocked. */
    public int getLockState() { return payType == 1 && !unlocked ? 1 : 0; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    public boolean isInstalled() { return installed; }
    public void setInstalled(boolean installed) { this.installed = installed; }
    public boolean isPip() { return pip; }
    public void setPip(boolean pip) { this.pip = pip; }

    @Override
    public String toString() {
        return "FilterInfo{" + packageName + ", " + name + "}";
    }
}
