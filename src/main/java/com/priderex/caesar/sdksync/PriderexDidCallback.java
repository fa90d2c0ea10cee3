/*
 * Receives the outcome of a device-id action, as success or failure, each with a message.
 */
package com.priderex.caesar.sdksync;

/**
 * 设备指纹结果回调
 */
public interface PriderexDidCallback {

    void actionSucceed(PriderexDidMessage message);

    void actionFailed(PriderexDidMessage message);
}
