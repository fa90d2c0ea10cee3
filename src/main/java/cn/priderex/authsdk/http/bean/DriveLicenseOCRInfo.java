package cn.priderex.authsdk.http.bean;

import org.json.JSONObject;

/**
 * 驾驶证识别结果
 */
public class DriveLicenseOCRInfo {
    private final String licenseNumber;

    public DriveLicenseOCRInfo(JSONObject result) {
        licenseNumber = result.optString("licenseNumber");
    }

    /**
     * 证号
     */
    public String getLicenseNumber() {
        return licenseNumber;
    }
}
