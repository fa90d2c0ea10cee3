/*
 * Volley request that sends params as a form body and parses the reply as a JSON object. The
 * method string selects GET only when it equals "GET" ignoring case; anything else, null included,
 * becomes POST. The caller sets the cache key, so requests that share a key share cached replies.
 * Parsing wraps the raw bytes and headers in SystemInfoUtils to get the charset and the cache
 * entry.
 */
package com.priderex.caesar.sdksync.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.priderex.caesar.sdksync.common.SystemInfoUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单参数请求，应答为 JSON 对象；缓存键由调用方给出
 */
public class ParamsJsonRequest extends Request<JSONObject> {
    private final String cacheKey;
    private final Map params;
    private final Response.Listener<JSONObject> listener;

    public ParamsJsonRequest(String method, String url, String cacheKey, Map params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("GET".equalsIgnoreCase(method) ? Method.GET : Method.POST, url, errorListener);
        this.cacheKey = cacheKey;
        this.params = params;
        this.listener = listener;
    }

    /**
     * 发送前的设置：一次尝试，超时 10 秒
     */
    public void applyRetryPolicy() {
        // Zero retries with a 10000 ms timeout means exactly one attempt. Callers must call this
        // themselves, because until then the request keeps Volley's default policy.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        SystemInfoUtils httpResponse = new SystemInfoUtils(response.data, response.headers);
        try {
            // Decodes with the charset from the response headers before parsing, so non-ASCII text
            // is read correctly.
            String text = new String(httpResponse.data, SystemInfoUtils.getCharset(httpResponse.headers));
            return Response.success(new JSONObject(text), SystemInfoUtils.toCacheEntry(httpResponse));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
