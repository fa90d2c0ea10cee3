package com.galrero.pbmobile.customui;

import android.os.Handler;
import android.os.Looper;

/**
 * A page's message handler on the main looper. Modules answer with what 1000 (reply) or 1002
 * (push); msg.getData() holds moduleId, reservId, requestNO, functionNO and jData (a json-smart
 * JSONObject).
 */
public class PbHandler extends Handler {

    public PbHandler() {
        super(Looper.getMainLooper());
    }
}
