package cn.priderex.authsdk.callback;

/**
 * 指纹验证结果回调
 */
public interface FingerPrintCallBack {

    void onVerifySuccess(String userName, String reserve);

    void onVerifyFailed(int errorCode, String errorMsg);
}
