/*
 * Provides AES encryption with a derived key, plus hex conversion helpers. getEncryptString and
 * getDecryptString call deriveKey, then run AES with PKCS5 padding and carry the ciphertext as
 * Base64. deriveKey signs Const.APPID plus Const.APPKEY plus "&" with HMAC-SHA1, using
 * Const.AESKEY plus "&" as the secret, and keeps the first 16 Base64 characters as the key. Both
 * sides must compute that key from the same Const values, so those values must be filled before
 * either method runs. Failures are printed and come back as null rather than as exceptions.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.annotation.SuppressLint;

import cn.priderex.authsdk.util.Base64Util;
import cn.priderex.authsdk.util.HMACSHA1;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 将16进制表示的字符串按UTF-8解码为字符串
     *
     * @param s 16进制表示的字符串
     * @return 解码后的字符串，解码失败时返回原字符串
     */
    public static String toStringHex(String s) {
        // Each byte takes two hex digits, so an odd trailing digit is dropped: "41424" yields 2
        // bytes. A pair that fails to parse leaves its byte at zero, and the loop goes on.
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(
                        s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            // If decoding throws, s still holds the input, and that input is what gets returned.
            s = new String(baKeyword, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    @SuppressLint("DefaultLocale")
    public static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, and a single digit gets a
            // leading zero, so each byte gives exactly two uppercase characters: -1 gives "FF" and
            // 10 gives "0A".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] parseHexStr2Byte(String hex) {
        // Empty input gives null, not an empty array. An odd final digit is ignored, and a non-hex
        // character throws NumberFormatException.
        if (hex.length() < 1) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            // "7F" gives 7*16+15 = 127. "FF" gives 255, which the cast stores as -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Returns null when key derivation or encryption throws, and also when encrypt rejects the key
     * and returns null.
     */
    public static String getEncryptString(String plainText) {
        try {
            return encrypt(plainText, deriveKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDecryptString(String cipherText) {
        try {
            return decrypt(cipherText, deriveKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String deriveKey() throws Exception {
        String accessKey = Const.APPID + Const.APPKEY + "&";
        String accessSecret = Const.AESKEY + "&";
        byte[] crypted = HMACSHA1.getSignature(accessKey, accessSecret);
        // A 20-byte HMAC-SHA1 digest encodes to 28 Base64 characters, so the substring is in
        // range. Its 16 single-byte characters make a 128-bit AES key.
        return Base64Util.encode(crypted).substring(0, 16);
    }

    //加密
    @SuppressLint("TrulyRandom")
    public static String encrypt(String sSrc, String sKey) throws Exception {
        // A null or wrong-length key is reported on stdout and returns null instead of throwing.
        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        byte[] raw = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // PKCS5 padding rounds the length up to the next multiple of 16 bytes, so 20 plaintext
        // bytes become 32 bytes of ciphertext before Base64.
        byte[] encrypted = cipher.doFinal(sSrc.getBytes());

        return Base64Util.encode(encrypted);
    }

    //解密
    public static String decrypt(String sSrc, String sKey) throws Exception {
        // Any Exception raised here, whether from bad Base64, a wrong key or a padding error, is
        // printed and turned into null.
        try {
            // 判断Key是否正确
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (sKey.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            byte[] raw = sKey.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted1 = Base64Util.decode(sSrc);//先用base64解密
            try {
                byte[] original = cipher.doFinal(encrypted1);
                return new String(original);
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }
}
