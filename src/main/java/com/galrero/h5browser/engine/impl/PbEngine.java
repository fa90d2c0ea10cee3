package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.platModule.PbModuleRequestService;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.platform.PbPlatMainController;

/**
 * The JS bridge object of an H5 page (window.pbE), made for the page owner/receiver whose
 * handler gets the modules' answers. parseUrl gives the URL to load for a page path; the page asks
 * the modules through request.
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
}
