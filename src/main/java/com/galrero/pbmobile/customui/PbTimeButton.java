/*
 * Wraps the caller's click listener so a click can start a countdown. The constructor installs an
 * inner listener, and setOnClickListener only stores the caller's. Each click clears mWorkFlag,
 * runs the caller's listener, then counts down only if that listener set the flag. Ticks run on a
 * main-looper handler and are dropped when the view leaves the window.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once a click has started its work (setWorkFlag(true) in the click listener),
 * stays disabled and counts the seconds down ("59" + text after) for the set length, then shows
 * the text before again.
 */
public class PbTimeButton extends Button {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mTextBefore = "";
    private String mTextAfter = "";
    /**
     * Default length is 60000 ms, so a countdown starts at count(60) and shows 60, 59, ... 1
     * before restoring.
     */
    private long mLength = 60 * 1000;
    private boolean mWorkFlag;
    private OnClickListener mListener;

    public PbTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(v -> {
            // Cleared before every click so a flag left by an earlier click cannot start a
            // countdown this time.
            mWorkFlag = false;
            if (mListener != null) {
                mListener.onClick(v);
            }
            // Whole seconds only: a length of 2500 ms gives count(2) and two ticks, and under 1000
            // ms gives count(0), which just re-enables the button.
            if (mWorkFlag) {
                count(mLength / 1000);
            }
        });
    }

    /**
     * Overridden so callers cannot replace the inner listener that drives the countdown.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public PbTimeButton setTextBefore(String text) {
        mTextBefore = text;
        setText(text);
        return this;
    }

    public PbTimeButton setTextAfter(String text) {
        mTextAfter = text;
        return this;
    }

    public PbTimeButton setLenght(long millis) {
        mLength = millis;
        return this;
    }

    public void setWorkFlag(boolean work) {
        mWorkFlag = work;
    }

    /**
     * Each step shows seconds plus the after-text, then posts itself with seconds-1 one second
     * later; at zero it restores the before-text and re-enables.
     */
    private void count(long seconds) {
        if (seconds <= 0) {
            setEnabled(true);
            setText(mTextBefore);
            return;
        }
        // Disabled while counting so no further click can start a second, overlapping countdown.
        setEnabled(false);
        setText(seconds + mTextAfter);
        mHandler.postDelayed(() -> count(seconds - 1), 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending ticks so none runs on a detached view; the text and enabled state stay as
        // the last tick set them.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
