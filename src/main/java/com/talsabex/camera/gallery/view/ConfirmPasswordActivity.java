/*
 * A lock screen that asks for the four-digit private box password before letting the user on. The
 * expected key bytes are read from EncryptionManager when the screen opens and re-read whenever
 * the password-update broadcast arrives. A keypad controller posts add, delete and confirm
 * messages to a Handler, which mirrors the input on four pin dots and on confirm compares it with
 * PasswordHasher.matches. A match clears the gallery lock and returns RESULT_OK; back either
 * finishes or jumps to the gallery, depending on the is_from_private_box extra.
 */
package com.talsabex.camera.gallery.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsabex.camera.background.config.DisplayConfig;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.ygy.mini.two.photo.R;

/**
 * 确认密码页
 */
public class ConfirmPasswordActivity extends CustomThemeActivity {

    private PasswordEntryKeyboardView keyboardView;
    /**
     * Built with the handler below and posts the message codes defined on SetPasswordActivity;
     * getInput returns its current digits and clear empties them.
     */
    private PasswordKeypadController keyController;
    private Handler handler;
    private View rootView;
    // 标识是否是从私密箱页面过来
    private boolean fromPrivateBox;
    // 锁界面的退出按钮
    private ImageView backButton;
    private TextView messageView;
    private TextView titleView;
    /**
     * Four dots, each shown as focused (next digit goes here), filled, or empty.
     */
    private ImageView[] pinDots;
    // 密码保护---用户输入的密码
    private String inputPassword;
    // 设置私密箱时设置的密码
    private byte[] expectedPassword;
    // 监听密码更新广播，刷新保存的密码
    private BroadcastReceiver passwordReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null key leaves the previous expected bytes unchanged rather than clearing them.
            PrivateBoxKey key = EncryptionManager.getInstance().getKey();
            if (key != null) {
                expectedPassword = key.getKeyBytes();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        // initViews must run before onThemeChanged, which uses rootView, backButton and titleView
        // assigned there.
        initViews();
        registerPrivateBoxClosedReceiver();
        onThemeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterPrivateBoxClosedReceiver();
    }

    /**
     * Needs messageView to be assigned already, so initViews calls it last; the title id comes
     * from a different package's R class.
     */
    protected void initTitle() {
        titleView = (TextView) findViewById(com.hp.mss.hpprint.R.id.title);
        titleView.setText(getString(R.string.o0));
        messageView.setText(R.string.l3);
    }

