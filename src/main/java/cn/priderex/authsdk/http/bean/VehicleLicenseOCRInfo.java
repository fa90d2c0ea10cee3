package cn.priderex.authsdk.http.bean;

import org.json.JSONObject;

/**
 * 行驶证识别结果
 */
public class VehicleLicenseOCRInfo {
    private final String plateNumber;

    public VehicleLicenseOCRInfo(JSONObject result) {
        plateNumber = result.optString("plateNumber");
    }

    /**
     * 号牌号码
     */
    public String getPlateNumber() {
        return plateNumber;
    }
}
