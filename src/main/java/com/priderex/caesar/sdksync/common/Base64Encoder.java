/*
 * Encodes bytes as Base64 into an output array the caller has sized, turning each 24-bit group
 * into four 6-bit indexes into a fixed 64-entry table. A one- or two-byte remainder becomes two or
 * three symbols followed by padding. tail and tailLength let up to two leading bytes be prefixed
 * to the input, and charsUntilNewline counts groups toward an extra separator byte. outputLength
 * records how many bytes were written.
 */
package com.priderex.caesar.sdksync.common;

/**
 * Base64编码类
 */
final class Base64Encoder extends Base64Coder {
    private static boolean assertionsDisabled = true;
    public final boolean lineWrap;
    public final boolean urlSafe;
    private final byte[] alphabet;
    private int charsUntilNewline;
    private final byte[] tail;
    private int tailLength;
    private static final byte[] ENCODE_TABLE = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

    public Base64Encoder() {
        this.output = null;
        this.lineWrap = true;
        this.urlSafe = false;
        this.alphabet = ENCODE_TABLE;
        this.tail = new byte[2];
        this.tailLength = 0;
        // Starting at -1, the counter only decreases within a call and never reaches 0, so no
        // separator byte is written; Base64Codec.encode sizes its buffer on that basis.
        this.charsUntilNewline = -1;
    }

    public final boolean encodeBytes(byte[] input, int length) {
        byte[] table = this.alphabet;
        byte[] out = this.output;
        int lineCount = this.charsUntilNewline;
        int inputIndex = 0;
        int triple = -1;
        // A pending tail is joined with the first input bytes into one 24-bit group only if the
        // input can complete it; otherwise triple stays -1 and nothing is emitted here.
        switch (this.tailLength) {
            case 1:
                if (2 <= length) {
                    triple = (this.tail[0] & 255) << 16 | (input[0] & 255) << 8 | input[1] & 255;
                    this.tailLength = 0;
                    inputIndex = 2;
                }
                break;
            case 2:
                if (length > 0) {
                    triple = (this.tail[0] & 255) << 16 | (this.tail[1] & 255) << 8 | input[0] & 255;
                    this.tailLength = 0;
                    inputIndex = 1;
                }
        }

        int outputIndex = 0;
        if (triple != -1) {
            // Each symbol takes 6 bits of the group from high to low, using shifts of 18, 12, 6
            // and 0 masked with 63.
            out[0] = table[triple >> 18 & 63];
            out[1] = table[triple >> 12 & 63];
            out[2] = table[triple >> 6 & 63];
            out[3] = table[triple & 63];
            outputIndex = 4;
            --lineCount;
            if (lineCount == 0) {
                int newIndex = 4 + 1;
                out[outputIndex] = 10;
                outputIndex = newIndex;
                lineCount = 19;
            }
        }

        int nextIndex;
        // Full groups: bytes 0x01 0x02 0x03 give value 0x010203 = 66051, whose table indexes are
        // 0, 16, 8 and 3.
        while ((nextIndex = inputIndex + 3) <= length) {
            int value = (input[inputIndex] & 255) << 16 | (input[inputIndex + 1] & 255) << 8 | input[inputIndex + 2] & 255;
            out[outputIndex] = table[value >> 18 & 63];
            out[outputIndex + 1] = table[value >> 12 & 63];
            out[outputIndex + 2] = table[value >> 6 & 63];
            out[outputIndex + 3] = table[value & 63];
            outputIndex += 4;
            --lineCount;
            if (lineCount == 0) {
                out[outputIndex++] = 10;
                lineCount = 19;
            }

            inputIndex = nextIndex;
        }

        int pos;
        // inputIndex minus tailLength equals length-1 when one byte remains. Its 8 bits shifted
        // left by 4 make 12 bits for two symbols: byte 0xFF gives 4080, indexes 63 and 48.
        if (inputIndex - this.tailLength == length - 1) {
            // one byte left: two symbols and two padding characters
            int tailUsed = 0;
            byte lastByte;
            if (this.tailLength > 0) {
                lastByte = this.tail[0];
                tailUsed = 1;
            } else {
                lastByte = input[inputIndex++];
            }

            int bits = (lastByte & 255) << 4;
            this.tailLength -= tailUsed;
            pos = outputIndex + 1;
            out[outputIndex] = table[bits >> 6 & 63];
            int padPos = pos + 1;
            out[pos] = table[bits & 63];
            int lastPadPos = padPos + 1;
            out[padPos] = 61;
            outputIndex = lastPadPos + 1;
            out[lastPadPos] = 61;
        } else if (inputIndex - this.tailLength == length - 2) {
            // two bytes left: three symbols and one padding character
            int tailUsed = 0;
            byte firstByte;
            if (this.tailLength > 1) {
                firstByte = this.tail[0];
                tailUsed = 1;
            } else {
                firstByte = input[inputIndex++];
            }

            // Two remaining bytes give 16 bits spread over 18 bits by the shifts of 10 and 2:
            // bytes 0x01 0x02 give 1024|8 = 1032, indexes 0, 16 and 8.
            int highBits = (firstByte & 255) << 10;
            byte secondByte;
            if (this.tailLength > 0) {
                secondByte = this.tail[tailUsed++];
            } else {
                secondByte = input[inputIndex++];
            }

            int bits = highBits | (secondByte & 255) << 2;
            this.tailLength -= tailUsed;
            int secondPos = outputIndex + 1;
            out[outputIndex] = table[bits >> 12 & 63];
            pos = secondPos + 1;
            out[secondPos] = table[bits >> 6 & 63];
            int padPos = pos + 1;
            out[pos] = table[bits & 63];
            outputIndex = padPos + 1;
            out[padPos] = 61;
        }

        if (!assertionsDisabled && this.tailLength != 0) {
            throw new AssertionError();
        } else if (!assertionsDisabled && inputIndex != length) {
            throw new AssertionError();
        } else {
            // Base64Codec compares outputLength against the size it reserved; the counter is saved
            // so a later call continues from it.
            this.outputLength = outputIndex;
            this.charsUntilNewline = lineCount;
            return true;
        }
    }

    static {
        byte[] urlSafeTable = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 45, 95};
    }
}
