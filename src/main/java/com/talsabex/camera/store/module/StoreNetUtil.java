/*
 * Client of the store server. Every request goes through get, which runs an HTTP GET on a pool of
 * two background threads, parses the JSON answer with a per-request Parser and posts the outcome
 * to the main thread, where a Done hook turns it into the caller's callback with response 1 on
 * success and -1 on failure. The module list is cached after the first successful fetch, so later
 * requestModules calls with a callback answer at once. The single instance, its executor and the
 * cache live as long as the process.
 */
package com.talsabex.camera.store.module;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.data.ExtraGroup;
import com.talsabex.camera.extra.data.ExtraModule;
import com.talsabex.camera.extra.util.ExtraDataCallback;
import com.talsabex.camera.extra.util.ResultCallback;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.sticker.StickerBean;
import com.talsabex.camera.net.HttpUtils;
import com.talsabex.camera.store.bean.RecommendBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store server's client: the store's modules, their pages of packs, a sticker pack's
 * details and the recommendations. Answers come on the main thread.
 */
public class StoreNetUtil {

    public static final String BASE_URL = "http://store.example/store/";

    private static StoreNetUtil sInstance;

    /**
     * At most two requests run at once; further ones wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread in requestModules' done hook and read by requestModules from any
     * thread; volatile makes the write visible there.
     */
    private volatile ArrayList<ExtraGroup> modules;

    public static synchronized StoreNetUtil getInstance() {
        if (sInstance == null) {
            sInstance = new StoreNetUtil();
        }
        return sInstance;
    }

    /**
     * Turns the answer into the request's result; throwing makes the whole request count as
     * failed.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /**
     * Runs on the main thread with the parsed result and the raw answer, both null on failure.
     */
    private interface Done<T> {
        void done(T data, JSONObject json);
    }

    /** GETs BASE_URL + path off the main thread; done gets null when it failed. */
    private <T> void get(final String path, final Parser<T> parser, final Done<T> done) {
        executor.execute(new Runnable() {
            public void run() {
                T data = null;
                JSONObject json = null;
                try {
                    json = new JSONObject(HttpUtils.get(BASE_URL + path));
                    data = parser.parse(json);
                } catch (Exception e) {
                    // Any failure, whether network, bad JSON or the parser, clears json too, so
                    // done receives null for both rather than an answer without a result.
                    json = null;
                }
                final T result = data;
                final JSONObject answer = json;
                // Results, failures included, always reach done on the main thread.
                mainHandler.post(new Runnable() {
                    public void run() {
                        done.done(result, answer);
                    }
                });
            }
        });
    }

    /** Fetches the store's modules ahead, so the pages open at once. */
    public void loadStoreData() {
        // Without a callback the cache check is skipped, so this always fetches and refreshes the
        // cache.
        requestModules(null);
    }

