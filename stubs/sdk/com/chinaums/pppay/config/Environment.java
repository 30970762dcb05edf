/*
 * Stand-in for the ChinaUMS pay SDK (vendor AAR, not served): only the members the app's copied
 * key and preference helpers call.
 */
package com.chinaums.pppay.config;

public enum Environment {
    DEBUG, RELEASE
}
