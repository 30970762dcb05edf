/*
 * Holds process-wide static state: a soft reference to the current Activity, plus the app key,
 * channel, user id and enabled flag that callers set. View lookups go through the held Activity,
 * so they yield null once it is cleared or reclaimed.
 */
package com.zhuge;

import android.app.Activity;
import android.view.View;

import java.lang.ref.SoftReference;

public class ActivityHolder {
    private static SoftReference activityRef;
    private static String appKey;
    private static String channel;
    private static String userId;
    public static boolean enabled;

    /**
     * Returns null when no Activity is held or when the lookup throws; any exception is swallowed.
     */
    public static View findViewSafely(int id) {
        try {
            Activity activity = ActivityHolder.getActivity();
            if (activity != null) return activity.findViewById(id);
        } catch (Exception e) {
        }
        return null;
    }

    public static void setInfo(String app, String ch, String un) {
        appKey = app;
        channel = ch;
        userId = un;
    }
    public static String getChannel() {
        return channel;
    }
    public static String getUserId() {
        return userId;
    }
    public static String getAppKey() {
        return appKey;
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    /**
     * The previous reference is cleared and dropped before the new Activity is wrapped, so only
     * one is held at a time.
     */
    public static void setActivity(Activity activity) {
        ActivityHolder.clearActivity();
        ActivityHolder.activityRef = new SoftReference<Activity>(activity);
    }

    public static Activity getActivity() {
        if (ActivityHolder.activityRef == null) {
            return null;
        } else {
            // The garbage collector can clear a soft reference, so this may be null even after
            // setActivity.
            return (Activity) ActivityHolder.activityRef.get();
        }
    }

    public static void clearActivity() {
        if (ActivityHolder.activityRef != null) {
            ActivityHolder.activityRef.clear();
            ActivityHolder.activityRef = null;
        }
    }
}
