/*
 * Runs one HTTP POST on a new background thread. The body is a small JSON object holding the VIP
 * status and lottery state, and the reply is parsed as JSON.
 */
package com.talsabex.camera.gift;

import android.app.Activity;

import com.talsabex.camera.net.HttpUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Asks the lottery server to draw a prize for this user (VIP status and prizes won so far). The
 * answer comes on a worker thread: type 1 with the server's JSON, or 0 with null on failure.
 */
public class LotteryDraw {

    public static final String DRAW_URL = "http://lottery.example/zcamera/lottery/draw";

    public interface PrizeCallback {
        void onPrizeResult(int type, JSONObject json);
    }

    public static void draw(Activity activity, final WeakReference<PrizeCallback> callback,
            final int vipStatus, final int lotteryState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                // Any failure, whether in building the body, making the request or parsing the
                // reply, leaves json null and so reports type 0.
                try {
                    String body = new JSONObject().put("vip", vipStatus).put("state", lotteryState).toString();
                    json = new JSONObject(HttpUtils.post(DRAW_URL, body));
                } catch (Exception e) {
                    json = null;
                }
                // The callback is held weakly, so the thread does not keep a caller that has gone
                // away alive; such a caller just gets no result.
                PrizeCallback prizeCallback = callback.get();
                if (prizeCallback != null) {
                    prizeCallback.onPrizeResult(json != null ? 1 : 0, json);
                }
            }
        }).start();
    }
}
