/*
 * Rewrites a URL to the origin in the camera.server system property when it is set, keeping the
 * original path and query.
 */
package com.talsabex.camera.net;

import android.net.Uri;

/**
 * Where the app's servers are. The URLs in the code are the defaults; the setting
 * "camera.server" (a system property such as http://127.0.0.1:8089) points them all at
 * another origin, keeping their paths.
 */
public class ServerConfig {

    public static final String KEY_SERVER = "camera.server";

    public static String resolve(String url) {
        String server = System.getProperty(KEY_SERVER);
        // Unset or empty leaves the URL unchanged.
        if (server == null || server.length() == 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // A URL with no path contributes an empty string, so the result is just the server origin.
        String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }
}
