/*
 * ParameterAdvanceSettingView2 uses getCount for a scale's range and the item labels to find a
 * position.
 */
package com.talsabex.camera.ui.arcseekbar;

/** The marks of an arc seek bar. */
public abstract class ArcSeekBarAdapter {

    public interface Item {
        /** An image resource of the mark, or 0. */
        int getValue();

        String getLabel();
    }

    public abstract Item getItem(int position);

    public abstract int getCount();

    public abstract int getSize();
}
