/*
 * Shows the list of deals for the current trade account inside a parent trade fragment. While
 * visible, it registers itself as a message listener on the parent's TradeDetailHandler.
 * Trade-module pushes trigger a refresh: either PUSH_CJ, or PUSH_CHANGED with field "223" equal to
 * 3. A refresh posts a load from DealDataManager and sends the rows as MSG_UPDATE_DEAL_LIST; the
 * handler delivers that message back to onOtherMsgReceived, which passes the rows to the adapter.
 * Updates are dropped while the parent is animating an expand or collapse, and the end of each
 * animation triggers a fresh load to catch up.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.DealListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.DealDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.DealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQHTradeDealingsFragment extends PbTradeDetailBaseFragment<DealingsViewHolder> {

    private DealListAdapter adapter;
    /**
     * Message code used to carry the loaded rows from loadDealList back through the handler.
     */
    private static final int MSG_UPDATE_DEAL_LIST = -601;

    @Override
    public void initData() {
        super.initData();
        addMsgListener();
        adapter = new DealListAdapter(mActivity);
        viewHolder.setAdapter(adapter);
    }

    public DealingsViewHolder getCurrentHolder() {
        return viewHolder;
    }

    @Override
    protected int getOwner() {
        // getOwner, getPagerId and getReceiver all return 902303 for this page.
        return 902303;
    }

    @Override
    protected int getPagerId() {
        return 902303;
    }

    private void addMsgListener() {
        // The parent must be a PbTradeBaseFragment, otherwise the cast throws; the handler is
        // reread from the parent on every call.
        mBaseHandler = ((PbTradeBaseFragment) getParentFragment()).mBaseHandler;
        // Only a TradeDetailHandler keeps a listener list; with any other handler, nothing is
        // registered.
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

    private void registerExpandListener() {
        IExpandingListLayout parentDelegate = ExpandingUtils.getParentDelegate(getActivity());
        if (parentDelegate != null) {
            // Registered again on each resume or show, so the listener follows the current
            // activity's expanding layout.
            parentDelegate.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener() {
                @Override
                public void onExpandingStart() {

                }

                @Override
                public void onExpandingEnd() {
                    // Pushes that arrive during the animation are skipped, so the list is reloaded
                    // once the animation finishes.
                    refreshDealList();
                }

                @Override
                public void onCollapseStart() {

                }

                @Override
                public void onCollapseEnd() {
                    refreshDealList();
                }
            });
        }
    }

    @Override
    public void onDataPush(JSONObject jsonObj, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        if (moduleId != PbJYDefine.MODULE_TRADE) return;
        boolean refresh = false;
        switch (functionNo) {
            case PbJYDefine.PUSH_CJ:
                refresh = true;
                break;
            case PbJYDefine.PUSH_CHANGED:
                // Only a change whose field "223" parses to 3 counts as a deal change for this
                // page.
                if (PbSTD.StringToInt(jsonObj.getAsString("223")) == 3)
                    refresh = true;
                break;
        }
        if (!refresh) return;
        IExpandingListLayout parentDelegate = ExpandingUtils.getParentDelegate(getActivity());
        // A missing parent delegate is treated the same as "not animating", so the refresh goes
        // ahead.
        if (parentDelegate == null || !parentDelegate.isContentExpanding()) {
            refreshDealList();
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObj, int moduleId, int reserved, int functionNo, int reqNo, int requestID, int returnCode) {
        switch (msg.what) {
            case MSG_UPDATE_DEAL_LIST:
                IExpandingListLayout parentDelegate = ExpandingUtils.getParentDelegate(getActivity());
                // The animation check is repeated on delivery because an expansion can begin
                // between posting the load and receiving the message.
                if (parentDelegate == null || !parentDelegate.isContentExpanding()) {
                    JSONArray holdingsInfo = (JSONArray) msg.obj;
                    adapter.setResultData(holdingsInfo);
                }
                break;
        }
    }

    private void refreshDealList() {
        // The load is posted rather than run inline, so push callbacks return before the data is
        // read.
        post(() -> loadDealList());
    }

    private void loadDealList() {
        JSONArray dealList = DealDataManager.getInstance().updateDealListData();
        // A null or empty list is sent as no rows, so the adapter drops its previous rows.
        if (OptionStockUtils.isEmpty(dealList))
            dealList = new JSONArray();
        sendMsg(MSG_UPDATE_DEAL_LIST, dealList);
    }

    @Override
    protected DealingsViewHolder getViewHolder() {
        return new DealingsViewHolder(getActivity());
    }

    public void selfUpdate() {
        // Asks for the deals of the current cid, using this page's owner and receiver ids, and
        // points the data manager's replies at this page's handler.
        PbJYDataManager.getInstance().Request_DRCJ(
                PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
    }

    @Override
    protected int getReceiver() {
        return 902303;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden page neither listens nor loads; it does both when onHiddenChanged later shows
        // it.
        if (!isHidden()) {
            addMsgListener();
            refreshDealList();
            registerExpandListener();

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            addMsgListener();
            refreshDealList();
            registerExpandListener();
        } else
            removeMsgListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is dropped on pause; onResume adds it again before refreshing.
        removeMsgListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMsgListener();
    }

}
