/*
 * Shows msg in a plain dialog over the activity and posts its dismissal to the given handler two
 * seconds later.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.TextView;

/**
 * A short notice over the page that closes itself after two seconds.
 */
public class PbAutoDismissDialog {

    public static void autoDismiss(Activity activity, String msg, Handler handler) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        TextView text = new TextView(activity);
        // This is 16 dp in pixels: at density 3.0 the padding is 48 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(msg);
        dialog.setContentView(text);
        dialog.show();
        handler.postDelayed(() -> {
            // Skipped when the user already closed it or the activity is finishing.
            if (dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        }, 2000);
    }
}
