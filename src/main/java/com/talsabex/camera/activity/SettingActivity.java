/*
 * Builds a settings screen whose rows open other screens, toggle saved options and let the user
 * pick a theme color pair. onCreate binds the views, restores switch states and row visibility,
 * then calls updateHomepageText and onThemeChanged to paint the current theme, while onStart
 * refreshes the screen-lock row each time the screen becomes visible. Clicks pass through one
 * onClick dispatcher and switch changes through one onCheckedChanged, each matching the view by
 * identity or id. The color dialog previews a chosen pair by posting a delayed message to the
 * handler, which recolors the header, labels, switches and swatches. Confirming saves the pair;
 * cancelling drops any pending preview and repaints from the saved colors through onColorChanged.
 */
package com.talsabex.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.R;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.locker.ScreenLockManager;
import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.image.compose.CircleColorView;
import com.talsabex.camera.image.folder.FolderSelectActivity;
import com.talsabex.camera.screenlock.setting.ScreenLockSettingActivity;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.theme.ThemeColors;
import com.talsabex.camera.theme.ThemeSettings;
import com.talsabex.camera.ui.CustomSwitchCompat;
import com.talsabex.camera.ui.coverflow.CheckableCircleColorView;
import com.talsabex.camera.ui.coverflow.CircleColorAdapter;
import com.talsabex.camera.ui.coverflow.CircleReflectedColorView;
import com.talsabex.camera.ui.coverflow.CoverFlow;
import com.talsabex.camera.ui.coverflow.TwoWayAdapterView;
import com.talsabex.camera.utils.ActivityHelper;
import com.talsabex.camera.utils.PermissionUtils;
import com.talsabex.camera.utils.AppPrefs;

