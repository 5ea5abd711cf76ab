/*
 * Keeps the community account in the community_account preferences, keeps one in-memory copy of
 * the latest feed, and wires the shared title bar. save() writes the token, id and profile
 * together. getToken and getAccountId return an empty string when nothing is stored, and
 * getUserInfo treats an empty token as signed out. clear() wipes the stored account, while reset()
 * only drops the cached feed.
 */
package com.talsabex.camera.community.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.community.bean.FollowingResponse;
import com.talsabex.camera.community.bean.UserInfo;
import com.ygy.mini.two.photo.R;

/**
 * The community account, and the title bar its screens share. The account (token, id, profile) is
 * kept in preferences; sign-in is a stand-in, so only save() makes one.
 */
public class CommunityAccount {

    /**
     * Static, so the cached feed lives as long as the process and is shared by every screen.
     * Setting it to null empties it.
     */
    private static FollowingResponse cachedLatest;

    /** Shows the title in the bar's title view; the bar's back button finishes the activity. */
    public static void setupTitleBar(final Activity activity, RelativeLayout titleBar, String title) {
        ((TextView) titleBar.findViewById(R.id.title)).setText(title);
        // The listener keeps the activity passed in, so a click finishes the same screen whose bar
        // was set up.
        titleBar.findViewById(R.id.k6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public static void initTitleBar(Activity activity, RelativeLayout titleBar, String title) {
        setupTitleBar(activity, titleBar, title);
    }

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("community_account", Context.MODE_PRIVATE);
    }

    /**
     * All five values go into one edit, so after apply the token and profile change together. info
     * must not be null, since its getters are called.
     */
    public static void save(String token, String accountId, UserInfo info) {
        prefs().edit().putString("token", token).putString("accountId", accountId)
                .putString("name", info.getName()).putString("headPath", info.getHeadPath())
                .putString("headUrl", info.getHeadUrl()).apply();
    }

    /**
     * Removes every key of this preferences file, so getUserInfo afterwards returns null.
     */
    public static void clear() {
        prefs().edit().clear().apply();
    }

    public static String getToken() {
        return prefs().getString("token", "");
    }

    public static String getAccountId() {
        return prefs().getString("accountId", "");
    }

    /** The signed-in user's profile, or null when no one is signed in. */
    public static UserInfo getUserInfo() {
        SharedPreferences prefs = prefs();
        // The token alone decides: a profile stored without a token is ignored and null is
        // returned.
        if (getToken().length() == 0) {
            return null;
        }
        return new UserInfo(prefs.getString("name", ""), prefs.getString("headPath", ""),
                prefs.getString("headUrl", ""));
    }

    /** The first page of the latest feed last loaded, shown while a share entry loads its own. */
    public static FollowingResponse getCachedLatest() {
        return cachedLatest;
    }

    public static void setCachedLatest(FollowingResponse response) {
        cachedLatest = response;
    }

    /** Drops what the community screens cached; the account stays. */
    public static void reset() {
        // Only the in-memory feed is dropped; the preferences are not touched, so the account
        // stays signed in.
        cachedLatest = null;
    }
}
