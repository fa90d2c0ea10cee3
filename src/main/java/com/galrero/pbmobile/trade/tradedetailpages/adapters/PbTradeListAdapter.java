package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Base of the trade lists' adapters: rows of a trade answer (JSON objects keyed by the trade
 * field numbers), each shown in a pb_trade_detail_item row that the subclass fills (bind).
 */
public abstract class PbTradeListAdapter extends BaseAdapter {

    protected final Context mContext;
    private JSONArray mData = new JSONArray();

    protected PbTradeListAdapter(Context context) {
        mContext = context;
    }

    /** Shows a copy of the rows; null shows none. */
    public void setResultData(JSONArray data) {
        mData = new JSONArray();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return (JSONObject) mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pb_trade_detail_item, parent, false);
        }
        JSONObject row = getItem(position);
        setText(view, R.id.tv_item_name, row.getAsString("64") + "  " + row.getAsString("63"));
        bind(view, row, position);
        return view;
    }

    /** Fills the row's detail (tv_item_detail), state (tv_item_state) and action (tv_item_action). */
    protected abstract void bind(View view, JSONObject row, int position);

    protected static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** 买/卖 (field 112: 0 buy) and 开/平 (field 117: 0 open), e.g. 买开. */
    protected static String direction(JSONObject row) {
        return ("0".equals(row.getAsString("112")) ? "买" : "卖") + ("0".equals(row.getAsString("117")) ? "开" : "平");
    }
}
