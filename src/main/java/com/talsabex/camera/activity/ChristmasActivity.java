/*
 * Builds its only view in code: a large, centred text greeting that finishes the activity when
 * tapped.
 */
package com.talsabex.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ygy.mini.two.photo.R;

/** The seasonal greeting shown when the editor's share mode is left; a tap closes it. */
public class ChristmasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView greeting = new TextView(this);
        greeting.setText(R.string.christmas_greeting);
        // Without a unit argument, the size is in scaled pixels.
        greeting.setTextSize(24);
        greeting.setGravity(Gravity.CENTER);
        // The text view fills the whole screen, so a tap anywhere closes it.
        greeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(greeting);
    }
}
