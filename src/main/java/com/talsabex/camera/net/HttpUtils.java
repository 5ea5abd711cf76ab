/*
 * Performs blocking GET or POST requests with HttpURLConnection and returns the response body as a
 * UTF-8 string. Both entry points share request, where a null body means GET and any other body,
 * even an empty one, is sent as a JSON POST; the URL is first rewritten by ServerConfig. Being
 * blocking network I/O, it must run off the main thread.
 */
package com.talsabex.camera.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the app's own server clients; every URL goes through ServerConfig.
 */
public class HttpUtils {

    public static String get(String url) throws IOException {
        return request(url, null);
    }

    public static String post(String url, String body) throws IOException {
        return request(url, body);
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.resolve(url)).openConnection();
        // 10 s to connect and 15 s per read; a timeout surfaces as an IOException to the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            // A non-null body switches to POST; the body has to be written before the response
            // code is read.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status outside 200-299 throws, e.g. 404 / 100 = 4; the message carries the
            // caller's URL, not the rewritten one.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on both the success and the exception path.
            connection.disconnect();
        }
    }
}
