package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.platModule.PbModuleRequestService;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.ocrsdk.priderex.Const;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexBase;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexQY;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexRemote;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The JS bridge object of an H5 page (window.pbE), made for the page owner/receiver whose
 * handler gets the modules' answers. parseUrl gives the URL to load for a page path; the page asks
 * the modules through request and starts the identity checks through identityCheck.
 */
public class PbEngine {

    private final int mOwner;
    private final int mReceiver;
    private final Handler mHandler;
    private final Activity mActivity;

    public PbEngine(int owner, int receiver, Handler handler, Activity activity) {
        mOwner = owner;
        mReceiver = receiver;
        mHandler = handler;
        mActivity = activity;
    }

    /**
     * The URL to load, as PbConfManager.getValidUrl gives it.
     */
    public String parseUrl(String url) {
        return PbConfManager.getInstance().getValidUrl(url);
    }

    /**
     * A page's request (pbE.request): function functionNO of the module registered as moduleName,
     * param the JSON text of its fields, sent for this page's owner and receiver. The module's
     * answer comes to the page's handler as message 1000 (then to the page's pbCallback). Returns
     * the request number, -1 when no module under that name takes requests.
     */
    @JavascriptInterface
    public int request(String moduleName, int functionNO, String param) {
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(moduleName, 0, module);
        if (!(module.mModuleObj instanceof PbModuleRequestService)) {
            return -1;
        }
        return ((PbModuleRequestService) module.mModuleObj).Request(mOwner, mReceiver, functionNO, param);
    }

    /**
     * A page's identity check (pbE.identityCheck) by function number, param the JSON text of its
     * fields: 103001 the ID card (with "cardType" "1" front / "0" back that side's picture, without
     * it the OCR screen), 103002 liveness (with a "token" compared on the app's server, without it
     * local), 103003 the authentication flow. Each answers the page's handler (message 1000 with
     * functionNO); with the feature off (PrideRexBase.isEnabled) the page gets error -100001 for
     * the function and nothing starts.
     */
    @JavascriptInterface
    public void identityCheck(final int functionNO, final String param) {
        mActivity.runOnUiThread(() -> {
            if (!PrideRexBase.isEnabled) {
                Bundle error = new Bundle();
                error.putInt("functionNO", functionNO);
                error.putString(Const.KEY_ERRORCODE, Const.ERRCODE_GENERAL_ERR);
                Utils.sendMsg(mHandler, 1000, error);
                return;
            }
            JSONObject fields = (JSONObject) JSONValue.parse(param);
            if (functionNO == Const.ID_OCR_ONLY) {
                String cardType = fields.getAsString(Const.KEY_CARDTYPE);
                if (TextUtils.isEmpty(cardType)) {
                    new PrideRexOcr(mHandler, mActivity).startOcr();
                } else {
                    new PrideRexOcr(mHandler, mActivity).getIdCardData(cardType);
                }
            } else if (functionNO == Const.ID_LIVENESS) {
                if (fields.containsKey(Const.KEY_TOKEN)) {
                    new PrideRexRemote(mHandler, mActivity).startLivenessTest(param);
                } else {
                    new PrideRexQY(mHandler, mActivity).startLivenessTest();
                }
            } else if (functionNO == Const.IDOCR_H5_FUNCNO) {
                new PrideRexManager(mHandler, mActivity).startAuth(true);
            }
        });
    }
}
