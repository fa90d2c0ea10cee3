package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.minidev.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages by id. The Application registers which Activity each page id opens (registerPage), and
 * execUICommand opens it. Each open page registers its handler under its page id
 * (PbBaseActivity does so with mPagerId and mBaseHandler), and a module's message for a request
 * goes to the handler of the page that is the request's receiver (sendModuleMessage).
 */
public class PbUIManager {

    private static PbUIManager sInstance;

    private final Map<Integer, Class<? extends Activity>> mPages = new HashMap<>();
    private final Map<Integer, Handler> mPageHandlers = new HashMap<>();

    public static synchronized PbUIManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbUIManager();
        }
        return sInstance;
    }

    public void registerPage(int pageId, Class<? extends Activity> page) {
        mPages.put(pageId, page);
    }

    public void execUICommand(PbUICommand command) {
        command.mIntent.setClass(command.mActivity, mPages.get(command.mPageId));
        command.mActivity.startActivity(command.mIntent);
        if (command.mFinishCurrent) {
            command.mActivity.finish();
        }
    }

    public synchronized void registerPageHandler(int pageId, Handler handler) {
        mPageHandlers.put(pageId, handler);
    }

    public synchronized void unregisterPageHandler(int pageId, Handler handler) {
        mPageHandlers.remove(pageId, handler);
    }

    /**
     * A module's reply (what 1000) or push (what 1002) for page receiver: its handler gets, on
     * its looper, a Message whose data holds moduleId, reservId (the module's own value),
     * requestNO (what the request call returned), functionNO and jData. May be called from any
     * thread. Returns false when no page with that id is open.
     */
    public synchronized boolean sendModuleMessage(int what, int receiver, int moduleId, int reservId,
                                                  int requestNO, int functionNO, JSONObject jData) {
        Handler handler = mPageHandlers.get(receiver);
        if (handler == null) {
            return false;
        }
        Bundle data = new Bundle();
        data.putInt("moduleId", moduleId);
        data.putInt("reservId", reservId);
        data.putInt("requestNO", requestNO);
        data.putInt("functionNO", functionNO);
        data.putSerializable("jData", jData);
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        return handler.sendMessage(msg);
    }
}
