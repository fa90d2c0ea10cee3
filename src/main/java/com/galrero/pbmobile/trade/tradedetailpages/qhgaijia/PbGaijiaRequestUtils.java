/*
 * Cancels an existing order and then places a new one built from the same order record, showing a
 * blocking loading dialog while the exchange of requests is pending. requestWTCD builds the cancel
 * request from fields of a JSON order record, shows the dialog and starts a one-shot timeout; the
 * response callbacks then drive the rest. onCheDanResponse forwards to requestWt, which sends the
 * new order either as one request or as several smaller ones sent from a background thread.
 * onWtResponse dismisses the dialog and cancels the timer. The dialog, the timer and mTimeDelay
 * are the state shared between these calls.
 */
package com.galrero.pbmobile.trade.tradedetailpages.qhgaijia;

import android.app.Dialog;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbJYDefine;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

public class PbGaijiaRequestUtils {

    public PbGaijiaRequestUtils() {

        // The global timeout is in seconds and Timer delays are in milliseconds, so a value of 10
        // becomes 10000.
        if (mTimeDelay <= 0) {
            mTimeDelay = PbGlobalData.getInstance().getGaijiaTimeout() *1000;
        }
    }

    /*
     * 发送撤单
     * */
    public int requestWTCD(JSONObject result) {
        // A null record returns -1 before the dialog is shown, so no timeout is started.
        if (null == result) {
            return -1;
        }
        PbTradeLocalRecord pbTradeLocalRecord = null;
        pbTradeLocalRecord = new PbTradeLocalRecord();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Without current trade data the call also returns -1 with no dialog and no request.
        if (tradeData == null) return -1;
        pbTradeLocalRecord.mGDZH = tradeData.GetGDZHFromMarket(result.getAsString("54"), result.getAsString("119"));
        int cID = PbJYDataManager.getInstance().getCurrentCid();
        String wtbh = result.getAsString("65");
        String wtshj = result.getAsString("160");
        // The account code passed to the cancel is derived from fields 54, 119 and 52 rather than
        // from the record's mGDZH.
        String gddmOrGDZH = PbTradeData.getGDZH(result.getAsString("54"), result.getAsString("119"),result.getAsString("52"));
        String marketCode = result.getAsString("54");
        String stockCode = result.getAsString("63");
        String wtlb = result.getAsString("161");
        // The seat number comes from the market code together with field 161.
        String wtxwh = PbTradeData.getXWH(marketCode, wtlb);
        String hb = result.getAsString("162");
        String ztlb = result.getAsString("44");

        // The dialog and its timeout start before the request goes out, so the response handlers
        // always find a dialog to dismiss.
        showProgress();
        // The result is the request ID returned by the data manager.
        return PbJYDataManager.getInstance().Request_WTCD(cID, 8888, 8888, wtbh, wtshj, gddmOrGDZH, marketCode, stockCode, wtxwh, hb, ztlb);
    }

    /**
     * 撤单完成以后委托
     */
    public void requestWt(JSONObject result, double sjType, boolean isCover, boolean isIOC, ArrayList<Integer> mRequestIDs, String mWTPrice) {

        // These defaults, GFD and AV, stay in force only in the final else branch when the order
        // is neither a cover nor IOC.
        char tcType = PbJYDefine.POBO_TRADE_TC_GFD;
        char vcType = PbJYDefine.POBO_TRADE_VC_AV;
        char ztlb = 0;

        // The quantity is field 130 minus field 113; for example, 10 and 3 give 7. A result of
        // zero or less is never split and is sent as one request.
        int wtType = PbSTD.StringToInt(result.getAsString("130")) - PbSTD.StringToInt(result.getAsString("113"));

        // A split size of 0, the value when the setting is absent, turns splitting off.
        int defaultChaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);

