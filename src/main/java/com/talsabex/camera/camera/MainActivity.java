package com.talsabex.camera.camera;

import android.os.Bundle;

import com.talsabex.camera.theme.CustomThemeActivity;
import com.ygy.mini.two.photo.R;

/**
 * The launcher screen.
 */
public class MainActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
