package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import net.minidev.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the trade pages. A page names its ids (getPagerId, getOwner, getReceiver) and its view
 * (getViewHolder, kept in viewHolder); its handler mBaseHandler is a TradeDetailHandler that turns
 * each message into one of the OnHandlerMsgListener calls on the page. post runs a task on the
 * page's worker thread, runOnUiThread on the main thread after a delay; selfUpdate asks the page
 * for fresh data (the screen's refresh).
 */
public abstract class PbTradeBaseFragment<V extends View> extends PbBaseFragment implements OnHandlerMsgListener {

    protected V viewHolder;
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    @Override
    public View initView() {
        mPagerId = getPagerId();
        mOwner = getOwner();
        mReceiver = getReceiver();
        mBaseHandler = new TradeDetailHandler(this);
        viewHolder = getViewHolder();
        return viewHolder;
    }

    protected abstract V getViewHolder();

    protected abstract int getPagerId();

    protected abstract int getOwner();

    protected abstract int getReceiver();

    public void selfUpdate() {
    }

    public void post(Runnable task) {
        workerThread.execute(task);
    }

    public void runOnUiThread(Runnable task, int delayMillis) {
        mUiHandler.postDelayed(task, delayMillis);
    }

    @Override
    public void onDataAllReturn(JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
    }

    @Override
    public void onDataPush(JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
    }

    @Override
    public void onDataTimeOut(JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
    }
}
