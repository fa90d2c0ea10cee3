package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.pbmobile.utils.device.PbDeviceMonitor;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.syvarel.deepsupervise.UserApi;

/**
 * Trade login screen. A login runs only after the risk book is accepted, then device info is
 * collected and the request is posted back through messageHandler.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    static boolean skipAutoFingerprint;
    private ImageView fingerprintLoginImage;
    private EditText passwordEdit;
    private EditText verifyCodeInput;
    private EditText commPasswordEdit;
    private EditText accountEdit;
    private View afterHoursQueryView;
    private TextView forgotPasswordText;
    private TextView noticeText;
    private TextView accountTypeText;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    private ImageView clearAuthIcon;
    private ImageView clearCommPasswordIcon;
    private TextView verifyTypeText;
    private PopupWindow accountTypePopup;
    private PopupWindow verifyTypePopup;
    private Dialog noticeDialog;
    private ImageView checkCodeImage;
    private RelativeLayout accountAnchor;
    private RelativeLayout verifyCodeLayout;
    private LinearLayout contentLayout;
    private Button alreadyLoginButton;
    private RelativeLayout loginTypeLayout;
    private TextView loginTypeText;
    private RelativeLayout serverLayout;
    private TextView serverText;
    private Button loginButton;
    private String loginType;
    private String brokerId;
    private String appId;
    private String nodeId;
    private String accountType;
    private String account;
    private String password;
    private String ppfType;
    private String accountGroup;
    private CheckBox riskBookCheckBox;
    private TextView riskBookTitleText;
    private TextView riskBookLinkText;
    private PbRiskBookDialog riskBookDialog;
    private String riskBookContent;
    private PbAlertDialog alertDialog;
    private boolean isAutoLogin;
    private boolean loginTypeLocked;
    private JSONObject nodeListJson;
    private JSONObject configJson;
    private JSONArray loginTypeList;
    private JSONArray accountTypeList;
    private JSONArray verifyTypes;
    private boolean commPasswordEnabled;
    private List<PbUser> alreadyLoginUsers;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private ImageView backImage;
    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private Button confirmButton;
    private boolean riskBookRead = false;
    private boolean passwordChanged = false;
    private int loginTypeIndex = 0;
    private int serverIndex = 0;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private int currentCid = -1;
    private boolean alreadyLoginShown = false;
    private boolean fingerprintLogin = false;

    /**
     * Builds the user from the current fields. The IsSaveAccount preference follows the chosen
     * action, so it always matches the last save or remove.
     */
    private void updateSavedAccount(boolean remove) {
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
        if (v.getId() == loginButton.getId()) {
            fingerprintLogin = false;
            login();
        } else if (v.getId() == loginTypeLayout.getId()) {
            // When locked, the list opens only if the current type is "0" or "5" and the list
            // holds both "0" and "5". A null type also ignores the click.
            if (loginTypeLocked) {
                //当前登录类型可以切换, 才能打开登录类型列表
                if (loginType == null || (!loginType.equalsIgnoreCase("0")
                        && !loginType.equalsIgnoreCase("5"))) {
                    return;
                }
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
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            // Request code 10 separates the login-type chooser result from the server chooser's
            // 20.
            startActivityForResult(intent, 1 * 10);
        } else if (v.getId() == serverLayout.getId()) {
            boolean inputNull;
            if (serverText.getText().length() > 0) {
                inputNull = false;
            } else {
                inputNull = true;
            }

            Intent intent = new Intent(mActivity, PbTradeServerChooseActivity.class);
            if (nodeListJson != null) {
                intent.putExtra("NodeList", nodeListJson);
                intent.putExtra("CurrentLoginServerIndex", serverIndex);
                intent.putExtra("InputNull", inputNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, 2 * 10);

        } else if (v.getId() == accountTypeText.getId()) {
            if (accountTypePopup != null && accountTypePopup.isShowing()) {
                return;
            }
            // showAccountTypePopup must leave accountTypePopup non-null, since it is shown right
            // after.
            showAccountTypePopup();
            accountTypePopup.showAsDropDown(accountAnchor);
        } else if (v.getId() == verifyTypeText.getId()) {
            if (verifyTypePopup != null && verifyTypePopup.isShowing()) {
                return;
            }
            // Same rule: verifyTypePopup must be non-null after this call.
            showVerifyTypePopup();
            verifyTypePopup.showAsDropDown(verifyCodeLayout);
        } else if (v.getId() == checkCodeImage.getId()) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        } else if (v.getId() == forgotPasswordText.getId()) {
            if (noticeDialog != null && noticeDialog.isShowing()) {
                return;
            }
            showTimeoutDialog();
        } else if (v.getId() == confirmButton.getId()) {
            onResetClick();
        } else if (v.getId() == alreadyLoginButton.getId()) {
            onAlreadyLoginClick();
        } else if (v.getId() == clearAccountIcon.getId()) {
            account = "";
            accountEdit.setText("");
            accountEdit.requestFocus();
        } else if (v.getId() == clearPasswordIcon.getId()) {
            password = "";
            passwordEdit.setText("");
            passwordEdit.requestFocus();
            // passwordChanged is set here only when the password is cleared.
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
            if (riskBookRead) {
                startFingerprintLogin();
            } else {
                showAlert("请确认已读电子交易风险书");
            }


        } else if (v.getId() == afterHoursQueryView.getId()) {
            account = accountEdit.getText().toString().trim();
            String url = null;
            // An empty account still opens the page, with an empty userId value.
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
        // Opening the web page alone counts as agreeing; agreement is stored before the page is
        // shown.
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
        riskBookCheckBox.setChecked(true);
        if (riskBookRead == false) {
            riskBookRead = true;
        }
        // A missing config version counts as "1". The stored version only moves up or is filled
        // when empty. Example: saved "2" and config "3" stores "3"; config "1" keeps "2".
        String riskBookVersion = PbGlobalData.getInstance().readFromConfigCenter("futureTrade", "tradeRiskBookVersion");
        if (TextUtils.isEmpty(riskBookVersion)) {
            riskBookVersion = "1";
        }
        String savedVersion = getRiskBookVersion();
        int nSavedVer = PbSTD.StringToInt(savedVersion);
        int nBookVer = PbSTD.StringToInt(riskBookVersion);
        if (nBookVer > nSavedVer || TextUtils.isEmpty(savedVersion)) {
            saveRiskBookVersion(riskBookVersion);
        }

        // This flag survives restarts; isRiskBookRead reads it back.
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
    }

    //不同意风险书
    private void disagreeRiskBook() {
        riskBookCheckBox.setChecked(false);
        if (riskBookRead == true) {
            riskBookRead = false;
        }
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", false);
        // Disagreeing resets the stored version to "1", so any config version above 1 is saved on
        // the next agreement.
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

    /**
     * Manual fingerprint login, with an alert for each failed check.
     */
    private void startFingerprintLogin() {
        // Set before the checks, so it stays true even when a check returns early; the login
        // button resets it.
        fingerprintLogin = true;

        account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showAlert("账户不能为空!");
            return;
        }
        // accountTypeList must be non-null and accountTypeIndex within its range.
        accountType = (String) accountTypeList.get(accountTypeIndex);
        //检查是否绑定
        boolean binded = false;
        PbUser muser = new PbUser(loginType, accountType, account);
        muser.mAccountGroup = accountGroup;
        // A binding under either the current key or the compat key counts.
        if (PbUiFingerPrintController.getInstance().hasBind(muser.getAccountKey()) || PbUiFingerPrintController.getInstance().hasBind(muser.getAccountKeyCompat())) {
            binded = true;
        }

        if (!binded) {
            showAlert("该账号还未开启指纹登录!");
            return;
        }

        PbFingerPrintManager.getInstance().startFingerprintAuthentication(String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME)), "输入当前手机已有指纹");
    }

    /**
     * Automatic prompt: it returns silently on an empty account or missing binding. Unlike the
     * manual path, only the current key is checked.
     */
    private void startFingerprintAuth() {
        // The flag is static, so setting it suppresses the automatic prompt for every instance.
        if (skipAutoFingerprint) {
            return;
        }
        fingerprintLogin = true;

        account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        accountType = (String) accountTypeList.get(accountTypeIndex);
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
        // currentCid starts at -1, so nothing is requested until a positive cid is set.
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
        // The file is read once and cached in riskBookContent.
        String riskBookText = TextUtils.isEmpty(riskBookContent) ? readRiskBookFile() : riskBookContent;
        String posBtnText;
        if (riskBookRead) {
            posBtnText = "确认";
        } else {
            // A first-time reader gets a 3-second countdown before confirming. A returning reader
            // gets an enabled button at once.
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
        // A showing alert is dismissed before the new one is built.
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
        if (mActivity == null) {
            return;
        }
        // A dialog is not shown on a destroyed or finishing activity, whose window can no longer
        // host it.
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

    /**
     * The checks run in this order: risk book, SMS phone, account type list, input, duplicate
     * login. Progress and the login timer start only after every check passes.
     */
    private void login() {
        if (riskBookRead == false) {
            showRiskBookAlert();
            return;
        }

        if (isSmsVerifyEnabled() && !hasSavedSmsPhone()) {
            //手机号无效，需要重新输入
            startSmsVerification();
            return;
        }

        if (accountTypeList == null) {
            return;
        }
        accountType = (String) accountTypeList.get(accountTypeIndex);

        account = accountEdit.getText().toString();
        if (!validateLoginInput()) return;
        // 判断登录账号是否重复登录
        if (isAccountLoggedIn()) {
            showAlert("账号已登录!");
            return;
        }
        showProgress();
        startLoginTimer();
        if (isAutoLogin) {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, serverIndex + 1, true);
        } else {
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, serverIndex + 1);
        }
        HashMap<String, String> deviceDict = new HashMap<String, String>();
        // Integer.parseInt throws NumberFormatException on a non-numeric entry. Type 1 adds
        // nothing; any other type adds the type and the typed code.
        if (verifyTypes != null && !verifyTypes.isEmpty()) {
            String str = (String) verifyTypes.get(verifyTypeIndex);
            int type = Integer.parseInt(str);
            if (type != 1) {
                deviceDict.put("68", String.valueOf(type));
                deviceDict.put("69", verifyCodeInput.getText().toString());
            }
        }

        if (commPasswordEnabled) {
            String commPassword = commPasswordEdit.getText().toString();
            deviceDict.put("349", "10");
            deviceDict.put("350", commPassword);
        }
        // configJson must be non-null here. ppfType is kept so a later updateSavedAccount stores
        // the same PPF type.
        final String currentPpfType = configJson.getAsString("PPFType");
        ppfType = currentPpfType;
        // Both branches fill the same deviceDict and end in postLoginRequest. The non-FM path
        // collects on a new thread, off the UI thread.
        if (PbDataTools.isFM(currentPpfType)) {
            UserApi userApi = UserApi.getInstance(getActivity());
            PbDeviceMonitor.getInstance().getFMInfo(userApi, fmInfo -> onFmInfoReceived(deviceDict, fmInfo));

        } else {
            new Thread(() -> collectDeviceInfo(currentPpfType, deviceDict)).start();
        }

    }

    private void onFmInfoReceived(HashMap deviceDict, HashMap apiData) {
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
        }
        postLoginRequest(deviceDict, false);
    }

    private void collectDeviceInfo(String type, HashMap deviceDict) {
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
        }
        postLoginRequest(deviceDict, false);
    }

    private void postLoginRequest(HashMap<String, String> devices, boolean fmUseTOTP) {
        // Without a handler the request is dropped, although progress and the timer have already
        // started.
        if (messageHandler == null)
            return;
        // Posting moves doLogin2 back onto the handler's thread, whichever thread collected the
        // device info.
        messageHandler.post(() -> doLogin2(devices));
    }


    /**
     * 发送登录请求
     */
    private void doLogin2(final HashMap deviceDict) {
        String phone = PbGlobalData.getInstance().getPhoneNum();
        // A phone number saved by SMS verification takes precedence over the global one.
        String savePhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        if (!TextUtils.isEmpty(savePhone)) {
            phone = savePhone;
        }

        String deviceInfo = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, phone, deviceDict);
        String loginPassword = password;
        // For fingerprint login the stored token replaces the typed password. The current key's
        // token wins, the compat key's token is the fallback, and if both are empty the typed
        // password is sent.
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
        startUserLogin(mPagerId, mPagerId, loginType, accountType, account, loginPassword, brokerId, nodeId, 1, deviceInfo);

        // Stamp key example: account "123", loginType "0", brokerId "8", nodeId "2" gives
        // "123_0_8_2".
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
        // A missing type or account counts as logged in, so login() stops with the "already logged
        // in" alert.
        if (loginType == null || accountType == null || account == null) {
            return true;
        }
        loadAlreadyLoginUsers();
        boolean isDuplicate = false;
        if (alreadyLoginUsers != null && !alreadyLoginUsers.isEmpty()) {
            HashMap<Integer, PbTradeData> mTradeDataMap = PbJYDataManager.getInstance().mTradeDataMap;
            for (PbUser muser : alreadyLoginUsers) {
                // Every listed user's cid must have an entry in mTradeDataMap. A match counts only
                // when that entry's login flag is set.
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

    /**
     * tradeFragmentListener must be set before this is called.
     */
    private void gotoTradeGuide(String guideUrl) {
        tradeFragmentListener.gotoTradeGuideFragment(guideUrl);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }


}
