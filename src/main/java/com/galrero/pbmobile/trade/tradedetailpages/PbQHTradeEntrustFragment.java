/*
 * Shows the list of entrusted orders for the current account, following the same listener and
 * refresh pattern as the deals page. Each time it is resumed or shown, it sends Request_DRWT for
 * the current cid and keeps the returned id in requestIds[0]. Trade pushes trigger a reload from
 * EntrustDataManager: either PUSH_WT, or PUSH_CHANGED with field "223" equal to 1. The reloaded
 * rows go straight to the view holder's setListData. Loads and updates are skipped while the
 * parent expand/collapse animation runs, and the end of each animation triggers a reload.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.EntrustListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.EntrustDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.EntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQHTradeEntrustFragment extends PbTradeDetailBaseFragment<EntrustViewHolder> {

    /**
     * Allocated with ten slots in initData; only slot 0 is written in this class.
     */
    private int[] requestIds;
    /**
     * Message code that carries the loaded rows from loadEntrustList back through the handler.
     */
    private final static int MSG_UPDATE_ENTRUST_LIST = -30001;

    @Override
    public void initData() {
        super.initData();
        addMsgListener();
        requestIds = new int[10];
    }

    public EntrustViewHolder getCurrentHolder() {
        return viewHolder;
    }

    @Override
    protected int getOwner() {
        // getOwner, getPagerId and getReceiver all return 902302 for this page.
        return 902302;
    }

    @Override
    protected int getPagerId() {
        return 902302;
    }

    private void addMsgListener() {
        // The parent must be a PbTradeBaseFragment; mBaseHandler is refreshed from it before any
        // listener change.
        mBaseHandler = ((PbTradeBaseFragment) getParentFragment()).mBaseHandler;
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
        }
    }

    private void removeMsgListener() {
        mBaseHandler = ((PbTradeBaseFragment) getParentFragment()).mBaseHandler;
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeMsgListeners(new OnHandlerMsgListener[]{this});
        }
    }

    private void refreshEntrustList() {
        post(() -> loadEntrustList());
    }

    private void loadEntrustList() {
        // An empty or null result is still sent on to the view.
        JSONArray arrOfEntrust = EntrustDataManager.getInstance().updateEntrustData();
        sendMsg(MSG_UPDATE_ENTRUST_LIST, arrOfEntrust);
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObj, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        switch (msg.what) {
            case MSG_UPDATE_ENTRUST_LIST:
                JSONArray arrOfEntrust = (JSONArray) msg.obj;
                // The rows are discarded while the parent animates; the reload at the end of the
                // animation replaces them.
                if (isParentExpanding()) return;
                viewHolder.setListData(arrOfEntrust);
                break;
        }
    }

    private boolean isParentExpanding() {
        IExpandingListLayout parentDelegate = ExpandingUtils.getParentDelegate(getActivity());
        // Returns false when no delegate exists, so pages without an expanding parent always
        // update.
        return parentDelegate != null && parentDelegate.isContentExpanding();
    }

    @Override
    public void onDataPush(JSONObject jsonObj, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        if (moduleId != PbJYDefine.MODULE_TRADE) return;
        boolean refresh = false;
        switch (functionNo) {
            case PbJYDefine.PUSH_WT:
                refresh = true;
                break;
            case PbJYDefine.PUSH_CHANGED:
                // Only a change whose field "223" parses to 1 counts as an entrust change for this
                // page.
                if (PbSTD.StringToInt(jsonObj.getAsString("223")) == 1)
                    refresh = true;
                break;
        }
        if (!refresh) return;
        //父层正处于展开或收缩动画中，暂不刷新
        if (isParentExpanding()) return;
        refreshEntrustList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, it issues a new request, re-registers, reloads the cached list and re-registers
        // the expand listener; on hide, it only stops listening.
        if (!hidden) {
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(
                    PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
            addMsgListener();
            refreshEntrustList();
            registerExpandListener();
        }else
            removeMsgListener();
    }

    private void registerExpandListener() {
        IExpandingListLayout parentDelegate = ExpandingUtils.getParentDelegate(getActivity());
        if (parentDelegate != null) {
            parentDelegate.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener() {
                @Override
                public void onExpandingStart() {
                }

                @Override
                public void onExpandingEnd() {
                    refreshEntrustList();
                }

                @Override
                public void onCollapseStart() {
                }

                @Override
                public void onCollapseEnd() {
                    refreshEntrustList();
                }
            });
        }
    }

    @Override
    protected EntrustViewHolder getViewHolder() {
        return new EntrustViewHolder(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering first refreshes mBaseHandler from the parent, so the new adapter below
        // receives the current handler.
        addMsgListener();
        // A new adapter is built on every resume, replacing any previous one on the view holder.
        viewHolder.setEntrustListAdapter(new EntrustListAdapter(getActivity(), mBaseHandler));
        if (!isHidden()) {
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(
                    PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
            refreshEntrustList();
            registerExpandListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMsgListener();
    }

    public void selfUpdate() {
        // Does nothing until mTrade is set; otherwise it requests the orders for the current cid
        // and directs replies to this page's handler.
        if (mTrade != null) {
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(
                    PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
        }
    }

    @Override
    protected int getReceiver() {
        return 902302;
    }

}
