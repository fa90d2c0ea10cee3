package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.VehicleLicenseOCRInfo;

/**
 * 行驶证识别结果回调，errorCode 为 0 时 vehicleLicenseOCRInfo 为识别结果
 */
public interface VehicleLicenseRecognizeCallBack {

    void onVehicleLicenseRecognize(VehicleLicenseOCRInfo vehicleLicenseOCRInfo, int errorCode, String errorInfo);
}
