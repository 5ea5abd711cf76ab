/*
 * Promo screen whose get button opens the link passed in the GA_LINK extra and then closes the
 * screen; the back view only closes it.
 */
package com.talsabex.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ygy.mini.two.photo.R;

/**
 * The duplicate-photo cleaner's promo page: what it does, and a button to its store page.
 */
public class GOSpeedActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_speed);
        ((TextView) findViewById(R.id.title)).setText(R.string.go_speed_title);
        findViewById(R.id.k6).setOnClickListener(this);
        findViewById(R.id.go_speed_get).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click ends in finish, whether or not the link opened.
        if (v.getId() == R.id.go_speed_get) {
            String link = getIntent().getStringExtra("com.jb.zcamera.extra.GA_LINK");
            // When the link extra is missing, the get button only closes the screen.
            if (link != null) {
                try {
                    // Any exception here, such as when no app can view the link, is swallowed and
                    // the screen still closes.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    // no store app
                }
            }
        }
        finish();
    }
}
