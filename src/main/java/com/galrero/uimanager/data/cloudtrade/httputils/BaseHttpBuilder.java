package com.galrero.uimanager.data.cloudtrade.httputils;

import com.galrero.commutils.fileutils.PbFileService;

import net.minidev.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One URL's requests over HttpURLConnection, each sent synchronously and answered with the
 * reply's text.
 */
public class BaseHttpBuilder {
    private static final int TIMEOUT = 10000;
    private final URL url;
    private int responseCode;

    BaseHttpBuilder(URL url) {
        this.url = url;
    }

    /**
     * POSTs body as JSON. resultType is the form of the answer: "string", the reply's text.
     * headers (may be null) are added to the request. Null when the request fails.
     */
    public String post(JSONObject body, String resultType, Map<String, String> headers) {
        return request("POST", body.toJSONString(), headers);
    }

    /** POSTs body (JSON text, may be null); the reply's text, null when the request fails. */
    public String post(String body, Map<String, String> headers) {
        return request("POST", body, headers);
    }

    public String get(Map<String, String> headers) {
        return request("GET", null, headers);
    }

    public String put(String body, Map<String, String> headers) {
        return request("PUT", body, headers);
    }

    public String delete(String body, Map<String, String> headers) {
        return request("DELETE", body, headers);
    }

    /** The HTTP status of the last answer, 0 before one came. */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sends the request (body may be null) and returns the reply's text, of any status; null
     * when it can't be sent or read.
     */
    protected String request(String method, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = responseCode = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "";
            }
            try (InputStream reply = in) {
                return PbFileService.readText(reply);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
