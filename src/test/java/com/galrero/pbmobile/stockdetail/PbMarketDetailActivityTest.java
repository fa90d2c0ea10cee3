/*
 * Tests the market detail page's side drawer menu for several market ids. detail builds the page
 * with a market id and group flag 0. tap clicks an item, steps the closing drawer until it is
 * shut, reopens it, and returns the screen started. setting builds that screen and returns its
 * root view. The tests check which screen and request code each item opens, which items show for
 * each market, that switches and radio choices are stored and applied, and that prices chosen on
 * their pages show in the menu.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderWP;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbChoiceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.settings.PbQhKmkmPriceSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbMarketDetailActivityTest {

    /** The configuration: 4100 futures with cloud trade, 4000 futures without, 1010 stock options, 6100/6200 foreign. */
    private static PbMarketDetailActivity open(int marketId) {
        return detail(marketId).get();
    }

    private static ActivityController<PbMarketDetailActivity> detail(int marketId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class)
                .putExtra(PbMarketDetailActivity.EXTRA_MARKET_ID, marketId).putExtra(PbMarketDetailActivity.EXTRA_GROUP_FLAG, 0);
        // After setup the drawer is already open, as the first test asserts.
        return Robolectric.buildActivity(PbMarketDetailActivity.class, intent).setup();
    }

    /** Taps the item: the drawer closes; it is opened again for the next item. Returns the screen started. */
    private static ShadowActivity.IntentForResult tap(PbMarketDetailActivity page, int itemId) {
        page.findViewById(itemId).performClick();
        DrawerLayout drawer = page.findViewById(R.id.detail_drawer_layout);
        // the drawer slides frame by frame, as its parent draws it
        for (int i = 0; i < 40; i++) {
            // 40 steps of 20 ms, 800 ms of simulated time, let the close animation finish;
            // computeScroll advances the drawer between frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        // Reopened without animation so it is open at once for the next tap.
        drawer.openDrawer(GravityCompat.END, false);
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void menuItemsCloseTheDrawerAndOpenTheirScreens() {
        PbMarketDetailActivity page = open(4100);
        assertTrue(((DrawerLayout) page.findViewById(R.id.detail_drawer_layout)).isDrawerOpen(GravityCompat.END));
        // Each row holds an item id, the screen it must start, and the request code; -1 is what
        // Robolectric records for a screen started without asking for a result.
        Object[][] items = {
                {R.id.menu_indicator_setting, PbIndicatorSettingActivity.class, 100},
                {R.id.menu_figure_tab_setting, PbQhCycleSettingActivity.class, 1221},
                {R.id.menu_zd_calc_setting, PbZhangdieChangeSettingActivity.class, -1},
                {R.id.menu_band_price, PbBandHighLowPriceSettingActivity.class, -1},
                {R.id.menu_kmkm_price, PbQhKmkmPriceSettingActivity.class, -1},
                {R.id.menu_drawline_price_setting, PbChoiceSettingActivity.class, -1},
                {R.id.menu_notice_type_setting, PbAlertSettingActivity.class, -1},
                {R.id.menu_figure_draw_line_setting, PbDetailDrawLineSettingActivity.class, -1},
                {R.id.menu_alert, PbHqAlertActivity.class, -1},
                {R.id.menu_condition_trade_list, PbConditionTradeListActivity.class, -1},
                {R.id.menu_zszy, PbZSZYListActivity.class, -1},
        };
        for (Object[] item : items) {
            ShadowActivity.IntentForResult opened = tap(page, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), opened.intent.getComponent().getClassName());
            assertEquals(item[2], opened.requestCode);
        }
        // Market 4100 supports cloud trade, and the draw-line screen is told so through its extra.
        assertTrue(tap(page, R.id.menu_figure_draw_line_setting).intent.getBooleanExtra("cloud_trade_support", false));
        assertEquals(4100, tap(page, R.id.menu_alert).intent.getIntExtra(PbMarketDetailActivity.EXTRA_MARKET_ID, 0));
    }

    @Test
    public void itemsFollowTheContractsTradeAlertAndCloudSupport() {
        // 4000 has no cloud trade, so the condition trade, stop-loss and draw-line price items are
        // hidden while the others stay.
        PbMarketDetailActivity futures = open(4000);
        for (int id : new int[]{R.id.menu_condition_trade_list, R.id.menu_zszy, R.id.menu_drawline_price_setting}) {
            assertEquals(View.GONE, futures.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.menu_alert, R.id.menu_kmkm_price, R.id.menu_kmkm_ui_style, R.id.sep_line}) {
            assertEquals(View.VISIBLE, futures.findViewById(id).getVisibility());
        }
        // Stock options (1010) show the quick price item; foreign market 6100 shows alerts and
        // 6200 hides them.
        assertEquals(View.VISIBLE, open(1010).findViewById(R.id.menu_kmkm_price).getVisibility());
        assertEquals(View.VISIBLE, open(6100).findViewById(R.id.menu_alert).getVisibility());
        assertEquals(View.GONE, open(6200).findViewById(R.id.menu_alert).getVisibility());
    }

    @Test
    public void switchesKeepTheirStateAndApplyIt() {
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        PbMarketDetailActivity page = open(4100);
        page.findViewById(R.id.menu_crossline_attach_kline).performClick();
        page.findViewById(R.id.menu_singletap_switch_indicator).performClick();
        // Each read's default is the opposite of the expected value, so a missing key fails the
        // check.
        assertTrue(prefs.getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false));
        assertFalse(prefs.getBoolean("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true));

        // Index 1 stores 1 and relabels the style line; index 0 then stores 0, read with default 1
        // so that absence would fail.
        radio(page, R.id.menu_kmkm_ui_style, 1).performClick();
        assertEquals(1, prefs.getInt("MySettingConfig", "ISQHQuickTradeStyle", 0));
        assertEquals("快码快平界面样式：三键", ((TextView) page.findViewById(R.id.detail_quick_trade_style)).getText().toString());
        radio(page, R.id.menu_kmkm_ui_style, 0).performClick();
        assertEquals(0, prefs.getInt("MySettingConfig", "ISQHQuickTradeStyle", 1));

        radio(page, R.id.menu_ui_theme, 1).performClick();
        assertTrue(PbThemeManager.getInstance().isBlackTheme());
        // A newly opened page shows the black theme checked, so the theme choice is global, not
        // per page.
        assertTrue(((RadioButton) radio(open(1010), R.id.menu_ui_theme, 1)).isChecked());
        // Switching back to white leaves the theme as other tests expect.
        radio(page, R.id.menu_ui_theme, 0).performClick();
        assertEquals("Theme_White", PbThemeManager.getInstance().getCurrentThemeId());

        PbStockRecord record = new PbStockRecord();
        record.MarketID = 6100;
        // The foreign-market holder is built directly with a record for market 6100.
        PbMenuViewHolderWP wp = new PbMenuViewHolderWP(page, record);
        List<Boolean> told = new ArrayList<>();
        wp.setZoneTimeToggleChangedListener(told::add);
        wp.getRootView().findViewById(R.id.menu_wp_time_zone).performClick();
        // One click of the time-zone toggle reports false once and stores false.
        assertEquals(Arrays.asList(false), told);
        assertFalse(prefs.getBoolean("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true));
    }

    /** Opens the page the item starts; returns what the page shows. */
    @SuppressWarnings("unchecked")
    private static View setting(PbMarketDetailActivity page, int itemId) throws Exception {
        Intent intent = tap(page, itemId).intent;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Builds the started screen from its own intent and returns the first child of its content
        // frame, the layout it set.
        return ((ViewGroup) Robolectric.buildActivity(type, intent).setup().get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String optionText(PbMarketDetailActivity page, int itemId) {
        // The item's second child is the text showing the current option.
        return ((TextView) ((ViewGroup) page.findViewById(itemId)).getChildAt(1)).getText().toString();
    }

    @Test
    public void pricesChosenOnTheirPagesShowInTheMenu() throws Exception {
        // The quick price page gets position 3 and the draw-line price page position 2.
        ActivityController<PbMarketDetailActivity> detail = detail(4100);
        ((ListView) setting(detail.get(), R.id.menu_kmkm_price)).performItemClick(null, 3, 3);
        ((ListView) setting(detail.get(), R.id.menu_drawline_price_setting)).performItemClick(null, 2, 2);
        // Pausing and resuming makes the menu re-read the stored choices.
        detail.pause().resume();
        assertEquals("市价", optionText(detail.get(), R.id.menu_kmkm_price));
        assertEquals("最新价", optionText(detail.get(), R.id.menu_drawline_price_setting));
        // Reopening the draw-line page shows the stored position 2 checked again.
        assertEquals(2, ((ListView) setting(detail.get(), R.id.menu_drawline_price_setting)).getCheckedItemPosition());
    }

    @Test
    public void theBandHighLowSwitchTurnedOffIsWhatTheChartsRead() throws Exception {
        ViewGroup band = (ViewGroup) setting(open(4100), R.id.menu_band_price);
        // The band page's first child is its switch, and one click turns it off; the list is its
        // second child.
        band.getChildAt(0).performClick();
        ((ListView) band.getChildAt(1)).performItemClick(null, 9, 9);
        assertFalse(PbContractDetailUtil.isBandHighLowPriceOpen());
        // The list item at position 9 reads back as a rate of 10.
        assertEquals(10, PbContractDetailUtil.getBandHighLowPriceBandRate());
    }

    /** The index-th radio button of a two-way menu item (after its label). */
    private static View radio(PbMarketDetailActivity page, int itemId, int index) {
        // The item's second child is its radio group, and index picks the button inside it.
        return ((ViewGroup) ((ViewGroup) page.findViewById(itemId)).getChildAt(1)).getChildAt(index);
    }
}
