package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.BankCardOCRInfo;

/**
 * 银行卡识别结果回调，errorCode 为 0 时 bankCardOCRInfo 为识别结果
 */
public interface BankCardRecognizeCallBack {

    void onBankCardRecognize(BankCardOCRInfo bankCardOCRInfo, int errorCode, String errorInfo);
}
