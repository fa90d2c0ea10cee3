package com.galrero.commutils.strbuf;

/**
 * String helpers for the values the modules and the configuration hand over as text.
 */
public class PbSTD {

    /**
     * The decimal number in the string, or 0 when the string is null or not a number.
     */
    public static int StringToInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public static String IntToString(int value) {
        return String.valueOf(value);
    }

    public static String LongtoString(long value) {
        return String.valueOf(value);
    }

    /**
     * The decimal number in the string (e.g. "0.1500"), or 0 when the string is null or not a number.
     */
    public static double StringToValue(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The UTF-8 text of len bytes of buf from offset, up to the first zero byte (a module's output
     * buffer is zero-terminated).
     */
    public static String getStringFromBytes(byte[] buf, int offset, int len) {
        int end = offset;
        while (end < offset + len && buf[end] != 0) {
            end++;
        }
        return new String(buf, offset, end - offset, java.nio.charset.StandardCharsets.UTF_8);
    }
}
