/*
 * Builds a phone-style 3 by 4 digit grid through PbKeyboardPopup, with its ABC and delete keys in
 * the bottom row.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * A digit keyboard with delete and a key to the letter keyboard (PbStockZMKeyBoard).
 */
public class PbPasswordDigitKeyBoard extends PbKeyboardPopup {

    /**
     * listener gets every key's click and tells keys apart by view id.
     */
    public PbPasswordDigitKeyBoard(Context context, View.OnClickListener listener, EditText edit) {
        super(context, listener, edit, new Object[][]{
                {R.id.btn_digit_1, "1", R.id.btn_digit_2, "2", R.id.btn_digit_3, "3"},
                {R.id.btn_digit_4, "4", R.id.btn_digit_5, "5", R.id.btn_digit_6, "6"},
                {R.id.btn_digit_7, "7", R.id.btn_digit_8, "8", R.id.btn_digit_9, "9"},
                {R.id.btn_digit_ABC, "ABC", R.id.btn_digit_0, "0", R.id.btn_digit_del, "删除"}
        });
    }
}
