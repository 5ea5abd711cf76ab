/*
 * Shows the list of apps. On creation it records the "tools_main" event, sets the title bar text,
 * and fills the ListView with AppDistrCatalog entries through an AppDistrAdapter, whose rows open
 * the details screen.
 */
package com.talsabex.camera.distribution;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.ads.R;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.utils.CommunityAccount;

import java.util.ArrayList;

public class AppDistrActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog_multichoice_material);
        EventTracker.trackEvent("tools_main");

        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(com.ygy.mini.two.photo.R.id.k5),
                getResources().getString(com.ygy.mini.two.photo.R.string.p_));

        ListView listView = (ListView) findViewById(com.ygy.mini.two.photo.R.id.gk);
        ArrayList<AppDistrItem> items = AppDistrCatalog.getAppList();
        // With a null or empty catalog no adapter is set and the list stays blank; the adapter's
        // getCount would fail on a null list.
        if (items != null && items.size() > 0) {
            AppDistrAdapter adapter = new AppDistrAdapter(this, items);
            listView.setAdapter(adapter);
        }
    }
}
