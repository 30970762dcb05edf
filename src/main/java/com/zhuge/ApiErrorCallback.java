/*
 * Callback that receives a numeric code, a message and attached data text.
 */
package com.zhuge;

public abstract class ApiErrorCallback {
    public abstract void onResult(int code, String msg,String attachedData);
}
