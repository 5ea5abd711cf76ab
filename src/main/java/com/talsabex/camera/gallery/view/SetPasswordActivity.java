/*
 * A two-page screen for choosing a four-digit password: the first page collects the code and the
 * second asks for it again. A keypad controller posts add, delete and confirm messages to a
 * Handler, which stores the current page's input in firstPassword or confirmPassword and updates
 * that page's pin dots. When the two entries match, the hash is saved as a new PrivateBoxKey
 * through EncryptionManager and returned as the "password" extra with RESULT_OK; a mismatch sends
 * the user back to page one with a toast. The mode extra sets the title and, for modify mode, lets
 * onStop set the gallery lock flag and onStart re-check it.
 */
package com.talsabex.camera.gallery.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.camera.background.config.DisplayConfig;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.privatebox.PrivateBoxKey;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.ActivityHelper;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 四位密码设置页
 */
public class SetPasswordActivity extends CustomThemeActivity implements View.OnTouchListener {

    // 标识是设置密码，修改密码，还是重置密码
    public static final int MODE_SETTING_PASSWORD = 1;
    /**
     * readIntent falls back to modify mode when the intent carries no mode extra.
     */
    public static final int MODE_MODIFY_PASSWORD = 2;
    public static final int MODE_RESET_PASSWORD = 3;
    /**
     * Message codes posted by the keypad controller and handled here and in
     * ConfirmPasswordActivity; the values 1, 2 and 4 must stay distinct.
     */
    public static final int ADD_NUMBER = 1;
    public static final int CONFIRM_PASSWORD = 2;
    public static final int DELETE_NUMBER = 4;
    private Handler handler;
    private PasswordEntryKeyboardView keyboardView;
    private PasswordKeypadController keyController;
    private ImageView[] page1Dots;
    private ImageView[] page2Dots;
    private TextView page1Hint;
    private TextView page2Hint;
    private TextView titleView;
    // Page control
    private ViewPager pager;
    private List<View> pages;
    private PasswordPagerAdapter pagerAdapter;
    private View rootView;
    private ImageView backButton;
    /**
     * Digits typed on the first page; switchPage back to page one resets it to empty.
     */
    private String firstPassword;
    /**
     * Digits typed on the second page; it is compared with firstPassword on confirm.
     */
    private String confirmPassword;
    /**
     * Match the order of the pages list, so they double as indexes into it and as pager positions.
     */
    private final int FIRST_PAGE = 0;
    private final int SECOND_PAGE = 1;
    /**
     * Decides which string and which dot row a keypad message updates; every pager change goes
     * through code that keeps it in step.
     */
    private int currentPage;
    private int mode;
    /**
     * True only for MODE_MODIFY_PASSWORD; setting and reset modes skip the lock handling in
     * onStart and onStop.
     */
    private boolean modifyMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run first because initViews, through initTitle, branches on mode.
        readIntent();
        initViews();
        onThemeChanged();
    }

    /**
     * Needs pager and both page hints assigned, so initViews calls it only after those lookups; a
     * mode other than 1, 2 or 3 leaves the title and hints as the layout defines them.
     */
    protected void initTitle() {
        titleView = (TextView) findViewById(com.hp.mss.hpprint.R.id.title);
        if (mode == MODE_SETTING_PASSWORD) {
            currentPage = FIRST_PAGE;
            pager.setCurrentItem(FIRST_PAGE);
            titleView.setText(R.string.p4);
            page1Hint.setText(R.string.l2);
            page2Hint.setText(com.retipuj.R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large);
        } else if (mode == MODE_MODIFY_PASSWORD || mode == MODE_RESET_PASSWORD) {
            currentPage = FIRST_PAGE;
            pager.setCurrentItem(FIRST_PAGE);
            titleView.setText(com.retipuj.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton);
            page1Hint.setText(R.string.l2);
            page2Hint.setText(com.retipuj.R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large);
        }
    }

    private void readIntent() {
        // 模式
        mode = getIntent().getIntExtra("mode",
            SetPasswordActivity.MODE_MODIFY_PASSWORD);
        if (mode == MODE_MODIFY_PASSWORD) {
            modifyMode = true;
        } else {
            modifyMode = false;
        }
        confirmPassword = "";
        firstPassword = "";
    }

    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        LayoutInflater mInflater = getLayoutInflater();
        pages = new ArrayList<View>();
        setContentView(R.layout.e4);
        rootView = findViewById(R.id.k5);
        pager = (ViewPager) findViewById(R.id.vv);

        // Both pages are inflated from the same layout, regular for screens taller than 480 pixels
        // unless compact layout is forced, so they share view ids.
        if (screenHeight > 480 && !DisplayConfig.useCompactLayout()) {
            View page1 = mInflater.inflate(R.layout.id, null);
            View page2 = mInflater.inflate(R.layout.id, null);
            pages.add(page1);
            pages.add(page2);
        } else {
            View page1 = mInflater.inflate(R.layout.ie, null);
            View page2 = mInflater.inflate(R.layout.ie, null);
            pages.add(page1);
            pages.add(page2);
        }
        // Keeps the system soft keyboard hidden, since digits come only from the custom keyboard
        // view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager
            .LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The handler has to exist before the keypad controller is built, because the controller
        // receives it here.
        initHandler();
        pagerAdapter = new PasswordPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        // onTouch consumes every touch, so the user cannot swipe between pages; only switchPage
        // moves the pager.
        pager.setOnTouchListener(this);
        pager.setAnimationCacheEnabled(true);
        keyboardView = (PasswordEntryKeyboardView) findViewById(R.id.vt);
        keyController = new PasswordKeypadController(this, keyboardView, handler);
        backButton = (ImageView) findViewById(R.id.k6);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回关闭界面，或切换到第一个页面
                if (currentPage == FIRST_PAGE) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    keyController.clear();
                    switchPage(FIRST_PAGE);
                }
            }
        });
        // message view
        page1Hint = (TextView) pages.get(FIRST_PAGE).findViewById(R.id.a_4);
        page2Hint = (TextView) pages.get(SECOND_PAGE).findViewById(R.id.a_4);
        // pin codes
        page1Dots = new ImageView[4];
        page1Dots[0] = (ImageView) pages.get(FIRST_PAGE).findViewById(R.id.a_6);
        page1Dots[1] = (ImageView) pages.get(FIRST_PAGE).findViewById(R.id.a_7);
        page1Dots[2] = (ImageView) pages.get(FIRST_PAGE).findViewById(R.id.a_8);
        page1Dots[3] = (ImageView) pages.get(FIRST_PAGE).findViewById(R.id.a_9);
        page2Dots = new ImageView[4];
        page2Dots[0] = (ImageView) pages.get(SECOND_PAGE).findViewById(R.id.a_6);
        page2Dots[1] = (ImageView) pages.get(SECOND_PAGE).findViewById(R.id.a_7);
        page2Dots[2] = (ImageView) pages.get(SECOND_PAGE).findViewById(R.id.a_8);
        page2Dots[3] = (ImageView) pages.get(SECOND_PAGE).findViewById(R.id.a_9);

        initTitle();

        // Both rows start with the first slot focused and nothing filled.
        page1Dots[0].setImageResource(R.drawable.private_box_input_foucs);
        page2Dots[0].setImageResource(R.drawable.private_box_input_foucs);
    }

    /**
     * 根据输入切换页面
     */
    private void switchPage(int selectItem) {
        //回到第一个页面时清空两次输入
        if (selectItem == FIRST_PAGE) {
            pager.setCurrentItem(FIRST_PAGE);
            currentPage = FIRST_PAGE;
            updatePinDots(-1, -1);
            firstPassword = "";
            confirmPassword = "";
        } else {
            pager.setCurrentItem(SECOND_PAGE);
            currentPage = SECOND_PAGE;
            updatePinDots(-1, SECOND_PAGE);
            confirmPassword = "";
        }
    }

    /**
     * pageIndex selects the first row, the second row, or both when it is -1; selectedIndex is the
     * last typed position, clamped to 3, and -1 resets a row so only its first dot is focused. For
     * input "12" on page one, dot 1 is filled and dot 2 focused.
     */
    private void updatePinDots(int selectedIndex, int pageIndex) {
        if (selectedIndex > 3) {
            selectedIndex = 3;
        }
        if (pageIndex == FIRST_PAGE) {
            if (selectedIndex == -1) {
                // 空密码
                page1Dots[0].setImageResource(R.drawable.private_box_input_foucs);
                for (int i = 1; i < page1Dots.length; i++) {
                    page1Dots[i].setImageResource(R.drawable.private_box_input_empty);
                }
            } else {
                page1Dots[selectedIndex].setImageResource(R.drawable.private_box_input_fill);
                if (selectedIndex < 3) {
                    page1Dots[selectedIndex + 1].setImageResource(
                        R.drawable.private_box_input_foucs);
                }
            }
        } else if (pageIndex == SECOND_PAGE) {
            if (selectedIndex == -1) {
                page2Dots[0].setImageResource(R.drawable.private_box_input_foucs);
                for (int i = 1; i < page2Dots.length; i++) {
                    page2Dots[i].setImageResource(R.drawable.private_box_input_empty);
                }
            } else {
                page2Dots[selectedIndex].setImageResource(R.drawable.private_box_input_fill);
                if (selectedIndex < 3) {
                    page2Dots[selectedIndex + 1].setImageResource(
                        R.drawable.private_box_input_foucs);
                }
            }
        } else if (pageIndex == -1) {
            if (selectedIndex == -1) {
                page1Dots[0].setImageResource(R.drawable.private_box_input_foucs);
                page2Dots[0].setImageResource(R.drawable.private_box_input_foucs);
                for (int i = 1; i < page2Dots.length; i++) {
                    page1Dots[i].setImageResource(R.drawable.private_box_input_empty);
                    page2Dots[i].setImageResource(R.drawable.private_box_input_empty);
                }
            } else {
                page1Dots[selectedIndex].setImageResource(R.drawable.private_box_input_fill);
                page2Dots[selectedIndex].setImageResource(R.drawable.private_box_input_fill);
                if (selectedIndex < 3) {
                    page1Dots[selectedIndex + 1].setImageResource(
                        R.drawable.private_box_input_foucs);
                    page2Dots[selectedIndex + 1].setImageResource(
                        R.drawable.private_box_input_foucs);
                }
            }
        }
    }

    //根据退格键从后向前变化
    private void removePinDot(int removeIndex, int pageIndex) {
        if (removeIndex > 3) {
            removeIndex = 3;
        }
        if (pageIndex == FIRST_PAGE) {
            if (removeIndex < 3) {
                page1Dots[removeIndex + 1].setImageResource(R.drawable.private_box_input_empty);
            }
            page1Dots[removeIndex].setImageResource(R.drawable.private_box_input_foucs);
        } else if (pageIndex == SECOND_PAGE) {
            if (removeIndex < 3) {
                page2Dots[removeIndex + 1].setImageResource(R.drawable.private_box_input_empty);
            }
            page2Dots[removeIndex].setImageResource(R.drawable.private_box_input_foucs);
        } else if (pageIndex == -1) {
            if (removeIndex < 3) {
                page1Dots[removeIndex + 1].setImageResource(R.drawable.private_box_input_empty);
                page2Dots[removeIndex + 1].setImageResource(R.drawable.private_box_input_empty);
            }
            page1Dots[removeIndex].setImageResource(R.drawable.private_box_input_foucs);
            page2Dots[removeIndex].setImageResource(R.drawable.private_box_input_foucs);
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //输入0-9，数字，执行该方法
                    case ADD_NUMBER:
                        if (currentPage == FIRST_PAGE) {
                            // The whole current input is re-read from the controller on every
                            // keypress, so the stored string always matches what the keypad holds.
                            firstPassword = keyController.getInput();
                            updatePinDots(firstPassword.length() - 1, FIRST_PAGE);
                        } else {
                            confirmPassword = keyController.getInput();
                            updatePinDots(confirmPassword.length() - 1, SECOND_PAGE);
                        }
                        break;
                    //退格键，执行该方法
                    case DELETE_NUMBER:
                        if (currentPage == FIRST_PAGE) {
                            firstPassword = keyController.getInput();
                            // The new length is passed instead of length minus one, because that
                            // slot is the one that regains focus.
                            removePinDot(firstPassword.length(), FIRST_PAGE);
                        } else {
                            confirmPassword = keyController.getInput();
                            removePinDot(confirmPassword.length(), SECOND_PAGE);
                        }
                        break;

                    case CONFIRM_PASSWORD:
                        // On page one confirm only moves to page two; no length check or
                        // comparison happens here.
                        if (currentPage == FIRST_PAGE) {
                            keyController.clear();
                            switchPage(SECOND_PAGE);
                        } else {
                            // A match saves the hashed key and also returns the same hash to the
                            // caller; in reset mode the gallery lock flag is cleared as well.
                            if (confirmPassword.equals(firstPassword)) {
                                storePassword(confirmPassword, SetPasswordActivity.this);
                                Intent data = new Intent();
                                data.putExtra("password", PasswordHasher.hash(
                                    firstPassword));
                                setResult(RESULT_OK, data);
                                if (mode == MODE_RESET_PASSWORD) {
                                    GalleryViewState.locked = false;
                                }
                                finish();
                            } else {
                                // On a mismatch, switchPage to page one wipes both entries and
                                // both dot rows, so the user starts over from the first entry.
                                keyController.clear();
                                switchPage(FIRST_PAGE);
                                Toast.makeText(SetPasswordActivity.this, getString(
                                    R.string.lb), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * The plain digits are hashed before the key is built, so only the hash is handed to
     * EncryptionManager; the context argument is not used.
     */
    public void storePassword(String password, Context context) {
        //存储密码
        PrivateBoxKey key = new PrivateBoxKey(true, PasswordHasher.hash(password));
        EncryptionManager.getInstance().saveKey(key);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back mirrors the back button: page one cancels and closes, page two clears the keypad
        // and returns to page one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage == FIRST_PAGE) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                keyController.clear();
                switchPage(FIRST_PAGE);
            }
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the pager, which is what disables swiping.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The private box lock is requested whenever the private box is enabled, in every mode.
        if (PrivateBoxState.isEnabled()) {
            GalleryViewState.lockPrivateBox(this);
        }
        //修改密码模式下检查密码锁状态
        if (modifyMode && GalleryViewState.locked) {
            GalleryViewState.checkPrivateBoxLock(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In modify mode, leaving the app sets the lock flag, so the next onStart calls
        // checkPrivateBoxLock.
        if (modifyMode && !ActivityHelper.isInForeground(this)) {
            GalleryViewState.locked = true;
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
