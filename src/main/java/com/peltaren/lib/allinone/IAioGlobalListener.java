package com.peltaren.lib.allinone;

/**
 * SDK-wide changes that every shown item follows.
 */
public interface IAioGlobalListener {

    void onStyleChanged(int style);
}
