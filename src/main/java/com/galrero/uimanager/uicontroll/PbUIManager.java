package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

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
     * the main looper (where the pages' handlers run), a Message whose data holds moduleId,
     * reservId (the module's own value; the cid for the trade module), requestNO (what the request
     * call returned), functionNO and jData. A trade module (90002) message is first handed to
     * PbJYDataManager.onTradeMessage in the same main-looper turn, so each message is kept only
     * after the pages have handled the ones before it; its replies for a page that is not open,
     * and all its pushes, also go to the handler set with PbJYDataManager.setHandler. May be
     * called from any thread; messages keep their order. Returns false when no page with that id
     * is open.
     */
    public boolean sendModuleMessage(int what, int receiver, int moduleId, int reservId,
                                     int requestNO, int functionNO, JSONObject jData) {
        boolean trade = moduleId == PbJYDefine.MODULE_TRADE;
        mMainHandler.post(() -> {
            if (trade) {
                PbJYDataManager.getInstance().onTradeMessage(what, reservId, functionNO, jData);
            }
            Handler page;
            synchronized (this) {
                page = mPageHandlers.get(receiver);
            }
            Handler tradeHandler = trade ? PbJYDataManager.getInstance().getHandler() : null;
            if (page != null) {
                page.dispatchMessage(message(page, what, 0, moduleId, reservId, requestNO, functionNO, jData));
            }
            if (tradeHandler != null && tradeHandler != page && (page == null || what == 1002)) {
                tradeHandler.dispatchMessage(message(tradeHandler, what, 0, moduleId, reservId, requestNO, functionNO, jData));
            }
        });
        synchronized (this) {
            return mPageHandlers.containsKey(receiver);
        }
    }

    /**
     * A module's state notice, e.g. status -9996 (the trade connection cid = reservId must log in
     * again; jData holds "jyReconnectErrMsg"): every open page's handler and the handler set with
     * PbJYDataManager.setHandler get a Message with what = status, arg1 = count (the entries of
     * jData) and the data of sendModuleMessage.
     */
    public synchronized void notifyModulCurStatus(int moduleId, int reservId, int status, int count, JSONObject jData) {
        Set<Handler> handlers = new LinkedHashSet<>(mPageHandlers.values());
        if (PbJYDataManager.getInstance().getHandler() != null) {
            handlers.add(PbJYDataManager.getInstance().getHandler());
        }
        for (Handler handler : handlers) {
            handler.sendMessage(message(handler, status, count, moduleId, reservId, 0, 0, jData));
        }
    }

    private static Message message(Handler handler, int what, int arg1, int moduleId, int reservId, int requestNO,
                                   int functionNO, JSONObject jData) {
        Bundle data = new Bundle();
        data.putInt("moduleId", moduleId);
        data.putInt("reservId", reservId);
        data.putInt("requestNO", requestNO);
        data.putInt("functionNO", functionNO);
        data.putSerializable("jData", jData);
        Message msg = handler.obtainMessage(what, arg1, 0);
        msg.setData(data);
        return msg;
    }
}
