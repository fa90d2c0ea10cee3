package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * How binding the current trade account to the cloud-trade service ended.
 */
public interface OnBindingAccount {
    void onBindingComplete();

    /** handled: the error was already shown to the user. */
    void onBindingError(String msg, boolean handled);

    void onBindingCancel();
}
