/*
 * Keeps its own copy of the checked-change listener so that setChecked(checked, false) can take it
 * off the framework switch for one change and then put it back. It recolours the thumb and track
 * by wrapping the current drawables with tint lists keyed on the checked state.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.Switch;

import com.talsabex.camera.theme.ThemeAware;

/**
 * A switch drawn in the theme's colours (the emphasis colour when on), which can also be set
 * without telling its listener.
 */
public class CustomSwitchCompat extends Switch implements ThemeAware {

    /**
     * Copy of the listener given to the framework, which keeps its own copy privately; without
     * this field setChecked(checked, false) could not put the listener back.
     */
    private OnCheckedChangeListener listener;

    public CustomSwitchCompat(Context context) {
        super(context);
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state; with notify false the listener does not hear of it. */
    public void setChecked(boolean checked, boolean notify) {
        if (!notify) {
            super.setOnCheckedChangeListener(null);
        }
        setChecked(checked);
        // Runs in both cases, so with notify true the listener is simply set again to the same
        // object.
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // The first matching state set wins: checked takes the first colour, and the empty set
        // matches every other state.
        int[][] states = {{android.R.attr.state_checked}, {}};
        setThumbDrawable(tint(getThumbDrawable(), new ColorStateList(states, new int[] {emphasisColor, 0xFFECECEC})));
        // The on track keeps the emphasis colour's RGB but forces alpha to 0x80, so emphasis
        // 0xFF2196F3 gives track 0x802196F3; the off track is a fixed colour.
        setTrackDrawable(tint(getTrackDrawable(),
                new ColorStateList(states, new int[] {(emphasisColor & 0x00FFFFFF) | 0x80000000, 0x42000000})));
    }

    private static Drawable tint(Drawable drawable, ColorStateList colors) {
        // A null drawable stays null, so the setters receive null unchanged.
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint from spreading to other drawables that share the same state; wrap
        // lets setTintList work on older platform versions.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}
