package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;

import net.minidev.json.JSONObject;

/**
 * A page's message handler on the main looper. Modules answer with what 1000 (reply) or 1002
 * (push); msg.getData() holds moduleId, reservId, requestNO, functionNO and jData (a json-smart
 * JSONObject); -2000 is a local timeout (dispatchNetMsg). The module status -9996 (a trade
 * connection must log in again) is shown on the page in front before the handler gets it.
 */
public class PbHandler extends Handler {

    public PbHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        Activity front = PbActivityStack.getInstance().currentActivity();
        if (msg.what == -9996 && front instanceof PbBaseActivity) {
            JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");
            ((PbBaseActivity) front).showReloginAlert(jData.getAsString("jyReconnectErrMsg"));
        }
        super.dispatchMessage(msg);
    }

    /**
     * Sends this handler a message of its own, such as -2000 when a trade request got no answer in
     * time: its data holds moduleId 90002, reservId the connection's cid, and no jData; arg1 and
     * arg2 are the request's owner and receiver.
     */
    public void dispatchNetMsg(int what, int owner, int receiver, int cid) {
        Bundle data = new Bundle();
        data.putInt("moduleId", 90002);
        data.putInt("reservId", cid);
        Message msg = obtainMessage(what, owner, receiver);
        msg.setData(data);
        sendMessage(msg);
    }
}