    public void requestModules(final ExtraDataCallback<ArrayList<ExtraGroup>> callback) {
        // The cache answers only when a callback is waiting, reporting the cached list as page 1
        // of 1.
        if (modules != null && callback != null) {
            callback.onResult(1, modules, 1, 1, 0, false);
            return;
        }
        get("modules", new Parser<ArrayList<ExtraGroup>>() {
            public ArrayList<ExtraGroup> parse(JSONObject json) throws Exception {
                ArrayList<ExtraGroup> groups = new ArrayList<ExtraGroup>();
                // All modules go into one group, the only element of the returned list, which is
                // why callers read data.get(0).
                ExtraGroup group = new ExtraGroup();
                JSONArray list = json.getJSONArray("modules");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject module = list.getJSONObject(i);
                    // moduleId and type are required: a module missing either makes getInt throw
                    // and fails the whole request.
                    group.getModules().add(new ExtraModule(module.getInt("moduleId"), module.getInt("type")));
                }
                groups.add(group);
                return groups;
            }
        }, new Done<ArrayList<ExtraGroup>>() {
            public void done(ArrayList<ExtraGroup> data, JSONObject json) {
                if (data != null) {
                    // A failed fetch keeps any earlier cache instead of clearing it.
                    modules = data;
                }
                if (callback != null) {
                    callback.onResult(data != null ? 1 : -1, data, 1, 1, 0, false);
                }
            }
        });
    }

    /**
     * One page of a module's packs: FilterInfo for filters (type 1) and PIP (type 4),
     * StickerInfo (2) or ThemeInfo (3).
     */
    public void requestPage(final int moduleId, final int type, final int page, final ExtraDataCallback<ArrayList<Object>> callback) {
        get("module/" + moduleId + "/" + page, new Parser<ArrayList<Object>>() {
            public ArrayList<Object> parse(JSONObject json) throws Exception {
                ArrayList<Object> items = new ArrayList<Object>();
                JSONArray list = json.getJSONArray("items");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Types 1 and 4 both parse as FilterInfo, with 4 marked as PIP; type 3 parses
                    // as a theme item and any other type as a sticker item.
                    if (type == 1 || type == 4) {
                        FilterInfo info = FilterInfo.fromJson(item);
                        info.setPip(type == 4);
                        items.add(info);
                    } else {
                        items.add(ExtraItem.fromJson(item, type == 3 ? ExtraItem.TYPE_THEME : ExtraItem.TYPE_STICKER));
                    }
                }
                return items;
            }
        }, new Done<ArrayList<Object>>() {
            public void done(ArrayList<Object> data, JSONObject json) {
                if (data == null) {
                    // A failed page reports the requested page number as both current and last
                    // page.
                    callback.onResult(-1, null, page, page, moduleId, false);
                } else {
                    // The answer's page and pages fields override the requested number when
                    // present, e.g. a request for page 2 whose answer has pages 5 reports page 2
                    // of 5.
                    callback.onResult(1, data, json.optInt("page", page), json.optInt("pages", page), moduleId, false);
                }
            }
        });
    }

    /** Tells the store server that the account downloads a pack (the store counts downloads). */
    public void download(String account, String packageName, Context context) {
        get("download?pkg=" + Uri.encode(packageName) + "&account=" + Uri.encode(account), new Parser<Object>() {
            // Returns the answer unchanged; done ignores it, so only the request itself matters.
            public Object parse(JSONObject json) {
                return json;
            }
        }, new Done<Object>() {
            public void done(Object data, JSONObject json) {
            }
        });
    }

    public void requestStickerDetail(Activity activity, int mapId, final ResultCallback<StickerBean> callback) {
        get("detail/" + mapId, new Parser<StickerBean>() {
            public StickerBean parse(JSONObject json) {
                // The cast relies on ExtraItem.fromJson giving a StickerBean for TYPE_STICKER; a
                // ClassCastException would be caught in get and reported as -1.
                return (StickerBean) ExtraItem.fromJson(json, ExtraItem.TYPE_STICKER);
            }
        }, new Done<StickerBean>() {
            public void done(StickerBean data, JSONObject json) {
                callback.onResult(data != null ? 1 : -1, data);
            }
        });
    }

    /**
     * The callback is held weakly, so a screen that went away meanwhile is not kept alive by the
     * pending request.
     */
    public void requestRecommendList(final WeakReference<ResultCallback<List<RecommendBean>>> callback) {
        get("recommend", new Parser<List<RecommendBean>>() {
            public List<RecommendBean> parse(JSONObject json) throws Exception {
                List<RecommendBean> list = new ArrayList<RecommendBean>();
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    list.add(RecommendBean.fromJson(items.getJSONObject(i)));
                }
                return list;
            }
        }, new Done<List<RecommendBean>>() {
            public void done(List<RecommendBean> data, JSONObject json) {
                // A cleared reference means the caller is gone, and the answer is dropped.
                ResultCallback<List<RecommendBean>> target = callback.get();
                if (target != null) {
                    target.onResult(data != null ? 1 : -1, data);
                }
            }
        });
    }
}
