package com.galrero.pbmobile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * Base of the app's pages. A page builds itself in onPreCreated (called from onCreate), where it
 * sets its page id mPagerId and its message handler mBaseHandler. Its requests go out with
 * mOwner and mReceiver, which are mPagerId unless the page sets them; the modules' answers for
 * receiver mPagerId reach mBaseHandler through PbUIManager while the page is open.
 */
public class PbBaseActivity extends FragmentActivity {

    public int mPagerId;
    public int mOwner;
    public int mReceiver;
    public Handler mBaseHandler;
    private PbAlertDialog mReloginAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbActivityStack.getInstance().pushActivity(this);
        onPreCreated();
        if (mOwner == 0) {
            mOwner = mPagerId;
        }
        if (mReceiver == 0) {
            mReceiver = mPagerId;
        }
        if (mBaseHandler != null) {
            PbUIManager.getInstance().registerPageHandler(mPagerId, mBaseHandler);
        }
    }

    public void onPreCreated() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdAutoCast(int id) {
        return (T) findViewById(id);
    }

    /**
     * A page's handler asks this before it handles a message: false drops the message.
     */
    public boolean preHandleMessage(Message msg) {
        return true;
    }

    /**
     * A server pop-up notice (push 56005): shows its message ("2") in a dialog.
     */
    public void processPopWindow(JSONObject jData, int reservId) {
        new AlertDialog.Builder(this).setMessage(jData.getAsString("2")).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A trade connection must log in again (module status -9996): one alert with msg and 确定, however
     * many handlers pass the status on while it shows.
     */
    public void showReloginAlert(String msg) {
        if (mReloginAlert == null || !mReloginAlert.isShowing()) {
            mReloginAlert = new PbAlertDialog(this).builder().setMsg(msg).setPositiveButton("确定", null);
            mReloginAlert.show();
        }
    }

    @Override
    protected void onDestroy() {
        PbUIManager.getInstance().unregisterPageHandler(mPagerId, mBaseHandler);
        PbActivityStack.getInstance().popActivity(this);
        super.onDestroy();
    }
}
