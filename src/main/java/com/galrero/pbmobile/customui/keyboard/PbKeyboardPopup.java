package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * An in-app keyboard shown as a popup at the bottom of the page, so that the system keyboard
 * never sees what is typed. Its keys are rows of buttons, each with its id and label; a key only
 * tells the page's click listener, which types into the field. The keyboard belongs to one field
 * at a time (ResetKeyboard moves it), and tells its StateChangedListener when it shows or goes.
 */
public class PbKeyboardPopup extends PopupWindow {

    public interface StateChangedListener {
        void onStateChanged(boolean visible, EditText edit);
    }

    private EditText mEdit;
    private StateChangedListener mStateListener;

    /** rows: per row, key id then label, key id then label, ... */
    protected PbKeyboardPopup(Context context, View.OnClickListener listener, EditText edit, Object[][] rows) {
        super(context);
        mEdit = edit;
        LinearLayout board = new LinearLayout(context);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setBackgroundColor(Color.rgb(0xD2, 0xD5, 0xDB));
        int pad = PbViewTools.dip2px(context, 3);
        board.setPadding(pad, pad, pad, pad);
        for (Object[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            for (int i = 0; i < row.length; i += 2) {
                Button key = new Button(context);
                key.setId((Integer) row[i]);
                key.setText((String) row[i + 1]);
                key.setAllCaps(false);
                key.setTextColor(Color.BLACK);
                key.setBackgroundColor(Color.WHITE);
                key.setPadding(0, 0, 0, 0);
                key.setOnClickListener(listener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, PbViewTools.dip2px(context, 42), 1);
                params.setMargins(pad, pad, pad, pad);
                line.addView(key, params);
            }
            board.addView(line);
        }
        setContentView(board);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The keyboard now types into edit. */
    public void ResetKeyboard(EditText edit) {
        mEdit = edit;
    }

    public void setOnStateChangedListener(StateChangedListener listener) {
        mStateListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        boolean wasShowing = isShowing();
        super.showAtLocation(parent, gravity, x, y);
        if (!wasShowing && mStateListener != null) {
            mStateListener.onStateChanged(true, mEdit);
        }
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && mStateListener != null) {
            mStateListener.onStateChanged(false, mEdit);
        }
    }
}