public class SettingActivity extends CustomThemeActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * previews run on that thread; the field is package-visible, not private.
     */
    Handler handler;
    /**
     * The one message code for every preview; posting and removing by this code lets
     * removeMessages(messageWhat) drop all pending previews at once.
     */
    private final int messageWhat = 100;
    /**
     * Each new selection removes the pending message before posting a new one, so quick taps or
     * cover-flow scrolls apply only the last choice, 600 ms after the user stops.
     */
    private final int colorDelayMillis = 600;

    /**
     * Created in onCreate, given to the invite dialog's callback registration, and fed by
     * onActivityResult so that callback fires.
     */
    private CallbackManager callbackManager;

    private View topPanel;
    private View panelView;
    private ImageView backButton;
    private TextView titleText;
    private TextView themeLabel;
    private TextView cameraLabel;
    private TextView aboutLabel;
    private CustomSwitchCompat positionSwitch;
    private View aboutView;
    private View savePathView;
    private View feedbackView;
    private View concernView;
    private LinearLayout inviteView;
    private RelativeLayout screenLockLayout;
    private View screenLockDivider;
    private CustomSwitchCompat screenLockSwitch;
    private TextView homepageText;

    private static final String logTag = SettingActivity.class.getSimpleName();

    /**
     * Four checkable emphasis swatches, allocated only on the first showThemeColorDialog call;
     * they stay null until then, so selectColorItem must not run earlier.
     */
    private CheckableCircleColorView[] colorViews;
    private LinearLayout themeView;
    private LinearLayout themeColorRow;
    private View randomThemeRow;
    private View themeColorDivider;
    private CustomSwitchCompat randomThemeSwitch;
    private CircleColorView primaryColorView;
    private CircleColorView emphasisColorView;

    /**
     * Index into colorViews of the checked emphasis swatch; it is kept when the primary changes,
     * so the same slot stays chosen across primaries.
     */
    private int selectedColorIndex;
    /**
     * Built on first use and kept; later opens only resync its contents with the saved colors.
     */
    private AlertDialog colorDialog;
    private CoverFlow colorCoverFlow;
    private CircleColorAdapter colorAdapter;

    public static final int TYPE_FRONT_PHOTO_FLAG = 1;
    public static final int TYPE_BACK_VIDEO_FLAG = 4;

    public static final int TYPE_BACK_PHOTO_FLAG = 2;

    public static final int TYPE_FRONT_VIDEO_FLAG = 3;

    /**
     * Only the handler is created here; the views it touches are assigned in onCreate, and preview
     * messages are posted only from the color dialog, which can open only after that.
     */
    public SettingActivity() {
        // Previews a color pair: arg1 is the primary color, arg2 the emphasis color
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only on-screen views change here and nothing is saved, so onColorChanged can
                // later restore the saved pair; homepageText is not recolored by a preview.
                if (msg.what == messageWhat) {
                    int primaryColor = msg.arg1;
                    int emphasisColor = msg.arg2;
                    topPanel.setBackgroundColor(primaryColor);
                    themeLabel.setTextColor(emphasisColor);
                    cameraLabel.setTextColor(emphasisColor);
                    aboutLabel.setTextColor(emphasisColor);
                    positionSwitch.doColorUIChange(primaryColor, emphasisColor);
                    randomThemeSwitch.doColorUIChange(primaryColor, emphasisColor);
                    screenLockSwitch.doColorUIChange(primaryColor, emphasisColor);
                    primaryColorView.setColor(primaryColor);
                    emphasisColorView.setColor(emphasisColor);
                }
            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.select_dialog_singlechoice_material);
        topPanel = findViewById(com.ygy.mini.two.photo.R.id.k5);
        themeLabel = (TextView) findViewById(com.ygy.mini.two.photo.R.id.gn);
        cameraLabel = (TextView) findViewById(com.ygy.mini.two.photo.R.id.gy);
        aboutLabel = (TextView) findViewById(com.ygy.mini.two.photo.R.id.h2);

        panelView = findViewById(com.ygy.mini.two.photo.R.id.h1);
        positionSwitch = (CustomSwitchCompat) findViewById(com.ygy.mini.two.photo.R.id.gz);
        backButton = (ImageView) findViewById(com.ygy.mini.two.photo.R.id.k6);
        titleText = (TextView) findViewById(com.hp.mss.hpprint.R.id.title);
        titleText.setText(com.ygy.mini.two.photo.R.string.q4);
        aboutView = findViewById(com.ygy.mini.two.photo.R.id.h6);
        feedbackView = findViewById(com.ygy.mini.two.photo.R.id.hb);
        concernView = findViewById(com.ygy.mini.two.photo.R.id.h7);
        savePathView = findViewById(com.ygy.mini.two.photo.R.id.h0);
        inviteView = (LinearLayout) findViewById(com.ygy.mini.two.photo.R.id.h_);

        themeView = (LinearLayout) findViewById(com.ygy.mini.two.photo.R.id.go);
        randomThemeSwitch = (CustomSwitchCompat) findViewById(com.ygy.mini.two.photo.R.id.gq);
        randomThemeRow = findViewById(com.ygy.mini.two.photo.R.id.gp);
        themeColorDivider = findViewById(com.ygy.mini.two.photo.R.id.gr);
        themeColorRow = (LinearLayout) findViewById(com.ygy.mini.two.photo.R.id.gs);
        primaryColorView = (CircleColorView) findViewById(com.ygy.mini.two.photo.R.id.gt);
        emphasisColorView = (CircleColorView) findViewById(com.ygy.mini.two.photo.R.id.gu);

        // A tap on the theme color row opens the color dialog through onClick.
        themeColorRow.setOnClickListener(this);

        backButton.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        concernView.setOnClickListener(this);
        savePathView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        themeView.setOnClickListener(this);
        // These three rows have no fields, so onClick matches them by id instead of by view
        // identity.
        findViewById(com.ygy.mini.two.photo.R.id.gv).setOnClickListener(this);
        findViewById(com.ygy.mini.two.photo.R.id.gx).setOnClickListener(this);
        findViewById(com.ygy.mini.two.photo.R.id.gl).setOnClickListener(this);
        // Each switch is restored with setChecked before its listener is attached. This way,
        // restoring a saved state never reaches onCheckedChanged or fires tracking events.
        positionSwitch.setChecked(CameraPaths.isPositionEnabled());

        randomThemeSwitch.setChecked(ThemeSettings.getInstance().isRandomTheme());
        randomThemeSwitch.setOnCheckedChangeListener(this);
        positionSwitch.setOnCheckedChangeListener(this);
        // The random-theme switch and manual color row apply only to the default theme; with
        // random theme on, the manual color row and its divider hide. onThemeChanged at the end of
        // onCreate repeats this and also makes randomThemeRow visible.
        if (isDefaultTheme()) {
            randomThemeSwitch.setVisibility(View.VISIBLE);
            if (randomThemeSwitch.isChecked()) {
                themeColorRow.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorRow.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
        } else {
            randomThemeSwitch.setVisibility(View.GONE);
            themeColorRow.setVisibility(View.GONE);
            randomThemeRow.setVisibility(View.GONE);
            themeColorDivider.setVisibility(View.GONE);
        }

        // The SDK is initialized before FacebookHelper creates the callback manager and before the
        // like view is set up.
        FacebookSdk.sdkInitialize(this);
        callbackManager = (new FacebookHelper(this)).create();
        LikeView likeView = (LikeView) findViewById(com.ygy.mini.two.photo.R.id.h9);
        // Tapping the like view clears the concern flag, as the concern row does in onClick.
        likeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPrefs.setConcernFlagShown(false);
            }
        });
        likeView.setObjectIdAndType("https://www.facebook.com/exampleapppage/likes", LikeView.ObjectType.DEFAULT);
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);

        View homepageLayout = findViewById(com.ygy.mini.two.photo.R.id.gw);
        // The homepage row is hidden when PermissionUtils reports a legacy device.
        if (PermissionUtils.isLegacyDevice()) {
            homepageLayout.setVisibility(View.GONE);
        }
        screenLockLayout = (RelativeLayout) findViewById(com.ygy.mini.two.photo.R.id.h3);
        screenLockDivider = findViewById(com.ygy.mini.two.photo.R.id.h5);
        screenLockSwitch = (CustomSwitchCompat) findViewById(com.ygy.mini.two.photo.R.id.h4);
        // The listener is attached here, but the switch's state is set in onStart by
        // refreshScreenLockState rather than in onCreate.
        screenLockSwitch.setOnCheckedChangeListener(this);

        homepageText = (TextView) findViewById(com.ygy.mini.two.photo.R.id.gm);
        // Both calls run last because they touch views bound above, homepageText and the switches
        // included.
        updateHomepageText();
        onThemeChanged();
    }

    @Override
    public void onClick(View v) {
        // Branches are tried in order and the first match wins; rows without fields are matched by
        // id, the rest by identity with their fields.
        final int id = v.getId();
        if (id == com.ygy.mini.two.photo.R.id.gx) {
            Intent intent = new Intent(this, ScreenLockSettingActivity.class);
            startActivity(intent);
        } else if (id == com.ygy.mini.two.photo.R.id.gv) {
            Intent intent = new Intent(this, CameraSettingActivity.class);
            startActivity(intent);
        } else if (v.equals(backButton)) {
            finish();
        } else if (v.equals(aboutView)) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (v.equals(feedbackView)) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        } else if (v.equals(savePathView)) {
            EventTracker.track("custom_save_path");
            // The tracking event is sent before the folder picker starts, and the save-path flag
            // is cleared after it.
            FolderSelectActivity.startFolderSelectActivity(this);
            AppPrefs.setSavePathCustomized(false);
        } else if (v.equals(concernView)) {
            ActivityHelper.openConcernPage(this);
            EventTracker.track("custom_cli_about_concern");
            AppPrefs.setConcernFlagShown(false);
        } else if (v.equals(inviteView)) {
            inviteFriends();
            AppPrefs.setInviteShown(false);
            EventTracker.track("facebook_sdk_invite_friends");
        } else if (v.equals(themeColorRow)) {
            showThemeColorDialog();
            EventTracker.track("custom_cli_theme_color");
        } else if (v.equals(themeView)) {
            StoreNavigator.open(this, 3, 11);
            EventTracker.track("custom_set_goto_theme");
        } else if (id == com.ygy.mini.two.photo.R.id.gl) {
            showHomepageDialog();
            EventTracker.track("custom_set_homepage_cli");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running on every start means that returning from ScreenLockSettingActivity, opened by
        // the gx row, shows the current screen-lock availability and state.
        refreshScreenLockState();
    }

    /**
     * Shows the invite dialog only when AppInviteDialog.canShow() is true; otherwise nothing
     * happens. Errors are logged only when logging is enabled, success and cancel are ignored, and
     * the outcome reaches the callback through onActivityResult and callbackManager.
     */
    private void inviteFriends() {
        // Initialized again with the application context before canShow is checked.
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("http://cdn.example/soft/app/facebook_preview.jpg").build();

            final AppInviteDialog inviteDialog = new AppInviteDialog(this);
            inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

                @Override
                public void onError(FacebookException error) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "inviteFacebook error : " + error.toString());
                    }
                }

                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                }

                @Override
                public void onCancel() {
                }
            });
            inviteDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, so the invite dialog's registered callback is reached through
        // callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        topPanel.setBackgroundColor(primaryColor);
        themeLabel.setTextColor(emphasisColor);
        cameraLabel.setTextColor(emphasisColor);
        aboutLabel.setTextColor(emphasisColor);

        homepageText.setTextColor(emphasisColor);

        positionSwitch.doColorUIChange(primaryColor, emphasisColor);
        randomThemeSwitch.doColorUIChange(primaryColor, emphasisColor);
        primaryColorView.setColor(primaryColor);
        emphasisColorView.setColor(emphasisColor);
        screenLockSwitch.doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        topPanel.setBackgroundDrawable(getThemeDrawable(com.ygy.mini.two.photo.R.drawable.top_panel_bg,
                com.ygy.mini.two.photo.R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(com.ygy.mini.two.photo.R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(com.ygy.mini.two.photo.R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(com.ygy.mini.two.photo.R.color.top_panel_title_color,
                com.ygy.mini.two.photo.R.color.default_color));
        themeLabel.setTextColor(emphasisColor);
        cameraLabel.setTextColor(emphasisColor);
        aboutLabel.setTextColor(emphasisColor);

        homepageText.setTextColor(emphasisColor);

        positionSwitch.doThemeChanged(primaryColor, emphasisColor);
        randomThemeSwitch.doThemeChanged(primaryColor, emphasisColor);
        primaryColorView.setColor(primaryColor);
        emphasisColorView.setColor(emphasisColor);
        screenLockSwitch.doThemeChanged(primaryColor, emphasisColor);
        // Same visibility rule as in onCreate, but randomThemeRow is also made visible again,
        // which matters when returning to the default theme after it was hidden.
        if (isDefaultTheme()) {
            randomThemeSwitch.setVisibility(View.VISIBLE);
            randomThemeRow.setVisibility(View.VISIBLE);
            if (randomThemeSwitch.isChecked()) {
                themeColorRow.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorRow.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
        } else {
            randomThemeSwitch.setVisibility(View.GONE);
            themeColorRow.setVisibility(View.GONE);
            randomThemeRow.setVisibility(View.GONE);
            themeColorDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Checks exactly one swatch and unchecks the others; for example, index 2 checks colorViews[2]
     * and unchecks 0, 1 and 3. An index outside 0 to 3 unchecks all four.
     */
    private void selectColorItem(int index) {
        int size = colorViews.length;
        for (int i = 0; i < size; i++) {
            if (index == i) {
                colorViews[i].setChecked(true);
            } else {
                colorViews[i].setChecked(false);
            }
        }
    }

    /**
     * The first call builds and shows the dialog; later calls reuse it and only reset the
     * swatches, the checked index and the cover-flow position to the saved colors, discarding any
     * unsaved scroll from an earlier open.
     */
    private void showThemeColorDialog() {
        if (colorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.ygy.mini.two.photo.R.string.q7);
            View colorView = getLayoutInflater().inflate(com.ygy.mini.two.photo.R.layout.jk, null, false);
            colorCoverFlow = (CoverFlow) colorView.findViewById(com.ygy.mini.two.photo.R.id.adi);
            colorViews = new CheckableCircleColorView[4];
            colorViews[0] = (CheckableCircleColorView) colorView.findViewById(com.ygy.mini.two.photo.R.id.adj);
            colorViews[1] = (CheckableCircleColorView) colorView.findViewById(com.ygy.mini.two.photo.R.id.adk);
            colorViews[2] = (CheckableCircleColorView) colorView.findViewById(com.ygy.mini.two.photo.R.id.adl);
            colorViews[3] = (CheckableCircleColorView) colorView.findViewById(com.ygy.mini.two.photo.R.id.adm);

            int primaryColor = getPrimaryColor();
            int emphasisColor = getEmphasisColor();
            // position is where the saved primary sits in the cover flow; its emphasis set must
            // hold at least four colors, since indexes 0 to 3 are read below.
            int position = ThemeColors.indexOfPrimary(primaryColor);
            int[] emphasisColors = ThemeColors.colorSets.get(primaryColor);

            colorViews[0].setColor(emphasisColors[0]);
            colorViews[1].setColor(emphasisColors[1]);
            colorViews[2].setColor(emphasisColors[2]);
            colorViews[3].setColor(emphasisColors[3]);
            selectedColorIndex = ThemeColors.indexOfEmphasis(primaryColor, emphasisColor);
            // Clamps the index to the last swatch; for example, if indexOfEmphasis returned 5, the
            // index becomes 3.
            selectedColorIndex = Math.min(colorViews.length - 1, selectedColorIndex);
            selectColorItem(selectedColorIndex);
            android.view.View.OnClickListener cellClickListener = new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The primary comes from the cover flow's current selection, not the saved
                    // color, so a swatch tap previews against whatever primary is centered.
                    int position = colorCoverFlow.getSelectedItemPosition();
                    int primaryColor = colorAdapter.getColorAt(position);
                    if (v == colorViews[0]) {
                        selectedColorIndex = 0;
                        selectColorItem(selectedColorIndex);
                        // Removing before sending keeps at most one preview pending; the same
                        // pattern repeats in each branch below.
                        handler.removeMessages(messageWhat);
                        Message message = Message.obtain(handler, messageWhat, primaryColor, colorViews[selectedColorIndex].getColor());
                        handler.sendMessageDelayed(message, colorDelayMillis);
                    } else if (v == colorViews[1]) {
                        selectedColorIndex = 1;
                        selectColorItem(selectedColorIndex);
                        handler.removeMessages(messageWhat);
                        Message message = Message.obtain(handler, messageWhat, primaryColor, colorViews[selectedColorIndex].getColor());
                        handler.sendMessageDelayed(message, colorDelayMillis);
                    } else if (v == colorViews[2]) {
                        selectedColorIndex = 2;
                        selectColorItem(selectedColorIndex);
                        handler.removeMessages(messageWhat);
                        Message message = Message.obtain(handler, messageWhat, primaryColor, colorViews[selectedColorIndex].getColor());
                        handler.sendMessageDelayed(message, colorDelayMillis);
                    } else if (v == colorViews[3]) {
                        selectedColorIndex = 3;
                        selectColorItem(selectedColorIndex);
                        handler.removeMessages(messageWhat);
                        Message message = Message.obtain(handler, messageWhat, primaryColor, colorViews[selectedColorIndex].getColor());
                        handler.sendMessageDelayed(message, colorDelayMillis);
                    }
                }
            };
            colorViews[0].setOnClickListener(cellClickListener);
            colorViews[1].setOnClickListener(cellClickListener);
            colorViews[2].setOnClickListener(cellClickListener);
            colorViews[3].setOnClickListener(cellClickListener);

            colorAdapter = new CircleColorAdapter(this, ThemeColors.colorSets);
            colorCoverFlow.setAdapter(colorAdapter);
            // A negative spacing makes neighbouring items overlap by that dimension.
            colorCoverFlow.setSpacing(-getResources().getDimensionPixelSize(com.ygy.mini.two.photo.R.dimen.kv));
            // Jumps to the saved primary's position without animation.
            colorCoverFlow.setSelection(position, false);
            colorCoverFlow.setAnimationDuration(500);
            colorCoverFlow.setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id) {
                    // The cast assumes the adapter supplies CircleReflectedColorView items.
                    CircleReflectedColorView circleColorView = (CircleReflectedColorView) view;
                    int primaryColor = circleColorView.getColor();
                    int[] emphasisColors = ThemeColors.colorSets.get(primaryColor);
                    colorViews[0].setColor(emphasisColors[0]);
                    colorViews[1].setColor(emphasisColors[1]);
                    colorViews[2].setColor(emphasisColors[2]);
                    colorViews[3].setColor(emphasisColors[3]);
                    handler.removeMessages(messageWhat);
                    // selectedColorIndex is kept, so the preview uses the same slot of the new
                    // primary's set; for example, with slot 2 checked, scrolling previews the new
                    // primary with its third emphasis color.
                    Message message = Message.obtain(handler, messageWhat, primaryColor, colorViews[selectedColorIndex].getColor());
                    handler.sendMessageDelayed(message, colorDelayMillis);
                }

                @Override
                public void onNothingSelected(TwoWayAdapterView<?> parent) {
                }

            });
            builder.setView(colorView);
            builder.setPositiveButton(com.retipuj.R.style.TextAppearance_AppCompat_Light_SearchResult_Title,
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the centered primary and the checked swatch, saves both, then repaints
                    // through onColorChanged so the saved pair replaces any preview.
                    int position = colorCoverFlow.getSelectedItemPosition();
                    int primaryColor = colorAdapter.getColorAt(position);
                    int emphasisColor = colorViews[selectedColorIndex].getColor();
                    setPrimaryColor(primaryColor);
                    setEmphasisColor(emphasisColor);
                    primaryColorView.setColor(primaryColor);
                    emphasisColorView.setColor(emphasisColor);
                    onColorChanged();
                }
            });
            builder.setNegativeButton(com.retipuj.R.style.Base_Widget_AppCompat_ButtonBar,
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel rather than dismiss, so the cancel listener below runs and undoes the
                    // preview.
                    colorDialog.cancel();
                }
            });
            colorDialog = builder.create();
            // Taps outside the dialog are ignored. The back key cancels it as the negative button does.
            colorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Pending previews are removed first, so a queued message cannot overwrite the
                    // restored colors after onColorChanged.
                    handler.removeMessages(messageWhat);
                    onColorChanged();
                }
            });
            colorDialog.setCanceledOnTouchOutside(false);
            colorDialog.setCancelable(true);
            colorDialog.show();
        } else {
            // Same setup as the first build, applied to the kept dialog so it opens on the saved
            // pair.
            int primaryColor = getPrimaryColor();
            int emphasisColor = getEmphasisColor();
            int position = ThemeColors.indexOfPrimary(primaryColor);
            int[] emphasisColors = ThemeColors.colorSets.get(primaryColor);
            colorViews[0].setColor(emphasisColors[0]);
            colorViews[1].setColor(emphasisColors[1]);
            colorViews[2].setColor(emphasisColors[2]);
            colorViews[3].setColor(emphasisColors[3]);
            selectedColorIndex = ThemeColors.indexOfEmphasis(primaryColor, emphasisColor);
            selectedColorIndex = Math.min(colorViews.length - 1, selectedColorIndex);
            selectColorItem(selectedColorIndex);
            colorCoverFlow.setSelection(position, false);
            colorDialog.show();
        }
    }

    /**
     * When screen lock is unavailable, the row and its divider are hidden and the switch is left
     * untouched; otherwise both show and the switch takes the manager's current state.
     */
    private void refreshScreenLockState() {
        if (ScreenLockManager.getInstance().isScreenLockAvailable()) {
            screenLockLayout.setVisibility(View.VISIBLE);
            screenLockDivider.setVisibility(View.VISIBLE);
            screenLockSwitch.setChecked(ScreenLockManager.getInstance().isScreenLockOn(), false);
        } else {
            screenLockLayout.setVisibility(View.GONE);
            screenLockDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == positionSwitch) {
            CameraPaths.setPositionEnabled(isChecked);
            EventTracker.track("custom_position");
        } else if (buttonView == screenLockSwitch) {
            ScreenLockManager.getInstance().setScreenLockEnabled(isChecked);
        } else if (buttonView == randomThemeSwitch) {
            ThemeSettings.getInstance().setRandomTheme(isChecked);
            // Reads the switch again, which matches isChecked here, to apply the same row
            // visibility rule as in onCreate and onThemeChanged.
            if (randomThemeSwitch.isChecked()) {
                themeColorRow.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorRow.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
            EventTracker.track("custom_cli_random_theme");
        }
    }

    /**
     * Builds a new dialog on every call, with the saved homepage index preselected. Choosing an
     * item saves the index, closes the dialog, updates the row label and tracks index 0 and every
     * other index as separate events.
     */
    private void showHomepageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.ygy.mini.two.photo.R.string.pa);
        builder.setNegativeButton(getString(com.ygy.mini.two.photo.R.string.pe), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The pc string comes first, the same string updateHomepageText shows when
        // AppPrefs.isHomepageHome() is true.
        String[] homeType = {
                getString(com.ygy.mini.two.photo.R.string.pc),
                getString(com.ygy.mini.two.photo.R.string.pb)
        };
        builder.setSingleChoiceItems(homeType, AppPrefs.getHomepageIndex(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.setHomepageIndex(which);
                        dialog.dismiss();
                        updateHomepageText();
                        if (which == 0) {
                            EventTracker.track("custom_set_homepage_home_cli");
                        } else {
                            EventTracker.track("custom_set_homepage_camera_cli");
                        }
                    }
                });
        builder.show();
    }

    /**
     * Sets the row label from the saved preference; it runs in onCreate and after each choice in
     * the homepage dialog.
     */
    private void updateHomepageText() {
        if (AppPrefs.isHomepageHome()) {
            homepageText.setText(getString(com.ygy.mini.two.photo.R.string.pc));
        } else {
            homepageText.setText(getString(com.ygy.mini.two.photo.R.string.pb));
        }
    }
}
