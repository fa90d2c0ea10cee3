/*
 * Shows the option account's funds in a header and its positions in a list, and computes floating
 * gain off the UI thread. Showing the page points PbJYDataManager at this page's handler, asks
 * OptionDataManager for money and positions, and requests quote pushes on workerThread. A money
 * reply fills the header; a position reply reloads the list, then computes floating gain and total
 * money, and only after that requests quote pushes. A module 90000 push repeats the reload and
 * gain without the push request. Both loads run on one single-thread executor, so the gain
 * calculation reads the positionData that the load queued just before it has set. Clicking a row
 * makes its contract the current option and switches the detail activity to its first order page.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeChiCangFragment extends PbTradeBaseFragment<OptionPositionViewHolder> implements AdapterView.OnItemClickListener, PbAutoRefreshHqWithNetworkInter {


    private OptionPostionHeaderAdapter headerAdapter;
    private OptionPositionAdapter positionAdapter;
    private int hqPushId;
    /**
     * Latest positions from refreshPositionData. It is written and read by tasks on the
     * single-thread executor, so the gain task sees the value set by the load queued ahead of it.
     */
    private JSONArray positionData;

    @Override
    public void initData() {
        super.initData();
        // OptionDataManager is given this page's handler and ids so that its money, position and
        // push replies come back to this page.
        OptionDataManager.getInstance().setHandler(mBaseHandler).setOwnerAndReceiver(mOwner, mReceiver);
        headerAdapter = new OptionPostionHeaderAdapter(getActivity(), viewHolder.getHeaderGridView());
        // The header grid and the position list each get their own adapter through the two
        // setAdapter calls.
        viewHolder.setAdapter(headerAdapter);
        positionAdapter = new OptionPositionAdapter(getActivity());
        viewHolder.setAdapter(positionAdapter);
    }

    @Override
    public void onDataAllReturn(JSONObject result, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        // Replies are matched against the request ids that OptionDataManager stores for its money
        // and position requests.
        if (requestID == OptionDataManager.getInstance().requestMoney) {
            JSONObject data = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
            JSONArray dataArray = data == null ? null : (JSONArray) data.get("data");
            // With no money data or no row the header keeps what it showed.
            if (!OptionStockUtils.isEmpty(dataArray)) {
                // Only the first money row is shown in the header.
                headerAdapter.setMoneyInfo((JSONObject) dataArray.get(0));
            }
        } else {
            if (requestID == OptionDataManager.getInstance().requestPosition) {
                //持仓数据返回后，先加载出来，显示到页面上。再计算浮盈。
                loadPositionData();
                // The quote push request is passed as the completion callback, so it is sent only
                // after the floating gain has been computed and shown.
                loadFloatingGain(() -> { loadHqPushIdOnData(); });
            } else {
                //no-ops
            }
        }
    }

    private void loadHqPushIdOnData() {
        hqPushId = OptionDataManager.getInstance().requestPositionHQPushData();
    }

    private void loadFloatingGain(Runnable callback) {
        // Runs on the executor, after any position load queued before it, and delivers to the main
        // thread with delayError false and a buffer of 100.
        io.reactivex.Observable.create((ObservableOnSubscribe<String[]>) emitter -> {
            emitter.onNext(OptionDataManager.getInstance().calFloatingGain(positionData, true));
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribeOn(Schedulers.from(executor)).subscribe((Consumer<String[]>) values -> {
            //ui 层操作。
            headerAdapter.setFloatingGainAndTotalMoney(values[0], values[1]);
        }, error -> {
            //出错时啥也不干
        }, () -> {
            // The callback runs on workerThread, off the UI thread; a page destroyed meanwhile
            // has shut workerThread down and skips it.
            if (callback == null || workerThread.isShutdown()) { return; }
            workerThread.execute(callback);
        });
    }

    private void loadPositionData() {
        io.reactivex.Observable.create((ObservableOnSubscribe<JSONArray>) emitter -> {
            // A null result becomes an error that is only logged, so the list keeps its previous
            // rows.
            positionData = OptionDataManager.getInstance().refreshPositionData();
            if (positionData == null) {
                emitter.onError(new Throwable("持仓数据获取失败"));
                return;
            }
            //获取数据后通知UI
            emitter.onNext(positionData);
            emitter.onComplete();//通知UI已完成数据获取
        }).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribeOn(Schedulers.from(executor)).subscribe((Consumer<JSONArray>) msg -> {
            //更新UI
            positionAdapter.setResultData(msg);
        }, error -> {
            PbLog.e(TAG, "" + error.getLocalizedMessage());
        });
    }

    private static final String TAG = "PbQQTradeChiCang";

    @Override
    public void onDataPush(JSONObject result, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {

        switch (moduleId) {
            // A push on module 90000 means positions changed; the case ends in default's break.
            case 90000:
                //数据推送后，重新加载持仓数据和浮盈。
                loadPositionData();
                // With a null callback no new quote push request follows the recalculation.
                loadFloatingGain(null);
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //no-ops
        } else {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            // 重新显示时刷新资金持仓，并在后台线程请求行情推送。
            OptionDataManager.getInstance().requestMoneyAndStock();
            // The push request is made off the main thread; the returned id is kept in hqPushId.
            workerThread.execute(()->{
                hqPushId = OptionDataManager.getInstance().requestPositionHQPushData();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            //no-ops
        } else {
            // The row click listener is attached on each visible resume, before the data requests
            // go out.
            viewHolder.setOnItemClickedListener(this);
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            OptionDataManager.getInstance().requestMoneyAndStock();
            workerThread.execute(()->{
                hqPushId = OptionDataManager.getInstance().requestPositionHQPushData();
            });
        }
    }

    /**
     * Refreshes money and positions without re-registering the handler or requesting quote pushes.
     */
    public void selfUpdate() {
        OptionDataManager.getInstance().requestMoneyAndStock();
    }

    @Override
    protected int getOwner() {
        return 902206;
    }


    @Override
    protected int getPagerId() {
        return 902206;
    }

    @Override
    protected int getReceiver() {
        return 902206;
    }

    /**
     * One thread keeps position loading and gain calculation in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting workerThread down also makes a pending loadFloatingGain completion skip its
        // callback.
        workerThread.shutdown();
        executor.shutdown();
    }

    private Dialog progressDialog;
    private boolean progressFinished = true;
    private Timer timeoutTimer = null;

    protected void showProgress() {
        dissmissProgress();
        progressFinished = false;
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        // Cancelling the old timer here stops a stale timeout from firing for the earlier request.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
        timeoutTimer = new Timer();
        // Fires after getWtTimeout() seconds, e.g. 10 gives 10000 ms. If the activity is gone it
        // just stops the timer; otherwise it closes the dialog and dispatches the -2000 message
        // while no answer has arrived.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(()-> {
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) { timeoutTimer.cancel(); return; }
                    dissmissProgress();
                    if (progressFinished == false) {// 超时仍未收到应答时，发出超时消息
                        ((PbHandler) mBaseHandler).dispatchNetMsg(-2000, mOwner, mReceiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void dissmissProgress() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            // Clearing the field makes the next showProgress build a dialog on the then-current
            // activity.
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read and converted on an io thread; the page switch happens on the main
        // thread only after a contract was emitted.
        io.reactivex.Observable.create((ObservableOnSubscribe<PbCodeInfo>) emitter -> {
            Object obj = parent.getItemAtPosition(position);
            if (null == obj) {
                // A null row completes without a value, so the page stays where it is.
                emitter.onComplete();
                return;//数据错误，仅仅做忽略。
            }
            JSONObject objectPar = (JSONObject) obj;

            String instrumentId = objectPar.getAsString("63");
            PbCodeInfo info = new PbCodeInfo();
            String marketId = objectPar.getAsString("54");

            // The trade market and contract code from the row are turned into a quote market id,
            // stored as a short on the code info.
            short mid = (short) PbTradeData.GetHQMarketFromTradeMarket(marketId, instrumentId);
            info.MarketID = mid;
            info.ContractID = instrumentId;
            // The contract is stored globally before the main-thread step switches the activity to
            // order page 0.
            PbGlobalData.getInstance().setCurrentOption(info);
            emitter.onNext(info);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe((Consumer<PbCodeInfo>) msg -> {
            ((PbTradeDetailActivity)getActivity()).setOrderPageChecked(0);
        }, error -> {
            PbLog.e(TAG, "" + error.getLocalizedMessage());
        });
    }

    @Override
    protected OptionPositionViewHolder getViewHolder() {
        return new OptionPositionViewHolder(getContext());
    }

    private void loadHqPushIdOnRequest() {
        hqPushId = OptionDataManager.getInstance().requestPositionHQPushData();
    }

    @Override
    public void requestHqPush() {
        // Called through PbAutoRefreshHqWithNetworkInter; the request runs on workerThread and its
        // id replaces hqPushId.
        workerThread.execute(()->{ loadHqPushIdOnRequest(); });
    }
}
