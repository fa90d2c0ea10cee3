/*
 * A list of today's futures orders whose rows come from the EntrustListAdapter given to
 * setEntrustListAdapter; setListData then swaps the rows shown.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.widget.ListView;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.EntrustListAdapter;

import net.minidev.json.JSONArray;

/** The futures order page's view: the list of today's orders. */
public class EntrustViewHolder extends ListView {

    private EntrustListAdapter mAdapter;

    public EntrustViewHolder(Activity activity) {
        super(activity);
    }

    public void setEntrustListAdapter(EntrustListAdapter adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    /**
     * Needs setEntrustListAdapter to have run first; the adapter shows its own copy of rows.
     */
    public void setListData(JSONArray rows) {
        mAdapter.setResultData(rows);
    }
}
