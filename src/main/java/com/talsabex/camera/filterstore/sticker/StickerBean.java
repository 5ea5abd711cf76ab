/*
 * Adds a list of sticker picture URLs to a pack read from JSON; readJson fills the list from the
 * pack's stickers array.
 */
package com.talsabex.camera.filterstore.sticker;

import com.talsabex.camera.extra.bean.ExtraBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A sticker pack: its stickers' picture URLs beside the pack's data. */
public class StickerBean extends ExtraBean {

    private ArrayList<String> stickers = new ArrayList<String>();

    @Override
    protected void readJson(JSONObject json) {
        // A missing array leaves the list empty. Entries are appended, so reading into the same
        // bean twice keeps the earlier entries as well.
        JSONArray list = json.optJSONArray("stickers");
        for (int i = 0; list != null && i < list.length(); i++) {
            stickers.add(list.optString(i));
        }
    }

    public ArrayList<String> getStickers() { return stickers; }

    /** Where an external pack comes from (ExternalStickerBean); a store pack has none. */
    public boolean isSourceType(int type) { return false; }
}
