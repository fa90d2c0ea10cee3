/*
 * Sets up the app once per process, before any page opens. It stores the application context and
 * loads the configuration, then maps page ids to the activity classes that show them. It registers
 * the modules by name and installs the bind-account dialog and the OCR activity. Last, it starts
 * watching network changes and the app's return to the front, so the trade connections get
 * checked.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.galrero.pbmobile.customui.PbBindingPropDialog;
import com.galrero.hqModule.PbHQModule;
import com.galrero.informationModule.PbInformationModule;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.priderex.OCRIDAccess;
import com.galrero.pbmobile.settings.PbAlertRingSelectionActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbTradeJSDActivity;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbNetworkUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeModule;
import com.galrero.tradespeedunit.PbTradeSpeedModule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;
import com.galrero.ytzModule.PbYTZPushModule;

/**
 * The program's start: named in the manifest, it sets up the app framework before any page opens.
 */
public class PbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PbGlobalData.getInstance().setContext(this);
        PbGlobalData.getInstance().loadConfigCenter();
        // A page id opened through PbUIManager resolves to the class registered here.
        // PBPAGE_ID_NEWS_LIST, PBPAGE_ID_NEWS_CJRL and both H5 ids all open PbNewsActivity, and
        // the three stock detail ids open PbMarketDetailActivity.
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_RING_SELECTION, PbAlertRingSelectionActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_NEWS_LIST, PbNewsActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_NEWS_CJRL, PbNewsActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL_QIHUO, PbMarketDetailActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL_QIQUAN, PbMarketDetailActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL_WAIPAN, PbMarketDetailActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD, PbTradeDetailActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD, PbTradeDetailActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_H5, PbNewsActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_H5_NATIVE, PbNewsActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.SEPERATE_JSD_PAGEID, PbTradeJSDActivity.class);
        // Modules are found by these exact names: PbEngine.request passes a page's moduleName to
        // queryModule, so a page asking for "PbModuleHQ" reaches the quote module, while a name
        // that resolves to no PbModuleRequestService gives the page -1.
        PbPlatMainController.getInstance().registerModule("PbModuleYTZ", new PbYTZPushModule());
        PbPlatMainController.getInstance().registerModule("PbModuleTradeSpeed", new PbTradeSpeedModule());
        PbPlatMainController.getInstance().registerModule("PbModuleTrade", new PbTradeModule());
        PbBindAccountManager.getInstance().setBindPropDialog(new PbBindingPropDialog());
        PbPlatMainController.getInstance().registerModule("PbModuleHQ", new PbHQModule());
        PbPlatMainController.getInstance().registerModule("PbModuleInformation", new PbInformationModule());
        // The same OCRIDAccess class is handed to PrideRexOcr both as its ID access and as its OCR
        // activity.
        PrideRexOcr.setOCRIDAccess(OCRIDAccess.class);
        PrideRexOcr.setOcrActivity(OCRIDAccess.class);
        watchTradeConnections();
    }

    /** The trade accounts' links are checked when the network changes and when the app comes back to the front. */
    private void watchTradeConnections() {
        // Each connectivity broadcast is sorted by PbNetworkUtils into connected or disconnected
        // and passed to the reconnect manager; the receiver is registered on the application
        // rather than on a page, so no page's lifetime bounds it.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PbNetworkUtils.isNetworkConnected(context)) {
                    PbTradeReconnectManager.getInstance().jyOnNetworkConnected();
                } else {
                    PbTradeReconnectManager.getInstance().jyOnNetworkDisconnectd();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // mStarted counts pages started but not yet stopped, and jyCheck runs only when it rises
        // from 0. Opening page B over A starts B before A stops (1 to 2 to 1), so no check runs;
        // leaving with Home and coming back goes 1 to 0 to 1, which checks. A rotation stops and
        // restarts the page, so it checks too.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int mStarted;

            @Override
            public void onActivityStarted(Activity activity) {
                if (mStarted++ == 0) {
                    PbTradeReconnectManager.getInstance().jyCheck();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStarted--;
            }

            // The remaining callbacks are required by the interface and do nothing here.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
