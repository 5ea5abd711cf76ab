/*
 * Profile that CommunityAccount writes field by field to its preferences and rebuilds from them. A
 * value that was never stored comes back as an empty string there, not null.
 */
package com.talsabex.camera.community.bean;

/** The signed-in user's profile: name, and the avatar as a local file or a URL. */
public class UserInfo {

    private final String name;
    private final String headPath;
    private final String headUrl;

    public UserInfo(String name, String headPath, String headUrl) {
        this.name = name;
        this.headPath = headPath;
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public String getHeadPath() {
        return headPath;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
