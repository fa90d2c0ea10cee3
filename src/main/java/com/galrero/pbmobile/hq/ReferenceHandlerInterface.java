package com.galrero.pbmobile.hq;

import android.os.Bundle;

import net.minidev.json.JSONObject;

/**
 * A page's side of a ReferencePbHandler. In onDataAllReturn and onDataPush, iMsgID is the
 * message's functionNO, iErrorCode the return code of the json ("1", negative on failure),
 * iErrorInfo its moduleId, lReqID its requestNO and iIndex its reservId.
 */
public interface ReferenceHandlerInterface {

    void onDataCurStatus(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj);

    void onDataAllReturn(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj);

    void onDataPush(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj);

    void onOtherMessage(int iMessageCode, Bundle bundle);
}
