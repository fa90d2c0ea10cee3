/*
 * Shows an embedded web page for the news list and bridges it to native code. initView inflates
 * the web view layout and wires the base class's handler; initData registers a PbEngine as the
 * JavaScript object "pbE" and loads either a jump URL or the default relative index page, both
 * resolved through parseUrl. Visibility and lifecycle callbacks tell the page when it is shown or
 * hidden and reload it on return. Handler messages either pass callback data to JavaScript or open
 * a pop-up on the host activity.
 */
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
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

public class PbNewsListFragment extends PbBaseWebViewFragment {
    private View rootView;
    /**
     * Stays true until the page is first unhidden, so the initial display triggers no reload in
     * onHiddenChanged or onResume.
     */
    private boolean isFirstShow = true;
    private String jumpUrl;
    private PbModuleObject moduleObject;

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv);
        mPagerId = PbUIPageDef.PBPAGE_ID_NEWS_LIST;
        mBaseHandler = mHandler;

        return rootView;
    }

    @Override
    public void initData() {
        mOwner = PbUIPageDef.PBPAGE_ID_NEWS_LIST;
        mReceiver = PbUIPageDef.PBPAGE_ID_NEWS_LIST;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        // setJumpUrl only takes effect if called before initData; a null or empty URL falls back
        // to the default page.
        if (jumpUrl != null && !jumpUrl.isEmpty()) {
            String url = mPbEngine.parseUrl(jumpUrl);
            mPbWebView.loadUrl(url);
        } else {
            String relateUrl = "web1/modules/info/index.html";
            String encodeUrl = mPbEngine.parseUrl(relateUrl);
            mPbWebView.loadUrl(encodeUrl);
        }
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) { //若隐藏则调用js的pagehide方法，否则调用js的pageshow方法
            mPbWebView.onPageHide();
        } else {
            // Later reveals notify the page and reload it; the first reveal only clears the flag.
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
        // Until the page has been hidden and shown once, resuming does not reload it.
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
        // Message.getData never returns null, so no check is needed; missing keys read as 0 or
        // null.
        int reservId = msgData.getInt("reservId");

        int functionNo = msgData.getInt("functionNO");
        JSONObject jObj = (JSONObject) msgData.getSerializable("jData");
        switch (msg.what) {
            case 1000:
                // Message 1000 passes its whole Bundle to the web page as a JavaScript callback.
                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
                break;
            case 1002:
                // Only function 56005 under message 1002 is handled, and it needs mActivity to be
                // a PbBaseActivity.
                switch (functionNo) {
                    case 56005:
                        ((PbBaseActivity) mActivity).processPopWindow(jObj, reservId);
                        break;
                    default:
                        break;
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
