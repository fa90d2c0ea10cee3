package com.galrero.pbmobile.hq;

import android.os.Bundle;

import net.minidev.json.JSONObject;

/**
 * What a ReferencePbHandler hands its page: iMsgID is the function number, iErrorCode the
 * reply's return code ("1" of the json, negative on failure), iErrorInfo the module id, lReqID
 * the request number and iIndex the reserved id.
 */
public interface ReferenceHandlerInterface {

    void onDataCurStatus(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj);

    void onDataAllReturn(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj);

    void onDataPush(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj);

    void onOtherMessage(int iMessageCode, Bundle bundle);
}
