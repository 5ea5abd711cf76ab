/*
 * Offers an unlock dialog per item with three paths: watching a rewarded video, buying, or VIP.
 * Buy and VIP are forwarded to this helper's state listener; watching asks AdController for ad
 * data, and on failure shows a toast and tells every registered VideoRewardListener. Listeners are
 * static and shared by all helpers, so a screen removes its own when done, while destroy closes
 * only this helper's dialog and silences its toast.
 */
package com.talsabex.camera.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.talsabex.camera.ad.AdController;
import com.talsabex.camera.ad.AdLoadCallback;
import com.ygy.mini.two.photo.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlocks a paid item: the user picks a rewarded video, a purchase (state 1) or VIP (state 0) in
 * a dialog. The video is an ad and no ad ever loads here, so watching ends in onRewardFailed.
 */
public class VideoRewardHelper {

    /** Hears rewards for any item; screens use one of the three name pairs. */
    public interface VideoRewardListener {
        /**
         * Each success name forwards to the next, onRewarded to onRewardGranted to onUnlocked, so
         * overriding any one of them also catches calls made through the names before it.
         */
        default void onRewarded(Object item) { onRewardGranted(item); }
        default void onRewardGranted(Object item) { onUnlocked(item); }
        default void onUnlocked(Object item) { }
        /**
         * Failure works the same way: onRewardFailed forwards to onUnlockFailed.
         */
        default void onRewardFailed(Object item) { onUnlockFailed(item); }
        default void onUnlockFailed(Object item) { }
    }

    /** state 0: the user chose VIP; state 1: the user chose to buy the item. */
    public interface VideoRewardStateListener {
        void onStateChanged(int state, Object item);
    }

    /**
     * Copy-on-write, so listeners can be added or removed while the failure loop iterates over
     * them.
     */
    private static final List<VideoRewardListener> LISTENERS = new CopyOnWriteArrayList<VideoRewardListener>();

    /**
     * Adding the same listener twice stores it twice and it is then told twice; remove takes out
     * one copy.
     */
    public static void addListener(VideoRewardListener listener) { LISTENERS.add(listener); }
    public static void removeListener(VideoRewardListener listener) { LISTENERS.remove(listener); }
    public static void register(VideoRewardListener listener) { addListener(listener); }
    public static void unregister(VideoRewardListener listener) { removeListener(listener); }

    private final Activity activity;
    private VideoRewardStateListener stateListener;
    private AlertDialog dialog;
    /**
     * Set by destroy; suppresses the toast once this helper's screen is gone.
     */
    private boolean destroyed;

    public VideoRewardHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStateListener(VideoRewardStateListener listener) {
        stateListener = listener;
    }

    public void start(final Object item) {
        // No dialog is shown over a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        // Each call builds a new dialog and replaces the field, so destroy dismisses only the
        // latest one.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.reward_title)
                .setPositiveButton(R.string.reward_watch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        playVideo(item);
                    }
                })
                .setNeutralButton(R.string.reward_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The neutral button is buy, reported as state 1.
                        changeState(1, item);
                    }
                })
                .setNegativeButton(R.string.subscription_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The negative button is VIP, reported as state 0.
                        changeState(0, item);
                    }
                })
                .show();
    }

    public void unlock(Object item) { start(item); }
    public void show(Object item) { start(item); }

    private void changeState(int state, Object item) {
        if (stateListener != null) {
            stateListener.onStateChanged(state, item);
        }
    }

    private void playVideo(final Object item) {
        // Only onAdFail acts; the other ad callbacks do nothing.
        AdController.getInstance().loadAdvertData(new AdLoadCallback(new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean success, AdModuleInfoBean module) {
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean module) {
            }

            @Override
            public void onAdFail(int reason) {
                // The toast needs a live helper; the global listeners are told either way.
                if (!destroyed) {
                    Toast.makeText(activity, R.string.reward_no_video, Toast.LENGTH_SHORT).show();
                }
                for (VideoRewardListener listener : LISTENERS) {
                    // Each listener receives the item from the dialog that started the attempt.
                    listener.onRewardFailed(item);
                }
            }

            @Override
            public void onAdShowed(Object ad) {
            }

            @Override
            public void onAdClicked(Object ad) {
            }

            @Override
            public void onAdClosed(Object ad) {
            }
        }), null);
    }

    public void destroy() {
        destroyed = true;
        // Dismisses only a showing dialog; the static listeners are left untouched.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
