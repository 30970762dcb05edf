/*
 * Holds one process-wide ShareHandler, written and read under the class lock so other threads see
 * the latest setHandler.
 */
package com.zhuge;

public class ShareHandlerRegistry {

    private static ShareHandler handler;

    public static synchronized void setHandler(ShareHandler handler) {
        ShareHandlerRegistry.handler = handler;
    }

    static synchronized ShareHandler getHandler() {
        return handler;
    }

}
