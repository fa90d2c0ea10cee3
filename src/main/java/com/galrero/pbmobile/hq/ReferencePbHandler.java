/*
 * Unpacks module messages for a page held only weakly. PbHandler.dispatchMessage runs first, then
 * this reads the bundle's fields and calls the page's callback for a reply, a push or anything
 * else. Once the page is collected, messages are dropped.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbHandler;

import net.minidev.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Hands a module's messages to a page without keeping the page alive: a reply (1000) goes to
 * onDataAllReturn, a push (1002) to onDataPush, any other message to onOtherMessage.
 */
public class ReferencePbHandler extends PbHandler {

    private final WeakReference<ReferenceHandlerInterface> mTarget;

    public ReferencePbHandler(ReferenceHandlerInterface target) {
        mTarget = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        ReferenceHandlerInterface target = mTarget.get();
        // The page was collected, so the message is dropped without any callback.
        if (target == null) {
            return;
        }
        Bundle data = msg.getData();
        JSONObject jData = (JSONObject) data.getSerializable("jData");
        // Messages without jData, such as the ones dispatchNetMsg sends, report code 0; otherwise
        // the code is key "1" parsed by PbSTD.StringToInt.
        int errorCode = jData == null ? 0 : PbSTD.StringToInt(jData.getAsString("1"));
        if (msg.what == 1000) {
            // requestNO is stored as an int and widens to the long lReqID here.
            target.onDataAllReturn(data.getInt("functionNO"), errorCode, data.getInt("moduleId"),
                    data.getInt("requestNO"), data.getInt("reservId"), jData);
        } else if (msg.what == 1002) {
            target.onDataPush(data.getInt("functionNO"), errorCode, data.getInt("moduleId"),
                    data.getInt("requestNO"), data.getInt("reservId"), jData);
        } else {
            // Any other what, such as the local timeout -2000, gets the raw bundle, since it may
            // carry no jData.
            target.onOtherMessage(msg.what, data);
        }
    }
}
