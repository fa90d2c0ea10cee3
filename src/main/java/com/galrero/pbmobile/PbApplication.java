package com.galrero.pbmobile;

import android.app.Application;

import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.settings.PbAlertRingSelectionActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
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
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_RING_SELECTION, PbAlertRingSelectionActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_NEWS_LIST, PbNewsActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_NEWS_CJRL, PbNewsActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL_QIHUO, PbMarketDetailActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL_QIQUAN, PbMarketDetailActivity.class);
        PbUIManager.getInstance().registerPage(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL_WAIPAN, PbMarketDetailActivity.class);
        PbPlatMainController.getInstance().registerModule("PbModuleYTZ", new PbYTZPushModule());
    }
}
