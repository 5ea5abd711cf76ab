/*
 * Shows how many lock-screen background pictures are stored and lets the user open the gallery to
 * pick new ones or clear them back to the default background. The count is read from
 * ScreenLockSettings each time the screen resumes, so a change made while the gallery was open
 * shows on return.
 */
package com.talsabex.camera.screenlock.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.image.BitmapBean;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * The lock screen's settings: its background pictures, picked in the gallery, or none (the
 * default background).
 */
public class ScreenLockSettingActivity extends Activity implements View.OnClickListener {

    /**
     * Action of the intent this screen sends to the gallery when the picture row is tapped; public
     * so other code can match it.
     */
    public static final String ACTION_SELECT_BG = "com.talsabex.camera.action.SELECT_SCREEN_LOCK_BG";

    private TextView backgroundCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_lock_setting);
        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(R.id.k5), getString(R.string.screen_lock_settings));
        backgroundCount = (TextView) findViewById(R.id.screen_lock_bg_count);
        findViewById(R.id.screen_lock_bg).setOnClickListener(this);
        findViewById(R.id.screen_lock_bg_default).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than only in onCreate picks up backgrounds changed while this
        // screen was paused.
        showBackgroundCount();
    }

    private void showBackgroundCount() {
        int count = ScreenLockSettings.getInstance().getBackgroundImages().size();
        // Zero gets its own "none" string; any other count goes through a plural resource, with
        // count passed once to choose the plural form and once as its format argument, e.g. 3
        // gives the plural form filled with 3.
        backgroundCount.setText(count == 0 ? getString(R.string.screen_lock_bg_none)
                : getResources().getQuantityString(R.plurals.screen_lock_bg_pictures, count, count));
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the picture row comes from the default row, the only other view
        // given this listener.
        if (v.getId() == R.id.screen_lock_bg) {
            Intent intent = new Intent(ACTION_SELECT_BG);
            intent.setClassName(this, "com.talsabex.camera.gallery.common.GalleryActivity");
            intent.setType("image/*");
            startActivity(intent);
        } else {
            // Storing an empty list drops the count to 0; the label is refreshed here because
            // onResume does not run for a click.
            ScreenLockSettings.getInstance().setBackgroundImages(new ArrayList<BitmapBean>());
            showBackgroundCount();
        }
    }
}
