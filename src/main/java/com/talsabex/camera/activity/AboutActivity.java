/*
 * Shows the app's about screen: version details, share, rate, update check, feedback, privacy
 * policy and ad-choices links under a themed top bar. onCreate binds the views and sends every
 * click to onClick, which dispatches by comparing the clicked view with the stored fields. An
 * update check is asynchronous: a click asks UpdateManager to check, and the listener registered
 * between onStart and onStop either shows a prompt dialog or, once details arrive, dismisses it
 * and starts the update. The theme and color callbacks repaint views bound in onCreate, so they
 * depend on it having run first.
 */
package com.talsabex.camera.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.retipuj.R;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.info.AppInfo;
import com.talsabex.camera.info.DeviceInfo;
import com.talsabex.camera.feedback.FeedbackHelper;
import com.talsabex.camera.update.UpdateInfo;
import com.talsabex.camera.update.UpdateManager;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.MessageDialog;
import com.talsabex.camera.utils.AppRater;
import com.talsabex.camera.utils.DeviceUtils;

public class AboutActivity extends CustomThemeActivity implements View.OnClickListener {

    public static final String PREF_KEY_ABOUT_SHOW_REDPOINT = "pref_key_about_show_redpoint";

    public static final String  SERVICE_URL_CN = "http://service.example/zcamera/Service.html";
    public static final String  SERVICE_URL_EN = "http://service.example/zcamera/Service_en.html";

    /**
     * Created lazily by showUpdateDialog and then reused; the update listener also reads it so it
     * can dismiss an open prompt before starting an update.
     */
    MessageDialog    updateDialog;
    private View shareButton;
    private View rateButton;
    private View updateButton;
    private TextView versionText;
    private TextView feedbackText;
    private TextView privacyText;
    private ImageView backImage;
    private TextView titleText;
    private View adChoicesView;

    private View topPanel;

