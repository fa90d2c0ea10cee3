/*
 * Delivers one DID request's outcome: an error code, or a device id and score.
 */
package com.priderex.caesar.sdksync.common;

/**
 * 一次 DID 请求的结果
 */
public interface ObtainCallback {

    void obtainFailed(int errorCode, String msg);

    void obtainSucceed(String deviceId, String score, String message);
}
