package com.galrero.pbmobile.trade;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易登录界面
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    private String[] locationPermissions;
    private boolean isTimeoutEnabled;
    private Map<String, Integer> accountIndexMap;
    private ImageView clearAccountIcon, accountClearIcon;
    private ImageView clearPasswordIcon;
    private EditText accountEdit, passwordEdit;
    /**
     * Custom digit keyboards: the first serves the password field, the Zh one serves the account
     * field. Each is created on first touch and reused.
     */
    public PbDigitKeyboard mPbDigitKeyboard, mPbDigitKeyboardZh;
    private RelativeLayout accountEditLayout;
    private PbHistoryAccountPopWindow accountPopWindow;
    /**
     * The adapter is bound to allAccountUsers, not to accountUsers or the filtered lists.
     */
    private PbHistoryAccountPopWindowAdapter accountPopAdapter;
    private CheckBox rememberCheckBox, mRememberCheckBox;
    private Button loginButton;
    private boolean passwordChanged = false;
    private boolean passwordVisible = false;

    private ArrayList<PbUser> accountUsers = new ArrayList<>();
    private ArrayList<PbUser> allAccountUsers = new ArrayList<>();
    private boolean alreadyLoginShown = false;

    private View rootView;
    private int previousUserIndex;
    /**
     * Cleared after the first visible resume, so fingerprint auth starts automatically only once.
     */
    private boolean firstResume = true;
    private PbOnTradeFragmentListener tradeFragmentListener;

    private boolean keyboardShowing;

    private View.OnClickListener confirmClickListener;
    private View.OnClickListener accountKeyListener;
    private final Runnable loginTask;
    private final Runnable layoutRunnable;

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_trade_login, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_login_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_login_choose, "c_3_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_trade_login_title, "c_3_2");
        // Applies the tab colours for the tab currently shown. This needs rootView to be inflated
        // already, like every call in this method.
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


    public void hideSysSoftInputMethod(EditText v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the IME only when it is active for this window. HIDE_NOT_ALWAYS leaves a keyboard
        // that was shown explicitly open.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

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
                // An empty field asks for dismissal. A non-empty field filters the history by
                // prefix.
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
                // Focus and the history popup are handled only on ACTION_UP. The keyboard code
                // below runs for every touch event this listener receives.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    if (accountUsers != null
                            && !accountUsers.isEmpty()) {
                        showAccountPop(accountEditLayout,
                                accountUsers);
                    }
                    hideSoftInputMethod(accountEdit);
                }

                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,
                            accountKeyListener,
                            accountEdit);
                    attachKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    // Reuses the existing keyboard and points it back at the account field instead
                    // of creating a new popup.
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                // Non-focusable, so the EditText keeps input focus while the custom keyboard is
                // up.
                mPbDigitKeyboardZh.setFocusable(false);
                mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Consumes every touch, so the EditText's default touch handling never runs for
                // this field.
                return true;
            }
        });
    }

    private void updateAccountPop(boolean dismiss) {
        // Dismissal only returns early when the popup exists. With no popup yet, an empty field
        // falls through and shows the full history instead.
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
                    // An exact match hides the list and stops the loop, even if other entries also
                    // start with the input. Example: with history "1234" and "12345", input "123"
                    // shows both, and input "1234" shows none.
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
        // The first call creates the popup anchored with the row count. Later calls only re-anchor
        // and resize it.
        if (accountPopWindow == null) {
            accountPopWindow = new PbHistoryAccountPopWindow(targetView,
                    users.size());
        } else {
            accountPopWindow.showAtAnchor(targetView, users.size());
        }
        if (allAccountUsers == null) {
            allAccountUsers = new ArrayList<>();
        }
        // The list is refilled in place because the adapter keeps a reference to allAccountUsers.
        // Replacing the list would leave the adapter showing the old one. Callers must not pass
        // allAccountUsers itself, since clear() would empty it before addAll().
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
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon tracks whether the field has text. passwordChanged is reset on
                // every edit, whether the field is empty or not.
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
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordEdit.requestFocus();
                    hideSoftInputMethod(passwordEdit);
                    // Copies the checkbox state into passwordVisible each time the password
                    // keyboard is opened.
                    passwordVisible = mRememberCheckBox.isChecked();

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
                    mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Consumes every touch, so the system keyboard is never raised through the default
                // EditText touch path.
                return true;
            }
        });
    }

    private void attachKeyboardListener(PopupWindow popupWindow) {
        // Keyboards are built once and then reused. A keyboard created while messageHandler is
        // null never gets a state listener, because this method is not called again for it.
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
        if (visible) {
            // Runs the pending loginTask right away and cancels any layoutRunnable still waiting.
            // Switching from one custom keyboard to another within 100 ms therefore undoes the
            // hide step, so the layout does not jump back and forth.
            previousUserIndex = calculateScrollDis(keyboard, edit);
            messageHandler.removeCallbacks(layoutRunnable);
            messageHandler.post(loginTask);
        } else {
            // Defers the layout step by 100 ms so that a show from another keyboard can cancel it
            // first.
            messageHandler.postDelayed(layoutRunnable, 100);
        }
    }

    public void hideSoftInputMethod(EditText ev) {
        hideSysSoftInputMethod(ev);
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Keep the system keyboard from showing on focus so only the custom keyboard appears
        String methodName = null;
        // Picks the reflective setter by API level: 16 and up, then 14 to 15. Below 14 there is no
        // setter, so input type TYPE_NULL is used instead.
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
        // Inputs are cleared before the saved state is restored, so the restored values are not
        // wiped afterwards.
        if (!hidden) {
            clearLoginInputs();
            restoreLoginState();
            refreshLoginForm();
            startFingerprintAuth();
            checkOptionBaseData();
        } else {
            // When hiding, progress and the login timer are closed only if the history popup was
            // never created. Otherwise only the popup is dismissed.
            if (accountPopWindow != null) {
                accountPopWindow.dismiss();
            } else {
                closeProgress();
                stopLoginTimer();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set on every resume and cleared in onPause, so fingerprint callbacks
        // reach the UI only while the fragment is resumed.
        PbFingerPrintManager.getInstance().setUIHandler(messageHandler, mActivity);
        if (!isHidden()) {
            refreshLoginForm();
            hideSoftInputMethod(accountEdit);
            // Fingerprint auth starts automatically only on the first resume. Later re-shows start
            // it through onHiddenChanged.
            if (firstResume) {
                startFingerprintAuth();
                firstResume = false;
            }
            // The permission check runs on every resume while the fragment is visible.
            requestLocationPermission();
        } else {
            if (accountPopWindow != null) {
                accountPopWindow.dismiss();
            }
        }
    }

    private void requestLocationPermission() {
        boolean isShowedTag = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "showed_location_permission_alert_pref", false);
        boolean needLocationAlert = PbGlobalData.getInstance().needLocationAlert();
        locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean notGrantPermission = false;
        for (String permission : locationPermissions) {
            if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantPermission = true;
                break;
            }
        }
        // Once a request has been issued, isTimeoutEnabled stays true, and this instance never
        // prompts again.
        if (!isTimeoutEnabled && notGrantPermission) {
            // The explanation dialog appears at most once per install. The flag is saved as soon
            // as it is shown, whatever button is pressed. If it is skipped, the system request is
            // made directly.
            if (!isShowedTag && needLocationAlert) {
                String alertMsg = PbGlobalData.getInstance().getLocationAlertMsg();
                new PbAlertDialog(mActivity).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("去允许", v -> onAllowLocationClick(v))
                        .setNegativeButton("取消", v -> onEmptyClickN(v))
                        .setMsg(alertMsg).setTitle("提示").show();
                PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.application", "showed_location_permission_alert_pref", true);
            } else if (isAdded()) {
                // Request code 1000 must match the check in onRequestPermissionsResult.
                requestPermissions(locationPermissions, 1000);
                isTimeoutEnabled = true;
            }
        }
    }

    private void onAllowLocationClick(View view) {
        if (isAdded()) {
            // keyboardShowing marks that this request came from the dialog's allow button. Only
            // then may a denial lead to the settings screen.
            keyboardShowing = true;
            requestPermissions(locationPermissions, 1000);
            isTimeoutEnabled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1000) {
            boolean granted = true;
            // Every result must be granted. An empty result array, as from a cancelled request,
            // counts as granted and triggers nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            boolean shouldShowRequestPermission = false;
            for (String permission : locationPermissions) {
                // After a denial, a false rationale for any permission means the system will not
                // prompt again, so the app's settings page is the only remaining route.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    shouldShowRequestPermission = true;
                    break;
                }
            }
            if (!granted && keyboardShowing && shouldShowRequestPermission) {
                // The flag is reset so the settings page opens at most once per dialog click.
                keyboardShowing = false;
                PbPerimissionsDialogHelper.launchAppDetailsSettings();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();

        PbFingerPrintManager.getInstance().setUIHandler(null, null);
    }

    private void putAccountIndex(String account, int index) {
        // Null, empty accounts and negative indexes are ignored. A repeated account overwrites its
        // earlier index.
        if (account == null || account.isEmpty() || index < 0) {
            return;
        }
        // The map is created lazily on first use.
        if (accountIndexMap == null) {
            accountIndexMap = new HashMap<>();
        }
        accountIndexMap.put(account, index);
    }
}
