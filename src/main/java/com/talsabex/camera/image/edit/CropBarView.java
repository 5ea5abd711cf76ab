/*
 * A row of text buttons that picks the crop frame's aspect ratio. A tap splits the tapped child's
 * tag at ":" and passes both numbers to the crop view. Every child is then recoloured so only the
 * chosen one shows the emphasis colour. Call setAnimationCropImageView and then init before any
 * tap; theme changes only swap the emphasis colour and recolour.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsabex.camera.theme.IUIChange;
import com.talsabex.camera.ui.AnimationCropImageView;

/** The crop tool's ratios: free, 1:1, 3:4, 4:3, 9:16, 16:9 (each button's tag is "w:h"). */
public class CropBarView extends LinearLayout implements View.OnClickListener, IUIChange {

    private AnimationCropImageView cropImageView;
    private View selected;
    private int emphasisColor = 0xFFFF9800;

    public CropBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationCropImageView(AnimationCropImageView view) {
        cropImageView = view;
    }

    public void init() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        // The first child starts marked, but no ratio is sent to the crop view for it.
        selected = getChildAt(0);
        refresh();
    }

    @Override
    public void onClick(View v) {
        // A tag of "3:4" gives setAspectRatio(3, 4).
        String[] wh = String.valueOf(v.getTag()).split(":");
        cropImageView.setAspectRatio(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        selected = v;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getChildAt(i) == selected ? emphasisColor : 0xFFFFFFFF);
        }
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        refresh();
    }
}
