package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.bean.DriveLicenseOCRInfo;
import cn.priderex.authsdk.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾驶证识别
 */
public class RecognizeDriveLicenseRequest extends HttpRequest {
    private final byte[] data;
    private DriveLicenseOCRInfo result;

    public RecognizeDriveLicenseRequest(byte[] data) {
        this.data = data;
    }

    @Override
    protected String getPath() {
        return "/api/ocr/drivelicense";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("image", Base64Util.encode(data));
    }

    @Override
    protected void parseResult(JSONObject result) {
        this.result = new DriveLicenseOCRInfo(result);
    }

    public DriveLicenseOCRInfo getResult() {
        return result;
    }
}
