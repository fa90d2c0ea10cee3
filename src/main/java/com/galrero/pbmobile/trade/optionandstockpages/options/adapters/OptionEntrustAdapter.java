/*
 * Formats each order row for PbTradeListAdapter and also shows a cancel action on it. The click
 * only posts a message to the owner's handler, which must look up the order at that position and
 * send the cancel itself.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeListAdapter;

import net.minidev.json.JSONObject;

/**
 * Today's orders: direction, quantity (130) at price (129), filled (113); status (157) and time
 * (160). Its cancel action sends the handler what 100011 with arg1 = the row.
 */
public class OptionEntrustAdapter extends PbTradeListAdapter {

    private final Handler mHandler;

    public OptionEntrustAdapter(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    @Override
    protected void bind(View view, JSONObject row, int position) {
        setText(view, R.id.tv_item_detail, direction(row) + "  " + row.getAsString("130") + " @ " + row.getAsString("129")
                + "  已成" + row.getAsString("113"));
        setText(view, R.id.tv_item_state, row.getAsString("157") + "  " + row.getAsString("160"));
        View cancel = view.findViewById(R.id.tv_item_action);
        // The visibility and the listener are set on every bind, so a reused row always shows the
        // cancel for its current position.
        cancel.setVisibility(View.VISIBLE);
        // arg2 is always 0; the handler must read the order at arg1 from its own copy of the list.
        cancel.setOnClickListener(v -> mHandler.obtainMessage(100011, position, 0).sendToTarget());
    }
}
