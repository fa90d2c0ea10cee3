package cn.priderex.authsdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1 签名
 */
public class HMACSHA1 {
    private static final String ALGORITHM = "HmacSHA1";

    /**
     * @param data 待签名内容
     * @param key  密钥
     */
    public static byte[] getSignature(String data, String key) throws Exception {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return mac.doFinal(data.getBytes("UTF-8"));
    }
}
