package com.priderex.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the OCR SDK's camera screen (a device): it takes the picture in front of its lens,
 * the image file a test puts in {@link #lens}, saves it to the "outputFilePath" it is given and
 * answers RESULT_OK with that path as "imagePath". With nothing in front of the lens it answers
 * RESULT_CANCELED, as when the user backs out.
 */
public class CameraActivity extends Activity {
    public static File lens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outputPath = getIntent().getStringExtra("outputFilePath");
        if (lens != null && outputPath != null) {
            try {
                Files.copy(lens.toPath(), Paths.get(outputPath), StandardCopyOption.REPLACE_EXISTING);
                setResult(RESULT_OK, new Intent().putExtra("imagePath", outputPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
