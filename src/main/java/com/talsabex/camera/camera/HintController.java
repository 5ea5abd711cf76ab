/*
 * Shows a one-time hint near the home button. show builds the hint view lazily and reveals it
 * unless it was dismissed before or is already visible. Tapping the hint or calling onBackPressed
 * hides it and records that fact in AppPrefs, so show always returns early from then on.
 */
package com.talsabex.camera.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

/**
 * The first-use hint on the camera page: it points at the home button until the user taps it
 * away or presses back; then it is never shown again.
 */
public class HintController {

    private final ViewGroup root;
    private final ImageView homeButton;
    private TextView hintView;

    public HintController(View root, ImageView homeButton) {
        // The root must be a ViewGroup. The hint is added with RelativeLayout params, so it is
        // laid out as a RelativeLayout child.
        this.root = (ViewGroup) root;
        this.homeButton = homeButton;
    }

    public void show() {
        if (AppPrefs.isHintShown() || isShowing()) {
            return;
        }
        // The view is built and added only once. Later calls only make it visible again.
        if (hintView == null) {
            hintView = new TextView(root.getContext());
            hintView.setText(R.string.camera_hint_home);
            hintView.setTextColor(0xFFFFFFFF);
            hintView.setBackgroundColor(0xCC000000);
            int pad = (int) (8 * root.getResources().getDisplayMetrics().density);
            hintView.setPadding(pad, pad, pad, pad);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the hint from the home button's current bounds, which read as 0 if that
            // button has not been laid out yet.
            params.topMargin = homeButton.getBottom() + pad * 6;
            params.leftMargin = homeButton.getLeft();
            root.addView(hintView, params);
        }
        hintView.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return hintView != null && hintView.getVisibility() == View.VISIBLE;
    }

    /** Hides the hint if it is shown; returns whether it was. */
    public boolean onBackPressed() {
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    private void dismiss() {
        hintView.setVisibility(View.GONE);
        // Saving the flag makes show return early on every later call, across restarts.
        AppPrefs.setHintShown(true);
    }
}
