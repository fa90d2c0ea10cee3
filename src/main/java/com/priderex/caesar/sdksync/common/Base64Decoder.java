/*
 * Decodes Base64 text at six bits per character into an output array supplied by the caller, which
 * needs room for three bytes per four characters.
 */
package com.priderex.caesar.sdksync.common;

/**
 * Base64解码类（标准字母表），跳过空白，遇 '=' 结束
 */
final class Base64Decoder extends Base64Coder {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    Base64Decoder(byte[] output) {
        this.output = output;
    }

    /**
     * 解码 input 的前 length 个字节到 output；含非法字符或只余一个字符时返回 false
     */
    boolean process(byte[] input, int length) {
        int bits = 0;
        int count = 0;
        int out = 0;
        for (int i = 0; i < length; i++) {
            // Masking reads the byte as 0–255, so bytes above 127 are looked up as such and
            // rejected.
            char c = (char) (input[i] & 255);
            if (c == '=') {
                break;
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                return false;
            }
            bits = bits << 6 | value;
            // Four characters give 24 bits, written out as three bytes.
            if (++count == 4) {
                output[out++] = (byte) (bits >> 16);
                output[out++] = (byte) (bits >> 8);
                output[out++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        if (count == 1) {
            return false;
        } else if (count == 2) {
            output[out++] = (byte) (bits >> 4);
        } else if (count == 3) {
            // Three characters give 18 bits, which make two bytes with two bits to spare: e.g. TWE
            // is 79236, which shifts to 77 and 97, "Ma".
            output[out++] = (byte) (bits >> 10);
            output[out++] = (byte) (bits >> 2);
        }
        outputLength = out;
        return true;
    }
}
