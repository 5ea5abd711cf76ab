/*
 * An immutable colour option for the swatch lists. ColorListAdapter casts each option to this type
 * to read the ARGB value it fills the swatch with.
 */
package com.talsabex.camera.image.hair;

import com.talsabex.camera.image.collage.util.BackgroundOption;

/** A colour in the hair (and lip) colour list. */
public class HairColorItem extends BackgroundOption {

    private final int color;

    public HairColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
