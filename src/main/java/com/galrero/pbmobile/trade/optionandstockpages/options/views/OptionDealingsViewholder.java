package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.app.Activity;
import android.widget.ListView;

/** The option deal page's view: the list of today's deals (setAdapter). */
public class OptionDealingsViewholder extends ListView {

    public OptionDealingsViewholder(Activity activity) {
        super(activity);
    }
}
