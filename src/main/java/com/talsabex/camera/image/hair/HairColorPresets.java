/*
 * Builds the hair swatch list from a fixed table of opaque ARGB colours.
 */
package com.talsabex.camera.image.hair;

import java.util.ArrayList;
import java.util.List;

/** The hair colours offered, the first one chosen when the tool opens. */
public class HairColorPresets {

    private static final int[] COLORS = {0xff6b3a1f, 0xff2b1a10, 0xffa0522d, 0xffc9a15c, 0xff8b1a1a,
            0xffb03a6e, 0xff5b3a8c, 0xff2f5f9e, 0xff9e9e9e};

    public static List<HairColorItem> getColorItems() {
        List<HairColorItem> items = new ArrayList<HairColorItem>();
        // Makes a new list and new items on every call, in table order, so one caller's changes
        // never reach another's list.
        for (int color : COLORS) {
            items.add(new HairColorItem(color));
        }
        return items;
    }
}