    /**
     * Both callbacks act only on STATUS_NEW_VERSION and ignore every other status. They post their
     * work with runOnUiThread because it touches the dialog and the activity.
     */
    private UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void onStatusChanged(int status) {
            if (status == UpdateManager.STATUS_NEW_VERSION) {
                AboutActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        showUpdateDialog();
                    }
                });
            }
        }
        // Closes any open prompt first so it does not stay over the update flow, then passes the
        // received UpdateInfo back to UpdateManager.
        @Override
        public void onUpdateAvailable(final UpdateInfo updateInfo, int status) {
            if (status == UpdateManager.STATUS_NEW_VERSION) {
                AboutActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        UpdateManager.getInstance().startUpdate(AboutActivity.this, updateInfo);
                    }
                });
            }
        }
    };
    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that builds the
     * activity. FeedbackHelper receives it in onClick.
     */
    private android.os.Handler handler = new android.os.Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_select_dialog_material);
        topPanel = findViewById(com.ygy.mini.two.photo.R.id.eq);
        rateButton = findViewById(com.ygy.mini.two.photo.R.id.ew);
        shareButton = findViewById(com.ygy.mini.two.photo.R.id.ey);
        updateButton = findViewById(com.ygy.mini.two.photo.R.id.ex);
        backImage = (ImageView) findViewById(com.ygy.mini.two.photo.R.id.k6);
        titleText = (TextView) findViewById(com.hp.mss.hpprint.R.id.title);
        titleText.setText(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small);
        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        versionText = (TextView) findViewById(com.ygy.mini.two.photo.R.id.ev);
        // The literal version string, the device summary and the app summary fill the format
        // string's placeholders in that order.
        String versionInfo = String.format(getString(com.ygy.mini.two.photo.R.string.v0), "2.49",
                DeviceInfo.getSummary(),
                AppInfo.getSummary());
        versionText.setText(versionInfo);
        feedbackText = (TextView) findViewById(com.ygy.mini.two.photo.R.id.eu);
        feedbackText.setOnClickListener(this);
        privacyText = (TextView) findViewById(com.ygy.mini.two.photo.R.id.f0);
        privacyText.setOnClickListener(this);
        adChoicesView = findViewById(com.ygy.mini.two.photo.R.id.ez);
        adChoicesView.setOnClickListener(this);
        // Runs last, because it dereferences topPanel, backImage, titleText, privacyText and
        // feedbackText, which are null until the lines above bind them.
        onThemeChanged();
    }


    /**
     * Sends plain text through the system chooser. Any Throwable from starting it is swallowed, so
     * a failure leaves the screen unchanged with no message.
     */
    private void shareApp() {
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.style.Base_TextAppearance_AppCompat_Display3)));
        } catch (Throwable ignore) {
        }
    }

    /**
     * Builds the share body from a string resource followed by a fixed short link.
     */
    private String getShareText() {
        String content = getResources().getString(R.style.Base_TextAppearance_AppCompat_Large);
        if (DeviceUtils.isChinaRegion()) {
            content =  content + "https://goo.gl/FrHiYc";
        } else {
            content =  content + "https://goo.gl/FrHiYc";
        }
        return content;
    }

    /**
     * Reuses one dialog instance, so repeated new-version callbacks show the same dialog again
     * instead of stacking new ones. The title and message are set again on every call.
     */
    private void showUpdateDialog(){
        if (updateDialog == null) {
            updateDialog = new MessageDialog(this);
        }
        updateDialog.setTitle(com.ygy.mini.two.photo.R.string.o_);
        updateDialog.setMessage(getResources().getString(com.ygy.mini.two.photo.R.string.ml));
        updateDialog.show();
    }


    /**
     * Matches the clicked view by reference against the fields bound in onCreate; a view that
     * matches none of them does nothing. The share, update and rate branches also log an analytics
     * event after their action.
     */
    @Override
    public void onClick(View v) {
        if(v == shareButton){
            shareApp();
            EventTracker.logEvent("custom_cli_about_share");
        } else if (v == updateButton) {
            // Only starts the check; any result comes back later through updateListener.
            UpdateManager.getInstance().checkUpdate();
            EventTracker.logEvent("custom_cli_about_update");
        } else if (v == backImage) {
            finish();
        } else if (v == privacyText) {
            openPrivacyPolicy();
        } else if (v == rateButton) {
            AppRater.rateApp(this.getApplicationContext());
            EventTracker.logEvent("custom_rate_tips_click");
        } else if (v == adChoicesView) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://m.facebook.com/ads/ad_choices"));
            startActivity(intent);
        } else if (v == feedbackText) {
            FeedbackHelper.getInstance().sendFeedback(this, handler);
        }
    }

    /**
     * Loads a bundled HTML asset into a new WebView shown inside a plain AlertDialog. The English
     * page is the default and is replaced only when DeviceUtils reports a Chinese language.
     */
    private void openPrivacyPolicy() {
        boolean isChinese = DeviceUtils.isChineseLanguage();
        String servicePolicy = "file:///android_asset/rivacy_policy_en.htm";
        if (isChinese) {
            servicePolicy = "file:///android_asset/rivacy_policy_cn.htm";
        }
        WebView policyPage = new WebView(this);
        policyPage.loadUrl(servicePolicy);
        new AlertDialog.Builder(this).setView(policyPage).show();
    }

    /**
     * Lighter refresh for a color-only change: the top panel gets a flat primary color instead of
     * the themed drawable that onThemeChanged sets.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int emphasisColor = getEmphasisColor();
        topPanel.setBackgroundColor(getPrimaryColor());
        privacyText.setTextColor(emphasisColor);
        feedbackText.setTextColor(emphasisColor);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int emphasisColor = getEmphasisColor();
        topPanel.setBackgroundDrawable(getThemeDrawable(com.ygy.mini.two.photo.R.drawable.top_panel_bg, com.ygy.mini.two.photo.R.drawable.primary_color));
        backImage.setImageDrawable(getThemeDrawable(com.ygy.mini.two.photo.R.drawable.top_panel_back));
        backImage.setBackgroundDrawable(getThemeDrawable(com.ygy.mini.two.photo.R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(com.ygy.mini.two.photo.R.color.top_panel_title_color, com.ygy.mini.two.photo.R.color.default_color));
        privacyText.setTextColor(emphasisColor);
        feedbackText.setTextColor(emphasisColor);
    }
    /**
     * The listener is attached only while the activity is started. No prompt appears and no update
     * starts while it is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UpdateManager.getInstance().addListener(updateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UpdateManager.getInstance().removeListener(updateListener);
    }
}
