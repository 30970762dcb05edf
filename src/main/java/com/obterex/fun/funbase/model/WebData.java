/*
 * Mutable reply bean: callbackId has to echo the call's id for the reply to be matched. data is an
 * Object and may hold any payload, or null.
 */
package com.obterex.fun.funbase.model;

/**
 * A reply to a page's bridge call: the call's callbackId, a result code, a message and the payload.
 */
public class WebData {

    private String callbackId;
    /**
     * Reads 0 when never set.
     */
    private int code;
    private String message;
    private Object data;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
