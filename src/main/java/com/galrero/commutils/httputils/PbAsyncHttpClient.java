package com.galrero.commutils.httputils;

import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbFileService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form requests off the main thread and hands each answer to its handler on the main thread.
 */
public class PbAsyncHttpClient {
    private static final int TIMEOUT = 10000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public void post(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                String content = post(url, params.toString());
                main.post(() -> handler.onSuccess(content));
            } catch (IOException | RuntimeException e) {
                main.post(() -> handler.onFailure(e));
            }
        });
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                return PbFileService.readText(in);
            }
        } finally {
            conn.disconnect();
        }
    }
}
