/*
 * Single shared instance that reads the int community_message_mode from the config preferences on
 * every call, so a newly stored mode applies at the next call. With nothing stored, the mode is 0.
 */
package com.talsabex.camera.community.message;

import android.content.Context;

import com.talsabex.camera.CameraApp;

/** The community notices: mode 0 shows likes only, any other mode every message. */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public int getMessageMode() {
        return CameraApp.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getInt("community_message_mode", 0);
    }
}
