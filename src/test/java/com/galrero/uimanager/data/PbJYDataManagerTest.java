/*
 * Exercises PbJYDataManager through PbTradeTestSupport: refused logins, cancels, fills, logouts,
 * SMS code checks and the kept account history. setUp clears the static singletons, then registers
 * tradePage as the manager's handler. loginPage is the handler that login registers for the login
 * page. Requests return a request number, and their answers arrive later on the main looper: a
 * 1000 message carries that requestNO, and a 1002 message is a push. So each test waits with
 * waitFor before asserting, and tells answers apart by requestNO or functionNO.
 */
package com.galrero.uimanager.data;

import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import static com.galrero.uimanager.data.PbTradeTestSupport.login;
import static com.galrero.uimanager.data.PbTradeTestSupport.order;
import static com.galrero.uimanager.data.PbTradeTestSupport.orderRow;
import static com.galrero.uimanager.data.PbTradeTestSupport.tradeModule;
import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PbJYDataManagerTest {

    /**
     * Page id passed as both page arguments of the requests, so their answers come to tradePage.
     */
    private static final int PAGE = 902302;

    private final Recorder loginPage = new Recorder();
    private final Recorder tradePage = new Recorder();

    @Before
    public void setUp() throws Exception {
        PbTradeTestSupport.reset();
        PbJYDataManager.getInstance().setHandler(tradePage);
    }

    /** The push that says the orders changed, which comes after those with the order's rows. */
    private boolean ordersChanged() {
        // Matches the same change push, with 223 set to "1", that order() waits for after a
        // resting order.
        return tradePage.messages.stream().anyMatch(msg -> msg.what == 1002
                && msg.getData().getInt("functionNO") == PbJYDefine.PUSH_CHANGED && "1".equals(Recorder.jData(msg).getAsString("223")));
    }

    @Test
    public void aLoginWithAWrongPasswordIsRefused() throws Exception {
        // A refused login returns a negative result, and login stores the module's text as obj of
        // the first message.
        assertTrue(login("6", 1, "60001", "123456", loginPage) < 0);
        assertTrue(((String) loginPage.messages.get(0).obj).contains("交易密码错误"));
        // The refused login leaves the manager's login list with a Count of 0.
        assertEquals(0, ((JSONObject) JSONValue.parse(PbJYDataManager.getInstance().getLoginList())).getAsNumber("Count").intValue());
    }

    @Test
    public void aCancelChangesTheOrderAndIsPushed() throws Exception {
        login("8", 2, "80002", "222222", loginPage);
        String wtbh = order(loginPage, "SHFE", "rb2510", '0', '0', 3, "3600", PbJYDefine.POBO_TRADE_TC_GFD);
        assertEquals("已报", orderRow(wtbh).getAsString("157"));
        assertEquals("80002001", orderRow(wtbh).getAsString("52"));
        JSONObject row = orderRow(wtbh);
        // Clears messages so that reply, find and ordersChanged see only what the cancel causes.
        tradePage.messages.clear();

        int request = PbJYDataManager.getInstance().Request_WTCD(-1, PAGE, PAGE, row.getAsString("65"), row.getAsString("160"),
                row.getAsString("52"), row.getAsString("54"), row.getAsString("63"), row.getAsString("161"),
                row.getAsString("162"), row.getAsString("44"));
        // The change push comes after the pushes that carry the order's rows, so waiting for it
        // makes the PUSH_WT check below reliable.
        waitFor(() -> tradePage.reply(request) != null && ordersChanged());

        assertEquals("0", Recorder.jData(tradePage.reply(request)).getAsString("1"));
        assertEquals(PbJYDefine.FUNC_WTCD, tradePage.reply(request).getData().getInt("functionNO"));
        assertNotNull(tradePage.find(1002, PbJYDefine.PUSH_WT));
        assertEquals("已撤", orderRow(wtbh).getAsString("157"));
        // The push also reaches the page that logged in, not only the handler set on the manager.
        assertNotNull(loginPage.find(1002, PbJYDefine.PUSH_WT));
    }

    @Test
    public void aFilledOrderIsADealAndCanNoLongerBeCancelled() throws Exception {
        login("8", 2, "80002", "222222", loginPage);
        String wtbh = order(loginPage, "SHFE", "rb2510", '0', '0', 3, "3600", PbJYDefine.POBO_TRADE_TC_IOC);
        // The deal list stays null until the fill arrives.
        waitFor(() -> PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ() != null);
        JSONObject deal = (JSONObject) ((JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ().get("data")).get(0);
        assertEquals(wtbh, deal.getAsString("65"));
        assertEquals("3", deal.getAsString("113"));
        waitFor(() -> "已成".equals(orderRow(wtbh).getAsString("157")));

        // The cancel is sent with only the order number, market and code, and is still expected to
        // be refused because the order is filled.
        int request = PbJYDataManager.getInstance().Request_WTCD(-1, PAGE, PAGE, wtbh, "", "", "SHFE", "rb2510", "", "", "");
        waitFor(() -> tradePage.reply(request) != null);

        assertTrue(Integer.parseInt(Recorder.jData(tradePage.reply(request)).getAsString("1")) < 0);
        assertEquals("已成", orderRow(wtbh).getAsString("157"));
    }

    @Test
    public void loggingOutClosesTheConnectionAndTheOtherAccountBecomesCurrent() throws Exception {
        int option = login("6", 1, "60001", "111111", loginPage);
        int futures = login("8", 2, "80002", "222222", loginPage);
        PbJYDataManager jy = PbJYDataManager.getInstance();

        // Logging out the current futures account makes the other logged-in account current.
        jy.logoutAccount(futures);

        assertEquals(option, jy.getCurrentCid());
        // The module answers -38 for the connection of the logged-out cid.
        assertEquals(-38, tradeModule().WTCheckActive(-1, -1, futures));
        assertEquals(1, jy.getAlreadyLoginUserArray().size());
        // One login remains, so connection data is not yet to be cleared; after the last logout
        // the current cid is -1 and clearing is needed.
        assertTrue(!jy.IsNeedClearConnData());
        jy.logoutAccount(option);
        assertEquals(-1, jy.getCurrentCid());
        assertTrue(jy.IsNeedClearConnData());
    }

    @Test
    public void anSmsCodeIsCheckedAgainstTheOneSentToThePhone() throws Exception {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int codeRequest = jy.Request_GetSMSVerifyCode(PAGE, PAGE, "13800000000", "8");
        waitFor(() -> tradePage.reply(codeRequest) != null);
        // The sent code is read from the "PbTradeSms" log entry, as its last six characters.
        String sms = ShadowLog.getLogsForTag("PbTradeSms").get(0).msg;
        String code = sms.substring(sms.length() - 6);

        // The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        int wrong = jy.Request_CheckSMSVerifyCode(codeRequest, PAGE, PAGE, "13800000000", code.equals("000000") ? "111111" : "000000", 0);
        int right = jy.Request_CheckSMSVerifyCode(codeRequest, PAGE, PAGE, "13800000000", code, 0);
        // Only the later request's answer is awaited; the earlier answer is expected to be in by
        // then.
        waitFor(() -> tradePage.reply(right) != null);

        assertEquals("-1", Recorder.jData(tradePage.reply(wrong)).getAsString("1"));
        assertEquals("0", Recorder.jData(tradePage.reply(right)).getAsString("1"));
        assertEquals(PbJYDefine.FUNC_SMS_CHECK, tradePage.reply(right).getData().getInt("functionNO"));
    }

    @Test
    public void keptAccountsAreMostRecentFirstWithoutRepeats() {
        PbJYAccountDataManager accounts = PbJYAccountDataManager.getInstance();
        accounts.initHistoryAccountData(RuntimeEnvironment.getApplication());
        accounts.AddToMyTradeAccount(new PbUser("8", "0", "80001", "期货交易主站", "", "801", "1"), 0);
        accounts.AddToMyTradeAccount(new PbUser("8", "0", "80002", "期货交易备站", "", "802", ""), 0);
        accounts.AddToMyTradeAccount(new PbUser("6", "0", "60001", "期权交易主站", "", "601", ""), 0);
        // 80001 is added again on node 802, which should replace its earlier entry and move it to
        // the front.
        accounts.AddToMyTradeAccount(new PbUser("8", "0", "80001", "期货交易备站", "", "802", ""), 0);
        accounts.RemoveFromMyTradeAccount(new PbUser("6", "0", "60001"));

        // Reloading from storage checks the saved history, not the copy in memory.
        accounts.initHistoryAccountData(RuntimeEnvironment.getApplication());
        ArrayList<PbUser> futures = accounts.getAccountListByLoginType("8");
        assertEquals(2, futures.size());
        assertEquals("80001", futures.get(0).getAccount());
        assertEquals("802", futures.get(0).getNodeId());
        assertEquals("80002", futures.get(1).getAccount());
        assertTrue(accounts.getAccountListByLoginType("6").isEmpty());
    }
}
