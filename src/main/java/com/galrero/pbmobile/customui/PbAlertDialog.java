/*
 * Builds the app's themed message dialog from one inflated layout. builder() inflates the views,
 * creates the Dialog and colours it, and the setters fill parts and return this for chaining.
 * clear() empties the same views, so the object can be filled and shown again.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * The app's message dialog: a title, a message or a list of label and value pairs, and up to two buttons (negative left, positive
 * right). Build it with builder(), set its parts in any order, then show(). A button runs its
 * listener and closes the dialog; with no button set, a positive "确定" closes it.
 */
public class PbAlertDialog {

    protected final Context mContext;
    protected Dialog mDialog;
    protected View mView;
    protected TextView mTitle;
    protected TextView mMsg;
    protected LinearLayout mTenTxt;
    protected Button mNegButton;
    protected Button mPosButton;

    public PbAlertDialog(Context context) {
        mContext = context;
    }

    /**
     * Every setter, clear() and show() use the views created here, so builder() must be called
     * first; calling it again replaces them with a fresh, empty layout.
     */
    public PbAlertDialog builder() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.pb_alert_dialog, null);
        mTitle = (TextView) mView.findViewById(R.id.txt_title);
        mMsg = (TextView) mView.findViewById(R.id.txt_msg);
        mTenTxt = (LinearLayout) mView.findViewById(R.id.ll_alert_self_defined);
        mNegButton = (Button) mView.findViewById(R.id.btn_neg);
        mPosButton = (Button) mView.findViewById(R.id.btn_pos);
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(mView);
        // Colours are read from the theme once, at build time.
        initViewColors();
        return this;
    }

    public PbAlertDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public PbAlertDialog setMsg(CharSequence msg) {
        mMsg.setText(msg);
        return this;
    }

    public PbAlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public PbAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPosButton, text, listener);
        return this;
    }

    public PbAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegButton, text, listener);
        return this;
    }

    /** Label and value pairs (label, value, label, value, ...), one row each. */
    public PbAlertDialog setSelfDefinedTenTxt(ArrayList<String> texts) {
        // Entries are taken two at a time and an odd last one is dropped: five entries give two
        // rows and the fifth is ignored. Rows are appended, so a second call adds to the first
        // until reSetSelfDefinedTenTxt removes them.
        for (int i = 0; i + 1 < texts.size(); i += 2) {
            LinearLayout row = new LinearLayout(mContext);
            TextView label = new TextView(mContext);
            TextView value = new TextView(mContext);
            label.setText(texts.get(i));
            value.setText(texts.get(i + 1));
            // Width 0 with weight 1 on both cells splits each row into equal halves for label and
            // value.
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mTenTxt.addView(row);
        }
        mTenTxt.setVisibility(View.VISIBLE);
        return this;
    }

    public void reSetSelfDefinedTenTxt() {
        mTenTxt.removeAllViews();
        mTenTxt.setVisibility(View.GONE);
    }

    /** Empties the alert for reuse: no title, message, pairs or buttons. */
    public void clear() {
        reSetSelfDefinedTenTxt();
        mMsg.setText("");
        // Hiding both buttons means the next show() falls back to the default 确定 button unless one
        // is set again.
        for (View view : new View[]{mTitle, mPosButton, mNegButton}) {
            view.setVisibility(View.GONE);
        }
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs before dismiss(), so it still sees the dialog showing; a null listener
        // only closes it. Setting the same button again replaces its listener.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void show() {
        // A dialog shown with neither button visible gets 确定, so it always has a button that
        // closes it.
        if (mPosButton.getVisibility() != View.VISIBLE && mNegButton.getVisibility() != View.VISIBLE) {
            setPositiveButton("确定", null);
        }
        mDialog.show();
    }

    public boolean isShowing() {
        // False before builder() has run, as mDialog is still null.
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /** Paints the dialog in the current theme's colours. */
    public void initViewColors() {
        PbThemeManager theme = PbThemeManager.getInstance();
        mView.setBackgroundColor(theme.getColorById("c_4_1"));
        mTitle.setTextColor(theme.getColorById("c_1_7"));
        mMsg.setTextColor(theme.getColorById("c_1_7"));
        mNegButton.setTextColor(theme.getColorById("c_1_6"));
        mPosButton.setTextColor(theme.getColorById("c_1_1"));
    }
}
