/*
 * Checks for a newer version on a background thread and reports the outcome to registered
 * listeners. Each checkUpdate call starts its own thread, fetches the server's JSON for the
 * installed version code and compares the returned versionCode with the installed one. Listeners
 * first hear STATUS_CHECKING, then exactly one of FAILED, LATEST or NEW_VERSION, and only
 * NEW_VERSION is followed by onUpdateAvailable. All callbacks run on the checking thread, so
 * listeners that touch views must switch to the main thread themselves.
 */
package com.talsabex.camera.update;

import android.app.Activity;

import com.talsabex.camera.info.AppInfo;
import com.talsabex.camera.net.HttpUtils;
import com.talsabex.camera.utils.AppRater;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the update server whether a newer version is out. Listeners hear the status on the
 * checking thread, then, for a newer version, the update to start.
 */
public class UpdateManager {

    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_NEW_VERSION = 2;
    public static final int STATUS_LATEST = 3;
    public static final int STATUS_FAILED = 4;

    private static final String CHECK_URL = "http://update.example/zcamera/update/check";

    public interface UpdateListener {
        void onStatusChanged(int status);

        void onUpdateAvailable(UpdateInfo info, int status);
    }

    private static UpdateManager sInstance;

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the checking
     * thread iterates.
     */
    private final List<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();

    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();
        }
        return sInstance;
    }

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    public void checkUpdate() {
        new Thread("update-check") {
            @Override
            public void run() {
                notifyStatus(STATUS_CHECKING);
                UpdateInfo info;
                try {
                    JSONObject json = new JSONObject(HttpUtils.get(CHECK_URL + "?versionCode=" + AppInfo.getVersionCode()));
                    info = new UpdateInfo();
                    // getInt throws when versionCode is missing or not a number, which ends in
                    // STATUS_FAILED; the optional fields become empty strings when absent.
                    info.versionCode = json.getInt("versionCode");
                    info.versionName = json.optString("versionName");
                    info.description = json.optString("description");
                    info.url = json.optString("url");
                } catch (Exception e) {
                    notifyStatus(STATUS_FAILED);
                    return;
                }
                // Equal versions count as current, e.g. server 35 with installed 35 gives
                // STATUS_LATEST.
                if (info.versionCode <= AppInfo.getVersionCode()) {
                    notifyStatus(STATUS_LATEST);
                    return;
                }
                notifyStatus(STATUS_NEW_VERSION);
                for (UpdateListener listener : listeners) {
                    listener.onUpdateAvailable(info, STATUS_NEW_VERSION);
                }
            }
        }.start();
    }

    private void notifyStatus(int status) {
        for (UpdateListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    /** Opens the page of the offered version. */
    public void startUpdate(Activity activity, UpdateInfo info) {
        // A null or empty url makes openLink return without starting anything.
        AppRater.openLink(activity, info.url);
    }
}
