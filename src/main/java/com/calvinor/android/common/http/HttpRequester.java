/*
 * Fetches a url and returns its body as text. from creates the single instance lazily under a
 * class lock and ignores its argument, so null is accepted. request checks the AsyncTask's cancel
 * flag before connecting and again after reading, but it does not stop a read that is already in
 * progress; every failure path returns null.
 */
package com.calvinor.android.common.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET through HttpURLConnection. One shared instance; the context is not needed.
 */
public final class HttpRequester {

    private static HttpRequester instance;

    public static synchronized HttpRequester from(Context context) {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    /**
     * The body of a 200 answer decoded with charset; null on any other status, an IOException, or
     * when task is cancelled.
     */
    public String request(String url, String charset, AsyncTask task) {
        if (task != null && task.isCancelled()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The read timeout applies to each wait for data, not to the whole body, so a slow but
            // steady transfer can take longer than 20 seconds in total.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            if (task != null && task.isCancelled()) {
                return null;
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields null.
            return new String(body.toByteArray(), charset);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
