/*
 * Converts byte arrays to and from Base64 by sizing an output buffer, running a coder over the
 * whole input, and trimming the decoded result when fewer bytes were written than reserved.
 */
package com.priderex.caesar.sdksync.common;

/**
 * 　Base64编码解码
 */
public class Base64Codec {
    private static boolean assertionsDisabled = true;

    private Base64Codec() {
    }

    /**
     * 解码
     *
     * @param input 原始数据
     * @return 解码后的数据
     */
    public static byte[] decode(byte[] input) {
        int length = input.length;
        // Three bytes per four input bytes is the upper bound. For example, 8 input bytes reserve
        // 6, and if the decoder reports 4, a 4-byte copy is returned.
        Base64Decoder decoder = new Base64Decoder(new byte[length * 3 / 4]);
        if (!decoder.process(input, length)) {
            throw new IllegalArgumentException("bad base-64");
        } else {
            byte[] result;
            if (decoder.outputLength == decoder.output.length) {
                result = decoder.output;
            } else {
                result = new byte[decoder.outputLength];
                System.arraycopy(decoder.output, 0, result, 0, decoder.outputLength);
            }

            return result;
        }
    }

    /**
     * 编码
     *
     * @param input 编码前数据
     * @return 编码后数据
     */
    public static byte[] encode(byte[] input) {
        int length = input.length;
        Base64Encoder encoder = new Base64Encoder();
        // Four bytes per full group of three, plus four for a partial group: 10 input bytes give
        // 3*4+4 = 16. This size leaves no room for separators, which a fresh encoder never writes.
        int outputSize = length / 3 << 2;
        if (length % 3 > 0) {
            outputSize += 4;
        }

        encoder.output = new byte[outputSize];
        encoder.encodeBytes(input, length);
        if (!assertionsDisabled && encoder.outputLength != outputSize) {
            throw new AssertionError();
        } else {
            return encoder.output;
        }
    }
}
