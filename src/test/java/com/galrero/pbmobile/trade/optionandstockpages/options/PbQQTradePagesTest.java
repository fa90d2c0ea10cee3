/*
 * Robolectric tests that drive the option trade detail screen through placing, cancelling, filling
 * and holding orders, with each test starting from a fresh login. Each test places orders through
 * the support helpers, opens the activity with open(), which also stores its decor view in screen,
 * and then polls that view with waitFor until the asynchronous trade data shows up. It then clicks
 * buttons, tabs or list rows and checks dialogs, toasts or PbGlobalData fields read by reflection.
 * The last test instead holds the positions page's executor to check that closing the screen
 * mid-work leaves no RxJava error behind.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.tools.PbJYDefine;

import io.reactivex.plugins.RxJavaPlugins;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.find;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.login;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.order;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.start;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.texts;
import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The option trade pages (orders, deals, positions) after a login of option account 60001. */
@RunWith(RobolectricTestRunner.class)
public class PbQQTradePagesTest {

    /**
     * Decor view of the activity from the last open() call; header() and the waitFor lambdas read
     * it, so open() must run before them in each test.
     */
    private View screen;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the orders each test places are sent as this account.
        login("6", "60001", "111111");
    }

    private PbTradeDetailActivity open() {
        // Page id 802201 is the same value the last test passes as the "pageId" intent extra.
        PbTradeDetailActivity activity = start(802201);
        screen = activity.getWindow().getDecorView();
        return activity;
    }

    /** The texts of the dialog shown last, "" when it is closed. */
    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog gives "", so contains checks fail once the dialog has closed rather
        // than matching stale text.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    @Test
    public void anOrderIsCancelledAfterTheConfirmationOfItsDetails() throws Exception {
        // The returned order number is matched against the cancel confirmation below.
        String orderNo = order("SSE", "10008001", '0', '0', 3, "0.0900", PbJYDefine.POBO_TRADE_TC_GFD);
        open();
        waitFor(() -> texts(screen).contains("已报"));
        find(screen, "撤单").performClick();
        // Runs the messages the click posted so the confirmation dialog is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTexts().startsWith("撤单确认\n"));
        // Dialog texts come one per line, so a label and its value are matched as two adjacent
        // lines.
        assertTrue(dialogTexts().contains("委托编号:\n" + orderNo + "\n"));
        assertTrue(dialogTexts().contains("撤单数量:\n3\n"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        waitFor(() -> texts(screen).contains("已撤"));
        assertEquals("撤单请求已发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelSentWithoutConfirmationThatGetsNoAnswerEndsInTheTimeoutAlert() throws Exception {
        // With this setting false, the click sends at once: the first dialog checked already reads
        // 发送中, not a confirmation.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", false);
        // The private config object is changed through reflection so trade.wtTimeout is "1" and
        // the timeout comes within the loop below.
        Field config = PbGlobalData.class.getDeclaredField("mConfigCenter");
        config.setAccessible(true);
        ((JSONObject) ((JSONObject) config.get(PbGlobalData.getInstance())).get("trade")).put("wtTimeout", "1");
        order("SSE", "10008001", '0', '0', 3, "0.0900", PbJYDefine.POBO_TRADE_TC_GFD);
        open();
        waitFor(() -> texts(screen).contains("已报"));
        // With the network state off, the cancel request gets no answer, so only the timeout can
        // end it.
        PbTradeTestSupport.setNetworkState(false);
        find(screen, "撤单").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTexts(), dialogTexts().contains("发送中"));
        // Up to 300 rounds of 100 ms looper time, at most 30 s in all; the short real sleep lets
        // background threads run between rounds.
        for (int i = 0; i < 300 && !dialogTexts().contains("发送数据超时"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(dialogTexts().contains("发送数据超时"));
        // After the timeout the row still reads 已报, so the unanswered cancel left the order as it
        // was.
        assertTrue(texts(screen).contains("已报"));
    }

    @Test
    public void theDealsPageListsTodaysDeals() throws Exception {
        order("SSE", "10008000", '0', '0', 2, "0.1700", PbJYDefine.POBO_TRADE_TC_IOC);
        // Index 1 is the deals page; the positions test uses index 2.
        open().setOrderPageChecked(1);
        waitFor(() -> texts(screen).contains("买开  2 @ 0.17"));
    }

    /** The header's text under label, e.g. 浮动盈亏 */
    private String header(String label) {
        // The header text is the label, a line break and the value, e.g. "浮动盈亏\n2400.00" gives
        // "2400.00" after skipping 4 + 1 characters.
        return find(screen, label + "\n").getText().toString().substring(label.length() + 1);
    }

    @Test
    public void thePositionsShowTheirFloatingGainAtEachQuoteAndATapMakesOneTheCurrentOption() throws Exception {
        order("SSE", "10008000", '0', '0', 2, "0.1500", PbJYDefine.POBO_TRADE_TC_IOC);
        PbTradeDetailActivity activity = open();
        activity.setOrderPageChecked(2);
        // 60001 held 10 long 10008000 at 0.15 and bought 2 more at 0.15: the gain is (last - 0.15) x 12 x 10000
        String[] last = {null};
        for (int quote = 0; quote < 2; quote++) {
            waitFor(() -> {
                TextView row = find(screen, "现价");
                // The row text starts with the two characters 现价 followed by a six-character price
                // such as "0.1700"; that price gives (0.17 - 0.15) x 120000 = "2400.00".
                String price = row == null ? null : row.getText().toString().substring(2, 8);
                String gain = price == null ? null : String.format(Locale.US, "%.2f", (PbSTD.StringToValue(price) - 0.15) * 120000);
                // A round passes only on a new price whose gain both the header and the row's 浮盈
                // ending show.
                if (price == null || price.equals(last[0]) || !header("浮动盈亏").equals(gain) || !row.getText().toString().endsWith("浮盈" + gain)) {
                    return false;
                }
                last[0] = price;
                return true;
            });
        }
        assertEquals("197000.00", header("资金余额"));
        View row = (View) find(screen, "现价").getParent();
        ListView positions = (ListView) row.getParent();
        // Calls the list's item click handler for this row, the same path as a tap.
        positions.performItemClick(row, positions.getPositionForView(row), 0);
        RadioGroup tabs = activity.findViewById(R.id.rg_trade_detail_tabs);
        // Tapping a position switches the screen back to the first tab.
        waitFor(() -> ((RadioButton) tabs.getChildAt(0)).isChecked());
        // The current option is private, so it is read by reflection to check that it is the
        // tapped contract.
        Field current = PbGlobalData.class.getDeclaredField("mCurrentOption");
        current.setAccessible(true);
        PbCodeInfo option = (PbCodeInfo) current.get(PbGlobalData.getInstance());
        assertEquals(1010, option.MarketID);
        assertEquals("10008000", option.ContractID);
    }

    @Test
    public void leavingTheScreenWhileThePositionsGainIsWorkedOutRaisesNoError() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Errors that RxJava cannot deliver go into this list instead of the default handler; the
        // finally block restores the default for other tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeDetailActivity.class).putExtra("pageId", 802201);
            // The activity is built here instead of through open() so the controller can drive its
            // lifecycle later.
            ActivityController<PbTradeDetailActivity> controller = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup();
            controller.get().setOrderPageChecked(2);
            waitFor(() -> texts(controller.get().getWindow().getDecorView()).contains("浮盈"));
            // The positions page's loads wait on its executor until the screen is gone.
            Fragment page = controller.get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("page2");
            Field executor = PbQQTradeChiCangFragment.class.getDeclaredField("executor");
            executor.setAccessible(true);
            CountDownLatch left = new CountDownLatch(1);
            ((ExecutorService) executor.get(page)).execute(() -> { try { left.await(); } catch (InterruptedException e) { } });
            // Requests money and positions again so new gain work reaches the page while its
            // executor is held.
            OptionDataManager.getInstance().requestMoneyAndStock();
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // The screen is destroyed before the latch opens, so held work can only finish after
            // the page is gone.
            controller.pause().stop().destroy();
            left.countDown();
            // Real sleeps let the released work run; each idle then delivers whatever it posted to
            // the main thread.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("[]", errors.toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
