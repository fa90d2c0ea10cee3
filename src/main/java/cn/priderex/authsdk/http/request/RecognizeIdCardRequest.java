package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证正反面识别
 */
public class RecognizeIdCardRequest extends HttpRequest {
    private final byte[] frontData;
    private final byte[] backData;
    private IdCardInfo result;

    public RecognizeIdCardRequest(byte[] frontData, byte[] backData) {
        this.frontData = frontData;
        this.backData = backData;
    }

    @Override
    protected String getPath() {
        return "/api/ocr/idcard";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("front", Base64Util.encode(frontData)).put("back", Base64Util.encode(backData));
    }

    @Override
    protected void parseResult(JSONObject result) {
        this.result = new IdCardInfo(result);
    }

    public IdCardInfo getResult() {
        return result;
    }
}
