package com.galrero.uimanager.data.tools;

import android.content.Context;

import java.io.File;

/**
 * Checks that the native libraries a feature needs were shipped with the app.
 */
public class PbSoChecker {

    /** The OCR SDK's native library. */
    private static final String OCR_SO = "libocr-sdk.so";

    /**
     * Whether the OCR native library is in the app's native library folder.
     */
    public static boolean checkOCRSoExist(Context context) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        return dir != null && new File(dir, OCR_SO).isFile();
    }
}
