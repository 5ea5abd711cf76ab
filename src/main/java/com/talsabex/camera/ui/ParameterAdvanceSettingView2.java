/*
 * Builds a vertical column: a tip text and three SeekBars, kept in arrays indexed by parameter
 * type. setAdapter takes each type's ArcSeekBarAdapter and sizes the bar so that progress runs
 * over the adapter's positions. The label setters move a bar to the matching position, and user
 * drags report that position to the listener. The view starts gone and is shown or hidden with a
 * 200 ms slide and fade.
 */
package com.talsabex.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsabex.camera.ui.arcseekbar.ArcSeekBarAdapter;

/**
 * The advanced parameters: white balance, exposure and ISO, one scale each over the marks the
 * camera supports. Moving a scale reports (type, index, max, min): 1 white balance, 2 exposure,
 * 3 ISO.
 */
public class ParameterAdvanceSettingView2 extends LinearLayout {

    public interface ParamAdapter {
        ArcSeekBarAdapter getExposureOptions();

        ArcSeekBarAdapter getIsoOptions();

        ArcSeekBarAdapter getWhiteBalanceOptions();
    }

    public interface OnParamScaleChangedListener {
        void onParamScaleChanged(int type, int index, int max, int min);
    }

    private final TextView tip;
    /**
     * Indexed by parameter type 1 to 3, so a type number and its array slot are the same.
     */
    private final SeekBar[] scales = new SeekBar[4];
    private final ArcSeekBarAdapter[] adapters = new ArcSeekBarAdapter[4];
    private OnParamScaleChangedListener listener;

    public ParameterAdvanceSettingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(0xFFFFFFFF);
        addView(tip);
        for (int type = 1; type <= 3; type++) {
            // Copied to a final so that each bar's listener keeps its own type.
            final int t = type;
            SeekBar bar = new SeekBar(context);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves are reported, so setProgress from the label setters updates
                    // the bar without calling the listener. min is always 0 because progress
                    // starts at 0.
                    if (fromUser && listener != null) {
                        listener.onParamScaleChanged(t, progress, seekBar.getMax(), 0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            scales[type] = bar;
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setAdapter(ParamAdapter adapter) {
        // adapter itself must be non-null; any of its option lists may be null, and then that bar
        // is hidden.
        adapters[1] = adapter.getWhiteBalanceOptions();
        adapters[2] = adapter.getExposureOptions();
        adapters[3] = adapter.getIsoOptions();
        for (int type = 1; type <= 3; type++) {
            ArcSeekBarAdapter a = adapters[type];
            scales[type].setVisibility(a == null ? GONE : VISIBLE);
            if (a != null) {
                // Count minus one makes progress equal an item position: 5 marks give 0..4.
                scales[type].setMax(a.getCount() - 1);
            }
        }
    }

    public void setWhiteBalance(String label) {
        select(1, label);
    }

    public void setISO(String label) {
        select(3, label);
    }

    public void setExposureValue(String label) {
        select(2, label);
    }

    /**
     * Moves the bar to the first item whose label matches; an unknown label, or a type with no
     * adapter, leaves the bar where it was.
     */
    private void select(int type, String label) {
        ArcSeekBarAdapter a = adapters[type];
        if (a == null || label == null) {
            return;
        }
        for (int i = 0; i < a.getCount(); i++) {
            // label is the receiver of equals, so an item whose label is null just fails to match.
            if (label.equals(a.getItem(i).getLabel())) {
                scales[type].setProgress(i);
                return;
            }
        }
    }

    public void setOnParamScaleChangedListener(OnParamScaleChangedListener l) {
        listener = l;
    }

    public void updateTip(String title, String value) {
        // For example, updateTip("ISO", "400") shows "ISO: 400".
        tip.setText(title + ": " + value);
    }

    /** Shows the view, raised from the bottom by offset pixels. */
    public void showParamAdvanceView(int offset) {
        // Starts offset pixels down and fully transparent, then animates to 0 and full alpha.
        // setListener(null) clears any listener left by hideWithAnimation, which would otherwise
        // hide the view when this animation ends.
        setTranslationY(offset);
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().translationY(0).alpha(1f).setDuration(200).setListener(null).start();
    }

    public void hideWithAnimation(int offset, Animator.AnimatorListener after) {
        final Animator.AnimatorListener then = after;
        // The view goes GONE only when the fade ends, and only then does the caller's after
        // listener hear onAnimationEnd; its other callbacks are not forwarded.
        animate().translationY(offset).alpha(0f).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.GONE);
                        if (then != null) {
                            then.onAnimationEnd(animation);
                        }
                    }
                }).start();
    }
}
