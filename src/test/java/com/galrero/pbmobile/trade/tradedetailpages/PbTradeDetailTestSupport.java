package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.galrero.uimanager.data.PbTradeTestSupport.LOGIN_PAGE;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade pages' tests' and the run command's side: a login through the trade stand-in (node 1)
 * and orders placed as an order page places them, each waited for until its answer and pushes are in.
 */
public class PbTradeDetailTestSupport {

    private static Recorder sLoginPage;

    public static void login(String loginType, String account, String password) throws Exception {
        PbTradeTestSupport.reset();
        sLoginPage = new Recorder();
        if (PbTradeTestSupport.login(loginType, 1, account, password, sLoginPage) < 0) {
            throw new IllegalStateException("login refused: " + sLoginPage.messages.get(sLoginPage.messages.size() - 1).obj);
        }
    }

    /**
     * Orders qty at price, bs/oc '0' buy/open, '1' sell/close; tc POBO_TRADE_TC_IOC fills at once,
     * POBO_TRADE_TC_GFD rests. Returns the order number.
     */
    public static String order(String market, String code, char bs, char oc, int qty, String price, char tc) throws Exception {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        int request = PbJYDataManager.getInstance().Request_WT(-1, LOGIN_PAGE, LOGIN_PAGE, market, code, bs, oc,
                String.valueOf(qty), price, tradeData.GetGDZHFromMarket(market, ""), tradeData.GetXWHFromMarket(market),
                (char) 0, '0', '3', tc, PbJYDefine.POBO_TRADE_VC_AV, '1', "0", "5");
        String lastChange = tc == PbJYDefine.POBO_TRADE_TC_IOC ? "5" : "1";
        int[] reply = {-1};
        pump(() -> {
            reply[0] = -1;
            for (int i = 0; i < sLoginPage.messages.size(); i++) {
                Message msg = sLoginPage.messages.get(i);
                if (msg.what == 1000 && msg.getData().getInt("requestNO") == request) {
                    reply[0] = i;
                } else if (reply[0] >= 0 && msg.what == 1002 && msg.getData().getInt("functionNO") == PbJYDefine.PUSH_CHANGED
                        && lastChange.equals(Recorder.jData(msg).getAsString("223"))) {
                    return true;
                }
            }
            return false;
        });
        JSONArray data = (JSONArray) Recorder.jData(sLoginPage.messages.get(reply[0])).get("data");
        return ((JSONObject) data.get(0)).getAsString("65");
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

    /** Opens the trade screen as the login page does, for page 802201 or 802301. */
    public static PbTradeDetailActivity start(int pageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeDetailActivity.class).putExtra("pageId", pageId);
        return Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get();
    }

    /** The texts shown under view, one a line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The first view under view showing a text that starts with text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The run command's login (-Dlogin=loginType/account/password) and orders
     * (-Dorders=market/code/bs/oc/qty/price/tc;..., e.g. SHFE/rb2510/0/0/1/3500/1).
     */
    public static void runLogin(String login, String orders) throws Exception {
        String[] account = login.split("/");
        login(account[0], account[1], account[2]);
        for (String order : orders.split(";")) {
            String[] f = order.split("/");
            if (f.length == 7) {
                order(f[0], f[1], f[2].charAt(0), f[3].charAt(0), Integer.parseInt(f[4]), f[5], f[6].charAt(0));
            }
        }
    }
}