    private void readIntent() {
        Intent intent = getIntent();
        PrivateBoxKey key = EncryptionManager.getInstance().getKey();
        // Stays null when no key has been saved; onStart then skips the private box lock.
        expectedPassword = key != null ? key.getKeyBytes() : null;
        fromPrivateBox = intent.getBooleanExtra("is_from_private_box", false);
        inputPassword = "";
    }

    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Screens taller than 480 pixels get the regular layout unless compact layout is forced;
        // for example 800 px picks hn and 480 px picks ho.
        if (screenHeight > 480 && !DisplayConfig.useCompactLayout()) {
            setContentView(R.layout.hn);
        } else {
            setContentView(R.layout.ho);
        }
        // Keeps the system soft keyboard away, since digits come only from the custom keyboard
        // view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager
            .LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The handler must exist before the keypad controller is built, because the controller is
        // given the handler to post its messages to.
        initHandler();
        rootView = findViewById(R.id.k5);
        keyboardView = (PasswordEntryKeyboardView) findViewById(R.id.vt);
        keyController = new PasswordKeypadController(this, keyboardView, handler);
        backButton = (ImageView) findViewById(R.id.k6);
        // Outside the private box this opens the gallery with CLEAR_TOP and SINGLE_TOP; if the
        // gallery is already in the task, the activities above it, this one included, are dropped.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPrivateBox) {
                    // 直接从私密箱列表返回
                    finish();
                } else {
                    Intent intent = new Intent(ConfirmPasswordActivity.this, GalleryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_from_confirm_pwd_activity", true);
                    startActivity(intent);
                }
            }
        });
        messageView = (TextView) findViewById(R.id.a_4);
        // 密码点
        pinDots = new ImageView[4];
        pinDots[0] = (ImageView) findViewById(R.id.a_6);
        pinDots[1] = (ImageView) findViewById(R.id.a_7);
        pinDots[2] = (ImageView) findViewById(R.id.a_8);
        pinDots[3] = (ImageView) findViewById(R.id.a_9);

        // Marks the first slot as focused before any digit is typed.
        pinDots[0].setImageResource(R.drawable.private_box_input_foucs);

        initTitle();
    }

    /**
     * 密码点的状态更新
     */
    private void updatePinDots(int selectedIndex) {
        // selectedIndex is the position of the last typed digit, that is length minus one; for
        // input "12" it is 1, so dot 1 fills and dot 2 gets focus, and inputs past four digits are
        // clamped to the last dot.
        if (selectedIndex > 3) {
            // 只显示4位
            selectedIndex = 3;
        }
        // -1 resets the row after a wrong password: only the first dot is focused and the rest are
        // empty.
        if (selectedIndex == -1) {
            // 输入错误
            // 第一个点高亮
            pinDots[0].setImageResource(R.drawable.private_box_input_foucs);
            for (int i = 1; i < pinDots.length; i++) {
                pinDots[i].setImageResource(R.drawable.private_box_input_empty);
            }
        } else {
            pinDots[selectedIndex].setImageResource(R.drawable.private_box_input_fill);
            if (selectedIndex < 3) {
                pinDots[selectedIndex + 1].setImageResource(R.drawable.private_box_input_foucs);
            }
        }
    }

    /**
     * 移除密码点
     */
    private void removePinDot(int removeIndex) {
        // removeIndex is the new input length after a backspace; going from "123" to "12" gives 2,
        // so dot 3 empties and dot 2 becomes the focused slot.
        if (removeIndex > 3) {
            // 只显示4位
            removeIndex = 3;
        }
        if (removeIndex < 3) {
            pinDots[removeIndex + 1].setImageResource(R.drawable.private_box_input_empty);
        }
        pinDots[removeIndex].setImageResource(R.drawable.private_box_input_foucs);
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SetPasswordActivity.CONFIRM_PASSWORD:
                        //验证密码
                        if (PasswordHasher.matches(inputPassword, expectedPassword)) {
                            GalleryViewState.locked = false;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showMessage(R.string.th);
                            // The controller is cleared here, but inputPassword only picks up the
                            // empty value on the next add or delete message.
                            keyController.clear();
                            updatePinDots(-1);
                        }
                        break;
                    case SetPasswordActivity.ADD_NUMBER:
                        inputPassword = keyController.getInput();
                        // For example "123" has length 3, so index 2 is filled and dot 3 gets
                        // focus.
                        updatePinDots(inputPassword.length() - 1);
                        break;
                    case SetPasswordActivity.DELETE_NUMBER:
                        inputPassword = keyController.getInput();
                        // Passes the remaining length, not an index, because removePinDot treats
                        // it as the slot that regains focus.
                        removePinDot(inputPassword.length());
                        break;
                }
            }
        };
    }

    /**
     * 显示错误文字
     */
    private void showMessage(int resId) {
        messageView.setText(resId);
    }

    /**
     * 处理按键事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed here so the default back handling never runs; it either reopens
        // the gallery or cancels when opened from the private box.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!fromPrivateBox) {
                Intent intent = new Intent(ConfirmPasswordActivity.this, GalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_from_confirm_pwd_activity", true);
                startActivity(intent);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lock is only requested when a password exists and the private box is enabled.
        if (expectedPassword != null && PrivateBoxState.isEnabled()) {
            GalleryViewState.lockPrivateBox(this);
        }
    }

    private void registerPrivateBoxClosedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talsabex.camera.update.password_action");
        // Any failure to register is swallowed, so the screen still opens but then keeps the key
        // read in readIntent.
        try {
            registerReceiver(passwordReceiver, intentFilter);
        } catch (Throwable e) {
        }
    }

    private void unRegisterPrivateBoxClosedReceiver() {
        // Swallows the error raised if the receiver was never registered, so onDestroy cannot
        // crash here.
        try {
            unregisterReceiver(passwordReceiver);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        // Only the root background follows the primary color; the back button and title keep their
        // theme drawables and color.
        rootView.setBackgroundColor(getPrimaryColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Runs once at the end of onCreate after the views exist, and again whenever the theme
        // changes.
        rootView.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg,
            R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(
            R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color,
            R.color.default_color));
    }
}
