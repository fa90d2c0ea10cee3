package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.bean.VehicleLicenseOCRInfo;
import cn.priderex.authsdk.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行驶证识别
 */
public class RecognizeVehicleLicenseRequest extends HttpRequest {
    private final byte[] data;
    private VehicleLicenseOCRInfo result;

    public RecognizeVehicleLicenseRequest(byte[] data) {
        this.data = data;
    }

    @Override
    protected String getPath() {
        return "/api/ocr/vehiclelicense";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("image", Base64Util.encode(data));
    }

    @Override
    protected void parseResult(JSONObject result) {
        this.result = new VehicleLicenseOCRInfo(result);
    }

    public VehicleLicenseOCRInfo getResult() {
        return result;
    }
}
