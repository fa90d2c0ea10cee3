package com.priderex.ocr.ui.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the OCR camera UI's file helper: where the camera saves its picture.
 */
public class FileUtil {

    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
