/*
 * Stand-in for the ChinaUMS pay SDK (vendor AAR, not served): only the members the app's copied
 * key and preference helpers call.
 */
package com.chinaums.pppay.util;

import com.chinaums.pppay.config.Environment;

public class Common {
    /** The environment the SDK talks to; the production one unless set otherwise. */
    public static Environment currentEnvironment = Environment.RELEASE;
}
