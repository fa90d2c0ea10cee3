package com.galrero.uimanager.data.fingerprint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;

import com.galrero.uimanager.data.PbGlobalData;
import com.priderex.fingerprint.FingerPrintUtil;

import cn.priderex.authsdk.callback.FingerPrintCallBack;

/**
 * Fingerprint verification for fingerprint login, through the device's fingerprint reader; a
 * matching finger is told to the UI handler as message 6667 with arg1 2.
 */
public class PbFingerPrintManager {

    private static PbFingerPrintManager sInstance;

    private Handler mUIHandler;

    public static synchronized PbFingerPrintManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbFingerPrintManager();
        }
        return sInstance;
    }

    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
    }

    /** 1 when the device has a fingerprint reader with a finger enrolled, else 0. */
    public int canFingerprintAuthentication() {
        FingerprintManager manager = PbGlobalData.getInstance().getContext().getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints() ? 1 : 0;
    }

    /** Waits for a finger on the reader; a match sends 6667 (arg1 2) to the UI handler set then. */
    public void startFingerprintAuthentication(String title, String hint) {
        FingerPrintUtil reader = new FingerPrintUtil(PbGlobalData.getInstance().getContext());
        reader.setCallBack(new FingerPrintCallBack() {
            @Override
            public void onVerifySuccess(String userName, String reserve) {
                if (mUIHandler != null) {
                    mUIHandler.obtainMessage(6667, 2, 0).sendToTarget();
                }
            }

            @Override
            public void onVerifyFailed(int errorCode, String errorMsg) {
            }
        });
        reader.startVerify(title, hint);
    }
}
