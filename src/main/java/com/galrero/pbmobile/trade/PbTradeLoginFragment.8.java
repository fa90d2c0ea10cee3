package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbCheckCode;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    private EditText  accountEdit;          // 账号输入框
    private EditText  passwordEdit;         // 密码输入框
    private EditText  verifyCodeInput;    // 验证码/动态口令输入框

    private boolean       isFirstLoad;
    private boolean       accountListReady;
    private TextView  forgotPasswordText;
    private TextView  afterHoursQueryView;
    private boolean       isExpanded = false;
    private CheckBox      autoLoginCheckBox;
    private boolean       passwordChanged = false;

    private String        loginType;

    private TextView  serverText;

    private EditText commPasswordEdit; //通讯密码框
    private String   nodeId;

    private JSONObject configJson;
    private JSONArray accountTypeNames;
    private JSONArray accountList;
    private String savedUserName;

    private Button loginButton;

    private boolean isAutoLogin;

    private JSONArray historyArray; //验证类型名称
    private JSONArray verifyTypes;  //验证类型，1：图片验证码；2：动态口令

    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private TextView accountTypeText;
    private TextView verifyTypeText;

    private ArrayList<String> accountTypeNames2 = new ArrayList<String>();
    private ArrayList<String> verifyTypeNames = new ArrayList<String>();

    private RelativeLayout contentLayout2;
    private LinearLayout bottomLayout;
    public PbDigitKeyboard mPbDigitKeyboardTxmm;
    public PbDigitKeyboard mPbDigitKeyboardYzm;
    private View rootView;

    private final Runnable layoutRunnable;

    private RelativeLayout verifyCodeLayout;
    private RelativeLayout commPasswordLayout;
    private boolean isNewLogin = false;
    private CheckBox rememberCheckBox;

    private ImageView logoImage;
    private RelativeLayout serverLayout;
    private ImageView serverArrowImage;
    private ImageView passwordClearImage;
    private View dividerView;
    private ImageView clearAuthIcon;
    private ImageView clearCommPasswordIcon;
    private ImageView checkCodeImage;
    private String account;
    private String password;
    private List<PbUser> alreadyLoginUsers;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private ArrayList<PbUser> accountUsers = new ArrayList<>();
    private View.OnClickListener checkCodeKeyListener;
    private View.OnClickListener clearClickListener;

    /**
     * Shows every character as ● while reporting the real length, so the caret and selection stay
     * correct.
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

    /**
     * Returns the 1-based node number for the user, 1 when there is no config or fewer than two
     * nodes. With NodeCount 3 and a match only at Node2 it returns 2. Every matching node
     * overwrites the result, so the last match wins.
     */
    private int findNodeIndex(PbUser user){

        int nodeIndex = 1;
        if (accountInfo == null) {
            return nodeIndex;
        }
        int nodeCount = accountInfo.getAsNumber("NodeCount").intValue();
        if (nodeCount < 2) {
            return nodeIndex;
        }

        // 遍历全部节点，取最后一个匹配的节点序号
        for (int i = 0; i < nodeCount; i++) {

            int nodeIndexIncrement = i + 1;
            String nodeId = "Node" + nodeIndexIncrement;

            // Side effect: configJson and this.nodeId are reassigned on every pass. After the loop
            // they hold the last node present, not the matched one.
            configJson = (JSONObject) accountInfo.get(nodeId);
            if (null != configJson) {
                this.nodeId = configJson.getAsString("NodeId");

                // Both the node id and the login type must match, and both ignore case.
                if (this.nodeId.equalsIgnoreCase(user.getNodeId()) && user.getLoginType().equalsIgnoreCase(loginType)) {
                    nodeIndex = nodeIndexIncrement;
                }
            }
        }
        return nodeIndex;
    }

    private void refreshAccountTypes() {

        // AccTypeCount must not exceed the size of AccTypeName, because the copy loop below reads
        // that many entries.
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
        // Falls back to the first type when there is no current user or no match.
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

        // The picker arrow and click handler are only set up when there is a real choice. A single
        // type is shown as fixed text.
        if (accountTypeCount > 1) {
            accountTypeText.setCompoundDrawables(null, null, drawable, null);
            accountTypeText.setOnClickListener(this);
        } else {
            accountTypeText.setCompoundDrawables(null, null, null, null);
            accountTypeText.setClickable(false);
        }

        accountTypeNames2.clear();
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
        // Returns 0 both for an empty list and for no match, so a miss silently selects the first
        // type.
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
        // A count of 0, or a missing name or type array, hides the whole verify row and its
        // divider.
        int verifyTypeCounts = (int) PbSTD.StringToValue(configJson.getAsString("VerifyTypeCount"));
        historyArray = (JSONArray) configJson.get("VerifyTypeName");
        verifyTypes = (JSONArray) configJson.get("VerifyType");

        if (verifyTypeCounts <= 0 || historyArray == null || verifyTypes == null) {
            verifyCodeLayout.setVisibility(View.GONE);
            View line = rootView.findViewById(R.id.line_login_checkcode_bottom);
            line.setVisibility(View.GONE);
            return;
        }

        verifyCodeLayout.setVisibility(View.VISIBLE);
        View line = rootView.findViewById(R.id.line_login_checkcode_bottom);
        line.setVisibility(View.VISIBLE);

        verifyTypeNames.clear();
        // Always starts at the first verify type when the config is refreshed.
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
        // VerifyType entries are numeric strings. 1 means an image code with numeric input, and 2
        // means a dynamic password with masked text input. Any other value hides the image and
        // keeps the previous hint and input type.
        int verifyTypeId = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        if (verifyTypeId == 1) {
            checkCodeImage.setVisibility(View.VISIBLE);
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
            verifyCodeInput.setHint("");
            verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            checkCodeImage.setVisibility(View.GONE);
            if (verifyTypeId == 2) {
                verifyCodeInput.setHint(mActivity.getResources().getString(R.string.IDS_DongTaiKouLing_hint));
                verifyCodeInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        }

        // Each call adds another TextWatcher and replaces the touch listener on the same field.
        bindCheckCodeInput();

        // Only the value 1 turns on the communication password row. Any other value or a missing
        // value hides it and its divider.
        int isCommunicationPassword = (int) PbSTD.StringToValue(configJson.getAsString("CommunicationPassword"));
        if (isCommunicationPassword == 1) {
            commPasswordEnabled = true;
            commPasswordLayout.setVisibility(View.VISIBLE);
            bindCommPasswordInput();
        } else {
            commPasswordEnabled = false;
            commPasswordLayout.setVisibility(View.GONE);
            View line2 = rootView.findViewById(R.id.line_login_txmm_bottom);
            line2.setVisibility(View.GONE);
        }
    }

    /*绑定验证码输入框*/
    private void bindCheckCodeInput() {
        verifyCodeInput.addTextChangedListener(new TextWatcher() {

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
        });

        verifyCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the system keyboard never opens. Only
                // ACTION_UP opens the custom digit keyboard.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        verifyCodeInput.requestFocus();
                        hideSoftInputMethod(verifyCodeInput);
                        // The keyboard is created once and then reused through ResetKeyboard,
                        // which points it at this field again.
                        if (mPbDigitKeyboardYzm == null) {
                            mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, checkCodeKeyListener, verifyCodeInput);
                            attachKeyboardListener(mPbDigitKeyboardYzm);
                        } else {
                            mPbDigitKeyboardYzm.ResetKeyboard(verifyCodeInput);
                        }
                        mPbDigitKeyboardYzm.setOutsideTouchable(true);
                        // Not focusable, so the popup does not take focus from the EditText it
                        // types into. Touching outside dismisses it.
                        mPbDigitKeyboardYzm.setFocusable(false);
                        mPbDigitKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
                return true;
            }
        });
    }

    /*绑定交易通讯密码输入框*/
    private void bindCommPasswordInput(){
        commPasswordEdit.addTextChangedListener(new TextWatcher() {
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
        });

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
                        // Masks input with ● while keeping the length. The real text stays in the
                        // field.
                        commPasswordEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                        mPbDigitKeyboardTxmm.setFocusable(false);
                        mPbDigitKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
                return true;
            }
        });
    }
    private void clearLoginInputs(){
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
    /**
     * Unlike clearLoginInputs, this keeps any account and password already typed. It refills the
     * account only when the field is empty. Verify code and communication password are always
     * cleared.
     */
    private void refreshLoginForm(){

        if (null != alreadyLoginAdapter) {
            loadAlreadyLoginUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            // Fills the account field from the stored history for the current login type.
            fillAccountByLoginType(loginType);
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.setText("");
            password = "";
        }
        verifyCodeInput.setText(""); //验证码

        if (null != checkCodeImage) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        //交易通信密码框
        commPasswordEdit.setText("");

    }

    private int loginCount = 0;

    private boolean commPasswordEnabled;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 密码明文/掩码显示切换
        if (buttonView.getId() == mRememberCheckBox.getId()) {
            // When unmasked, the field shows the plain password. When masked, the field holds ●
            // characters, so its text is not the password. The real value is always taken from the
            // password field.
            if (password != null) {
                // Once the user has edited the password, toggling no longer rewrites the field.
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
            if(isChecked){
                isNewLogin = true;
            } else {
                isNewLogin = false;
            }
        }

        // 自动登录选项选中
        else if (buttonView.getId() == autoLoginCheckBox.getId()) {
            // Ignores changes made by setChecked in code. Only a press by the user opens or
            // withdraws the risk agreement.
            if(!buttonView.isPressed()){  // 只处理用户点击引起的变化
                return;
            }
            if (isExpanded) {
                disagreeRiskBook();
            } else {
                handleRiskBookType();
            }
        }
    }
    private CheckBox mRememberCheckBox;

    private Timer loginTimer;
    private JSONObject accountInfo;
    private boolean isAccountSwitching;
    private boolean isQuickLogin;
    private Dialog loadingDialog;
    private PbAlertDialog alertDialog;

    protected void showProgress() {
        // Closing first drops a dialog that is still showing, so a fresh one is built each time.
        closeProgress();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            TextView tView = (TextView) loadingDialog.findViewById(R.id.loading_text);
            tView.setText("登录中，请稍候......");
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // Back is forwarded to the main activity. It is consumed either way, so the
                    // dialog itself never closes on back.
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
        // Dialog calls are skipped once the activity is finishing or destroyed.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            // A dialog that is built but not showing is kept and reused.
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
    private void dismissAlertDialog() {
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

        int cid = currentCid;

        return cancelLoginAt(cid);
    }
    /**
     * Only cancels the login whose cid is current, so a late callback for an older cid returns
     * false and changes nothing.
     */
    private boolean cancelLoginAt(int index) {

        int cid = index;
        if (cid != currentCid) {
            return false;
        }

        // A cid above 0 means a connection was opened and must be logged out. With -1 nothing was
        // opened, but the progress dialog and timer are still stopped and true is returned.
        if (cid > 0) {
            PbJYDataManager.getInstance().logoutAccount(index);
            resetFlags();
        }

        closeProgress();
        stopLoginTimer();
        return true;
    }
    private void showAlert(String msg) {
        // The dialog is reused. While it is showing, a new message replaces the text instead of
        // stacking another dialog.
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
                                    // Confirming wipes the entered credentials and draws a new
                                    // image code, so the next attempt starts clean.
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
        // Stops any earlier timer first, so only one timeout runs.
        stopLoginTimer();
        loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timeout is skipped only when switching, quick login and first load are all
                // true.
                if (!isAccountSwitching || !isQuickLogin || !isFirstLoad) {
                    // TimerTask runs on the timer thread, so the UI work is posted to the handler.
                    messageHandler.post(() -> onLoginTimeout());
                }
            }

            private void onLoginTimeout() {
                // The alert appears only if this login was still the pending one.
                if (cancelPendingLogin()) {
                    showAlert("网络请求超时!");
                }
            }
        }, 30000, 30000);

    }
    public void stopLoginTimer() {
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        loginTimer = null;
    }

    private PbUser currentUser;

    protected void logoutAccount(int position) {

        // Out-of-range positions are ignored.
        if (alreadyLoginUsers == null || position >= alreadyLoginUsers.size()) {
            return;
        }

        PbUser user = alreadyLoginUsers.get(position);
        Integer cid = user.getCid();

        PbJYDataManager.getInstance().logoutAccount(cid);

        refreshAccountsAfterLogout();
    }

    private void refreshAccountsAfterLogout() {

        loadAlreadyLoginUsers();
        alreadyLoginAdapter.notifyDataSetChanged();

        // Once the last logged-in account is gone, the form is reset.
        if (alreadyLoginUsers.isEmpty()) {
            onResetClick();
        }
    }

    public void getHistoryAccListByLoginType(){

        if(loginType != null){
            accountUsers = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }
    }

    /**
     * -1 means no login is in progress. Set back to -1 by resetFlags.
     */
    private int currentCid = -1;    //登录中的账号cid

    private int jydStatus = 0;
    public void resetFlags() {
        currentCid = -1;
        isAccountSwitching = false;
        isQuickLogin = false;
        isFirstLoad = false;
        accountListReady = false;
        jydStatus = 0;
    }

    private boolean isBiometricLoginEnabled() {
        //是否支持生物指纹登录
        if (configJson != null) {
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
        // canFingerprintAuthentication returns 1 when fingerprint use is possible.
        return 1 == PbFingerPrintManager.getInstance().canFingerprintAuthentication();
    }

    private void handleLoginResult(int loginResult) {
        // Only result 2 starts a login. Every other value is ignored.
        if (2 == loginResult) {
            login();
        }
    }

    private boolean isSmsVerifyEnabled() {
        //是否支持短信验证
        if (configJson != null) {
            String smsverify = configJson.getAsString("smsverify");
            if (smsverify != null) {
                // Both 1 and 2 enable SMS verification. 2 also switches the SMS screen to upload
                // mode with smsnumber.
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
        if (isAutoLogin) {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, loginCount + 1, true);
        } else {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, loginCount + 1);
        }

        boolean disableTestVerify = false;
        String showriskbook = "";
        if (configJson != null) {
            String tempDisableTestVerify = configJson.getAsString("disabletestverify");
            if (tempDisableTestVerify != null) {
                // Only the text "true", in any case, disables test verification.
                if ("true".equalsIgnoreCase(tempDisableTestVerify)) {
                    disableTestVerify = true;
                }
            }

            showriskbook = configJson.getAsString("showRiskDisclosure");
        }
        boolean showRiskBook = false;
        // getAsString returns null for a missing key. Only "1" shows the risk disclosure.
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
        if (configJson != null && configJson.getAsString("smsverify") != null && "2".equalsIgnoreCase(configJson.getAsString("smsverify"))) {
            intent.putExtra("IsUploadType", true);
            intent.putExtra("smsnumber", configJson.getAsString("smsnumber"));
        }
        startActivity(intent);
    }
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;

    private void postLayoutUpdate(View rootView) {
        messageHandler.post(layoutRunnable);
    }
    private PbOnTradeFragmentListener tradeFragmentListener;

    // 获取虚拟导航栏高度
    public int getVirtualBarHeigh() {
        // Real display height minus usable height: 2340 real and 2214 usable gives 126.
        // getRealMetrics is called through reflection. Any failure leaves the result at 0.
        int vh = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

}
