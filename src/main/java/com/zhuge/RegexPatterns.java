/*
 * Regex strings, plus a helper that checks a whole string against one and compiles the pattern
 * again on every call.
 */
package com.zhuge;

import java.util.regex.Pattern;

/**
 * Patterns the app checks input and values against.
 */
public class RegexPatterns {

    /** An amount being typed: up to 9 integer digits (no leading zero), then an optional dot and up to 2 decimals. */
    public static final String amount9Digits2Decimals = "^(0|[1-9]\\d{0,8})(\\.\\d{0,2})?$";

    /** An amount, plain or with thousands separators, with optional decimals: "1234.50", "1,234.5". */
    public static final String amountWithCommas = "^(\\d{1,3}(,\\d{3})+|\\d+)(\\.\\d+)?$";

    /** Whether the whole text matches the regex; null text never matches. */
    public static boolean matches(String text, String regex) {
        // Pattern.matches must cover the whole text: "12.3" and "12." match
        // amount9Digits2Decimals, but "012" does not.
        return text != null && Pattern.matches(regex, text);
    }
}
