/*
 * Shows the current day's option trades (DRCJ) in a list. Whenever the page becomes visible,
 * either resumed while not hidden or unhidden, it points the shared PbJYDataManager at this page's
 * handler and sends a DRCJ request, keeping its id. onDataAllReturn accepts only the reply
 * carrying that id and hands the "data" array of the cached DRCJ result to the adapter.
 * showProgress and dissmissProgress share the dialog, flag and timer fields to run a blocking
 * loading dialog that raises a network message if no answer comes in time.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionDealingsViewholder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeChengJiaoFragment extends PbTradeBaseFragment<OptionDealingsViewholder> {

    /**
     * Id of the latest DRCJ request. Each new request overwrites it, so a late reply to an earlier
     * request no longer matches and is ignored.
     */
    private int requestId;

    private OptionDealingsAdapter adapter;

    @Override
    protected OptionDealingsViewholder getViewHolder() {
        return new OptionDealingsViewholder(getActivity());
    }

    @Override
    public void initData() {
        super.initData();
        adapter = new OptionDealingsAdapter(getContext());
        viewHolder.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //no-ops
        } else {
            // Re-registered on every show because the data manager is a singleton that the other
            // trade pages also hand their handlers to; without this the reply could reach another
            // page's handler.
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestDRCJ();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            //no-ops
        } else {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestDRCJ();
        }

    }

    @Override
    protected int getPagerId() {
        // The same number serves as page, owner and receiver id for this page.
        return 902202;
    }

    @Override
    protected int getOwner() {
        return 902202;
    }

    @Override
    protected int getReceiver() {
        return 902202;
    }

    public int requestDRCJ() {
        return PbJYDataManager.getInstance().Request_DRCJ(-1, mOwner, mReceiver);
    }

    public void selfUpdate() {
        requestId = requestDRCJ();
    }

    @Override
    public void onDataAllReturn(JSONObject result, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        if (requestID == requestId) {
            dissmissProgress();
            // The list is rebuilt from the DRCJ result cached in the current trade data, not from
            // result; when nothing is cached the list keeps the rows it had.
            JSONObject data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
            if (data != null) {
                JSONArray dataArray = (JSONArray) data.get("data");
                adapter.setResultData(dataArray);
            }
        }
    }

    private Dialog progressDialog;
    private boolean progressFinished = true;
    private Timer timeoutTimer = null;

    protected void showProgress() {
        dissmissProgress();
        progressFinished = false;
        // The dialog is built once and reused while the field holds it; dissmissProgress clears
        // the field after closing a showing dialog, so the next call builds one on the
        // then-current activity.
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        timeoutTimer = null;
        timeoutTimer = new Timer();
        // Fires after getWtTimeout() seconds, e.g. a value of 10 gives 10000 ms. If the activity
        // is gone it just stops the timer; otherwise it closes the dialog and, while no answer has
        // arrived, dispatches the -2000 message through the page handler.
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
            // Clearing the field makes the next showProgress build a fresh dialog.
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected PbTradeData getCurrentTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }
}
