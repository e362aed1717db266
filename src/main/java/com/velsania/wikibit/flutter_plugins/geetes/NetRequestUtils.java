/*
 * Provides two HTTP helpers for the captcha's register and validate calls. GET delegates to
 * BasicUtils. The form POST opens its own connection, writes the body as UTF-8 and reads the body
 * of a 200 answer as UTF-8.
 */
package com.velsania.wikibit.flutter_plugins.geetes;

import android.util.Log;

import com.velsania.wikibit.util.BasicUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests for the captcha's API1 and API2.
 */
public class NetRequestUtils {

    /** The body, or "" on any failure. */
    public static String requestGet(String url) {
        return BasicUtils.getString(url);
    }

    /** Posts a form body; the answer, or null on any failure. */
    public static String requestPostByForm(String address, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            // One timeout constant, parsed as milliseconds, bounds both connecting and reading. A
            // non-numeric value throws inside the try and so yields null.
            int timeout = Integer.parseInt(Constants.TIMEOUT_DEFAULT);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            // Closing the output stream completes the request body before the response code is
            // read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 gives null without reading the error body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e("NetRequestUtils", "POST " + address + ": " + e);
            return null;
        } finally {
            // This runs on every path, including the early null return and any exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
