package com.talsabex.camera.filterstore.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.talsabex.camera.community.bean.FollowingResponse;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.bean.PicturesResponse;
import com.talsabex.camera.community.utils.CommunityAccount;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to the community server about other users, publishing, and the VIP licence checks.
 * Lists answer like CommunityRequestUtils (what == 1 ok, arg1 = key, obj = page). The licence
 * checks answer what = the caller's code and arg1 == 1 only when the server grants it.
 */
public class CommunityApi {

    public static void requestPictures(Handler handler, String otherId, String myId, int key, int page) {
        CommunityRequestUtils.get(handler, key, "users/" + Uri.encode(otherId) + "/pictures/" + page,
                "?me=" + Uri.encode(myId), new CommunityRequestUtils.Parser() {
                    public Object parse(JSONObject json) {
                        return PicturesResponse.from(json);
                    }
                });
    }

    public static void requestFollowing(Handler handler, String otherId, int key, int page) {
        CommunityRequestUtils.get(handler, key, "users/" + Uri.encode(otherId) + "/following/" + page, "",
                new CommunityRequestUtils.Parser() {
                    public Object parse(JSONObject json) {
                        return FollowingResponse.from(json);
                    }
                });
    }

    /** The signed-in user's notices of one kind ("all" or "likes"), as a page of posts. */
    public static void requestMessages(Handler handler, String token, String kind, int key) {
        CommunityRequestUtils.get(handler, key, "messages/" + kind, "?token=" + Uri.encode(token),
                new CommunityRequestUtils.Parser() {
                    public Object parse(JSONObject json) {
                        return FollowingResponse.from(json);
                    }
                });
    }

    /** Posts a picture with its text; the reply (what == 1) carries the new PhotoItem. */
    public static void publish(Handler handler, String token, byte[] image, String text, int topicId, int key) {
        String body;
        try {
            body = new JSONObject().put("token", token).put("text", text).put("topicId", topicId)
                    .put("userName", CommunityAccount.getUserInfo().getName())
                    .put("image", Base64.encodeToString(image, Base64.NO_WRAP)).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        CommunityRequestUtils.send(handler, false, key, CommunityRequestUtils.BASE_URL + "publish", body,
                new CommunityRequestUtils.Parser() {
                    public Object parse(JSONObject json) {
                        return PhotoItem.from(json);
                    }
                });
    }

    public static void verifyActivationCode(Context context, String code, String account, Handler handler, int what) {
        check(handler, what, "vip/activate", "code", code, "account", account);
    }

    public static void checkVipStatus(Context context, String[] accounts, Handler handler, int what) {
        check(handler, what, "vip/status", "accounts", new JSONArray(java.util.Arrays.asList(accounts)), null, null);
    }

    public static void restoreVipStatus(Context context, String[] accounts, Handler handler, int what) {
        check(handler, what, "vip/restore", "accounts", new JSONArray(java.util.Arrays.asList(accounts)), null, null);
    }

    private static void check(Handler handler, int what, String path, String name, Object value,
            String name2, Object value2) {
        String body;
        try {
            body = new JSONObject().put(name, value).put(name2 == null ? "_" : name2, value2).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        CommunityRequestUtils.send(handler, true, what, CommunityRequestUtils.BASE_URL + path, body, new CommunityRequestUtils.Parser() {
            public Object parse(JSONObject json) {
                return json.optInt("result") == 1 ? Boolean.TRUE : null;
            }
        });
    }
}
