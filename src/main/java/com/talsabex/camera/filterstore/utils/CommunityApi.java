/*
 * Builds request paths and bodies and hands them to CommunityRequestUtils, which answers in one of
 * three reply shapes. Community lists and publish go through send with the outcome in what and the
 * caller's key in arg1. The licence checks go through send with the caller's code in what and the
 * outcome in arg1. Store requests go through the local store helper, which answers 1 or -1 in arg1
 * and an extra value in arg2. All network work runs on CommunityRequestUtils' threads and reaches
 * the caller only as a Message on its handler.
 */
package com.talsabex.camera.filterstore.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.talsabex.camera.community.bean.FollowingResponse;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.bean.PicturesResponse;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.filterstore.bean.FilterGroup;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterItemWrapper;
import com.talsabex.camera.filterstore.bean.FilterModule;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.data.FilterRepository;
import com.talsabex.camera.store.module.StoreNetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Requests to the community server about other users, publishing, and the VIP licence checks;
 * and to the store server for the filter store's lists and details.
 * Lists answer like CommunityRequestUtils (what == 1 ok, arg1 = key, obj = page). The licence
 * checks answer what = the caller's code and arg1 == 1 only when the server grants it.
 */
public class CommunityApi {

    public static void requestPictures(Handler handler, String otherId, String myId, int key, int page) {
        // Ids and tokens pass through Uri.encode, so characters such as / or & cannot change the
        // path or split the query.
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
        // Notices are parsed into the same FollowingResponse shape as the following list.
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
            // The image travels Base64-encoded inside the JSON, and NO_WRAP keeps that text free
            // of line breaks; the user name comes from the signed-in account's stored info.
            body = new JSONObject().put("token", token).put("text", text).put("topicId", topicId)
                    .put("userName", CommunityAccount.getUserInfo().getName())
                    .put("image", Base64.encodeToString(image, Base64.NO_WRAP)).toString();
        } catch (Exception e) {
            // A failure to build the JSON is thrown on the caller's thread, before any request
            // starts.
            throw new IllegalArgumentException(e);
        }
        CommunityRequestUtils.send(handler, false, key, CommunityRequestUtils.BASE_URL + "publish", body,
                new CommunityRequestUtils.Parser() {
                    public Object parse(JSONObject json) {
                        return PhotoItem.from(json);
                    }
                });
    }

    /**
     * A page of a store module (the filter store's lists): what = the caller's code, arg1 = 1 or
     * -1 on failure, arg2 = tabIndex, obj = the groups: the page's items (group id 0) and, when the
     * page names child modules, a group with the module's id holding them.
     */
    public static void requestFilterList(Activity activity, Handler handler, final int moduleId, int page, int what,
            int tabIndex) {
        store(handler, what, tabIndex, "module/" + moduleId + "/" + page, new CommunityRequestUtils.Parser() {
            public Object parse(JSONObject json) {
                ArrayList<FilterGroup> groups = new ArrayList<FilterGroup>();
                // page and pages default to 1 when the reply lacks them.
                FilterGroup items = new FilterGroup(0, moduleId, json.optInt("page", 1), json.optInt("pages", 1));
                JSONArray array = json.optJSONArray("items");
                for (int i = 0; array != null && i < array.length(); i++) {
                    items.getItems().add(new FilterItemWrapper(FilterInfo.fromJson(array.optJSONObject(i))));
                }
                groups.add(items);
                JSONArray modules = json.optJSONArray("modules");
                if (modules != null) {
                    // Example: module 7 with a reply listing 3 items and 2 modules gives [group 7
                    // holding the 2 child modules, group 0 holding the 3 items]. Without a modules
                    // array, the list holds only the item group.
                    FilterGroup root = new FilterGroup(moduleId, moduleId, 1, 1);
                    for (int i = 0; i < modules.length(); i++) {
                        JSONObject module = modules.optJSONObject(i);
                        root.getChildModules().add(new FilterModule(module.optInt("moduleId"), module.optString("name")));
                    }
                    groups.add(0, root);
                }
                return groups;
            }
        });
    }

    /** Marks the listed filters the app has installed, and whether they are unlocked. */
    public static void prepareItems(ArrayList<FilterItemWrapper> items) {
        for (FilterItemWrapper item : items) {
            FilterInfo info = item.getFilterInfo();
            FilterState state = FilterRepository.getInstance().getState(info.getPackageName());
            // A filter counts as installed when the repository holds any state for its package.
            // Unlocked is only ever set, never cleared here, so a flag the item already had stays.
            info.setInstalled(state != null);
            if (state != null && state.isUnlocked()) {
                info.setUnlocked(true);
            }
        }
    }

    /** A store pack's details: arg1 = 1 and obj = its FilterInfo, or -1 on failure. */
    public static void requestFilterInfo(Context context, Handler handler, int mapId, boolean isPip) {
        // Answers with what and arg2 both 0; the handler tells this reply apart from requestImages
        // only by obj's type, FilterInfo or String[].
        store(handler, 0, 0, "detail/" + mapId, new CommunityRequestUtils.Parser() {
            public Object parse(JSONObject json) {
                return FilterInfo.fromJson(json);
            }
        });
    }

    /** A pack's preview pictures: arg1 = 1 and obj = their URLs (String[]), or -1 on failure. */
    public static void requestImages(Context context, Handler handler, int mapId) {
        store(handler, 0, 0, "detail/" + mapId, new CommunityRequestUtils.Parser() {
            public Object parse(JSONObject json) {
                JSONArray images = json.optJSONArray("images");
                // A reply without images still counts as success, with an empty array, because the
                // result is non-null.
                String[] urls = new String[images == null ? 0 : images.length()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = images.optString(i);
                }
                return urls;
            }
        });
    }

    private static void store(final Handler handler, final int what, final int arg2, String path,
            CommunityRequestUtils.Parser parser) {
        CommunityRequestUtils.fetch(StoreNetUtil.BASE_URL + path, null, parser, new CommunityRequestUtils.Done() {
            public void done(Object result) {
                // Unlike send, failure here is -1 in arg1 rather than 0; arg2 carries the caller's
                // tabIndex, or 0.
                Message.obtain(handler, what, result != null ? 1 : -1, arg2, result).sendToTarget();
            }
        });
    }

    public static void verifyActivationCode(Context context, String code, String account, Handler handler, int what) {
        check(handler, what, "vip/activate", "code", code, "account", account);
    }

    public static void checkVipStatus(Context context, String[] accounts, Handler handler, int what) {
        // The accounts are sent as one JSON array under accounts.
        check(handler, what, "vip/status", "accounts", new JSONArray(java.util.Arrays.asList(accounts)), null, null);
    }

    public static void restoreVipStatus(Context context, String[] accounts, Handler handler, int what) {
        check(handler, what, "vip/restore", "accounts", new JSONArray(java.util.Arrays.asList(accounts)), null, null);
    }

    private static void check(Handler handler, int what, String path, String name, Object value,
            String name2, Object value2) {
        String body;
        try {
            // JSONObject.put with a null value removes the name, so when name2 is null the
            // placeholder key never reaches the body and only the first field is sent.
            body = new JSONObject().put(name, value).put(name2 == null ? "_" : name2, value2).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // With keyInWhat set to true, what carries the caller's code and arg1 carries the outcome.
        CommunityRequestUtils.send(handler, true, what, CommunityRequestUtils.BASE_URL + path, body, new CommunityRequestUtils.Parser() {
            public Object parse(JSONObject json) {
                // Only result 1 yields a value. Any other answer returns null, which send reports
                // as arg1 0, the same as a failed request.
                return json.optInt("result") == 1 ? Boolean.TRUE : null;
            }
        });
    }
}
