/*
 * Describes a pack the device already has, as the local lists show it. The public constructor sets
 * only package, name, type and status, which is how FilterRepository builds states from files;
 * installed instead copies a freshly downloaded FilterInfo's catalogue fields. Afterwards only
 * path, status and unlocked can change.
 */
package com.talsabex.camera.filterstore.bean;

import java.io.Serializable;

/**
 * A filter (or PIP pack) the app has: one of its own, or one installed from the store.
 */
public class FilterState implements Serializable {

    /** Shipped with the app. */
    public static final int TYPE_LOCAL = 1;
    /** Downloaded from the store and installed: its pack is the file at getPath(). */
    public static final int TYPE_ONLINE = 2;
    /**
     * Same value as TYPE_ONLINE, so type cannot tell the two names apart.
     */
    public static final int TYPE_INSTALLED = TYPE_ONLINE;

    public static final int STATUS_NOT_DOWNLOADED = 0;
    public static final int STATUS_DOWNLOADED = 1;

    private int id;
    private String name;
    private String packageName;
    private String iconUrl;
    private String previewUrl;
    private String color;
    private String size;
    private String version;
    private String downloadUrl;
    /**
     * Null until installed or setPath gives it a file.
     */
    private String path;
    private int type;
    private int status;
    private int labelType;
    private boolean unlocked;

    /**
     * Fields not passed here stay null or 0 until set.
     */
    public FilterState(String packageName, String name, int type, int status) {
        this.packageName = packageName;
        this.name = name;
        this.type = type;
        this.status = status;
    }

    /** The state of a pack just installed from the store. */
    public static FilterState installed(FilterInfo info, String path) {
        // The info's description and pay fields are not carried over. unlocked is copied as it was
        // at install time.
        FilterState state = new FilterState(info.getPackageName(), info.getName(), TYPE_ONLINE, STATUS_DOWNLOADED);
        state.id = info.getId();
        state.iconUrl = info.getIconUrl();
        state.previewUrl = info.getPreviewUrl();
        state.color = info.getColor();
        state.size = info.getSize();
        state.version = info.getVersion();
        state.downloadUrl = info.getDownloadUrl();
        state.labelType = info.getLabelType();
        state.unlocked = info.isUnlocked();
        state.path = path;
        return state;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public String getIconUrl() { return iconUrl; }
    public String getPreviewUrl() { return previewUrl; }
    public String getColor() { return color; }
    public String getSize() { return size; }
    public String getVersion() { return version; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getType() { return type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getLabelType() { return labelType; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
}
