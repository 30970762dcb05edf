/*
 * Plain holder filled field by field; only code decides isOk, so message and data may be set or
 * null on either outcome.
 */
package com.obterex.fun.funbase.model;

/** The gateway's answer: {code, message, data}; 200 is success. */
public class HttpResult<T> {
    /**
     * Stays 0 when the reply carries no code, which isOk treats as failure.
     */
    private int code;
    private String message;
    private T data;

    public HttpResult() {
    }

    public boolean isOk() {
        return code == 200;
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
