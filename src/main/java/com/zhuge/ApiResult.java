/*
 * Generic holder pairing an integer code and message with a payload of type T; the fields are
 * public, so callers can read or set them without the getters.
 */
package com.zhuge;

public class ApiResult<T> {
    public int code;
    public String message;
    public T data;

    public ApiResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
