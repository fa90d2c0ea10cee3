/*
 * Formats one deal row each time the shared PbTradeListAdapter calls bind. Only the detail and
 * state texts are set, built from the row's own fields; direction comes from the base class's
 * direction helper.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeListAdapter;

import net.minidev.json.JSONObject;

/** Today's deals: direction, quantity (113) at price (114); deal number (115) and time (160). */
public class OptionDealingsAdapter extends PbTradeListAdapter {

    public OptionDealingsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(View view, JSONObject row, int position) {
        // The fields go in as the row gives them, with no rounding or unit conversion.
        setText(view, R.id.tv_item_detail, direction(row) + "  " + row.getAsString("113") + " @ " + row.getAsString("114"));
        setText(view, R.id.tv_item_state, "成交" + row.getAsString("115") + "  " + row.getAsString("160"));
    }
}
