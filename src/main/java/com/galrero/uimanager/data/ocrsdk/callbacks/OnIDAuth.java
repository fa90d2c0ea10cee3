package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * Listener of an identity check's outcome.
 */
public interface OnIDAuth {
}
