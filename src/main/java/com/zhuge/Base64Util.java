/*
 * Strips every '=' and then uses the basic decoder; whitespace or other characters outside the
 * alphabet throw IllegalArgumentException.
 */
package com.zhuge;

import java.util.Base64;

/**
 * Base64 decoding for the key texts; padding is optional and surplus '=' is ignored.
 */
public final class Base64Util {

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text.replace("=", ""));
    }
}
