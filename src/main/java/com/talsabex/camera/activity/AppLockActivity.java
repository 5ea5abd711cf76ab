/*
 * Shows a themed screen with a back button and an ad button, and logs an entry event on creation.
 * One click listener handles both buttons by view id: back finishes the activity, and the ad
 * button only logs a click event. The theme and color callbacks repaint the top panel, back button
 * and title bound in onCreate.
 */
package com.talsabex.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.ygy.mini.two.photo.R;

public class AppLockActivity extends CustomThemeActivity {

    private View topPanel;
    private ImageView backImage;
    private TextView titleText;
    private View adButton;

    /**
     * Dispatches on view id rather than reference, so its ids must match the ones passed to
     * findViewById in onCreate.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.k6) {
                AppLockActivity.this.finish();
            } else if (v.getId() == R.id.hc) {
                EventTracker.logEvent("custom_applock_ad_click");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.facebook.ads.R.layout.support_simple_spinner_dropdown_item);
        topPanel = findViewById(R.id.k5);
        backImage = (ImageView) findViewById(R.id.k6);
        adButton = findViewById(R.id.hc);
        backImage.setOnClickListener(clickListener);
        adButton.setOnClickListener(clickListener);
        // Logged on every onCreate, including when the activity is recreated.
        EventTracker.logEvent("custom_applock_ad_enter");
        titleText = (TextView) findViewById(com.hp.mss.hpprint.R.id.title);
        titleText.setText(com.retipuj.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Title);
        // Called after all views are bound, because it dereferences topPanel, backImage and
        // titleText.
        onThemeChanged();
    }
    /**
     * Repaints only the top panel with a flat color; the back icon and title keep what the last
     * onThemeChanged applied.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        topPanel.setBackgroundColor(getPrimaryColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
        backImage.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backImage.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
    }
}
