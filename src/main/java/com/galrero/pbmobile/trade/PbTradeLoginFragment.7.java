package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {

    static final int MAX_ATTEMPTS = 3;
    /**
     * Parallel to TRADE_ONLINE_TIME_STRING_ARRAY. The index picked in the dialog is used directly
     * on both arrays, so their lengths and order must match.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {10, 15, 30, 60, 120, 240};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = {"10分钟", "15分钟", "30分钟", "60分钟", "120分钟","240分钟"};
    private ImageView accountClearIcon;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private EditText commPasswordInput;
    private EditText accountEditText;
    private View afterHoursQueryView;
    private TextView forgotPasswordText;
    private TextView hintText;
    private CheckBox rememberPasswordCheckBox;
    private PopupWindow accountPopupWindow;
    private PopupWindow verifyTypePopupWindow;
    private Dialog onlineTimeDialog;
    private ImageView checkCodeImage;
    private ListView accountTypeListView;
    private LinearLayout loginContentLayout;
    private Button loginButton;
    private LinearLayout alreadyLoginLinearLayout;
    private TextView statusText;
    private RelativeLayout fingerprintRelativeLayout;
    private TextView fillAccountTypeText;
    private ImageView accountClearIcon2;
    private RelativeLayout switchServer;
    private TextView serverListText;
    private ImageView ivServerNodeArrow;
    private Button alreadyLoginButton;
    private String loginType;
    private String loginTypeName;
    private String brokerId;
    private String nodeId;
    private String loginPassword;
    private String account;
    private String password;
    private String accountGroup;
    private int keepAliveMinutes;
    private JSONObject loginResponse;
    private ListView verifyTypeListView;
    private boolean isFingerprintEnabled;
    private boolean isLoginTypeSpecified;
    private boolean isFixedLoginType;
    private RadioButton leftRadioButton;
    private RadioButton alreadyLoginRadio;
    private JSONObject accountInfo;
    private JSONObject configJson;
    private JSONArray loginTypeList;
    private JSONArray verifyTypeList;
    private Map<String, Integer> mapTmpDefaultNodeIndex; //记录每种交易类型默认的节点切换索引
    private boolean commPasswordEnabled;
    private List<PbUser> alreadyLoginUsers;
    private PbUser currentUser;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private RelativeLayout topLayout;
    private ImageView topImageView;
    private int loginTypeIndex = 0;
    private int defaultAccountIndex = 0;
    /**
     * -1 means no server was chosen by hand; see refreshServerNode.
     */
    private int selectedServerIndex = -1;
    private int verifyTypeIndex = 0;
    /**
     * 4 selects 120 minutes in TRADE_ONLINE_TIME_ARRAY.
     */
    private int onlineTimeIndex = 4; // 交易维持在线时间 - 选中索引
    private ArrayList<String> accountTypeNames = new ArrayList<>();
    private ArrayList<String> verifyTypeNames = new ArrayList<>();
    private ArrayList<PbUser> accountUsers = new ArrayList<>();
    private ArrayList<PbUser> allAccountUsers = new ArrayList<>();
    private boolean fingerprintLogin = false;

    private void openTradePage(String type) {
        tradeFragmentListener.gotoTradeGuideFragment(type);
        // Unknown type codes only switch the fragment and open no trade page.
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
        // Cleared after navigation, so returning to this page does not force another login
        // refresh.
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private int getCurrentUserIndex() {
        PbUser loginUser = PbJYDataManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return -1;
        }
        // The current login user is matched to the already-logged-in list by cid. -1 means no
        // current user or no match.
        Integer cid = loginUser.getCid();
        for (int i = 0; i < alreadyLoginUsers.size(); i++) {
            if (cid == alreadyLoginUsers.get(i).getCid()) {
                return i;
            }
        }
        return -1;
    }

    private List<PbUser> loadAlreadyLoginUsers() {
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        // The same list instance is refilled, so anyone holding the earlier reference sees the new
        // contents.
        alreadyLoginUsers.clear();
        ArrayList<PbUser> tmpNodeList = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        alreadyLoginUsers.addAll(tmpNodeList);
        return alreadyLoginUsers;
    }

    /**
     * Checks run in display order. The first failure shows one dialog and returns false, so only
     * one problem is reported per tap.
     */
    private boolean checkLoginInput() {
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
                            accountEditText.setText("");
                        }
                    }).show();
            return false;
        }
        // The password is not required for fingerprint login. Every other check applies to both
        // login paths.
        if (!fingerprintLogin && (password == null || password.length() == 0)) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("密码不能为空!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passwordInput.setText("");
                        }
                    }).show();
            return false;
        }
        if (verifyTypeList != null && !verifyTypeList.isEmpty()) {
            String code = verifyCodeInput.getText().toString();
            // 1：图形验证码，2：动态口令
            int verifyType = Integer.parseInt((String) verifyTypeList.get(verifyTypeIndex));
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
                // The captcha compare ignores case. A mismatch clears the input and draws a new
                // image, so the old code cannot be retried.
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
        // This is checked separately from the verify type, so both a dynamic code and this
        // password can be required at once.
        if (commPasswordEnabled && commPasswordInput.getText().toString().isEmpty()) {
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

        // A dialog that is still showing is dropped and set to null, so a new one is built below
        // with this view.
        dismissTimeoutDialog();

        if (onlineTimeDialog == null) {
            onlineTimeDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        }
        onlineTimeDialog.setContentView(view);

        final GridView gridView = (GridView) view.findViewById(R.id.gv_online_time_list);
        final ArrayList<String> items = new ArrayList<>();
        hintText.setText(keepAliveMinutes + "分钟");
        // If keepAliveMinutes matches no entry, onlineTimeIndex keeps its previous value, while
        // the hint still shows the real minutes.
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
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                onlineTimeIndex = position;
                keepAliveMinutes = TRADE_ONLINE_TIME_ARRAY[onlineTimeIndex];

                // The choice is saved right away, so it survives even if login is not attempted.
                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", keepAliveMinutes);

                dismissTimeoutDialog();
            }
        });

        onlineTimeDialog.setCancelable(true);
        onlineTimeDialog.setCanceledOnTouchOutside(true);
        onlineTimeDialog.show();
    }

    private void dismissTimeoutDialog() {
        // The label is refreshed only when a showing dialog is closed. Tapping outside cancels the
        // dialog without passing through here.
        if (onlineTimeDialog != null && onlineTimeDialog.isShowing()) {
            onlineTimeDialog.cancel();
            onlineTimeDialog.dismiss();
            onlineTimeDialog = null;
            forgotPasswordText.setText(keepAliveMinutes + "分钟");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == leftRadioButton.getId()) {
            // In the black theme both tabs use the same colour. In the light theme the selected
            // tab gets pb_color1.
            if (PbThemeManager.getInstance().isBlackTheme()) {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            }
            showLoginView();
        } else if (checkedId == alreadyLoginRadio.getId()) {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color1));
            }
            showAlreadyLoginView();
        }
    }

    private void initVerifyTypePopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager windowManager = mActivity.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // 弹窗宽度为屏幕宽度的一半
        int width = point.x / 2;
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
        for (String name : accountTypeNames) {
            items.add(name);
        }
        accountTypeListView.setAdapter(new AccountTypeAdapter(mActivity, items));
    }

    /**
     * Request 10 with result 11 changes the login type. Request 20 with result 21 changes the
     * server. Any other pair is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data)
            return;
        Bundle bundle = data.getExtras();
        if (requestCode == 10 && resultCode == 11) {
            // 更改交易类型
            loginTypeIndex = bundle.getInt("LoginTypeIndex");
            loginType = (String) loginTypeList.get(loginTypeIndex);
            // Changing the type by hand turns off fingerprint login unless the type is fixed.
            if (!isFixedLoginType)
                isFingerprintEnabled = false;

            // The pending target type is updated only when the current value converts to a
            // non-negative number.
            if (PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType()) >= 0) {
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }

            // The first time a type is seen, its default node index is seeded with 0.
            if (!mapTmpDefaultNodeIndex.containsKey(loginType))
                putDefaultAccountIndex(loginType, 0);

            defaultAccountIndex = getLoginTypeIndex(loginType);
            // Resetting before the refresh keeps a server picked under the previous login type
            // from being applied to the new one.
            selectedServerIndex = -1;
            clearLoginInputs();
            refreshLoginType();
            checkOptionBaseData();

        } else if (requestCode == 20 && resultCode == 21) {
            // 更改选择的服务器
            selectedServerIndex = bundle.getInt("LoginServerIndex");

            refreshServerNode();
        }
    }

    private void refreshLoginType() {

        // The stored index wins unless a type is already set and either fingerprint login or an
        // externally specified type is in effect.
        if (TextUtils.isEmpty(loginType) || !isFingerprintEnabled && !isLoginTypeSpecified) {
            loginType = (String) loginTypeList.get(loginTypeIndex);
        }

        // Resync the index to the chosen type. If the type is not in the list, the previous index
        // stays.
        for (int i = 0; i < loginTypeList.size(); i++) {
            if (((String) loginTypeList.get(i)).equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }
        // Type "0" falls back to "5" when only margin trading is permitted, since both open the
        // same trade page.
        if (loginType.equalsIgnoreCase("0") && loginTypeList != null && !loginTypeList.isEmpty()) {
            if (loginTypeList.contains("0")) {
                loginType = "0";
            } else if (loginTypeList.contains("5")) {
                loginType = "5";
            }
        }

        updateLoginTypeName(loginType);

        // An unpermitted type leaves loginTypeName empty and skips loading nodes, so
        // checkLoginInput will refuse to log in.
        if (!loginTypeList.contains(loginType)) {
            //当前交易类型不存在于权限列表中
            if (isFixedLoginType) {
                //单一交易类型，不允许操作
                this.fingerprintRelativeLayout.setClickable(false);
                this.accountClearIcon2.setVisibility(View.INVISIBLE);
                this.ivServerNodeArrow.setVisibility(View.INVISIBLE);
            }else {
                this.fingerprintRelativeLayout.setClickable(true);
                this.accountClearIcon2.setVisibility(View.VISIBLE);
            }
            return;
        }

        //当前交易类型存在于权限列表中
        if (isFutureQueryEnabled()) {
            afterHoursQueryView.setVisibility(View.VISIBLE);
        } else {
            afterHoursQueryView.setVisibility(View.GONE);
        }

        getHistoryAccListByLoginType();

        if (accountUsers == null || accountUsers.isEmpty()) {
            currentUser = null;
        } else {
            // A user that is already selected is kept. Only an empty selection falls back to the
            // first history account of this type.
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

    /**
     * After-hours query is shown only for futures (type "8") and only when the config value is
     * exactly 1.
     */
    private boolean isFutureQueryEnabled() {
        return "8".equalsIgnoreCase(loginType) && 1 == PbSTD.StringToInt(PbGlobalData.getInstance().readFromConfigCenter("appSetting", "isOnFutureQuery"));
    }

    /**
     * Codes not listed here leave the name empty, even when they are permitted.
     */
    private void updateLoginTypeName(String loginType) {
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
        fillAccountTypeText.setText(loginTypeName);
    }

    private void refreshServerNodes() {
        // Each login type has its own block in the login response, keyed "LoginType_" plus the
        // type code, e.g. "LoginType_8".
        accountInfo = (JSONObject) loginResponse.get("LoginType_" + loginType);
        int nodeCount = (Integer) accountInfo.getAsNumber("NodeCount");
        // With a single node no click listener is attached, so the server row does nothing when
        // tapped.
        if (nodeCount == 1) {//只有一个服务商时，不可切换
            ivServerNodeArrow.setVisibility(View.INVISIBLE);
            switchServer.setClickable(false);
        } else {
            switchServer.setOnClickListener(this);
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
            int nodeId = findNodeIndex(currentUser);
            defaultAccountIndex = nodeId - 1;
        }

        //切换服务商
        if (selectedServerIndex >= 0) {
            if (defaultAccountIndex != selectedServerIndex) {
                defaultAccountIndex = selectedServerIndex;
                putDefaultAccountIndex(loginType,defaultAccountIndex);
            }
        }

        // Node keys in the login response are 1-based ("Node1", "Node2", ...), while
        // defaultAccountIndex is 0-based, so index 1 reads "Node2".
        configJson = (JSONObject) accountInfo.get("Node" + (defaultAccountIndex + 1));

        if (configJson != null) {
            brokerId = configJson.getAsString("NodeName");
            String name = brokerId;
            serverListText.setText(name);
            nodeId = configJson.getAsString("NodeId");

            String ppfType = configJson.getAsString("PPFType");
            // A missing PPFType becomes an empty string rather than null.
            loginPassword = ppfType == null ? "" : ppfType;

            //AccountGroup帐户组配置字段,如果没传用默认配置
            accountGroup = configJson.getAsString("AccountGroup");
            // Both a missing and an empty AccountGroup fall back to group "0".
            if (TextUtils.isEmpty(accountGroup)) {
                accountGroup = "0";
            }

            refreshAccountTypes();

            refreshVerifyTypes();
        }

        // The icon is shown only when biometric login is enabled and fingerprint can be used. It
        // is re-evaluated on every node refresh, even when the node config is missing.
        if (isBiometricLoginEnabled() && canUseFingerprint()) {
            this.accountClearIcon.setVisibility(View.VISIBLE);
        } else {
            this.accountClearIcon.setVisibility(View.GONE);
        }

    }

}
