package com.galrero.pbmobile.customui;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on, but not the repeats that come within a second of the last one passed, so a
 * double tap opens a page once.
 */
public class OneTimeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 1000;

    private final View.OnClickListener mListener;
    private long mLastClickTime = -MIN_INTERVAL_MS;

    public OneTimeClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime >= MIN_INTERVAL_MS) {
            mLastClickTime = now;
            mListener.onClick(v);
        }
    }
}
