package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证流程的提交：交易 token、身份证正反面与活体最佳人脸，服务端识别证件并比对人脸后记入该交易
 */
public class AuthenticateRequest extends HttpRequest {
    private final String token;
    private final byte[] frontData;
    private final byte[] backData;
    private final byte[] faceData;

    public AuthenticateRequest(String token, byte[] frontData, byte[] backData, byte[] faceData) {
        this.token = token;
        this.frontData = frontData;
        this.backData = backData;
        this.faceData = faceData;
    }

    @Override
    protected String getPath() {
        return "/api/txn/authenticate";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("token", token).put("front", Base64Util.encode(frontData))
                .put("back", Base64Util.encode(backData)).put("face", Base64Util.encode(faceData));
    }
}
