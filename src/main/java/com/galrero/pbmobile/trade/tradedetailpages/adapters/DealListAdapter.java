package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.app.Activity;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;

/** The futures deal list: rows as the option deal list shows them. */
public class DealListAdapter extends OptionDealingsAdapter {

    public DealListAdapter(Activity activity) {
        super(activity);
    }
}
