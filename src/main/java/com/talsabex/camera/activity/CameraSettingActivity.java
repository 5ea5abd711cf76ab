/*
 * Shows two switches bound to CameraPaths settings, touch to shoot and saving the location, plus a
 * back view that closes the screen. Each switch writes its new state straight to CameraPaths as
 * soon as it is flipped.
 */
package com.talsabex.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.ygy.mini.two.photo.R;

/** The camera's settings: touch to shoot and saving the location in photos. */
public class CameraSettingActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting);
        ((TextView) findViewById(R.id.title)).setText(R.string.camera_settings_title);
        // The k6 view acts as the back button.
        findViewById(R.id.k6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Switch touch = (Switch) findViewById(R.id.camera_setting_touch);
        // The stored value is set before the listener is attached, so showing the saved value does
        // not write it back.
        touch.setChecked(CameraPaths.isTouchShot());
        touch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                CameraPaths.setTouchShot(isChecked);
            }
        });
        // Follows the same pattern as the touch switch: read the saved value first, then listen
        // for changes.
        Switch location = (Switch) findViewById(R.id.camera_setting_location);
        location.setChecked(CameraPaths.isPositionEnabled());
        location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                CameraPaths.setPositionEnabled(isChecked);
            }
        });
    }
}
