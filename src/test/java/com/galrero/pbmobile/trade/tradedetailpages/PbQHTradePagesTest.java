/*
 * Drives the trade detail screen for page 802301 while futures account 80001 is logged in, and
 * places orders through the support helpers. Each check then waits until the text of the window's
 * view tree shows the result. setUp logs in before the activity starts and waits for the account
 * number to appear, so every test begins on a screen that already shows that account. The tests
 * cover three cases: orders and deals appear from the server's pushes, the deal list empties when
 * a refresh switches to an account with no deals, and updates are held back while the list
 * expands. Expected strings contain "\n" because texts() puts each visible TextView's text on its
 * own line.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Looper;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.tools.PbJYDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.find;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.login;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.order;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.start;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.texts;
import static com.galrero.uimanager.data.PbTradeTestSupport.pump;
import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The futures order and deal pages after a login of futures account 80001. */
@RunWith(RobolectricTestRunner.class)
public class PbQHTradePagesTest {

    private PbTradeDetailActivity activity;
    private View screen;

    @Before
    public void setUp() throws Exception {
        login("8", "80001", "111111");
        activity = start(802301);
        screen = activity.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("80001"));
    }

    /**
     * Counts how many times text occurs on screen. The limit -1 keeps trailing empty pieces, so
     * "x已报" splits into ["x", ""] and counts 1; without the limit a match at the very end would be
     * lost and count 0.
     */
    private int rows(String text) {
        return texts(screen).split(text, -1).length - 1;
    }

    @Test
    public void theOrderAndDealListsFollowTheServersPushes() throws Exception {
        order("SHFE", "cu2509", '0', '0', 2, "77000", PbJYDefine.POBO_TRADE_TC_GFD);
        // The GFD order rests, so its row shows zero filled and the 已报 status.
        waitFor(() -> texts(screen).contains("沪铜2509  cu2509\n买开  2 @ 77000  已成0\n已报"));
        // Switches to the second page. The IOC order placed next fills at once, so its row appears
        // there with 成交1.
        activity.setOrderPageChecked(1);
        order("SHFE", "rb2510", '0', '0', 1, "3500", PbJYDefine.POBO_TRADE_TC_IOC);
        waitFor(() -> texts(screen).contains("螺纹钢2510  rb2510\n买开  1 @ 3500.00\n成交1"));
    }

    @Test
    public void theDealListEmptiesWhenTheAccountRefreshedHasNoDeals() throws Exception {
        order("SHFE", "rb2510", '0', '0', 1, "3500", PbJYDefine.POBO_TRADE_TC_IOC);
        activity.setOrderPageChecked(1);
        // The deal row must be on screen first, or the later wait for its absence would pass at
        // once.
        waitFor(() -> texts(screen).contains("rb2510"));
        // 80002, with no deals today, logs in too and becomes the current account
        PbTradeTestSupport.login("8", 1, "80002", "222222", new PbTradeTestSupport.Recorder());
        // The refresh reloads from the account that is now current, so the deals of 80001 should
        // go.
        activity.findViewById(R.id.tv_trade_detail_refresh).performClick();
        waitFor(() -> !texts(screen).contains("rb2510"));
    }

    @Test
    public void theListHoldsItsUpdatesBackWhileTheListExpands() throws Exception {
        order("SHFE", "cu2509", '0', '0', 2, "77000", PbJYDefine.POBO_TRADE_TC_GFD);
        // Exactly one resting order is on screen before the expand starts.
        waitFor(() -> rows("已报") == 1);
        // the animation's frames run only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
        find(screen, "展开").performClick();
        order("DCE", "m2509", '0', '0', 1, "3000", PbJYDefine.POBO_TRADE_TC_GFD);
        // Each pump moves the clock 1 ms and returns at once, because its condition is always
        // true. The sleep gives the order's answer time to arrive, so about 20 ms of animation
        // pass with the new row already pushed.
        for (int i = 0; i < 20; i++) {
            pump(() -> true);
            Thread.sleep(10);
        }
        assertTrue(activity.isContentExpanding());
        // The second order's row is held back while expanding, so the count stays 1.
        assertEquals(1, rows("已报"));
        // Moves the clock 400 ms so the expand animation can finish. The held update should then
        // show a second 已报 row, and the toggle should read 收起.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        pump(() -> rows("已报") == 2 && texts(screen).contains("收起"));
    }
}
