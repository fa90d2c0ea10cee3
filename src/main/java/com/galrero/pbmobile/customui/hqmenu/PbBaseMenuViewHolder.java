package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewParent;

import com.galrero.pbmobile.stockdetail.PbConditionTradeListActivity;
import com.galrero.pbmobile.stockdetail.PbHqAlertActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbZSZYListActivity;
import com.galrero.uimanager.data.PbStockRecord;

/**
 * The settings drawer menu of a market detail screen for one contract. The screen puts
 * getRootView() into its drawer; the menu is built there, on the first call.
 */
public abstract class PbBaseMenuViewHolder {

    protected View mRootView;
    protected Context mContext;
    protected PbStockRecord mStockRecord;

    public PbBaseMenuViewHolder(Context context, PbStockRecord record) {
        mContext = context;
        mStockRecord = record;
    }

    /** Inflates the menu into mRootView and wires its items. */
    protected abstract void initView();

    public View getRootView() {
        if (mRootView == null) {
            initView();
        }
        return mRootView;
    }

    /** Refreshes the option texts that settings screens may have changed. */
    public void updateMenuData() {
    }

    /** Closes the drawer the menu is in; nothing while the menu is in none. */
    protected void closeDrawer() {
        ViewParent parent = mRootView == null ? null : mRootView.getParent();
        while (parent != null && !(parent instanceof DrawerLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((DrawerLayout) parent).closeDrawers();
        }
    }

    /** Opens the contract's alerts (预警). */
    protected void onAlertClick() {
        openContractPage(PbHqAlertActivity.class);
    }

    /** Opens the contract's cloud condition orders (条件单). */
    protected void onConditionListClick() {
        openContractPage(PbConditionTradeListActivity.class);
    }

    /** Opens the contract's stop-loss / take-profit orders (止损止盈). */
    protected void onZSZYListClick() {
        openContractPage(PbZSZYListActivity.class);
    }

    private void openContractPage(Class<?> page) {
        Intent intent = new Intent(mContext, page);
        intent.putExtra(PbMarketDetailActivity.EXTRA_MARKET_ID, (int) mStockRecord.MarketID);
        intent.putExtra(PbMarketDetailActivity.EXTRA_GROUP_FLAG, mStockRecord.GroupFlag);
        intent.putExtra(PbMarketDetailActivity.EXTRA_CONTRACT_ID, mStockRecord.ContractID);
        mContext.startActivity(intent);
    }
}
