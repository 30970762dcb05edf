/*
 * Maps an HTTP status to a user-facing message; despite its name, it is not a Throwable and is
 * never thrown.
 */
package com.obterex.fun.funbase.http;

/** The message shown for an HTTP status code. */
public class ApiException {

    public static String getApiExceptionMessage(int code) {
        switch (code) {
            case 400:
                return "登录已失效，请重新登录";
            case 401:
            case 403:
                return "没有访问权限";
            case 404:
                return "请求的地址不存在";
            case 408:
            case 504:
                return "请求超时，请稍后重试";
            case 500:
            case 502:
            case 503:
                return "服务器开小差了，请稍后重试";
            default:
                // Unlisted codes keep the number in the text, so 418 gives the generic message
                // ending in (418).
                return "网络异常(" + code + ")，请稍后重试";
        }
    }
}
