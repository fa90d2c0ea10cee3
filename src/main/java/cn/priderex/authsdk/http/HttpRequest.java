package cn.priderex.authsdk.http;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 服务端接口请求的基类：以 JSON POST 到 SDKConfig.BASE_URL + 接口路径，带 HMAC 签名头；
 * 应答为 {"resultCode":0 成功,"resultMessage":..,"result":{..}}
 */
public abstract class HttpRequest {
    private int resultCode = -1;
    private String resultMessage = "";

    /**
     * 接口路径
     */
    protected abstract String getPath();

    /**
     * 请求内容
     */
    protected abstract JSONObject getParams() throws JSONException;

    /**
     * 解析成功应答中的 result
     */
    protected void parseResult(JSONObject result) {
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * 在工作线程发送请求，返回 HTTP 状态码，网络异常时为 -1
     */
    int execute() {
        HttpURLConnection conn = null;
        try {
            String body = getParams().toString();
            String date = String.valueOf(System.currentTimeMillis());
            Map<String, String> headers = new HashMap<>();
            headers.put("x-hmac-auth-date", date);
            headers.put("data", body);
            conn = (HttpURLConnection) new URL(SDKConfig.BASE_URL + getPath()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("x-hmac-auth-signature", PriderexAuthSDK.getAppId() + ":"
                    + SDKUtil.getAuthSignature(headers, PriderexAuthSDK.getAppKey()));
            conn.setRequestProperty("x-hmac-auth-date", date);
            conn.setRequestProperty("sign", PriderexAuthSDK.getApplicationSignature());
            conn.setRequestProperty("packageName", PriderexAuthSDK.getApplicationPackage());
            conn.setRequestProperty("sdkVersion", PriderexAuthSDK.getVersion());
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code == 200) {
                JSONObject response = new JSONObject(read(conn.getInputStream()));
                resultCode = response.getInt("resultCode");
                resultMessage = response.optString("resultMessage");
                JSONObject result = response.optJSONObject("result");
                if (resultCode == 0 && result != null) {
                    parseResult(result);
                }
            }
            return code;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
