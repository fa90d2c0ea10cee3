package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * What a trade page gets from a TradeDetailHandler: a module's reply (what 1000), push (1002), a
 * request's local timeout (-2000) or any other message. The arguments are the message's jData, its
 * module id, reservId (the trade connection's cid), function number, request number (twice: the
 * request id that the Request_* call returned) and the return code ("1" of jData).
 */
public interface OnHandlerMsgListener {

    void onDataAllReturn(JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode);

    void onDataPush(JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode);

    void onDataTimeOut(JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode);

    void onOtherMsgReceived(Message msg, JSONObject json, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode);
}
