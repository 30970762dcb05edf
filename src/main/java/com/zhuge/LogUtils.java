/*
 * Wraps android.util.Log under one tag. log and debug apply String.format only when arguments are
 * given; the other methods log a message or a throwable as it is. Every throwable variant goes
 * through error(Throwable), which also logs the stack trace.
 */
package com.zhuge;

import android.util.Log;

/** The app's log: messages formatted with String.format, throwables with their stack trace. */
public class LogUtils {
    private static final String TAG = "fun";

    /**
     * A message with no arguments is returned as it is, so a literal % in it needs no escaping;
     * with arguments, a malformed pattern makes String.format throw.
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void log(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logThrowable(Throwable t) {
        error(t);
    }

    public static void printStackTrace(Throwable t) {
        error(t);
    }
}
