package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.IdCardInfo;

/**
 * 身份证识别结果回调，errorCode 为 0 时 idCardInfo 为识别结果
 */
public interface IDCardRecognizeCallBack {

    void onIDCardRecognize(IdCardInfo idCardInfo, int errorCode, String errorInfo);
}
