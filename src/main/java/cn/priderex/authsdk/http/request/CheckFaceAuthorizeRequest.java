package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;

import org.json.JSONObject;

/**
 * 查询本应用（包名与签名）是否获得人脸识别/OCR 授权
 */
public class CheckFaceAuthorizeRequest extends HttpRequest {

    @Override
    protected String getPath() {
        return "/api/face/authorize";
    }

    @Override
    protected JSONObject getParams() {
        return new JSONObject();
    }
}
