package com.galrero.pbmobile.ytz.pbytzui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galrero.pbmobile.customui.PbAlertDialog;

/**
 * The risk book (风险揭示书) dialog: the book's text and one confirm button, which a first-time
 * reader can press only after a countdown (startCountDown) has run out.
 */
public class PbRiskBookDialog extends PbAlertDialog {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPosText;

    public PbRiskBookDialog(Context context) {
        super(context);
    }

    @Override
    public PbRiskBookDialog builder() {
        super.builder();
        return this;
    }

    @Override
    public PbRiskBookDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public PbRiskBookDialog setMsg(CharSequence msg) {
        super.setMsg(msg);
        return this;
    }

    @Override
    public PbRiskBookDialog setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** text may end in the countdown's "(n)"; the button's own text is the part before it. */
    @Override
    public PbRiskBookDialog setPositiveButton(String text, View.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        int paren = text.indexOf('(');
        mPosText = paren > 0 ? text.substring(0, paren) : text;
        return this;
    }

    /** The confirm button is disabled and shows the seconds left, then is enabled with its own text. */
    public void startCountDown(int seconds) {
        stopCounter();
        count(seconds);
    }

    private void count(int seconds) {
        if (seconds <= 0) {
            setPosBtnEnable(true);
            return;
        }
        mPosButton.setEnabled(false);
        mPosButton.setText(mPosText + "(" + seconds + ")");
        mHandler.postDelayed(() -> count(seconds - 1), 1000);
    }

    public void setPosBtnEnable(boolean enable) {
        mPosButton.setEnabled(enable);
        if (enable) {
            mPosButton.setText(mPosText);
        }
    }

    public void stopCounter() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
