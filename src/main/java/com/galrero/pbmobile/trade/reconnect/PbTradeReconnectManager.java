/*
 * Tracks network and connection state for logged-in trade accounts and triggers re-login when it
 * is needed. Network changes, foreground checks and account switches all go through
 * dispatchActionForCid. That method acts on one account, or on every logged-in account when the
 * cid is -8888. jyReconnectWithPPFInfo applies a chain of checks and marks the account 1708 before
 * starting a re-login. For login type "8" with a PPF type, device information is gathered
 * asynchronously first. The state codes live on PbTradeData objects owned by PbJYDataManager, so
 * this class and the data manager both read and write them.
 */
package com.galrero.pbmobile.trade.reconnect;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAutoDismissDialog;
import com.galrero.pbmobile.utils.PbNetworkUtils;
import com.galrero.pbmobile.utils.device.PbDeviceMonitor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.HashMap;

import net.minidev.json.JSONObject;

public class PbTradeReconnectManager {
    public static final int ACTION_NETWORK_DISCONNECTED = -1;
    public static final int ACTION_NETWORK_CONNECTED = 0;
    public static final int ACTION_BACK_TO_FRONT_CHECK = 1;
    public static final int ACTION_CHANGE_ACCOUNT = 4;

    private static PbTradeReconnectManager instance;
    /**
     * Filled by queryModule in the constructor; checkAccountActive casts its mModuleObj to
     * PbTradeRequestService.
     */
    private PbModuleObject moduleObject = new PbModuleObject();
    Handler handler;

    /**
     * Synchronized so that concurrent first calls cannot create two instances, and so the module
     * query runs only once.
     */
    public synchronized static PbTradeReconnectManager getInstance() {
        if (instance == null) instance = new PbTradeReconnectManager();
        return instance;
    }

    private PbTradeReconnectManager() {
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        // Bound to the main looper because it drives the auto-dismiss dialog and receives the
        // device-info callback.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 交易网络、连接状态校验
     *
     * @return true 网络连接正常 false 网络状态或连接状态断开
     */
    public boolean wtPrehandleTradeConnected(int cid) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getLoggedTradeDataMap().get(cid);
        // Passes only when trade data exists and the connect state is 1709 and the network state
        // is 1705; any other combination shows the dialog on the current activity.
        if (tradeData == null || tradeData.mCurrentConnectState != 1709
                ||tradeData.mCurrentNetworkState != 1705) {
            PbAutoDismissDialog.autoDismiss(PbActivityStack.getInstance().currentActivity(),
                    "交易通道断开，请稍后再试!",
                    handler);
            return false;
        }
        return true;
    }

    /**
     * 通知网络连接
     */
    public void jyOnNetworkConnected() {
        dispatchAction(ACTION_NETWORK_CONNECTED);
    }

    /**
     * 通知网络断开
     */
    public void jyOnNetworkDisconnectd() {
        dispatchAction(ACTION_NETWORK_DISCONNECTED);
    }


    /**
     * JY账号重连检查
     */
    public void jyCheck() {
        dispatchAction(ACTION_BACK_TO_FRONT_CHECK);
    }

    public void jyChangeAccount(int cid) {
        dispatchActionForCid(ACTION_CHANGE_ACCOUNT, cid);
    }

    /**
     * JY账号自动重连成功通知
     *
     * @param cid trade cid
     */
    @NonNull
    public void onJyConnected(int cid) {
        PbJYDataManager.getInstance().onJyReconnectSuccess(cid);
    }

    private void dispatchAction(int action) {
        // -8888 is the sentinel cid that means "every logged-in account".
        dispatchActionForCid(action, -8888);
    }

    /**
     * 分发网络、前后台、切换账号后的动作，cid为-8888时分发给所有已登录账号
     *
     * @param action ACTION_NETWORK_DISCONNECTED、ACTION_NETWORK_CONNECTED、ACTION_BACK_TO_FRONT_CHECK、ACTION_CHANGE_ACCOUNT
     */
    private void dispatchActionForCid(int action, int cid) {
        HashMap<Integer, PbTradeData> tradeDataMap = PbJYDataManager.getInstance().getLoggedTradeDataMap();
        // With a specific cid, only ACTION_CHANGE_ACCOUNT has an effect; other actions aimed at
        // one cid do nothing.
        if (cid != -8888) {
            PbTradeData tradeData = tradeDataMap.get(cid);
            if (tradeData == null)
                return;
            if (action == ACTION_CHANGE_ACCOUNT) {
                PbLog.d("JyReconnect", "ACTION_CHANGE_ACCOUNT");
                checkAccountActive(tradeData);
            }
        } else {
            for (Integer acccountId : tradeDataMap.keySet()) {
                PbTradeData tradeData = tradeDataMap.get(acccountId);
                switch (action) {
                    case ACTION_NETWORK_CONNECTED:
                        if (tradeData != null) {
                            // The network state is set to 1705 before reconnecting, so the later
                            // network check in jyReconnectWithPPFInfo starts from the up-to-date
                            // value.
                            tradeData.updateNetworkStatus(1705);
                            jyReconnectWithPPFInfo(tradeData.cid);
                        }
                        break;
                    case ACTION_NETWORK_DISCONNECTED:
                        if (tradeData != null)
                            tradeData.updateNetworkStatus(1706);
                        break;
                    case ACTION_BACK_TO_FRONT_CHECK:
                        // A null entry is passed through here; checkAccountActive returns early
                        // for it.
                        checkAccountActive(tradeData);
                        break;
                }
            }
        }
    }