        // Price types 9 and 22 get the same flags; only 9 also maps to SJType '1' in toSJType.
        if (sjType == 9) {
            tcType = PbJYDefine.POBO_TRADE_TC_IOC;
            vcType = PbJYDefine.POBO_TRADE_VC_AV;
            ztlb = '1';
        } else if (sjType == 22) {
            tcType = PbJYDefine.POBO_TRADE_TC_IOC;
            vcType = PbJYDefine.POBO_TRADE_VC_AV;
            ztlb = '1';
        } else if (sjType == 26) {
            //期货的(最优价)
            tcType = PbJYDefine.POBO_TRADE_TC_GFD;
            vcType = PbJYDefine.POBO_TRADE_VC_AV;
            ztlb = '1';
        } else if (sjType == 28) {
            //期货的(对手价)
            tcType = PbJYDefine.POBO_TRADE_TC_IOC;
            vcType = PbJYDefine.POBO_TRADE_VC_AV;
            ztlb = '3';

        } else if (sjType == 29) {
            //期货的(限价)
            tcType = PbJYDefine.POBO_TRADE_TC_GFD;
            vcType = PbJYDefine.POBO_TRADE_VC_AV;
            ztlb = '3';
        } else if (sjType == 20) {
            //fok
            tcType = PbJYDefine.POBO_TRADE_TC_IOC;
            vcType = PbJYDefine.POBO_TRADE_VC_AV;
            ztlb = 'G';
        } else if (sjType == 21) {
            //fok限价
            tcType = PbJYDefine.POBO_TRADE_TC_GFD;
            vcType = PbJYDefine.POBO_TRADE_VC_AV;
            ztlb = 'G';
        } else {
            // For any other price type, a cover order forces IOC with CV and ignores isIOC.
            // Otherwise isIOC picks IOC, or the GFD default stays.
            if (isCover) {
                tcType = PbJYDefine.POBO_TRADE_TC_IOC;
                vcType = PbJYDefine.POBO_TRADE_VC_CV;
            } else {
                if (isIOC) {
                    tcType = PbJYDefine.POBO_TRADE_TC_IOC;
                    vcType = PbJYDefine.POBO_TRADE_VC_AV;
                }
            }
            ztlb = '2';
        }

        PbTradeLocalRecord pbTradeLocalRecord = null;
        pbTradeLocalRecord = new PbTradeLocalRecord();
        pbTradeLocalRecord.mMarketCode = result.getAsString("54");
        pbTradeLocalRecord.mStockCode = result.getAsString("63");

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // These early returns send nothing and add no ID, and they leave the loading dialog open.
        if (tradeData == null) {
            return;
        }

        if (TextUtils.isEmpty(pbTradeLocalRecord.mStockCode))
            return;

        pbTradeLocalRecord.mGDZH = tradeData.GetGDZHFromMarket(result.getAsString("54"), result.getAsString("119"));
        pbTradeLocalRecord.mXWH = tradeData.GetXWHFromMarket(pbTradeLocalRecord.mMarketCode);
        // Fields 112 and 117 must be non-empty, because only their first character is read.
        pbTradeLocalRecord.mMMLB = result.getAsString("112").charAt(0);
        pbTradeLocalRecord.mKPBZ = result.getAsString("117").charAt(0);
        pbTradeLocalRecord.mWTSL = String.valueOf(wtType);
        pbTradeLocalRecord.mWTPrice = mWTPrice;
        pbTradeLocalRecord.mSJType = toSJType(sjType);
        pbTradeLocalRecord.mBDFlag = (char) 0;

