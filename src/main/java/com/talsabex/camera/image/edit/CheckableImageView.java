/*
 * Keeps a checked flag, read at construction from the android namespace's checked attribute.
 * refresh redraws the view from that flag: it swaps between a normal and a checked image and
 * background, tints the checked state with the emphasis colour, and adds state_checked for
 * state-list drawables. The theme setters only store drawables or colours and then call refresh,
 * so they may be called in any order.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image button with a checked state (android:checked in a layout): it shows its checked image
 * and background while checked, tinted with the emphasis colour by doColorUIChange.
 */
public class CheckableImageView extends ImageView implements Checkable {

    private boolean checked;
    private Drawable normalImage;
    private Drawable checkedImage;
    private Drawable normalBg;
    private Drawable checkedBg;
    private int emphasisColor;
    private boolean tintBackground;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the flag is set here, and no drawable is applied until a theme setter or setChecked
        // calls refresh.
        checked = attrs != null
                && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /** A tap checks it; the bar unchecks its partner. */
    @Override
    public boolean performClick() {
        // A tap always checks and never unchecks, so the view cannot uncheck itself by a second
        // tap.
        setChecked(true);
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setThemeImageDrawable(Drawable normal, Drawable checkedDrawable) {
        normalImage = normal;
        checkedImage = checkedDrawable;
        refresh();
    }

    public void setThemeBackgroundDrawable(Drawable normal, Drawable checkedDrawable) {
        normalBg = normal;
        checkedBg = checkedDrawable;
        refresh();
    }

    public void setThemeBackgroundColor(int normal, int checkedColor) {
        setThemeBackgroundDrawable(new ColorDrawable(normal), new ColorDrawable(checkedColor));
    }

    /** The checked image (and background) take the emphasis colour. */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        // This flag decides whether refresh also tints the checked background; the WithoutBg
        // variant below clears it.
        tintBackground = true;
        refresh();
    }

    /** As doColorUIChange, the background left as it is. */
    public void doColorUIChangeWithoutBg(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        tintBackground = false;
        refresh();
    }

    private void refresh() {
        // With no checked image the normal image stays; with neither image set, the current image
        // is left as it is.
        Drawable image = checked && checkedImage != null ? checkedImage : normalImage;
        if (image != null) {
            setImageDrawable(image);
        }
        // An emphasis colour of 0 means none has been supplied, and the image is then left
        // untinted.
        if (checked && emphasisColor != 0) {
            setColorFilter(emphasisColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        Drawable bg = checked && checkedBg != null ? checkedBg : normalBg;
        if (bg != null) {
            setBackgroundDrawable(bg);
        }
        // Checks the background actually in use, which may come from the layout when no theme
        // background was set.
        if (getBackground() != null) {
            // Tints only when a checked background was supplied, so a background from the layout
            // is never tinted.
            if (checked && tintBackground && emphasisColor != 0 && checkedBg != null) {
                getBackground().setColorFilter(emphasisColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                getBackground().clearColorFilter();
            }
        }
        // Rebuilds the drawable state so that state-list drawables pick up the checked flag.
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one more slot so that state_checked can be merged in without overflowing the
        // array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, new int[] {android.R.attr.state_checked});
        }
        return state;
    }
}
