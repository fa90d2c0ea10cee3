package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * The app's alert: a title, a message or a list of label and value pairs, and up to two buttons,
 * each of which closes the alert and then calls its listener. builder() makes the dialog; the
 * setters return the alert so that the calls chain.
 */
public class PbAlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private LinearLayout mTenTxt;
    private TextView mPositive;
    private TextView mNegative;

    public PbAlertDialog(Context context) {
        mContext = context;
    }

    public PbAlertDialog builder() {
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(R.layout.pb_alert_dialog);
        mTitle = mDialog.findViewById(R.id.tv_alert_title);
        mMsg = mDialog.findViewById(R.id.tv_alert_msg);
        mTenTxt = mDialog.findViewById(R.id.ll_alert_self_defined);
        mPositive = mDialog.findViewById(R.id.btn_alert_pos);
        mNegative = mDialog.findViewById(R.id.btn_alert_neg);
        return this;
    }

    public PbAlertDialog setTitle(String title) {
        return show(mTitle, title);
    }

    public PbAlertDialog setMsg(String msg) {
        return show(mMsg, msg);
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
        return button(mPositive, text, listener);
    }

    public PbAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(mNegative, text, listener);
    }

    /** Label and value pairs (label, value, label, value, ...), one row each. */
    public PbAlertDialog setSelfDefinedTenTxt(ArrayList<String> texts) {
        for (int i = 0; i + 1 < texts.size(); i += 2) {
            LinearLayout row = new LinearLayout(mContext);
            TextView label = new TextView(mContext);
            TextView value = new TextView(mContext);
            label.setText(texts.get(i));
            value.setText(texts.get(i + 1));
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
        for (TextView view : new TextView[]{mTitle, mMsg, mPositive, mNegative}) {
            view.setVisibility(View.GONE);
        }
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private PbAlertDialog show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    private PbAlertDialog button(TextView button, String text, View.OnClickListener listener) {
        show(button, text);
        button.setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onClick(v);
        });
        return this;
    }
}
