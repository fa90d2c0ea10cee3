package com.galrero.pbmobile.trade;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.pbmobile.ytz.pbytzui.PbLinkAccountsDialogs;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Trade login screen. A login counts as complete only when the flags checked in checkLoginComplete
 * are all set. Each flag is set by a response handler, and each handler first checks that its cid
 * matches currentCid.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener{
    static boolean enabled;
    static final int MAX_ATTEMPTS = 3;

    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private String savedUserName;
    private View rootView;
    private String account;
    private String password;
    private EditText accountEdit;
    private CheckBox mRememberCheckBox;
    private EditText passwordEdit;
    private EditText commPasswordEdit;
    private Button loginButton;
    private boolean isNewLogin = false;
    private String loginPassword;
    private String appId;
    private String nodeId;

    private int currentCid = -1;
    private PbUser currentUser;
    private PbUser currentLoginUser;
    private String loginType;
    private JSONArray loginTypeList;
    private int keepAliveMinutes;

    private boolean isFixedLoginType; //标记当前是否需要支持固定登录类型
    private boolean accountListReady;    //是否已获得账户，固定登录类型需要
    private boolean isFirstLoad;    //持仓是否已查询完成

    private boolean isBatchMode;
    private boolean isQuickLogin;
    private boolean isAccountSwitching; //登录应答是否已处理

    private String brokerName;
    private PbOnTradeFragmentListener tradeFragmentListener;

    private String ppfType;
    private String accountGroup;
    private int linkAccountType;

    private String lastErrorMessage;
    private int jydStatus = 0;

    private RelativeLayout contentLayout2;
    private LinearLayout bottomLayout;
    private boolean isExpanded = false;

    private boolean autoLoginDone = false;

    private boolean fingerprintLogin = false;
    private boolean isFingerprintEnabled;

    /**
     * 请求交易登录
     *
     * @param loginType
     * @param userId
     * @param tradePassword
     * @param commPassword
     * @param accountGroup
     * @param varietyId
     * @param currency
     * @param editLimit
     * @param reserved
     */
    private void startUserLogin(final int loginType, final int authType, final String userId, final String tradePassword, final String commPassword,
                                final String accountGroup, final String varietyId, final String currency, final int editLimit, final String reserved) {
        final PbTradeRequestService service = (PbTradeRequestService) tradeModule.mModuleObj;
        // The login call blocks, so it runs on a worker thread. Any UI work from here is posted to
        // messageHandler, not run directly.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                // The service writes its reply into this 4096-byte buffer. The same length is
                // passed in so the write stays within the array.
                int bufLen = 4096;
                byte[] result_buffer = new byte[bufLen];
                result = service.WTUserLogin(loginType, authType, userId.getBytes(), tradePassword.getBytes(), commPassword.getBytes(),
                        accountGroup.getBytes(), editLimit, reserved, result_buffer, bufLen);
                // currentLoginUser is set before currentCid. By the time a response can match
                // currentCid, handleLoginResult already has a user to fill in.
                if(result >= 0) {
                    currentLoginUser = new PbUser(userId, tradePassword, commPassword, varietyId, currency);
                }
                if (result < 0) {
                    // On failure the buffer holds a JSON object, and key "2" carries the message.
                    // An empty message falls back to the generic network text.
                    JSONObject errorObj = (JSONObject) JSONValue.parse(PbH5Utils.getValidStr(result_buffer));
                    String errMsg = errorObj.getAsString("2");
                    if(TextUtils.isEmpty(errMsg)) {
                        errMsg = "连接失败，请检查网络!";
                    }
                    final String errInfo = errMsg;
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
                // currentCid is only assigned on success, and the result then serves as the
                // connection id. Responses from an earlier or failed attempt carry a different cid
                // and are dropped by every handler.
                currentCid = result;
            }
        });
        thread.start();
    }

    /**
     * Returns field "358" of the first data row as an int. Returns -1 for a stale cid, missing or
     * empty data, or an empty field, so a real value of -1 looks the same as no result.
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
     * Same checks as getLoginIntResult, but reads field "281" and returns null instead of -1.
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
     * Only the first data row is used. When handleLinkAccountType returns true, the whole success
     * path is skipped: no trade data is registered, no follow-up requests are sent and
     * currentLoginUser is kept.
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
        if(!handleLinkAccountType(cid, loginData)) {
            PbTradeData tradeData = new PbTradeData(tradeModule);
            tradeData.mReconnected = false;
            tradeData.zjzh = loginData.getAsString("51");
            tradeData.session = loginData.getAsString("4");
            tradeData.last_trade_date = loginData.getAsString("76");
            tradeData.trade_date = loginData.getAsString("75");
            // Kept in a field because jumpToTradePage passes it to processSeperateJYSJD after the
            // page jump.
            jydStatus = PbSTD.StringToInt(loginData.getAsString("7027"));
            tradeData.cid = cid;
            String khmc = loginData.getAsString("74");
            tradeData.setKhmc(khmc);
            tradeData.setZTMS(PbSTD.StringToInt(loginData.getAsString("688")));
            tradeData.mJYGT = loginPassword;

            //绑定账户信息
            currentLoginUser.setCid(cid);
            currentLoginUser.setXwlb(savedUserName);

            boolean bNodeSupportFP = isBiometricLoginEnabled() && canUseFingerprint();
            currentLoginUser.bNodeSupportFingerPrint = bNodeSupportFP;

            loginData.getAsString("58");

            String encryptBroker = loginData.getAsString("7043");
            if(!TextUtils.isEmpty(encryptBroker)) {
                // Decryption takes this cid, so it can only run once the connection exists. The
                // length passed is the character count of the encrypted string.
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
            // Finds the login-list entry whose CID equals currentCid and stores its server as
            // "IP:port". For example, ServiceIP "h" and Port "8000" give "h:8000".
            String accountInfoStr = PbJYDataManager.getInstance().getLoginList();
            if (!accountInfoStr.isEmpty()) {
                try {
                    JSONObject jsonRoot = (JSONObject) JSONValue.parse(accountInfoStr);
                    if (jsonRoot != null) {
                        int count = jsonRoot.getAsNumber("Count").intValue();
                        // A Count of zero or less returns from handleLoginResult altogether. That
                        // skips addUserAndTradeData, the follow-up requests and
                        // checkLoginComplete. A parse exception, by contrast, is only printed, and
                        // the flow continues.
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
                    e.printStackTrace();
                }
            }

            currentLoginUser.setPPFType(ppfType);
            currentLoginUser.mAccountGroup = accountGroup;

            // The user and trade data are registered under cid before the per-type requests below
            // are sent.
            PbJYDataManager.getInstance().addUserAndTradeData(currentLoginUser, tradeData, cid);
            // The server notice in field "81" is shown as a modal dialog. Link type 1 is excluded
            // because processPageJump shows its own dialog for that case.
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

            // Marks the login response as handled, which is one of the flags checkLoginComplete
            // requires.
            this.isAccountSwitching = true;
            PbStampUtil.getInstance().stampTime(" login success.");
            if(isExpanded) {
                requestRiskBookStatus();
            }
            // The login type picks the follow-up requests. Types 0, 5 and 7 set isQuickLogin here.
            // The other types need onTradeListReady to set it before the login can complete.
            String loginType = currentLoginUser.getLoginType();
            if(loginType.equalsIgnoreCase("8"))
            {
                bindFingerPrintIfNeeded(currentLoginUser, cid);

                PbStampUtil.getInstance().stampTime(" request login over batch.");
                ((PbTradeRequestService)tradeModule.mModuleObj).WTRequest6018(cid, 0, "");
                ((PbTradeRequestService)tradeModule.mModuleObj).WTProceedLogin(cid, 0, "");
            } else if(loginType.equalsIgnoreCase("6"))
            {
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
                this.isQuickLogin = true;
                PbStampUtil.getInstance().stampTime(" request list query.");
                PbJYDataManager.getInstance().Request_ListQuery(6040, mPagerId, mPagerId, cid,"");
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

            // Cleared so a repeated response for the same cid fails the null check at the top.
            currentLoginUser = null;

            checkLoginComplete();
        }
    }

    private void bindFingerPrintIfNeeded(PbUser user, int cid) {
        if (user == null) {
            return;
        }
        // needBind equals hasBind, so only accounts already bound under either key are touched. A
        // fingerprint login saves the new token under the current key and drops the compat key.
        // Otherwise request 6408 is sent.
        boolean hasBind = PbUiFingerPrintController.getInstance().hasBind(user.getAccountKey()) || PbUiFingerPrintController.getInstance().hasBind(user.getAccountKeyCompat());
        boolean needBind = hasBind;
        if (needBind) {
            if (fingerprintLogin) {
                PbUiFingerPrintController.getInstance().savePasswordTokenToLocal(user.getAccountKey(), user.passwordToken);

                PbUiFingerPrintController.getInstance().unBindFingerPrint(user.getAccountKeyCompat());
            } else {
                PbTradeRequestService requestService = (PbTradeRequestService) tradeModule.mModuleObj;
                requestService.WTRequest(mOwner, mReceiver, cid, 6408, "");
            }
        }
    }

    private void onTradeListReady(int cid){
        if(currentCid != cid) {
            return;
        }
        isQuickLogin = true;
        PbStampUtil.getInstance().stampTime("KJYHY(trade list) ok");
        checkLoginComplete();
    }

    /**
     * Account list and position results only count in fixed-login-type mode. In other modes they
     * are ignored.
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
        isFirstLoad = true;
        PbStampUtil.getInstance().stampTime("Position OK");
        checkLoginComplete();
    }

    private void checkPositionResult(JSONObject retData, int cid) {
        int option = PbSTD.StringToInt(retData.getAsString("223"));
        // Only option 5 in field "223" marks the positions as loaded.
        if (option == 5) {
            onPositionReady(cid);
        }
    }

    /**
     * Fixed login type needs all four flags. Other types need only the login response and the
     * trade list. A later callback firing while the flags are still set sends 6666 again.
     */
    private  void checkLoginComplete() {
        if (this.isFixedLoginType) {    //固定登录类型，需要持仓、账户等都查询后才进入首页
            if(isAccountSwitching && isQuickLogin && isFirstLoad && accountListReady) {
                messageHandler.sendEmptyMessage(6666);
            }
        }
        else {
            if(isAccountSwitching && isQuickLogin) {
                messageHandler.sendEmptyMessage(6666);
            }
        }
    }

    private void processPageJump() {
        PbStampUtil.getInstance().stampTime("procPageJump");
        closeProgress();
        stopLoginTimer();
        isZtmsAllowed(loginType);
        if (isNewLogin) {
            updateSavedAccount(false);
        } else {
            updateSavedAccount(true);
        }
        currentUser = null;
        clearLoginInputs();
        PbStampUtil.getInstance().stampTime("saveLoginInfo");

        // If no trade data is registered under currentCid, no page is opened, but the stamp file
        // is still written.
        PbTradeData tradeData = PbJYDataManager.getInstance().mTradeDataMap.get(currentCid);
        if (tradeData != null) {
            tradeData.mTradeLoginFlag = true;
            tradeData.mCurrentConnectState = 1709;

            PbJYDataManager.getInstance().setCurrentCid(currentCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();

            PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId, mPagerId, loginType, currentCid);
            PbJYDataManager.getInstance().clearHistoryConnData(mPagerId, mPagerId);

            // Uses the same page id as this fragment. keepAliveMinutes is passed through
            // unchanged.
            PbJYDataManager.getInstance().startTradeOnlineTimer(802002, 802002, keepAliveMinutes);

            dismissAlertDialog();
            closeProgress();

            // Link type 1 lets the user go to password change or continue to trading. Type 2 never
            // jumps from here. Any other value, including Integer.MAX_VALUE when field "86" was
            // absent, jumps directly.
            if (linkAccountType == 1) {
                final PbLinkAccountsDialogs dialogs = new PbLinkAccountsDialogs(getActivity());
                dialogs.setLeftButtonAppearance("取消", false);
                dialogs.setRightButtonAppearance("去修改", false);
                dialogs.setContent(lastErrorMessage);
                dialogs.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialog) {
                        // Integer.MAX_VALUE tells openPwdChange not to attach a cid extra.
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

        PbStampUtil.getInstance().dumpStampFile(getActivity(), account, false);
    }

    private void jumpToTradePage() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        String gotoJaoYiLeiXing = PbJYDataManager.getInstance().getGotoLoginType();
        // Fingerprint or batch mode always goes to the guide. Next, types 8 and 9 open the trade
        // page, taken from the current user, or from the goto type when there is no user.
        // Otherwise a goto type below -1 goes to the guide and anything else opens the trade page.
        if (isFingerprintEnabled || isBatchMode) {
            gotoTradeGuide(loginType);
        } else if ((currentUser!=null && ("8".equals(currentUser.getLoginType()) || "9".equals(currentUser.getLoginType())))
                || (currentUser==null && ("8".equals(gotoJaoYiLeiXing) || "9".equals(gotoJaoYiLeiXing)))) {
            openTradePage(currentUser != null ? currentUser.getLoginType() : gotoJaoYiLeiXing);
        } else {
            int logIntType = PbSTD.StringToInt(gotoJaoYiLeiXing);
            if(logIntType < 0 && logIntType != -1) {
                gotoTradeGuide(loginType);
            } else {
                openTradePage(loginType);
            }
        }

        // This static flag is set after every jump, whichever page was chosen.
        enabled = true;
        PbTradeJSDManager.getInstance().processSeperateJYSJD(jydStatus);
        startEligibilityCheck();
        // Cloud binding runs only for type 8. It uses the broker name decrypted at login, which
        // stays unchanged when field "7043" was empty.
        if (loginType.equals("8")) {
            startCloudBind(brokerName);
        }
        resetFlags();
    }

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
     * linkType carries a cid. Integer.MAX_VALUE means no cid extra is added.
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
        // When field "86" is absent, the type becomes Integer.MAX_VALUE and lastErrorMessage keeps
        // its previous value. When "86" is present, an empty "87" becomes "".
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

        // Type 2 blocks the login. Cancel only stops the progress indicator and the login timer,
        // and change opens password change with this cid.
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
        // The eligibility flow starts only for login types 0, 5 and 6.
        if("0".equalsIgnoreCase(loginType) ||"5".equalsIgnoreCase(loginType) || "6".equalsIgnoreCase(loginType)) {
            PbEligibilityManager.getInstance().startProcessEligibility(currentCid);
        }
    }

    /**
     * 登录类型为8时，仅当前交易数据的ZTMS为2或3时返回true；其他登录类型返回true
     */
    private boolean isZtmsAllowed(String loginType) {
        // loginType must not be null. Type 8 passes only with ZTMS 2 or 3, and fails when there is
        // no trade data for currentCid.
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

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_fragment, null);
        // This page id is sent with every request from this fragment, so responses can be routed
        // back here.
        mPagerId = 802002;
        mBaseHandler = messageHandler;
        account = "";
        password = "";
        PbActivityUtils.screenSecureForFragment(this);

        initViews();

        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        initData2();
        // With no login type list, initData returns before the theme colors are applied. With one
        // entry or none, the type selector is hidden.
        if (loginTypeList == null) {
            return;
        }

        if(loginTypeList.size() <= 1) {
            View layLoginType = rootView.findViewById(R.id.rlayout_jiaoyileixing);
            layLoginType.setVisibility(View.GONE);
        }

        applyThemeColors();
    }
}
