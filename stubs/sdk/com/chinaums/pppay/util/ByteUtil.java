/*
 * Stand-in for the ChinaUMS pay SDK (vendor AAR, not served): only the members the app's copied
 * key and preference helpers call.
 */
package com.chinaums.pppay.util;

public class ByteUtil {
    /** "0aff" gives {0x0a, (byte) 0xff}. */
    public static byte[] hexString2ByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
