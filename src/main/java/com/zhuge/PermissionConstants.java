/*
 * Constant permission arrays to pass to a runtime permission request; Group.LOCATION is the set
 * asked for so the SDK can scan for locks.
 */
package com.zhuge;

import android.Manifest;

/**
 * Runtime permission groups the lock SDK asks for.
 */
public class PermissionConstants {
    public static class Group {
        /**
         * BLE scanning needs location; background location is asked for too, but only fine and
         * coarse are required.
         */
        public static final String[] LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        };
    }
}
