package com.galrero.pbmobile.trade.tradedetailpages;

import android.view.View;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

/**
 * Base of the futures list pages, child pages of the screen's PagesFragment: they take its
 * handler as theirs and listen to it, and send their own messages (sendMsg) through it. mTrade is
 * the trade connection the page was opened for.
 */
public abstract class PbTradeDetailBaseFragment<V extends View> extends PbTradeBaseFragment<V> {

    protected PbTradeData mTrade;

    @Override
    public void initData() {
        super.initData();
        mTrade = PbJYDataManager.getInstance().getCurrentTradeData();
    }

    public void sendMsg(int what, Object obj) {
        mBaseHandler.obtainMessage(what, obj).sendToTarget();
    }
}
