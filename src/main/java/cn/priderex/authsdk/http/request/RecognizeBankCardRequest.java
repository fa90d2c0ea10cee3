package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡识别
 */
public class RecognizeBankCardRequest extends HttpRequest {
    private final byte[] data;
    private BankCardOCRInfo result;

    public RecognizeBankCardRequest(byte[] data) {
        this.data = data;
    }

    @Override
    protected String getPath() {
        return "/api/ocr/bankcard";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("image", Base64Util.encode(data));
    }

    @Override
    protected void parseResult(JSONObject result) {
        this.result = new BankCardOCRInfo(result);
    }

    public BankCardOCRInfo getResult() {
        return result;
    }
}
