package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionEntrustAdapter;

import net.minidev.json.JSONObject;

/**
 * The futures order list: rows as the option order list shows them, without its cancel action
 * (the futures pages handle none; handler is the screen's).
 */
public class EntrustListAdapter extends OptionEntrustAdapter {

    public EntrustListAdapter(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    protected void bind(View view, JSONObject row, int position) {
        super.bind(view, row, position);
        view.findViewById(com.galrero.pbmobile.R.id.tv_item_action).setVisibility(View.GONE);
    }
}
