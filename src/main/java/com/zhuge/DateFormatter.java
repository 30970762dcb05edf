/*
 * getCurrentDate gives the current moment in the default zone, not midnight. format builds a fresh
 * SimpleDateFormat on every call, so calls on different threads share no formatter state.
 */
package com.zhuge;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates: today as a Calendar, and a millisecond time formatted with a pattern.
 */
public class DateFormatter {

    public static Calendar getCurrentDate() {
        return Calendar.getInstance();
    }

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
