package com.galrero.pbmobile.trade;

import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

/**
 * Login screen with three inputs: password, account and verify code. Each input has its own key
 * listener and its own pair of popup keyboards, digits and letters, so switching one field's
 * keyboard never touches another field's popups.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    private EditText passwordEdit;
    private EditText verifyCodeInput;
    private EditText accountEdit;
    private View rootView;
    private RelativeLayout rootLayout;

    private boolean passwordVisible = false;//true:密码可见，false: 密码不可见
    /**
     * Holds the real typed characters, while passwordEdit may show only dots. This string and the
     * shown text must grow and shrink together, one character at a time. Delete trims one
     * character from each and relies on their lengths matching.
     */
    private String password;

    /**
     * Keyboards pair up by suffix: no suffix and 1 for the password, 2 for the account, 3 for the
     * verify code. Each stays null until its field first switches to it, and is then reused
     * through ResetKeyboard.
     */
    private PbStockZMKeyBoard stockKeyboard;
    private PbPasswordDigitKeyBoard digitKeyboard1;
    private PbStockZMKeyBoard stockKeyboard2;
    private PbPasswordDigitKeyBoard digitKeyboard2;
    private PbStockZMKeyBoard stockKeyboard3;
    private PbPasswordDigitKeyBoard digitKeyboard3;

    /*****************************************************************
     * 密码键盘监听
     ******************************************************************/
    private View.OnClickListener keyListener1 = new View.OnClickListener() {
        // Password keys always append at the end and ignore the cursor. That keeps each character
        // of the shown text at the same index as its real character in password.
        @Override
        public void onClick(View v) {
            // The button label is the character that gets entered.
            String key = ((Button) v).getText().toString();
            int id = v.getId();
            //数字键
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9) {
                // An empty field restarts password from this key and drops whatever it held
                // before. Clearing passwordEdit is therefore enough to reset both on the next key.
                if (passwordEdit.getText().length() == 0) {
                    password = key;
                    if (!passwordVisible) {
                        // With the password hidden, one dot is shown per real character. For
                        // example, typing 4, 2, 7 gives three dots on screen and "427" in
                        // password.
                        passwordEdit.setText("\u25cf");
                    } else {
                        passwordEdit.setText(key);
                    }
                    // Keep the cursor after the last character so the next key visibly lands at
                    // the end.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else if (key != null) {
                    String account = passwordEdit.getText().toString();
                    String stockCodeNew = "";
                    if (!passwordVisible) {
                        stockCodeNew = account + "\u25cf";
                    } else {
                        stockCodeNew = account + key;
                    }
                    password = password + key;
                    passwordEdit.setText(stockCodeNew);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            } else if (id == R.id.btn_digit_del) {
                // Removes the last character from both the shown text and password. An empty field
                // is left as it is.
                if (passwordEdit.getText().length() > 0) {
                    String account = passwordEdit.getText().toString();
                    String stockCodeNew = account.substring(0, account.length() - 1);
                    password = password.substring(0, password.length() - 1);

                    passwordEdit.setText(stockCodeNew);
                    passwordEdit.setSelection(passwordEdit.getText().length());

                }
            } else if (id == R.id.btn_digit_ABC) {
                // Only one of a field's two keyboards is shown at a time: the one being left is
                // dismissed before the other is shown.
                if (digitKeyboard1 != null) {
                    digitKeyboard1.dismiss();
                }
                if (stockKeyboard == null) {
                    stockKeyboard = new PbStockZMKeyBoard(mActivity, keyListener1, passwordEdit, true);
                } else {
                    stockKeyboard.ResetKeyboard(passwordEdit);
                }
                // Not focusable, so the popup does not take focus away from the field being typed
                // into. It is also told of touches outside itself.
                stockKeyboard.setOutsideTouchable(true);
                stockKeyboard.setFocusable(false);
                // Shown at the bottom centre of the login layout with no offset.
                stockKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            //字母键
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space) {
                if (passwordEdit.getText().length() == 0) {
                    password = key;
                    if (!passwordVisible) {
                        passwordEdit.setText("\u25cf");
                    } else {
                        passwordEdit.setText(key);
                    }
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else if (key != null) {
                    String account = passwordEdit.getText().toString();
                    String stockCodeNew = "";
                    if (!passwordVisible) {
                        stockCodeNew = account + "\u25cf";
                    } else {
                        stockCodeNew = account + key;
                    }
                    password = password + key;
                    passwordEdit.setText(stockCodeNew);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            } else if (id == R.id.btn_zm_123) {
                if (stockKeyboard != null) {
                    stockKeyboard.dismiss();
                }
                if (digitKeyboard1 == null) {
                    digitKeyboard1 = new PbPasswordDigitKeyBoard(mActivity, keyListener1, passwordEdit);
                } else {
                    digitKeyboard1.ResetKeyboard(passwordEdit);
                }
                digitKeyboard1.setOutsideTouchable(true);
                digitKeyboard1.setFocusable(false);
                digitKeyboard1.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
                // stockKeyboard is assigned only in the ABC branch above, so this relies on the
                // letter keyboard having been opened before its confirm key is pressed.
                stockKeyboard.dismiss();
            }
        }
    };

    /*****************************************************************
     * 账号键盘监听
     ******************************************************************/
    private View.OnClickListener keyListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((Button) v).getText().toString();
            int id = v.getId();
            //数字键
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9) {
                // Unlike the password, account keys insert at the cursor rather than at the end.
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(key);
                    accountEdit.setSelection(accountEdit.getText().length());
                } else if (key != null) {
                    String account = accountEdit.getText().toString();
                    // Example: "123" with the cursor at 1 and key 9 gives "1923", and the cursor
                    // moves to 2.
                    int cursorPos = accountEdit.getSelectionStart();
                    // The insert position is measured on the untrimmed text but applied to the
                    // trimmed text. The two agree only while the field has no leading spaces.
                    StringBuffer buffer = new StringBuffer(account.trim());
                    StringBuffer stockCodeNew = buffer.insert(cursorPos, key);

                    accountEdit.setText(stockCodeNew.toString());
                    Selection.setSelection(accountEdit.getText(), cursorPos + 1);
                }
            } else if (id == R.id.btn_digit_del) {
                if (accountEdit.getText().length() > 0) {
                    String account = accountEdit.getText().toString();
                    int cursorPos = accountEdit.getSelectionStart();
                    // With the cursor at 0 there is nothing before it, so delete does nothing.
                    // Example: "1923" with the cursor at 2 gives "123", and the cursor moves to 1.
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account.trim());
                        StringBuffer stockCodeNew = buffer.delete(cursorPos - 1, cursorPos);
                        accountEdit.setText(stockCodeNew.toString());
                        Selection.setSelection(accountEdit.getText(), cursorPos - 1);
                    }
                }
            } else if (id == R.id.btn_digit_ABC) {
                if (digitKeyboard2 != null) {
                    digitKeyboard2.dismiss();
                }
                if (stockKeyboard2 == null) {
                    stockKeyboard2 = new PbStockZMKeyBoard(mActivity, keyListener2, accountEdit, true);
                } else {
                    stockKeyboard2.ResetKeyboard(accountEdit);
                }
                stockKeyboard2.setOutsideTouchable(true);
                stockKeyboard2.setFocusable(false);
                stockKeyboard2.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            //字母键
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space) {
                // On an empty account field only the space key is taken; letters are ignored until
                // the field holds text.
                if (accountEdit.getText().length() == 0) {
                    if (key.equals(" ")) {
                        accountEdit.setText(" ");
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                } else if (key != null) {
                    String account = accountEdit.getText().toString();
                    int cursorPos = accountEdit.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(account.trim());
                    StringBuffer stockCodeNew = buffer.insert(cursorPos, key);
                    accountEdit.setText(stockCodeNew.toString());
                    Selection.setSelection(accountEdit.getText(), cursorPos + 1);
                }
            } else if (id == R.id.btn_zm_123) {

                if (stockKeyboard2 != null) {
                    stockKeyboard2.dismiss();
                }

                if (digitKeyboard2 == null) {
                    digitKeyboard2 = new PbPasswordDigitKeyBoard(mActivity, keyListener2, accountEdit);
                } else {
                    digitKeyboard2.ResetKeyboard(accountEdit);
                }
                digitKeyboard2.setOutsideTouchable(true);
                digitKeyboard2.setFocusable(false);
                digitKeyboard2.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
                // Same rule as the password confirm key: stockKeyboard2 exists only after this
                // field's ABC key was pressed.
                stockKeyboard2.dismiss();
            } else if (id == R.id.btn_zm_del) {
                // The letter keyboard's delete key acts like the digit keyboard's, removing the
                // character before the cursor.
                if (accountEdit.getText().length() > 0) {
                    String account = accountEdit.getText().toString();
                    int cursorPos = accountEdit.getSelectionStart();
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account.trim());
                        StringBuffer stockCodeNew = buffer.delete(cursorPos - 1, cursorPos);
                        accountEdit.setText(stockCodeNew.toString());
                        Selection.setSelection(accountEdit.getText(), cursorPos - 1);
                    }
                }
            }
        }
    };

    /*****************************************************************
     * 验证码键盘监听
     ******************************************************************/
    private View.OnClickListener keyListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((Button) v).getText().toString();
            int id = v.getId();
            //数字键
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9) {
                // Verify code keys insert at the cursor, the same way as the account field.
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(key);
                    verifyCodeInput.setSelection(verifyCodeInput.getText().length());
                } else if (key != null) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(account.trim());
                    StringBuffer stockCodeNew = buffer.insert(cursorPos, key);

                    verifyCodeInput.setText(stockCodeNew.toString());
                    Selection.setSelection(verifyCodeInput.getText(), cursorPos + 1);
                }
            } else if (id == R.id.btn_digit_del) {
                if (verifyCodeInput.getText().length() > 0) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account.trim());
                        StringBuffer stockCodeNew = buffer.delete(cursorPos - 1, cursorPos);
                        verifyCodeInput.setText(stockCodeNew.toString());
                        Selection.setSelection(verifyCodeInput.getText(), cursorPos - 1);
                    }
                }
            } else if (id == R.id.btn_digit_ABC) {
                if (digitKeyboard3 != null) {
                    digitKeyboard3.dismiss();
                }
                if (stockKeyboard3 == null) {
                    stockKeyboard3 = new PbStockZMKeyBoard(mActivity, keyListener3, verifyCodeInput, true);
                } else {
                    stockKeyboard3.ResetKeyboard(verifyCodeInput);
                }
                stockKeyboard3.setOutsideTouchable(true);
                stockKeyboard3.setFocusable(false);
                stockKeyboard3.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space) {
                // Unlike the account field, an empty verify code field accepts a letter as its
                // first character.
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(key);
                    verifyCodeInput.setSelection(verifyCodeInput.getText().length());
                } else if (key != null) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(account.trim());
                    StringBuffer stockCodeNew = buffer.insert(cursorPos, key);
                    verifyCodeInput.setText(stockCodeNew.toString());
                    Selection.setSelection(verifyCodeInput.getText(), cursorPos + 1);
                }
            } else if (id == R.id.btn_zm_123) {
                if (stockKeyboard3 != null) {
                    stockKeyboard3.dismiss();
                }
                if (digitKeyboard3 == null) {
                    digitKeyboard3 = new PbPasswordDigitKeyBoard(mActivity, keyListener3, verifyCodeInput);
                } else {
                    digitKeyboard3.ResetKeyboard(verifyCodeInput);
                }
                digitKeyboard3.setOutsideTouchable(true);
                digitKeyboard3.setFocusable(false);
                digitKeyboard3.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
                // stockKeyboard3 is assigned only in this field's ABC branch, so its confirm key
                // relies on that having run first.
                stockKeyboard3.dismiss();
            } else if (id == R.id.btn_zm_del) {
                if (verifyCodeInput.getText().length() > 0) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account.trim());
                        StringBuffer stockCodeNew = buffer.delete(cursorPos - 1, cursorPos);
                        verifyCodeInput.setText(stockCodeNew.toString());
                        Selection.setSelection(verifyCodeInput.getText(), cursorPos - 1);
                    }
                }
            }
        }
    };

    private boolean enableFlag = true;
    private final int configValue;
    private boolean stateFlag;
    private View.OnClickListener firstClickListener;
    private View.OnClickListener secondClickListener;
    private View.OnClickListener thirdClickListener;
    private View.OnClickListener fourthClickListener;
    private final Runnable firstTask;
    private final Runnable secondTask;
    private View.OnClickListener fifthClickListener;

}
