/*
 * Unpacks each message's bundle once and passes the same fields to every listener, picking the
 * callback by msg.what: 1000 goes to onDataAllReturn, 1002 to onDataPush, -2000 to onDataTimeOut,
 * and any other value to onOtherMsgReceived along with the message itself. Listeners sit in a
 * copy-on-write set, so a listener added or removed during a dispatch does not change the set that
 * dispatch is walking.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.os.Bundle;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;

import net.minidev.json.JSONObject;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A trade page's handler: hands each message to every listener (the page that made it, and the
 * child pages that listen to their parent's handler), each listener once, in the order they were
 * added.
 */
public class TradeDetailHandler extends PbHandler {

    private final Set<OnHandlerMsgListener> mListeners = new CopyOnWriteArraySet<>();

    public TradeDetailHandler(OnHandlerMsgListener... listeners) {
        addOnMsgListeners(listeners);
    }

    public void addOnMsgListeners(OnHandlerMsgListener... listeners) {
        mListeners.addAll(Arrays.asList(listeners));
    }

    /**
     * The set holds its listeners strongly, so a listener keeps being called until it is removed
     * here; listeners not in the set are ignored.
     */
    public void removeMsgListeners(OnHandlerMsgListener... listeners) {
        mListeners.removeAll(Arrays.asList(listeners));
    }

    @Override
    public void handleMessage(Message msg) {
        // getData creates an empty bundle when none was set, so absent keys read as 0 and jData as
        // null.
        Bundle data = msg.getData();
        JSONObject json = (JSONObject) data.getSerializable("jData");
        int moduleId = data.getInt("moduleId");
        int reserved = data.getInt("reservId");
        int functionNo = data.getInt("functionNO");
        int requestNo = data.getInt("requestNO");
        // Without jData the return code is 0; otherwise field "1" of jData is parsed, once, before
        // any listener runs.
        int returnCode = json == null ? 0 : PbSTD.StringToInt(json.getAsString("1"));
        for (OnHandlerMsgListener listener : mListeners) {
            switch (msg.what) {
                case 1000:
                    listener.onDataAllReturn(json, moduleId, reserved, functionNo, requestNo, requestNo, returnCode);
                    break;
                case 1002:
                    listener.onDataPush(json, moduleId, reserved, functionNo, requestNo, requestNo, returnCode);
                    break;
                case -2000:
                    listener.onDataTimeOut(json, moduleId, reserved, functionNo, requestNo, requestNo, returnCode);
                    break;
                default:
                    listener.onOtherMsgReceived(msg, json, moduleId, reserved, functionNo, requestNo, requestNo, returnCode);
                    break;
            }
        }
    }
}
