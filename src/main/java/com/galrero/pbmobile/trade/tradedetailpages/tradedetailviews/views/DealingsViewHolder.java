package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.widget.ListView;

/** The futures deal page's view: the list of today's deals (setAdapter). */
public class DealingsViewHolder extends ListView {

    public DealingsViewHolder(Activity activity) {
        super(activity);
    }
}
