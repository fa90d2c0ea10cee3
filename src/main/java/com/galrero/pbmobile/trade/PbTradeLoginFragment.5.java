package com.galrero.pbmobile.trade;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener
{
    /**
     * Index 3 in TRADE_ONLINE_TIME_ARRAY is 60, so the default online time is 60 minutes.
     */
    static final int DEFAULT_TIMEOUT_INDEX = 3;
    /**
     * These are the selectable online durations in minutes, from 10 to 240.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = new int[]{10, 15, 30, 60, 120, 240};

    /**
     * A null or empty type and any type not in the map both map to index 0. The map is created on
     * first use if it does not exist yet.
     */
    private int getLoginTypeIndex(final String loginType) {
        if (loginType == null || loginType.isEmpty()) {
            return 0;
        }
        if (accountIndexMap == null) {
            accountIndexMap = new HashMap<>();
        }
        Integer index = accountIndexMap.get(loginType);
        if (index == null) {
            return 0;
        } else {
            return index;
        }
    }

    public void setLoginType(String type, boolean isFinger) {
        loginType = type;
        isFingerprintEnabled = isFinger;
    }

    /**
     * Entering from the home screen always starts at the first entry for the given type.
     */
    public void setLoginTypeFromHome(String type, boolean fromHome) {
        loginType = type;
        fromHomeLogin = fromHome;
        putAccountIndex(loginType, 0);
        loginTypeSelectedIndex = 0;
    }

    public void setQuickTrade(boolean isQuickTrade) {
        isFixedLoginType = isQuickTrade;
    }

    public void setLoginOther(boolean isLoginOther) {
        this.isBatchMode = isLoginOther;
    }


    private View rootView;

    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;

    private RadioGroup loginTypeGroup;
    private RadioButton leftRadioButton;
    private RadioButton alreadyLoginRadio;

    private ImageView logoImage;
    private TextView serverNameText;
    private ImageView accountClearIcon2;
    private LinearLayout contentLayout;
    private RelativeLayout contentLayout2;
    private RelativeLayout fingerprintLayout;
    private RelativeLayout serverLayout;
    private ImageView ivServerNodeArrow;
    private RelativeLayout accountAnchor;
    private TextView forgotPasswordText;
    private TextView serverText;
    private EditText accountEdit;
    private EditText verifyCodeInput;
    private ImageView clearPasswordIcon;
    private ImageView accountClearIcon;
    private ImageView clearCommPasswordIcon;
    private ImageView clearAccountIcon;
    private RelativeLayout verifyCodeLayout;
    private RelativeLayout commPasswordLayout;
    private TextView commPasswordLabel;
    private EditText commPasswordEdit;
    private TextView fingerprintText;
    private TextView accountTypeText;
    private TextView verifyTypeText;

    private CheckBox rememberCheckBox;
    private CheckBox mRememberCheckBox;
    private ImageView clearAuthIcon;
    private ImageView checkCodeImage;
    private CheckBox autoLoginCheckBox;
    private TextView bindTipText;
    private TextView bindCountText;

    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private Button confirmButton;
    private Button alreadyLoginButton;
    private Button loginButton;
    private View afterHoursQueryView;

    private LinearLayout alreadyLoginLayout;
    private ListView alreadyLoginListView;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;



    private int loginTypeSelectedIndex = -1;

    private boolean isNewLogin = false;
    private boolean passwordVisible = false;
    private boolean loginFlag = false;
    private JSONArray loginTypeList;

    private Map<String, Integer> accountIndexMap;

    private ArrayList<PbUser> accountUsers = new ArrayList<>();
    private ArrayList<PbUser> allAccountUsers = new ArrayList<>();

    private PbUser currentUser;
    private String currentAccount;
    private String lastLoginAccount;
    private JSONObject loginResponse;
    private boolean isAutoLogin;
    private int loginCount = 0;
    private boolean isExpanded = false;
    private boolean isFingerprintEnabled;
    private boolean isFixedLoginType;
    private boolean isBatchMode;
    private JSONObject accountInfo;
    private View.OnClickListener forgetPasswordClickListener;

    private JSONObject configJson;

    private int currentUserIndex;

    private String loginType;
    private boolean fromHomeLogin;

    private List<PbUser> alreadyLoginUsers;
    private boolean alreadyLoginShown = false;

    private PbOnTradeFragmentListener tradeFragmentListener;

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
        currentUserIndex = bottomLayout2.getTop();

        logoImage = (ImageView) rootView.findViewById(R.id.img_public_head_left_back);
        logoImage.setOnClickListener(this);
        if (isFingerprintEnabled || isBatchMode) {
            logoImage.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        initLoginTypeGroup();

        serverNameText = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        serverNameText.setVisibility(View.GONE);
        serverNameText.setText(R.string.IDS_jydl);

        contentLayout2 = (RelativeLayout) rootView.findViewById(R.id.llayout_trade_login);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.llayout_login_choose);

        if (isFingerprintEnabled || isBatchMode) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        confirmButton = (Button) rootView.findViewById(R.id.btn_trade_login_dlzh);
        confirmButton.setOnClickListener(this);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.llayout_trade_login_items);
        contentLayout.setVisibility(View.VISIBLE);

        alreadyLoginButton = (Button) rootView.findViewById(R.id.btn_trade_login_ydlzh);
        alreadyLoginButton.setOnClickListener(this);
        alreadyLoginLayout = (LinearLayout) rootView.findViewById(R.id.llayout_already_login_acc);
        alreadyLoginLayout.setVisibility(View.GONE);

        fingerprintLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_jiaoyileixing);
        fingerprintLayout.setOnClickListener(this);
        fingerprintText = (TextView) rootView.findViewById(R.id.tv_jiaoyileixing_input);

        accountClearIcon2 = (ImageView) rootView.findViewById(R.id.img_jiaoyileixing_btn);
        if (isFingerprintEnabled) {
            accountClearIcon2.setVisibility(View.INVISIBLE);
        } else {
            accountClearIcon2.setVisibility(View.VISIBLE);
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

        mRememberCheckBox = (CheckBox) rootView.findViewById(R.id.cb_mima_display);
        // The initial state is read before the listener is attached, so it does not trigger a
        // change callback.
        passwordVisible = mRememberCheckBox.isChecked();
        mRememberCheckBox.setOnCheckedChangeListener(this);
        initPasswordInput();

        verifyCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_yanzhengma);
        verifyTypeText = (TextView) rootView.findViewById(R.id.tv_yanzhengma);
        clearAuthIcon = (ImageView) rootView.findViewById(R.id.iv_yzm_clear);
        clearAuthIcon.setOnClickListener(this);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.edit_yanzhengma);
        verifyCodeInput.setVisibility(View.GONE);
        checkCodeImage = (ImageView) rootView.findViewById(R.id.iv_showCode);
        checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        checkCodeImage.setOnClickListener(this);
        checkCodeImage.setVisibility(View.GONE);

        commPasswordLabel = (TextView) rootView.findViewById(R.id.tv_tongxunmima);
        commPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_tongxunmima);
        commPasswordEdit = (EditText) rootView.findViewById(R.id.edit_tongxunmima);
        commPasswordLayout.setVisibility(View.GONE);
        clearCommPasswordIcon = (ImageView) rootView.findViewById(R.id.iv_txmm_clear);
        clearCommPasswordIcon.setOnClickListener(this);

        afterHoursQueryView = rootView.findViewById(R.id.ll_panhou_query);
        afterHoursQueryView.setOnClickListener(this);

        forgotPasswordText = (TextView) rootView.findViewById(R.id.tv_baochitime);
        forgotPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.getPaint().setAntiAlias(true);
        forgotPasswordText.setOnClickListener(this);
        initKeepAliveTime();

        loginButton = (Button) rootView.findViewById(R.id.btn_trade_login);
        loginButton.setOnClickListener(this);

        accountClearIcon = (ImageView) rootView.findViewById(R.id.iv_finger_print);
        accountClearIcon.setOnClickListener(this);

        rootView.findViewById(R.id.llayout_trade_login).setOnClickListener(forgetPasswordClickListener);

        autoLoginCheckBox = (CheckBox) rootView.findViewById(R.id.ckb_read_file);
        bindTipText = (TextView) rootView.findViewById(R.id.tv_read_file_word1);
        bindCountText = (TextView) rootView.findViewById(R.id.tv_read_file_word2);

        String riskBookType = PbGlobalData.getInstance().getTradeRiskBookType();
        boolean needShowRiskBook = !TextUtils.isEmpty(riskBookType);
        // The risk-disclosure row is shown only when the type is non-empty and not "0". In every
        // other case the acknowledgement counts as given and the row is hidden.
        if (!riskBookType.equals("0") & needShowRiskBook) {
            String configVersion = PbGlobalData.getInstance().readFromConfigCenter("futureTrade", "tradeRiskBookVersion");
            if (TextUtils.isEmpty(configVersion)) {
                // A missing config version counts as version 1.
                configVersion = "1";
            }
            String savedVersion = getRiskBookVersion();
            int saved = PbSTD.StringToInt(savedVersion);
            int configInt = PbSTD.StringToInt(configVersion);
            String riskBookTitle = PbGlobalData.getInstance().getTradeCfgIni().ReadString("login", "tradeRiskBookTitle", "电子交易风险揭示书");

            boolean isRiskRead = isRiskBookRead();
            String riskPrefix = "我已阅读并同意 ";
            if (TextUtils.isEmpty(savedVersion) || configInt > saved) {
                riskPrefix = isRiskRead ? "内容有变更，请重新阅读 " : "我已阅读并同意 ";
                isExpanded = false;
            } else {
                isExpanded = isRiskRead;
            }

            if (isExpanded) {
                autoLoginCheckBox.setChecked(true);
            } else {
                autoLoginCheckBox.setChecked(false);
            }
            // The listener is attached after the initial check state is set, so restoring that
            // state does not fire onCheckedChanged.
            autoLoginCheckBox.setOnCheckedChangeListener(this);

            bindTipText.setText(riskPrefix);
            if (!TextUtils.isEmpty(riskBookTitle)) {
                bindCountText.setText("《" + riskBookTitle + "》");
            }
            bindCountText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            bindCountText.getPaint().setAntiAlias(true);
            bindTipText.setOnClickListener(this);
            bindCountText.setOnClickListener(this);
        } else {
            isExpanded = true;

            autoLoginCheckBox.setVisibility(View.GONE);
            bindTipText.setVisibility(View.GONE);
            bindCountText.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters here. Stale connection data is cleared before the modules are queried. The
     * speed-service file must be parsed before the login types are filtered against it. The index
     * map is reset before the login state is restored. restoreLoginState writes to views, so
     * initViews must have run first.
     */
    private void initData2() {
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);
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
            // Any value above 0 turns the flag on. A missing key reads as 0, which leaves it off.
            isAutoLogin = ini.ReadInt("SelectServByAcc", "SelectServByAcc", 0) > 0;
        }
    }

    private void loadTradeSpeedConfig() {
        byte[] content_add = new byte[1024];
        int len = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(1024, content_add);
        if (len > 0) {
            content_add = new byte[len + 1];
            len = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(len + 1, content_add);
        }

        // Only -1 (file error) and -3 (parse error) are logged here. Any other non-positive result
        // goes on to parse whatever the first buffer holds.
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

        // At this point i is the count of bytes up to and including the last non-zero byte. If the
        // buffer was all zeros, i is 1, so the string keeps a single zero byte instead of being
        // empty.
        lastLoginAccount = new String(content_add, 0, i);
        if (lastLoginAccount == null || lastLoginAccount.isEmpty()) {
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
            return;
        }

        loginResponse = (JSONObject) JSONValue.a(lastLoginAccount);
        // A parse failure leaves loginResponse null. filterSupportedLoginTypes then returns early
        // and loginTypeList stays unset.
        if (loginResponse == null) {
            Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT).show();
        }
    }

    private void filterSupportedLoginTypes() {
        if (loginResponse == null) return;
        // The result follows the order of the app's supported-type array, not the order in the
        // config, and keeps the app's spelling. Matching ignores case. A type listed twice in the
        // config is added twice.
        JSONArray configTypes = (JSONArray) loginResponse.get("LoginType");
        JSONArray supported = new JSONArray();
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

    /**
     * In fingerprint or batch mode, and whenever no login refresh is pending, the plain login
     * panel is shown. Otherwise the goto type picks the path: a value of 0 or more switches to an
     * existing account of that type, -1 switches automatically or lists the logged-in accounts,
     * and anything else shows the panel.
     */
    private void restoreLoginState() {
        if (!isFingerprintEnabled && !isBatchMode) {
            fingerprintText.setText("");
            accountInfo = null;
            loginCount = 0;
            serverText.setText("");
            configJson = null;
            serverLayout.setClickable(false);
            if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                showLoginPanel();
                return;
            }
            // With only one supported type, that type is written as the goto type. This overrides
            // whatever was stored, so the dispatch below always takes the switch-by-type path.
            if (loginTypeList != null && loginTypeList.size() == 1) {
                String onlyType = (String) loginTypeList.get(0);
                PbJYDataManager.getInstance().setGotoLoginType(onlyType);
            }
            String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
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

    /**
     * Type "0" also picks up the accounts logged in under type "5". The last account in the
     * combined list is the one switched to. If no account exists, the type is remembered and the
     * panel opens. If there is no current trade data after the switch, no page opens.
     */
    private void loginByType(String loginType) {
        ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
        if (loginType.equalsIgnoreCase("0")) {
            users.addAll(PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("5"));
        }
        int count = users.size();
        if (count == 0) {
            this.loginType = loginType;
            fromHomeLogin = true;
            showLoginPanel();
        } else {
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

    /**
     * No logged-in account shows the login panel, exactly one is switched to directly, and two or
     * more are listed for the user to choose from.
     */
    private void autoLoginOrShowList() {
        loadAlreadyLoginUsers();
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        int count = alreadyLoginUsers.size();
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
        // This clears the flag set by showAlreadyLoginList, so later code treats the plain panel
        // as the one on screen.
        alreadyLoginShown = false;
        refreshAccountAndServer();
    }

    /**
     * The active tab's text uses colour c_1_1 and the inactive one uses c_1_6. Exactly one of the
     * two content layouts is visible at a time.
     */
    private void switchLoginTypeTab(boolean isAlreadyLogin) {
        if (isAlreadyLogin) {
            confirmButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            alreadyLoginButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            contentLayout.setVisibility(View.GONE);
            alreadyLoginLayout.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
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

        alreadyLoginListView = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);
        loadAlreadyLoginUsers();
        // An empty list returns with the logged-in tab already selected and no adapter set on the
        // list.
        if (alreadyLoginUsers == null || alreadyLoginUsers.isEmpty()) {
            return;
        }
        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, messageHandler);
        int loggedInIndex = findLoggedInUserIndex();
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
                // A goto type of 0 or more, or -1, opens the trade page for the chosen account.
                // Every other value goes to the trade guide.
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

    /**
     * The account field and cached list are cleared before the lookup, so a type with no saved
     * accounts shows an empty field rather than the previous type's account. The "save account"
     * option defaults to on.
     */
    private void fillAccountByLoginType(String loginType) {
        if (accountUsers != null) {
            accountUsers.clear();
        }
        currentAccount = "";
        accountEdit.setText("");
        isNewLogin = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", true);
        rememberCheckBox.setChecked(isNewLogin);
        ArrayList<PbUser> users = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        if (users == null || users.isEmpty()) {
            return;
        }
        accountUsers = users;
        // allAccountUsers is kept as a separate copy of the list rather than an alias of
        // accountUsers.
        if (allAccountUsers != null) {
            allAccountUsers.clear();
            if (accountUsers != null && accountUsers.size() > 0) {
                allAccountUsers.addAll(accountUsers);
            }
        }
        // The first saved account for the type is filled in, and the cursor is placed at the end
        // of its text.
        currentUser = accountUsers.get(0);
        refreshServerNode();
        String accountName = currentUser.getAccount();
        accountEdit.setText(accountName);
        accountEdit.setSelection(accountName.length());
    }

    private int keepAliveMinutes;

    private void initKeepAliveTime() {
        // Without a saved value this is TRADE_ONLINE_TIME_ARRAY[3], which is 60 and displays as
        // "60分钟".
        keepAliveMinutes = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", TRADE_ONLINE_TIME_ARRAY[3]);
        forgotPasswordText.setText(keepAliveMinutes + "分钟");
    }

    /**
     * With only one supported type, the type selector is locked, its arrow is hidden and that type
     * is used. An empty or unset list leaves the view unchanged.
     */
    private void updateLoginTypeVisibility() {
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            return;
        }
        if (loginTypeList.size() == 1) {
            fingerprintLayout.setClickable(false);
            accountClearIcon2.setVisibility(View.INVISIBLE);
            loginType = (String) loginTypeList.get(0);
        } else {
            fingerprintLayout.setClickable(true);
            accountClearIcon2.setVisibility(View.VISIBLE);
        }
        refreshLoginType();
    }

}
