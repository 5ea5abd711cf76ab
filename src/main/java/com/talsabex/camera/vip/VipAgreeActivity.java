/*
 * Shows the agreement page in a WebView, with a close button that finishes the screen. The loading
 * spinner appears only when show_loading is set, and the page client hides it when the page has
 * loaded. The page address is the Chinese or English service address, chosen by the device
 * language and passed through ServerConfig.resolve.
 */
package com.talsabex.camera.vip;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talsabex.camera.activity.AboutActivity;
import com.talsabex.camera.net.ServerConfig;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.DeviceUtils;
import com.ygy.mini.two.photo.R;

/**
 * The VIP user agreement (the service terms page). Extras: show_loading shows a spinner until the
 * page has loaded; request_focus gives the page the focus.
 */
public class VipAgreeActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_agree);
        ((TextView) findViewById(com.hp.mss.hpprint.R.id.title)).setText(R.string.ub);
        // The k6 view closes the screen.
        findViewById(R.id.k6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View loading = findViewById(R.id.vip_agree_loading);
        // Both extras default to false, so a plain start shows no spinner and leaves focus where
        // it is.
        loading.setVisibility(getIntent().getBooleanExtra("show_loading", false) ? View.VISIBLE : View.GONE);
        WebView page = (WebView) findViewById(R.id.vip_agree_page);
        // Set before loadUrl, so the finish of this first load is heard. Every finished page,
        // including later links, hides the spinner, which is harmless when it is already gone.
        page.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        if (getIntent().getBooleanExtra("request_focus", false)) {
            page.requestFocus();
        }
        // DeviceUtils.isChineseLanguage picks the Chinese address, and any other language gets the
        // English one.
        page.loadUrl(ServerConfig.resolve(DeviceUtils.isChineseLanguage()
                ? AboutActivity.SERVICE_URL_CN : AboutActivity.SERVICE_URL_EN));
    }
}
