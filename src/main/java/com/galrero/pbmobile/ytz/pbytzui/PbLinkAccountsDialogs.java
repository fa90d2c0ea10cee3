/*
 * A modal notice built on PbAlertDialog: the constructor builds it and makes it non-cancelable,
 * also on an outside touch. Each button setter installs a click handler that forwards to the
 * single listener along with the dialog itself.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.content.Context;
import android.graphics.Typeface;

import com.galrero.pbmobile.customui.PbAlertDialog;

/**
 * A notice about the logged-in account with a left and a right button, each told to the
 * OnButtonClickedListener.
 */
public class PbLinkAccountsDialogs extends PbAlertDialog {

    public interface OnButtonClickedListener {
        void onRightButtonClicked(android.view.View view, PbLinkAccountsDialogs dialog);

        void onLeftButtonClicked(android.view.View view, PbLinkAccountsDialogs dialog);
    }

    private OnButtonClickedListener mListener;

    public PbLinkAccountsDialogs(Context context) {
        super(context);
        builder();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** bold: the button's text is drawn bold. */
    public void setLeftButtonAppearance(String text, boolean bold) {
        // The listener is read at click time, so it may be set before or after the buttons; with
        // none set, the click is not forwarded.
        setNegativeButton(text, v -> {
            if (mListener != null) {
                mListener.onLeftButtonClicked(v, this);
            }
        });
        // A null typeface gives the default font in the chosen style, replacing any custom
        // typeface.
        mNegButton.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setRightButtonAppearance(String text, boolean bold) {
        setPositiveButton(text, v -> {
            if (mListener != null) {
                mListener.onRightButtonClicked(v, this);
            }
        });
        mPosButton.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setContent(String content) {
        setMsg(content);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener listener) {
        mListener = listener;
    }
}
