/*
 * Builds the symbol keyboard through PbKeyboardPopup from rows of key ids and labels: two rows of
 * 10 symbols, a row of 8 symbols with delete, and a control row.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * The login page's symbol keyboard: 28 symbols, space, delete, finish, and keys to the letter and
 * digit keyboards.
 */
public class PbSymbolKeyboard extends PbKeyboardPopup {

    /**
     * listener gets every key's click and must tell keys apart by view id.
     */
    public PbSymbolKeyboard(Context context, View.OnClickListener listener, EditText edit) {
        // Rows hold 10, 10, 9 and 4 keys, giving the 28 symbols plus delete; "\"" is the
        // double-quote key.
        super(context, listener, edit, new Object[][]{
                {R.id.btn_fh_a, "!", R.id.btn_fh_b, "@", R.id.btn_fh_c, "#", R.id.btn_fh_d, "$", R.id.btn_fh_e, "%", R.id.btn_fh_f, "^", R.id.btn_fh_g, "&", R.id.btn_fh_h, "*", R.id.btn_fh_i, "(", R.id.btn_fh_j, ")"},
                {R.id.btn_fh_k, "-", R.id.btn_fh_l, "_", R.id.btn_fh_m, "=", R.id.btn_fh_n, "+", R.id.btn_fh_o, "[", R.id.btn_fh_p, "]", R.id.btn_fh_q, "{", R.id.btn_fh_r, "}", R.id.btn_fh_s, ";", R.id.btn_fh_t, ":"},
                {R.id.btn_fh_u, "'", R.id.btn_fh_v, "\"", R.id.btn_fh_w, ",", R.id.btn_fh_x, ".", R.id.btn_fh_y, "<", R.id.btn_fh_z, ">", R.id.btn_fh_1, "?", R.id.btn_fh_2, "/", R.id.fh_btn_delete, "删除"},
                {R.id.btn_fh_123, "123", R.id.btn_fh_ABC, "ABC", R.id.fh_btn_space, "空格", R.id.fh_btn_finish, "完成"}
        });
    }
}
