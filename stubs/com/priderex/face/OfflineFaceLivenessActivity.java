package com.priderex.face;

import android.app.Activity;
import android.os.Bundle;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.FaceLivenessTypeHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the offline liveness screen (a device): the face in front of its camera is the
 * image file a test puts in {@link #face}. Each action of the FaceLivenessTypeHelper in extra
 * "data" is "done" with that face: its image goes to PriderexAuthSDK.liveDatas (when the SDK keeps
 * them) and becomes PriderexAuthSDK.bestFaceData, and the screen answers
 * LIVE_RESULT_SUCCESS_CODE. With no face or no actions it answers RESULT_CANCELED.
 */
public class OfflineFaceLivenessActivity extends Activity {
    public static File face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceLivenessTypeHelper helper = (FaceLivenessTypeHelper) getIntent().getSerializableExtra("data");
        try {
            if (face != null && helper != null && helper.getFaceLiveness().length > 0) {
                byte[] image = Files.readAllBytes(face.toPath());
                for (int action : helper.getFaceLiveness()) {
                    if (PriderexAuthSDK.liveDatas != null) {
                        PriderexAuthSDK.liveDatas.put(action, image);
                    }
                }
                PriderexAuthSDK.bestFaceData = image;
                setResult(PriderexAuthSDK.LIVE_RESULT_SUCCESS_CODE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
