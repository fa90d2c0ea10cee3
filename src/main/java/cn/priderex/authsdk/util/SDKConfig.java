package cn.priderex.authsdk.util;

/**
 * SDK 的版本与服务端地址
 */
public class SDKConfig {
    public static String version = "3.1.0";
    /**
     * SDK 服务端地址（识别、授权与交易接口）
     */
    public static String BASE_URL = "https://pws.priderex.com.cn";
}
