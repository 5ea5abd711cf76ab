/*
 * getAppList reads the asset named by catalogFile into memory, parses it as a JSON array, and
 * copies each object's seven string fields onto a new AppDistrItem, in file order. The file is
 * read again on every call. Any failure, such as no asset, bad JSON or an entry that is not an
 * object, yields an empty list rather than a partial one.
 */
package com.talsabex.camera.distribution;

import com.talsabex.camera.CameraApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The tools catalogue, read from the data file that ships with the app.
 */
public class AppDistrCatalog {

    /**
     * Not final, so code in this package can point the reader at another asset.
     */
    static String catalogFile = "app_distr.json";

    /** The catalogue's apps; empty when the file is missing or unreadable. */
    public static ArrayList<AppDistrItem> getAppList() {
        ArrayList<AppDistrItem> list = new ArrayList<AppDistrItem>();
        try {
            InputStream in = CameraApp.getApplication().getAssets().open(catalogFile);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded only after all of them are in, so a multi-byte UTF-8 character
            // split across two buffer reads stays intact.
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AppDistrItem item = new AppDistrItem();
                item.iconUrl = json.optString("iconUrl");
                item.name = json.optString("name");
                item.statisticsKey = json.optString("statisticsKey");
                item.title = json.optString("title");
                item.description = json.optString("description");
                item.imageUrl = json.optString("imageUrl");
                item.downloadUrl = json.optString("downloadUrl");
                list.add(item);
            }
        } catch (Exception e) {
            // Clearing drops the items already added from earlier entries, so a bad entry late in
            // the file still gives an empty result.
            list.clear();
        }
        return list;
    }
}
