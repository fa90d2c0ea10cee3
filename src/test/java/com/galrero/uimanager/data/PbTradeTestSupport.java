package com.galrero.uimanager.data;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.device.PbDeviceMonitor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade tests' side: a fresh trade layer per test, a login through the trade module stand-in
 * made as the login page makes it, orders placed as an order page places them, the device's
 * network going away and coming back, and waiting for the module's answers (they arrive on the
 * main looper from the module's server thread).
 */
public class PbTradeTestSupport {

    public static final int LOGIN_PAGE = 802002;

    private static final Map<Integer, PbUser> sPendingLogins = new HashMap<>();

    /**
     * A page's handler that keeps a copy of every message it gets; as the login page does, it
     * registers an account with PbJYDataManager when the answer to its login arrives.
     */
    public static class Recorder extends Handler {
        public final List<Message> messages = new ArrayList<>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
            PbUser user = msg.what == 1000 && msg.getData().getInt("functionNO") == 6011
                    ? sPendingLogins.remove(msg.getData().getInt("reservId")) : null;
            if (user != null) {
                PbTradeData tradeData = new PbTradeData(new PbModuleObject());
                tradeData.cid = user.getCid();
                PbJYDataManager.getInstance().addUserAndTradeData(user, tradeData, user.getCid());
                tradeData.mTradeLoginFlag = true;
                tradeData.mCurrentConnectState = 1709;
                PbJYDataManager.getInstance().setCurrentCid(user.getCid());
            }
        }

        public Message find(int what, int functionNO) {
            for (Message msg : messages) {
                if (msg.what == what && msg.getData().getInt("functionNO") == functionNO) {
                    return msg;
                }
            }
            return null;
        }

        /** The reply to request requestNO, or null. */
        public Message reply(int requestNO) {
            for (Message msg : messages) {
                if (msg.what == 1000 && msg.getData().getInt("requestNO") == requestNO) {
                    return msg;
                }
            }
            return null;
        }

        public static JSONObject jData(Message msg) {
            return (JSONObject) msg.getData().getSerializable("jData");
        }
    }

    /**
     * Robolectric keeps static fields from test to test: forget the singletons that hold modules
     * and logins, and the page handlers earlier tests registered.
     */
    public static void reset() throws Exception {
        Field pages = PbUIManager.class.getDeclaredField("mPageHandlers");
        pages.setAccessible(true);
        ((Map<?, ?>) pages.get(PbUIManager.getInstance())).clear();
        sPendingLogins.clear();
        for (Class<?> type : new Class<?>[]{PbJYDataManager.class, PbTradeReconnectManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static PbTradeRequestService tradeModule() {
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, module);
        return (PbTradeRequestService) module.mModuleObj;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the trade module did not answer");
    }

    /**
     * Logs in as the login page does: takes the node from the server configuration and chooses
     * it, collects the device information, calls WTUserLogin and waits for the login answer on
     * the login page's handler, which registers the account with PbJYDataManager and marks it
     * logged in and current. Returns the cid, or the negative result of a refused login (its
     * message is then the obj of the last message of loginPage).
     */
    public static int login(String loginType, int node, String account, String password, Recorder loginPage)
            throws InterruptedException {
        PbModuleObject speed = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, speed);
        PbTradeSpeedService speedService = (PbTradeSpeedService) speed.mModuleObj;
        byte[] config = new byte[8192];
        int length = speedService.TSP_GetServerFromFile(config.length, config);
        JSONObject nodeJson = (JSONObject) ((JSONObject) ((JSONObject) JSONValue.parse(
                new String(config, 0, length, StandardCharsets.UTF_8))).get("LoginType_" + loginType)).get("Node" + node);
        speedService.TSP_SetCurrentNode(loginType, node);
        String ppfType = nodeJson.getAsString("PPFType");
        String deviceInfo = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, PbGlobalData.getInstance().getPhoneNum(),
                PbDeviceMonitor.getInstance().getDeviceInfo(RuntimeEnvironment.getApplication(), ppfType));
        PbUIManager.getInstance().registerPageHandler(LOGIN_PAGE, loginPage);
        byte[] buf = new byte[4096];
        int cid = tradeModule().WTUserLogin(LOGIN_PAGE, LOGIN_PAGE, loginType.getBytes(), "0".getBytes(),
                account.getBytes(), password.getBytes(), 1, deviceInfo, buf, buf.length);
        if (cid < 0) {
            loginPage.messages.add(Message.obtain(null, cid, new String(buf, StandardCharsets.UTF_8).trim()));
            return cid;
        }
        PbUser user = new PbUser(loginType, "0", account, nodeJson.getAsString("NodeName"), nodeJson.getAsString("NodeId"));
        user.setCid(cid);
        user.setPPFType(ppfType);
        user.setXwlb(nodeJson.getAsString("XWLB"));
        sPendingLogins.put(cid, user);
        // the login ends with the positions-loaded push (56004), after the answer and the account list
        waitFor(() -> !sPendingLogins.containsKey(cid) && loginPage.messages.stream().anyMatch(
                msg -> msg.what == 1002 && msg.getData().getInt("reservId") == cid));
        return cid;
    }

    /**
     * Orders qty at price as an order page does, for loginPage (the page that logged in), and
     * waits until its answer and pushes are in: bs/oc '0' buy/open, '1' sell/close; tc
     * POBO_TRADE_TC_IOC fills at once, POBO_TRADE_TC_GFD rests. Returns the order number.
     */
    public static String order(Recorder loginPage, String market, String code, char bs, char oc, int qty, String price,
                               char tc) throws InterruptedException {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        int request = PbJYDataManager.getInstance().Request_WT(-1, LOGIN_PAGE, LOGIN_PAGE, market, code, bs, oc,
                String.valueOf(qty), price, tradeData.GetGDZHFromMarket(market, ""), tradeData.GetXWHFromMarket(market),
                (char) 0, '0', '3', tc, PbJYDefine.POBO_TRADE_VC_AV, '1', "0", "5");
        String lastChange = tc == PbJYDefine.POBO_TRADE_TC_IOC ? "5" : "1";
        int[] reply = {-1};
        pump(() -> {
            reply[0] = -1;
            for (int i = 0; i < loginPage.messages.size(); i++) {
                Message msg = loginPage.messages.get(i);
                if (msg.what == 1000 && msg.getData().getInt("requestNO") == request) {
                    reply[0] = i;
                } else if (reply[0] >= 0 && msg.what == 1002 && msg.getData().getInt("functionNO") == PbJYDefine.PUSH_CHANGED
                        && lastChange.equals(Recorder.jData(msg).getAsString("223"))) {
                    return true;
                }
            }
            return false;
        });
        JSONObject answer = Recorder.jData(loginPage.messages.get(reply[0]));
        assertEquals("0", answer.getAsString("1"));
        return ((JSONObject) ((JSONArray) answer.get("data")).get(0)).getAsString("65");
    }

    /**
     * Waits for condition, moving the main looper's clock on a millisecond at a time (so that a
     * paused Choreographer's frames run too); fails after some seconds.
     */
    public static void pump(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the trade module did not answer");
    }

    /** The current account's order row with this order number, as PbJYDataManager keeps it. */
    public static JSONObject orderRow(String orderNo) {
        for (Object row : (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data")) {
            if (orderNo.equals(((JSONObject) row).getAsString("65"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    /** The device's network goes (false) or comes back (true), without the system telling anyone yet. */
    public static void setNetworkState(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The device loses (false) or gets back (true) its network, and the system says so. */
    public static void setNetwork(boolean up) {
        setNetworkState(up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
