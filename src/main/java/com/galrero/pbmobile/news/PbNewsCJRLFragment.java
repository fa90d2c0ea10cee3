package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

/**
 * The financial calendar (财经日历), page 904001: the twin of PbNewsListFragment with the calendar's H5 page.
 */
public class PbNewsCJRLFragment extends PbBaseWebViewFragment {
    private View rootView;
    private boolean isFirstShow = true;
    private String jumpUrl;
    private PbModuleObject moduleObject;

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv);
        mPagerId = 904001;
        mBaseHandler = mHandler;

        return rootView;
    }

    @Override
    public void initData() {
        mOwner = 904001;
        mReceiver = 904001;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        if (jumpUrl != null && !jumpUrl.isEmpty()) {
            mPbWebView.loadUrl(mPbEngine.parseUrl(jumpUrl));
        } else {
            mPbWebView.loadUrl(mPbEngine.parseUrl("web1/modules/cjrl/index.html"));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            if (!isFirstShow) {
                mPbWebView.onPageShow();
                mPbWebView.doReload();
            }
            isFirstShow = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstShow) {
            mPbWebView.doReload();
            mPbWebView.onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle msgData = msg.getData();
        switch (msg.what) {
            case 1000:
                PbJSUtils.setCallbackDataToJs(msgData, mPbWebView);
                break;
            case 1002:
                if (msgData.getInt("functionNO") == 56005) {
                    ((PbBaseActivity) mActivity).processPopWindow((JSONObject) msgData.getSerializable("jData"), msgData.getInt("reservId"));
                }
                break;
            default:
                break;
        }
    }

    public void setJumpUrl(String url) {
        jumpUrl = url;
    }
}
