/*
 * Generates a four-digit check code and renders it as a noisy 160×60 bitmap. It keeps the digits
 * so that a later getCode call can compare them with the user's input, and each createBitmap
 * replaces the kept code.
 */
package com.galrero.uimanager.data.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * The login page's picture check code (图形验证码): createBitmap draws a new code of four digits,
 * getCode is the code last drawn.
 */
public class PbCheckCode {

    private static PbCheckCode sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    /**
     * Empty until the first createBitmap.
     */
    private String mCode = "";

    public static synchronized PbCheckCode getInstance() {
        if (sInstance == null) {
            sInstance = new PbCheckCode();
        }
        return sInstance;
    }

    public Bitmap createBitmap() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(mRandom.nextInt(10));
        }
        mCode = code.toString();
        Bitmap bitmap = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Digit colours below are capped at 160 per channel, so they stay darker than this 0xEE
        // grey.
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        paint.setFakeBoldText(true);
        for (int i = 0; i < mCode.length(); i++) {
            paint.setColor(Color.rgb(mRandom.nextInt(160), mRandom.nextInt(160), mRandom.nextInt(160)));
            // Digits sit 36 px apart from x=16 (16, 52, 88, 124), with a baseline jittered to
            // between 36 and 47.
            canvas.drawText(mCode.substring(i, i + 1), 16 + i * 36, 42 + mRandom.nextInt(12) - 6, paint);
        }
        // Four lines in random colours, placed anywhere in the bitmap, as noise over the digits.
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(mRandom.nextInt(256), mRandom.nextInt(256), mRandom.nextInt(256)));
            canvas.drawLine(mRandom.nextInt(160), mRandom.nextInt(60), mRandom.nextInt(160), mRandom.nextInt(60), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return mCode;
    }
}
