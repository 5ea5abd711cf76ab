/*
 * Runs every community and store request on a shared thread pool and reports back through a
 * Handler. fetch makes the HTTP call and parses the reply on a worker thread, then gives the
 * result, or null, to a Done. send turns that result into a Message in one of two layouts, and get
 * is send for a GET against the base address. The load methods choose paths and parsers;
 * loadLatest also stores page 1 in CommunityAccount.
 */
package com.talsabex.camera.filterstore.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talsabex.camera.community.bean.FollowingResponse;
import com.talsabex.camera.community.bean.HotPage;
import com.talsabex.camera.community.bean.PicturesResponse;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.net.HttpUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the community server. Each request runs off the main thread and answers the handler
 * with what == 1 and obj = the parsed page on success, what == 0 on failure; arg1 is the key the
 * caller passed.
 */
public class CommunityRequestUtils {

    static final String BASE_URL = "http://community.example/zcamera/community/";

    /**
     * A cached pool starts threads as needed and reuses idle ones, so requests run in parallel and
     * replies may arrive in any order; the key in each Message tells them apart.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    interface Parser {
        /**
         * A parser may throw; fetch treats a throw as a failed result, just as it treats a null
         * return.
         */
        Object parse(JSONObject json) throws Exception;
    }

    public static void loadLatest(Handler handler, int key, int page) {
        get(handler, key, "latest/" + page, "", new Parser() {
            public Object parse(JSONObject json) {
                FollowingResponse response = FollowingResponse.from(json);
                // Only the first page is cached, so later pages never overwrite it.
                if (response.getPage() == 1) {
                    CommunityAccount.setCachedLatest(response);
                }
                return response;
            }
        });
    }

    /**
     * The token is optional; without one, no query is sent.
     */
    public static void loadHot(Handler handler, String token, int key, int page) {
        get(handler, key, "hot/" + page, token == null ? "" : "?token=" + Uri.encode(token), new Parser() {
            public Object parse(JSONObject json) {
                return HotPage.from(json);
            }
        });
    }

    public static void loadCollection(Handler handler, String token, String userToken, int key, int page) {
        get(handler, key, "mine/pictures/" + page, "?token=" + Uri.encode(token) + "&user=" + Uri.encode(userToken), new Parser() {
            public Object parse(JSONObject json) {
                return PicturesResponse.from(json);
            }
        });
    }

    public static void loadFollowing(Handler handler, String token, int key, int page) {
        get(handler, key, "mine/following/" + page, "?token=" + Uri.encode(token), new Parser() {
            public Object parse(JSONObject json) {
                return FollowingResponse.from(json);
            }
        });
    }

    static void get(Handler handler, int key, String path, String query, Parser parser) {
        // query is appended exactly as given, so it must be empty or begin with ?.
        send(handler, false, key, BASE_URL + path + query, null, parser);
    }

    /**
     * GETs (body null) or POSTs url and answers the handler with obj = the parsed reply and the
     * outcome (1 ok, 0 failed) in what and the key in arg1, or with keyInWhat the other way round.
     */
    static void send(final Handler handler, final boolean keyInWhat, final int key, final String url,
            final String body, final Parser parser) {
        fetch(url, body, parser, new Done() {
            public void done(Object result) {
                // A null result, whether from any failure or from a parser returning null, gives
                // outcome 0.
                int outcome = result != null ? 1 : 0;
                // keyInWhat only swaps what and arg1, and arg2 is always 0. sendToTarget delivers
                // the Message on the handler's own thread, not on the worker.
                Message.obtain(handler, keyInWhat ? key : outcome, keyInWhat ? outcome : key, 0, result)
                        .sendToTarget();
            }
        });
    }

    interface Done {
        void done(Object result);
    }

    /** Requests url off the main thread and hands the parsed reply, or null on failure, to done. */
    static void fetch(final String url, final String body, final Parser parser, final Done done) {
        EXECUTOR.execute(new Runnable() {
            public void run() {
                Object result = null;
                try {
                    // A null body means a GET; any other body is POSTed.
                    String text = body == null ? HttpUtils.get(url) : HttpUtils.post(url, body);
                    result = parser.parse(new JSONObject(text));
                } catch (Exception e) {
                    // Network, HTTP and JSON errors all end here, leaving result null.
                    e.printStackTrace();
                }
                // done runs on the worker thread exactly once per request, on success or failure.
                done.done(result);
            }
        });
    }
}
