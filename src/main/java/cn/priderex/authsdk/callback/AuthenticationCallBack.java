package cn.priderex.authsdk.callback;

/**
 * 认证流程（PriderexAuthSDK.start）的结果回调
 */
public interface AuthenticationCallBack {

    void onAuthenticationSuccessful();

    void onAuthenticationFailed(int errorCode, String errorMsg);
}
