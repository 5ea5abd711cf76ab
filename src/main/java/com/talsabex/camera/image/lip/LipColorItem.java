/*
 * A hair colour item with an extra percent value, read through getColorParam and passed by
 * LipView's callers to setOpacity.
 */
package com.talsabex.camera.image.lip;

import com.talsabex.camera.image.hair.HairColorItem;

/** A lip colour and its opacity (0..100). */
public class LipColorItem extends HairColorItem {

    private final int colorParam;

    public LipColorItem(int color, int colorParam) {
        super(color);
        this.colorParam = colorParam;
    }

    public int getColorParam() {
        return colorParam;
    }
}
