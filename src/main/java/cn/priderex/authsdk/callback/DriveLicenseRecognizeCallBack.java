package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.DriveLicenseOCRInfo;

/**
 * 驾驶证识别结果回调，errorCode 为 0 时 driveLicenseOCRInfo 为识别结果
 */
public interface DriveLicenseRecognizeCallBack {

    void onDriveLicenseRecognize(DriveLicenseOCRInfo driveLicenseOCRInfo, int errorCode, String errorInfo);
}
