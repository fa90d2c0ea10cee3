package com.galrero.pbmobile.news;

import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The financial calendar (财经日历), page 904001: the news list (PbNewsListFragment) with its own
 * page id and H5 page; showing, hiding and the modules' answers are handled as the news list does.
 */
public class PbNewsCJRLFragment extends PbNewsListFragment {
    private String jumpUrl;

    @Override
    public View initView() {
        View rootView = super.initView();
        mPagerId = PbUIPageDef.PBPAGE_ID_NEWS_CJRL;
        return rootView;
    }

    @Override
    public void initData() {
        mOwner = PbUIPageDef.PBPAGE_ID_NEWS_CJRL;
        mReceiver = PbUIPageDef.PBPAGE_ID_NEWS_CJRL;
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, new PbModuleObject());
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        if (jumpUrl != null && !jumpUrl.isEmpty()) {
            mPbWebView.loadUrl(mPbEngine.parseUrl(jumpUrl));
        } else {
            mPbWebView.loadUrl(mPbEngine.parseUrl("web1/modules/cjrl/index.html"));
        }
    }

    @Override
    public void setJumpUrl(String url) {
        jumpUrl = url;
    }
}
