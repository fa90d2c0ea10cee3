package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.app.Activity;
import android.widget.ListView;

/** The option order page's view: the list of today's orders (setAdapter). */
public class OptionEntrustViewHolder<T> extends ListView {

    public OptionEntrustViewHolder(Activity activity) {
        super(activity);
    }
}