        // Splitting happens only when a split size is set and is smaller than the quantity. For
        // example, 25 with a size of 10 goes out asynchronously as 10, 10 and 5; otherwise one
        // request carries the full quantity.
        if (defaultChaiDanNum > 0 && defaultChaiDanNum < wtType) {
            sendWtAsync(mRequestIDs, wtType, defaultChaiDanNum, pbTradeLocalRecord, ztlb, tcType, vcType, '1', "0");
        } else {
            int requestID = PbJYDataManager.getInstance().Request_WT(-1, 8888, 8888, pbTradeLocalRecord.mMarketCode, pbTradeLocalRecord.mStockCode, pbTradeLocalRecord.mMMLB, pbTradeLocalRecord.mKPBZ, pbTradeLocalRecord.mWTSL, pbTradeLocalRecord.mWTPrice, pbTradeLocalRecord.mGDZH, pbTradeLocalRecord.mXWH, pbTradeLocalRecord.mBDFlag, pbTradeLocalRecord.mSJType, ztlb, tcType, vcType, '1', "0", "5");
            // The single request adds its ID before returning. In the split path, IDs are added
            // later from the background thread.
            mRequestIDs.add(requestID);
        }
    }

    /**
     * A single-thread executor runs all batches in order off the caller's thread. Shutdown after
     * execute still lets the queued task finish, and then the thread ends.
     */
    private void sendWtAsync(ArrayList<Integer> mRequestIDs, int wtType, int defaultNum, PbTradeLocalRecord pbTradeLocalRecord, char ztlb, char tcType, char vcType, char gdlb, String bdflag1) {
        final ExecutorService exec = Executors.newSingleThreadExecutor();
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                sendWtBatches(wtType, defaultNum, pbTradeLocalRecord, ztlb, tcType, vcType, gdlb, bdflag1, mRequestIDs);
            }
        };

        exec.execute(run);
        exec.shutdown();
    }

    private static void sendWtBatches(int wtType, int defaultNum, PbTradeLocalRecord pbTradeLocalRecord, char ztlb, char tcType, char vcType, char gdlb, String bdflag1, ArrayList mRequestIDs) {
        // Each pass sends the smaller of the split size and what is left, then subtracts it. With
        // 7 left and size 3, the loop sends 3, 3 and 1.
        int lastNum = wtType;
        while (lastNum > 0) {
            int sendNum;
            if (lastNum > defaultNum) {
                sendNum = defaultNum;
            } else {
                sendNum = lastNum;
            }
            lastNum -= sendNum;
            String mwtsl = PbSTD.IntToString(sendNum);
            int requestID = PbJYDataManager.getInstance().Request_WT(-1, 8888, 8888, pbTradeLocalRecord.mMarketCode, pbTradeLocalRecord.mStockCode, pbTradeLocalRecord.mMMLB, pbTradeLocalRecord.mKPBZ, mwtsl, pbTradeLocalRecord.mWTPrice, pbTradeLocalRecord.mGDZH, pbTradeLocalRecord.mXWH, pbTradeLocalRecord.mBDFlag, pbTradeLocalRecord.mSJType, ztlb, tcType, vcType, gdlb, bdflag1, "5");
            mRequestIDs.add(requestID);
            try {
                // The pause follows every batch, including the last. The interval is read again
                // from the current trade data on each pass.
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog is created lazily and set to null on dismiss, so the next show builds a new one
     * on whichever activity is current then.
     */
    private Dialog loadingDialog;
    private Timer timeoutTimer;
    /**
     * Delay in milliseconds for the timeout alert, set from the global timeout when the object is
     * constructed.
     */
    public int mTimeDelay;

    private void showProgress() {
        if (null == loadingDialog) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R
                    .style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            // Because the dialog cannot be cancelled, only a response or the timeout can close it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        startTimeout();
    }

    protected void dismissProgress() {
        // The timer is cancelled even when no dialog is showing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        cancelTimeout();
    }


    private void startTimeout() {
        if (null == timeoutTimer) {
            timeoutTimer = new Timer();
        }
        // A one-shot task fires once after mTimeDelay unless cancelTimeout runs first.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the dismiss and the alert are
                // posted to the UI thread, where the dialog and timer fields are used.
                PbActivityStack.getInstance()
                        .currentActivity()
                        .runOnUiThread(() -> {
                            dismissProgress();
                            new PbAlertDialog(PbActivityStack.getInstance()
                                .currentActivity())
                                .builder()
                                .setTitle("提示")
                                .setMsg("发送数据超时")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", v -> {})
                                .show();
                        });
            }
        }, mTimeDelay);
    }

    private void cancelTimeout() {
        if (null != timeoutTimer) {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // a cancelled Timer cannot schedule again
            timeoutTimer = null;
        }
    }

    public void onCheDanResponse(JSONObject parsedTransmitBody, double sjType, boolean isCover, boolean isIOC, ArrayList<Integer> mRequestIDs, String mWTPrice) {
        // The loading dialog from the cancel stays open while the new order is sent, until
        // onWtResponse or the timeout closes it.
        requestWt(parsedTransmitBody,sjType,isCover,isIOC,mRequestIDs,mWTPrice);
    }

    public void onWtResponse() {
        dismissProgress();
    }

    private char toSJType(double sjType) {
        // Only price type 9 maps to '1'; every other value, including 22, maps to '0'.
        return sjType == 9 ? '1' : '0';
    }
}
