package com.galrero.uimanager.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The trade (JY) data layer: the logged-in accounts (PbUser) and their connection data
 * (PbTradeData) by cid, the current account, and the requests to the trade module. Each Request_*
 * returns the module's request id (negative on failure); a cid of -1 means the current account.
 * The module's answers pass through onTradeMessage (PbUIManager calls it) before they reach the
 * pages, so each PbTradeData holds the last answer of every query.
 */
public class PbJYDataManager {

    private static PbJYDataManager sInstance;

    public HashMap<Integer, PbTradeData> mTradeDataMap = new HashMap<>();
    public boolean mIsNeedLoginRefresh;

    private final LinkedHashMap<Integer, PbUser> mUsers = new LinkedHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mOnlineTimeout = this::logoutAll;
    private int mCurrentCid = -1;
    private Handler mHandler;
    private String mGotoLoginType = "-1";
    private boolean mNeedClearConnData;

    public static synchronized PbJYDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbJYDataManager();
        }
        return sInstance;
    }

    private PbTradeRequestService getService() {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        return (PbTradeRequestService) moduleObject.mModuleObj;
    }

    /** The handler that gets the trade module's pushes, and its replies for pages that are not open. */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    // ---- accounts ----

    public void addUserAndTradeData(PbUser user, PbTradeData tradeData, int cid) {
        mUsers.put(cid, user);
        mTradeDataMap.put(cid, tradeData);
    }

    public int getCurrentCid() {
        return mCurrentCid;
    }

    public void setCurrentCid(int cid) {
        mCurrentCid = cid;
    }

    public PbUser getCurrentUser() {
        return mUsers.get(mCurrentCid);
    }

    public PbTradeData getCurrentTradeData() {
        return mTradeDataMap.get(mCurrentCid);
    }

    public PbTradeData getCurrentTradeData(int cid) {
        return mTradeDataMap.get(cid);
    }

    public PbUser getUserByCid(int cid) {
        return mUsers.get(cid);
    }

    public HashMap<Integer, PbTradeData> getLoggedTradeDataMap() {
        return mTradeDataMap;
    }

    public ArrayList<PbUser> getAlreadyLoginUserArray() {
        return new ArrayList<>(mUsers.values());
    }

    public ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String loginType) {
        return PbUser.ofLoginType(mUsers.values(), loginType);
    }

    public ArrayList<Integer> getCidArrayFromLoginType(String loginType) {
        ArrayList<Integer> cids = new ArrayList<>();
        for (PbUser user : getAlreadyLoginUserArrayFromLoginType(loginType)) {
            cids.add(user.getCid());
        }
        return cids;
    }

    /** Makes the logged-in account with these values the current one. */
    public void resetCurrentCid(String account, String accountType, String loginType) {
        for (PbUser user : mUsers.values()) {
            if (TextUtils.equals(account, user.getAccount()) && TextUtils.equals(accountType, user.getAccountType())
                    && TextUtils.equals(loginType, user.getLoginType())) {
                mCurrentCid = user.getCid();
            }
        }
    }

    public String getGotoLoginType() {
        return mGotoLoginType;
    }

    public void setGotoLoginType(String loginType) {
        mGotoLoginType = loginType;
    }

    /** {"Count": n, "Accinfo": [{"CID", "ServiceIP", "Port"}]} of the module's connections. */
    public String getLoginList() {
        PbTradeRequestService service = getService();
        return service == null ? "" : service.WTGetLoginList();
    }

    /** Closes the connection cid and forgets its account; once none is left the next login page clears up. */
    public void logoutAccount(int cid) {
        PbTradeRequestService service = getService();
        if (service != null) {
            service.WTUserLogout(cid);
        }
        mUsers.remove(cid);
        mTradeDataMap.remove(cid);
        if (mCurrentCid == cid) {
            mCurrentCid = -1;
            for (Integer other : mUsers.keySet()) {
                mCurrentCid = other;
            }
        }
        if (mUsers.isEmpty()) {
            mNeedClearConnData = true;
            mMainHandler.removeCallbacks(mOnlineTimeout);
        }
    }

    private void logoutAll() {
        for (Integer cid : new ArrayList<>(mUsers.keySet())) {
            logoutAccount(cid);
        }
    }

    public boolean IsNeedClearConnData() {
        return mNeedClearConnData;
    }

    public void resetNeedClearConnData() {
        mNeedClearConnData = false;
    }

    /** Closes every connection the module still holds and forgets all accounts. */
    public void clearTradeConnectData() {
        for (Integer cid : getModuleCids()) {
            logoutAccount(cid);
        }
        logoutAll();
        mCurrentCid = -1;
    }

    /** Closes the other connections of loginType whose login never completed. */
    public void checkLoginTypeAccounts(int owner, int receiver, String loginType, int cid) {
        for (Integer other : getCidArrayFromLoginType(loginType)) {
            if (other != cid && !mTradeDataMap.get(other).mTradeLoginFlag) {
                logoutAccount(other);
            }
        }
    }

    /** Closes the module's connections that belong to no account here (abandoned logins). */
    public void clearHistoryConnData(int owner, int receiver) {
        for (Integer cid : getModuleCids()) {
            if (!mUsers.containsKey(cid)) {
                logoutAccount(cid);
            }
        }
    }

    private ArrayList<Integer> getModuleCids() {
        ArrayList<Integer> cids = new ArrayList<>();
        Object list = JSONValue.parse(getLoginList());
        JSONArray infos = list instanceof JSONObject ? (JSONArray) ((JSONObject) list).get("Accinfo") : null;
        for (int i = 0; infos != null && i < infos.size(); i++) {
            cids.add(((JSONObject) infos.get(i)).getAsNumber("CID").intValue());
        }
        return cids;
    }

    /** Logs every account out once the chosen online time has passed since the last login. */
    public void startTradeOnlineTimer(int owner, int receiver, int minutes) {
        mMainHandler.removeCallbacks(mOnlineTimeout);
        if (minutes > 0) {
            mMainHandler.postDelayed(mOnlineTimeout, minutes * 60000L);
        }
    }

    // ---- reconnect ----

    /** Logs the connection in again (counted against the reconnect limit); 1710 when it can't be sent. */
    public void jyUserReLogin(int cid, PbTradeData tradeData, String deviceInfo) {
        tradeData.setReconnectTimes(tradeData.getReconnectTimes() + 1);
        PbTradeRequestService service = getService();
        if (service == null || service.WTUserReLogin(-1, -1, cid, deviceInfo) < 0) {
            tradeData.updateConnectStatus(1710);
        }
    }

    public void onJyReconnectSuccess(int cid) {
        PbTradeData tradeData = mTradeDataMap.get(cid);
        if (tradeData != null) {
            tradeData.mReconnected = true;
            tradeData.setReconnectTimes(0);
            tradeData.updateConnectStatus(1709);
        }
    }

    /**
     * Every trade module message, before it reaches a page: the answer to a re-login ends the
     * reconnect, any other answer or push is kept in the connection's data.
     */
    public void onTradeMessage(int what, int cid, int functionNO, JSONObject jData) {
        PbTradeData tradeData = mTradeDataMap.get(cid);
        if (tradeData == null || jData == null) {
            return;
        }
        boolean ok = PbSTD.StringToInt(jData.getAsString("1")) >= 0;
        if (what == 1000 && functionNO == PbJYDefine.FUNC_LOGIN && tradeData.mCurrentConnectState == 1708) {
            if (ok) {
                PbTradeReconnectManager.getInstance().onJyConnected(cid);
            } else {
                tradeData.updateConnectStatus(1710);
            }
        } else if (ok) {
            tradeData.onTradeData(functionNO, jData);
        }
    }

    // ---- requests ----

    private int request(int owner, int receiver, int cid, int func, String... keyValues) {
        PbTradeRequestService service = getService();
        if (service == null) {
            return -1;
        }
        JSONObject param = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            param.put(keyValues[i], keyValues[i + 1]);
        }
        return service.WTRequest(owner, receiver, cid == -1 ? mCurrentCid : cid, func, param.toJSONString());
    }

    public int Request_DRWT(int cid, int owner, int receiver) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_DRWT);
    }

    public int Request_DRCJ(int cid, int owner, int receiver) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_DRCJ);
    }

    public int Request_Money(int cid, int owner, int receiver) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_MONEY);
    }

    public int Request_BCMoney(int owner, int receiver, int cid) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_MONEY);
    }

    public int Request_HoldStock(int cid, int owner, int receiver, String market, String code) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_HOLDSTOCK, "54", market, "63", code);
    }

    public int Request_HYLB(int owner, int receiver, int cid) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_HYLB);
    }

    public int Request_FXTZ(int cid, int owner, int receiver) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_FXTZ);
    }

    public int Request_Confirm_JSD(int owner, int receiver, int cid) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_CONFIRM_JSD);
    }

    /** The account's settlement statement (结算单) as the trade server writes it (data row "jsd"). */
    public int Request_JSD(int cid, int owner, int receiver) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_JSD);
    }

    /** Changes the account's trade password from oldPwd to newPwd. */
    public int Request_ModifyPwd(int cid, int owner, int receiver, String oldPwd, String newPwd) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_MODIFY_PWD, "oldPwd", oldPwd, "newPwd", newPwd);
    }

    public int Request_ComfirmRiskBookReadStatus(int cid, int owner, int receiver, String version) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_RISK_BOOK_READ, "version", version);
    }

    /** The account's investor eligibility (适当性: its risk assessment still valid). */
    public int Request_Eligibility(int cid, int owner, int receiver) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_ELIGIBILITY);
    }

    public int Request_ListQuery(int func, int owner, int receiver, int cid, String param) {
        return request(owner, receiver, cid, func, "param", param);
    }

    public int Request_LoginOverBat(int cid, int reserved, String param) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTRequest6018(cid, reserved, param);
    }

    public int Request_WT(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                          String qty, String price, String gdzh, String xwh, char bdFlag, char sjType, char ztlb,
                          char tc, char vc, char gdlb, String bdFlag1, String orderType) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_WT, "54", market, "63", code,
                "112", String.valueOf(mmlb), "117", String.valueOf(kpbz),
                "130", qty, "129", price, "52", gdzh, "161", xwh, "44", String.valueOf(ztlb),
                "BDFlag", String.valueOf(bdFlag), "SJType", String.valueOf(sjType), "TC", String.valueOf(tc),
                "VC", String.valueOf(vc), "GDLB", String.valueOf(gdlb), "BDFlag1", bdFlag1, "OrderType", orderType);
    }

    public int Request_WTCD(int cid, int owner, int receiver, String wtbh, String wtshj, String gdzh, String market,
                            String code, String xwh, String xdxw, String kzzd) {
        return request(owner, receiver, cid, PbJYDefine.FUNC_WTCD, "65", wtbh, "160", wtshj, "52", gdzh,
                "54", market, "63", code, "161", xwh, "162", xdxw, "44", kzzd);
    }

    public int Request_GetSMSVerifyCode(int owner, int receiver, String phone, String loginType) {
        return request(owner, receiver, 0, PbJYDefine.FUNC_SMS_GET, "281", phone, "loginType", loginType);
    }

    /** Checks the code sent for request codeRequestId; mode 1 is the repeat after a timeout. */
    public int Request_CheckSMSVerifyCode(int codeRequestId, int owner, int receiver, String phone, String code,
                                          int mode) {
        return request(owner, receiver, 0, PbJYDefine.FUNC_SMS_CHECK, "requestNO", String.valueOf(codeRequestId),
                "281", phone, "357", code, "mode", String.valueOf(mode));
    }

    public int Request_CheckSMSVerifyCodeUp(int owner, int receiver, String code, String loginType) {
        return request(owner, receiver, 0, PbJYDefine.FUNC_SMS_CHECK_UP, "357", code, "loginType", loginType);
    }
}
