package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * The answer to a cloud condition-order (条件单) request: ok, and the server's or the error's message.
 */
public interface TJDRequestCallback {
    void onRequestBack(boolean ok, String msg);
}
