package com.galrero.pbmobile.trade;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

/**
 * Trade login screen whose four text inputs are typed through in-app keyboards instead of the
 * system one. Each input has its own digit, letter and symbol keyboard and its own click listener.
 * All keyboards share the same button ids, so the listener a keyboard was built with decides which
 * field a key lands in.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    /**
     * These keyboards serve padPwdEdit through confirmClickListener. The Zh set serves accountEdit
     * through accountKeyListener, the Yzm set serves verifyCodeInput through checkCodeKeyListener,
     * and the Txmm set serves commPasswordEdit through clearClickListener. Pairing an instance
     * with another set's listener would send its keys to the wrong field.
     */
    public PbSymbolKeyboard mPbSymbolKeyboard;
    public PbSymbolKeyboard mPbSymbolKeyboardZh;
    public PbSymbolKeyboard mPbSymbolKeyboardYzm;
    public PbSymbolKeyboard mPbSymbolKeyboardTxmm;

    /**
     * The listeners below build a keyboard the first time a field switches to it, then keep it
     * here and reuse it on later switches.
     */
    public PbABCKeyboard mPbABCKeyboard;
    public PbABCKeyboard mPbABCKeyboardZh;
    public PbABCKeyboard mPbABCKeyboardYzm;
    public PbABCKeyboard mPbABCKeyboardTxmm;


    public PbDigitKeyboard mPbDigitKeyboard;
    public PbDigitKeyboard mPbDigitKeyboardZh;
    public PbDigitKeyboard mPbDigitKeyboardYzm;
    public PbDigitKeyboard mPbDigitKeyboardTxmm;

    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private RelativeLayout contentLayout2;

    private View rootView;
    /**
     * Vertical scroll offsets for bottomLayout2, read by loginTask and layoutRunnable.
     */
    private int previousUserIndex;
    private int currentUserIndex;
    private EditText currentEditText;
    private boolean keyboardShowing = false;
    /**
     * Null until the first key lands in an empty padPwdEdit. The delete keys call
     * password.length() whenever the field has text, so it must be non-null by then.
     */
    private String password;
    /**
     * Read only when a key is typed. Flipping it changes how later characters show, not the ones
     * already in padPwdEdit.
     */
    private boolean passwordVisible = false;
    private EditText padPwdEdit;
    private EditText accountEdit;
    private EditText verifyCodeInput;
    private EditText commPasswordEdit;

    /**
     * 1 * 1000 evaluates to 1000.
     */
    private final int debounceDelay = 1 * 1000;
    /**
     * Scrolls bottomLayout2 to y = previousUserIndex, with x held at 0.
     */
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            bottomLayout2.scrollTo(0, previousUserIndex);
        }
    };

    /**
     * Clears previousUserIndex and currentEditText before scrolling to currentUserIndex. Because
     * of that reset, a loginTask that runs afterwards scrolls back to the top (y = 0).
     */
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            previousUserIndex = 0;
            currentEditText = null;
            bottomLayout2.scrollTo(0, currentUserIndex);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restart.
     */
    public PbTradeLoginFragment() {
    }

    // password: the field shows "●" masks unless visible, the real text is kept in password
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        // Every key from padPwdEdit's three keyboards arrives here. Typed keys are only ever
        // appended at the end: the caret is moved to the end after each change and the insert
        // point is never read, unlike the other three listeners.
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Every id listed here types its button's label. With masking on, one "●" is added per
            // press whatever the label's length, while password receives the whole label.
            if (id == R.id.digit_btn_fx || id == R.id.digit_btn_mh
                    || id == R.id.digit_btn_th || id == R.id.digit_btn_wh
                    || id == R.id.digit_btn_aide || id == R.id.digit_btn_stop
                    || id == R.id.digit_btn_comma || id == R.id.digit_btn_0
                    || id == R.id.digit_btn_1 || id == R.id.digit_btn_2
                    || id == R.id.digit_btn_3 || id == R.id.digit_btn_4
                    || id == R.id.digit_btn_5 || id == R.id.digit_btn_6
                    || id == R.id.digit_btn_7 || id == R.id.digit_btn_8
                    || id == R.id.digit_btn_9) {
                String keyString = ((Button) view).getText().toString();
                // An empty field restarts password from this key and drops anything left in it.
                // Example, masked: empty field, key "7" gives field "●" and password "7".
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString ;
                    if (!passwordVisible) {
                        padPwdEdit.setText("●");
                    } else {
                        padPwdEdit.setText(keyString);
                    }
                    padPwdEdit.setSelection(padPwdEdit.getText().length());
                } else {
                    // Example, masked: field "●●" and password "12", then key "3" gives field
                    // "●●●" and password "123". With passwordVisible set, the field would show
                    // "123" instead.
                    if (keyString != null) {
                        String psw = padPwdEdit.getText().toString();
                        if (!passwordVisible) {
                            psw += "●";
                        } else {
                            psw += keyString;
                        }
                        password += keyString;
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    }
                }
            } else if (id == R.id.digit_btn_finish) {
                // Dismissed without a null check, so the digit keyboard raising this click must be
                // the one held in mPbDigitKeyboard. The same holds for the symbol and letter
                // finish keys below.
                mPbDigitKeyboard.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboard.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboard.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Delete trims the last character from both the field and password, keeping them
                // in step. Example: field "●●●" and password "123" become "●●" and "12".
                if (padPwdEdit.getText().length() > 0) {
                    String psw = padPwdEdit.getText().toString();
                    psw = psw.substring(0, psw.length() - 1);
                    // If password is already empty while the field still has text, the field is
                    // cleared outright instead of trimmed.
                    if (password.length() > 0) {
                        password = password.substring(0, password.length() - 1);
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    } else {
                        padPwdEdit.setText("");
                    }
                }
            } else if (id == R.id.fh_btn_delete) {//删除键
                // Same trim as the digit delete key, for the symbol keyboard's delete id.
                if (padPwdEdit.getText().length() > 0) {
                    String psw = padPwdEdit.getText().toString();
                    psw = psw.substring(0, psw.length() - 1);
                    if (password.length() > 0) {
                        password = password.substring(0, password.length() - 1);
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    } else {
                        padPwdEdit.setText("");
                    }
                }
            } else if (id == R.id.zm_btn_delete) {//删除键
                // Same trim, for the letter keyboard's delete id.
                if (padPwdEdit.getText().length() > 0) {
                    String psw = padPwdEdit.getText().toString();
                    psw = psw.substring(0, psw.length() - 1);
                    if (password.length() > 0) {
                        password = password.substring(0, password.length() - 1);
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    } else {
                        padPwdEdit.setText("");
                    }
                }
            } else if (id == R.id.digit_btn_abc) {//字母键盘
                // The current keyboard is hidden first, so at most one of this field's keyboards
                // is on screen at a time. The target is built once with this listener and
                // padPwdEdit, then handed the field again through ResetKeyboard on later switches.
                if (mPbDigitKeyboard != null) {
                    mPbDigitKeyboard.dismiss();
                }
                if (mPbABCKeyboard == null) {
                    mPbABCKeyboard = new PbABCKeyboard(mActivity, confirmClickListener, padPwdEdit);
                    attachKeyboardListener(mPbABCKeyboard);
                } else {
                    mPbABCKeyboard.ResetKeyboard(padPwdEdit);
                }
                // These flags are reapplied on every show because the instance may be reused. The
                // keyboard stays non-focusable so the field underneath keeps input focus.
                mPbABCKeyboard.setOutsideTouchable(true);
                mPbABCKeyboard.setFocusable(false);
                // Anchored to llayout_trade_login, pinned to the bottom edge and centred
                // horizontally, with no offset.
                mPbABCKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_ABC) {
                // The fh ids come from PbSymbolKeyboard and the zm ids from PbABCKeyboard, as the
                // finish and switch branches show. This branch goes from symbols back to letters.
                if (mPbSymbolKeyboard != null) {
                    mPbSymbolKeyboard.dismiss();
                }
                if (mPbABCKeyboard == null) {
                    mPbABCKeyboard = new PbABCKeyboard(mActivity,
                            confirmClickListener, padPwdEdit);
                    attachKeyboardListener(mPbABCKeyboard);
                } else {
                    mPbABCKeyboard.ResetKeyboard(padPwdEdit);
                }
                mPbABCKeyboard.setOutsideTouchable(true);
                mPbABCKeyboard.setFocusable(false);
                mPbABCKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_ABC) {
                // btn_zm_ABC, pressed on the letter keyboard, opens the symbol keyboard. The
                // letter keyboard reaches digits through btn_zm_123 instead.
                if (mPbABCKeyboard != null) {
                    mPbABCKeyboard.dismiss();
                }
                if (mPbSymbolKeyboard == null) {
                    mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity,
                            confirmClickListener, padPwdEdit);
                    attachKeyboardListener(mPbSymbolKeyboard);
                } else {
                    mPbSymbolKeyboard.ResetKeyboard(padPwdEdit);
                }
                mPbSymbolKeyboard.setOutsideTouchable(true);
                mPbSymbolKeyboard.setFocusable(false);
                mPbSymbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_add) {
                // digit_btn_add opens the symbol keyboard from the digit keyboard.
                if (mPbDigitKeyboard != null) {
                    mPbDigitKeyboard.dismiss();
                }
                if (mPbSymbolKeyboard == null) {
                    mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity,
                            confirmClickListener, padPwdEdit);
                    attachKeyboardListener(mPbSymbolKeyboard);
                } else {
                    mPbSymbolKeyboard.ResetKeyboard(padPwdEdit);
                }
                mPbSymbolKeyboard.setOutsideTouchable(true);
                mPbSymbolKeyboard.setFocusable(false);
                mPbSymbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_123) {//数字键盘
                // Back to digits from the letter keyboard. btn_fh_123 below does the same from the
                // symbol keyboard.
                if (mPbABCKeyboard != null) {
                    mPbABCKeyboard.dismiss();
                }
                if (mPbDigitKeyboard == null) {
                    mPbDigitKeyboard = new PbDigitKeyboard(mActivity,
                            confirmClickListener, padPwdEdit);
                    attachKeyboardListener(mPbDigitKeyboard);
                } else {
                    mPbDigitKeyboard.ResetKeyboard(padPwdEdit);
                }
                mPbDigitKeyboard.setOutsideTouchable(true);
                mPbDigitKeyboard.setFocusable(false);
                mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_123) {//数字键盘
                if (mPbSymbolKeyboard != null) {
                    mPbSymbolKeyboard.dismiss();
                }
                if (mPbDigitKeyboard == null) {
                    mPbDigitKeyboard = new PbDigitKeyboard(mActivity,
                            confirmClickListener, padPwdEdit);
                    attachKeyboardListener(mPbDigitKeyboard);
                } else {
                    mPbDigitKeyboard.ResetKeyboard(padPwdEdit);
                }
                mPbDigitKeyboard.setOutsideTouchable(true);
                mPbDigitKeyboard.setFocusable(false);
                mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
                String keyString = " ";
                // Space follows the same append and mask rules as a printed key: one "●" when
                // masked, and a real space added to password either way.
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString;
                    if (!passwordVisible) {
                        padPwdEdit.setText("●");
                    } else {
                        padPwdEdit.setText(keyString);
                    }
                    padPwdEdit.setSelection(padPwdEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = padPwdEdit.getText().toString();
                        if (!passwordVisible) {
                            psw += "●";
                        } else {
                            psw += keyString;
                        }
                        password += keyString;
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    }
                }
            } else if (id == R.id.fh_btn_space) {
                //符号键盘空格键
                String keyString = " ";
                // Same handling as the digit keyboard's space, for the symbol keyboard.
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString;
                    if (!passwordVisible) {
                        padPwdEdit.setText("●");
                    } else {
                        padPwdEdit.setText(keyString);
                    }
                    padPwdEdit.setSelection(padPwdEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = padPwdEdit.getText().toString();
                        if (!passwordVisible) {
                            psw += "●";
                        } else {
                            psw += keyString;
                        }
                        password += keyString;
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());

                    }
                }
            } else if (id == R.id.zm_btn_space) {
                //字母键盘空格键
                String keyString = " ";
                // Same handling, for the letter keyboard.
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString;
                    if (!passwordVisible) {
                        padPwdEdit.setText("●");
                    } else {
                        padPwdEdit.setText(keyString);
                    }
                    padPwdEdit.setSelection(padPwdEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = padPwdEdit.getText().toString();
                        if (!passwordVisible) {
                            psw += "●";
                        } else {
                            psw += keyString;
                        }
                        password += keyString;
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    }
                }
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                // Letter keys type their label, so upper or lower case comes from whatever the
                // button currently shows.
                String keyString = ((Button) view).getText().toString();
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString;
                    if (!passwordVisible) {
                        padPwdEdit.setText("●");
                    } else {
                        padPwdEdit.setText(keyString);
                    }
                    padPwdEdit.setSelection(padPwdEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = padPwdEdit.getText().toString();
                        if (!passwordVisible) {
                            psw += "●";
                        } else {
                            psw += keyString;
                        }
                        password += keyString;
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    }
                }
            } else if (id == R.id.btn_fh_a || id == R.id.btn_fh_b
                    || id == R.id.btn_fh_c
                    || id == R.id.btn_fh_d
                    || id == R.id.btn_fh_e
                    || id == R.id.btn_fh_f
                    || id == R.id.btn_fh_g
                    || id == R.id.btn_fh_h
                    || id == R.id.btn_fh_i
                    || id == R.id.btn_fh_j
                    || id == R.id.btn_fh_k
                    || id == R.id.btn_fh_l
                    || id == R.id.btn_fh_m
                    || id == R.id.btn_fh_n
                    || id == R.id.btn_fh_o
                    || id == R.id.btn_fh_p
                    || id == R.id.btn_fh_q
                    || id == R.id.btn_fh_r
                    || id == R.id.btn_fh_s
                    || id == R.id.btn_fh_t
                    || id == R.id.btn_fh_u
                    || id == R.id.btn_fh_v
                    || id == R.id.btn_fh_w
                    || id == R.id.btn_fh_x
                    || id == R.id.btn_fh_y
                    || id == R.id.btn_fh_z) {
                // Keys with btn_fh_a through btn_fh_z ids type their own label, not the letter in
                // the id.
                String keyString = ((Button) view).getText().toString();
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString;
                    if (!passwordVisible) {
                        padPwdEdit.setText("●");
                    } else {
                        padPwdEdit.setText(keyString);
                    }
                    padPwdEdit.setSelection(padPwdEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = padPwdEdit.getText().toString();
                        if (!passwordVisible) {
                            psw += "●";
                        } else {
                            psw += keyString;
                        }
                        password += keyString;
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    }
                }
            } else if (id == R.id.btn_fh_1 || id == R.id.btn_fh_2) {
                // btn_fh_1 and btn_fh_2 take the same path as the other symbol keys.
                String keyString = ((Button) view).getText().toString();
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString;
                    if (!passwordVisible) {
                        padPwdEdit.setText("●");
                    } else {
                        padPwdEdit.setText(keyString);
                    }
                    padPwdEdit.setSelection(padPwdEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = padPwdEdit.getText().toString();
                        if (!passwordVisible) {
                            psw += "●";
                        } else {
                            psw += keyString;
                        }
                        password += keyString;
                        padPwdEdit.setText(psw);
                        padPwdEdit.setSelection(padPwdEdit.getText().length());
                    }
                }
            }
        }
    };

    private View.OnClickListener accountKeyListener = new View.OnClickListener() {
        // accountEdit holds plain text. Keys are inserted at the caret rather than only at the
        // end, and no separate copy of the text is kept.
        @Override
        public void onClick(View view) {
            // account
            int id = view.getId();
            if (id == R.id.digit_btn_fx || id == R.id.digit_btn_mh
                    || id == R.id.digit_btn_th || id == R.id.digit_btn_wh
                    || id == R.id.digit_btn_aide || id == R.id.digit_btn_stop
                    || id == R.id.digit_btn_comma || id == R.id.digit_btn_0
                    || id == R.id.digit_btn_1 || id == R.id.digit_btn_2
                    || id == R.id.digit_btn_3 || id == R.id.digit_btn_4
                    || id == R.id.digit_btn_5 || id == R.id.digit_btn_6
                    || id == R.id.digit_btn_7 || id == R.id.digit_btn_8
                    || id == R.id.digit_btn_9) {
                String keyString = ((Button) view).getText().toString();
                // An empty field needs no insert point: the key becomes the whole text and the
                // caret goes to the end.
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        // The insert goes at the selection start. With a range selected, the
                        // selected text stays and the key goes in before it. Example: "1234" with
                        // the caret at 2 and key "9" gives "12934".
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        // The caret is set explicitly after setText, one place past the insert
                        // point (3 in the example above). This lands just after the new text when
                        // the label is a single character.
                        Selection.setSelection(accountEdit.getText(),
                                selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.digit_btn_finish) {
                // Dismissed without a null check, so mPbDigitKeyboardZh must hold the keyboard
                // raising this click.
                mPbDigitKeyboardZh.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardZh.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardZh.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Removes the character before the caret. Example: "12934" with the caret at 3
                // gives "1234" with the caret at 2. With the caret at 0 nothing changes.
                if (accountEdit.getText().length() > 0) {
                    String psw = accountEdit.getText().toString();
                    int selectionStartPos = accountEdit.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        accountEdit.setText(sb.toString());
                        Selection.setSelection(accountEdit.getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.fh_btn_delete) {//删除键
                // Same as the digit delete, for the symbol keyboard's delete id.
                if (accountEdit.getText().length() > 0) {
                    String psw = accountEdit.getText().toString();
                    int selectionStartPos = accountEdit.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        accountEdit.setText(sb.toString());
                        Selection.setSelection(accountEdit.getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.zm_btn_delete) {//删除键
                // Same as the digit delete, for the letter keyboard's delete id.
                if (accountEdit.getText().length() > 0) {
                    String psw = accountEdit.getText().toString();
                    int selectionStartPos = accountEdit.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        accountEdit.setText(sb.toString());
                        Selection.setSelection(accountEdit.getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.digit_btn_abc) {//字母键盘
                // Same switching scheme as the padPwdEdit listener, but every keyboard here is
                // built with accountKeyListener and accountEdit, so its keys come back to this
                // listener.
                if (mPbDigitKeyboardZh != null) {
                    mPbDigitKeyboardZh.dismiss();
                }
                if (mPbABCKeyboardZh == null) {
                    mPbABCKeyboardZh = new PbABCKeyboard(mActivity,
                            accountKeyListener, accountEdit);
                    attachKeyboardListener(mPbABCKeyboardZh);
                } else {
                    mPbABCKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbABCKeyboardZh.setOutsideTouchable(true);
                mPbABCKeyboardZh.setFocusable(false);
                mPbABCKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_ABC) {
                if (mPbSymbolKeyboardZh != null) {
                    mPbSymbolKeyboardZh.dismiss();
                }
                if (mPbABCKeyboardZh == null) {
                    mPbABCKeyboardZh = new PbABCKeyboard(mActivity,
                            accountKeyListener, accountEdit);
                    attachKeyboardListener(mPbABCKeyboardZh);
                } else {
                    mPbABCKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbABCKeyboardZh.setOutsideTouchable(true);
                mPbABCKeyboardZh.setFocusable(false);
                mPbABCKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_ABC) {
                if (mPbABCKeyboardZh != null) {
                    mPbABCKeyboardZh.dismiss();
                }
                if (mPbSymbolKeyboardZh == null) {
                    mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity,
                            accountKeyListener, accountEdit);
                    attachKeyboardListener(mPbSymbolKeyboardZh);
                } else {
                    mPbSymbolKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbSymbolKeyboardZh.setOutsideTouchable(true);
                mPbSymbolKeyboardZh.setFocusable(false);
                mPbSymbolKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_add) {
                if (mPbDigitKeyboardZh != null) {
                    mPbDigitKeyboardZh.dismiss();
                }
                if (mPbSymbolKeyboardZh == null) {
                    mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity,
                            accountKeyListener, accountEdit);
                    attachKeyboardListener(mPbSymbolKeyboardZh);
                } else {
                    mPbSymbolKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbSymbolKeyboardZh.setOutsideTouchable(true);
                mPbSymbolKeyboardZh.setFocusable(false);
                mPbSymbolKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_123) {//数字键盘
                if (mPbABCKeyboardZh != null) {
                    mPbABCKeyboardZh.dismiss();
                }
                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,
                            accountKeyListener, accountEdit);
                    attachKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                mPbDigitKeyboardZh.setFocusable(false);
                mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_123) {//数字键盘
                if (mPbSymbolKeyboardZh != null) {
                    mPbSymbolKeyboardZh.dismiss();
                }
                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,
                            accountKeyListener, accountEdit);
                    attachKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                mPbDigitKeyboardZh.setFocusable(false);
                mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
                String keyString = " ";
                // Space goes in at the caret like any other key. Example: "ab" with the caret at 1
                // gives "a b" with the caret at 2.
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(accountEdit
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(accountEdit
                                    .getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.fh_btn_space) {
                //符号键盘空格键
                String keyString = " ";
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(accountEdit
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(accountEdit.getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.zm_btn_space) {
                //字母键盘空格键
                String keyString = " ";
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(accountEdit
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(accountEdit
                                    .getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                // Letter keys insert their label at the caret, exactly as the digit keys do.
                String keyString = ((Button) view).getText().toString();
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        Selection.setSelection(accountEdit
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.btn_fh_a || id == R.id.btn_fh_b
                    || id == R.id.btn_fh_c
                    || id == R.id.btn_fh_d
                    || id == R.id.btn_fh_e
                    || id == R.id.btn_fh_f
                    || id == R.id.btn_fh_g
                    || id == R.id.btn_fh_h
                    || id == R.id.btn_fh_i
                    || id == R.id.btn_fh_j
                    || id == R.id.btn_fh_k
                    || id == R.id.btn_fh_l
                    || id == R.id.btn_fh_m
                    || id == R.id.btn_fh_n
                    || id == R.id.btn_fh_o
                    || id == R.id.btn_fh_p
                    || id == R.id.btn_fh_q
                    || id == R.id.btn_fh_r
                    || id == R.id.btn_fh_s
                    || id == R.id.btn_fh_t
                    || id == R.id.btn_fh_u
                    || id == R.id.btn_fh_v
                    || id == R.id.btn_fh_w
                    || id == R.id.btn_fh_x
                    || id == R.id.btn_fh_y
                    || id == R.id.btn_fh_z) {
                String keyString = ((Button) view).getText().toString();
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        Selection.setSelection(accountEdit
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.btn_fh_1 || id == R.id.btn_fh_2) {
                String keyString = ((Button) view).getText().toString();
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        Selection.setSelection(accountEdit
                                .getText(), selectionStartPos + 1);
                    }
                }
            }
        }
    };

    private View.OnClickListener checkCodeKeyListener = new View.OnClickListener() {
        // Same caret-insert rules as accountEdit, applied to verifyCodeInput and the Yzm
        // keyboards.
        @Override
        public void onClick(View view) {
            // verification code
            int id = view.getId();
            if (id == R.id.digit_btn_fx || id == R.id.digit_btn_mh
                    || id == R.id.digit_btn_th || id == R.id.digit_btn_wh
                    || id == R.id.digit_btn_aide || id == R.id.digit_btn_stop
                    || id == R.id.digit_btn_comma || id == R.id.digit_btn_0
                    || id == R.id.digit_btn_1 || id == R.id.digit_btn_2
                    || id == R.id.digit_btn_3 || id == R.id.digit_btn_4
                    || id == R.id.digit_btn_5 || id == R.id.digit_btn_6
                    || id == R.id.digit_btn_7 || id == R.id.digit_btn_8
                    || id == R.id.digit_btn_9) {
                String keyString = ((Button) view).getText().toString();
                // Example: "123" with the caret at 3 and key "4" gives "1234" with the caret at 4.
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(keyString);
                    verifyCodeInput.setSelection(verifyCodeInput.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = verifyCodeInput.getText().toString();
                        int selectionStartPos = verifyCodeInput.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        verifyCodeInput.setText(sb.toString());
                        Selection.setSelection(verifyCodeInput
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.digit_btn_finish) {
                // Dismissed without a null check, so mPbDigitKeyboardYzm must hold the keyboard
                // raising this click.
                mPbDigitKeyboardYzm.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardYzm.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardYzm.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Removes the character before the caret. With the caret at 0 nothing changes.
                if (verifyCodeInput.getText().length() > 0) {
                    String psw = verifyCodeInput.getText().toString();
                    int selectionStartPos = verifyCodeInput.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        verifyCodeInput.setText(sb.toString());
                        Selection.setSelection(verifyCodeInput
                                .getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.fh_btn_delete) {//删除键
                if (verifyCodeInput.getText().length() > 0) {
                    String psw = verifyCodeInput.getText().toString();
                    int selectionStartPos = verifyCodeInput.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        verifyCodeInput.setText(sb.toString());
                        Selection.setSelection(verifyCodeInput.getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.zm_btn_delete) {//删除键
                if (verifyCodeInput.getText().length() > 0) {
                    String psw = verifyCodeInput.getText().toString();
                    int selectionStartPos = verifyCodeInput.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        verifyCodeInput.setText(sb.toString());
                        Selection.setSelection(verifyCodeInput.getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.digit_btn_abc) {//字母键盘
                // Every Yzm keyboard is built with checkCodeKeyListener and verifyCodeInput, so
                // its keys come back here.
                if (mPbDigitKeyboardYzm != null) {
                    mPbDigitKeyboardYzm.dismiss();
                }
                if (mPbABCKeyboardYzm == null) {
                    mPbABCKeyboardYzm = new PbABCKeyboard(mActivity,
                            checkCodeKeyListener, verifyCodeInput);
                    attachKeyboardListener(mPbABCKeyboardYzm);
                } else {
                    mPbABCKeyboardYzm.ResetKeyboard(verifyCodeInput);
                }
                mPbABCKeyboardYzm.setOutsideTouchable(true);
                mPbABCKeyboardYzm.setFocusable(false);
                mPbABCKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_ABC) {
                if (mPbSymbolKeyboardYzm != null) {
                    mPbSymbolKeyboardYzm.dismiss();
                }
                if (mPbABCKeyboardYzm == null) {
                    mPbABCKeyboardYzm = new PbABCKeyboard(mActivity,
                            checkCodeKeyListener, verifyCodeInput);
                    attachKeyboardListener(mPbABCKeyboardYzm);
                } else {
                    mPbABCKeyboardYzm.ResetKeyboard(verifyCodeInput);
                }
                mPbABCKeyboardYzm.setOutsideTouchable(true);
                mPbABCKeyboardYzm.setFocusable(false);
                mPbABCKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_ABC) {
                if (mPbABCKeyboardYzm != null) {
                    mPbABCKeyboardYzm.dismiss();
                }
                if (mPbSymbolKeyboardYzm == null) {
                    mPbSymbolKeyboardYzm = new PbSymbolKeyboard(mActivity,
                            checkCodeKeyListener, verifyCodeInput);
                    attachKeyboardListener(mPbSymbolKeyboardYzm);
                } else {
                    mPbSymbolKeyboardYzm.ResetKeyboard(verifyCodeInput);
                }
                mPbSymbolKeyboardYzm.setOutsideTouchable(true);
                mPbSymbolKeyboardYzm.setFocusable(false);
                mPbSymbolKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_add) {
                if (mPbDigitKeyboardYzm != null) {
                    mPbDigitKeyboardYzm.dismiss();
                }
                if (mPbSymbolKeyboardYzm == null) {
                    mPbSymbolKeyboardYzm = new PbSymbolKeyboard(mActivity,
                            checkCodeKeyListener, verifyCodeInput);
                    attachKeyboardListener(mPbSymbolKeyboardYzm);
                } else {
                    mPbSymbolKeyboardYzm.ResetKeyboard(verifyCodeInput);
                }
                mPbSymbolKeyboardYzm.setOutsideTouchable(true);
                mPbSymbolKeyboardYzm.setFocusable(false);
                mPbSymbolKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_123) {//数字键盘
                if (mPbABCKeyboardYzm != null) {
                    mPbABCKeyboardYzm.dismiss();
                }
                if (mPbDigitKeyboardYzm == null) {
                    mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity,
                            checkCodeKeyListener, verifyCodeInput);
                    attachKeyboardListener(mPbDigitKeyboardYzm);
                } else {
                    mPbDigitKeyboardYzm.ResetKeyboard(verifyCodeInput);
                }
                mPbDigitKeyboardYzm.setOutsideTouchable(true);
                mPbDigitKeyboardYzm.setFocusable(false);
                mPbDigitKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_123) {//数字键盘
                if (mPbSymbolKeyboardYzm != null) {
                    mPbSymbolKeyboardYzm.dismiss();
                }
                if (mPbDigitKeyboardYzm == null) {
                    mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity,
                            checkCodeKeyListener, verifyCodeInput);
                    attachKeyboardListener(mPbDigitKeyboardYzm);
                } else {
                    mPbDigitKeyboardYzm.ResetKeyboard(verifyCodeInput);
                }
                mPbDigitKeyboardYzm.setOutsideTouchable(true);
                mPbDigitKeyboardYzm.setFocusable(false);
                mPbDigitKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
                String keyString = " ";
                // Space is inserted at the caret like the other keys.
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(keyString);
                    verifyCodeInput.setSelection(verifyCodeInput.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = verifyCodeInput.getText().toString();
                        int selectionStartPos = verifyCodeInput.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        verifyCodeInput.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(verifyCodeInput
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(verifyCodeInput
                                    .getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.fh_btn_space) {
                //符号键盘空格键
                String keyString = " ";
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(keyString);
                    verifyCodeInput.setSelection(verifyCodeInput.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = verifyCodeInput.getText().toString();
                        int selectionStartPos = verifyCodeInput.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        verifyCodeInput.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(verifyCodeInput
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(verifyCodeInput.getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.zm_btn_space) {
                //字母键盘空格键
                String keyString = " ";
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(keyString);
                    verifyCodeInput.setSelection(verifyCodeInput.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = verifyCodeInput.getText().toString();
                        int selectionStartPos = verifyCodeInput.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        verifyCodeInput.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(verifyCodeInput
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(verifyCodeInput.getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                // Letter keys insert their label at the caret.
                String keyString = ((Button) view).getText().toString();
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(keyString);
                    verifyCodeInput.setSelection(verifyCodeInput.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = verifyCodeInput.getText().toString();
                        int selectionStartPos = verifyCodeInput.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        verifyCodeInput.setText(sb.toString());
                        Selection.setSelection(verifyCodeInput
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.btn_fh_a || id == R.id.btn_fh_b
                    || id == R.id.btn_fh_c
                    || id == R.id.btn_fh_d
                    || id == R.id.btn_fh_e
                    || id == R.id.btn_fh_f
                    || id == R.id.btn_fh_g
                    || id == R.id.btn_fh_h
                    || id == R.id.btn_fh_i
                    || id == R.id.btn_fh_j
                    || id == R.id.btn_fh_k
                    || id == R.id.btn_fh_l
                    || id == R.id.btn_fh_m
                    || id == R.id.btn_fh_n
                    || id == R.id.btn_fh_o
                    || id == R.id.btn_fh_p
                    || id == R.id.btn_fh_q
                    || id == R.id.btn_fh_r
                    || id == R.id.btn_fh_s
                    || id == R.id.btn_fh_t
                    || id == R.id.btn_fh_u
                    || id == R.id.btn_fh_v
                    || id == R.id.btn_fh_w
                    || id == R.id.btn_fh_x
                    || id == R.id.btn_fh_y
                    || id == R.id.btn_fh_z) {
                String keyString = ((Button) view).getText().toString();
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(keyString);
                    verifyCodeInput.setSelection(verifyCodeInput.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = verifyCodeInput.getText().toString();
                        int selectionStartPos = verifyCodeInput.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        verifyCodeInput.setText(sb.toString());
                        Selection.setSelection(verifyCodeInput
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.btn_fh_1 || id == R.id.btn_fh_2) {
                String keyString = ((Button) view).getText().toString();
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(keyString);
                    verifyCodeInput.setSelection(verifyCodeInput.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = verifyCodeInput.getText().toString();
                        int selectionStartPos = verifyCodeInput.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        verifyCodeInput.setText(sb.toString());
                        Selection.setSelection(verifyCodeInput
                                .getText(), selectionStartPos + 1);
                    }
                }
            }
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        // Same caret-insert rules, applied to commPasswordEdit and the Txmm keyboards. Unlike
        // padPwdEdit, this field holds the real text and nothing is masked here.
        @Override
        public void onClick(View view) {
            // comm_password
            int id = view.getId();
            if (id == R.id.digit_btn_fx || id == R.id.digit_btn_mh
                    || id == R.id.digit_btn_th || id == R.id.digit_btn_wh
                    || id == R.id.digit_btn_aide || id == R.id.digit_btn_stop
                    || id == R.id.digit_btn_comma || id == R.id.digit_btn_0
                    || id == R.id.digit_btn_1 || id == R.id.digit_btn_2
                    || id == R.id.digit_btn_3 || id == R.id.digit_btn_4
                    || id == R.id.digit_btn_5 || id == R.id.digit_btn_6
                    || id == R.id.digit_btn_7 || id == R.id.digit_btn_8
                    || id == R.id.digit_btn_9) {
                String keyString = ((Button) view).getText().toString();
                // Example: "ab" with the caret at 1 and key "x" gives "axb" with the caret at 2.
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(keyString);
                    commPasswordEdit.setSelection(commPasswordEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = commPasswordEdit.getText().toString();
                        int selectionStartPos = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.digit_btn_finish) {
                // Dismissed without a null check, so mPbDigitKeyboardTxmm must hold the keyboard
                // raising this click.
                mPbDigitKeyboardTxmm.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardTxmm.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardTxmm.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Removes the character before the caret. Example: "axb" with the caret at 2 gives
                // "ab" with the caret at 1. With the caret at 0 nothing changes.
                if (commPasswordEdit.getText().length() > 0) {
                    String psw = commPasswordEdit.getText().toString();
                    int selectionStartPos = commPasswordEdit.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit
                                .getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.fh_btn_delete) {//删除键
                if (commPasswordEdit.getText().length() > 0) {
                    String psw = commPasswordEdit.getText().toString();
                    int selectionStartPos = commPasswordEdit.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit
                                .getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.zm_btn_delete) {//删除键
                if (commPasswordEdit.getText().length() > 0) {
                    String psw = commPasswordEdit.getText().toString();
                    int selectionStartPos = commPasswordEdit.getSelectionStart();
                    if (selectionStartPos > 0) {
                        StringBuffer sb = new StringBuffer(psw);
                        sb = sb.delete(selectionStartPos - 1, selectionStartPos);
                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit
                                .getText(), selectionStartPos - 1);
                    }
                }
            } else if (id == R.id.digit_btn_abc) {//字母键盘
                // Every Txmm keyboard is built with clearClickListener and commPasswordEdit, so
                // its keys come back here.
                if (mPbDigitKeyboardTxmm != null) {
                    mPbDigitKeyboardTxmm.dismiss();
                }
                if (mPbABCKeyboardTxmm == null) {
                    mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity,
                            clearClickListener, commPasswordEdit);
                    attachKeyboardListener(mPbABCKeyboardTxmm);
                } else {
                    mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbABCKeyboardTxmm.setOutsideTouchable(true);
                mPbABCKeyboardTxmm.setFocusable(false);
                mPbABCKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_ABC) {
                if (mPbSymbolKeyboardTxmm != null) {
                    mPbSymbolKeyboardTxmm.dismiss();
                }
                if (mPbABCKeyboardTxmm == null) {
                    mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity,
                            clearClickListener, commPasswordEdit);
                    attachKeyboardListener(mPbABCKeyboardTxmm);
                } else {
                    mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbABCKeyboardTxmm.setOutsideTouchable(true);
                mPbABCKeyboardTxmm.setFocusable(false);
                mPbABCKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_ABC) {
                if (mPbABCKeyboardTxmm != null) {
                    mPbABCKeyboardTxmm.dismiss();
                }
                if (mPbSymbolKeyboardTxmm == null) {
                    mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity,
                            clearClickListener, commPasswordEdit);
                    attachKeyboardListener(mPbSymbolKeyboardTxmm);
                } else {
                    mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                mPbSymbolKeyboardTxmm.setFocusable(false);
                mPbSymbolKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_add) {
                if (mPbDigitKeyboardTxmm != null) {
                    mPbDigitKeyboardTxmm.dismiss();
                }
                if (mPbSymbolKeyboardTxmm == null) {
                    mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity,
                            clearClickListener, commPasswordEdit);
                    attachKeyboardListener(mPbSymbolKeyboardTxmm);
                } else {
                    mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                mPbSymbolKeyboardTxmm.setFocusable(false);
                mPbSymbolKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_123) {//数字键盘
                if (mPbABCKeyboardTxmm != null) {
                    mPbABCKeyboardTxmm.dismiss();
                }
                if (mPbDigitKeyboardTxmm == null) {
                    mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity,
                            clearClickListener, commPasswordEdit);
                    attachKeyboardListener(mPbDigitKeyboardTxmm);
                } else {
                    mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                mPbDigitKeyboardTxmm.setFocusable(false);
                mPbDigitKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_123) {//数字键盘
                if (mPbSymbolKeyboardTxmm != null) {
                    mPbSymbolKeyboardTxmm.dismiss();
                }
                if (mPbDigitKeyboardTxmm == null) {
                    mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity,
                            clearClickListener, commPasswordEdit);
                    attachKeyboardListener(mPbDigitKeyboardTxmm);
                } else {
                    mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                mPbDigitKeyboardTxmm.setFocusable(false);
                mPbDigitKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
                String keyString = " ";
                // Space is inserted at the caret like the other keys.
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(keyString);
                    commPasswordEdit.setSelection(commPasswordEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = commPasswordEdit.getText().toString();
                        int selectionStartPos = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        commPasswordEdit.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(commPasswordEdit
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(commPasswordEdit
                                    .getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.fh_btn_space) {
                //符号键盘空格键
                String keyString = " ";
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(keyString);
                    commPasswordEdit.setSelection(commPasswordEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = commPasswordEdit.getText().toString();
                        int selectionStartPos = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        commPasswordEdit.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(commPasswordEdit
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(commPasswordEdit
                                    .getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.zm_btn_space) {
                //字母键盘空格键
                String keyString = " ";
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(keyString);
                    commPasswordEdit.setSelection(commPasswordEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = commPasswordEdit.getText().toString();
                        int selectionStartPos = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        commPasswordEdit.setText(sb.toString());
                        if (keyString.equals("")) {
                            Selection.setSelection(commPasswordEdit
                                    .getText(), selectionStartPos);
                        } else {
                            Selection.setSelection(commPasswordEdit
                                    .getText(), selectionStartPos + 1);
                        }
                    }
                }
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                String keyString = ((Button) view).getText().toString();
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(keyString);
                    commPasswordEdit.setSelection(commPasswordEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = commPasswordEdit.getText().toString();
                        int selectionStartPos = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.btn_fh_a || id == R.id.btn_fh_b
                    || id == R.id.btn_fh_c
                    || id == R.id.btn_fh_d
                    || id == R.id.btn_fh_e
                    || id == R.id.btn_fh_f
                    || id == R.id.btn_fh_g
                    || id == R.id.btn_fh_h
                    || id == R.id.btn_fh_i
                    || id == R.id.btn_fh_j
                    || id == R.id.btn_fh_k
                    || id == R.id.btn_fh_l
                    || id == R.id.btn_fh_m
                    || id == R.id.btn_fh_n
                    || id == R.id.btn_fh_o
                    || id == R.id.btn_fh_p
                    || id == R.id.btn_fh_q
                    || id == R.id.btn_fh_r
                    || id == R.id.btn_fh_s
                    || id == R.id.btn_fh_t
                    || id == R.id.btn_fh_u
                    || id == R.id.btn_fh_v
                    || id == R.id.btn_fh_w
                    || id == R.id.btn_fh_x
                    || id == R.id.btn_fh_y
                    || id == R.id.btn_fh_z) {
                String keyString = ((Button) view).getText().toString();
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(keyString);
                    commPasswordEdit.setSelection(commPasswordEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = commPasswordEdit.getText().toString();
                        int selectionStartPos = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit
                                .getText(), selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.btn_fh_1 || id == R.id.btn_fh_2) {
                String keyString = ((Button) view).getText().toString();
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(keyString);
                    commPasswordEdit.setSelection(commPasswordEdit.getText()
                            .length());
                } else {
                    if (keyString != null) {
                        String psw = commPasswordEdit.getText().toString();
                        int selectionStartPos = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit
                                .getText(), selectionStartPos + 1);
                    }
                }
            }
        }
    };

    /**
     * Forwards every click to handleViewClick.
     */
    private View.OnClickListener viewClickListener = view -> handleViewClick(view);
}
