/*
 * A tool-bar tab that builds its text colours and top icon from state lists, so the platform
 * switches both when the view's selected state changes.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tab of a tool bar: an icon over its name, in another colour and image while selected. */
public class CustomTabButton extends TextView {

    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The name's colour, and its colour while selected (0: the same). */
    public void setTextColor(int color, int selectedColor) {
        // The selected entry comes first because the empty state set matches any state and would
        // win if listed earlier.
        setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {selectedColor != 0 ? selectedColor : color, color}));
    }

    /** The icon, and the icon while selected (-1: the same). */
    public void setThemeImageRes(int resId, int selectedResId) {
        Drawable icon = getResources().getDrawable(resId);
        if (selectedResId != -1) {
            // Same order as the colours: the selected icon first, the plain icon last as the
            // catch-all.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(selectedResId));
            states.addState(new int[] {}, icon);
            icon = states;
        }
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}
