package com.priderex.caesar.sdksync.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Stand-in for the DID SDK's native security library (a .so in the original, which can't be had):
 * a reversible byte transform in place of its cipher, and the file parts of the device-info store,
 * kept as hidden files ".priderex_did_<hashTag>_<index>" in the given directory.
 */
public class NativeStoreStrategy {
    private static final int PARTS = 5;

    public static byte[] encrypted(byte[] data, int length) {
        return transform(data, length);
    }

    public static byte[] dencrypted(byte[] data, int length) {
        return transform(data, length);
    }

    /**
     * XOR with a position-dependent byte: applying it twice gives the input back.
     */
    private static byte[] transform(byte[] data, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (data[i] ^ (0x5A + 7 * i));
        }
        return out;
    }

    public static String encodeJSONVersion3_4(String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(transform(bytes, bytes.length));
    }

    /**
     * "" for null, empty or undecodable text.
     */
    public static String decodeJSONVersion3_4(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(text);
            return new String(transform(bytes, bytes.length), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The text of each part's file, "" where a file is missing.
     */
    public static ArrayList getFileListValues3_4(String dir, String hashTag) {
        ArrayList values = new ArrayList();
        for (int i = 0; i < PARTS; i++) {
            File file = partFile(dir, i, hashTag);
            String text = "";
            try {
                if (file.exists()) {
                    text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                text = "";
            }
            values.add(text);
        }
        return values;
    }

    public static void saveFile3_4(String dir, String content, int index, String hashTag) {
        File file = partFile(dir, index, hashTag);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the part stays as it was
        }
    }

    private static File partFile(String dir, int index, String hashTag) {
        return new File(dir, ".priderex_did_" + hashTag + "_" + index);
    }

    /**
     * Cuts text into the given number of pieces of (nearly) equal length.
     */
    public static String[] splitString(String text, int parts) {
        String[] pieces = new String[parts];
        int size = (text.length() + parts - 1) / parts;
        for (int i = 0; i < parts; i++) {
            int start = Math.min(text.length(), i * size);
            pieces[i] = text.substring(start, Math.min(text.length(), start + size));
        }
        return pieces;
    }

    /**
     * Joins the first parts pieces and copies them to out; null when a piece is missing.
     */
    public static String splitArray(String[] in, int parts, String[] out) {
        if (in.length < parts) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts; i++) {
            if (in[i] == null || in[i].isEmpty()) {
                return null;
            }
            joined.append(in[i]);
        }
        System.arraycopy(in, 0, out, 0, parts);
        return joined.toString();
    }
}
