/*
 * An immutable description of a sticker pack: package name, image URL, description and button
 * text.
 */
package com.talsabex.camera.image.emoji.model;

import java.io.Serializable;

/** A sticker pack offered for download or update where it is used. */
public class EmojiInfo implements Serializable {

    /**
     * All fields are final and set only by the constructor.
     */
    private final String packageName;
    private final String imageUrl;
    private final String description;
    private final String buttonText;

    public EmojiInfo(String packageName, String imageUrl, String description, String buttonText) {
        this.packageName = packageName;
        this.imageUrl = imageUrl;
        this.description = description;
        this.buttonText = buttonText;
    }

    public String getPackageName() { return packageName; }
    public String getImageUrl() { return imageUrl; }
    public String getDescription() { return description; }
    public String getButtonText() { return buttonText; }
}
