/*
 * Robolectric tests of PbTradeReconnectManager and each account's connection state when the
 * network drops, returns, or the session is taken over. Each test logs accounts in, toggles the
 * network through the support helpers and then checks the PbTradeData state code, the result of
 * WTCheckActive and the reconnect count. Some codes are set at once and others only after waitFor.
 * A second login of the same account with a fresh Recorder sets up the takeover and
 * failed-reconnect cases. Shared support state is reset before every test.
 */
package com.galrero.pbmobile.trade.reconnect;

import android.app.Dialog;

import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.find;
import static com.galrero.uimanager.data.PbTradeTestSupport.login;
import static com.galrero.uimanager.data.PbTradeTestSupport.setNetwork;
import static com.galrero.uimanager.data.PbTradeTestSupport.setNetworkState;
import static com.galrero.uimanager.data.PbTradeTestSupport.tradeModule;
import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PbTradeReconnectManagerTest {

    /**
     * Recorder for the test's main logins; second logins of an account get their own Recorder.
     */
    private final Recorder loginPage = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Clears the support's shared state so accounts and network settings from an earlier test
        // do not carry over.
        PbTradeTestSupport.reset();
    }

    /**
     * Looks up the account's data by the connection id that login returned.
     */
    private static PbTradeData data(int cid) {
        return PbJYDataManager.getInstance().getCurrentTradeData(cid);
    }

    @Test
    public void networkLossAndReturnReconnectEveryAccount() throws Exception {
        Robolectric.buildActivity(PbAlertSettingActivity.class).setup();
        int option = login("6", 1, "60001", "111111", loginPage);
        int futures = login("8", 2, "80002", "222222", loginPage);
        PbTradeReconnectManager manager = PbTradeReconnectManager.getInstance();
        // Before the network drops, the futures account passes this check.
        assertTrue(manager.wtPrehandleTradeConnected(futures));

        setNetwork(false);
        assertEquals(1706, data(option).mCurrentNetworkState);
        assertEquals(1706, data(futures).mCurrentNetworkState);
        // With the network off, WTCheckActive gives -2 for the account; once it reconnects it
        // gives 0.
        assertEquals(-2, tradeModule().WTCheckActive(-1, -1, option));
        // The check now fails and opens a notice that reads 交易通道断开，请稍后再试!.
        assertFalse(manager.wtPrehandleTradeConnected(futures));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("交易通道断开，请稍后再试!", find(notice.getWindow().getDecorView(), "").getText().toString());

        setNetwork(true);
        // Both accounts must reach 1709 before their reconnect flags and checks are asserted.
        waitFor(() -> data(option).mCurrentConnectState == 1709 && data(futures).mCurrentConnectState == 1709);
        assertTrue(data(option).mReconnected && data(futures).mReconnected);
        assertEquals(0, tradeModule().WTCheckActive(-1, -1, option));
        assertEquals(0, tradeModule().WTCheckActive(-1, -1, futures));
        assertTrue(manager.wtPrehandleTradeConnected(futures));
    }

    @Test
    public void aFuturesNodeWithAPpfTypeLogsInAgainWithTheTerminalRecord() throws Exception {
        int cid = login("8", 1, "80001", "111111", loginPage);

        setNetwork(false);
        assertEquals(-2, tradeModule().WTCheckActive(-1, -1, cid));
        setNetwork(true);
        // Waits only for the state to leave 1708, then asserts 1709, so a failed relogin shows as
        // a wrong state instead of a wait timeout.
        waitFor(() -> data(cid).mCurrentConnectState != 1708);

        assertEquals(1709, data(cid).mCurrentConnectState);
        assertEquals(0, tradeModule().WTCheckActive(-1, -1, cid));
    }

    @Test
    public void aLinkThatBrokeIsReconnectedWhenTheAccountIsChosen() throws Exception {
        int cid = login("6", 2, "60001", "111111", loginPage);
        setNetwork(false);
        setNetworkState(true);

        PbTradeReconnectManager.getInstance().jyChangeAccount(cid);
        // The account change sets 1708 at once; 1709 only comes later.
        assertEquals(1708, data(cid).mCurrentConnectState);
        waitFor(() -> data(cid).mCurrentConnectState == 1709);
        assertEquals(0, tradeModule().WTCheckActive(-1, -1, cid));
    }

    @Test
    public void aSessionTakenOverElsewhereShowsTheReloginNoticeOnThePageInFrontWhenTheAppComesBack() throws Exception {
        int cid = login("6", 1, "60001", "111111", loginPage);
        ActivityController<PbTradeDetailActivity> page = Robolectric.buildActivity(PbTradeDetailActivity.class).setup();
        // Logs the same account in again with another Recorder while the page is open, which is
        // the takeover the test name describes.
        login("6", 1, "60001", "111111", new Recorder());

        // Sends the page to the background and back; the notice is expected after it resumes.
        page.pause().stop().restart().resume();
        waitFor(() -> data(cid).mCurrentConnectState == 1707);

        // Keeps only showing dialogs with the relogin text; exactly one means the notice is not
        // shown twice.
        List<Dialog> notices = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
                && find(dialog.getWindow().getDecorView(), "账号连接出错，请重新登录") != null).collect(Collectors.toList());
        assertEquals(1, notices.size());
        assertTrue(find(notices.get(0).getWindow().getDecorView(), "确定").isShown());
        setNetwork(true);
        // The network coming back leaves 1707 in place, so no reconnect starts from this state.
        assertEquals(1707, data(cid).mCurrentConnectState);
    }

    @Test
    public void reconnectingStopsAfterThreeFailedAttempts() throws Exception {
        int cid = login("8", 2, "80002", "222222", loginPage);
        // The second session is what makes each reconnect attempt below fail.
        login("8", 2, "80002", "222222", new Recorder());

        // In each round setNetwork(true) sets 1708 at once, the attempt ends in 1710, and the
        // count rises to 1, 2, then 3.
        for (int attempt = 1; attempt <= 3; attempt++) {
            setNetwork(true);
            assertEquals(1708, data(cid).mCurrentConnectState);
            waitFor(() -> data(cid).mCurrentConnectState == 1710);
            assertEquals(attempt, data(cid).getReconnectTimes());
        }
        setNetwork(true);
        // A fourth trigger gives 1707 at once and the count stays at 3.
        assertEquals(1707, data(cid).mCurrentConnectState);
        assertEquals(3, data(cid).getReconnectTimes());
    }
}
