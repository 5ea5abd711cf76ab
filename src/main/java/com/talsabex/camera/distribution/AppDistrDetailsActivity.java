/*
 * Shows one AppDistrItem received through the intent extra EXTRA_KEY_DATA_ITEM and closes at once
 * if none is present. It puts the item's name in the title bar, fills in the title and
 * description, and loads imageUrl into the icon through Glide. Tapping the download view records
 * "tools_d_" plus the item's statisticsKey and passes downloadUrl to AppRater.openDownloadPage.
 */
package com.talsabex.camera.distribution;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.retipuj.R;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.utils.AppRater;

/*
 * Show item details
 */
public class AppDistrDetailsActivity extends AppCompatActivity {

    /**
     * Shared with AppDistrAdapter, which writes the item under this key.
     */
    public static final String EXTRA_KEY_DATA_ITEM = "data_item";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog_singlechoice_material);

        // final, so the download listener below can capture it.
        final AppDistrItem item = (AppDistrItem) getIntent().getSerializableExtra(EXTRA_KEY_DATA_ITEM);
        // Without an item there is nothing to show, so the activity closes, and the return stops
        // the setup code below from dereferencing null.
        if (item == null) {
            finish();
            return;
        }

        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(com.ygy.mini.two.photo.R.id.k5), item.name);

        ImageView icon = (ImageView) findViewById(com.ygy.mini.two.photo.R.id.gb);
        TextView title = (TextView) findViewById(com.ygy.mini.two.photo.R.id.gc);
        TextView desc = (TextView) findViewById(com.ygy.mini.two.photo.R.id.gd);
        TextView download = (TextView) findViewById(com.ygy.mini.two.photo.R.id.ge);

        title.setText(item.title);
        desc.setText(item.description);
        Glide.with(AppDistrDetailsActivity.this)
                .load(item.imageUrl)
                .placeholder(com.facebook.ads.R.drawable.notification_bg_low_pressed)
                .error(com.facebook.ads.R.drawable.notification_bg_low_pressed)
                .into(icon);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("tools_d_" + item.statisticsKey);
                AppRater.openDownloadPage(AppDistrDetailsActivity.this, item.downloadUrl);
            }
        });
    }
}
