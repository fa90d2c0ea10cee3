/*
 * Serves as the shared base for OCR auth managers. startAuth stores whether a live test was
 * requested in a static flag, then calls the subclass's startAuthProcess. sendOcrDataToH5 clears
 * that flag and queues the building of a result bundle on one shared single-thread executor. Image
 * decoding and Base64 encoding therefore run off the caller's thread, in submission order, before
 * a message with what = 1000 reaches the callback Handler. Error reports reuse the same path, with
 * the error text in place of the OCR data.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import cn.priderex.authsdk.util.Base64Util;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseOCRManager {
    /**
     * One worker thread serves all instances, and subclasses reach it through post; queued tasks
     * run one at a time, in order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Because the flag is static, one instance can set it and any other can read it. It is cleared
     * both when a result is queued and again after the result is sent.
     */
    protected static boolean isLiveTestRequested = false;
    protected Activity activity;
    protected Handler handler;

    public BaseOCRManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    protected static void post(Runnable task) {
        executor.execute(task);
    }

    public abstract void startLiveTest();

    public abstract void startAuthProcess();

    public void startAuth(boolean liveTestRequested) {
        isLiveTestRequested = liveTestRequested;
        startAuthProcess();
    }

    public void startAuth() {
        startAuth(false);
    }

    public static void sendOcrDataToH5(final Handler callback, final String ocrData, final byte[] frontImg,
                                       final byte[] backImg) {
        // With no callback, nothing is queued and the flag keeps its value.
        if (callback == null) {
            return;
        }
        isLiveTestRequested = false;
        post(() -> buildAndSendOcrData(ocrData, frontImg, backImg, callback));
    }

    private static void buildAndSendOcrData(String ocrData, byte[] frontImg, byte[] backImg, final Handler callback) {
        Bundle data = Utils.packRetunedDataBundle(ocrData);
        // Images are added only when non-empty. The error path passes null for both, so its bundle
        // carries only the function number and the error text.
        if (!Utils.isEmpty(frontImg)) {
            data.putString(Const.ID_FRONT, outputJPGBase64(decodeBitmap(frontImg)));
        }
        if (!Utils.isEmpty(backImg)) {
            data.putString(Const.ID_BACK, outputJPGBase64(decodeBitmap(backImg)));
        }
        Utils.sendMsg(callback, 1000, data);
        isLiveTestRequested = false;
    }

    public static void sendErrorMsgToH5(Handler callback) {
        sendErrorMsgToH5(callback, "verifyerror");
    }

    public static void sendErrorMsgToH5(Handler callback, String error) {
        sendOcrDataToH5(callback, error, null, null);
    }

    public static String outputJPGBase64(Bitmap mBitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        // Line breaks that the Base64 encoder may insert are stripped, so the bundle value is a
        // single line.
        return Base64Util.encode(outputStream.toByteArray()).replaceAll("[\r\n]", "");
    }

    private static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
