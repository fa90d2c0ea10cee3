/*
 * Status and text pair passed to the callbacks; both fields are settable, and an unset status
 * reads as 0.
 */
package com.priderex.caesar.sdksync;

/**
 * 回调消息：status 0 成功，其余为错误码
 */
public class PriderexDidMessage {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
