/*
 * A row of frame thumbnails, built in code by init, that reports the tapped frame to a
 * PhotoFrameCallback. Each thumbnail's tag is its index in FRAMES, so onClick can look up the
 * drawable, mark that thumbnail selected and pass the drawable on. init must run before any tap,
 * because it stores the callback. onDestroy clears the selection and can also drop the callback.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsabex.camera.image.photoframe.PhotoFrameCallback;
import com.ygy.mini.two.photo.R;

/** The frame tool: a row of frames; a tap puts that frame around the picture. */
public class FrameBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Each entry's index becomes the tag of its thumbnail, and onClick reads it back, so the order
     * here is the order shown.
     */
    private static final int[] FRAMES = {R.drawable.frame_m, R.drawable.edit_frame_1,
            R.drawable.edit_frame_2, R.drawable.edit_frame_3};

    private PhotoFrameCallback callback;

    public FrameBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(PhotoFrameCallback callback) {
        this.callback = callback;
        // 56dp in pixels: at density 2 that is 112 px per thumbnail with a 14 px margin (112 / 8)
        // on each side.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < FRAMES.length; i++) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(FRAMES[i]);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.setTag(i);
            item.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            addView(item, lp);
        }
    }

    @Override
    public void onClick(View v) {
        select(v);
        // The tag was set to a boxed int in init, so the cast back to Integer always matches the
        // FRAMES index.
        callback.onFrameChanged(getResources().getDrawable(FRAMES[(Integer) v.getTag()]));
    }

    private void select(View chosen) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the chosen child ends up selected; passing null, as onDestroy does, clears
            // every child.
            getChildAt(i).setSelected(getChildAt(i) == chosen);
        }
    }

    /** The tool closed: no frame chosen; {@code releaseAll}: the screen closes, the callback goes too. */
    public void onDestroy(boolean releaseAll) {
        select(null);
        if (releaseAll) {
            callback = null;
        }
    }
}
