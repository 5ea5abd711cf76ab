/*
 * Opens URLs with a view intent and retries market links as store web pages when nothing handles
 * the market scheme.
 */
package com.talsabex.camera.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page and other links: a market link falls back to the store's web page
 * where no store app takes it.
 */
public class AppRater {

    private static final String MARKET_PREFIX = "market://details?id=";
    private static final String WEB_PREFIX = "https://play.google.com/store/apps/details?id=";

    public static void rateApp(Context context) {
        openLink(context, MARKET_PREFIX + context.getPackageName());
    }

    public static void openLink(Context context, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets any context, not only an activity, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (url.startsWith(MARKET_PREFIX)) {
                // Keeps the package id after the market prefix and retries it as a web link; that
                // link does not start with the market prefix, so a second failure ends silently,
                // as do other links nothing handles.
                openLink(context, WEB_PREFIX + url.substring(MARKET_PREFIX.length()));
            }
        }
    }

    public static void openMarket(Context context, String url) {
        openLink(context, url);
    }

    public static void openDownloadPage(Context context, String url) {
        openLink(context, url);
    }
}
