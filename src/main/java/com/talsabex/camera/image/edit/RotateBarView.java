/*
 * Four child buttons that turn or mirror a RotationImageView, set by setRotationImageView. init
 * makes this view the listener of every child, and onClick chooses the action by the clicked
 * view's id. After each action, the hosting AbsMediaEditActivity's confirm button is enabled only
 * while the image differs from where it started. restore hands the reset to the image view.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsabex.camera.image.rotate.RotationImageView;
import com.talsabex.camera.theme.IUIChange;
import com.ygy.mini.two.photo.R;

/** The rotate tool: turn left, turn right, mirror left-right, mirror top-bottom. */
public class RotateBarView extends LinearLayout implements View.OnClickListener, IUIChange {

    private RotationImageView rotationImageView;

    public RotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationImageView(RotationImageView view) {
        rotationImageView = view;
    }

    public void init() {
        // Every child gets the click listener, so any extra child would also act as a button and
        // fall into the last branch of onClick.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -90 turns left and 90 turns right; the image view does the actual work.
        if (id == R.id.edit_rotate_left) {
            rotationImageView.rotate(-90);
        } else if (id == R.id.edit_rotate_right) {
            rotationImageView.rotate(90);
        } else if (id == R.id.edit_flip_horizontal) {
            rotationImageView.flipHorizontal();
        } else {
            // Any id other than the three above flips vertically.
            rotationImageView.flipVertical();
        }
        ((AbsMediaEditActivity) getContext()).setConfirmEnable(rotationImageView.isChanged());
    }

    /** The picture back as it is. */
    public void restore() {
        rotationImageView.restore();
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Every child must be a TextView, and all of them take the emphasis colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(emphasisColor);
        }
    }
}
