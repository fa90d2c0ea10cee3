package com.galrero.pbmobile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * Base of the app's fragments, the fragment twin of PbBaseActivity. mActivity is the host, set
 * before initView. initView builds the view and sets the page id mPagerId and the message handler
 * mBaseHandler; then mOwner and mReceiver become mPagerId unless set, the handler is registered
 * with PbUIManager under mPagerId until the view is destroyed, and initData runs.
 */
public abstract class PbBaseFragment extends Fragment {

    public Activity mActivity;
    public int mPagerId;
    public int mOwner;
    public int mReceiver;
    public Handler mBaseHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView();
        if (mOwner == 0) {
            mOwner = mPagerId;
        }
        if (mReceiver == 0) {
            mReceiver = mPagerId;
        }
        if (mBaseHandler != null) {
            PbUIManager.getInstance().registerPageHandler(mPagerId, mBaseHandler);
        }
        initData();
        return view;
    }

    public abstract View initView();

    public void initData() {
    }

    @Override
    public void onDestroyView() {
        PbUIManager.getInstance().unregisterPageHandler(mPagerId, mBaseHandler);
        super.onDestroyView();
    }
}
