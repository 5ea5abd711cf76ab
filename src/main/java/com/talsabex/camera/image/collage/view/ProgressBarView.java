/*
 * Shows two labelled seek bars, for corner rounding and for spacing, each running from 0 to 100.
 * Only moves the user makes are sent to the hosting CollageActivity, which the Context must be.
 * The theme callbacks tint both progress tracks with the emphasis colour.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.theme.IUIChange;
import com.ygy.mini.two.photo.R;

/** The frame tab: the cells' corner rounding and the spacing between them, 0 to 100. */
public class ProgressBarView extends LinearLayout implements IUIChange {

    private final SeekBar roundBar;
    private final SeekBar distanceBar;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Rounding starts at 0 and spacing at 15, and these are only the starting positions of the
        // bars.
        roundBar = addRow(R.string.collage_round, 0);
        distanceBar = addRow(R.string.collage_spacing, 15);
    }

    /**
     * Builds one row: a white label at least 72 dp wide, then a bar that takes the remaining
     * width. Each row gets an equal share of this layout's height.
     */
    private SeekBar addRow(int label, int progress) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(0xffffffff);
        text.setMinWidth((int) (72 * getResources().getDisplayMetrics().density));
        text.setGravity(Gravity.CENTER);
        row.addView(text);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        bar.setProgress(progress);
        // The one shared listener tells the bars apart by identity; this is why both fields are
        // kept.
        bar.setOnSeekBarChangeListener(listener);
        row.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // A height of 0 with weight 1 splits the height evenly between the two rows.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return bar;
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * addRow attaches it.
     */
    private final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set from code is ignored, so setting a bar never calls back into the
            // activity.
            if (!fromUser) {
                return;
            }
            CollageActivity activity = (CollageActivity) getContext();
            if (seekBar == roundBar) {
                activity.setRoundProgress(progress);
            } else {
                activity.setDistanceProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // SRC_IN takes the drawable's shape and fills it with the emphasis colour. The filter is
        // set on the progress drawable, which the bar owns.
        roundBar.getProgressDrawable().setColorFilter(emphasisColor, PorterDuff.Mode.SRC_IN);
        distanceBar.getProgressDrawable().setColorFilter(emphasisColor, PorterDuff.Mode.SRC_IN);
    }
}
