package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

/**
 * The investor eligibility (适当性) check after a stock or option login: the trade server says
 * whether the account's risk assessment (风险测评) is still valid; when it is not, the page on
 * screen shows the server's notice. The answer comes to the risk-assessment page id.
 */
public class PbEligibilityManager {

    private static PbEligibilityManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");
            if (msg.what != 1000 || msg.getData().getInt("functionNO") != PbJYDefine.FUNC_ELIGIBILITY || jData == null) {
                return;
            }
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (PbSTD.StringToInt(jData.getAsString("1")) < 0 && activity != null && !activity.isFinishing()) {
                new PbAlertDialog(activity).builder().setTitle("提示").setMsg(jData.getAsString("2"))
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", v -> { }).show();
            }
        }
    };

    public static synchronized PbEligibilityManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbEligibilityManager();
        }
        return sInstance;
    }

    /** Starts the check for the account logged in on connection cid. */
    public void startProcessEligibility(int cid) {
        PbUIManager.getInstance().registerPageHandler(PbUIPageDef.PBPAGE_ID_RISK_CAP_TEST, mHandler);
        PbJYDataManager.getInstance().Request_Eligibility(cid, PbUIPageDef.PBPAGE_ID_RISK_CAP_TEST, PbUIPageDef.PBPAGE_ID_RISK_CAP_TEST);
    }
}
