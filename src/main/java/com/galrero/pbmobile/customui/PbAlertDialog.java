package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * The app's message dialog: a title, a message and up to two buttons (negative left, positive
 * right). Build it with builder(), set its parts in any order, then show(). A button runs its
 * listener and closes the dialog; with no button set, a positive "确定" closes it.
 */
public class PbAlertDialog {

    protected final Context mContext;
    protected Dialog mDialog;
    protected View mView;
    protected TextView mTitle;
    protected TextView mMsg;
    protected Button mNegButton;
    protected Button mPosButton;

    public PbAlertDialog(Context context) {
        mContext = context;
    }

    public PbAlertDialog builder() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.pb_alert_dialog, null);
        mTitle = (TextView) mView.findViewById(R.id.txt_title);
        mMsg = (TextView) mView.findViewById(R.id.txt_msg);
        mNegButton = (Button) mView.findViewById(R.id.btn_neg);
        mPosButton = (Button) mView.findViewById(R.id.btn_pos);
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(mView);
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

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void show() {
        if (mPosButton.getVisibility() != View.VISIBLE && mNegButton.getVisibility() != View.VISIBLE) {
            setPositiveButton("确定", null);
        }
        mDialog.show();
    }

    public boolean isShowing() {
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
