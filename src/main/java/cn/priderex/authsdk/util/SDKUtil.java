package cn.priderex.authsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK 工具：应用签名、请求签名、图片转字节
 */
public class SDKUtil {

    /**
     * 应用签名证书的 SHA1，大写十六进制；应用无签名时为空串
     */
    public static String getApplicationSignature(Context context)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * 请求签名：各头按名排序，以 "名=值" 用 "&" 连接，用 appKey 做 HmacSHA1 后 Base64
     */
    public static String getAuthSignature(Map<String, String> headers, String appKey) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> header : new TreeMap<>(headers).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(header.getKey()).append('=').append(header.getValue());
        }
        try {
            return Base64Util.encode(HMACSHA1.getSignature(content.toString(), appKey));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 图片按 PNG（无损）编码为字节，bitmap 为 null 时为 null
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
