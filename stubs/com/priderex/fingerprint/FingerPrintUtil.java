package com.priderex.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import cn.priderex.authsdk.callback.FingerPrintCallBack;

/**
 * Stand-in for the SDK's fingerprint reader: verifies through the device's fingerprint sensor
 * (FingerprintManager) and answers the FingerPrintCallBack; cancel() ends a running verification.
 */
public class FingerPrintUtil {
    public static final int ERROR_NO_FINGERPRINT = 1;
    public static final int ERROR_NOT_MATCHED = 2;
    private final Context context;
    private FingerPrintCallBack callBack;
    private CancellationSignal cancellation;

    public FingerPrintUtil(Context context) {
        this.context = context;
    }

    public void setCallBack(FingerPrintCallBack callBack) {
        this.callBack = callBack;
    }

    public void startVerify(final String userName, final String reserve) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            callBack.onVerifyFailed(ERROR_NO_FINGERPRINT, "no fingerprint enrolled");
            return;
        }
        cancellation = new CancellationSignal();
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callBack.onVerifySuccess(userName, reserve);
            }

            @Override
            public void onAuthenticationFailed() {
                callBack.onVerifyFailed(ERROR_NOT_MATCHED, "fingerprint not matched");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callBack.onVerifyFailed(errorCode, String.valueOf(errString));
            }
        }, null);
    }

    public void cancel() {
        if (cancellation != null) {
            cancellation.cancel();
        }
    }
}
