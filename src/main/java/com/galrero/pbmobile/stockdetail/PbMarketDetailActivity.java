/*
 * Builds the screen from pb_market_detail_activity and rebuilds a PbStockRecord from the intent
 * extras. From that record it picks one of three menu view holders and puts its root view into the
 * drawer. The chosen holder is refreshed in every onResume, so the menu shows current data again
 * after another page returns. Only the futures holder's screen shows the quick-trade style line,
 * which updateQuickTradeUiStyle fills from the stored setting.
 */
package com.galrero.pbmobile.stockdetail;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqmenu.PbBaseMenuViewHolder;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGPQQ;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderQH;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderWP;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * The market detail screen of one contract, given by the extras MarketID and GroupFlag (int) and
 * ContractID (its code). Its right-side drawer holds the settings menu of the contract's kind: a
 * foreign market's (a market with a time zone in wpMarketTimeZone), a stock option's
 * (hqMarket/stockOptionMarket) or else a futures contract's. The drawer is open when the screen starts.
 */
public class PbMarketDetailActivity extends PbBaseActivity {

    public static final String EXTRA_MARKET_ID = "MarketID";
    public static final String EXTRA_GROUP_FLAG = "GroupFlag";
    public static final String EXTRA_CONTRACT_ID = "ContractID";

    private PbBaseMenuViewHolder mMenuViewHolder;
    private TextView mQuickTradeStyleText;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_market_detail_activity);
        PbStockRecord record = new PbStockRecord();
        // A missing MarketID reads as 0; the int is narrowed to short, so values outside the short
        // range wrap.
        record.MarketID = (short) getIntent().getIntExtra(EXTRA_MARKET_ID, 0);
        record.GroupFlag = getIntent().getIntExtra(EXTRA_GROUP_FLAG, 0);
        record.ContractID = getIntent().getStringExtra(EXTRA_CONTRACT_ID);
        int title;
        // The foreign-market test runs first, so a market that is also listed as a stock option
        // market still gets the foreign menu.
        if (PbDataTools.isWPMarket(record.MarketID)) {
            mMenuViewHolder = new PbMenuViewHolderWP(this, record);
            title = R.string.IDS_Detail_WP;
        } else if (PbGlobalData.getInstance().isListedInConfigCenter("hqMarket", "stockOptionMarket", String.valueOf(record.MarketID))) {
            mMenuViewHolder = new PbMenuViewHolderGPQQ(this, record);
            title = R.string.IDS_Detail_GPQQ;
        } else {
            // Any market that matches neither test falls here, including a missing id of 0 that is
            // not listed.
            mMenuViewHolder = new PbMenuViewHolderQH(this, record);
            title = R.string.IDS_Detail_QH;
        }
        TextView titleView = findViewByIdAutoCast(R.id.detail_title);
        titleView.setText(title);
        ViewGroup drawerMenu = findViewByIdAutoCast(R.id.detail_drawer_menu);
        drawerMenu.addView(mMenuViewHolder.getRootView());
        DrawerLayout drawerLayout = findViewByIdAutoCast(R.id.detail_drawer_layout);
        // The menu button reopens the drawer after the user closes it.
        findViewById(R.id.detail_menu_button).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.END));
        // The second argument false opens the drawer without animation, so the screen starts with
        // the menu already shown.
        drawerLayout.openDrawer(GravityCompat.END, false);

        mQuickTradeStyleText = findViewByIdAutoCast(R.id.detail_quick_trade_style);
        // This must follow the holder choice above, since visibility depends on which holder was
        // built.
        mQuickTradeStyleText.setVisibility(mMenuViewHolder instanceof PbMenuViewHolderQH ? View.VISIBLE : View.GONE);
        // Needs mQuickTradeStyleText assigned on the line before, because it writes into that
        // view.
        updateQuickTradeUiStyle();
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.detail_content, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.detail_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.detail_drawer_menu, "c_4_15");
        PbThemeManager.getInstance().setTextColor(mQuickTradeStyleText, "c_1_7");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMenuViewHolder.updateMenuData();
    }

    /** Shows the futures quick-trade (快码快平) style chosen in the menu: 传统 (0) or 三键 (1). */
    public void updateQuickTradeUiStyle() {
        // A missing key reads as 0; any value other than 1 shows 传统, so 2 shows 传统 and only 1
        // shows 三键.
        int style = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "ISQHQuickTradeStyle", 0);
        mQuickTradeStyleText.setText(getString(R.string.IDS_Detail_QuickTradeStyle,
                getString(style == 1 ? R.string.IDS_SanJian : R.string.IDS_ChuanTong)));
    }
}
