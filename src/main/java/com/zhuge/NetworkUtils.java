/*
 * Reads the active network from ConnectivityManager and reduces it to one of three answers: a
 * connected flag, a coarse type label, or that label followed by the detailed connection state.
 */
package com.zhuge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The active network: whether there is one, and its type. */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so callers get
        // false or "NONE" rather than an exception.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected also reports "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Every network that is not Wi-Fi lands here, Ethernet included; unless its subtype
        // matches a case below, it reports "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any subtype not listed, such as HSUPA, EVDO_A or unknown, reports "MOBILE" rather
            // than a generation.
            default:
                return "MOBILE";
        }
    }

    /** A line for error reports: the network type and whether it is connected. */
    public static String getNetworkStatusDesc(Context context) {
        NetworkInfo info = activeNetwork(context);
        // With no network the result is just "NONE"; otherwise the state is appended, for example
        // "WIFI CONNECTED", or "NONE DISCONNECTED" for a network that is present but down.
        return getNetworkType(context) + (info == null ? "" : " " + info.getDetailedState());
    }
}
