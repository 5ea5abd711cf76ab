package com.talsabex.camera.community.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ygy.mini.two.photo.R;

/**
 * The community account, and the title bar its screens share.
 */
public class CommunityAccount {

    /** Shows the title in the bar's title view; the bar's back button finishes the activity. */
    public static void setupTitleBar(final Activity activity, RelativeLayout titleBar, String title) {
        ((TextView) titleBar.findViewById(R.id.title)).setText(title);
        titleBar.findViewById(R.id.k6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
