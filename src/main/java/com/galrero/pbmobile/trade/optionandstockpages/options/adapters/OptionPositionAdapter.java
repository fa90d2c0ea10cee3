/*
 * Formats each position row built by OptionDataManager.refreshPositionData. That method adds the
 * lastPrice and floatingGain keys read here, so raw trade rows without those keys are not what
 * this adapter expects.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.app.Activity;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeListAdapter;

import net.minidev.json.JSONObject;

/**
 * Positions (OptionDataManager.refreshPositionData rows): long or short (112), quantity (135),
 * average price (136); last price and floating gain.
 */
public class OptionPositionAdapter extends PbTradeListAdapter {

    public OptionPositionAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void bind(View view, JSONObject row, int position) {
        // A 112 value of "1" shows as short. Any other value, including a missing one, shows as
        // long, the same rule OptionDataManager.sign applies to the gain.
        setText(view, R.id.tv_item_detail, ("1".equals(row.getAsString("112")) ? "空" : "多") + "  " + row.getAsString("135")
                + "  均价" + row.getAsString("136"));
        setText(view, R.id.tv_item_state, "现价" + row.getAsString("lastPrice") + "  浮盈" + row.getAsString("floatingGain"));
    }
}
