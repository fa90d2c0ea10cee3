package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * A letter keyboard with space (it types " "), delete, confirm and a key to the digit keyboard
 * (PbPasswordDigitKeyBoard).
 */
public class PbStockZMKeyBoard extends PbKeyboardPopup {

    /** isPassword: the field is a password field (the keys are the same). */
    public PbStockZMKeyBoard(Context context, View.OnClickListener listener, EditText edit, boolean isPassword) {
        super(context, listener, edit, new Object[][]{
                {R.id.btn_zm_q, "q", R.id.btn_zm_w, "w", R.id.btn_zm_e, "e", R.id.btn_zm_r, "r", R.id.btn_zm_t, "t", R.id.btn_zm_y, "y", R.id.btn_zm_u, "u", R.id.btn_zm_i, "i", R.id.btn_zm_o, "o", R.id.btn_zm_p, "p"},
                {R.id.btn_zm_a, "a", R.id.btn_zm_s, "s", R.id.btn_zm_d, "d", R.id.btn_zm_f, "f", R.id.btn_zm_g, "g", R.id.btn_zm_h, "h", R.id.btn_zm_j, "j", R.id.btn_zm_k, "k", R.id.btn_zm_l, "l"},
                {R.id.btn_zm_z, "z", R.id.btn_zm_x, "x", R.id.btn_zm_c, "c", R.id.btn_zm_v, "v", R.id.btn_zm_b, "b", R.id.btn_zm_n, "n", R.id.btn_zm_m, "m", R.id.btn_zm_del, "删除"},
                {R.id.btn_zm_123, "123", R.id.btn_zm_space, " ", R.id.btn_zm_confirm, "确定"}
        });
    }
}
