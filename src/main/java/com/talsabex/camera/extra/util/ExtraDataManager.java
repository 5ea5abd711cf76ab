/*
 * Keeps one JSON string per pack in the extra_data preferences, keyed by package name, so a new
 * insert replaces the old record. insert writes a record as installed, and updateState changes
 * only its state. query and queryAll rebuild ExtraBean objects only from records that are
 * installed and of the type asked for. delete removes the zip and sets the state to 0, but keeps
 * the record.
 */
package com.talsabex.camera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.extra.bean.ExtraBean;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.filterstore.sticker.StickerBean;
import com.talsabex.camera.filterstore.theme.ThemeInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The records of the installed sticker and theme packs (zips from the store, or apps): name,
 * package, product, unlocked, type (1 sticker, 2 theme) and state (1 installed, 0 not).
 */
public class ExtraDataManager {

    private static final ExtraDataManager sInstance = new ExtraDataManager();

    public static ExtraDataManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("extra_data", Context.MODE_PRIVATE);
    }

    public void insert(ExtraItem item) {
        try {
            // The zip flag records whether the pack came as a store zip; query later turns it back
            // into zipInstalled or appInstalled.
            JSONObject json = new JSONObject().put("name", item.getName()).put("pkg", item.getPackageName())
                    .put("product", item.getProductId()).put("unlocked", item.isUnlocked())
                    .put("type", item.getType()).put("zip", item.isZipInstalled()).put("state", 1);
            // The package name alone is the key; the type is stored only inside the record.
            prefs().edit().putString(item.getPackageName(), json.toString()).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void updateState(String packageName, int state) {
        // A package with no record is ignored, so updateState never creates one.
        String value = prefs().getString(packageName, null);
        if (value != null) {
            try {
                prefs().edit().putString(packageName, new JSONObject(value).put("state", state).toString()).apply();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The installed pack of that type, or null. */
    public ExtraBean query(String packageName, int type) {
        String value = packageName == null ? null : prefs().getString(packageName, null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            // Example: a record at state 0 after delete, or a theme record asked for with type 1,
            // both give null.
            if (json.getInt("state") != 1 || json.getInt("type") != type) {
                return null;
            }
            ExtraBean bean = type == ExtraItem.TYPE_THEME ? new ThemeInfo() : new StickerBean();
            bean.setName(json.getString("name"));
            bean.setPackageName(packageName);
            bean.setProductId(json.optString("product"));
            bean.setUnlocked(json.getBoolean("unlocked"));
            // Exactly one install flag is set, so isInstalled on the result is always true.
            if (json.getBoolean("zip")) {
                bean.setZipInstalled(true);
            } else {
                bean.setAppInstalled(true);
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /** The installed packs of a type, by package name. */
    public ArrayList<ExtraBean> queryAll(int type) {
        ArrayList<ExtraBean> list = new ArrayList<ExtraBean>();
        // Copying the map into a TreeMap sorts the records by package name. query then re-reads
        // and re-parses each value by its key.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs().getAll()).entrySet()) {
            ExtraBean bean = query(entry.getKey(), type);
            if (bean != null) {
                list.add(bean);
            }
        }
        return list;
    }

    /** The zip of an installed store pack. */
    public static File getZip(ExtraItem item) {
        // The directory depends only on the type: type 2 goes to the theme directory and every
        // other type to the sticker one. The file name is the package name plus .zip.
        return new File(DownloadManager.getPackDir(item.getType() == ExtraItem.TYPE_THEME ? "theme" : "sticker"),
                item.getPackageName() + ".zip");
    }

    /** Removes an installed zip pack. */
    public void delete(ExtraItem item) {
        // The record goes to state 0 whatever File.delete returns, so query stops listing the pack
        // either way.
        getZip(item).delete();
        updateState(item.getPackageName(), 0);
    }
}
