package com.galrero.uimanager.data.cloudtrade.httputils;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes the app's plain synchronous HTTP requests (call them off the main thread).
 */
public class PbHttpUtils {

    /**
     * A request to url, with params (may be null) as its query string; null when the url can't
     * be used.
     */
    public static BaseHttpBuilder getHttpConn(String url, Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
            return new BaseHttpBuilder(new URL(url + query));
        } catch (IOException e) {
            return null;
        }
    }
}
