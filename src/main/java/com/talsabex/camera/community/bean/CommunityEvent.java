/*
 * Immutable message for EventBus, carrying a type, a subtype and an optional PhotoItem.
 */
package com.talsabex.camera.community.bean;

/**
 * Posted on EventBus between the community screens. Types: 2001 logged in, 2002 a photo changed,
 * 2003 new notices (red dot), 2005 close a share entry, 2006 the photo list changed.
 */
public class CommunityEvent {

    private final int type;
    private final int subType;
    private final PhotoItem photo;

    public CommunityEvent(int type, int subType, PhotoItem photo) {
        this.type = type;
        this.subType = subType;
        this.photo = photo;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public PhotoItem getPhoto() {
        return photo;
    }

    /**
     * Returns 0 when there is no photo, so an event without one reads as id 0.
     */
    public long getId() {
        return photo == null ? 0 : photo.getId();
    }
}
