/*
 * Lists the current day's option orders (DRWT) and lets the user cancel one. Showing the page
 * re-registers the handler and requests DRWT; every DRWT reply, whatever its request id, refreshes
 * the list from the cached DRWT data. A 100011 message carrying a row index opens
 * showCancelDialog, which builds a cancel record from that row and sends the cancel either at once
 * or after confirmation, depending on a saved setting, then shows the timed loading dialog. The
 * cancel reply closes the progress, toasts the outcome and posts a new DRWT request, so the list
 * shows the order's new state.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionEntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbJYDefine;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeWTFragment extends PbTradeBaseFragment<OptionEntrustViewHolder<Activity>> {


    /**
     * Holds the latest DRWT request id, but replies are matched by function number rather than by
     * this id.
     */
    int drwtRequestId;
    private int cancelRequestId;
    private PbAlertDialog alertDialog;
    private OptionEntrustAdapter adapter;

    @Override
    protected OptionEntrustViewHolder getViewHolder() {
        return new OptionEntrustViewHolder(getActivity());
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter is given the page handler as well as the context.
        adapter = new OptionEntrustAdapter(getContext(), mBaseHandler);
        viewHolder.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //no-ops
        } else {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            drwtRequestId = requestDrwt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            //no-ops
        } else {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            drwtRequestId = requestDrwt();
        }


    }

    @Override
    protected int getPagerId() {
        return 902203;
    }

    @Override
    protected int getOwner() {
        return 902203;
    }

    @Override
    protected int getReceiver() {
        return 902203;
    }

    private int requestDrwt() {
        return PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
    }

    public void selfUpdate() {
        drwtRequestId = requestDrwt();
    }

    @Override
    public void onDataAllReturn(JSONObject result, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        // Matching on the function number lets replies to the requests from onResume, selfUpdate
        // and the post after a cancel all refresh the list.
        if (functionNo == PbJYDefine.FUNC_DRWT) {
            JSONObject data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (data != null) {
                JSONArray dataArray = (JSONArray) data.get("data");
                adapter.setResultData(dataArray);
            }
        } else {
            // A non-DRWT reply to the last cancel request closes the alert dialog if it is still
            // showing.
            if (requestID == cancelRequestId) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }

        // The cancel reply also passes through the else branch above, so its dialog is closed
        // before the progress is handled here.
        if (functionNo == PbJYDefine.FUNC_WTCD) {//收到撤单的返回消息后，重新请求一次当日委托
            // Set before closing so that a timeout task already handed to the UI thread does not
            // dispatch the -2000 message.
            progressFinished = true;
            dissmissProgress();
            // The server text under "2" is shown only when returnCode is negative; otherwise a
            // fixed success text appears.
            String strError = result.getAsString("2");
            if (returnCode < 0) {
                Toast.makeText(mActivity, strError, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
            }
            // The returned id is not stored, which is fine because DRWT replies are matched by
            // function number.
            post(()-> {
                requestDrwt();
            });

        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject result, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        switch (msg.what) {
            case 100011:
                // arg1 is the row index into the cached DRWT data array.
                int index = msg.arg1;
                showCancelDialog(index);
                break;
        }
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject result, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        // result may be null; without text under "2" a fixed timeout message is used.
        String errorMsg = result != null ? result.getAsString("2") : null;
        if (errorMsg == null) {
            errorMsg = "发送数据超时";
        }
        new PbAlertDialog(mActivity).builder()
                .setTitle("提示")
                .setMsg(errorMsg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void showCancelDialog(int index) {
        final PbTradeLocalRecord sendRecord = new PbTradeLocalRecord();
        JSONObject data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
        JSONArray dataArray = (JSONArray) data.get("data");
        // An index past the end of the cached rows is ignored.
        if (index >= dataArray.size()) {
            return;
        }
        final JSONObject jsonPar = (JSONObject) dataArray.get(index);
        if (jsonPar == null) {
            return;
        }
        sendRecord.mWTBH = jsonPar.getAsString("65");// 委托编号
        sendRecord.mStockCode = jsonPar.getAsString("63");
        sendRecord.mMarketCode = jsonPar.getAsString("54");

        StringBuffer strHQMarket = new StringBuffer();
        StringBuffer strHQCode = new StringBuffer();
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sendRecord.mMarketCode, sendRecord.mStockCode,
                strHQMarket, strHQCode);
        // The name is taken from key "64", then the converted quote code, which is "" for a
        // market without a quote market.
        String stockName = jsonPar.getAsString("64");
        if (!TextUtils.isEmpty(stockName)) {
            sendRecord.mStockMC = stockName;
        } else {
            stockName = strHQCode.toString();
            sendRecord.mStockMC = stockName;
        }

        sendRecord.mWTBH = jsonPar.getAsString("65");
        sendRecord.mWTSHJ = jsonPar.getAsString("160");
        sendRecord.mGDZH = jsonPar.getAsString("52");
        sendRecord.mXWH = jsonPar.getAsString("161");
        sendRecord.mXDXW = jsonPar.getAsString("162");
        sendRecord.mWTZT = jsonPar.getAsString("156");
        sendRecord.mWTZTMC = jsonPar.getAsString("157");
        sendRecord.mBiaodiCode = jsonPar.getAsString("121");
        sendRecord.mBiaodiMC = jsonPar.getAsString("122");
        sendRecord.mWTPrice = jsonPar.getAsString("129");
        sendRecord.mKZZD = jsonPar.getAsString("44");

        // The cancel quantity is the order quantity minus the filled quantity, e.g. "300" ordered
        // and "100" filled give "200".
        String wtsl = jsonPar.getAsString("130");
        String wtcj = jsonPar.getAsString("113");
        // A null or empty value counts as 0.
        int nWTSL = wtsl != null ? (int) PbSTD.StringToValue((wtsl.length() == 0 ? "0" : wtsl)) : 0;
        int nWTCJ = wtcj != null ? (int) PbSTD.StringToValue((wtcj.length() == 0 ? "0" : wtcj)) : 0;
        sendRecord.mWTSL = String.valueOf(nWTSL - nWTCJ);//委托数量=委托数量-成交数量

        // One alert dialog is reused: a shown one is dismissed, otherwise it is built the first
        // time, and clear resets its content before it is refilled.
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }

        alertDialog.clear();
        // The setting defaults to true; only when it is stored as false is the cancel sent without
        // a confirmation dialog.
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            cancelRequestId = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, sendRecord.mWTBH, sendRecord.mWTSHJ, sendRecord.mGDZH, sendRecord.mMarketCode, sendRecord.mStockCode, sendRecord.mXWH, sendRecord.mXDXW, sendRecord.mKZZD);
            showProgress();
        } else {
            // Six label and value pairs, alternating label then value, fill the confirmation body.
            ArrayList<String> mSelfDefinedTenTxt = new ArrayList<>();
            mSelfDefinedTenTxt.add("委托编号:");
            mSelfDefinedTenTxt.add(sendRecord.mWTBH);
            mSelfDefinedTenTxt.add("委托日期:");
            mSelfDefinedTenTxt.add(sendRecord.mWTSHJ);
            mSelfDefinedTenTxt.add("委托状态:");
            mSelfDefinedTenTxt.add(sendRecord.mWTZTMC);
            mSelfDefinedTenTxt.add("合约名称:");
            mSelfDefinedTenTxt.add(sendRecord.mStockMC);
            mSelfDefinedTenTxt.add("委托价格:");
            mSelfDefinedTenTxt.add(sendRecord.mWTPrice);
            mSelfDefinedTenTxt.add("撤单数量:");
            mSelfDefinedTenTxt.add(sendRecord.mWTSL);
            alertDialog.setTitle("撤单确认")
                    .setSelfDefinedTenTxt(mSelfDefinedTenTxt)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is kept so that the cancel reply closes this dialog in
                            // onDataAllReturn.
                            cancelRequestId = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, sendRecord.mWTBH, sendRecord.mWTSHJ, sendRecord.mGDZH, sendRecord.mMarketCode, sendRecord.mStockCode, sendRecord.mXWH, sendRecord.mXDXW, sendRecord.mKZZD);
                            // The custom text is reset after sending so the reused dialog does not
                            // keep this order's rows.
                            alertDialog.reSetSelfDefinedTenTxt();
                            showProgress();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    private Dialog progressDialog;

    /**
     * False while a cancel awaits its reply; the cancel reply sets it true before closing the
     * progress.
     */
    private boolean progressFinished = false;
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

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
        timeoutTimer = new Timer();
        // Fires after getWtTimeout() seconds, e.g. 10 gives 10000 ms. If the activity is gone it
        // just stops the timer; otherwise it closes the dialog and dispatches the -2000 message
        // when no cancel reply has arrived.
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
            progressDialog.cancel();
            progressDialog.dismiss();
            // Clearing the field makes the next showProgress build a dialog on the then-current
            // activity.
            progressDialog = null;
        }
    }

}
