package com.galrero.pbmobile.stockdetail;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * 止损止盈: opened from the market detail drawer menu for the contract in
 * the intent (MarketID, GroupFlag); its screen is not part of this
 * program yet (only its title, in the manifest).
 */
public class PbZSZYListActivity extends PbBaseActivity {
}
