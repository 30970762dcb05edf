/*
 * Stores a route domain under BASE_ROUTE_PMS; the route counts as unset when it is missing, empty,
 * or "0".
 */
package com.zhuge;

public class RouteConfig {

    public static boolean isPmsRouteUnset() {
        return "0".equals(PrefsCache.getInstance().getString("BASE_ROUTE_PMS"))
                || "".equals(PrefsCache.getInstance().getString("BASE_ROUTE_PMS"));
    }

    public static void setLiveBookRoute(String domain) {
        PrefsCache.getInstance().putString("BASE_ROUTE_PMS", domain);
    }

}
