/*
 * Builds the digit keyboard as a PbKeyboardPopup table of key ids and labels: three rows of digits
 * with symbols, a row mixing 0 with switch keys, and a space/finish row.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * The login page's digit keyboard: digits, a few symbols, space, delete, finish, and keys to the
 * letter (ABC) and symbol keyboards.
 */
public class PbDigitKeyboard extends PbKeyboardPopup {

    /**
     * Every key's click goes to listener, which tells keys apart by view id.
     */
    public PbDigitKeyboard(Context context, View.OnClickListener listener, EditText edit) {
        // Rows hold 5, 5, 5, 5 and 2 keys, so space and finish each take half the width; "\\" is a
        // single backslash key.
        super(context, listener, edit, new Object[][]{
                {R.id.digit_btn_1, "1", R.id.digit_btn_2, "2", R.id.digit_btn_3, "3", R.id.digit_btn_fx, "\\", R.id.digit_btn_mh, ":"},
                {R.id.digit_btn_4, "4", R.id.digit_btn_5, "5", R.id.digit_btn_6, "6", R.id.digit_btn_th, "!", R.id.digit_btn_wh, "?"},
                {R.id.digit_btn_7, "7", R.id.digit_btn_8, "8", R.id.digit_btn_9, "9", R.id.digit_btn_aide, "@", R.id.digit_btn_stop, "."},
                {R.id.digit_btn_abc, "ABC", R.id.digit_btn_add, "#+=", R.id.digit_btn_0, "0", R.id.digit_btn_comma, ",", R.id.digit_btn_delete, "删除"},
                {R.id.digit_btn_Space, "空格", R.id.digit_btn_finish, "完成"}
        });
    }
}
