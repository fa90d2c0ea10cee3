/*
 * Shows the binding flow's prompts on the current page. Errors and auth errors appear as short
 * toasts. Binding asks through a confirm dialog whose two buttons report the user's answer back to
 * the PbBindAccountManager singleton. Confirm passes isUnbind, userInfo and code on, and cancel
 * passes userInfo.
 */
package com.galrero.pbmobile.customui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager.BasicUserInfo;

/**
 * The cloud-trade binding's prompts on the page in front: the question, whose buttons answer
 * PbBindAccountManager, and the error messages.
 */
public class PbBindingPropDialog implements PbBindAccountManager.BindingPropDialog {

    @Override
    public void onErrorProp(String msg) {
        Toast.makeText(PbGlobalData.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthErrorProp(String msg) {
        // Auth errors get no prompt of their own; they show as the same short toast as any other
        // error.
        onErrorProp(msg);
    }

    /** code: the bindId to drop first when isUnbind. */
    @Override
    public void onBindDialog(boolean isUnbind, String code, String title, String confirmButtonMsg, BasicUserInfo userInfo) {
        // The lambda captures this call's arguments, so each dialog answers for its own userInfo
        // and code; the last argument is always null here.
        DialogInterface.OnClickListener confirm = (dialog, which) ->
                PbBindAccountManager.getInstance().onUserConfirmBind(isUnbind, userInfo, code, null);
        // setCancelable(false) stops back and outside taps from closing the dialog, so it closes
        // only through a button and the manager always hears either confirm or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(PbActivityStack.getInstance().currentActivity())
                .setTitle(title).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> PbBindAccountManager.getInstance().onUserCancel(userInfo));
        // A null confirm text falls back to the platform's OK label.
        if (confirmButtonMsg == null) {
            builder.setPositiveButton(android.R.string.ok, confirm);
        } else {
            builder.setPositiveButton(confirmButtonMsg, confirm);
        }
        builder.show();
    }
}
