package com.galrero.pbmobile;

import android.os.Message;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbHandler;

/**
 * Base of the fragments that show an H5 page in mPbWebView, with mPbEngine as its JS bridge. The
 * messages mHandler receives (module replies and pushes) go to handleMessage.
 */
public abstract class PbBaseWebViewFragment extends PbBaseFragment {

    public PbWebView mPbWebView;
    public PbEngine mPbEngine;
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            PbBaseWebViewFragment.this.handleMessage(msg);
        }
    };

    public void handleMessage(Message msg) {
    }
}