    /**
     * 检验登录态是否有效
     */
    private void checkAccountActive(PbTradeData tradeData) {
        if (tradeData == null) return;
        // Only two results act: -2 starts a reconnect, and -38 reports the error to the UI and
        // marks the account 1707; every other code is ignored.
        int nErrID = ((PbTradeRequestService) moduleObject.mModuleObj).WTCheckActive(-1, -1, tradeData.cid);
        PbLog.d("JyReconnect", "check, nErrID=" + nErrID);
        switch (nErrID) {
            case -2:
                jyReconnectWithPPFInfo(tradeData.cid);
                break;
            case -38:
                JSONObject extraObj = new JSONObject();
                extraObj.put("jyReconnectErrMsg", "账号连接出错，请重新登录");
                PbUIManager.getInstance().notifyModulCurStatus(PbJYDefine.MODULE_TRADE,
                        tradeData.cid, -9996, extraObj.size(), extraObj);
                tradeData.updateConnectStatus(1707);
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前交易通道连接状态
     *
     * @param cid accountId
     */
    public int getCurrentStatus(int cid) {
        // Looks up getCurrentTradeData rather than the logged-in map, and reports 1711 when no
        // data exists for the cid.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData != null)
            return tradeData.mCurrentConnectState;
        else
            return 1711;
    }

    /**
     * 根据当前状态适时重连，获取PPF信息后再重连
     */
    public void jyReconnectWithPPFInfo(int cid) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData != null) {
            // An account that is not logged in is marked 1711 and never reconnected.
            if (!tradeData.mTradeLoginFlag) {
                tradeData.updateConnectStatus(1711);
                return;
            }
            //计次（1）：当前已处于重连阶段
            if (tradeData.mCurrentConnectState == 1708)
                return;

            //计次（2）判断是否处于网络断开阶段，如果断开，则不重连
            if (!PbNetworkUtils.isNetworkConnected(PbGlobalData.getInstance().getContext())) {
                // The stored network state follows the system check in both directions: it becomes
                // 1706 when the network is down and 1705 when it is up.
                tradeData.updateNetworkStatus(1706);
                return;
            } else if (tradeData.mCurrentNetworkState != 1705) {
                tradeData.updateNetworkStatus(1705);
            }

            //计次（3）交易登录已处于失败阶段
            if (tradeData.mCurrentConnectState == 1707)
                return;

            //计次（4）判断重连次数，超重试次数不分发重连
            if (tradeData.getReconnectTimes() >= 3) {
                tradeData.updateConnectStatus(1707);
                return;
            }
            // The state is set before either re-login path starts, so a call arriving while the
            // device-info callback is pending returns at the 1708 check.
            tradeData.updateConnectStatus(1708);
            PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
            // Only login type "8" with a non-empty PPF type collects device info first; the lambda
            // runs on the handler once the map is ready.
            if (user != null && "8".equals(user.getLoginType())
                    && !TextUtils.isEmpty(user.getPPFType())) {
                String ppfType = user.getPPFType();
                PbDeviceMonitor.getInstance().getDeviceInfoInReconnection(handler, ppfType,
                        map -> reloginWithDeviceInfo(user, cid, tradeData, map));
            } else {
                // With no device info, the re-login request is sent with a null third argument.
                PbJYDataManager.getInstance().jyUserReLogin(cid, tradeData, null);
            }
        } else {
            // Missing trade data is reported to the UI with the same code and message as a -38
            // result.
            JSONObject extraObj = new JSONObject();
            extraObj.put("jyReconnectErrMsg", "账号连接出错，请重新登录");
            PbUIManager.getInstance().notifyModulCurStatus(PbJYDefine.MODULE_TRADE,
                    cid, -9996, extraObj.size(), extraObj);
        }
    }


    private static void reloginWithDeviceInfo(PbUser user, int cid,
                                              PbTradeData tradeData, HashMap deviceMap) {
        String currentMobileNo = PbGlobalData.getInstance().getPhoneNum();
        String oldMobileNo = PbPreferenceEngine.getInstance().
                getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        // The stored SMS-verify number takes precedence, and the global phone number is used only
        // when the stored one is empty.
        String mobileNo = TextUtils.isEmpty(oldMobileNo) ? currentMobileNo : oldMobileNo;
        String deviceInfoReq = PbGlobalData.getInstance().getDeviceJsonInfo(user.getLoginType(), mobileNo, deviceMap);
        PbLog.d("PbTradeReconnect", " req:" + deviceInfoReq);
        PbJYDataManager.getInstance().jyUserReLogin(cid, tradeData, deviceInfoReq);
    }
}
