package com.galrero.uimanager.data;

import android.app.Activity;
import android.content.Intent;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The settlement statement (结算单) confirmation after a login: when the login answer says a
 * statement waits to be confirmed today, its page (PbUIPageDef.SEPERATE_JSD_PAGEID) opens over
 * the page on screen.
 */
public class PbTradeJSDManager {

    private static PbTradeJSDManager sInstance;

    public static synchronized PbTradeJSDManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbTradeJSDManager();
        }
        return sInstance;
    }

    /** status: the login answer's statement state (field 7027), 1 while a statement waits to be confirmed. */
    public void processSeperateJYSJD(int status) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (status == 1 && activity != null) {
            PbUIManager.getInstance().execUICommand(new PbUICommand(PbUIPageDef.SEPERATE_JSD_PAGEID, activity, new Intent(), false));
        }
    }
}
