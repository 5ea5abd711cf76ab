/*
 * Wraps the activity it was built with and sends a photo's image URL, as plain text, through the
 * system chooser.
 */
package com.talsabex.camera.community.utils;

import android.app.Activity;
import android.content.Intent;

import com.talsabex.camera.community.bean.PhotoItem;

/** Actions on a community photo from a screen's lists. */
public class CommunityHelper {

    private final Activity activity;

    public CommunityHelper(Activity activity) {
        this.activity = activity;
    }

    /** Shares the photo's link through the apps that send text. */
    public void sharePhoto(PhotoItem photo) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, photo.getImageUrl());
        // A null chooser title leaves the chooser with its default heading. The chooser shows even
        // when the user has set a default app for sending text.
        activity.startActivity(Intent.createChooser(send, null));
    }
}
