/*
 * resolve reads the property on every call, so a change takes effect from the next call onward.
 */
package com.zhuge;

/**
 * The one setting for the hosts the code names: when the system property {@code fun.host} is set (tests and
 * the start command set it to the stub server on 127.0.0.1), every such URL keeps its path and goes there;
 * otherwise the code's own hosts stay.
 */
public final class HostSetting {
    private HostSetting() {
    }

    public static String resolve(String url) {
        String host = System.getProperty("fun.host");
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return host.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
