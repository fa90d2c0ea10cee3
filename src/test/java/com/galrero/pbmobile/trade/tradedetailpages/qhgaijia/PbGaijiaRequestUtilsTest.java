/*
 * Tests the change-price flow of PbGaijiaRequestUtils on a resting 7-lot cu2509 GFD order of
 * account 80001. requestWTCD sends the cancel and shows a progress dialog. onCheDanResponse then
 * orders the quantity again at the new price, split into chunks of the saved size. onWtResponse
 * closes the dialog. setUp registers the replies recorder as PbJYDataManager's handler only after
 * placing the order, so the recorder receives the answers to the cancel and the new orders. The
 * second test cuts the network, so requestWTCD returns -1 and a timeout alert replaces the
 * progress dialog.
 */
package com.galrero.pbmobile.trade.tradedetailpages.qhgaijia;

import android.app.Dialog;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.login;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.order;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.start;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport.texts;
import static com.galrero.uimanager.data.PbTradeTestSupport.orderRow;
import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change price of a resting futures order of account 80001: its cancel, then the new order. */
@RunWith(RobolectricTestRunner.class)
public class PbGaijiaRequestUtilsTest {

    private final Recorder replies = new Recorder();
    private JSONObject row;

    @Before
    public void setUp() throws Exception {
        login("8", "80001", "111111");
        start(802301);
        // The row is the manager's JSON row for the new order, found by its order number; it is
        // passed to requestWTCD and onCheDanResponse.
        row = orderRow(order("SHFE", "cu2509", '0', '0', 7, "77000", PbJYDefine.POBO_TRADE_TC_GFD));
        PbJYDataManager.getInstance().setHandler(replies);
    }

    @Test
    public void theUnfilledRestIsOrderedAgainAtTheNewPriceInChunks() throws Exception {
        // With a chunk size of 3, the 7 lots become orders of 3, 3 and 1, which matches the
        // expected list at the end.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 3);
        PbGaijiaRequestUtils gaijia = new PbGaijiaRequestUtils();
        int cancel = gaijia.requestWTCD(row);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> replies.reply(cancel) != null);
        ArrayList<Integer> ids = new ArrayList<>();
        // ids is filled with the request numbers of the new orders; the wait below expects three
        // of them, each with an answer.
        gaijia.onCheDanResponse(row, 29, false, false, ids, "78000");
        List<String> chunks = new ArrayList<>();
        waitFor(() -> {
            // The supplier runs on every poll, so the list is rebuilt from scratch each time
            // instead of collecting rows twice.
            chunks.clear();
            for (Object item : (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data")) {
                JSONObject order = (JSONObject) item;
                // Only orders at the new price 78000 are collected; the chunk string joins fields
                // 130, 157 and 44, and its leading number follows the chunk sizes.
                if ("78000".equals(order.getAsString("129"))) {
                    chunks.add(order.getAsString("130") + order.getAsString("157") + order.getAsString("44"));
                }
            }
            return chunks.size() == 3 && ids.size() == 3 && ids.stream().allMatch(id -> replies.reply(id) != null);
        });
        // This is called only after every new order has been answered, and the progress dialog
        // must be closed afterwards.
        gaijia.onWtResponse();
        assertFalse(progress.isShowing());
        assertEquals("[3已报3, 3已报3, 1已报3]", chunks.toString());
        // The original order, looked up again by its field 65, ends with the cancelled status.
        assertEquals("已撤", orderRow(row.getAsString("65")).getAsString("157"));
    }

    @Test
    public void aCancelWithoutAnswerEndsInTheTimeoutAlert() throws Exception {
        // Only the active network info changes, without a connectivity broadcast.
        PbTradeTestSupport.setNetworkState(false);
        PbGaijiaRequestUtils gaijia = new PbGaijiaRequestUtils();
        // Shortens the wait before the timeout alert to 100.
        gaijia.mTimeDelay = 100;
        assertEquals(-1, gaijia.requestWTCD(row));
        Dialog progress = ShadowDialog.getLatestDialog();
        // A newer dialog replacing the progress dialog marks the end of the timeout path.
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送数据超时"));
    }
}
