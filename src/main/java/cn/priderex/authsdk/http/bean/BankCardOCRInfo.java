package cn.priderex.authsdk.http.bean;

import org.json.JSONObject;

/**
 * 银行卡识别结果
 */
public class BankCardOCRInfo {
    private final String cardNumber;

    public BankCardOCRInfo(JSONObject result) {
        cardNumber = result.optString("cardNumber");
    }

    /**
     * 卡号
     */
    public String getCardNumber() {
        return cardNumber;
    }
}
