package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The trade pages' tests' and the run command's side: a login through the trade stand-in (node 1)
 * and orders placed for that account.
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

    /** PbTradeTestSupport.order for the account logged in here. */
    public static String order(String market, String code, char bs, char oc, int qty, String price, char tc) throws Exception {
        return PbTradeTestSupport.order(sLoginPage, market, code, bs, oc, qty, price, tc);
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
