/*
 * Runs the trade login page: the user picks a login type and server node from the trade speed
 * config file, then types an account, a password, and optionally a verify code and a communication
 * password, all through in-app popup keyboards instead of the system one. login() validates the
 * inputs and gathers device info, either through a callback or on a worker thread, then posts back
 * to messageHandler. doLogin2 then calls startUserLogin, whose native call runs on its own thread
 * and stores the connection id in currentCid. Replies arrive on messageHandler, and
 * handleLoginResult stores the user and trade data and sends the follow-up queries for that type.
 * The ready handlers set flags that checkLoginComplete combines into message 6666, on which
 * processPageJump saves the account and enters the trade page. resetFlags and cancelLoginAt clear
 * that shared state, and a 30 s login timer cancels a login that stalls.
 */
package com.galrero.pbmobile.trade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.pbmobile.utils.device.PbDeviceMonitor;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.ytz.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.syvarel.deepsupervise.UserApi;

/**
 * Login screen with three inputs: password, account and verify code. Each input has its own key
 * listener and its own pair of popup keyboards, digits and letters, so switching one field's
 * keyboard never touches another field's popups.
 *
 * Trade login screen whose four text inputs are typed through in-app keyboards instead of the
 * system one. Each input has its own digit, letter and symbol keyboard and its own click listener.
 * All keyboards share the same button ids, so the listener a keyboard was built with decides which
 * field a key lands in.
 *
 * Trade login screen. A login counts as complete only when the flags checked in checkLoginComplete
 * are all set. Each flag is set by a response handler, and each handler first checks that its cid
 * matches currentCid.
 *
 * 交易登录界面
 *
 * Trade login screen. A login runs only after the risk book is accepted, then device info is
 * collected and the request is posted back through messageHandler.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    /**
     * Inflated in initView. Every findViewById in this class goes through it, and every keyboard
     * popup anchors on its llayout_trade_login child, so no listener here may run before initView
     * has set it.
     */
    private View rootView;
    private RelativeLayout rootLayout;

    /**
     * Taken from showPasswordCheckBox each time the password field is touched. The password key
     * handlers test it on every key to decide whether the shown text grows by a ● or by the real
     * character. onCheckedChanged redraws the whole field from password when the box changes, so
     * the shown text never needs to be converted key by key.
     */
    private boolean passwordVisible = false;//true:密码可见，false: 密码不可见
    /**
     * Holds the real typed characters, while passwordEdit may show only dots. This string and the
     * shown text must grow and shrink together, one character at a time. Delete trims one
     * character from each and relies on their lengths matching.
     * Null until the first key lands in an empty padPwdEdit. The delete keys call
     * password.length() whenever the field has text, so it must be non-null by then.
     */
    private String password;

    /**
     * Lazily built popups for keyListener1, keyListener2 and keyListener3, one letter keyboard and
     * one digit keyboard per listener. Each is created on its first switch with its own listener
     * and field. Later switches only hand the field over again with ResetKeyboard, so each field
     * keeps one popup of each kind for the fragment's lifetime.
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
        @Override
        public void onClick(View v) {
            // The button's label is the character typed, so a relabelled key types its new label.
            // Control keys such as delete, ABC, 123 and confirm are told apart only by view id,
            // and every keyboard shares the same ids, which is why each popup carries the listener
            // for its own field.
            String key = ((Button) v).getText().toString();
            int id = v.getId();
            //数字键
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9) {
                // An empty field restarts the hidden copy: password is replaced rather than
                // appended to, so text left over from before a clear cannot carry into a new
                // entry. Example: field empty, hidden mode, key "7" gives password "7" and shows
                // one ●.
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
            } else if (id == R.id.btn_digit_del || id == R.id.btn_zm_del) {
                // Backspace always removes the last character, not the one at the cursor, because
                // masked text cannot be edited in place. It trims one character from both the
                // shown text and password, and relies on password being non-null and as long as
                // the shown text.
                if (passwordEdit.getText().length() > 0) {
                    String account = passwordEdit.getText().toString();
                    String stockCodeNew = account.substring(0, account.length() - 1);
                    password = password.substring(0, password.length() - 1);

                    passwordEdit.setText(stockCodeNew);
                    passwordEdit.setSelection(passwordEdit.getText().length());

                }
            } else if (id == R.id.btn_digit_ABC) {
                // Switching to letters dismisses the digit popup first, so only one popup covers
                // the form. The letter popup is built once with this listener and this field, and
                // afterwards is only handed the field again.
                if (digitKeyboard1 != null) {
                    digitKeyboard1.dismiss();
                }
                if (stockKeyboard == null) {
                    stockKeyboard = new PbStockZMKeyBoard(mActivity, keyListener1, passwordEdit, true);
                } else {
                    stockKeyboard.ResetKeyboard(passwordEdit);
                }
                // Outside touches close the popup. The popup does not take focus, so the EditText
                // keeps focus and its cursor while keys are tapped.
                stockKeyboard.setOutsideTouchable(true);
                stockKeyboard.setFocusable(false);
                // Popups open at the bottom centre of the form container, the same anchor every
                // keyboard in this class uses.
                stockKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            //字母键
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space) {
                // Letter and space keys follow the same two rules as the digit keys: an empty
                // field restarts password, and otherwise both strings grow by one character.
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
                // The reverse switch: the letter popup closes and the digit popup is built once,
                // or handed passwordEdit again, before it is shown at the same anchor.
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
                digitKeyboard1.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
                // Confirm closes the letter popup and nothing else. stockKeyboard is not
                // null-checked here, so that popup must already have been built when this key
                // arrives.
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
            // Account variant of the same listener. The text is shown as typed, so characters are
            // inserted at the cursor instead of appended, and no hidden copy is kept.
            String key = ((Button) v).getText().toString();
            int id = v.getId();
            //数字键
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9) {
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(key);
                    accountEdit.setSelection(accountEdit.getText().length());
                } else if (key != null) {
                    // Insert at the selection start, then move the cursor one step right. Example:
                    // "1234" with the cursor at 2 and key "9" gives "12934" with the cursor at 3.
                    String account = accountEdit.getText().toString();
                    int cursorPos = accountEdit.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(account);
                    StringBuffer stockCodeNew = buffer.insert(cursorPos, key);

                    accountEdit.setText(stockCodeNew.toString());
                    Selection.setSelection(accountEdit.getText(), cursorPos + 1);
                }
            } else if (id == R.id.btn_digit_del) {
                // Backspace removes the character just before the cursor. With the cursor at 0
                // nothing changes, even when the field has text after it.
                if (accountEdit.getText().length() > 0) {
                    String account = accountEdit.getText().toString();
                    int cursorPos = accountEdit.getSelectionStart();
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account);
                        StringBuffer stockCodeNew = buffer.delete(cursorPos - 1, cursorPos);
                        accountEdit.setText(stockCodeNew.toString());
                        Selection.setSelection(accountEdit.getText(), cursorPos - 1);
                    }
                }
            } else if (id == R.id.btn_digit_ABC) {
                // Same switch logic as the password listener, but for the second pair of popups,
                // bound to accountEdit and keyListener2.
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
                stockKeyboard2.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            //字母键
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space) {
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(key);
                    accountEdit.setSelection(accountEdit.getText().length());
                } else if (key != null) {
                    String account = accountEdit.getText().toString();
                    int cursorPos = accountEdit.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(account);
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
                digitKeyboard2.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
                // Confirm closes only stockKeyboard2, which must already exist, because there is
                // no null check.
                stockKeyboard2.dismiss();
            } else if (id == R.id.btn_zm_del) {
                // The letter keyboard's own delete key behaves exactly like the digit delete
                // above: one character before the cursor is removed, and nothing happens at
                // position 0.
                if (accountEdit.getText().length() > 0) {
                    String account = accountEdit.getText().toString();
                    int cursorPos = accountEdit.getSelectionStart();
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account);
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
            // Verify-code variant. It uses the same cursor-based insert and delete as the account
            // listener, but targets verifyCodeInput and the third pair of popups.
            String key = ((Button) v).getText().toString();
            int id = v.getId();
            //数字键
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9) {
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(key);
                    verifyCodeInput.setSelection(verifyCodeInput.getText().length());
                } else if (key != null) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(account);
                    StringBuffer stockCodeNew = buffer.insert(cursorPos, key);

                    verifyCodeInput.setText(stockCodeNew.toString());
                    Selection.setSelection(verifyCodeInput.getText(), cursorPos + 1);
                }
            } else if (id == R.id.btn_digit_del) {
                if (verifyCodeInput.getText().length() > 0) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account);
                        StringBuffer stockCodeNew = buffer.delete(cursorPos - 1, cursorPos);
                        verifyCodeInput.setText(stockCodeNew.toString());
                        Selection.setSelection(verifyCodeInput.getText(), cursorPos - 1);
                    }
                }
            } else if (id == R.id.btn_digit_ABC) {
                // The digit popup closes and stockKeyboard3 is built once or handed
                // verifyCodeInput again, mirroring the other two listeners.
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
                stockKeyboard3.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space) {
                // As in the account field, an empty verify code field takes the key as its first
                // character.
                if (verifyCodeInput.getText().length() == 0) {
                    verifyCodeInput.setText(key);
                    verifyCodeInput.setSelection(verifyCodeInput.getText().length());
                } else if (key != null) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(account);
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
                digitKeyboard3.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
                // Confirm closes stockKeyboard3, which must already have been created.
                stockKeyboard3.dismiss();
            } else if (id == R.id.btn_zm_del) {
                if (verifyCodeInput.getText().length() > 0) {
                    String account = verifyCodeInput.getText().toString();
                    int cursorPos = verifyCodeInput.getSelectionStart();
                    if (cursorPos > 0) {
                        StringBuffer buffer = new StringBuffer(account);
                        StringBuffer stockCodeNew = buffer.delete(cursorPos - 1, cursorPos);
                        verifyCodeInput.setText(stockCodeNew.toString());
                        Selection.setSelection(verifyCodeInput.getText(), cursorPos - 1);
                    }
                }
            }
        }
    };

    private boolean enableFlag = true;
    private int configValue;
    private boolean stateFlag;
    private View.OnClickListener firstClickListener;
    private View.OnClickListener secondClickListener;
    private View.OnClickListener thirdClickListener;
    private View.OnClickListener fourthClickListener;
    private Runnable firstTask;
    private Runnable secondTask;
    private View.OnClickListener fifthClickListener;

    /**
     * One popup per keyboard kind for each field, used by the listeners below. The plain set
     * belongs to the password field (padPwdEdit), Zh to accountEdit, Yzm to verifyCodeInput and
     * Txmm to commPasswordEdit. Each is created on first use with its field's listener and gets
     * the scroll listener from attachKeyboardListener only then. Later uses hand it the field
     * again.
     */
    public PbSymbolKeyboard mPbSymbolKeyboard;
    public PbSymbolKeyboard mPbSymbolKeyboardZh;
    public PbSymbolKeyboard mPbSymbolKeyboardYzm;
    public PbSymbolKeyboard mPbSymbolKeyboardTxmm;

    public PbABCKeyboard mPbABCKeyboard;
    public PbABCKeyboard mPbABCKeyboardZh;
    public PbABCKeyboard mPbABCKeyboardYzm;
    public PbABCKeyboard mPbABCKeyboardTxmm;

    public PbDigitKeyboard mPbDigitKeyboardYzm;
    public PbDigitKeyboard mPbDigitKeyboardTxmm;

    /**
     * bottomLayout2 is the form body that gets scrolled up so the edited field stays above a
     * keyboard popup. loginTask and layoutRunnable scroll it, and nothing else in this class moves
     * it.
     */
    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private RelativeLayout contentLayout2;

    /**
     * previousUserIndex is the current upward scroll in pixels, computed by calculateScrollDis and
     * applied by loginTask. It is 0 when the form is not shifted.
     */
    private int previousUserIndex;
    /**
     * The container's top, captured in initViews. layoutRunnable scrolls back to this value when a
     * keyboard closes.
     */
    private int currentUserIndex;
    /**
     * The field the current scroll was computed for. calculateScrollDis reuses previousUserIndex
     * while it stays the same, and layoutRunnable clears it so the next popup recomputes the
     * offset.
     */
    private EditText currentEditText;
    private boolean locationAllowClicked = false;
    /**
     * Alias of passwordEdit, set in initPasswordInput. confirmClickListener edits the password
     * through this name, so both must point to the same view.
     */
    private EditText padPwdEdit;

    private final int debounceDelay = 1 * 1000;
    /**
     * Posted when any keyboard appears. It applies previousUserIndex so the edited field sits
     * above the popup.
     */
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            bottomLayout2.scrollTo(0, previousUserIndex);
        }
    };

    /**
     * Posted 100 ms after a keyboard hides, and removed again when another keyboard shows first.
     * This way switching between digit, letter and symbol popups does not make the form jump down
     * and back up.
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
     * Public no-argument constructor, which the Android framework needs to recreate the fragment.
     * All setup happens in initView and initData.
     */
    public PbTradeLoginFragment() {
    }

    // password: the field shows "●" masks unless visible, the real text is kept in password
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Password listener for the PbDigitKeyboard, PbABCKeyboard and PbSymbolKeyboard
            // family. The digit layout also carries punctuation keys, and all of them take the
            // same masked append path as the digits.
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
                // Same empty-field rule as before: the first key replaces password. Example: a
                // punctuation key on an empty field makes password that one character, shown as ●
                // unless visible.
                if (padPwdEdit.getText().length() == 0) {
                    password = keyString ;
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
            } else if (id == R.id.digit_btn_finish) {
                // Each finish key closes the popup it lives on. None of the three is null-checked,
                // so the key's popup must exist, which holds when the key was pressed on it.
                mPbDigitKeyboard.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboard.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboard.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Delete trims one character from both strings. If password is already empty while
                // the field still shows something, the field is cleared instead, which brings the
                // two back in step.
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
            } else if (id == R.id.fh_btn_delete) {//删除键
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
                // All six switch branches follow one pattern: close the current popup, build the
                // target once, or hand it padPwdEdit again, then show it at the shared anchor.
                // Digit and symbol both lead to letters, and so on.
                if (mPbDigitKeyboard != null) {
                    mPbDigitKeyboard.dismiss();
                }
                if (mPbABCKeyboard == null) {
                    mPbABCKeyboard = new PbABCKeyboard(mActivity, confirmClickListener, padPwdEdit);
                    // The scroll listener is attached only when the popup is created. Rebinding
                    // keeps the same popup object, so it keeps the listener without a second
                    // attach.
                    attachKeyboardListener(mPbABCKeyboard);
                } else {
                    mPbABCKeyboard.ResetKeyboard(padPwdEdit);
                }
                mPbABCKeyboard.setOutsideTouchable(true);
                mPbABCKeyboard.setFocusable(false);
                mPbABCKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_fh_ABC) {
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
                mPbABCKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_ABC) {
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
                mPbSymbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_add) {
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
                mPbSymbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.btn_zm_123) {//数字键盘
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
                mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
                String keyString = " ";
                // Space is a literal " " sent through the same empty and append rules, so a
                // password may contain spaces, and each one shows as a ● when masked.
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
                // Letter keys take their text from the button, so the case typed follows whatever
                // label the letter keyboard currently shows.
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
                // Letter keys on the symbol keyboard have their own ids but the same append
                // behaviour.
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
                // The two extra symbol keys also type their own label.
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
        @Override
        public void onClick(View view) {
            // account
            int id = view.getId();
            // Account listener for the second keyboard family. Every character is inserted at the
            // cursor and the text is never masked, so there is no hidden copy to keep in step.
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
                // An empty field simply takes the key and puts the cursor at the end. Otherwise
                // the key is inserted at the cursor. Example: "abc" with the cursor at 1 and key
                // "5" gives "a5bc" with the cursor at 2.
                if (accountEdit.getText().length() == 0) {
                    accountEdit.setText(keyString);
                    accountEdit.setSelection(accountEdit.getText().length());
                } else {
                    if (keyString != null) {
                        String psw = accountEdit.getText().toString();
                        int selectionStartPos = accountEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(psw);
                        sb.insert(selectionStartPos, keyString);
                        accountEdit.setText(sb.toString());
                        Selection.setSelection(accountEdit.getText(),
                                selectionStartPos + 1);
                    }
                }
            } else if (id == R.id.digit_btn_finish) {
                // The finish keys close the Zh popup on which they were pressed, with no null
                // check.
                mPbDigitKeyboardZh.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardZh.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardZh.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Backspace deletes before the cursor. The three delete ids, one per keyboard
                // kind, behave the same way.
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
                // Keyboard switches for the account field. Each switch closes the current Zh popup
                // and builds or rebinds the target with accountKeyListener and accountEdit.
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
                mPbABCKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbABCKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbSymbolKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbSymbolKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
                String keyString = " ";
                // Space is inserted at the cursor, and the cursor moves one step right, past it.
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
        @Override
        public void onClick(View view) {
            // verification code
            int id = view.getId();
            // Verify-code listener. It uses the same insert-at-cursor logic as accountKeyListener,
            // but works on verifyCodeInput and the Yzm popups.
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
                // Example: an empty field and key "4" gives "4". "12" with the cursor at 2 and key
                // "3" gives "123" with the cursor at 3.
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
                // The finish keys close the matching Yzm popup, which must exist.
                mPbDigitKeyboardYzm.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardYzm.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardYzm.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Deletes the character before the cursor. Nothing happens at position 0.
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
                // Switches between the Yzm popups, each built once with checkCodeKeyListener.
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
                mPbABCKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbABCKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbSymbolKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbSymbolKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbDigitKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbDigitKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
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
        @Override
        public void onClick(View view) {
            // comm_password
            int id = view.getId();
            // Communication-password listener, whatever its name suggests. It edits
            // commPasswordEdit at the cursor like the account field. Masking comes from the
            // AsteriskPasswordTransformationMethod set in bindCommPasswordInput, not from a hidden
            // copy, so the field holds the real text.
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
                // An empty field takes the key; otherwise the key is inserted at the cursor and
                // the cursor moves one step right.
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
                // The finish keys close the Txmm popup they belong to.
                mPbDigitKeyboardTxmm.dismiss();
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardTxmm.dismiss();
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardTxmm.dismiss();
            } else if (id == R.id.digit_btn_delete) {//删除键
                // Delete works as in the other cursor-based fields.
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
                mPbABCKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbABCKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbSymbolKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbSymbolKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbDigitKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                mPbDigitKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.digit_btn_Space) {
                //数字键盘空格键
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
     * Forwards every click to onClick.
     */
    private View.OnClickListener viewClickListener = view -> onClick(view);

    /**
     * Static, so one value is shared by all instances. jumpToTradePage sets it to true once a
     * login reaches the trade page.
     */
    static boolean enabled;
    static final int MAX_ATTEMPTS = 3;

    /**
     * Handles filled by PbPlatMainController.queryModule in initData2. mModuleObj is cast to
     * PbTradeRequestService or PbTradeSpeedService at each use, so initData must have run before
     * any login, decrypt or node call.
     */
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    /**
     * The XWLB value of the selected node, read in refreshAccountTypes and stored on the user with
     * setXwlb after a successful login.
     */
    private String savedUserName;
    /**
     * The account last read from accountEdit. login, both fingerprint paths and the after-hours
     * query each overwrite it before use, and showAlert clears it.
     */
    private String account;
    private Button loginButton;
    /**
     * Mirrors rememberCheckBox. processPageJump adds the account to the saved list when this is
     * true and removes it when false.
     */
    private boolean isNewLogin = false;
    /**
     * Whatever its name says, refreshServerNode stores the node's PPFType here, and "" when the
     * node has none. handleLoginResult copies it into tradeData.mJYGT.
     */
    private String loginPassword;
    /**
     * ServiceIP:Port of the connection, found by cid in handleLoginResult. It is saved with the
     * account in updateSavedAccount.
     */
    private String appId;
    /**
     * NodeId of the selected node. findNodeIndex overwrites it while scanning nodes, and
     * refreshServerNode sets it again from the chosen node right after.
     */
    private String nodeId;

    /**
     * A saved history user whose node and account type preselect the form. It is null when the
     * type has no saved accounts, and processPageJump also clears it.
     */
    private PbUser currentUser;
    /**
     * Built on the login worker thread when WTUserLogin succeeds. handleLoginResult ignores
     * replies while it is null and sets it back to null when done, so a second reply for the same
     * cid does nothing.
     */
    private PbUser currentLoginUser;
    /**
     * The selected login type code. It decides the follow-up requests, the page opened, the type
     * label and the node list.
     */
    private String loginType;
    /**
     * Built by filterSupportedLoginTypes from the config file and PbGlobalData's supported types.
     * It stays null when the file could not be parsed, and initData then stops early.
     */
    private JSONArray loginTypeList;
    /**
     * Keep-online minutes, loaded from preferences with 60 as the default, changed in the timeout
     * dialog and passed to startTradeOnlineTimer after login.
     */
    private int keepAliveMinutes;

    private boolean isFixedLoginType; //标记当前是否需要支持固定登录类型
    private boolean accountListReady;    //是否已获得账户，固定登录类型需要
    private boolean positionReady;    //持仓是否已查询完成

    /**
     * Set by setLoginOther. Together with isFingerprintEnabled it shows the back button and makes
     * jumpToTradePage always go to the guide fragment.
     */
    private boolean isBatchMode;
    /**
     * Set by onTradeListReady, or at once in handleLoginResult for types 0, 5 and 7. resetFlags
     * clears it.
     */
    private boolean tradeListReady;
    private boolean loginReplyHandled; //登录应答是否已处理

    /**
     * Decrypted from reply field 7043 in handleLoginResult, and passed to startCloudBind when a
     * type 8 login enters.
     */
    private String brokerName;
    /**
     * The host activity, cast in onAttach. It switches to the guide fragment for gotoTradeGuide
     * and openTradePage.
     */
    private PbOnTradeFragmentListener tradeFragmentListener;

    /**
     * The PPFType read in login() and the node's AccountGroup, both copied onto the user when the
     * login reply is stored.
     */
    private String ppfType;
    private String accountGroup;
    /**
     * Taken from reply field 86, or Integer.MAX_VALUE when that field is missing. Value 2 stops
     * the login in handleLinkAccountType, 1 shows a dialog in processPageJump before entering, and
     * any other value enters directly.
     */
    private int linkAccountType;

    /**
     * Text of reply field 87, or "" when empty. It is the content of both link-account dialogs.
     */
    private String lastErrorMessage;
    /**
     * Taken from reply field 7027. jumpToTradePage passes it to PbTradeJSDManager, and resetFlags
     * puts it back to 0.
     */
    private int jydStatus = 0;

    private boolean isExpanded = false;

    private boolean autoLoginDone = false;

    /**
     * True for logins started from a fingerprint path. doLogin2 then sends a stored token instead
     * of the typed password, checkLoginInput skips the empty-password check, and
     * bindFingerPrintIfNeeded saves the token instead of requesting one.
     */
    private boolean fingerprintLogin = false;
    /**
     * Set by setLoginType. While true, refreshLoginType keeps the given type instead of taking it
     * from the list, the type arrow is hidden, and jumpToTradePage always uses the guide.
     */
    private boolean isFingerprintEnabled;

    /**
     * 请求交易登录
     *
     * @param owner
     * @param receiver
     * @param loginType
     * @param accountType
     * @param account
     * @param password
     * @param brokerId
     * @param nodeId
     * @param editLimit
     * @param deviceInfo
     */
    private void startUserLogin(final int owner, final int receiver, final String loginType, final String accountType, final String account,
                                final String password, final String brokerId, final String nodeId, final int editLimit, final String deviceInfo) {
        // Taken before the thread starts. The native login call blocks, so it runs off the UI
        // thread, and every result comes back either as a posted runnable or as reply messages on
        // messageHandler.
        final PbTradeRequestService service = (PbTradeRequestService) tradeModule.mModuleObj;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                // The native call writes any error text into this 4096-byte buffer. On failure it
                // is parsed as JSON and field "2" becomes the message shown.
                int bufLen = 4096;
                byte[] result_buffer = new byte[bufLen];
                result = service.WTUserLogin(owner, receiver, loginType.getBytes(), accountType.getBytes(), account.getBytes(),
                        password.getBytes(), editLimit, deviceInfo, result_buffer, bufLen);
                // currentLoginUser is set before currentCid. The reply handlers need both, and
                // they drop any reply whose cid differs from currentCid.
                if(result >= 0) {
                    currentLoginUser = new PbUser(loginType, accountType, account, brokerId, nodeId);
                }
                if (result < 0) {
                    JSONObject errorObj = (JSONObject) JSONValue.parse(PbH5Utils.getValidStr(result_buffer));
                    String errMsg = errorObj.getAsString("2");
                    // A missing or empty field "2" falls back to a fixed network-failure message,
                    // so the alert never shows an empty text.
                    if(TextUtils.isEmpty(errMsg)) {
                        errMsg = "连接失败，请检查网络!";
                    }
                    final String errInfo = errMsg;
                    // This code runs on the worker thread, so the cancel and the alert are posted
                    // to the handler. cancelPendingLogin closes progress and the timer, so the
                    // page does not hang on the spinner.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //显示通知对话框
                            cancelPendingLogin();
                            showAlert(errInfo);
                        }
                    });
                    return;
                }
                // A non-negative result is the connection id. From here on, every reply's reservId
                // is compared with it, and only matching replies advance the login.
                currentCid = result;
            }
        });
        thread.start();
    }

    /**
     * Returns field "358" of the first data row as an int. It returns -1 when the cid is not the
     * one logging in, the reply or its data is missing or empty, or the field is empty. Example:
     * {"data":[{"358":"2"}]} for the current cid gives 2.
     */
    private int getLoginIntResult(JSONObject jsonData, int cid)
    {
        if(currentCid != cid || jsonData == null) {
            return -1;
        }
        JSONArray data = (JSONArray) jsonData.get("data");
        if(data == null || data.isEmpty()) {
            return -1;
        }
        String key = "358";
        String result = ((JSONObject)data.get(0)).getAsString(key);
        if(result == null || result.isEmpty()) {
            return -1;
        }
        return PbSTD.StringToInt(result);
    }

    /**
     * String counterpart for field "281". It returns null in the same cases where the int version
     * returns -1, and otherwise the raw value, which may itself be null.
     */
    private String getLoginStringResult(int cid, JSONObject jsonData) {
        if(currentCid != cid || jsonData == null) {
            return null;
        }
        JSONArray data = (JSONArray) jsonData.get("data");
        if(data == null || data.isEmpty()) {
            return null;
        }
        String key = "281";
        String result = ((JSONObject)data.get(0)).getAsString(key);
        return result;
    }

    /**
     * Handles a successful login reply for the connection being logged in. It builds PbTradeData
     * from fixed reply fields, decrypts the broker name and password token, resolves the server
     * address, and stores the user and data with PbJYDataManager. Then it sends the follow-up
     * queries for the login type and checks whether the login is complete.
     */
    private void handleLoginResult(JSONObject jsonData, int cid) {
        if(currentCid != cid || jsonData == null || currentLoginUser == null) {
            return;
        }
        PbStampUtil.getInstance().stampTime("process Login");
        JSONArray data = (JSONArray) jsonData.get("data");
        if(data == null || data.isEmpty()) {
            return;
        }
        JSONObject loginData = (JSONObject) data.get(0);
        // When handleLinkAccountType shows its stop dialog, nothing below runs. No trade data is
        // stored and loginReplyHandled stays false, so checkLoginComplete is never reached for
        // this reply.
        if(!handleLinkAccountType(cid, loginData)) {
            PbTradeData tradeData = new PbTradeData(tradeModule);
            tradeData.mReconnected = false;
            tradeData.zjzh = loginData.getAsString("51");
            tradeData.session = loginData.getAsString("4");
            tradeData.last_trade_date = loginData.getAsString("76");
            tradeData.trade_date = loginData.getAsString("75");
            jydStatus = PbSTD.StringToInt(loginData.getAsString("7027"));
            tradeData.cid = cid;
            String khmc = loginData.getAsString("74");
            tradeData.setKhmc(khmc);
            tradeData.setZTMS(PbSTD.StringToInt(loginData.getAsString("688")));
            // loginPassword holds the node's PPFType here (see refreshServerNode), not the typed
            // password.
            tradeData.mJYGT = loginPassword;

            //绑定账户信息
            currentLoginUser.setCid(cid);
            currentLoginUser.setXwlb(savedUserName);

            // The flag needs both the node option BiomAuthLogin=1 and a device that can
            // authenticate fingerprints.
            boolean bNodeSupportFP = isBiometricLoginEnabled() && canUseFingerprint();
            currentLoginUser.bNodeSupportFingerPrint = bNodeSupportFP;

            loginData.getAsString("58");

            String encryptBroker = loginData.getAsString("7043");
            if(!TextUtils.isEmpty(encryptBroker)) {
                // WTDecrypt writes into a fixed 2048-byte buffer, and getStringFromBytes is given
                // the whole buffer length. The same pattern decodes the password token below.
                byte[] result = new byte[2048];
                ((PbTradeRequestService)tradeModule.mModuleObj).WTDecrypt(cid, encryptBroker.getBytes(), encryptBroker.length(), result, result.length);
                brokerName = PbSTD.getStringFromBytes(result, 0, result.length);
            }

            String encryptPasswordToken = loginData.getAsString("2062");
            if(!TextUtils.isEmpty(encryptPasswordToken)) {
                byte[] result = new byte[2048];
                ((PbTradeRequestService)tradeModule.mModuleObj).WTDecrypt(cid, encryptPasswordToken.getBytes(), encryptPasswordToken.length(), result, result.length);
                String pwdToken = PbSTD.getStringFromBytes(result, 0, result.length);
                currentLoginUser.passwordToken = pwdToken;
            }

            PbLog.d("PbTradeLogin", " set login data. loginUser:" + currentLoginUser);
            // Looks up this connection in the login list JSON
            // ({"Count":n,"Accinfo":[{"CID","ServiceIP","Port"}]}) to record "ip:port" as appId. A
            // Count of 0 or less returns from the whole method here, before the user and trade
            // data are stored below.
            String accountInfoStr = PbJYDataManager.getInstance().getLoginList();
            if (!accountInfoStr.isEmpty()) {
                try {
                    JSONObject jsonRoot = (JSONObject) JSONValue.parse(accountInfoStr);
                    if (jsonRoot != null) {
                        int count = jsonRoot.getAsNumber("Count").intValue();
                        if (count <= 0)
                            return;
                        JSONArray jsonAccountInfo = (JSONArray) jsonRoot.get("Accinfo");
                        if (jsonAccountInfo != null && !jsonAccountInfo.isEmpty()) {
                            for (int i = 0; i < jsonAccountInfo.size(); i++) {
                                JSONObject info = (JSONObject) jsonAccountInfo.get(i);
                                int connID = info.getAsNumber("CID").intValue();
                                if (connID == currentCid) {
                                    String svrIP = info.getAsString("ServiceIP");
                                    String svrPort = info.getAsString("Port");
                                    appId = svrIP + ":" + svrPort;
                                    currentLoginUser.setTradeServerIP(appId);
                                    nodeId.equals("70e");
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed. The login carries on without appId, and the
                    // user keeps whatever server address it already had.
                    e.printStackTrace();
                }
            }

            currentLoginUser.setPPFType(ppfType);
            currentLoginUser.mAccountGroup = accountGroup;

            // Registers the user and trade data under cid. processPageJump, isZtmsAllowed and
            // isAccountLoggedIn later look them up by cid.
            PbJYDataManager.getInstance().addUserAndTradeData(currentLoginUser, tradeData, cid);
            // Field 81 is a notice shown once after login. Link type 1 skips it because
            // processPageJump shows its own dialog for that case.
            if(loginData != null && loginData.size() > 0 && linkAccountType != 1) {
                String msg = loginData.getAsString("81");
                if(msg != null && !msg.isEmpty()) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示")
                            .setMsg(msg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            }

            this.loginReplyHandled = true;
            PbStampUtil.getInstance().stampTime(" login success.");
            // Once the risk book has been accepted, its read status is confirmed for this
            // connection as well.
            if(riskBookRead) {
                requestRiskBookStatus();
            }
            // The login type picks the follow-up requests. Types 0, 5 and 7 set tradeListReady here.
            // The other types need onTradeListReady to set it before the login can complete.
            String loginType = currentLoginUser.getLoginType();
            // Type 8 refreshes the fingerprint binding, then sends WTRequest6018 and
            // WTProceedLogin. It does not set tradeListReady here, so a later FUNC_HYLB,
            // FUNC_LOGIN_OVER_BAT or FUNC_LIST_QUERY reply must do it.
            if(loginType.equalsIgnoreCase("8"))
            {
                bindFingerPrintIfNeeded(currentLoginUser, cid);

                PbStampUtil.getInstance().stampTime(" request login over batch.");
                ((PbTradeRequestService)tradeModule.mModuleObj).WTRequest6018(cid, 0, "");
                ((PbTradeRequestService)tradeModule.mModuleObj).WTProceedLogin(cid, 0, "");
            } else if(loginType.equalsIgnoreCase("6"))
            {
                // Type 6 asks for HYLB and holdings at once, FXTZ on a later handler turn, and
                // then the JSD confirmation. Its HYLB reply is what sets tradeListReady.
                PbJYDataManager.getInstance().Request_HYLB(mPagerId, mPagerId, cid);
                PbStampUtil.getInstance().stampTime(" request hold stock.");
                PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId, null, null);
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbJYDataManager.getInstance().Request_FXTZ(cid, mPagerId, mPagerId);
                    }
                });

                PbStampUtil.getInstance().stampTime(" request confirm JSD.");
                PbJYDataManager.getInstance().Request_Confirm_JSD(mPagerId, mPagerId, currentCid);
            } else if(loginType.equalsIgnoreCase("0")||loginType.equalsIgnoreCase("5") || loginType.equalsIgnoreCase("7"))
            {
                // Types 0, 5 and 7 mark tradeListReady at once. Their queries fill data but are
                // not awaited before entry.
                this.tradeListReady = true;
                PbStampUtil.getInstance().stampTime(" request list query.");
                PbJYDataManager.getInstance().Request_ListQuery(PbJYDefine.FUNC_LIST_QUERY, mPagerId, mPagerId, cid,"");
                PbJYDataManager.getInstance().Request_HYLB(mPagerId, mPagerId, cid);
                PbStampUtil.getInstance().stampTime(" request hold stock.");
                PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId, null, null);
            } else if(loginType.equalsIgnoreCase("10"))
            {
                PbStampUtil.getInstance().stampTime(" request login over batch.");
                PbJYDataManager.getInstance().Request_LoginOverBat(cid, 0, "");
            } else if(loginType.equalsIgnoreCase("9"))
            {
                PbStampUtil.getInstance().stampTime(" request login over batch.");
                PbJYDataManager.getInstance().Request_LoginOverBat(cid, 0, "");
                PbStampUtil.getInstance().stampTime(" request BCMoney.");
                PbJYDataManager.getInstance().Request_BCMoney(mPagerId, mPagerId, cid);
            }

            // Cleared so that a duplicate reply for this cid is dropped by the guard at the top of
            // the method.
            currentLoginUser = null;

            // For types 0, 5 and 7 in normal mode, both flags are already true here, so this call
            // alone queues the page jump.
            checkLoginComplete();
        }
    }

    /**
     * Acts only on accounts already bound under either the current or the compat key. After a
     * fingerprint login it saves the token that came with this reply under the current key and
     * drops the compat binding. After a password login it requests a fresh token, which
     * rebindFingerPrint stores when the reply arrives.
     */
    private void bindFingerPrintIfNeeded(PbUser user, int cid) {
        if (user == null) {
            return;
        }
        boolean hasBind = PbUiFingerPrintController.getInstance().hasBind(user.getAccountKey()) || PbUiFingerPrintController.getInstance().hasBind(user.getAccountKeyCompat());
        boolean needBind = hasBind;
        if (needBind) {
            if (fingerprintLogin) {
                PbUiFingerPrintController.getInstance().savePasswordTokenToLocal(user.getAccountKey(), user.passwordToken);

                PbUiFingerPrintController.getInstance().unBindFingerPrint(user.getAccountKeyCompat());
            } else {
                PbTradeRequestService requestService = (PbTradeRequestService) tradeModule.mModuleObj;
                requestService.WTRequest(mOwner, mReceiver, cid, PbJYDefine.FUNC_PASSWORD_TOKEN, "");
            }
        }
    }

    /**
     * Replies for any connection other than the one logging in are ignored, so a late list reply
     * from an earlier attempt cannot complete the current login.
     */
    private void onTradeListReady(int cid){
        if(currentCid != cid) {
            return;
        }
        tradeListReady = true;
        PbStampUtil.getInstance().stampTime("KJYHY(trade list) ok");
        checkLoginComplete();
    }

    /**
     * Counts only in fixed-login-type mode, the only mode in which checkLoginComplete waits for
     * the account list.
     */
    private void onAccountListReady(int cid) {
        if(currentCid != cid || !isFixedLoginType) {
            return;
        }
        accountListReady = true;
        PbStampUtil.getInstance().stampTime("GDZH ok");
        checkLoginComplete();
    }

    private void onPositionReady(int cid) {
        if(currentCid != cid || !isFixedLoginType) {
            return;
        }
        positionReady = true;
        PbStampUtil.getInstance().stampTime("Position OK");
        checkLoginComplete();
    }

    /**
     * A change push whose field 223 equals 5 marks positions ready for that cid. Any other value
     * is ignored.
     */
    private void checkPositionResult(JSONObject retData, int cid) {
        int option = PbSTD.StringToInt(retData.getAsString("223"));
        if (option == 5) {
            onPositionReady(cid);
        }
    }

    /**
     * Every ready handler calls this, so whichever flag is set last posts message 6666. The page
     * jump runs on a later handler turn, never inside the reply handler that completed the set.
     */
    private  void checkLoginComplete() {
        if (this.isFixedLoginType) {    //固定登录类型，需要持仓、账户等都查询后才进入首页
            if(loginReplyHandled && tradeListReady && positionReady && accountListReady) {
                messageHandler.sendEmptyMessage(6666);
            }
        }
        else {
            if(loginReplyHandled && tradeListReady) {
                messageHandler.sendEmptyMessage(6666);
            }
        }
    }

    /**
     * Runs on message 6666. It closes progress and the timer, and for type 8 it requires ZTMS 2 or
     * 3. It then saves or removes the account, clears the inputs, marks the trade data as logged
     * in, starts the online timer, and either enters the trade page or shows the link-account
     * dialog.
     */
    private void processPageJump() {
        PbStampUtil.getInstance().stampTime("procPageJump");
        closeProgress();
        stopLoginTimer();
        // A rejected ZTMS logs the connection out through cancelPendingLogin, and no alert is
        // shown.
        if (!isZtmsAllowed(loginType)) {
            cancelPendingLogin();
            return;
        }
        // isNewLogin true means remember, so updateSavedAccount(false) adds the account and
        // updateSavedAccount(true) removes it.
        if (isNewLogin) {
            updateSavedAccount(false);
        } else {
            updateSavedAccount(true);
        }
        currentUser = null;
        clearLoginInputs();
        PbStampUtil.getInstance().stampTime("saveLoginInfo");

        PbTradeData tradeData = PbJYDataManager.getInstance().mTradeDataMap.get(currentCid);
        if (tradeData != null) {
            tradeData.mTradeLoginFlag = true;
            tradeData.mCurrentConnectState = 1709;

            PbJYDataManager.getInstance().setCurrentCid(currentCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();

            PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId, mPagerId, loginType, currentCid);
            PbJYDataManager.getInstance().clearHistoryConnData(mPagerId, mPagerId);

            // The keep-alive minutes chosen in the timeout dialog drive the trade online timer.
            PbJYDataManager.getInstance().startTradeOnlineTimer(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, keepAliveMinutes);

            dismissAlertDialog();
            closeProgress();

            // Link type 1 lets the user go change the password or continue into trading. Link type
            // 2 opens nothing here, and any other type enters directly.
            if (linkAccountType == 1) {
                final PbLinkAccountsDialogs dialogs = new PbLinkAccountsDialogs(getActivity());
                dialogs.setLeftButtonAppearance("取消", false);
                dialogs.setRightButtonAppearance("去修改", false);
                dialogs.setContent(lastErrorMessage);
                dialogs.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialog) {
                        // Integer.MAX_VALUE tells openPwdChange not to attach a cid to the intent.
                        openPwdChange(Integer.MAX_VALUE);
                        dialogs.dismiss();
                    }
                    @Override
                    public void onLeftButtonClicked(View view, PbLinkAccountsDialogs dialog) {
                        jumpToTradePage();
                        dialogs.dismiss();
                    }
                });
                dialogs.show();
            } else if(linkAccountType != 2) {
                jumpToTradePage();
            }
        }

        // Writes the timing stamps collected since the request, under this account.
        PbStampUtil.getInstance().dumpStampFile(getActivity(), account, false);
    }

    /**
     * Chooses the guide or a page. Fingerprint or batch entry always uses the guide. Type 8 or 9,
     * taken from the current user or else from the goto type, opens that page directly. Otherwise
     * a goto type below -1 uses the guide and anything else opens the page for loginType. Example:
     * goto "-2" gives the guide, and "-1" opens the page.
     */
    private void jumpToTradePage() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        String gotoJaoYiLeiXing = PbJYDataManager.getInstance().getGotoLoginType();
        if (isFingerprintEnabled || isBatchMode) {
            gotoTradeGuide(loginType);
        } else if ((currentUser!=null && ("8".equals(currentUser.getLoginType()) || "9".equals(currentUser.getLoginType())))
                || (currentUser==null && ("8".equals(gotoJaoYiLeiXing) || "9".equals(gotoJaoYiLeiXing)))) {
            openTradePage(currentUser != null ? currentUser.getLoginType() : gotoJaoYiLeiXing);
        } else {
            // PbSTD.StringToInt parses the goto login type, and negative values carry the special
            // modes tested below.
            int logIntType = PbSTD.StringToInt(gotoJaoYiLeiXing);
            if(logIntType < 0 && logIntType != -1) {
                gotoTradeGuide(loginType);
            } else {
                openTradePage(loginType);
            }
        }

        // After entry this sets the static flag, processes JSD with jydStatus, starts the
        // eligibility check for types 0, 5 and 6, and starts cloud binding for type 8. resetFlags
        // then clears currentCid, so late replies for this login are ignored.
        enabled = true;
        PbTradeJSDManager.getInstance().processSeperateJYSJD(jydStatus);
        startEligibilityCheck();
        if (loginType.equals("8")) {
            startCloudBind(brokerName);
        }
        resetFlags();
    }

    /**
     * Hands the broker name to PbBindAccountManager. On successLogin the cloud token is stored and
     * PbRegisterManager logs in, and followUp starts the binding of accounts.
     */
    private void startCloudBind(String brokerName) {
        PbBindAccountManager.getInstance().startBindProcess(brokerName, new PbBindAccountManager.LoginWithTrade() {
            @Override
            public void successLogin(JSONObject userInfo) {
                PbGlobalData.getInstance().setCloudCertifyTokenInfo(userInfo);
                PbRegisterManager.getInstance().doLogin(true);
            }

            @Override
            public void followUp() {
                PbBindAccountManager.getInstance().startBindingAccount();
            }
        });
    }

    /**
     * Stops progress and the timer before leaving. A real cid is attached under the intent's cid
     * extra, while Integer.MAX_VALUE sends none.
     */
    private void openPwdChange(int linkType) {
        closeProgress();
        stopLoginTimer();
        Intent intent = new Intent(getActivity(), PbTradePwdChangeActivity.class);
        if (linkType != Integer.MAX_VALUE) {
            intent.putExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", linkType);
        }
        startActivity(intent);
    }

    /**
     * 解析登录应答中的账户提示类型，类型为2时弹出修改密码提示并中止登录流程
     */
    private boolean handleLinkAccountType(int cid, JSONObject loginData) {
        // PbSTD.StringToInt parses field 86. A missing field gives Integer.MAX_VALUE, which
        // matches neither 1 nor 2 later.
        String loginType = loginData.getAsString("86");
        if (loginType != null) {
            linkAccountType = PbSTD.StringToInt(loginType);
            lastErrorMessage = loginData.getAsString("87");
            if (TextUtils.isEmpty(lastErrorMessage)) {
                lastErrorMessage = "";
            }
        } else {
            linkAccountType = Integer.MAX_VALUE;
        }

        if (2 == linkAccountType) {
            final PbLinkAccountsDialogs dialogs = new PbLinkAccountsDialogs(getActivity());
            dialogs.setLeftButtonAppearance("取消", false);
            dialogs.setRightButtonAppearance("去修改", false);
            dialogs.setContent(lastErrorMessage);
            dialogs.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                @Override
                public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialog) {
                    openPwdChange(cid);
                    dialogs.dismiss();
                }
                @Override
                public void onLeftButtonClicked(View view, PbLinkAccountsDialogs dialog) {
                    // Cancel only stops progress and the timer. It does not log out currentCid or
                    // reset the login flags.
                    closeProgress();
                    stopLoginTimer();
                    dialogs.dismiss();
                }
            });
            dialogs.show();
            return true;
        }
        return false;
    }

    //开始风险测评流程
    private void startEligibilityCheck() {
        // The eligibility process covers types 0, 5 and 6 only, and runs for currentCid.
        if("0".equalsIgnoreCase(loginType) ||"5".equalsIgnoreCase(loginType) || "6".equalsIgnoreCase(loginType)) {
            PbEligibilityManager.getInstance().startProcessEligibility(currentCid);
        }
    }

    /**
     * 登录类型为8时，仅当前交易数据的ZTMS为2或3时返回true；其他登录类型返回true
     */
    private boolean isZtmsAllowed(String loginType) {
        if(loginType.equalsIgnoreCase("8"))
        {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(currentCid);
            if(tradeData == null) {
                return false;
            }
            switch (tradeData.GetZTMS()){
                case 2:
                    return true;
                case 3:
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Inflates the layout, registers this page id and messageHandler with the base class, and sets
     * account and password to "" before wiring views.
     */
    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_fragment, null);
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_LOGIN;
        mBaseHandler = messageHandler;
        account = "";
        // Starting from "" rather than null lets the delete keys and the show-password toggle call
        // password.length() before any key is typed.
        password = "";
        PbActivityUtils.screenSecureForFragment(this);

        initViews();

        return rootView;
    }

    /**
     * initData2 must run first, because it loads the modules, the config file and loginTypeList
     * that everything after it reads. When loginTypeList is null the method returns before the
     * theme colours are applied.
     */
    @Override
    public void initData() {
        super.initData();
        initData2();
        if (loginTypeList == null) {
            return;
        }

        // With one type or none there is nothing to choose, so the type row is hidden.
        if(loginTypeList.size() <= 1) {
            View layLoginType = rootView.findViewById(R.id.rlayout_jiaoyileixing);
            layLoginType.setVisibility(View.GONE);
        }

        applyThemeColors();
    }

    private String[] locationPermissions;
    private boolean locationPermissionRequested;
    /**
     * Whatever its name suggests, it maps a login type to the node index chosen for it
     * (defaultAccountIndex). Each type therefore remembers its own server node across switches.
     */
    private Map<String, Integer> accountIndexMap;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    public PbDigitKeyboard mPbDigitKeyboard, mPbDigitKeyboardZh;
    private RelativeLayout accountEditLayout;
    /**
     * History popup under the account field, created on the first showAccountPop and repositioned
     * on later calls.
     */
    private PbHistoryAccountPopWindow accountPopWindow;
    private PbHistoryAccountPopWindowAdapter accountPopAdapter;
    private CheckBox rememberCheckBox, showPasswordCheckBox;
    /**
     * Set by the password clear icon, and while it is true the show-password toggle does nothing.
     * The password TextWatcher resets it to false on every text change, which is why the clear
     * handler sets it after calling setText.
     */
    private boolean passwordChanged = false;

    /**
     * accountUsers holds the saved accounts for the current login type. allAccountUsers is the
     * list the popup adapter shows, refilled in place because the adapter holds that same list
     * object.
     */
    private ArrayList<PbUser> accountUsers = new ArrayList<>();
    private ArrayList<PbUser> allAccountUsers = new ArrayList<>();
    /**
     * Whether the logged-in accounts panel is showing. applyThemeColors passes it to
     * switchLoginTypeTab so a theme change keeps the current tab.
     */
    private boolean alreadyLoginShown = false;

    /**
     * Ensures the automatic fingerprint prompt runs only on the first visible resume, not on every
     * return to the page.
     */
    private boolean firstResume = true;

    /**
     * Pushes theme colours to each form row by view id, and onThemeChanged calls it again.
     * switchLoginTypeTab re-colours the two tab buttons for whichever panel is showing.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_trade_login, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_login_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_login_choose, "c_3_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_trade_login_title, "c_3_2");
        switchLoginTypeTab(alreadyLoginShown);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_choose_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jylx_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_jiaoyileixing, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyileixing, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyileixing_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jylx_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_jiaoyifuwuqi, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyifuwuqi, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyifuwuqi_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jyfwq_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_zhanghu, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zhanghu, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_zhanghu, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_zhanghu, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.cb_save_zhanghu, "c_1_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jyzh_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_mima, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_mima, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_mima, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_mima, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_pwd_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_yanzhengma, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_yanzhengma, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_yanzhengma, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_yanzhengma, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_checkcode_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_tongxunmima, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_tongxunmima, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_tongxunmima, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_tongxunmima, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_txmm_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_panhou_query, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_baochizaixian, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_baochitime, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_read_file_word1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_read_file_word2, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.btn_trade_login, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.btn_trade_login, "c_6_3");
    }

    /**
     * Hides the system keyboard only when the input method manager reports it as active for this
     * window.
     */
    public void hideSysSoftInputMethod(EditText v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sets up the account field. Text changes filter the history popup, and touches open the
     * custom digit keyboard instead of the system one.
     */
    private void initAccountInput() {
        accountEditLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_zhanghu_edit);
        accountEdit = (EditText) rootView.findViewById(R.id.edit_zhanghu);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text filters the history popup and shows the clear icon. Empty text
                // dismisses the popup and hides the icon.
                if (editable.length() > 0) {
                    updateAccountPop(false);
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    updateAccountPop(true);
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release the field takes focus, the full history list opens when there is one,
                // and the system keyboard is suppressed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    if (accountUsers != null
                            && !accountUsers.isEmpty()) {
                        showAccountPop(accountEditLayout,
                                accountUsers);
                    }
                    hideSoftInputMethod(accountEdit);
                }

                // This block sits outside the ACTION_UP test, so down, move and up events all show
                // the digit popup. Returning true consumes the event, so the system never places
                // the cursor or opens its own keyboard.
                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,
                            accountKeyListener,
                            accountEdit);
                    attachKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                mPbDigitKeyboardZh.setFocusable(false);
                mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return true;
            }
        });
    }

    /**
     * Filters the saved accounts by prefix. Example: with saved "123456" and "123999", typing
     * "123" lists both, "1234" lists one, and "123456" matches exactly, which closes the popup.
     * The loop stops at the first exact match it reaches.
     */
    private void updateAccountPop(boolean dismiss) {
        if (dismiss && accountPopWindow != null) {
            accountPopWindow.dismiss();
            return;
        }
        String inputValue = accountEdit.getText().toString().trim();
        if (inputValue.isEmpty()) {
            if (accountUsers != null && !accountUsers.isEmpty()) {
                showAccountPop(accountEditLayout, accountUsers);
            }
        } else {
            ArrayList<PbUser> matchingUsers = new ArrayList<>();
            if (accountUsers != null && !accountUsers.isEmpty()) {
                for (PbUser user : accountUsers) {
                    String account = user.getAccount();
                    if (account.startsWith(inputValue)) {
                        matchingUsers.add(user);
                    }
                    // An exact match means the account is already complete, so the popup closes.
                    if (account.equals(inputValue)) {
                        if (accountPopWindow != null) {
                            accountPopWindow.dismiss();
                        }
                        return;
                    }
                }
            }
            if (!matchingUsers.isEmpty()) {
                showAccountPop(accountEditLayout, matchingUsers);
            } else {
                if (accountPopWindow != null) {
                    accountPopWindow.dismiss();
                }
            }
        }
    }

    protected void showAccountPop(View targetView,
                                  ArrayList<PbUser> users) {
        // The first call creates the window, which shows itself in its constructor, and later
        // calls only reposition it. Because of this split, showAtAnchor must not be called before
        // the window exists.
        if (accountPopWindow == null) {
            accountPopWindow = new PbHistoryAccountPopWindow(targetView,
                    users.size());
        } else {
            accountPopWindow.showAtAnchor(targetView, users.size());
        }
        if (allAccountUsers == null) {
            allAccountUsers = new ArrayList<>();
        }
        // allAccountUsers is refilled in place so the existing adapter sees the new rows after
        // notifyDataSetChanged. popWindowCallBack reads the tapped position from this same list.
        allAccountUsers.clear();
        allAccountUsers.addAll(users);
        if (accountPopAdapter == null) {
            accountPopAdapter = new PbHistoryAccountPopWindowAdapter(mActivity, allAccountUsers);
        } else {
            accountPopAdapter.notifyDataSetChanged();
        }
        accountPopWindow.setAdapter(accountPopAdapter);
        accountPopWindow.setItemCallBack(popWindowCallBack);
    }

    private void initPasswordInput() {
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_mima);
        // Both names point to the same view. confirmClickListener edits through padPwdEdit, while
        // the rest of the class uses passwordEdit.
        padPwdEdit = passwordEdit;
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change, including the setText calls of the key handlers, resets
                // passwordChanged to false.
                if (editable.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    passwordChanged = false;
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                    passwordChanged = false;
                }
            }
        });

        passwordEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release the field takes focus, the system keyboard is hidden, the current
                // show-password choice is read, and the digit popup bound to confirmClickListener
                // opens. Every touch is consumed, so the cursor cannot be placed inside the masked
                // text.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordEdit.requestFocus();
                    hideSoftInputMethod(passwordEdit);
                    passwordVisible = showPasswordCheckBox.isChecked();

                    if (mPbDigitKeyboard == null) {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity,
                                confirmClickListener,
                                passwordEdit);
                        attachKeyboardListener(mPbDigitKeyboard);
                    } else {
                        mPbDigitKeyboard.ResetKeyboard(passwordEdit);
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    private void attachKeyboardListener(PopupWindow popupWindow) {
        // Skips null popups. Each keyboard class declares its own StateChangedListener type, so
        // the three branches are needed even though their bodies are the same.
        if (popupWindow == null || messageHandler == null) {
            return;
        }

        if (popupWindow instanceof PbDigitKeyboard) {
            final PbDigitKeyboard keyboard = (PbDigitKeyboard) popupWindow;
            keyboard.setOnStateChangedListener(new PbDigitKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean visible, EditText edit) {
                    handleKeyboardState(visible, edit, keyboard);
                }
            });
        } else if (popupWindow instanceof PbABCKeyboard) {
            final PbABCKeyboard keyboard = (PbABCKeyboard) popupWindow;
            keyboard.setOnStateChangedListener(new PbABCKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean visible, EditText edit) {
                    handleKeyboardState(visible, edit, keyboard);
                }
            });
        } else if (popupWindow instanceof PbSymbolKeyboard) {
            final PbSymbolKeyboard keyboard = (PbSymbolKeyboard) popupWindow;
            keyboard.setOnStateChangedListener(new PbSymbolKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean visible, EditText edit) {
                    handleKeyboardState(visible, edit, keyboard);
                }
            });
        }
    }

    private void handleKeyboardState(boolean visible, EditText edit, PopupWindow keyboard) {
        // Show: the scroll for this field is computed and applied at once, and any reset posted by
        // a popup that just closed is cancelled. Hide: the reset is posted 100 ms later, giving
        // the next popup time to cancel it.
        if (visible) {
            previousUserIndex = calculateScrollDis(keyboard, edit);
            messageHandler.removeCallbacks(layoutRunnable);
            messageHandler.post(loginTask);
        } else {
            messageHandler.postDelayed(layoutRunnable, 100);
        }
    }

    public void hideSoftInputMethod(EditText ev) {
        hideSysSoftInputMethod(ev);
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Keep the system keyboard from showing on focus so only the custom keyboard appears
        String methodName = null;
        // On API 16 and later the public setShowSoftInputOnFocus(false) is called by reflection,
        // and on 14 and 15 the older name is used. Earlier releases fall back to TYPE_NULL, which
        // turns off system text input for the field.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            ev.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ev, false);
            } catch (NoSuchMethodException e) {
                // Only a missing method falls back to TYPE_NULL. Other reflection failures are
                // just printed and leave the field as it was.
                ev.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: inputs are wiped and the login-state decision runs again, which may jump
        // straight to a logged-in account. Then the form reloads, the automatic fingerprint prompt
        // is tried, and missing option base data triggers a warning.
        if (!hidden) {
            clearLoginInputs();
            restoreLoginState();
            refreshLoginForm();
            startFingerprintAuth();
            checkOptionBaseData();
        } else {
            // When hiding, the history popup is dismissed, and progress and the login timer are
            // closed.
            if (accountPopWindow != null) {
                accountPopWindow.dismiss();
            }
            closeProgress();
            stopLoginTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fingerprint manager reports to this handler only while the page is resumed, and
        // onPause detaches it.
        PbFingerPrintManager.getInstance().setUIHandler(messageHandler, mActivity);
        if (!isHidden()) {
            refreshLoginForm();
            hideSoftInputMethod(accountEdit);
            // The automatic fingerprint prompt fires once per instance, on the first resume while
            // the page is visible.
            if (firstResume) {
                startFingerprintAuth();
                firstResume = false;
            }
            // Checked on every visible resume. The method's own flags keep it from asking more
            // than once.
            requestLocationPermission();
        } else {
            if (accountPopWindow != null) {
                accountPopWindow.dismiss();
            }
        }
    }

    private void requestLocationPermission() {
        // Two paths. When the alert has not been shown before and PbGlobalData asks for it, an
        // explanation dialog appears and the shown flag is saved, and the system request waits for
        // the allow button. Otherwise the system request is made directly.
        boolean isShowedTag = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "showed_location_permission_alert_pref", false);
        boolean needLocationAlert = PbGlobalData.getInstance().needLocationAlert();
        locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean notGrantPermission = false;
        for (String permission : locationPermissions) {
            // Missing either the fine or the coarse permission counts as not granted.
            if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantPermission = true;
                break;
            }
        }
        // Once a request has been issued, locationPermissionRequested stays true, and this
        // instance never prompts again.
        if (!locationPermissionRequested && notGrantPermission) {
            if (!isShowedTag && needLocationAlert) {
                String alertMsg = PbGlobalData.getInstance().getLocationAlertMsg();
                new PbAlertDialog(mActivity).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("去允许", v -> onAllowLocationClick(v))
                        .setNegativeButton("取消", v -> onEmptyClickN(v))
                        .setMsg(alertMsg).setTitle("提示").show();
                PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.application", "showed_location_permission_alert_pref", true);
            } else if (isAdded()) {
                requestPermissions(locationPermissions, 1000);
                locationPermissionRequested = true;
            }
        }
    }

    private void onAllowLocationClick(View view) {
        if (isAdded()) {
            // locationAllowClicked marks that this request came from the dialog's allow button.
            // Only then may a denial lead to the settings screen.
            locationAllowClicked = true;
            requestPermissions(locationPermissions, 1000);
            locationPermissionRequested = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request 1000, the user is sent to the app settings screen only when a permission was
        // denied, the request came from the dialog's allow button, and the system no longer shows
        // its rationale for at least one permission, as happens after "don't ask again".
        // locationAllowClicked is cleared, so this happens once.
        if (requestCode == 1000) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            boolean shouldShowRequestPermission = false;
            for (String permission : locationPermissions) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    shouldShowRequestPermission = true;
                    break;
                }
            }
            if (!granted && locationAllowClicked && shouldShowRequestPermission) {
                locationAllowClicked = false;
                PbPerimissionsDialogHelper.launchAppDetailsSettings();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches the fingerprint callbacks, so results cannot reach this page while it is
        // paused.
        PbFingerPrintManager.getInstance().setUIHandler(null, null);
    }

    private void putAccountIndex(String account, int index) {
        // Null or empty keys and negative indexes are ignored, so an unset node index (-1) is
        // never remembered for a type.
        if (account == null || account.isEmpty() || index < 0) {
            return;
        }
        if (accountIndexMap == null) {
            accountIndexMap = new HashMap<>();
        }
        accountIndexMap.put(account, index);
    }

    /**
     * Index 3 of TRADE_ONLINE_TIME_ARRAY is 60 minutes, the default keep-alive time that
     * initKeepAliveTime reads with a literal 3.
     */
    static final int DEFAULT_TIMEOUT_INDEX = 3;

    private int getLoginTypeIndex(final String loginType) {
        if (loginType == null || loginType.isEmpty()) {
            return 0;
        }
        if (accountIndexMap == null) {
            accountIndexMap = new HashMap<>();
        }
        // Returns the stored node index for the type, or 0 when nothing is stored. Example: after
        // node 3 is chosen for type "8", putAccountIndex("8", 2) makes this return 2.
        Integer index = accountIndexMap.get(loginType);
        if (index == null) {
            return 0;
        } else {
            return index;
        }
    }

    public void setLoginType(String type, boolean isFinger) {
        // Called by the host before the view exists. isFinger true locks refreshLoginType to this
        // type and hides the type arrow in initViews.
        loginType = type;
        isFingerprintEnabled = isFinger;
    }

    public void setLoginTypeFromHome(String type, boolean fromHome) {
        // Opening from home resets this type's remembered node to the first one.
        loginType = type;
        fromHomeLogin = fromHome;
        putAccountIndex(loginType, 0);
        loginTypeSelectedIndex = 0;
    }

    public void setQuickTrade(boolean isQuickTrade) {
        // Turns on fixed-login-type mode. The login then also waits for the account list and
        // positions, and the type picker only opens for switching between types 0 and 5.
        isFixedLoginType = isQuickTrade;
    }

    public void setLoginOther(boolean isLoginOther) {
        // Batch mode: the back button shows, and completion always goes through the trade guide.
        this.isBatchMode = isLoginOther;
    }

    private RadioGroup loginTypeGroup;
    private RadioButton leftRadioButton;
    private RadioButton alreadyLoginRadio;

    private TextView headTitleText;
    private ImageView loginTypeArrow;
    private LinearLayout contentLayout;
    private RelativeLayout serverLayout;
    private ImageView ivServerNodeArrow;
    private RelativeLayout accountAnchor;
    private TextView keepAliveTimeText;
    private TextView serverText;
    private ImageView clearCommPasswordIcon;
    private RelativeLayout verifyCodeLayout;
    private RelativeLayout commPasswordLayout;
    private TextView commPasswordLabel;
    private TextView accountTypeText;
    private TextView verifyTypeText;

    private ImageView clearAuthIcon;
    private ImageView checkCodeImage;

    private Button loginTabButton;
    private Button alreadyLoginButton;
    private View afterHoursQueryView;

    private LinearLayout alreadyLoginLayout;
    private ListView alreadyLoginListView;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;

    private int loginTypeSelectedIndex = -1;

    private boolean loginFlag = false;

    private String currentAccount;
    /**
     * Whatever its name suggests, it holds the raw text of the trade speed server file, and
     * loginResponse is that text parsed.
     */
    private String lastLoginAccount;
    /**
     * Root of the node config: a LoginType array, and one LoginType_<type> object per type
     * carrying NodeCount and Node1..NodeN.
     */
    private JSONObject loginResponse;
    /**
     * From SelectServByAcc in the common ini file. When true, TSP_SetCurrentNode is called with
     * its three-argument form.
     */
    private boolean selectServerByAccount;
    private int loginCount = 0;
    /**
     * The LoginType_<type> object for the current type, set in refreshServerNodes and cleared by
     * restoreLoginState.
     */
    private JSONObject accountInfo;
    private View.OnClickListener forgetPasswordClickListener;

    /**
     * The selected NodeN object: NodeName, NodeId, PPFType, AccountGroup, account types, verify
     * types and the SMS, biometric and communication-password options. login() reads PPFType from
     * it, so a node must be selected before a login starts.
     */
    private JSONObject configJson;

    private boolean fromHomeLogin;

    /**
     * Accounts already logged in, reloaded in place by loadAlreadyLoginUsers. The logged-in list
     * adapter and getCurrentUserIndex both read it.
     */
    private List<PbUser> alreadyLoginUsers;

    private void initLoginTypeGroup() {
        loginTypeGroup = (RadioGroup) rootView.findViewById(R.id.rgroup_public_head_trade_login);
        loginTypeGroup.setOnCheckedChangeListener(this);
        loginTypeGroup.setVisibility(View.VISIBLE);

        leftRadioButton = (RadioButton) rootView.findViewById(R.id.rb_login);
        leftRadioButton.setText(getResources().getString(R.string.IDS_dlzh));

        alreadyLoginRadio = (RadioButton) rootView.findViewById(R.id.rb_already_login);
        alreadyLoginRadio.setText(getResources().getString(R.string.IDS_ydlzh));

        updateLeftTabTheme();
    }

    private void initViews() {
        bottomLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_login_container_except_title);
        // Read before layout. layoutRunnable scrolls back to this value when a keyboard closes.
        currentUserIndex = bottomLayout2.getTop();

        backImage = (ImageView) rootView.findViewById(R.id.img_public_head_left_back);
        backImage.setOnClickListener(this);
        // The back button shows only when the page was entered for a fingerprint or batch login.
        if (isFingerprintEnabled || isBatchMode) {
            backImage.setVisibility(View.VISIBLE);
        } else {
            backImage.setVisibility(View.GONE);
        }

        initLoginTypeGroup();

        headTitleText = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        headTitleText.setVisibility(View.GONE);
        headTitleText.setText(R.string.IDS_jydl);

        contentLayout2 = (RelativeLayout) rootView.findViewById(R.id.llayout_trade_login);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.llayout_login_choose);

        if (isFingerprintEnabled || isBatchMode) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        loginTabButton = (Button) rootView.findViewById(R.id.btn_trade_login_dlzh);
        loginTabButton.setOnClickListener(this);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.llayout_trade_login_items);
        contentLayout.setVisibility(View.VISIBLE);

        alreadyLoginButton = (Button) rootView.findViewById(R.id.btn_trade_login_ydlzh);
        alreadyLoginButton.setOnClickListener(this);
        alreadyLoginLayout = (LinearLayout) rootView.findViewById(R.id.llayout_already_login_acc);
        alreadyLoginLayout.setVisibility(View.GONE);

        loginTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_jiaoyileixing);
        loginTypeLayout.setOnClickListener(this);
        loginTypeText = (TextView) rootView.findViewById(R.id.tv_jiaoyileixing_input);

        loginTypeArrow = (ImageView) rootView.findViewById(R.id.img_jiaoyileixing_btn);
        if (isFingerprintEnabled) {
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeArrow.setVisibility(View.VISIBLE);
        }

        serverLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_jiaoyifuwuqi);
        serverText = (TextView) rootView.findViewById(R.id.tv_jiaoyifuwuqi_input);
        ivServerNodeArrow = (ImageView) rootView.findViewById(R.id.img_jiaoyifuwuqi_btn);

        accountAnchor = (RelativeLayout) rootView.findViewById(R.id.rlayout_zhanghu);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_zhanghu);
        initAccountInput();

        clearAccountIcon = (ImageView) rootView.findViewById(R.id.iv_zhanghu_clear);
        clearAccountIcon.setOnClickListener(this);

        rememberCheckBox = (CheckBox) rootView.findViewById(R.id.cb_save_zhanghu);
        rememberCheckBox.setOnCheckedChangeListener(this);

        clearPasswordIcon = (ImageView) rootView.findViewById(R.id.iv_mima_clear);
        clearPasswordIcon.setOnClickListener(this);

        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.cb_mima_display);
        passwordVisible = showPasswordCheckBox.isChecked();
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        initPasswordInput();

        verifyCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_yanzhengma);
        verifyTypeText = (TextView) rootView.findViewById(R.id.tv_yanzhengma);
        clearAuthIcon = (ImageView) rootView.findViewById(R.id.iv_yzm_clear);
        clearAuthIcon.setOnClickListener(this);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.edit_yanzhengma);
        // The verify input and code image start hidden, and refreshVerifyTypes shows them when the
        // node defines verify types.
        verifyCodeInput.setVisibility(View.GONE);
        checkCodeImage = (ImageView) rootView.findViewById(R.id.iv_showCode);
        checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        checkCodeImage.setOnClickListener(this);
        checkCodeImage.setVisibility(View.GONE);

        commPasswordLabel = (TextView) rootView.findViewById(R.id.tv_tongxunmima);
        commPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_tongxunmima);
        commPasswordEdit = (EditText) rootView.findViewById(R.id.edit_tongxunmima);
        // Hidden until refreshCommPassword finds CommunicationPassword=1 on the node.
        commPasswordLayout.setVisibility(View.GONE);
        clearCommPasswordIcon = (ImageView) rootView.findViewById(R.id.iv_txmm_clear);
        clearCommPasswordIcon.setOnClickListener(this);

        afterHoursQueryView = rootView.findViewById(R.id.ll_panhou_query);
        afterHoursQueryView.setOnClickListener(this);

        keepAliveTimeText = (TextView) rootView.findViewById(R.id.tv_baochitime);
        keepAliveTimeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        keepAliveTimeText.getPaint().setAntiAlias(true);
        keepAliveTimeText.setOnClickListener(this);
        // Fills the keep-alive label from preferences before the timeout dialog is ever opened.
        initKeepAliveTime();

        loginButton = (Button) rootView.findViewById(R.id.btn_trade_login);
        loginButton.setOnClickListener(this);

        fingerprintLoginImage = (ImageView) rootView.findViewById(R.id.iv_finger_print);
        fingerprintLoginImage.setOnClickListener(this);

        rootView.findViewById(R.id.llayout_trade_login).setOnClickListener(forgetPasswordClickListener);

        riskBookCheckBox = (CheckBox) rootView.findViewById(R.id.ckb_read_file);
        riskBookTitleText = (TextView) rootView.findViewById(R.id.tv_read_file_word1);
        riskBookLinkText = (TextView) rootView.findViewById(R.id.tv_read_file_word2);

        // The risk-book row shows only when the book type is set and is not "0".
        String riskBookType = PbGlobalData.getInstance().getTradeRiskBookType();
        boolean needShowRiskBook = !TextUtils.isEmpty(riskBookType);
        if (needShowRiskBook && !riskBookType.equals("0")) {
            String configVersion = PbGlobalData.getInstance().readFromConfigCenter("futureTrade", "tradeRiskBookVersion");
            if (TextUtils.isEmpty(configVersion)) {
                configVersion = "1";
            }
            String savedVersion = getRiskBookVersion();
            int saved = PbSTD.StringToInt(savedVersion);
            int configInt = PbSTD.StringToInt(configVersion);
            String riskBookTitle = PbGlobalData.getInstance().getTradeCfgIni().ReadString("login", "tradeRiskBookTitle", "电子交易风险揭示书");

            boolean isRiskRead = isRiskBookRead();
            String riskPrefix = "我已阅读并同意 ";
            // The stored read flag counts only when a saved version exists and the config version
            // is not newer. Example: saved 1, config 2, read earlier gives an unchecked box with
            // the changed-content prompt. Saved 2 with config 2 keeps the stored flag.
            if (TextUtils.isEmpty(savedVersion) || configInt > saved) {
                riskPrefix = isRiskRead ? "内容有变更，请重新阅读 " : "我已阅读并同意 ";
                riskBookRead = false;
            } else {
                riskBookRead = isRiskRead;
            }

            if (riskBookRead) {
                riskBookCheckBox.setChecked(true);
            } else {
                riskBookCheckBox.setChecked(false);
            }
            // Attached after the setChecked call above, so the initial state does not reach
            // onCheckedChanged.
            riskBookCheckBox.setOnCheckedChangeListener(this);

            riskBookTitleText.setText(riskPrefix);
            if (!TextUtils.isEmpty(riskBookTitle)) {
                riskBookLinkText.setText("《" + riskBookTitle + "》");
            }
            riskBookLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            riskBookLinkText.getPaint().setAntiAlias(true);
            riskBookTitleText.setOnClickListener(this);
            riskBookLinkText.setOnClickListener(this);
        } else {
            // With no risk book configured, it counts as accepted, so neither login path is
            // blocked.
            riskBookRead = true;

            riskBookCheckBox.setVisibility(View.GONE);
            riskBookTitleText.setVisibility(View.GONE);
            riskBookLinkText.setVisibility(View.GONE);
        }
    }

    private void initData2() {
        // Stale connection data flagged by PbJYDataManager is cleared before anything reads it.
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        // The trade and trade speed modules are looked up here, and every native call in this
        // class goes through them.
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);
        // Order matters: the speed file must be parsed before filterSupportedLoginTypes reads it,
        // and restoreLoginState needs the list that step builds.
        readSelectServerConfig();
        loadTradeSpeedConfig();
        filterSupportedLoginTypes();
        accountIndexMap = new HashMap<>();
        restoreLoginState();
    }

    private void readSelectServerConfig() {
        PbIniFile ini = new PbIniFile();
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
        ini.setFilePathAndName(mActivity.getApplicationContext(), path);
        if (ini != null) {
            // Any value above 0 turns on selection by account.
            selectServerByAccount = ini.ReadInt("SelectServByAcc", "SelectServByAcc", 0) > 0;
        }
    }

    private void loadTradeSpeedConfig() {
        // Two-pass read: the first call uses 1024 bytes, and a positive result is read again into
        // a buffer of len+1 bytes. Results -1 and -3 are the file error and the parse error logged
        // below.
        byte[] content_add = new byte[1024];
        int len = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(1024, content_add);
        if (len > 0) {
            content_add = new byte[len + 1];
            len = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(len + 1, content_add);
        }

        if (len == -1) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
            return;
        } else if (len == -3) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
            return;
        }

        if (content_add == null || content_add.length == 0) {
            return;
        }

        // Trim trailing zero bytes; an all-zero buffer still keeps its first byte
        int i = content_add.length - 1;
        for (; i >= 0; i--) {
            if (content_add[i] != 0) break;
        }
        if (i < 0) {
            i = 0;
        }
        i++;

        // Example: bytes '{','}',0,0 leave i at 1, then 2, giving the text "{}".
        lastLoginAccount = new String(content_add, 0, i);
        if (lastLoginAccount == null || lastLoginAccount.isEmpty()) {
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
            return;
        }

        // A parse failure leaves loginResponse null. filterSupportedLoginTypes then returns and
        // loginTypeList stays null, so initData stops early.
        loginResponse = (JSONObject) JSONValue.parse(lastLoginAccount);
        if (loginResponse == null) {
            Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT).show();
        }
    }

    private void filterSupportedLoginTypes() {
        if (loginResponse == null) return;
        JSONArray configTypes = (JSONArray) loginResponse.get("LoginType");
        if (configTypes == null) return;
        JSONArray supported = new JSONArray();
        // The result keeps the order of PbGlobalData's supported array, not the file's. Example:
        // supported [0,5,8] and file [8,0] give [0,8]. A type listed twice in the file is added
        // twice.
        for (String type : PbGlobalData.getInstance().getJYSupportTypeArray()) {
            int count = configTypes.size();
            for (int i = 0; i < count; i++) {
                if (type.equalsIgnoreCase((String) configTypes.get(i))) {
                    supported.add(type);
                }
            }
        }
        loginTypeList = supported;
    }

    private void restoreLoginState() {
        // Decides on entry whether to show the form or go straight to a logged-in account.
        // Fingerprint and batch entry always get the form.
        if (!isFingerprintEnabled && !isBatchMode) {
            loginTypeText.setText("");
            accountInfo = null;
            defaultAccountIndex = 0;
            serverText.setText("");
            configJson = null;
            // refreshServerNodes makes the server row clickable again when the type has more than
            // one node.
            serverLayout.setClickable(false);
            // Without the refresh flag the form simply shows. The type and server choosers clear
            // this flag before they open.
            if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                showLoginPanel();
                return;
            }
            // A single configured type becomes the goto type, so its logged-in account opens
            // directly.
            if (loginTypeList != null && loginTypeList.size() == 1) {
                String onlyType = (String) loginTypeList.get(0);
                PbJYDataManager.getInstance().setGotoLoginType(onlyType);
            }
            String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
            // Goto type 0 or above means that type, -1 picks automatically among logged-in
            // accounts, and -2 or any other value shows the form.
            int gotoType = PbSTD.StringToInt(gotoLoginType);
            if (gotoType >= 0) {
                loginByType(gotoLoginType);
            } else if (gotoType == -1) {
                autoLoginOrShowList();
            } else if (gotoType == -2) {
                showLoginPanel();
            } else {
                showLoginPanel();
            }
        } else {
            showLoginPanel();
        }
    }

    private void loginByType(String loginType) {
        ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
        // Type 0 also counts logged-in type 5 accounts, so either kind reuses an existing session.
        if (loginType.equalsIgnoreCase("0")) {
            users.addAll(PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("5"));
        }
        int count = users.size();
        // With none logged in, the form opens preset to this type.
        if (count == 0) {
            this.loginType = loginType;
            fromHomeLogin = true;
            showLoginPanel();
        } else {
            // With several, the last one in the list becomes current and its page opens, provided
            // its trade data exists.
            PbUser user = users.get(count - 1);
            PbJYDataManager.getInstance().resetCurrentCid(
                    user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeReconnectManager.getInstance().jyChangeAccount(user.getCid());
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                tradeData.mTradeLoginFlag = true;
                openTradePage(user.getLoginType());
            }
        }
    }

    private void autoLoginOrShowList() {
        loadAlreadyLoginUsers();
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        int count = alreadyLoginUsers.size();
        // No logged-in account shows the form, exactly one enters it directly, and several show
        // the list to choose from.
        if (count == 0) {
            showLoginPanel();
        } else if (count == 1) {
            PbUser user = alreadyLoginUsers.get(0);
            PbJYDataManager.getInstance().resetCurrentCid(
                    user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeReconnectManager.getInstance().jyChangeAccount(user.getCid());
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                tradeData.mTradeLoginFlag = true;
                openTradePage(user.getLoginType());
            }
        } else {
            showAlreadyLoginList();
        }
    }

    private void showLoginPanel() {
        switchLoginTypeTab(false);
        alreadyLoginShown = false;
        refreshAccountAndServer();
    }

    private void switchLoginTypeTab(boolean isAlreadyLogin) {
        // The active tab gets colour c_1_1 and the other c_1_6, and only the matching panel stays
        // visible.
        if (isAlreadyLogin) {
            loginTabButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            alreadyLoginButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            contentLayout.setVisibility(View.GONE);
            alreadyLoginLayout.setVisibility(View.VISIBLE);
        } else {
            loginTabButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            alreadyLoginButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            contentLayout.setVisibility(View.VISIBLE);
            alreadyLoginLayout.setVisibility(View.GONE);
        }
    }

    private void refreshAccountAndServer() {
        loadHistoryAccounts();
        updateLoginTypeVisibility();
    }

    private void showAlreadyLoginList() {
        switchLoginTypeTab(true);
        alreadyLoginShown = true;

        // Each call rebuilds the adapter over alreadyLoginUsers and preselects the account that
        // PbJYDataManager reports as current.
        alreadyLoginListView = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);
        loadAlreadyLoginUsers();
        if (alreadyLoginUsers == null || alreadyLoginUsers.isEmpty()) {
            return;
        }
        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, messageHandler);
        int loggedInIndex = getCurrentUserIndex();
        alreadyLoginAdapter.setSelection(loggedInIndex);
        alreadyLoginListView.setAdapter(alreadyLoginAdapter);
        alreadyLoginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alreadyLoginAdapter.setSelection(position);
                alreadyLoginAdapter.notifyDataSetChanged();
                PbUser user = alreadyLoginAdapter.getItem(position);
                String account = user.getAccount();
                String clientId = user.getAccountType();
                String loginType = user.getLoginType();
                PbJYDataManager.getInstance().resetCurrentCid(account, clientId, loginType);
                PbTradeReconnectManager.getInstance().jyChangeAccount(user.getCid());
                // The goto type picks where a tapped account goes: 0 or above and -1 open the page
                // for the account's type, and any lower value opens the guide.
                int gotoType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
                if (gotoType >= 0) {
                    openTradePage(user.getLoginType());
                } else if (gotoType == -1) {
                    openTradePage(loginType);
                } else if (gotoType == -2) {
                    gotoTradeGuide(loginType);
                } else {
                    gotoTradeGuide(loginType);
                }
            }
        });
    }

    private void loadHistoryAccounts() {
        PbJYAccountDataManager.getInstance().initHistoryAccountData(mActivity.getApplicationContext());
    }

    private void fillAccountByLoginType(String loginType) {
        // The account field and remember box are reset before refilling. With no saved users,
        // accountUsers stays the cleared list and the field stays empty.
        if (accountUsers != null) {
            accountUsers.clear();
        }
        currentAccount = "";
        accountEdit.setText("");
        // The remember box follows the last saved choice, and true is the default.
        isNewLogin = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", true);
        rememberCheckBox.setChecked(isNewLogin);
        ArrayList<PbUser> users = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        if (users == null || users.isEmpty()) {
            return;
        }
        accountUsers = users;
        if (allAccountUsers != null) {
            allAccountUsers.clear();
            if (accountUsers != null && accountUsers.size() > 0) {
                allAccountUsers.addAll(accountUsers);
            }
        }
        // The first saved account fills the field, and its node is preselected through
        // refreshServerNode before the text is set.
        currentUser = accountUsers.get(0);
        refreshServerNode();
        String accountName = currentUser.getAccount();
        accountEdit.setText(accountName);
        accountEdit.setSelection(accountName.length());
    }

    private void initKeepAliveTime() {
        // The default is TRADE_ONLINE_TIME_ARRAY[3], which is 60 minutes.
        keepAliveMinutes = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", TRADE_ONLINE_TIME_ARRAY[3]);
        keepAliveTimeText.setText(keepAliveMinutes + "分钟");
    }

    private void updateLoginTypeVisibility() {
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            return;
        }
        // A single type is fixed: the row cannot be clicked, and that type is selected.
        if (loginTypeList.size() == 1) {
            loginTypeLayout.setClickable(false);
            loginTypeArrow.setVisibility(View.INVISIBLE);
            loginType = (String) loginTypeList.get(0);
        } else {
            loginTypeLayout.setClickable(true);
            loginTypeArrow.setVisibility(View.VISIBLE);
        }
        refreshLoginType();
    }

    static boolean skipAutoFingerprint;
    private ImageView fingerprintLoginImage;
    private TextView noticeText;
    private PopupWindow accountTypePopup;
    private PopupWindow verifyTypePopup;
    private Dialog noticeDialog;
    private RelativeLayout loginTypeLayout;
    private TextView loginTypeText;
    private String brokerId;
    private String accountType;
    private CheckBox riskBookCheckBox;
    private TextView riskBookTitleText;
    private TextView riskBookLinkText;
    private PbRiskBookDialog riskBookDialog;
    private String riskBookContent;
    private PbAlertDialog alertDialog;
    private boolean loginTypeLocked;
    private JSONObject nodeListJson;
    private JSONArray accountTypeList;
    private boolean commPasswordEnabled;
    private ImageView backImage;
    /**
     * Whether the current risk book version is accepted. login and fingerprint login refuse to
     * start while it is false.
     */
    private boolean riskBookRead = false;
    /**
     * loginTypeIndex is the position of loginType in loginTypeList, sent to the type chooser and
     * set from its result.
     */
    private int loginTypeIndex = 0;
    private int serverIndex = 0;

    private void updateSavedAccount(boolean remove) {
        // Built from the fields of the finished login: type, account type, account, broker, server
        // address, node and PPF type.
        PbUser currentUser = new PbUser(loginType, accountType, account, brokerId, appId, nodeId, ppfType);
        if (!remove) {       //保存账号
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(currentUser, 0);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", true);
        } else {    //取消保存账号
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(currentUser);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click in the form is matched by view id in this one chain, so a new clickable view
        // must be wired both in initViews and here.
        if (v.getId() == loginButton.getId()) {
            // The login button is always a password login, so the flag is reset first.
            fingerprintLogin = false;
            login();
        } else if (v.getId() == loginTypeLayout.getId()) {
            if (isFixedLoginType) {
                //当前登录类型可以切换, 才能打开登录类型列表
                if (loginType == null || (!loginType.equalsIgnoreCase("0")
                        && !loginType.equalsIgnoreCase("5"))) {
                    return;
                }
                // Example: in fixed mode type 8 returns at once, and type 0 opens the chooser only
                // when both 0 and 5 are in the list.
                if (loginTypeList == null || loginTypeList.isEmpty()
                        || !loginTypeList.contains("0") || !loginTypeList.contains("5")) {
                    return;
                }
            }
            boolean inputNull;
            if (loginTypeText.getText().length() > 0) {
                inputNull = false;
            } else {
                inputNull = true;
            }
            Intent intent = new Intent(mActivity, PbTradeLeiXingActivity.class);
            if (loginTypeList != null) {
                intent.putExtra("LoginTypeList", loginTypeList);
                intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
                intent.putExtra("InputNull", inputNull);
            }
            // Cleared before the chooser opens, so restoreLoginState shows the form rather than
            // jumping to a logged-in account.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            // Request code 10. onActivityResult expects result code 11 with LoginTypeIndex.
            startActivityForResult(intent, 1 * 10);
        } else if (v.getId() == serverLayout.getId()) {
            boolean inputNull;
            if (serverText.getText().length() > 0) {
                inputNull = false;
            } else {
                inputNull = true;
            }

            Intent intent = new Intent(mActivity, PbTradeServerChooseActivity.class);
            // The node list and the current index are sent only when a type's config is loaded.
            if (accountInfo != null) {
                intent.putExtra("NodeList", accountInfo);
                intent.putExtra("CurrentLoginServerIndex", defaultAccountIndex);
                intent.putExtra("InputNull", inputNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            // Request code 20. onActivityResult expects result code 21 with LoginServerIndex.
            startActivityForResult(intent, 2 * 10);

        } else if (v.getId() == accountTypeText.getId()) {
            if (accountPopupWindow != null && accountPopupWindow.isShowing()) {
                return;
            }
            // initAccountTypePopupWindow must leave accountPopupWindow non-null, since it is shown right
            // after.
            initAccountTypePopupWindow();
            accountPopupWindow.showAsDropDown(accountAnchor);
        } else if (v.getId() == verifyTypeText.getId()) {
            if (verifyTypePopupWindow != null && verifyTypePopupWindow.isShowing()) {
                return;
            }
            // Same rule: verifyTypePopupWindow must be non-null after this call.
            initVerifyTypePopupWindow();
            verifyTypePopupWindow.showAsDropDown(verifyCodeLayout);
        } else if (v.getId() == checkCodeImage.getId()) {
            // Tapping the image draws a new code, and PbCheckCode keeps that code for the later
            // comparison.
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        } else if (v.getId() == keepAliveTimeText.getId()) {
            // A second tap while the dialog is open does nothing.
            if (onlineTimeDialog != null && onlineTimeDialog.isShowing()) {
                return;
            }
            showTimeoutDialog();
        } else if (v.getId() == loginTabButton.getId()) {
            onResetClick();
        } else if (v.getId() == alreadyLoginButton.getId()) {
            showAlreadyLoginList();
        } else if (v.getId() == clearAccountIcon.getId()) {
            // Clears the stored account as well as the field. The field's watcher then dismisses
            // the history popup.
            account = "";
            accountEdit.setText("");
            accountEdit.requestFocus();
        } else if (v.getId() == clearPasswordIcon.getId()) {
            // Empties both the shown text and the hidden copy. passwordChanged is set after
            // setText because the watcher resets it during that call.
            password = "";
            passwordEdit.setText("");
            passwordEdit.requestFocus();
            passwordChanged = true;
        } else if (v.getId() == clearAuthIcon.getId()) {
            verifyCodeInput.setText("");
            verifyCodeInput.requestFocus();
        } else if (v.getId() == clearCommPasswordIcon.getId()) {
            commPasswordEdit.setText("");
            commPasswordEdit.requestFocus();
        } else if (v.getId() == backImage.getId()) {

            mActivity.finish();
        } else if (v.getId() == riskBookTitleText.getId() || v.getId() == riskBookLinkText.getId()) {
            handleRiskBookType();

        } else if (v.getId() == fingerprintLoginImage.getId()) {
            // Fingerprint login needs the risk book accepted, the same as the button.
            if (riskBookRead) {
                startFingerprintLogin();
            } else {
                showAlert("请确认已读电子交易风险书");
            }

        } else if (v.getId() == afterHoursQueryView.getId()) {
            // The trimmed account is added to the after-hours query URL, and an empty account
            // leaves that value blank.
            account = accountEdit.getText().toString().trim();
            String url = null;
            if (!TextUtils.isEmpty(account)) {
                url = "web1/modules/futureQuery/index.html#?userId=" + account;
            } else {
                url = "web1/modules/futureQuery/index.html#?userId=";
            }
            String validUrl = PbConfManager.getInstance().getValidUrl(url);
            Intent intent = new Intent();
            intent.putExtra("pageId", 900005);
            intent.putExtra("url", validUrl);
            PbUIManager.getInstance().execUICommand(new PbUICommand(900005, mActivity, intent, false));
        }

    }

    /**
     * 按配置的方式展示风险书
     */
    private void handleRiskBookType() {
        String tradeRiskBookType = PbGlobalData.getInstance().getTradeRiskBookType();
        if (!TextUtils.isEmpty(tradeRiskBookType)) {
            if (tradeRiskBookType.equals("1")) {    //手机app内
                showRiskBookDialog();
            } else if (tradeRiskBookType.equals("2")) {    //网页
                showRiskBookWeb();
            }
        }
    }

    /**
     * 电子交易风险书
     */
    private void showRiskBookWeb() {
        // Opening the web version counts as agreement at once, before the page is read.
        agreeRiskBook();
        String url = PbGlobalData.getInstance().getTradeRiskBookUrl();

        Intent intentLC = new Intent();
        intentLC.putExtra("url", url);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004, mActivity, intentLC, false));

    }

    /**
     * 同意风险书
     */
    private void agreeRiskBook() {
        // This setChecked reaches onCheckedChanged, which ignores it because the box is not
        // pressed.
        riskBookCheckBox.setChecked(true);
        if (riskBookRead == false) {
            riskBookRead = true;
        }
        String riskBookVersion = PbGlobalData.getInstance().readFromConfigCenter("futureTrade", "tradeRiskBookVersion");
        if (TextUtils.isEmpty(riskBookVersion)) {
            riskBookVersion = "1";
        }
        String savedVersion = getRiskBookVersion();
        int nSavedVer = PbSTD.StringToInt(savedVersion);
        int nBookVer = PbSTD.StringToInt(riskBookVersion);
        // The config version is saved only when it is newer than the saved one or nothing is saved
        // yet, so a later check against the same version passes.
        if (nBookVer > nSavedVer || TextUtils.isEmpty(savedVersion)) {
            saveRiskBookVersion(riskBookVersion);
        }

        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
    }

    //不同意风险书
    private void disagreeRiskBook() {
        // Clears the read flag and sets the version back to "1", so the box stays unchecked on the
        // next open until the user agrees again.
        riskBookCheckBox.setChecked(false);
        if (riskBookRead == true) {
            riskBookRead = false;
        }
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", false);
        saveRiskBookVersion("1");
    }

    private boolean isRiskBookRead() {
        return PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsRiskBookRead", false);
    }

    private String getRiskBookVersion() {
        return PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "RiskBookVersion", "1");
    }

    private void saveRiskBookVersion(String version) {
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "RiskBookVersion", version);
    }

    private void startFingerprintLogin() {
        // Needs an account and a binding under the current or compat key. The actual login starts
        // when the fingerprint manager reports result 2 with message 6667.
        fingerprintLogin = true;

        account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showAlert("账户不能为空!");
            return;
        }
        // accountList must be non-null and accountTypeIndex within its range.
        accountType = (String) accountList.get(accountTypeIndex);
        //检查是否绑定
        boolean binded = false;
        PbUser muser = new PbUser(loginType, accountType, account);
        muser.mAccountGroup = accountGroup;
        // Either key counts, so accounts bound under the compat key still qualify.
        if (PbUiFingerPrintController.getInstance().hasBind(muser.getAccountKey()) || PbUiFingerPrintController.getInstance().hasBind(muser.getAccountKeyCompat())) {
            binded = true;
        }

        if (!binded) {
            showAlert("该账号还未开启指纹登录!");
            return;
        }

        PbFingerPrintManager.getInstance().startFingerprintAuthentication(String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME)), "输入当前手机已有指纹");
    }

    private void startFingerprintAuth() {
        // Automatic prompt. It stays silent when the account is empty or unbound, and it checks
        // only the current key, not the compat one.
        if (skipAutoFingerprint) {
            return;
        }
        // Set before the early returns. The login button resets it to false.
        fingerprintLogin = true;

        account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        accountType = (String) accountList.get(accountTypeIndex);
        //检查是否绑定
        boolean binded = false;
        PbUser muser = new PbUser(loginType, accountType, account);
        muser.mAccountGroup = accountGroup;
        if (PbUiFingerPrintController.getInstance().hasBind(muser.getAccountKey())) {
            binded = true;
        }

        if (binded)
            PbFingerPrintManager.getInstance().startFingerprintAuthentication(String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME)), "输入当前手机已有指纹");
    }

    //查询电子风险书阅读状态
    private void requestRiskBookStatus() {
        // Only a valid cid above 0 is queried.
        if (currentCid > 0) {
            PbJYDataManager.getInstance().Request_ComfirmRiskBookReadStatus(currentCid, mPagerId, mPagerId, "");
        }
    }

    private String readRiskBookFile() {
        PbFileService fileService = new PbFileService(mActivity);
        // 从配置目录读取风险告知书
        riskBookContent = fileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeRiskBook.txt"));
        return riskBookContent;
    }

    private void showRiskBookDialog() {
        if (riskBookDialog != null) {
            if (riskBookDialog.isShowing()) {
                riskBookDialog.dismiss();
                riskBookDialog = null;
            }
        }
        // The book text is read from the config directory once and then cached in riskBookContent.
        String riskBookText = TextUtils.isEmpty(riskBookContent) ? readRiskBookFile() : riskBookContent;
        String posBtnText;
        // A first reading starts a 3-second countdown before confirm is enabled. Once the book is
        // accepted, confirm works at once.
        if (riskBookRead) {
            posBtnText = "确认";
        } else {
            posBtnText = String.format("确认(%d)", 3);
        }
        riskBookDialog = new PbRiskBookDialog(mActivity).builder()
                .setTitle(getResources().getString(R.string.IDS_RishkBookName))
                .setMsg(riskBookText)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(posBtnText, view -> onRiskBookConfirm(view));
        riskBookDialog.show();
        if (riskBookRead == false) {
            riskBookDialog.startCountDown(3);
        } else {
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    private void onRiskBookConfirm(View view) {
        agreeRiskBook();
    }

    private void showRiskBookAlert() {
        // A showing dialog is closed first. This alert's confirm button opens the risk book in its
        // configured form.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
        new PbAlertDialog(mActivity).builder()
                .setTitle("提示")
                .setMsg("请确认已读电子交易风险书")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        handleRiskBookType();
                    }
                })
                .show();
    }

    private void showPenetrationError() {
        // The failure is reported asynchronously, so the dialog is skipped when the activity is
        // gone. Its confirm cancels the pending login, which closes progress.
        if (mActivity == null) {
            return;
        }
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        dismissAlertDialog();
        new PbAlertDialog(mActivity).builder()
                .setTitle("提示")
                .setMsg("采集穿透式信息异常，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", view -> onPenetrationErrorConfirm(view))
                .show();
    }

    private void login() {
        // Checks run in this order: risk book, SMS phone, account type list, input fields, then
        // duplicate login. Only then do progress and the timer start.
        if (riskBookRead == false) {
            showRiskBookAlert();
            return;
        }

        // A node that needs SMS verification without a saved phone goes to the SMS screen first.
        // Login must then be started again.
        if (isSmsVerifyEnabled() && !hasSavedSmsPhone()) {
            //手机号无效，需要重新输入
            startSmsVerification();
            return;
        }

        // With no account types the node has no config, so the tap does nothing.
        if (accountList == null) {
            return;
        }
        accountType = (String) accountList.get(accountTypeIndex);

        account = accountEdit.getText().toString();
        if (!checkLoginInput()) return;
        // 判断登录账号是否重复登录
        if (isAccountLoggedIn()) {
            showAlert("账号已登录!");
            return;
        }
        // Progress and the 30 s timer start before device collection, so a stalled collection is
        // covered by the timer as well.
        showProgress();
        startLoginTimer();
        // defaultAccountIndex counts from 0, while nodes are numbered from 1.
        if (selectServerByAccount) {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, defaultAccountIndex + 1, true);
        } else {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, defaultAccountIndex + 1);
        }
        HashMap<String, String> deviceDict = new HashMap<String, String>();
        // Verify type 1 is checked locally against PbCheckCode, so only other types send their
        // code, under keys 68 and 69.
        if (verifyTypes != null && !verifyTypes.isEmpty()) {
            String str = (String) verifyTypes.get(verifyTypeIndex);
            int type = Integer.parseInt(str);
            if (type != 1) {
                deviceDict.put("68", String.valueOf(type));
                deviceDict.put("69", verifyCodeInput.getText().toString());
            }
        }

        // The communication password goes out under key 350, with key 349 set to "10".
        if (commPasswordEnabled) {
            String commPassword = commPasswordEdit.getText().toString();
            deviceDict.put("349", "10");
            deviceDict.put("350", commPassword);
        }
        // The PPF type chooses how device info is gathered. The FM path delivers through a
        // callback, and the other path runs getDeviceInfo on a new thread. Both reach
        // postLoginRequest, which returns to the handler's thread.
        final String currentPpfType = configJson.getAsString("PPFType");
        ppfType = currentPpfType;
        if (PbDataTools.isFM(currentPpfType)) {
            UserApi userApi = UserApi.getInstance(getActivity());
            PbDeviceMonitor.getInstance().getFMInfo(userApi, fmInfo -> onFmInfoReceived(deviceDict, fmInfo));

        } else {
            new Thread(() -> collectDeviceInfo(currentPpfType, deviceDict)).start();
        }

    }

    private void onFmInfoReceived(HashMap deviceDict, HashMap apiData) {
        // Empty values are left out of the request. An empty result aborts with the error dialog,
        // and progress stays up until its confirm cancels the login.
        if (!apiData.isEmpty()) {
            Set<String> keySet = (Set<String>) apiData.keySet();
            for (String key : keySet) {
                String value = (String) apiData.get(key);
                //防止有异常返回，value为空时，不传到train
                if (TextUtils.isEmpty(value))
                    continue;
                deviceDict.put(key, value);
                PbLog.d("PbDeviceMonitor", key + ":" + value);
            }
        } else {    //采集穿透式信息失败
            messageHandler.post(this::showPenetrationError);
            return;
        }
        postLoginRequest(deviceDict, false);
    }

    private void collectDeviceInfo(String type, HashMap deviceDict) {
        // Runs on a worker thread, so both the error and the request go back through
        // messageHandler.
        HashMap<String, String> apiData = PbDeviceMonitor.getInstance().getDeviceInfo(mActivity, type);
        if (!apiData.isEmpty()) {
            Set<String> keySet = apiData.keySet();
            for (String key : keySet) {
                String value = apiData.get(key);
                //防止有异常返回，value为空时，不传到train
                if (TextUtils.isEmpty(value))
                    continue;
                deviceDict.put(key, value);
                PbLog.d("PbDeviceMonitor", key + ":" + value);
            }
        } else {    //采集穿透式信息失败
            messageHandler.post(this::showPenetrationError);
            return;
        }
        postLoginRequest(deviceDict, false);
    }

    private void postLoginRequest(HashMap<String, String> devices, boolean fmUseTOTP) {
        // Without a handler there is nothing to return to, so the request is dropped.
        if (messageHandler == null)
            return;
        messageHandler.post(() -> doLogin2(devices));
    }

    /**
     * 发送登录请求
     */
    private void doLogin2(final HashMap deviceDict) {
        // A phone saved by SMS verification takes precedence over the global phone number.
        String phone = PbGlobalData.getInstance().getPhoneNum();
        String savePhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        if (!TextUtils.isEmpty(savePhone)) {
            phone = savePhone;
        }

        String deviceInfo = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, phone, deviceDict);
        String loginPassword = password;
        // Fingerprint logins send a stored token: the current key's token first, then the compat
        // key's, and the typed password when neither exists.
        if (fingerprintLogin) {
            PbUser muser = new PbUser(loginType, accountType, account);
            muser.mAccountGroup = accountGroup;
            String pasToken = null;
            pasToken = PbUiFingerPrintController.getInstance().getPasswordTokenFromLocal(muser.getAccountKey());
            String pasTokenCompat = PbUiFingerPrintController.getInstance().getPasswordTokenFromLocal(muser.getAccountKeyCompat());
            if (TextUtils.isEmpty(pasToken)) {
                if (!TextUtils.isEmpty(pasTokenCompat)) {
                    loginPassword = pasTokenCompat;
                }
            } else {
                loginPassword = pasToken;
            }
        }
        // Returns at once, and the outcome arrives as a posted alert or as reply messages.
        startUserLogin(mPagerId, mPagerId, loginType, accountType, account, loginPassword, brokerId, nodeId, 1, deviceInfo);

        // Timing stamps for this attempt start here, keyed by account, type, broker and node.
        PbStampUtil.getInstance().resetFirstStamp(getActivity(), account + "_" + loginType + "_" + brokerId + "_" + nodeId);
        PbStampUtil.getInstance().stampTime("send login request");
    }

    private void onResetClick() {
        switchLoginTypeTab(false);
        alreadyLoginShown = false;
    }

    /**
     * 判断当前账号是否已登录
     *
     * @return true: 已登录 false: 未登录
     */
    private boolean isAccountLoggedIn() {
        // A missing type, account type or account is treated as a duplicate, which blocks the
        // login.
        if (loginType == null || accountType == null || account == null) {
            return true;
        }
        loadAlreadyLoginUsers();
        boolean isDuplicate = false;
        if (alreadyLoginUsers != null && !alreadyLoginUsers.isEmpty()) {
            HashMap<Integer, PbTradeData> mTradeDataMap = PbJYDataManager.getInstance().mTradeDataMap;
            for (PbUser muser : alreadyLoginUsers) {
                // A duplicate needs the same type, account type and account, plus trade data with
                // mTradeLoginFlag set. Each logged-in user must have trade data under its cid.
                PbTradeData mdata = mTradeDataMap.get(muser.getCid());
                boolean tradeLoginFlag = mdata.mTradeLoginFlag;
                if (loginType.equals(muser.getLoginType()) && accountType.equals(muser.getAccountType()) && account.equals(muser.getAccount()) && tradeLoginFlag) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        return isDuplicate;
    }

    private void gotoTradeGuide(String guideUrl) {
        // Also clears the refresh flag, so returning here shows the form.
        tradeFragmentListener.gotoTradeGuideFragment(guideUrl);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * Parallel to TRADE_ONLINE_TIME_STRING_ARRAY. The index picked in the dialog is used directly
     * on both arrays, so their lengths and order must match.
     * These are the selectable online durations in minutes, from 10 to 240.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {10, 15, 30, 60, 120, 240};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = {"10分钟", "15分钟", "30分钟", "60分钟", "120分钟","240分钟"};
    private EditText passwordInput;
    private EditText commPasswordInput;
    private EditText accountEditText;
    private TextView hintText;
    private CheckBox rememberPasswordCheckBox;
    private PopupWindow accountPopupWindow;
    private PopupWindow verifyTypePopupWindow;
    private Dialog onlineTimeDialog;
    private ListView accountTypeListView;
    private LinearLayout loginContentLayout;
    private LinearLayout alreadyLoginLinearLayout;
    private TextView statusText;
    private RelativeLayout fingerprintRelativeLayout;
    private TextView fillAccountTypeText;
    private RelativeLayout switchServer;
    private TextView serverListText;
    private String loginTypeName;
    private ListView verifyTypeListView;
    private boolean isLoginTypeSpecified;
    private JSONArray verifyTypeList;
    private Map<String, Integer> mapTmpDefaultNodeIndex; //记录每种交易类型默认的节点切换索引
    private RelativeLayout topLayout;
    private ImageView topImageView;
    /**
     * The selected node counts from 0, and the config key for it is "Node" + (index + 1).
     */
    private int defaultAccountIndex = 0;
    /**
     * The node picked in the server chooser, or -1 when none was picked. A type change resets it
     * to -1.
     */
    private int selectedServerIndex = -1;
    private int onlineTimeIndex = 4; // 交易维持在线时间 - 选中索引
    /**
     * Display names of the node's verify types, in the same order as verifyTypes.
     */
    private ArrayList<String> verifyTypeNames = new ArrayList<>();

    private void openTradePage(String type) {
        // The host is told first, then a page is opened by type: 8, 6, 7, 10 and 9 have their own
        // pages, and 0 and 5 share one. Other types get only the host call.
        tradeFragmentListener.gotoTradeGuideFragment(type);
        if (type.equalsIgnoreCase("8")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802301);
            PbUICommand command = new PbUICommand(802301, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (type.equalsIgnoreCase("6")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802201);
            PbUICommand command = new PbUICommand(802201, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (!type.equalsIgnoreCase("0") && !type.equalsIgnoreCase("5")) {
            if (type.equalsIgnoreCase("7")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802601);
                PbUICommand command = new PbUICommand(802601, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else if (type.equalsIgnoreCase("10")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802701);
                PbUICommand command = new PbUICommand(802701, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else if (type.equalsIgnoreCase("9")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802801);
                PbUICommand command = new PbUICommand(802801, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        } else {
            // 普通沪深交易和融资融券交易共用同一页面
            Intent intent = new Intent();
            intent.putExtra("pageId", 802101);
            PbUICommand command = new PbUICommand(802101, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private int getCurrentUserIndex() {
        // Returns the position of the current user in alreadyLoginUsers, or -1 when there is none.
        // It preselects the list row.
        PbUser loginUser = PbJYDataManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return -1;
        }
        Integer cid = loginUser.getCid();
        for (int i = 0; i < alreadyLoginUsers.size(); i++) {
            if (cid == alreadyLoginUsers.get(i).getCid()) {
                return i;
            }
        }
        return -1;
    }

    private List<PbUser> loadAlreadyLoginUsers() {
        // Refills the same list object, so adapters holding it see the change after
        // notifyDataSetChanged.
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        alreadyLoginUsers.clear();
        ArrayList<PbUser> tmpNodeList = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        alreadyLoginUsers.addAll(tmpNodeList);
        return alreadyLoginUsers;
    }

    private boolean checkLoginInput() {
        // Stops at the first failure with a dialog, in this order: type name, broker, account,
        // password (skipped for fingerprint), verify code, communication password.
        if (loginTypeName == null || loginTypeName.length() == 0) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("请选择交易类型!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return false;
        }
        if (brokerId == null || brokerId.length() == 0) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("请选择交易服务器!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return false;
        }
        if (account == null || account.length() == 0) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("账户不能为空!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountEdit.setText("");
                        }
                    }).show();
            return false;
        }
        // Fingerprint logins carry a token instead, so an empty password is allowed for them.
        if (!fingerprintLogin && (password == null || password.length() == 0)) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("密码不能为空!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passwordEdit.setText("");
                        }
                    }).show();
            return false;
        }
        if (verifyTypes != null && !verifyTypes.isEmpty()) {
            String code = verifyCodeInput.getText().toString();
            // 1：图形验证码，2：动态口令
            int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
            // Type 1 is compared against the generated code, ignoring case.
            if (verifyType == 1) {
                String checkCode = PbCheckCode.getInstance().getCode();
                if (code.isEmpty()) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示")
                            .setMsg("验证码不能为空!").setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return false;
                }
                // A wrong code clears the field and draws a new image on confirm, so the same code
                // cannot be retried.
                if (!code.equalsIgnoreCase(checkCode)) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示")
                            .setMsg("验证码不正确!").setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    verifyCodeInput.setText("");
                                    checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                                }
                            }).show();
                    return false;
                }
            } else if (verifyType == 2 && code.isEmpty()) {
                new PbAlertDialog(mActivity).builder().setTitle("提示")
                        .setMsg("动态口令不能为空!").setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return false;
            }
        }
        // The communication password is required only when the node enables it.
        if (commPasswordEnabled && commPasswordEdit.getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("动态密码不能为空!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return false;
        }
        return true;
    }

    private void showTimeoutDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_set_online_time, null);

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(view, R.id.rl_online, "c_7_1");

        hintText = (TextView) view.findViewById(R.id.tv_current_baochitime);
        hintText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(view, R.id.divider_online_head, "c_4_3");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(view, R.id.gv_online_time_list, "c_7_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(view, R.id.tv_zxts1, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(view, R.id.tv_zxts2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(view, R.id.tv_current_baochitime, "c_1_2");

        // dismissTimeoutDialog sets the field to null, so a fresh dialog is made each time.
        dismissTimeoutDialog();

        if (onlineTimeDialog == null) {
            onlineTimeDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        }
        onlineTimeDialog.setContentView(view);

        final GridView gridView = (GridView) view.findViewById(R.id.gv_online_time_list);
        final ArrayList<String> items = new ArrayList<>();
        hintText.setText(keepAliveMinutes + "分钟");
        // The selected cell comes from matching keepAliveMinutes. If no entry matches, the
        // previous onlineTimeIndex, 4 at first, stays selected.
        for (int i = 0; i < TRADE_ONLINE_TIME_STRING_ARRAY.length; i++) {
            items.add(TRADE_ONLINE_TIME_STRING_ARRAY[i]);
            if (keepAliveMinutes == TRADE_ONLINE_TIME_ARRAY[i]) {
                onlineTimeIndex = i;
            }
        }
        final BaoChiTimeAdapter adapter = new BaoChiTimeAdapter(mActivity, items);
        adapter.setSelectedIndex(onlineTimeIndex);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the fourth cell sets 60 minutes, saves it and closes the
                // dialog. The close also rewrites the label.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                onlineTimeIndex = position;
                keepAliveMinutes = TRADE_ONLINE_TIME_ARRAY[onlineTimeIndex];

                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", keepAliveMinutes);

                dismissTimeoutDialog();
            }
        });

        onlineTimeDialog.setCancelable(true);
        onlineTimeDialog.setCanceledOnTouchOutside(true);
        onlineTimeDialog.show();
    }

    private void dismissTimeoutDialog() {
        // The label is refreshed only on this path, after a choice or a repeat open.
        if (onlineTimeDialog != null && onlineTimeDialog.isShowing()) {
            onlineTimeDialog.cancel();
            onlineTimeDialog.dismiss();
            onlineTimeDialog = null;
            keepAliveTimeText.setText(keepAliveMinutes + "分钟");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Header tabs. Colours depend on the theme, and each tab opens its own panel.
        if (checkedId == leftRadioButton.getId()) {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            }
            showLoginPanel();
        } else if (checkedId == alreadyLoginRadio.getId()) {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color1));
            }
            showAlreadyLoginList();
        }
    }

    private void initVerifyTypePopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager windowManager = mActivity.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // 弹窗宽度为屏幕宽度的一半
        int width = point.x / 2;
        // Rebuilt on every open at half the screen width, with height -2 (wrap content). It takes
        // focus so outside taps close it.
        verifyTypePopupWindow = new PopupWindow(view, width, -2);
        verifyTypePopupWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_3")));
        verifyTypePopupWindow.setFocusable(true);
        verifyTypeListView = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);
        ArrayList<String> items = new ArrayList<>();
        for (String name : verifyTypeNames) {
            items.add(name);
        }
        verifyTypeListView.setAdapter(new YanZhengAdapter(mActivity, items));
    }

    private void initAccountTypePopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager windowManager = mActivity.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // 弹窗宽度为屏幕宽度的一半
        int width = point.x / 2;
        accountPopupWindow = new PopupWindow(view, width, -2);
        accountPopupWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_3")));
        accountPopupWindow.setFocusable(true);
        accountTypeListView = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);
        ArrayList<String> items = new ArrayList<>();
        for (String name : accountTypeNames2) {
            items.add(name);
        }
        accountTypeListView.setAdapter(new AccountTypeAdapter(mActivity, items));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press returns no data, and the current choice is kept.
        if (null == data)
            return;
        Bundle bundle = data.getExtras();
        // Type chooser: the type is set, the selected node dropped, the type's stored node
        // restored, the inputs cleared and the form rebuilt.
        if (requestCode == 10 && resultCode == 11) {
            // 更改交易类型
            loginTypeIndex = bundle.getInt("LoginTypeIndex");
            loginType = (String) loginTypeList.get(loginTypeIndex);
            // Choosing by hand removes the fingerprint lock, except in fixed-type mode.
            if (!isFixedLoginType)
                isFingerprintEnabled = false;

            // The goto type follows the choice only when it was already a real type (0 or above).
            if (PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType()) >= 0) {
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }

            if (!accountIndexMap.containsKey(loginType))
                putAccountIndex(loginType, 0);

            defaultAccountIndex = getLoginTypeIndex(loginType);
            selectedServerIndex = -1;
            clearLoginInputs();
            refreshLoginType();
            checkOptionBaseData();

        } else if (requestCode == 20 && resultCode == 21) {
            // 更改选择的服务器
            selectedServerIndex = bundle.getInt("LoginServerIndex");

            // Server chooser: the picked node overrides the user's node in refreshServerNode and
            // is remembered for this type.
            refreshServerNode();
        }
    }

    private void refreshLoginType() {

        // The type comes from the list unless it is locked by fingerprint entry or
        // isLoginTypeSpecified.
        if (TextUtils.isEmpty(loginType) || !isFingerprintEnabled && !isLoginTypeSpecified) {
            loginType = (String) loginTypeList.get(loginTypeIndex);
        }

        for (int i = 0; i < loginTypeList.size(); i++) {
            if (((String) loginTypeList.get(i)).equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }
        // Type "0" falls back to "5" when "0" is not offered. Example: list [5,8] with type "0"
        // gives "5".
        if (loginType.equalsIgnoreCase("0") && loginTypeList != null && !loginTypeList.isEmpty()) {
            if (loginTypeList.contains("0")) {
                loginType = "0";
            } else if (loginTypeList.contains("5")) {
                loginType = "5";
            }
        }

        updateLoginTypeName(loginType);

        // A type outside the list leaves the form without nodes, and in fixed mode the pickers are
        // locked.
        if (!loginTypeList.contains(loginType)) {
            //当前交易类型不存在于权限列表中
            if (isFixedLoginType) {
                //单一交易类型，不允许操作
                this.loginTypeLayout.setClickable(false);
                this.loginTypeArrow.setVisibility(View.INVISIBLE);
                this.ivServerNodeArrow.setVisibility(View.INVISIBLE);
            }else {
                this.loginTypeLayout.setClickable(true);
                this.loginTypeArrow.setVisibility(View.VISIBLE);
            }
            return;
        }

        //当前交易类型存在于权限列表中
        if (isFutureQueryEnabled()) {
            afterHoursQueryView.setVisibility(View.VISIBLE);
        } else {
            afterHoursQueryView.setVisibility(View.GONE);
        }

        // accountUsers is loaded for the new type, and currentUser defaults to the first saved
        // account.
        getHistoryAccListByLoginType();

        if (accountUsers == null || accountUsers.isEmpty()) {
            currentUser = null;
        } else {
            if (currentUser == null) {
                currentUser = accountUsers.get(0);
            }
            if (allAccountUsers != null) {
                allAccountUsers.clear();
                allAccountUsers.addAll(accountUsers);
            }

        }

        refreshServerNodes();

    }

    private boolean isFutureQueryEnabled() {
        // Only type 8 with config value isOnFutureQuery equal to 1.
        return "8".equalsIgnoreCase(loginType) && 1 == PbSTD.StringToInt(PbGlobalData.getInstance().readFromConfigCenter("appSetting", "isOnFutureQuery"));
    }

    private void updateLoginTypeName(String loginType) {
        // An empty name makes checkLoginInput reject the login with its choose-type message.
        loginTypeName = "";
        if (loginTypeList.contains(loginType)) {
            if (loginType.equals("8")) {
                loginTypeName = "期货交易";
            } else if (loginType.equals("6")) {
                loginTypeName = "股票期权交易";
            } else if (loginType.equalsIgnoreCase("0")) {
                loginTypeName = "普通沪深交易";
            } else if (loginType.equalsIgnoreCase("5")) {
                loginTypeName = "融资融券交易(信用交易)";
            } else if (loginType.equalsIgnoreCase("7")) {
                loginTypeName = "黄金交易";
            } else if (loginType.equalsIgnoreCase("10")) {
                loginTypeName = "现货交易";
            } else if (loginType.equalsIgnoreCase("9")) {
                loginTypeName = "外盘交易";
            }
        }
        loginTypeText.setText(loginTypeName);
    }

    private void refreshServerNodes() {
        // The type must have a LoginType_<type> object with NodeCount in loginResponse.
        accountInfo = (JSONObject) loginResponse.get("LoginType_" + loginType);
        int nodeCount = accountInfo.getAsNumber("NodeCount").intValue();
        // A single node locks the server row.
        if (nodeCount == 1) {//只有一个服务商时，不可切换
            ivServerNodeArrow.setVisibility(View.INVISIBLE);
            serverLayout.setClickable(false);
        } else {
            serverLayout.setOnClickListener(this);
            ivServerNodeArrow.setVisibility(View.VISIBLE);
        }
        refreshServerNode();
    }

    private void refreshServerNode() {
        if (null == accountInfo) {
            return;
        }

        //获取当前用户默认的服务商节点
        if (currentUser != null) {
            // The saved user's node comes first, as a 1-based number. Example: a user on Node2
            // gives index 1.
            int nodeId = findNodeIndex(currentUser);
            defaultAccountIndex = nodeId - 1;
        }

        //切换服务商
        if (selectedServerIndex >= 0) {
            // The chooser's pick overrides it and is stored for the type. Example: pick 0 gives
            // index 0 and putAccountIndex(type, 0).
            if (defaultAccountIndex != selectedServerIndex) {
                defaultAccountIndex = selectedServerIndex;
                putAccountIndex(loginType,defaultAccountIndex);
            }
        }

        // With no user and no pick, the index keeps the value set from the stored map.
        configJson = (JSONObject) accountInfo.get("Node" + (defaultAccountIndex + 1));

        if (configJson != null) {
            brokerId = configJson.getAsString("NodeName");
            String name = brokerId;
            serverText.setText(name);
            nodeId = configJson.getAsString("NodeId");

            String ppfType = configJson.getAsString("PPFType");
            // loginPassword receives the PPFType, and "" when it is absent.
            loginPassword = ppfType == null ? "" : ppfType;

            //AccountGroup帐户组配置字段,如果没传用默认配置
            accountGroup = configJson.getAsString("AccountGroup");
            if (TextUtils.isEmpty(accountGroup)) {
                accountGroup = "0";
            }

            // The account types, verify types and communication-password row are all rebuilt from
            // this node.
            refreshAccountTypes();

            refreshVerifyTypes();

            refreshCommPassword();
        }

        // The fingerprint icon shows only when both the node and the device support it.
        if (isBiometricLoginEnabled() && canUseFingerprint()) {
            this.fingerprintLoginImage.setVisibility(View.VISIBLE);
        } else {
            this.fingerprintLoginImage.setVisibility(View.GONE);
        }

    }

    private EditText  accountEdit;          // 账号输入框
    private EditText  passwordEdit;         // 密码输入框
    private EditText  verifyCodeInput;    // 验证码/动态口令输入框

    private EditText commPasswordEdit; //通讯密码框

    /**
     * AccTypeName holds the display names and AccType the codes sent. accountTypeIndex points into
     * both arrays.
     */
    private JSONArray accountTypeNames;
    /**
     * login and both fingerprint paths read accountList at accountTypeIndex, so it must be set
     * before they run.
     */
    private JSONArray accountList;

    private JSONArray historyArray; //验证类型名称
    private JSONArray verifyTypes;  //验证类型，1：图片验证码；2：动态口令

    /**
     * Copy of the first AccTypeCount names, which the account type popup lists.
     */
    private ArrayList<String> accountTypeNames2 = new ArrayList<String>();

    private ImageView serverArrowImage;
    private ImageView passwordClearImage;
    private View dividerView;

    /**
     * Shows every character as ● while keeping the source length, so cursor positions still line
     * up with the real text.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source,View view){
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source){
                mSource = source; // Store char sequence
            }

            @Override
            public char charAt(int index){
                return '●';
            }

            @Override
            public int length() {
                return mSource.length(); // Return default
            }

            @Override
            public CharSequence subSequence(int start,int end){
                return mSource.subSequence(start,end); // Return default
            }
        }
    }

    private int findNodeIndex(PbUser user){

        // Returns the 1-based node whose NodeId matches the user's, for the current type. The last
        // match wins, and 1 is the default.
        int nodeIndex = 1;
        if (accountInfo == null) {
            return nodeIndex;
        }
        // With fewer than two nodes there is nothing to choose.
        int nodeCount = accountInfo.getAsNumber("NodeCount").intValue();
        if (nodeCount < 2) {
            return nodeIndex;
        }

        // 遍历全部节点，取最后一个匹配的节点序号
        for (int i = 0; i < nodeCount; i++) {

            int nodeIndexIncrement = i + 1;
            String nodeId = "Node" + nodeIndexIncrement;

            // Side effect: configJson and nodeId are left at the last node scanned, and
            // refreshServerNode overwrites both right after.
            configJson = (JSONObject) accountInfo.get(nodeId);
            if (null != configJson) {
                this.nodeId = configJson.getAsString("NodeId");

                if (this.nodeId.equalsIgnoreCase(user.getNodeId()) && user.getLoginType().equalsIgnoreCase(loginType)) {
                    nodeIndex = nodeIndexIncrement;
                }
            }
        }
        return nodeIndex;
    }

    private void refreshAccountTypes() {

        // A count of 0 or a missing count returns at once, leaving the previous node's account
        // types in place.
        int accountTypeCount = PbSTD.StringToInt(configJson.getAsString("AccTypeCount"));

        if (accountTypeCount <= 0) {
            return;
        }

        savedUserName = configJson.getAsString("XWLB");
        accountTypeNames = (JSONArray) configJson.get("AccTypeName");
        accountList = (JSONArray) configJson.get("AccType");

        if (null == accountList || null == accountTypeNames) {
            return;
        }
        // Starts at the first type, unless the saved user's type appears in accountList.
        accountTypeIndex = 0;
        if (currentUser != null) {
            accountTypeIndex = findAccountTypeIndex(accountList, currentUser);
        }

        // 账号类型
        if (accountTypeNames != null && accountTypeNames.size() > 0) {
            accountTypeText.setText((String) accountTypeNames.get(accountTypeIndex));
        }

        Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // The dropdown icon and click are enabled only when there is more than one type.
        if (accountTypeCount > 1) {
            accountTypeText.setCompoundDrawables(null, null, drawable, null);
            accountTypeText.setOnClickListener(this);
        } else {
            accountTypeText.setCompoundDrawables(null, null, null, null);
            accountTypeText.setClickable(false);
        }

        accountTypeNames2.clear();
        // AccTypeCount must not exceed the length of AccTypeName.
        for (int i = 0; i < accountTypeCount; ++i) {
            accountTypeNames2.add((String) accountTypeNames.get(i));
        }
    }

    /**
     * 查找账号类型索引
     *
     * @param accountTypess 账号类型数组
     * @param accountType 用户
     */
    private int findAccountTypeIndex(JSONArray accountTypess, PbUser accountType) {
        // Returns 0 when the list is empty or nothing matches, so the first type is the fallback.
        int index = 0;

        if ((null == accountTypess) || (accountTypess.isEmpty())) {
            return index;
        }

        for (int i = 0; i < accountTypess.size(); i++) {
            String strAccountType = (String) accountTypess.get(i);
            if (strAccountType.equalsIgnoreCase(accountType.getAccountType())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void refreshVerifyTypes() {
        // Without verify types the row and its divider are hidden.
        int verifyTypeCounts = (int) PbSTD.StringToValue(configJson.getAsString("VerifyTypeCount"));
        historyArray = (JSONArray) configJson.get("VerifyTypeName");
        verifyTypes = (JSONArray) configJson.get("VerifyType");

        if (verifyTypeCounts <= 0 || historyArray == null || verifyTypes == null) {
            verifyCodeLayout.setVisibility(View.GONE);
            View line = rootView.findViewById(R.id.line_login_checkcode_bottom);
            line.setVisibility(View.GONE);
            return;
        }

        // Otherwise the first verify type is selected and the row shows.
        verifyCodeLayout.setVisibility(View.VISIBLE);
        View line = rootView.findViewById(R.id.line_login_checkcode_bottom);
        line.setVisibility(View.VISIBLE);

        verifyTypeNames.clear();
        verifyTypeIndex = 0;

        Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        if (verifyTypeCounts > 1) {
            verifyTypeText.setCompoundDrawables(null, null, drawable, null);
            verifyTypeText.setOnClickListener(this);
        } else {
            verifyTypeText.setCompoundDrawables(null, null, null, null);
            verifyTypeText.setClickable(false);
        }

        for (int i = 0; i < verifyTypeCounts; i++) {
            verifyTypeNames.add((String) historyArray.get(i));
        }

        verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));

        verifyCodeInput.setVisibility(View.VISIBLE);
        int verifyTypeId = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        // Type 1 shows a fresh image code with numeric input, and type 2 masked text with the
        // dynamic token hint.
        if (verifyTypeId == 1) {
            checkCodeImage.setVisibility(View.VISIBLE);
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
            verifyCodeInput.setHint("");
            verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            verifyCodeInput.setTransformationMethod(null);
        } else {
            checkCodeImage.setVisibility(View.GONE);
            if (verifyTypeId == 2) {
                verifyCodeInput.setHint(mActivity.getResources().getString(R.string.IDS_DongTaiKouLing_hint));
                verifyCodeInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        }

        // Each call replaces the TextWatcher and the touch listener on the same field.
        bindCheckCodeInput();
    }

    private void refreshCommPassword() {
        // Only the value 1 enables the communication password row.
        int isCommunicationPassword = (int) PbSTD.StringToValue(configJson.getAsString("CommunicationPassword"));
        if (isCommunicationPassword == 1) {
            commPasswordEnabled = true;
            commPasswordLayout.setVisibility(View.VISIBLE);
            bindCommPasswordInput();
            rootView.findViewById(R.id.line_login_txmm_bottom).setVisibility(View.VISIBLE);
        } else {
            commPasswordEnabled = false;
            commPasswordLayout.setVisibility(View.GONE);
            View line2 = rootView.findViewById(R.id.line_login_txmm_bottom);
            line2.setVisibility(View.GONE);
        }
    }

    private TextWatcher checkCodeWatcher;
    private TextWatcher commPasswordWatcher;

    /*绑定验证码输入框*/
    private void bindCheckCodeInput() {
        // The old watcher is removed before the new one is added, so repeated node refreshes do
        // not stack watchers.
        verifyCodeInput.removeTextChangedListener(checkCodeWatcher);
        checkCodeWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    clearAuthIcon.setVisibility(View.VISIBLE);
                } else {
                    clearAuthIcon.setVisibility(View.INVISIBLE);
                }
            }
        };
        verifyCodeInput.addTextChangedListener(checkCodeWatcher);

        verifyCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Release opens the Yzm digit popup, and every event is consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        verifyCodeInput.requestFocus();
                        hideSoftInputMethod(verifyCodeInput);
                        if (mPbDigitKeyboardYzm == null) {
                            mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, checkCodeKeyListener, verifyCodeInput);
                            attachKeyboardListener(mPbDigitKeyboardYzm);
                        } else {
                            mPbDigitKeyboardYzm.ResetKeyboard(verifyCodeInput);
                        }
                        mPbDigitKeyboardYzm.setOutsideTouchable(true);
                        mPbDigitKeyboardYzm.setFocusable(false);
                        mPbDigitKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
                return true;
            }
        });
    }

    /*绑定交易通讯密码输入框*/
    private void bindCommPasswordInput(){
        // The same removal of the previous watcher as for the verify field.
        commPasswordEdit.removeTextChangedListener(commPasswordWatcher);
        commPasswordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCommPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCommPasswordIcon.setVisibility(View.INVISIBLE);
                }
            }
        };
        commPasswordEdit.addTextChangedListener(commPasswordWatcher);

        commPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        commPasswordEdit.requestFocus();
                        hideSoftInputMethod(commPasswordEdit);
                        if (mPbDigitKeyboardTxmm == null) {
                            mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, clearClickListener, commPasswordEdit);
                            attachKeyboardListener(mPbDigitKeyboardTxmm);
                        } else {
                            mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                        }
                        // The asterisk transform is set on each touch, so the text is masked from
                        // the first touch on.
                        commPasswordEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                        mPbDigitKeyboardTxmm.setFocusable(false);
                        mPbDigitKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
                return true;
            }
        });
    }
    private void clearLoginInputs(){
        // Resets the account type to the first entry, empties every field and password, and draws
        // a new image code.
        accountTypeIndex = 0;
        accountEdit.setText("");
        passwordEdit.setText("");
        password = "";
        verifyCodeInput.setText("");
        if (checkCodeImage != null) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }
    private void refreshLoginForm(){

        // Reloads the logged-in list only when the adapter already exists.
        if (null != alreadyLoginAdapter) {
            loadAlreadyLoginUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        // Refills the account only when the field is empty, so a typed account survives the
        // refresh.
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            fillAccountByLoginType(loginType);
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.setText("");
            password = "";
        }
        // The verify code and communication password are always cleared.
        verifyCodeInput.setText(""); //验证码

        if (null != checkCodeImage) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        //交易通信密码框
        commPasswordEdit.setText("");

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 密码明文/掩码显示切换
        if (buttonView.getId() == showPasswordCheckBox.getId()) {
            // Redraws from password. Example: password "ab1" shows "●●●" when unchecked and "ab1"
            // when checked.
            if (password != null) {
                // Skipped right after the clear icon, while passwordChanged is still true.
                if (passwordChanged) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                if (isChecked) {
                    sb.append(password);
                } else {
                    int len = password.length();
                    for (int j = 0; j < len; j++) {
                        sb.append("●");
                    }
                }
                passwordEdit.setText(sb.toString());
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        } else if(buttonView.getId() == rememberCheckBox.getId()){
            // The remember choice is read from isNewLogin in processPageJump.
            if(isChecked){
                isNewLogin = true;
            } else {
                isNewLogin = false;
            }
        }

        // 风险揭示书已读选项
        else if (buttonView.getId() == riskBookCheckBox.getId()) {
            if(!buttonView.isPressed()){  // 只处理用户点击引起的变化
                return;
            }
            // A tap on a checked box withdraws agreement. A tap on an unchecked box opens the risk
            // book instead of agreeing directly.
            if (riskBookRead) {
                disagreeRiskBook();
            } else {
                handleRiskBookType();
            }
        }
    }

    private Timer loginTimer;
    private Dialog loadingDialog;

    protected void showProgress() {
        // Any open dialog is closed first, and a fresh one is built.
        closeProgress();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            TextView tView = (TextView) loadingDialog.findViewById(R.id.loading_text);
            tView.setText("登录中，请稍候......");
            loadingDialog.setCancelable(false);
            // The dialog cannot be cancelled, and back is forwarded to the main activity so back
            // handling continues.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof PbFirstMainActivity) {
                            activity.onKeyDown(keyCode, event);
                        }
                        ret = true;
                    }
                    return ret;
                }
            });
        }
        loadingDialog.show();
    }

    protected void closeProgress() {
        // Skipped when the activity is finishing. Otherwise the dialog is closed and set to null,
        // so showProgress builds a fresh one.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
    private void dismissAlertDialog() {
        // The same activity guard as closeProgress.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if(null != alertDialog){
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }

    /**
     * 取消登录
     */
    private boolean cancelPendingLogin() {

        // Cancels the login of currentCid.
        return cancelLoginAt(currentCid);
    }
    private boolean cancelLoginAt(int cid) {

        // Only the connection currently logging in can be cancelled. A reply for another cid
        // returns false, so its caller shows no alert.
        if (cid != currentCid) {
            return false;
        }

        // A valid cid is logged out and every flag reset, which also sets currentCid to -1.
        if (cid > 0) {
            PbJYDataManager.getInstance().logoutAccount(cid);
            resetFlags();
        }

        closeProgress();
        stopLoginTimer();
        return true;
    }
    private void showAlert(String msg) {
        // One dialog is reused. While it shows, only its message changes.
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        if(alertDialog.isShowing()){
            alertDialog.setMsg(msg);
        } else {
            alertDialog.setTitle("提示").setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm clears the stored account, the password and the
                                    // codes, but leaves the account field text as it was.
                                    account = "";
                                    password = "";
                                    passwordEdit.setText("");
                                    verifyCodeInput.setText("");
                                    if (checkCodeImage != null) {
                                        checkCodeImage.setImageBitmap(PbCheckCode.getInstance()
                                                .createBitmap());
                                    }
                                    commPasswordEdit.setText("");
                                }
                            }).show();
        }
    }

    public void startLoginTimer() {
        // Any previous timer is stopped first.
        stopLoginTimer();
        loginTimer = new Timer();
        // Fires 30 s after start and every 30 s after that. It runs on the timer thread, so the
        // check posts to the handler.
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timeout is skipped only when the login reply, trade list and position flags are all
                // true.
                if (!loginReplyHandled || !tradeListReady || !positionReady) {
                    messageHandler.post(() -> onLoginTimeout());
                }
            }

            private void onLoginTimeout() {
                // The cancel stops this timer through stopLoginTimer, so the alert appears once.
                if (cancelPendingLogin()) {
                    showAlert("网络请求超时!");
                }
            }
        }, 30000, 30000);

    }
    public void stopLoginTimer() {
        // Safe to call repeatedly. The field is set to null either way.
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        loginTimer = null;
    }

    protected void logoutAccount(int position) {

        // Called on message 6668. Positions beyond the list are ignored.
        if (alreadyLoginUsers == null || position >= alreadyLoginUsers.size()) {
            return;
        }

        PbUser user = alreadyLoginUsers.get(position);
        Integer cid = user.getCid();

        PbJYDataManager.getInstance().logoutAccount(cid);

        refreshAccountsAfterLogout();
    }

    private void refreshAccountsAfterLogout() {

        // After a logout the list reloads. When it is empty the form tab returns.
        loadAlreadyLoginUsers();
        alreadyLoginAdapter.notifyDataSetChanged();

        if (alreadyLoginUsers.isEmpty()) {
            onResetClick();
        }
    }

    public void getHistoryAccListByLoginType(){

        // Leaves accountUsers as it was when no type is set.
        if(loginType != null){
            accountUsers = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }
    }

    private int currentCid = -1;    //登录中的账号cid

    public void resetFlags() {
        // -1 means no login is in progress.
        currentCid = -1;
        loginReplyHandled = false;
        tradeListReady = false;
        positionReady = false;
        accountListReady = false;
        jydStatus = 0;
    }

    private boolean isBiometricLoginEnabled() {
        //是否支持生物指纹登录
        if (configJson != null) {
            // Only the value "1" enables biometric login.
            String biomAuth = configJson.getAsString("BiomAuthLogin");
            if (biomAuth != null) {
                if ("1".equalsIgnoreCase(biomAuth)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canUseFingerprint() {
        // Only a result of 1 counts as supported.
        return 1 == PbFingerPrintManager.getInstance().canFingerprintAuthentication();
    }

    private void handleLoginResult(int loginResult) {
        // Fingerprint result 2 starts a normal login, with fingerprintLogin still true.
        if (2 == loginResult) {
            login();
        }
    }

    private boolean isSmsVerifyEnabled() {
        //是否支持短信验证
        if (configJson != null) {
            // The values "1" and "2" both require SMS verification.
            String smsverify = configJson.getAsString("smsverify");
            if (smsverify != null) {
                if ("1".equalsIgnoreCase(smsverify) || "2".equalsIgnoreCase(smsverify)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasSavedSmsPhone() {
        String phone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig",
                "SmsVerifyPhoneNum", "");
        return !TextUtils.isEmpty(phone);
    }

    private void startSmsVerification() {
        //需要跳转短信界面
        if (selectServerByAccount) {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, defaultAccountIndex + 1, true);
        } else {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, defaultAccountIndex + 1);
        }

        // Test verification is disabled by default.
        boolean disableTestVerify = true;
        String showriskbook = "";
        if (configJson != null) {
            String tempDisableTestVerify = configJson.getAsString("disabletestverify");
            if (tempDisableTestVerify != null) {
                // Only the text "false", in any case, enables test verification.
                if ("false".equalsIgnoreCase(tempDisableTestVerify)) {
                    disableTestVerify = false;
                }
            }

            // The risk disclosure shows when the value is "1".
            showriskbook = configJson.getAsString("showRiskDisclosure");
        }
        boolean showRiskBook = false;
        if (showriskbook != null) {
            if ("1".equalsIgnoreCase(showriskbook)) {
                showRiskBook = true;
            }
        }
        Intent intent = new Intent(mActivity, PbTradeSmsVerificationActivity.class);
        intent.putExtra("LoginType", loginType);
        intent.putExtra("IsUploadType", false);
        intent.putExtra("disabletestverify", disableTestVerify);
        intent.putExtra("showriskbook", showRiskBook);
        // smsverify "2" switches to upload mode and passes smsnumber.
        if (configJson != null && configJson.getAsString("smsverify") != null && "2".equalsIgnoreCase(configJson.getAsString("smsverify"))) {
            intent.putExtra("IsUploadType", true);
            intent.putExtra("smsnumber", configJson.getAsString("smsnumber"));
        }
        startActivity(intent);
    }

    private void postLayoutUpdate(View rootView) {
        // Posts the scroll reset at once.
        messageHandler.post(layoutRunnable);
    }

    // 获取虚拟导航栏高度
    public int getVirtualBarHeigh() {
        int vh = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            // Real height through getRealMetrics, minus the usable height. Any reflection failure
            // gives 0.
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    private Dialog loadingDialog2;

    private PopupWindow accountPopup;
    private PopupWindow serverPopup;
    private Timer timeoutTimer;
    private PbThemeChangeReceiver themeChangeReceiver;

    /**
     * 计算弹窗弹出时输入框需要滚动的距离
     */
    public int calculateScrollDis(PopupWindow window, EditText editText) {

        // The scroll is recomputed only for a new field.
        if (currentEditText != editText && editText != null) {
            if (editText != currentEditText) {
                currentEditText = editText;
            }

            // Example: container 1000, head 50, popup 400 and status bar 25 give 675. A field
            // bottom at 700 makes it -25, so the result is item height plus 25. A bottom at 640
            // gives 35, within one item of 80, so the result is 80. Otherwise the result is 0.
            int contentSecondLayoutHeight = contentLayout2.getHeight();
            //计算弹窗内容的高度
            View contentView = window.getContentView();
            contentView.measure(0, 0);
            int popuHeight = contentView.getMeasuredHeight();

            //判断输入框到屏幕的距离
            int[] location = new int[2];
            editText.getLocationOnScreen(location);//获取当前view的位置

            int y = location[1];
            // Adds the current scroll back, since getLocationOnScreen reports the already-shifted
            // position.
            y += previousUserIndex;

            int emtHeight = editText.getHeight();

            int editBottom = y + emtHeight;
            int total = contentSecondLayoutHeight + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height) - popuHeight;
            PbSystemBarTintManager.SystemBarConfig systemConfig = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false);
            total += systemConfig.getStatusBarHeight();
            total -= editBottom;
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);

            if (total > 0 && total <= itemHeight) {
                return itemHeight;
            } else if (total <= 0) {
                return itemHeight - total;
            } else {
                return 0;
            }

        } else {
            // For the same field the current scroll is kept.
            return previousUserIndex;
        }

    }

    /**
     * Index into accountList and accountTypeNames, which login reads.
     */
    private int accountTypeIndex = 0;
    /**
     * Index into verifyTypes and verifyTypeNames.
     */
    private int verifyTypeIndex = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending handler task, including the scroll runnables and posted login
        // steps, then stops both timers.
        messageHandler.removeCallbacksAndMessages(null);
        stopLoginTimer();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (riskBookDialog != null) {
            riskBookDialog.stopCounter();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 这个方法在碎片与活动关联的时候调用，在这里我们把activity强制转换成PbOnTradeFragmentListener，并赋值给上面定义的全局变量
        try {
            this.tradeFragmentListener = (PbOnTradeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

        // Registered here and unregistered in onDetach, matching the attach lifetime.
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeChangeReceiver, filter);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // Re-colours the views, the alert dialog and whichever tab is checked.
        applyThemeColors();
        if (alertDialog != null) {
            alertDialog.initViewColors();
        }
        if (leftRadioButton != null && leftRadioButton.isChecked()) {
            updateLeftTabTheme();
        } else if (alreadyLoginRadio != null && alreadyLoginRadio.isChecked()) {
            updateRightTabTheme();
        }
    }

    /**
     * 更新左侧标签主题
     */
    private void updateLeftTabTheme() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        }
    }

    /**
     * 更新右侧标签主题
     */
    private void updateRightTabTheme() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color1));
        }
    }

    private void checkOptionBaseData() {
        // For types 6 and 8, a base data state other than 11 or 12 prompts the user. Both buttons
        // request the data again.
        if ("6".equals(loginType) || "8".equals(loginType)) {
            int state = PbHQStartQueryManager.getInstance().checkOptionBaseDataReturn();
            if (state != 12 && state != 11) {
                new PbAlertDialog(getContext())
                        .builder()
                        .setMsg("检测到期权基础数据没有返回,可能影响交易数据显示,是否等待返回后再进入交易?")
                        .setPositiveButton("确认", this::onConfirmBaseDataClick)
                        .setNegativeButton("取消", PbTradeLoginFragment::onCancelBaseDataClick).setCancelable(false)
                        .show();
            }
        }
    }

    private void onConfirmBaseDataClick(View v) {
        // Confirm also waits behind a progress dialog. The module 90000 reply or a 15 s timeout
        // ends the wait.
        PbHQStartQueryManager.getInstance().requestOptionBaseDataInfo();
        showProgressForQQBaseData("请求基础数据中");
    }

    private static void onCancelBaseDataClick(View v) {
        PbHQStartQueryManager.getInstance().requestOptionBaseDataInfo();
    }

    protected void showProgressForQQBaseData(String message) {
        // The login progress dialog is closed first.
        closeProgress();

        if (loadingDialog2 == null) {
            loadingDialog2 = new Dialog(mActivity, R.style.AlertDialogStyle);
            loadingDialog2.setContentView(R.layout.pb_list_loading);
            TextView tv = (TextView) loadingDialog2.findViewById(R.id.loading_text);
            tv.setText(message);
            loadingDialog2.setCancelable(false);

            loadingDialog2.setOnKeyListener(PbTradeLoginFragment::onLoadingKeyDown);
        }

        // Any earlier timeout is cancelled before a new 15 s timer starts.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadingDialog2.dismiss();
                // 基础数据获取超时
                if (getActivity() != null) {
                    //需要在主线程中执行
                    getActivity().runOnUiThread(this::onBaseDataTimeout);
                }
            }

            private void onBaseDataTimeout() {
                new PbAlertDialog(getActivity())
                        .builder()
                        .setMsg("基础数据获取超时!")
                        .setNegativeButton("确定", this::onTimeoutConfirmClick)
                        .show();
            }

            private void onTimeoutConfirmClick(View v) {

            }
        }, 15000);

        loadingDialog2.show();
    }

    private static boolean onLoadingKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back during the wait exits the whole app through PbActivityStack.
            PbActivityStack.getInstance().AppExit(true);
            return true;
        }
        return false;
    }

    /**
     * 关闭等待对话框
     *
     */
    protected void closeProgressForQQBaseData() {
        // Cancels the timer and closes the dialog, setting it to null for the next wait.
        if (timeoutTimer != null) {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.cancel();
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * Rows for the account type popup, with the row at accountTypeIndex highlighted. Each getView
     * inflates a new row.
     */
    class AccountTypeAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
        private TextView nameText;
        private ImageView checkIcon;

        public AccountTypeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == accountTypeIndex) {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                checkIcon.setVisibility(View.VISIBLE);
            }
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap sets the index and label, and the next login reads the new value.
                    accountTypeIndex = position;
                    accountTypeText.setText(accountTypeNames2.get(position));
                    if (accountPopupWindow != null) {
                        accountPopupWindow.dismiss();
                    }
                }
            });
            View lineView = view.findViewById(R.id.line_pop_bottom);
            lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }
    }

    /**
     * Rows for the verify type popup. A tap changes the input mode and clears the field.
     */
    class YanZhengAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
        private TextView nameText;
        private ImageView checkIcon;

        public YanZhengAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == verifyTypeIndex) {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                checkIcon.setVisibility(View.VISIBLE);
            }
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;
                    int index = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
                    if (index == 1) {
                        checkCodeImage.setVisibility(View.VISIBLE);
                        checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                        verifyCodeInput.setHint("");
                        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);  //数字
                        verifyCodeInput.setTransformationMethod(null);
                    } else {
                        checkCodeImage.setVisibility(View.GONE);
                        if (index == 2) {
                            // Type 2 builds its hint from a prefix and the type's name, and masks
                            // the text.
                            String hine = "请输入" + historyArray.get(verifyTypeIndex);
                            verifyCodeInput.setHint(hine);
                            verifyCodeInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            verifyCodeInput.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        }
                    }
                    verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
                    // The previous code is cleared, since it belonged to the old type.
                    verifyCodeInput.setText("");
                    if (verifyTypePopupWindow != null) {
                        verifyTypePopupWindow.dismiss();
                    }
                }
            });
            View lineView = view.findViewById(R.id.line_pop_bottom);
            lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }
    }

    private static void onEmptyClickL(View v) {

    }

    private static void onEmptyClickN(View v) {

    }

    /**
     * A PopupWindow subclass that shows a second, inner PopupWindow holding the list. The outer
     * window is not shown here, and dismiss closes both.
     */
    class PbHistoryAccountPopWindow extends PopupWindow {
        private PopupWindow listPopWindow;//弹出视图的容器
        private View anchorView;
        private ListView listView;
        private PbMoreKLinePopWindow.PopWindowCallBack itemCallBack;
        private int itemCount;//popwindow的item的个数

        public PbHistoryAccountPopWindow(final View anchor, final int itemCount) {
            this.anchorView = anchor;
            this.itemCount = itemCount;
            listPopWindow = new PopupWindow(mActivity);

            View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            listPopWindow.setContentView(view);

            listPopWindow.setWidth(anchor.getWidth());
            // Up to three rows wrap their content. More rows are capped at 30*3+3 = 93 dp.
            if (this.itemCount <= 3) {
                listPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                listPopWindow.setHeight(PbViewTools.dip2px(mActivity, 30*3+3));
            }

            listPopWindow.setFocusable(false);
            listPopWindow.setOutsideTouchable(true);
            //设置弹窗位置
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);//获取当前view的位置
            int x = location[0];
            int y = location[1];

            // Placed directly under the anchor, left-aligned, in screen coordinates.
            listPopWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y + anchor.getHeight());

            listView = (ListView) view.findViewById(R.id.lv_pb_detail_pop_kline);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position refers to the list passed to showAccountPop, and
                    // popWindowCallBack reads it from allAccountUsers.
                    itemCallBack.popwindowdo(position);
                    listPopWindow.dismiss();
                }
            });

        }

        public void showAtAnchor(final View anchor, final int itemCount) {
            // Returns when no inner window exists.
            if (listPopWindow == null) {
                return;
            }
            this.anchorView = anchor;
            this.itemCount = itemCount;
            if (this.itemCount <= 3) {
                listPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                listPopWindow.setHeight(PbViewTools.dip2px(mActivity, 30*3+3));
            }
            //设置弹窗位置
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);//获取当前view的位置
            int x = location[0];
            int y = location[1];

            listPopWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y + anchor.getHeight());
        }

        public void setItemCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack) {
            this.itemCallBack = callBack;

        }

        public void setAdapter(PbHistoryAccountPopWindowAdapter adapter) {
            this.listView.setAdapter(adapter);
        }

        @Override
        public void dismiss() {
            // Closes the inner window that actually shows the list.
            super.dismiss();
            this.listPopWindow.dismiss();
        }
    }

    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbUser> accounts;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> list) {
            this.context = context;
            this.accounts = list;
        }

        @Override
        public int getCount() {
            // accounts is the same list as allAccountUsers, so the adapter follows it.
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView acctv = (TextView) view.findViewById(R.id.tv_history_account_item);
            View line = view.findViewById(R.id.line_bottom);
            acctv.setText(accounts.get(position).getAccount());
            acctv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }
    }

    class BaoChiTimeAdapter extends BaseAdapter {
        private ImageView checkIcon;

        private Context context;
        private List<String> items;
        private int selectedIndex = -1;

        public BaoChiTimeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;

        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public List<String> getItems() {
            return items;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
            TextView nameText = (TextView) view.findViewById(R.id.tv_online_item);
            nameText.setText(items.get(position));
            checkIcon = (ImageView) view.findViewById(R.id.img_online_item_choose);
            // Only the selected cell shows the check icon.
            if (selectedIndex == position) {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                checkIcon.setVisibility(View.GONE);
            }
            View line = view.findViewById(R.id.line_online_bottom);
            line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
            return view;
        }
    }

    /**
     * Handler of this page (mPagerId 802002, also mBaseHandler). The trade module answers on it with
     * what 1000 (reply) and 1002 (push); msg.getData() holds moduleId, reservId (the cid of the
     * connection), requestNO, functionNO and jData. The page posts 6666 itself once a login is
     * complete; the fingerprint manager sends 6667 with its result in arg1, and the logged-in
     * accounts list sends 6668 with the position to log out in arg1.
     */
    private final PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6666:  //登录完成，跳转交易页面
                    processPageJump();
                    return;
                case 6667:  //指纹认证结果
                    handleLoginResult(msg.arg1);
                    return;
                case 6668:  //已登录账号登出
                    logoutAccount(msg.arg1);
                    return;
                default:
                    break;
            }
            // Other messages carry a module reply bundle.
            Bundle data = msg.getData();
            int moduleId = data.getInt("moduleId");
            int cid = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            //行情应答：期权基础数据已返回
            if (moduleId == 90000 && msg.what == 1000) {
                closeProgressForQQBaseData();
                return;
            }
            // Only trade-module messages with a JSON body continue.
            if (moduleId != PbJYDefine.MODULE_TRADE || jData == null) {
                return;
            }
            if (msg.what == 1002 && functionNo == PbJYDefine.PUSH_CHANGED) {
                checkPositionResult(jData, cid);
            } else if (msg.what == 1000) {
                if (functionNo == PbJYDefine.FUNC_LOGIN) {   //登录应答
                    // Field 1 below 0 means the login failed. It is cancelled and shown only when
                    // the cid is the current one.
                    if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
                        if (cancelLoginAt(cid)) {
                            showAlert(jData.getAsString("2"));
                        }
                    } else {
                        handleLoginResult(jData, cid);
                    }
                } else if (functionNo == PbJYDefine.FUNC_GDZH) {    //股东账户
                    // Account list reply.
                    onAccountListReady(cid);
                } else if (functionNo == PbJYDefine.FUNC_HYLB || functionNo == PbJYDefine.FUNC_LOGIN_OVER_BAT || functionNo == PbJYDefine.FUNC_LIST_QUERY) {    //合约列表、登录后批量数据、可交易合约
                    onTradeListReady(cid);
                } else if (functionNo == PbJYDefine.FUNC_PASSWORD_TOKEN && PbSTD.StringToInt(jData.getAsString("1")) >= 0) {    //指纹登录令牌
                    rebindFingerPrint(cid, jData);
                }
            }
        }
    };

    /**
     * 历史账号下拉框：选中的账号填入账号输入框，与 fillAccountByLoginType 填入第一个账号相同
     */
    private final PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            // The position refers to the list the popup was given.
            currentUser = allAccountUsers.get(position);
            refreshServerNode();
            String accountName = currentUser.getAccount();
            accountEdit.setText(accountName);
            accountEdit.setSelection(accountName.length());
        }
    };

    //指纹登录令牌应答：新令牌解密后保存到该账号下（重新绑定）
    private void rebindFingerPrint(int cid, JSONObject jData) {
        PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
        JSONArray data = (JSONArray) jData.get("data");
        if (user == null || data == null || data.isEmpty()) {
            return;
        }
        // Field 2062 must be present. It is decrypted into a 2048-byte buffer and saved under the
        // current key, and the compat binding is dropped.
        String token = ((JSONObject) data.get(0)).getAsString("2062");
        byte[] result = new byte[2048];
        ((PbTradeRequestService) tradeModule.mModuleObj).WTDecrypt(cid, token.getBytes(), token.length(), result, result.length);
        user.passwordToken = PbSTD.getStringFromBytes(result, 0, result.length);
        PbUiFingerPrintController.getInstance().savePasswordTokenToLocal(user.getAccountKey(), user.passwordToken);
        PbUiFingerPrintController.getInstance().unBindFingerPrint(user.getAccountKeyCompat());
    }

    //采集穿透式信息异常：取消本次登录，由用户重新登录
    private void onPenetrationErrorConfirm(View view) {
        cancelPendingLogin();
    }
}
