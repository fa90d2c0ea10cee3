/*
 * Collects form fields in insertion order and renders them as a URL-encoded form body, with each
 * key and value encoded as UTF-8 and joined as key=value pairs with &.
 */
package com.galrero.commutils.httputils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a form request, in the order they were put; toString() is the URL-encoded form.
 */
public class PbRequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    @Override
    public String toString() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // An ampersand goes before every pair but the first; e.g. put("a b", "x&y") then
                // put("n", null) yields a+b=x%26y&n=.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
