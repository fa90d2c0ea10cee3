/*
 * Stacks the header grid above the position list in a vertical layout. The two setAdapter
 * overloads are chosen by adapter type, one for the grid and one for the list. Item clicks are
 * wired only to the list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;

/** The option positions page's view: the money header grid above the position list. */
public class OptionPositionViewHolder extends LinearLayout {

    private final GridView mHeader;
    private final ListView mList;

    public OptionPositionViewHolder(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mHeader = new GridView(context);
        mList = new ListView(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the list fill whatever the content-sized header leaves,
        // instead of measuring its own rows.
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Exposed so that OptionPostionHeaderAdapter's constructor can set the column count on this
     * grid.
     */
    public GridView getHeaderGridView() {
        return mHeader;
    }

    public void setAdapter(OptionPostionHeaderAdapter adapter) {
        mHeader.setAdapter(adapter);
    }

    public void setAdapter(OptionPositionAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setOnItemClickedListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }
}
