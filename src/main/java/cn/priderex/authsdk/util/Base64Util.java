package cn.priderex.authsdk.util;

import android.util.Base64;

/**
 * 标准 Base64，编码结果不换行
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
